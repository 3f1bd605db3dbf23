/*
 * Screen for renaming the device's Wi-Fi network. On creation it sets login info and asks
 * JSONClient for the current SSID; a one-second Timer then posts messages to a Handler that polls
 * static JSONClient fields. It first copies getallwifiString into the old-name field, and once
 * changesent is set it reads ret_changename as the result of the rename. The OK button starts
 * PageTaskna, which pings Fishmain.cmdChannelIP and posts CHANGE_NAMEN so that changename() can
 * confirm and send the new name, or CHANGE_PINGFAIL when the host is unreachable. The back button
 * and the back key cancel the timer and return to FishSettingview.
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

/**
 * 
 * 此类是用来修改wifi连接名称
 * 
 */
public class FishChangeN extends Activity implements View.OnClickListener {
	private static final String TAG = "FishChangeN";
	private Button changenbackbtn;
	private Button changencannelbtn;
	private Button changenokbtn;
	private EditText oldnameedt;
	private EditText newnameedt;
	private EditText commnameedt;

	private ProgressDialog progressDialog;
	/**
	 * Becomes true only after a result other than "false"; once true, changename() shows the
	 * restart dialog instead of sending again.
	 */
	private boolean changesuccessfully;
	private JSONClient jsonClient = null;

	/**
	 * Switches the timer from polling the old name to polling the change result; it is only ever
	 * set to true here, so polling never switches back.
	 */
	private boolean changesent = false;
	private String getwifioldnameString;

	/**
	 * Codes for handler messages; the first two come from the timer, the last two from PageTaskna.
	 */
	private static final int GUICHANGERESULTN = 0x10;
	private static final int GUIGETOLDNAMEN = 0x11;
	private static final int CHANGE_NAMEN = 0x12;
	private static final int CHANGE_PINGFAIL = 0x13;

