/*
 * Settings screen with back, change-name, change-password and factory-reset buttons. Each action
 * button sets one of three flags and starts PageTaskset, which probes the command-channel address
 * in the background. If the address answers, the task opens FishChangeN or FishChangeP, or posts
 * DOFACTORY; if not, it posts Fishset_PINGFAIL for a toast. The factory path asks for
 * confirmation, starts a one-second Timer and calls JSONClient. Each tick posts FACTORYRESULT, and
 * the handler checks the static JSONClient.ret_factory_defString until it is set, then clears it
 * and stops the timer.
 */
package com.melbelio.FISHPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.jsonclient.JSONClient;
import com.sf.media.ExitApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class FishSettingview extends Activity implements View.OnClickListener {
    
    private static final String TAG = "FishSettingview";
    private Button backbtn;
    private Button changenamebtn;
    private Button changepassbtn;
    private Button factorybtn;
    /**
     * A button press leaves exactly one of the three flags true. PageTaskset reads them on its own
     * thread to pick the action, and does nothing for any other pattern.
     */
    private boolean boolchangena;
    private boolean boolchangeps;
    private boolean boolfactory;
    private ProgressDialog progressDialog;
    /**
     * Message codes for handler, counting up from 0x201: FACTORYRESULT is 0x201, DOFACTORY is
     * 0x202 and Fishset_PINGFAIL is 0x203.
     */
    private static final int FACTORYRESULT = 0x201;
    private static final int DOFACTORY = FACTORYRESULT + 1;
    private static final int Fishset_PINGFAIL = DOFACTORY + 1;
    /**
     * Replaced on each Timer() call, because a cancelled java.util.Timer can't be scheduled again.
     * A received result and onDestroy both cancel it.
     */
    private Timer timer = new Timer();
    private JSONClient jsonClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "FishSettingview");
        setContentView(R.layout.fishset);
        jsonClient = new JSONClient(this);
        initview();
        ExitApplication.getInstance().addActivity(this);

    }

    public void initview() {
        backbtn = (Button) findViewById(R.id.btn_ctl_setback);
        changenamebtn = (Button) findViewById(R.id.btn_ctl_changename);
        changepassbtn = (Button) findViewById(R.id.btn_ctl_changeps);
        factorybtn = (Button) findViewById(R.id.btn_ctl_factory);
        backbtn.setOnClickListener(this);
        changenamebtn.setOnClickListener(this);
        changepassbtn.setOnClickListener(this);
        factorybtn.setOnClickListener(this);
        backbtn.setEnabled(true);
        changenamebtn.setEnabled(true);
        changepassbtn.setEnabled(true);
        factorybtn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
           case R.id.btn_ctl_setback:
                // With CLEAR_TOP, any activities above an existing Fishmain in the task are
                // removed, and then this one finishes.
                Intent Ismain = new Intent(FishSettingview.this, Fishmain.class);
                Ismain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Ismain);
                FishSettingview.this.finish();
                break;
           case R.id.btn_ctl_changename:
               boolchangena = true;
               boolchangeps = false;
               boolfactory = false;
               // A new task is built for each tap, because an AsyncTask instance can run only
               // once.
               PageTaskset task = new PageTaskset(FishSettingview.this);
               task.execute();
               break;
           case R.id.btn_ctl_changeps:
               boolchangena = false;
               boolchangeps = true;
               boolfactory = false;
               PageTaskset taskps = new PageTaskset(FishSettingview.this);
               taskps.execute();
               break;
           case R.id.btn_ctl_factory:
               boolchangena = false;
               boolchangeps = false;
               boolfactory = true;
               PageTaskset taskac = new PageTaskset(FishSettingview.this);
               taskac.execute();
               break;
        }
    }

    /**
     * Created on the main thread, so messages sent from PageTaskset and the timer thread are
     * handled there, where dialogs and toasts can be shown.
     */
    final Handler handler = new Handler() {
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
               case FACTORYRESULT:
                   // A null value means no reply yet; the tick is ignored and the timer fires
                   // again a second later. This repeats until a value appears or onDestroy cancels
                   // the timer.
                   if (JSONClient.ret_factory_defString != null) {
                       Log.i("get ret ret_factory_defString  : ",
                               JSONClient.ret_factory_defString + "   " + JSONClient.ret_factory_defString);
                       progressDialog.dismiss();
                       // Any value other than "false" or "error" counts as success and shows the
                       // restart prompt, whose buttons only log. On "false" or "error", the
                       // progress dialog simply closes.
                       if (!JSONClient.ret_factory_defString.equals("false") && !JSONClient.ret_factory_defString.equals("error")) {
                           final CharSequence oks = getString(R.string.ok);
                           final CharSequence cannel = getString(R.string.cannel);
                           CharSequence restart = getString(R.string.restart);
                           AlertDialog dialog = new AlertDialog.Builder(FishSettingview.this)
                                       .setTitle("")
                                       .setMessage(restart)
                                       .setPositiveButton(oks,
                                               new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                       Log.i("", "");

                                                   }
                                               }
                   ).setNegativeButton(cannel,
                                               new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                       Log.i("can", "can");
                                                   }
                                               }).show();
                       }
                       // Clearing the static value keeps a later reset from reading this old
                       // reply, and cancelling stops the ticks.
                       JSONClient.ret_factory_defString = null;
                       timer.cancel();
                   }
                   break;
               case DOFACTORY:
                   DoFactory();
                   break;
               case Fishset_PINGFAIL:
                   Toast.makeText(FishSettingview.this, "No FISHPhone WIFI Signal Found Please Select FISHPhone.",
                           Toast.LENGTH_SHORT).show();
                   break;
            }
        }
    };

    /**
     * The first tick comes after 1000 ms and repeats every 1000 ms, posting from the timer's own
     * thread.
     */
    public void Timer() {
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = FACTORYRESULT;
                handler.sendMessage(message);
            }
        };
        // a timer that an earlier result cancelled can't be scheduled again
        timer.cancel();
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key navigates; repeats still return true without
        // acting.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent Ichanname = new Intent(FishSettingview.this,
                    Fishmain.class);
            Ichanname.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(Ichanname);
            FishSettingview.this.finish();

        }
        // other keys, such as volume, keep their usual handling
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * On OK it starts the poll and shows a progress dialog that the user can't cancel. It then
     * calls ChangeLoginInfo with fixed values and the command-channel address, followed by
     * Factorydefault. The handler dismisses the progress dialog once a result is read.
     */
    public void DoFactory() {
        final CharSequence oks = getString(R.string.ok);
        final CharSequence cannel = getString(R.string.cannel);
        CharSequence factorymsg = getString(R.string.factorymsg);
        AlertDialog dialog = new AlertDialog.Builder(FishSettingview.this)
                    .setTitle(factorymsg)
                    .setPositiveButton(oks,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Log.i("", "");
                                    CharSequence wait = getString(R.string.wait);
                                    Timer();
                                    progressDialog = ProgressDialog.show(FishSettingview.this, wait, null, true);
                                    jsonClient.ChangeLoginInfo("root", "222222", Fishmain.cmdChannelIP, "80", "2001", true);
                                    jsonClient.Factorydefault(true);
                                }
                            }).setNegativeButton(cannel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Log.i("can", "can");

                                }
                            }).show();
        
    }

    /**
     * Checks reachability on a worker thread. The screen changes start from that thread, while
     * dialog and toast work is posted to handler.
     */
    class PageTaskset  extends AsyncTask<String,Integer,String>{
        public PageTaskset (Context context){}

        @Override
        protected String doInBackground(String... params) {
            try{
                System.out.println("");

                InetAddress ad = InetAddress.getByName(Fishmain.cmdChannelIP);
                // Blocks for at most 1000 ms.
                boolean state = ad.isReachable(1000);
                if (state) {
                    System.out.println("" + ad.getHostAddress());
                    if (boolchangena && !boolchangeps && !boolfactory) {
                        Intent Ischangen = new Intent(FishSettingview.this, FishChangeN.class);
                        Ischangen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(Ischangen);
                        FishSettingview.this.finish();
                    } else if (!boolchangena && boolchangeps && !boolfactory) {
                        Intent Ischangep = new Intent(FishSettingview.this, FishChangeP.class);
                        Ischangep.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(Ischangep);
                        FishSettingview.this.finish();
                    } else if (!boolchangena && !boolchangeps && boolfactory) {
                        Message message = new Message();
                        message.what = DOFACTORY;
                        handler.sendMessage(message);
                    }
                } else {
                    System.err.println("");

                    // An unreachable address leaves this screen open and shows the toast through
                    // the handler.
                    Message message = new Message();
                    message.what = Fishset_PINGFAIL;
                    handler.sendMessage(message);
                }

            }catch(UnknownHostException e){
            } catch (IOException e) {
                // A failed lookup is swallowed with no output and an I/O error only prints, so the
                // tap has no visible effect.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute(){
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            System.out.println(""+values[0]);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
