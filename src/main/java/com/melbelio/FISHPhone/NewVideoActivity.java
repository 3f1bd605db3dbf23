/*
 * Shows a camera feed in one of two modes, chosen in onCreate by PictureScanAct.isPlayBack: 0
 * builds a live view with a command channel, and 1 plays the file in playRecFile with a seek bar.
 * Video view callbacks, JSONClient replies and java.util.Timer tasks never touch widgets
 * themselves; they post codes to mHandler, which updates the UI on the main thread. Live mode
 * sends numeric string commands through jsonClient for the light level and battery polling, and
 * records or snapshots through the VideoView. onResume and onPause pair the wake lock and restart,
 * stop, pause or resume playback. onDestroy cancels every timer and closes the channel, and the
 * back paths do part of that cleanup before leaving.
 */
package com.melbelio.FISHPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jsonclient.JSONClient;
import com.sf.media.ExitApplication;
import com.sf.media.MediaPlayer;
import com.solrorel.media.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewVideoActivity extends Activity implements MediaPlayer.MediaPlayerListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "NewVideoActivity";

	private VideoView mVideoView;

	private ImageButton btnSetting;
	private ImageButton btnTakePic;
	private Button btnRecord;
	private ImageButton btnLeft;
	private ImageButton btnRight;
	private ImageButton btnForward;
	private ImageButton btnBack;
	private ImageButton btnMenu;
	private ImageButton btnSwitch;
	private ImageButton btnReserved;
	/**
	 * Flipped only by the record button in onClick, and read both by the Timerrecv task on its
	 * timer thread and by the back and navigation guards that refuse to leave mid-recording.
	 */
	private boolean isRecording = false;
	private Button btnSnapshot;
	private ImageView imgBattery;

	private TextView tvRecTime;
	private TextView tvPBStatus;

	/**
	 * Codes for Messages sent to mHandler; a timer or callback posts one of these instead of
	 * touching widgets from its own thread.
	 */
	private static final int SEND_GETBATY = 769;
	private static final int START_RECV_VIDEO = 513;
	private static final int STOP_RECV_VIDEO = 514;
	private static final int NOTIFY_QUIT = 10000;
	private static final int UPDATE_PROGRESS = 10001;
	/**
	 * Light-level bar, given a range of 0..5 in onCreate; its change events come to this
	 * activity's onProgressChanged.
	 */
	private SeekBar seekbarbtn;
	/**
	 * Folder for snapshots and recordings, read once when the class loads.
	 */
	public static String mstrPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Scale of the playback seek bar: progress is playTime*10000/total, so 30 s of a 120 s file
	 * gives 2500.
	 */
	private static final int SEEKBAR_MAX_NUM = 10000;

	/**
	 * Posted by MyTimerThread; mHandler only flips showController when it arrives.
	 */
	private final int CONSTANT_HIDE_CONTROLLER = 0x999;

	private static boolean showController = true;
	private ProgressBar progressbar_loading;

	/**
	 * Toggled by taps on the video view; true while the header, right panel and both navigation
	 * buttons are hidden.
	 */
	private boolean Fullscreen = false;

	Button videobackbtn, videolibrarybtn;

	/**
	 * Filled from the display metrics at the start of onCreate, before dovideovalue derives the
	 * view sizes from them.
	 */
	public static int screenwidth, screenheight;
	/**
	 * Size and origin of the normal, non-full-screen video box, computed by dovideovalue; only
	 * width and height reach the layout params.
	 */
	private float videostartX, videostartY, videoheight, videowidth;
	/**
	 * Largest 4:3 box that fits the screen, centred, used when a tap switches to full screen.
	 */
	private float fullvideostartX, fullvideostartY, fullvideoheight,
			fullvideowidth;

	public static final int STREAMPLAYER_STATUS_CMD_RECEIVED_DATA = 0x1111;

	private BatteryBroadcastReceiver mBatteryReceiver;

	private static Thread mSDLThread;
	public static boolean drawablenewslipbutton = false;

	/**
	 * URL handed to setVideoURL in the playback branch of onCreate.
	 */
	public static String playRecFile;

	private android.widget.SeekBar mSeekBar;
	public static boolean thisviewpage = false;
	View mBtnLedPlus;
	View mBtnLedMinu;
	/**
	 * Timestamp plus ".avi", set each time a recording starts.
	 */
	String mRecordFileName;

	public int initnet;

	/**
	 * Holds 1 or 2 while recording; each second the timer posts DOWN for 1 or UP for 2, and the
	 * handler flips it, so the record button image blinks.
	 */
	private int recvback_down = 1;

	private void initStreamPlayer() {
	}

	/**
	 * Light level 0..5, clamped by the plus and minus buttons; the bar and both buttons send
	 * level+32, so level 3 sends "35".
	 */
	private int saveSeekBarValue = 0;
	private ImageView imageView;

	/**
	 * While false, any move of the light bar sends "32" and snaps the bar back to 0.
	 */
	private boolean ledswitch = false;

	private Button btnledswitchButton;

	private LinearLayout headerLayout, rightLayout;

	private JSONClient jsonClient = null;
	
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * First byte of the latest command-channel data as 0..255, compared against the thresholds in
	 * mHandler to pick a battery image.
	 */
	private int getbatterydata = 0;

	int progress = 0;
	
	/**
	 * View sizes are worked out before the layout is chosen because both branches size the video
	 * view from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		screenheight = metric.heightPixels;

		thisviewpage = true;

		BitmapFactory.decodeResource(getResources(),
				R.drawable.fishphoneoperation);

		// Must run after screenwidth and screenheight are set and before any layout params are
		// applied.
		dovideovalue();
		if (PictureScanAct.isPlayBack == 0) {
			setContentView(R.layout.new_layoutvideo);

			progressbar_loading = (ProgressBar) findViewById(R.id.pbLoading);
			mVideoView = (VideoView) findViewById(R.id.svVideo);
			// Forwards the stream start to mHandler, which hides the loading bar and enables the
			// buttons on the main thread.
			mVideoView.setOnVideoEventCallback(new VideoView.OnVideoEventCallback() {
				@Override
				public void onVideoEvent(int event, int arg1, int arg2) {
					if (event == VideoView.MSG_TYPE_VIDEO_START) {
						// playback started
						Message message = new Message();
						message.what = MSG_TYPE_VIDEO_START;
						mHandler.sendMessage(message);
					} else if (event == VideoView.MSG_TYPE_VIDEO_STOP) {
						// end of stream: nothing to do in live view
					} else if (event == VideoView.MSG_TYPE_ERROR_OPEN) {
						Log.i("TAG", "Connect Fail!");

					}
				}
			});
			
			mVideoView.setZOrderOnTop(false);

			videobackbtn = (Button) findViewById(R.id.btn_ctl_videoback);
			videolibrarybtn = (Button) findViewById(R.id.btn_ctl_videolibrary);
			headerLayout = (LinearLayout) findViewById(R.id.header_relatlayout);
			btnledswitchButton = (Button) findViewById(R.id.btn_ctl_ledo);
			btnRecord = (Button) findViewById(R.id.btn_ctl_recv);
			btnSnapshot = (Button) findViewById(R.id.btn_ctl_picture);
			rightLayout = (LinearLayout) findViewById(R.id.rightlayout);
			// The live view opens at the small size; taps switch between it and full screen.
			RelativeLayout.LayoutParams lpd = (RelativeLayout.LayoutParams) mVideoView
					.getLayoutParams();
			lpd.width = (int) videowidth;
			lpd.height = (int) videoheight;
			mVideoView.setLayoutParams(lpd);
			videobackbtn.setOnClickListener(this);
			videolibrarybtn.setOnClickListener(this);
			btnledswitchButton.setOnClickListener(this);
			btnRecord.setOnClickListener(this);
			btnSnapshot.setOnClickListener(this);
			seekbarbtn = (SeekBar) findViewById(R.id.seekbad);
			seekbarbtn.setMax(5);
			seekbarbtn.setProgress(0);
			seekbarbtn.setOnSeekBarChangeListener(this);
			imageView = (ImageView) findViewById(R.id.animimage);
			imageView.setVisibility(View.GONE);
			imgBattery = (ImageView) findViewById(R.id.battery_imaged);
			mBtnLedMinu = findViewById(R.id.BtnLedMinu);
			mBtnLedMinu.setOnClickListener(this);
			mBtnLedPlus = findViewById(R.id.BtnLedPlus);
			mBtnLedPlus.setOnClickListener(this);
			// Each tap first writes the full-screen size into both params; when leaving full
			// screen the small size overwrites it, so taps alternate. The overlay image is resized
			// with the video so the two keep matching.
			mVideoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// MyTimerThread measures its 10 s from this time, so a tap restarts the count.
					onTouchTime = System.currentTimeMillis();
					RelativeLayout.LayoutParams animageParams = (RelativeLayout.LayoutParams) imageView
							.getLayoutParams();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView
							.getLayoutParams();
					lp.width = animageParams.width = (int) fullvideowidth;
					lp.height = animageParams.height = (int) fullvideoheight;
					mVideoView.setLayoutParams(lp);
					imageView.setLayoutParams(animageParams);
					if (!Fullscreen) {
						Fullscreen = true;
						headerLayout.setVisibility(View.GONE);
						rightLayout.setVisibility(View.GONE);
						videobackbtn.setVisibility(View.GONE);
						videolibrarybtn.setVisibility(View.GONE);

					} else if (Fullscreen) {
						Fullscreen = false;

						RelativeLayout.LayoutParams animageParamsd = (RelativeLayout.LayoutParams) imageView
								.getLayoutParams();
						RelativeLayout.LayoutParams lpd = (RelativeLayout.LayoutParams) mVideoView
								.getLayoutParams();
						lpd.width = animageParamsd.width = (int) videowidth;
						lpd.height = animageParamsd.height = (int) videoheight;
						mVideoView.setLayoutParams(lpd);
						imageView.setLayoutParams(animageParamsd);
						headerLayout.setVisibility(View.VISIBLE);
						rightLayout.setVisibility(View.VISIBLE);
						videobackbtn.setVisibility(View.VISIBLE);
						videolibrarybtn.setVisibility(View.VISIBLE);
					}
				}
			});

			// Login info and the reply callback are set before connecting so the first reply
			// already reaches mISJSONBackCall.
			jsonClient = new JSONClient(this);
			jsonClient.ChangeLoginInfo("root", 
					"PASSWORD_PLACEHOLDER", 
					Fishmain.cmdChannelIP, 
					"80", 
					"2001", true); 
			jsonClient.setCallback(mISJSONBackCall);
			jsonClient.connectCmdChannel(true);
			
			mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (mPowerManager != null) {
				mWakeLock = mPowerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
								.getName());
			}
			// Swaps the button image while pressed; returning false leaves the event unconsumed,
			// so the click still reaches onClick and takes the picture.
			btnSnapshot.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						btnSnapshot.setBackgroundResource(R.drawable.camerap);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						btnSnapshot.setBackgroundResource(R.drawable.camera);

					}
					return false;
				}
			});
			// front light off
			jsonClient.sendCmdData("32");
			
			// The battery poll fires after 1 s and then every 10 s; the record button timer fires
			// every second.
			Timer();
			Timerrecv();
		} else if (1 == PictureScanAct.isPlayBack) {
			setTitle("Playback");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.playback_video);
			mVideoView = (VideoView) findViewById(R.id.surfaceViewPB);
			// The URL must be set before startPlayback; later onResume only calls resume on the
			// already started playback.
			mVideoView.setVideoURL(playRecFile);
			mVideoView.setOnVideoEventCallback(new VideoView.OnVideoEventCallback() {
				@Override
				public void onVideoEvent(int event, int arg1, int arg2) {
					if (event == VideoView.MSG_TYPE_VIDEO_START) {
						// arg1 is the total length on start and the current position on position
						// events; both go to formatTimer, which reads them as seconds.
						mVideoTotalLen = arg1;
						mCurrentPlayTime = 0;
					} else if (event == VideoView.MSG_TYPE_VIDEO_STOP) {
						// Resetting the shared flag makes the next launch of this activity open in
						// live mode.
						PictureScanAct.isPlayBack = 0;
						finish();
					} else if (event == VideoView.MSG_TYPE_VIDEO_POSITION) {
						// While the user drags the seek bar, position updates are dropped so they
						// do not pull the thumb away from the finger.
						if (!mIsStopSendMsg) {
							mCurrentPlayTime = arg1;
							Message message = new Message();
							message.what = UPDATE_PROGRESS;
							mHandler.sendMessage(message);
						}
					} else if (event == VideoView.MSG_TYPE_ERROR_OPEN) {
						Log.i("TAG", "Connect Fail!");

					}

				}
			});
			mVideoView.startPlayback();
			mSeekBar = (android.widget.SeekBar) findViewById(R.id.seekBarProgress);
			mSeekBar.setMax(SEEKBAR_MAX_NUM);
			mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
			mPBCurrentTime = (TextView) findViewById(R.id.pbCurrentTime);
			mPBStopTime = (TextView) findViewById(R.id.pbStopTime);
			mPBCurrentTime.setTextColor(Color.BLUE);
			mPBStopTime.setTextColor(Color.BLUE);
			tvPBSpeed = (TextView) findViewById(R.id.tvPBSpeed);
			btnPBPlay = (ImageView) findViewById(R.id.btnPBPlay);
			btnPBSpeedDown = (ImageView) findViewById(R.id.btnPBSpeedDown);
			btnPBSpeedUp = (ImageView) findViewById(R.id.btnPBSpeedUp);
			controlLayout = (RelativeLayout) findViewById(R.id.control);
			mVideoView.setZOrderOnTop(false);
			RelativeLayout.LayoutParams lpd = (RelativeLayout.LayoutParams) mVideoView
					.getLayoutParams();
			lpd.width = (int) videowidth;
			lpd.height = (int) videoheight;
			mVideoView.setLayoutParams(lpd);
			starttimer = System.currentTimeMillis();
		}
		// Runs in both modes so playback also holds a bright-screen wake lock; onResume acquires
		// it and onPause releases it.
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (mPowerManager != null) {
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
		}

		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Runs whenever JSONClient delivers a reply; it only packs the data into a Message so the UI
	 * work happens in mHandler.
	 */
	private JSONClient.ISJSONBackCall mISJSONBackCall = new JSONClient.ISJSONBackCall() {
		@Override
		public void onCommandMessageReceived(int msgID, byte[] content) {
			Log.i("TAG","msgID="+msgID);
			Message msg = new Message();
			switch (msgID) {
			case JSONClient.MEDIAPLAYER_STATUS_CMD_CNT_SUCC:
				// command channel connected
				Log.e(TAG,
						"MainActivity  mISJSONBackCall  MEDIAPLAYER_STATUS_CMD_CNT_SUCC   ");
				// Decoded with the platform charset only for logging.
				String res = new String(content);
				System.out.println(res);
				msg.what = JSONClient.MEDIAPLAYER_STATUS_CMD_CNT_SUCC;
				mHandler.sendMessage(msg);
				break;
			case JSONClient.MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA:
				// battery level data
				getbatterydata = content[0]&0xff;
				Log.i("TAG",""+getbatterydata);
				Bundle bundle = new Bundle();
				bundle.putByteArray("CMDDATA", content);
				msg.what = JSONClient.MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				break;

			default:
				break;
			}
		}
	};
	
	private long PBStartTime, PBStopTime, CurrentTime;
	int mVideoTotalLen;
	int mCurrentPlayTime;
	boolean mIsStopSendMsg;

	private static final int CHANGE_RECVBACK = 0x505;
	private static final int CHANGE_RECVBACK_DOWN = 0x506;
	private static final int CHANGE_RECVBACK_UP = 0x507;

	private long starttimer;
	private long newtimer;

	/**
	 * Each java.util.Timer owns its own background thread; once cancelled, a Timer cannot take new
	 * tasks, so Timer() and Timerrecv() cannot be started again on this instance.
	 */
	private final Timer timer = new Timer();
	private final Timer timerrecvTimer = new Timer();

	public void Timer() {

		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = SEND_GETBATY;
				mHandler.sendMessage(message);
			}
		};

		timer.schedule(task, 1000, 10000);
	}

	/**
	 * The task reads isRecording and recvback_down from the timer thread and only posts the
	 * matching code; the image change happens in mHandler.
	 */
	private void Timerrecv() {

		TimerTask task = new TimerTask() {
			public void run() {
				if (isRecording) {
					if (recvback_down == 1) {
						Message message = new Message();
						message.what = CHANGE_RECVBACK_DOWN;
						mHandler.sendMessage(message);
					} else if (recvback_down == 2) {
						Message message = new Message();
						message.what = CHANGE_RECVBACK_UP;
						mHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = CHANGE_RECVBACK;
					mHandler.sendMessage(message);

				}
			}
		};

		timerrecvTimer.schedule(task, 1000, 1000);
	}

	private final Timer getNetTimer = new Timer();

	/**
	 * Posts GETNETWORK_DATA every second after a 1 s delay; getNetTimer is cancelled in onDestroy.
	 */
	private void getnetTimer() {

		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = GETNETWORK_DATA;
				mHandler.sendMessage(message);

			}
		};

		getNetTimer.schedule(task, 1000, 1000);
	}

	private static final int GETNETWORK_DATA = 0x601;

	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with the release in onPause so the screen stays bright only while this activity
		// is in front.
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}		
		if (PictureScanAct.isPlayBack == 1) {
			Log.i("TAG", "");
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// a recording paused with the screen goes on where it was
			mVideoView.resume();
		} else {
			// Live mode restarts the stream on every resume, matching the stopPlayback in onPause.
			mVideoView.setVideoURL("");
			mVideoView.startPlayback();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}		
		// a recording is paused, not stopped: its end finishes the screen
		if (PictureScanAct.isPlayBack == 1)
			mVideoView.pause();
		else
			mVideoView.stopPlayback();
	}

	@Override
	protected void onDestroy() {
		// jsonClient is created only in live mode, hence the null check; cancelling a Timer that
		// was already cancelled on a back path has no effect.
		super.onDestroy();

		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		timer.cancel();
		timerrecvTimer.cancel();
		getNetTimer.cancel();
		if (jsonClient != null)
			jsonClient.closeCmdChannel();

		Log.e("onDestroy", "");
	}

	private static final int MSG_TYPE_VIDEO_START = 0x602;

	/**
	 * Created on the main thread during construction, so every message it handles runs there and
	 * may touch widgets.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case JSONClient.MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA:
				byte[] recv = msg.getData().getByteArray("CMDDATA");
				if (recv.length > 0) {
					String res = new String(recv);
					System.out.println(res);
				}
				// Thresholds on the unsigned byte: 100 shows beaty, 120 beaty1, 130 beaty2 and 140
				// beaty3.
				if (getbatterydata <117) {
					imgBattery.setImageResource(R.drawable.beaty);
				} else if (getbatterydata < 128) {
					imgBattery.setImageResource(R.drawable.beaty1);
				} else if (getbatterydata < 133) {
					imgBattery.setImageResource(R.drawable.beaty2);
				} else
					imgBattery.setImageResource(R.drawable.beaty3);
				break;
			
			// Posted by the Timer() task every 10 s.
			case SEND_GETBATY:
				// request battery level
				jsonClient.sendCmdData("128");
				break;
			case MSG_TYPE_VIDEO_START:
				progressbar_loading.setVisibility(View.GONE);
				onTouchTime = System.currentTimeMillis();
				imageView.setVisibility(View.GONE);
				btnSnapshot.setEnabled(true);
				btnRecord.setEnabled(true);
				btnledswitchButton.setEnabled(true);
				break;

			// UP and DOWN alternate each second while recording: DOWN shows video and sets 2, UP
			// shows video_start and sets 1.
			case CHANGE_RECVBACK_UP:
				btnRecord.setBackgroundResource(R.drawable.video_start);

				recvback_down = 1;
				newtimer = System.currentTimeMillis();
				break;
			case CHANGE_RECVBACK_DOWN:
				btnRecord.setBackgroundResource(R.drawable.video);
				recvback_down = 2;
				newtimer = System.currentTimeMillis();
				// After more than 182000 ms since starttimer, both stamps restart from now.
				if ((newtimer - starttimer) > 182000) {
					starttimer = System.currentTimeMillis();
					newtimer = System.currentTimeMillis();

				}
				break;
			case CHANGE_RECVBACK:
				btnRecord.setBackgroundResource(R.drawable.video);
				break;
			// Total 200 s and current 50 s give 50*10000/200 = 2500 on the 0..10000 bar.
			case UPDATE_PROGRESS:
				mPBStopTime.setText(formatTimer(mVideoTotalLen));
				mPBCurrentTime.setText(formatTimer(mCurrentPlayTime));
				mSeekBar.setProgress(mCurrentPlayTime * SEEKBAR_MAX_NUM
						/ mVideoTotalLen);
				break;
			case CONSTANT_HIDE_CONTROLLER:
				showController = !showController;
				break;
			// Resets the shared flag so the next launch opens in live mode, then closes the
			// screen.
			case MEDIAPLAYER_STATUS_PLAYRECFILEEND:
				PictureScanAct.isPlayBack = 0;
				Log.d(TAG, "    MEDIAPLAYER_STATUS_PLAYRECFILEEND");
				finish();
				break;
			}

		}

	};

	private Handler mDismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	/**
	 * Splits seconds into hours, minutes and seconds with two-digit padding: 3725 gives 62 min and
	 * 5 s, then 1 h and 2 min, so "01:02:05". Hours above 99 print with three or more digits.
	 */
	public String formatTimer(int allsecs) {
		String hString = null;
		String mString = null;
		String sString = null;
		int mins, secs, hours;
		mins = allsecs / 60;
		secs = allsecs % 60;
		hours = mins / 60;
		mins = mins % 60;
		if (secs < 10)
			sString = "0" + Integer.toString(secs);
		else if (secs > 9)
			sString = Integer.toString(secs);
		if (mins < 10)
			mString = "0" + Integer.toString(mins);
		else if (mins > 9)
			mString = Integer.toString(mins);
		if (hours < 10)
			hString = "0" + Integer.toString(hours);
		else if (hours > 9)
			hString = Integer.toString(hours);

		return hString + ":" + mString + ":" + sString;

	}

	/**
	 * Turns a millisecond span into "00:MM:SS" without carrying minutes into hours: 125000 ms
	 * gives 125 s, so "00:02:05", and 75 minutes prints as "00:75:..".
	 */
	private String get_rec_time(long oldT, long newT) {
		String ret = null;
		long timevalue = newT - oldT;
		int dftime = (int) timevalue / 1000;
		int minvalue = dftime / 60;
		int secvalue = dftime % 60;

		if (minvalue < 10)
			ret = "00:0" + Integer.toString(minvalue);
		else if (minvalue > 9)
			ret = "00:" + Integer.toString(minvalue);
		if (secvalue < 10)
			ret += ":" + "0" + Integer.toString(secvalue);
		else if (secvalue > 9)
			ret += ":" + Integer.toString(secvalue);
		return ret;
	}

	/**
	 * Drag math for playback: total 200 s and progress 2500 give 200*2500/10000 = 50 s. Seeking
	 * happens only on release, through setPosition.
	 */
	private android.widget.SeekBar.OnSeekBarChangeListener seekBarChangeListener = new android.widget.SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
				boolean fromUser) {
			// a drag sets the time; progress set from the time would round it down
			if (fromUser) {
				mCurrentPlayTime = (mVideoTotalLen * progress / SEEKBAR_MAX_NUM);
				mPBCurrentTime.setText(formatTimer(mCurrentPlayTime));
			}
		}

		@Override
		public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
			mIsStopSendMsg = true;
		}

		@Override
		public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
			mVideoView.setPosition(mCurrentPlayTime);

			mIsStopSendMsg = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In live mode back either warns while recording or stops recording, sends "32", closes
		// the channel, cancels two timers and opens Fishmain with extra "one" = 2. In playback it
		// resets the mode flag and finishes.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (PictureScanAct.isPlayBack == 0) {
				if (isRecording) {
					Toast.makeText(getApplicationContext(),
							"The video being recorded, please stop it first!",
							Toast.LENGTH_SHORT).show();
				}

				else {
					
					mVideoView.stopRecord();
					
					jsonClient.sendCmdData("32");
					jsonClient.closeCmdChannel();
					timer.cancel();
					timerrecvTimer.cancel();
					Intent intent = new Intent();
					intent.setClass(this, Fishmain.class);
					intent.putExtra("one", 2);
					startActivity(intent);
				}
			} else if (1 == PictureScanAct.isPlayBack) {
				PictureScanAct.isPlayBack = 0;
				finish();
			}
			break;
		default:
			break;
		}

		// other keys, such as volume, keep their usual handling
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * The positive button unregisters the battery receiver, stops the video, pauses 2 s and then
	 * kills this app's own process.
	 */
	private void backEventHandler() {
		new AlertDialog.Builder(this)

		.setTitle("")
				.setMessage("")
				.setNegativeButton("", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setPositiveButton("", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (mBatteryReceiver != null) {

							unregisterReceiver(mBatteryReceiver);

							mBatteryReceiver = null;

						}
						if (mVideoView != null) {
							mVideoView.stopPlayback();
							mVideoView = null;
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
					}
				}).show();
	}

	/**
	 * Plays a system sound only when the notification volume is not zero; the player releases
	 * itself when the sound completes. The isRecording argument is only printed.
	 */
	public void shootSound(boolean isRecording) {

		AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		int index = 0;
		android.media.MediaPlayer player = null;
		if (volume != 0) {
			if (index == 0) {
				player = android.media.MediaPlayer.create(this,
						Uri.parse("file:///system/media/audio/ui/VideoRecord.ogg"));
				System.out.print(isRecording);

			}
			if (player != null) {
				player.stop();
				try {
					// A player from create() is already prepared, so stop must be followed by
					// prepare before start can be called again.
					player.prepare();
				} catch (IllegalStateException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

				player.start();
				player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(android.media.MediaPlayer mp) {
						mp.release();
					}
				});

			}
		}
		System.out.print(volume);
	}

	private static final int MEDIAPLAYER_STATUS_PLAYRECFILEEND = 0x40;
	private static final int MEDIAPLAYER_STATUS_STREAMFAILED = 0x03;

	/**
	 * Relays each status code to mHandler as an empty message with the same code, so any handling
	 * runs on the main thread; PLAYRECFILEEND makes the handler finish the screen.
	 */
	@Override
	public void onMediaPlayerStatusChanged(int status) {
		switch (status) {
		case MEDIAPLAYER_STATUS_PLAYRECFILEEND:
			mHandler.sendEmptyMessage(MEDIAPLAYER_STATUS_PLAYRECFILEEND);
			break;
		case MEDIAPLAYER_STATUS_STREAMFAILED:
			mHandler.sendEmptyMessage(MEDIAPLAYER_STATUS_STREAMFAILED);
			break;
		case MediaPlayer.MEDIAPLAYER_STATUS_CONNECT_ERROR:
			mHandler.sendEmptyMessage(MediaPlayer.MEDIAPLAYER_STATUS_CONNECT_ERROR);
			break;
		case MediaPlayer.MEDIAPLAYER_STATUS_DISCONNECTED:
			mHandler.sendEmptyMessage(MediaPlayer.MEDIAPLAYER_STATUS_DISCONNECTED);
			break;
		case MediaPlayer.MEDIAPLAYER_STATUS_STOP:
			mHandler.sendEmptyMessage(MediaPlayer.MEDIAPLAYER_STATUS_STOP);
			break;
		case MediaPlayer.MEDIAPLAYER_STATUS_RECONECTED:
			mHandler.sendEmptyMessage(MediaPlayer.MEDIAPLAYER_STATUS_RECONECTED);
			break;
		case MediaPlayer.MEDIAPLAYER_STATUS_PLAYRECFILESTART:
			mHandler.sendEmptyMessage(MediaPlayer.MEDIAPLAYER_STATUS_PLAYRECFILESTART);
			break;
		}
	}

	public static boolean hasSdcard() {
		String Status = Environment.getExternalStorageState();
		// A read-only mount is a different state, so it returns false too.
		if (Status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_ctl_videoback:
			if (isRecording) {
				Toast.makeText(
						getApplicationContext(),
						"The video being recorded, please stop the video and then exit the system!",
						Toast.LENGTH_SHORT).show();
			}

			else {
				// Leaving live view sends "32", closes the command channel and cancels both timers
				// before Fishmain starts.
				drawablenewslipbutton = true;

				jsonClient.sendCmdData("32");
				jsonClient.closeCmdChannel();
				timer.cancel();
				timerrecvTimer.cancel();
				Intent Ismain = new Intent(this, Fishmain.class);

				startActivity(Ismain);
			}
			break;

		case R.id.btn_ctl_videolibrary:

			if (isRecording) {
				Toast.makeText(
						getApplicationContext(),
						"The video being recorded, please stop the video and then exit the system!",
						Toast.LENGTH_SHORT).show();
			}

			else {

					// getSD adds an entry for every file, jpg or not, so the library opens
					// whenever the folder holds any file; an empty or missing folder only shows
					// the toast.
					List<String> imagelist = getSD();
					if (imagelist.size() == 0) {
						Toast.makeText(getApplicationContext(),
								"no picture! ", Toast.LENGTH_SHORT).show();
					} else {

						if (isRecording) {
							mVideoView.stopRecord();
						}

						Intent intenth = new Intent(this, PictureScanAct.class);
						startActivity(intenth);
						jsonClient.sendCmdData("32");
						jsonClient.closeCmdChannel();
						timer.cancel();
						timerrecvTimer.cancel();
						drawablenewslipbutton = true;

					}

			}
			break;

		case R.id.btn_ctl_picture:

			drawablenewslipbutton = true;
			// The picture is named by the current second under mstrPath; the scan broadcast then
			// asks the media scanner to scan PhotoView.imagepath.
			mVideoView.takePicture(mstrPath + "/" + getCurSysDate() + ".jpg");
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(PhotoView.imagepath));
			intent.setData(uri);
			sendBroadcast(intent);
			Toast.makeText(this, "Picture Saved!", Toast.LENGTH_SHORT).show();

			break;
		// Stopping restores the idle image through CHANGE_RECVBACK. Starting creates a fresh file,
		// deleting one with the same name, which happens when two recordings start within the same
		// second. isRecording flips only when a video view exists.
		case R.id.btn_ctl_recv:

			if (mVideoView != null) {

				if (isRecording) {

					mVideoView.stopRecord();
					btnRecord.setBackgroundResource(R.drawable.video);

					Message message = new Message();
					message.what = CHANGE_RECVBACK;
					mHandler.sendMessage(message);
				} else {

					mRecordFileName=getCurSysDate()+".avi";
					String strFileName = mstrPath + "/" + mRecordFileName;
					File f = new File(strFileName);

					if (f.exists()) {
						f.delete();
					}
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

					mVideoView.startRecord(strFileName);
					btnRecord.setBackgroundResource(R.drawable.video_start);
					// Restarts the stamp that CHANGE_RECVBACK_DOWN compares against its 182000 ms
					// limit.
					starttimer = System.currentTimeMillis();
					Message message = new Message();
					message.what = CHANGE_RECVBACK_DOWN;
					mHandler.sendMessage(message);

				}
				isRecording = !isRecording;
			}
			break;

		case R.id.btn_ctl_ledo:
			
			// Turning on sends level+33, so level 0 sends "33", and restores the bar to the saved
			// level; turning off sends "32" and zeroes the bar while keeping the saved level.
			if(ledswitch==false){
				
				ledswitch=true;
				btnledswitchButton.setBackgroundResource(R.drawable.ledonh);
				jsonClient.sendCmdData(Integer.toString(saveSeekBarValue+33));
				if(saveSeekBarValue== 0){
					seekbarbtn.setProgress(0);
				  }else{
					  seekbarbtn.setProgress(saveSeekBarValue);  
				  }
			}else{
				if(ledswitch==true){
					ledswitch=false;
					btnledswitchButton.setBackgroundResource(R.drawable.ledoffh);
					jsonClient.sendCmdData("32");
					seekbarbtn.setProgress(0);
				  }
			}
			break;
		// Both buttons do nothing while the light is off; minus stops at 0 and plus at 5, the
		// bar's maximum, so plus at 5 resends "37".
		case R.id.BtnLedMinu:
			if(ledswitch){
				saveSeekBarValue--;
				if(saveSeekBarValue < 0){
				  saveSeekBarValue = 0;
				}
				
				seekbarbtn.setProgress(saveSeekBarValue);
		    	jsonClient.sendCmdData(""+(saveSeekBarValue+32));
		     }
			break;
		case R.id.BtnLedPlus:
			if(ledswitch){
				saveSeekBarValue++;
				if(saveSeekBarValue > 5){
					saveSeekBarValue = 5;
				}
				
				seekbarbtn.setProgress(saveSeekBarValue);
				jsonClient.sendCmdData(""+(saveSeekBarValue+32));
			}
			break;
		}

	}

	/**
	 * Creates the folder if missing, then returns one entry per file: the path for a .jpg and the
	 * text "video" for anything else. listFiles returning null, or an empty folder, gives an empty
	 * list.
	 */
	private List<String> getSD() {

		Log.i(TAG, PhotoView.imagepath);

		List<String> names = new ArrayList<String>();

		File path = new File(PhotoView.imagepath);
		if (!path.exists()) {
			path.mkdirs();
		}
		File filesFile = new File(PhotoView.imagepath);
		File[] files = filesFile.listFiles();

		if (files != null && files.length > 0) {

			for (int i = 0; i < files.length; i++) {
				File f = files[i];

				if (getImageFile(f.getPath())) {
					names.add(f.getPath());
				} else {
					names.add("video");
				}

			}
		}
		return names;
	}

	/**
	 * Compares the lower-cased text after the last dot with "jpg": "a.JPG" passes, "a.jpeg" fails,
	 * and a name with no dot is compared whole.
	 */
	private boolean getImageFile(String fname) {
		boolean re;
		String end = fname.substring(fname.lastIndexOf(".") + 1, fname.length())
				.toLowerCase();
		if (end.equals("jpg")) {
			re = true;
		} else {
			re = false;

		}
		return re;
	}

	/**
	 * Integer math before each float store: on 1280x720, 1280*3/4 = 960 exceeds 720, so full
	 * screen is 960x720 at x 160. The small box is 840x600 (1280*7/8*6/8 and 720*5/6), with x 140
	 * and y 120.
	 */
	private void dovideovalue() {
		// full-screen size keeps a 4:3 aspect ratio
		int wid_hei = screenwidth * 3 / 4;
		if (wid_hei > screenheight) {
			fullvideowidth = screenheight * 4 / 3;
			fullvideoheight = screenheight;
			fullvideostartX = ((float) screenwidth - fullvideowidth) / 2;
			fullvideostartY = 0;
		} else {
			fullvideowidth = screenwidth;
			fullvideoheight = screenwidth * 3 / 4;
			fullvideostartX = 0;
			fullvideostartY = ((float) screenheight - fullvideoheight) / 2;
		}

		videostartX = screenwidth * 7 / 8 / 8;
		videostartY = screenheight / 6;
		videoheight = screenheight * 5 / 6;

		videowidth = screenwidth * 7 / 8 * 6 / 8;
	}

	/**
	 * INVISIBLE hides the buttons but keeps their layout space, so nothing shifts when they
	 * return.
	 */
	private void hideController(boolean v) {
		if (v) {
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
			btnForward.setVisibility(View.INVISIBLE);
			btnBack.setVisibility(View.INVISIBLE);
			btnMenu.setVisibility(View.INVISIBLE);
			btnSwitch.setVisibility(View.INVISIBLE);
			btnReserved.setVisibility(View.INVISIBLE);
		} else {
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnForward.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			btnMenu.setVisibility(View.VISIBLE);
			btnSwitch.setVisibility(View.VISIBLE);
			btnReserved.setVisibility(View.VISIBLE);
		}
	}

	private void enableController(boolean e) {
		btnSetting.setEnabled(e);
		btnTakePic.setEnabled(e);
		btnRecord.setEnabled(e);
		btnLeft.setEnabled(e);
		btnRight.setEnabled(e);
		btnForward.setEnabled(e);
		btnBack.setEnabled(e);
		btnMenu.setEnabled(e);
		btnSwitch.setEnabled(e);
		btnReserved.setEnabled(e);
		mVideoView.setEnabled(e);
	}

	/**
	 * A signal change shows the 0..4 level from getStrength; a disconnect or Wi-Fi being turned
	 * off shows level 0.
	 */
	class WiFiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				int strength = getStrength(context);
				imgWifi.setImageLevel(strength);

			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					imgWifi.setImageLevel(0);

				}
			} else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
					imgWifi.setImageLevel(0);

				}
			}
		}
	}

	private TextView tvPBSpeed;

	private ImageView btnPBAudio;
	private ImageView btnPBFrame;
	private ImageView btnPBMenu;
	private ImageView btnPBPlay;
	private ImageView btnPBSpeedDown;
	private ImageView btnPBSpeedUp;
	private RelativeLayout controlLayout;

	private ImageView imgWifi;

	private TextView mPBCurrentTime;

	private TextView mPBStopTime;

	public static int PBChan = -1;

	public static int PBRecType = 0;

	/**
	 * Sets the battery drawable's level from the broadcast "level" extra, or 0 when it is absent.
	 */
	class BatteryBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			imgBattery.getDrawable().setLevel(
					intent.getIntExtra("level", 0));
		}
	}

	/**
	 * While the light is on, every change sends progress+32 and saves the level; while it is off,
	 * any change sends "32" and snaps the bar back to 0.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (ledswitch) {
			
			saveSeekBarValue = progress;
			jsonClient.sendCmdData(""+(saveSeekBarValue+32));
			
		} else if (!ledswitch){
			if(jsonClient != null)
			    jsonClient.sendCmdData("32");
			seekBar.setProgress(0);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Resolves to the second, so two calls within the same second return the same name.
	 */
	public String getCurSysDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return sDateFormat.format(new Date());
	}
	
	/**
	 * Returns 0 when no access point is associated, otherwise the RSSI spread over 5 levels, 0..4.
	 */
	public int getStrength(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info.getBSSID() != null) {
			return WifiManager.calculateSignalLevel(info.getRssi(), 5);
		} else {
			return 0;
		}
	}

	/**
	 * Checks once a second forever; after 10 s without a tap or stream start, it posts the hide
	 * code every second, and each post flips showController again.
	 */
	class MyTimerThread implements Runnable {

		@Override
		public void run() {

			while (true) {
				long nowTime = System.currentTimeMillis();
				if ((nowTime - onTouchTime) >= 10000) {
					mHandler.sendEmptyMessage(CONSTANT_HIDE_CONTROLLER);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Double taps are consumed by returning true; scrolls fall through to the default handling.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			int oldTouchX = (int) e1.getX();
			int oldTouchY = (int) e1.getY();

			int y = (int) e2.getRawY();
			Display disp = getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

	}

	public static boolean isVisulable = true;

	/**
	 * Set by taps on the video view and by the stream start, and read by MyTimerThread.
	 */
	private long onTouchTime;

}