	/**
	 * Set by the OK button; PageTaskna posts CHANGE_NAMEN only while this is true.
	 */
	private boolean boolchangena = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fishchangen);
		jsonClient = new JSONClient(FishChangeN.this);
		changesuccessfully = false;
		initview();
		ExitApplication.getInstance().addActivity(this); // 添加未退出的页面
	}

	private void initview() {
		changenbackbtn = (Button) findViewById(R.id.btn_ctl_changenback);
		changencannelbtn = (Button) findViewById(R.id.btnchanncannel);
		changenokbtn = (Button) findViewById(R.id.btnchannok);
		changenbackbtn.setOnClickListener(this);
		changenbackbtn.setEnabled(true);
		changencannelbtn.setOnClickListener(this);
		changencannelbtn.setEnabled(true);
		changenokbtn.setOnClickListener(this);
		// OK stays disabled until the trimmed new name has at least two characters.
		changenokbtn.setEnabled(false);
		oldnameedt = (EditText) findViewById(R.id.editTextoldname);
		// Read-only; the handler fills it with the SSID reported by the device.
		oldnameedt.setEnabled(false);
		newnameedt = (EditText) findViewById(R.id.editTextnewname);

		//开启定时器
		Timer();
		// Login info is set before requesting the SSID, the same order changename() uses before
		// NewChangeWIFIName.
		jsonClient.ChangeLoginInfo("root", "222222", Fishmain.cmdChannelIP, "80", "2001", true);
		jsonClient.GetWifiSsid(true);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newnameedt.getWindowToken(), 0);  
		newnameedt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//s 输入的内容   start 开始输入的位置   before  在之前的位置    count 计算的字符串的长度

				Log.e(TAG, "onTextChanged"+Integer.toString(start)+"   "+Integer.toString(before)+"   "+Integer.toString(count));
				String getnamestr = newnameedt.getText().toString().trim();
				// For example "ab" enables OK, but "a" does not disable it in this listener; the
				// editor-action listener below does that.
				if (getnamestr.length() > 1) {
					changenokbtn.setEnabled(true);
				} else {
					if (getnamestr.length() > 1) {
						changenokbtn.setEnabled(false);
						CharSequence error = getString(R.string.error);
						CharSequence oks = getString(R.string.ok);
						String str = getString(R.string.newnameerror);
						new AlertDialog.Builder(FishChangeN.this)
								.setTitle(error)
								// 设置标题
								.setCancelable(false).setMessage(str)
								.setPositiveButton(
										oks,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialoginterface,
													int i) {
												dialoginterface.cancel();
											}
										}).show();

					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e(TAG, "beforeTextChanged"+Integer.toString(start)+"   "+Integer.toString(count)+"   "+Integer.toString(after));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		//回车键的检测
		newnameedt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				String getnamestr = newnameedt.getText().toString().trim();
				Log.e(TAG, "oldpassedt  setOnEditorActionListener  :"
						+ String.valueOf(arg1)+":"+getwifioldnameString+":"+getnamestr);
				// On an editor action such as Enter, a trimmed name under two characters disables
				// OK and shows the newnameerror dialog.
				if (getnamestr.length() > 1) {
					changenokbtn.setEnabled(true);
				} else {
					changenokbtn.setEnabled(false);
					CharSequence error = getString(R.string.error);
					CharSequence oks = getString(R.string.ok);
					String str = getString(R.string.newnameerror);
					new AlertDialog.Builder(FishChangeN.this)
							.setTitle(error)
							// 设置标题
							.setCancelable(false).setMessage(str)
							.setPositiveButton(
									oks,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialoginterface,
												int i) {
											dialoginterface.cancel();
										}
									}).show();
				}
				// Returning false lets the editor's default handling of the action run as well.
				return false;
			}
		});

	}

	/*
	 * 定时器，每秒执行一次
	 */
	private final Timer timer = new Timer();

	public void Timer() {
		// Runs on the timer's own thread, so it only posts a message and leaves view updates to
		// the handler.
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = GUIGETOLDNAMEN;
				if (changesent) {
					message.what = GUICHANGERESULTN;
				}
				handler.sendMessage(message);
			}
		};
		// First run one second after scheduling, then every second until timer.cancel().
		timer.schedule(task, 1 * 1000, 1 * 1000);
	}

	/** 创建callback接口的handler用于操作ui */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, the activity's UI thread, so views and
			// dialogs may be touched here.
			switch (msg.what) {
			case GUICHANGERESULTN:
				// Null means no reply yet. The field is cleared after it is read, so each reply is
				// handled once.
				if (JSONClient.ret_changename != null) {
					Log.i("get ret ret_changename  : ",
							JSONClient.ret_changename + "   "
									+ JSONClient.getoldwifiname);
					boolean refused = JSONClient.ret_changename.equals("false");
					JSONClient.ret_changename = null;
					// This message is sent only after changesent is true, and changename() shows
					// progressDialog in the same click handler that sets it, so the dialog exists
					// by now.
					progressDialog.dismiss();
					// a change that the device refused or never got is no success
					if (refused)
						break;
					changesuccessfully = true;
					CharSequence oks = getString(R.string.ok);
					CharSequence cannel = getString(R.string.cannel);
					CharSequence restart=  getString(R.string.restart);
					new AlertDialog.Builder(FishChangeN.this)
							.setTitle("")
							// 设置标题
							.setMessage(restart)
							.setPositiveButton(oks,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.i("", "");
										}
									})
							.setNegativeButton(cannel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.i("can", "can");
										}
									}).show();
				}
				break;
			case GUIGETOLDNAMEN:
				// Cleared after copying so the same SSID is not applied again on the next tick;
				// the copy in getwifioldnameString is used only for logging.
				if (JSONClient.getallwifiString != null) {
					Log.i("get ret getallwifiString  : ",
							JSONClient.getallwifiString);
					oldnameedt.setText(JSONClient.getallwifiString);
					getwifioldnameString = JSONClient.getallwifiString;
					JSONClient.getallwifiString = null;
				}
				break;
			case CHANGE_NAMEN :
				changename();
				break;
			case CHANGE_PINGFAIL :
				Toast.makeText(FishChangeN.this, "No FISHPhone WIFI Signal Found Please Select FISHPhone.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ctl_changenback:
			// 回退
			newnameedt.setText("");
			// A cancelled Timer cannot be rescheduled, which is safe here only because the
			// activity finishes right after.
			timer.cancel();
			Intent Ismain = new Intent(this, FishSettingview.class);
			// If FishSettingview is already in the back stack, the activities above it are closed
			// instead of a new copy being stacked.
			Ismain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(Ismain);
			finish();
			break;
		case R.id.btnchanncannel:
			// 取消
			newnameedt.setText("");
			break;
		case R.id.btnchannok:
		{
			//Ok
			boolchangena = true ;
			// A fresh task for each press, since an AsyncTask instance can execute only once.
			new PageTaskna(FishChangeN.this).execute();
		}
			break;
		default:
			break;
		}
	}

	/*
	 * 修改WIFI名称的操作
	 */
	public void changename() {
		if (changesuccessfully) {
			new AlertDialog.Builder(this).setTitle("error") // 设置标题
					.setMessage(getString(R.string.restart))
					.setPositiveButton("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("", "");
						}
					}).show();
		} else {
			CharSequence wait = getString(R.string.wait);
			CharSequence error = getString(R.string.error);
			CharSequence oks = getString(R.string.ok);
			CharSequence cannel = getString(R.string.cannel);
			CharSequence surena = getString(R.string.surena);
			new AlertDialog.Builder(this)
					.setTitle(surena) // 设置标题
					.setPositiveButton(oks,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.i("", "");
									String newname = newnameedt.getText()
											.toString().trim();
									// Names of 2 to 12 trimmed characters are sent; for example
									// "FishNet" (7) goes through, while "a" (1) or a 13-character
									// name is rejected.
									if (newname.length() > 1
											&& newname.length() < 13) {
										// Set before sending so the timer's next tick starts
										// polling ret_changename.
										changesent = true;
										progressDialog = ProgressDialog.show(
												FishChangeN.this, wait, "",
												true);
										jsonClient.ChangeLoginInfo("root",
												"222222", Fishmain.cmdChannelIP, "80", "2001",
												true);
										jsonClient.NewChangeWIFIName(newname,
												true);
									} else {
										CharSequence str = null;
										// Within this else branch the length is always at most 1
										// or at least 13, so str is always newnameerror.
										if (newname.length() >= 13
												|| newname.length() <= 1)
											str = getString(R.string.newnameerror);
										new AlertDialog.Builder(FishChangeN.this)
												.setTitle(error) // 设置标题
												.setCancelable(false)
												.setMessage(str)
												.setPositiveButton(oks,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialoginterface,
																	int i) {
																dialoginterface
																		.cancel();
															}
														}).show();
									}
								}
							})
					.setNegativeButton(cannel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.i("can", "can");
								}
							}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts on the first back press only, not on auto-repeats; every back key event is
		// consumed, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 按键（返回键）的操作
			 newnameedt.setText("");
	            timer.cancel();
	            Intent Ichanname = new Intent(this, FishSettingview.class);
	            Ichanname.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(Ichanname);
	            finish();
		}
		// other keys, such as volume, keep their usual handling
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic posts to this activity's handler; calling cancel() again after the
		// back button has already cancelled the timer has no further effect.
		timer.cancel();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only logs, and then passes every event on, so onKeyDown still receives the back key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// 按键（返回键）的操作
			Log.e(TAG, "dispatchKeyEvent  KEYCODE_BACK");
		}
		Log.e(TAG, "dispatchKeyEvent");
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Inner task so that it can reach the activity's handler and boolchangena; it does the network
	 * check off the UI thread.
	 */
	class PageTaskna extends AsyncTask<String, Integer, String> {
		public PageTaskna(Context context) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				System.out.println("");
				InetAddress ad = InetAddress.getByName(Fishmain.cmdChannelIP);
				// Waits at most 1000 ms for a reply.
				boolean state = ad.isReachable(1000);
				if (state) {
					System.out.println("" + ad.getHostAddress());
					if (boolchangena) {
						Message message = new Message();
						message.what = CHANGE_NAMEN;
						handler.sendMessage(message);
					}
				} else {
					System.err.println("");
					Message message = new Message();
					message.what = CHANGE_PINGFAIL;
					handler.sendMessage(message);
				}

			} catch (UnknownHostException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * 这里的Intege参数对应AsyncTask中的第二个参数
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {

		}
	}
}
