/*
 * Screen for changing a password held by a remote device through JSONClient: it fetches the
 * current value, unlocks the new and confirm fields only once the typed old value equals it, and
 * sends the new value after a reachability check. Results come back in static JSONClient fields
 * that a one-second Timer polls by posting messages to a main-thread Handler. The changesent flag
 * switches that polling from reading the stored value to reading the change result. Pressing OK
 * starts PageTaskps, which pings the device and then posts CHANGE_PASSP so changepass shows the
 * confirm dialog and sends NewChangeWIFIPs. The field listeners, dispatchKeyEvent and changepass
 * share the cached strings geteditoldps, geteditnewps and geteditcomps.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jsonclient.JSONClient;
import com.sf.media.ExitApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class FishChangeP extends Activity implements View.OnClickListener
{

    private static final String TAG = "FishChangeP";
    /**
     * Handler message codes with four distinct values, so each case in handleMessage is reached
     * only by its own sender: the timer posts the first two and PageTaskps posts the last two.
     */
    private static final int GUIGETOLDNAMEP = 273;
    private static final int GUICHANGERESULTP = 0x110;
    private static final int CHANGE_PASSP   = 274;
    private static final int CHANGE_PINGFAILP = 275;

    /**
     * First value taken from JSONClient.getallwifiString after GetWifipass; the old-password field
     * must equal it before the other fields unlock, and while it is null nothing can match.
     */
    private String getwifipass = null;
    private Button changepbackbtn;
    private Button changepcannelbtn;
    private Button changepokbtn;
    private EditText oldpassedt;
    private EditText newpassedt;
    private EditText commpassedt;
    /**
     * Trimmed text of the three fields, cached by the listeners; they stay null until a listener
     * first fires, so readers check for null.
     */
    private String  geteditoldps = null;
    private String  geteditnewps = null;
    private String  geteditcomps = null;
    /**
     * Set only when a change request is sent, and dismissed when the result arrives.
     */
    private ProgressDialog progressDialog;
    private JSONClient jsonClient = null;
    /**
     * False while the timer polls for the stored password; once the confirm dialog's OK sets it
     * true, each tick polls for the change result instead.
     */
    private boolean changesent = false;
    /**
     * Once true, changepass shows the restart notice instead of sending another change.
     */
    private boolean changesuccessfully;
    /**
     * Set by the OK button before PageTaskps starts; the task posts CHANGE_PASSP only while it is
     * true.
     */
    private boolean boolchangeps = false;
    /**
     * One timer shared by the whole screen; after cancel() it can take no new tasks, so polling
     * stops for the rest of this activity's life.
     */
    private final Timer timer = new Timer();
    private int  before_number = 0;
    private int  savebefore_number = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishchangep);
        initview();
        jsonClient = new JSONClient(this);
        // Polling starts before the fetch is requested; the first tick comes after 1 s, and any
        // value JSONClient has set by then is picked up on that tick or a later one.
        Timer();
        changesuccessfully = false;
        // Connection details are set before the fetch here, and changepass sets them again before
        // every change request.
        jsonClient.ChangeLoginInfo("root", "222222", Fishmain.cmdChannelIP, "80", "2001", true);
        jsonClient.GetWifipass(true);

        // 把此Activity加入到退出管理器中
        ExitApplication.getInstance().addActivity(this);
    }
    
    /**
     * Schedules the polling task; it runs on the timer's own thread, so it touches no views and
     * only posts a message for the Handler.
     */
    public void  Timer()
    {
        TimerTask task = new TimerTask() {  
            @Override  
            public void run() {    
              Message message = new Message();  
              message.what = GUIGETOLDNAMEP;
              // Reads changesent from the timer thread at each tick, so the switch takes effect on
              // the first tick after the confirm dialog's OK.
              if (changesent)
              {
                  message.what = GUICHANGERESULTP;
              }
              handler.sendMessage(message);    
            }  
        };
        // First run after 1000 ms, then every 1000 ms until cancelled.
        timer.schedule(task, 1000, 1000 );  
    }


    /**
     * Built in a field initializer while the activity is created on the main thread, so it is
     * bound to the main looper and messages from the timer and from PageTaskps are handled on the
     * UI thread.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {

                case GUICHANGERESULTP:
                    // JSONClient.ret_changepass is shared static state; a null value means no
                    // reply yet, so this tick does nothing.
                    if (JSONClient.ret_changepass != null)
                    {
                        Log.i("get ret ret_changepass  : ", String.valueOf(JSONClient.ret_changepass));

                        boolean refused = JSONClient.ret_changepass.equals("false");
                        // Cleared before anything else so the same reply is handled once and not
                        // again on the next tick.
                        JSONClient.ret_changepass = null;
                        progressDialog.dismiss();
                        // a change that the device refused or never got is no success
                        if (refused)
                            break;
                        // After success the timer is stopped, so no further results or stored
                        // values are read.
                        timer.cancel();
                        changesuccessfully = true;
                        changepokbtn.setEnabled(false);
                        CharSequence oks = FishChangeP.this.getString(R.string.ok);
                        CharSequence cannel = FishChangeP.this.getString(R.string.cannel);
                        CharSequence restart = FishChangeP.this.getString(R.string.restart);

                        new AlertDialog.Builder(FishChangeP.this)
                            .setTitle("")
                            .setMessage(restart)
                            .setPositiveButton(oks,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Log.i("", "");
                                        }
                                    })
                            .setNegativeButton(cannel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                              int which)
                                        {
                                            Log.i("can", "can");
                                        }
                                    })
                            .show();
                    }
                 break;

                case GUIGETOLDNAMEP:
                    // The fetched value arrives in the static JSONClient.getallwifiString; until
                    // then each tick only breaks out.
                    if (JSONClient.getallwifiString != null)
                    {
                        Log.i("get ret getallwifiString  : ", "length " + JSONClient.getallwifiString.length());
                        Log.e(TAG, "Handler    ::" + (getwifipass != null));
                        // Only the first value is kept; a later one still gets consumed below but
                        // does not replace it.
                        if (getwifipass == null && JSONClient.getallwifiString != null)
                        {
                            getwifipass = JSONClient.getallwifiString;
                        }

                        // Consumed so the next tick does not log or handle it again.
                        JSONClient.getallwifiString = null;
                    }

                    break;

                // Posted by PageTaskps once the device answered the ping, so the confirm dialog
                // opens on the UI thread.
                case CHANGE_PASSP:
                    changepass();
                    break;

                case CHANGE_PINGFAILP:
                    Toast.makeText(FishChangeP.this, "No FISHPhone WIFI Signal Found Please Select FISHPhone.", Toast.LENGTH_SHORT).show();
                    break;
                
            }
       }
    };

    /**
     * Looks up the views, wires the buttons and attaches the listeners that step the user from old
     * password to new password to confirm to OK.
     */
    private void initview()
    {
        /** 返回键 */
        changepbackbtn = (Button) findViewById(R.id.btn_ctl_changepback);

        /** 取消 */
        changepcannelbtn = (Button) findViewById(R.id.buttoncannel);

        /** 确定 */
        changepokbtn = (Button) findViewById(R.id.buttonok);

        changepbackbtn.setOnClickListener(this);
        changepbackbtn.setEnabled(true);
        changepcannelbtn.setOnClickListener(this);
        changepcannelbtn.setEnabled(true);
        changepokbtn.setOnClickListener(this);
        changepokbtn.setEnabled(true);

        oldpassedt = (EditText) findViewById(R.id.passeditText1);
        newpassedt = (EditText) findViewById(R.id.passeditText2);
        commpassedt = (EditText) findViewById(R.id.passeditText3);

        // Both new fields and OK start locked, and only the old-password listeners unlock them.
        newpassedt.setEnabled(false);
        commpassedt.setEnabled(false);
        changepokbtn.setEnabled(false);

        Log.e(TAG, "initview    ::" + (getwifipass != null));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(oldpassedt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(newpassedt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(commpassedt.getWindowToken(), 0);

        // Only logs keys; returning false lets the field handle each key as usual.
        oldpassedt.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    Log.e(TAG, "oldpassedtsetOnKeyListener      :" + String.valueOf(keyCode));
                }

                Log.e(TAG, "oldpassedt  setOnKeyListener  :" + String.valueOf(keyCode));
                return false;
            }
        });

        oldpassedt.addTextChangedListener(new TextWatcher()
        {

            // Runs on every change to the old-password text, including setText("") from the back
            // and cancel buttons.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.e(TAG, "onTextChanged" + Integer.toString(start) + "   " + Integer.toString(before)
                      + "   " + Integer.toString(count));
                geteditoldps = oldpassedt.getText().toString().trim();
                // from the 8th character on, typed or pasted, and on each deletion
                if (geteditoldps.length() > 7 || before > 0)
                {
                    // String.equals with a null argument is false, so nothing unlocks before the
                    // value arrives; deleting one character from a correct 8-character entry
                    // leaves 7 and locks the fields again.
                    if (geteditoldps.equals(getwifipass))
                    {
                        newpassedt.setEnabled(true);
                        commpassedt.setEnabled(true);
                        // OK stays disabled here, because the new and confirm values have not been
                        // checked yet.
                        changepokbtn.setEnabled(false);
                    }
                    else
                    {
                        newpassedt.setEnabled(false);
                        commpassedt.setEnabled(false);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

                Log.e(TAG, "beforeTextChanged" + Integer.toString(start) + "   " + Integer.toString(count) + "   "
                      + Integer.toString(after));

            }
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Runs when the keyboard action key is pressed; unlike the text watcher it also reports a
        // mismatch to the user in a dialog.
        oldpassedt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                geteditoldps = oldpassedt.getText().toString().trim();
                Log.e(TAG, "oldpassedt  setOnEditorActionListener  :" + String.valueOf(actionId));
                if (geteditoldps.equals(getwifipass))
                {
                    Log.e(TAG, "oldpassedt  setOnEditorActionListener  :" + String.valueOf(actionId));

                    newpassedt.setEnabled(true);
                    commpassedt.setEnabled(true);
                    changepokbtn.setEnabled(false);
                }
                else
                {
                    CharSequence passmismatch = getString(R.string.oldpserr);
                    showdialog(null, passmismatch.toString(), getString(R.string.ok), null);
                    newpassedt.setEnabled(false);
                    commpassedt.setEnabled(false);
                }
                // Returning false leaves the default action handling of the keyboard in place.
                return false;
            }

        });

        newpassedt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                geteditnewps   = newpassedt.getText().toString().trim();
                Log.e(TAG, "newpassedt  setOnEditorActionListener  :" + String.valueOf(actionId));
                // Accepts 8 to 12 characters inclusive; a length of 7 or 13 shows the
                // R.string.pstooshot dialog and keeps the confirm field locked.
                if (geteditnewps.length() >= 8 && geteditnewps.length() <= 12)
                {
                    commpassedt.setEnabled(true);
                }
                else
                {
                    CharSequence passlength = getString(R.string.pstooshot);
                    showdialog(null, passlength.toString(), getString(R.string.ok), null);
                    commpassedt.setEnabled(false);
                }
                return false;
            }

        });

        commpassedt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                geteditcomps = commpassedt.getText().toString().trim();
                // geteditcomps comes from trim() and is never null, but geteditnewps stays null
                // until a listener of the new field has run.
                if (geteditcomps != null && geteditnewps != null)
                {
                    if (geteditnewps.equals(geteditcomps))
                    {
                        changepokbtn.setEnabled(true);
                    }
                    else
                    {
                        changepokbtn.setEnabled(false);
                    }
                }
                return false;
            }

        });

        // Reads both fields fresh on each change, so OK follows the match even if the new field's
        // editor action never ran.
        commpassedt.addTextChangedListener(new TextWatcher()
        {

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                geteditcomps   = commpassedt.getText().toString().trim();
                geteditnewps   = newpassedt.getText().toString().trim();

                if (geteditnewps != null && geteditcomps != null)
                {
                    // Two identical strings enable OK; any other pair, of the same length or not,
                    // disables it.
                    if (geteditnewps.equals(geteditcomps))
                    {
                        changepokbtn.setEnabled(true);
                    }
                    else if (geteditcomps.length() == geteditnewps.length())
                    {
                        changepokbtn.setEnabled(false);
                    }
                    else
                    {
                        changepokbtn.setEnabled(false);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

                Log.e(TAG, "beforeTextChanged" + Integer.toString(start) + "   " + Integer.toString(count) + "   "
                      + Integer.toString(after));
                before_number = start;
            }

            public void afterTextChanged(Editable s)
            {

            }
        });

    }

    /**
     * Called for every key event before any view handles it, so the cached strings it compares are
     * those from the last listener run, from before this key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (e.getAction() == KeyEvent.ACTION_DOWN && e.getRepeatCount() == 0)
            {
                Log.e(TAG, "dispatchKeyEvent  KEYCODE_BACK");
            }
        }

        Log.e(TAG, "dispatchKeyEvent");

        if (geteditnewps != null && geteditcomps != null)
        {
            // A match also re-enables both new-password fields, whatever the old-password field
            // now holds.
            if (geteditnewps.equals(geteditcomps))
            {
                changepokbtn.setEnabled(true);
                newpassedt.setEnabled(true);
                commpassedt.setEnabled(true);
            }
            else
            {
                changepokbtn.setEnabled(false);
            }
        }

        // The event always goes on to normal dispatch, so onKeyDown and the field listeners still
        // see it.
        return super.dispatchKeyEvent(e);
    }

    /**
     * Routes the three buttons; OK only starts the reachability check, and the change itself is
     * sent from the confirm dialog.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_ctl_changepback:
                // Stops polling before leaving, since the Timer would otherwise keep posting to
                // this activity.
                timer.cancel();
                getwifipass = null;
                changepokbtn.setEnabled(false);
                // Clearing the old field runs its text watcher with before > 0; since getwifipass
                // is now null the compare fails and the fields stay locked.
                oldpassedt.setText("");
                newpassedt.setText("");
                commpassedt.setText("");
                newpassedt.setEnabled(false);
                commpassedt.setEnabled(false);
                Intent Ismain = new Intent(this, FishSettingview.class);
                Ismain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Ismain);
                finish();
                break;
            case R.id.buttonok:
                boolchangeps = true;
                PageTaskps task = new PageTaskps(this);
                task.execute();
                break;
            case R.id.buttoncannel:
                // Unlike back, this keeps getwifipass and the timer, so the user can enter the old
                // password again right away.
                changepokbtn.setEnabled(false);
                oldpassedt.setText("");
                newpassedt.setText("");
                commpassedt.setText("");
                newpassedt.setEnabled(false);
                commpassedt.setEnabled(false);
                break;

            default:
                break;

        }

    }

    /**
     * Shows a dialog with one button that only closes it; btncancel is taken but not used.
     */
    private void showdialog(String title, String msg, String btnok, String btncancel)
    {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(btnok,
                               new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("", "");
                }
            })
            .show();
    }

    /**
     * Runs on the UI thread after the ping succeeded; it either reports that a change already went
     * through or asks for confirmation and sends the new value.
     */
    private void changepass()
    {
        // After one successful change, further OK presses only show the restart notice and send
        // nothing.
        if (changesuccessfully)
        {
            new AlertDialog.Builder(this)
                .setTitle("error")
                .setMessage(getString(R.string.restart))
                .setPositiveButton("",
                                   new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("", "");
                    }
                })
                .show();
        }
        else
        {
            CharSequence wait = getString(R.string.wait);
            CharSequence error = getString(R.string.error);
            CharSequence oks = getString(R.string.ok);
            CharSequence cannel = getString(R.string.cannel);
            CharSequence sureps = getString(R.string.sureps);

            new AlertDialog.Builder(this)
                .setTitle(sureps)
                .setPositiveButton(oks,
                                   new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("", "");
                        // changesent is set before validation, so from this point on the timer
                        // polls for a change result even if the values below are rejected.
                        changesent = true;
                        // Same 8 to 12 rule as the new field: "abc12345" in both fields (length 8)
                        // is sent, while "abc" fails length > 7.
                        if (geteditnewps.equals(geteditcomps) && geteditcomps.length() > 7 && geteditcomps.length() < 13 )
                        {
                            progressDialog = ProgressDialog.show(FishChangeP.this, wait, "", true);
                            jsonClient.ChangeLoginInfo("root", "222222", Fishmain.cmdChannelIP, "80", "2001", true);
                            jsonClient.NewChangeWIFIPs(geteditcomps, true);
                        }
                        else
                        {
                            CharSequence message = null;
                            // The reason is chosen in order: length 5 gives pstooshot, 13 gives
                            // pstoolong, and a valid length that differs from the new value gives
                            // commps.
                            if (geteditcomps.length() < 8)
                                message  = getString(R.string.pstooshot);
                            else if(geteditcomps.length() > 12)
                                message  = getString(R.string.pstoolong);
                            else
                                message = getString(R.string.commps);
                                
                            new AlertDialog.Builder(FishChangeP.this)
                                .setTitle(error)
                                .setCancelable(false)
                                .setMessage(message)
                                .setPositiveButton(oks,
                                                   new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        }
 }
                })
                .setNegativeButton(cannel,
                                   new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("can", "can");
                    }

                })
                .show();

        }
    }

    /**
     * Back without repeat leaves for the settings screen with CLEAR_TOP and finishes this
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Repeats of a held back key skip this branch, and the return below still consumes them.
        if (keyCode == KeyEvent.KEYCODE_BACK
                 && event.getRepeatCount() == 0)
        {
            timer.cancel();
            Intent Ichanname = new Intent(this, FishSettingview.class);
            Ichanname.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(Ichanname);
            finish();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.e(TAG, "onkeyDown");
        }

        // other keys, such as volume, keep their usual handling
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the polling task so it posts no more messages once the activity is destroyed; a
        // second cancel() after back or success has no effect.
        timer.cancel();
    }

    // 后台检测设备是否可达，可达时弹出修改密码确认框
    class PageTaskps extends AsyncTask<String, Integer, String>
    {

        /**
         * The context is not stored; the task reaches the activity through the enclosing instance.
         */
        public PageTaskps(Context context)
        {
        }

        @Override
        protected String doInBackground(String... params)
        {

            try
            {
                System.out.println("");
                // Name resolution and the ping run here on a background thread, because both can
                // block.
                InetAddress ad = InetAddress.getByName(Fishmain.cmdChannelIP);
                //通过Ping指定的IP地址不在，返回false；网络正常，则返回true；
                boolean state = ad.isReachable(1000);
                // isReachable waits at most 1000 ms; a false result posts the toast message
                // instead of the confirm dialog.
                if (state)
                {
                    System.out.println("" + ad.getHostAddress());
                    // Only a reachable device leads to CHANGE_PASSP, so changepass never runs
                    // after a failed ping.
                    if (boolchangeps)
                    {
                        Message message = new Message();  
                        message.what = CHANGE_PASSP;  
                        handler.sendMessage(message);  
                    }
                }
                else
                {
                    //这里是post到主线程。
                    System.err.println("");
                    // Views cannot be touched from this thread, so the failure goes to the Handler
                    // for the toast.
                    Message message = new Message();  
                    message.what = CHANGE_PINGFAILP;  
                    handler.sendMessage(message);  
                }

           }  
           catch (UnknownHostException e) {
           } 
           catch (IOException e) {
           // An UnknownHostException is caught above with no message posted, so the user sees
           // nothing; other I/O failures are only printed.
           e.printStackTrace();
           }
            // Results go through the Handler, so the task returns nothing and onPostExecute does
            // nothing.
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            System.out.println(""+values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


    }
}
