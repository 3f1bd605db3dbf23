/*
 * Lists the Wi‑Fi networks from a scan, lets the user pick one and connect to it, and opens the
 * video screen once the command-channel host answers. Two timers tick every 0.5 s on their own
 * threads and only post messages to mHandler, so every list and button update runs on the main
 * thread. A tap stores the chosen name in getlistData. A connect request resets getnewssid_number
 * to 0, which drives 17 checks of the live SSID and then list refreshes. connectedwifissid,
 * written by the scan and check methods, decides which row reads "Connected.".
 */
package com.melbelio.FISHPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sf.media.ExitApplication;
import com.sf.media.WifiAdmin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class getwifilist extends Activity implements View.OnClickListener {
	private static final String TAG = "getwifilist";
	private CheckedTextView last = null;
	private Button startbtn, backbtn,reloadwifilistButton;
	private Button connecttestbtn;
	private ListView list;
	
	/**
	 * Name of the network last tapped, long-pressed or selected; the dialogs, the SSID check and
	 * Refresh(false) all read it, and it stays null until the first pick.
	 */
	private String getlistData = null;
	SimpleAdapter listitemAdapter;
	/**
	 * what codes for mHandler: GUIGETSSID comes from getssidtimer, GETNEWWIFISSID from Timer(),
	 * REFLIST from the connect buttons and WIFIERROR from PageTasklist.
	 */
	private static final int GUIGETSSID = 0x9000;
	private static final int GUILED = 0x10;
	private static final int GETNEWWIFISSID = 0x901;
	private static final int REFLIST = 0x902;
	private static final int WIFIERROR = 0x903;
	/**
	 * Both timers are created once per activity; a cancelled java.util.Timer throws
	 * IllegalStateException on schedule, so Timer() and getssidtimer() can run only once per
	 * instance.
	 */
	private final Timer timer = new Timer();
	private final Timer getssidtimer = new Timer();
	private WifiAdmin wifiAdmin;
	/**
	 * Poll phase counter: starting at 10 gives 7 SSID checks (10 to 16) before refreshing; connect
	 * actions set it to 0. It is read on the timer thread and incremented on the main thread.
	 */
	private int getnewssid_number = 10;
	/**
	 * Filled only by dowifi: each scanned SSID followed by the marker "ESSID:", and in the same
	 * order each level followed by "Level:".
	 */
	StringBuffer builderssid = new StringBuffer();
	StringBuffer builderlevel = new StringBuffer();
	/**
	 * Backs the adapter made in onCreate; Reloadwifilist and Refresh build new lists and adapters
	 * instead of changing this one.
	 */
	private List<Map<String, Object>> listviewdata = new ArrayList<Map<String, Object>>();
	/**
	 * SSID treated as connected: taken from WifiInfo by the scans and GUIGETSSID ticks, and set by
	 * getnewconnectwifissid to the chosen name or a single space.
	 */
	private String connectedwifissid = null;
	private ProgressDialog p_dialog;
	private ProgressDialog progressDialog;
	private boolean p_dialogdiss = false;
	/**
	 * Password dialog last built; its text watcher enables the Connect button through this field.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifilist);
		wifiAdmin = new WifiAdmin(this);
		wifiAdmin.openWifi();
		initview();

		// The dialog stays for a fixed 3 s timed by a separate thread, not by the scan; finally
		// dismisses it even if the sleep is interrupted.
		p_dialog = ProgressDialog.show(this, "Scanning",
				"WIFI hotspot is scanning,please wait!", true);
		new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					p_dialog.dismiss();
					p_dialogdiss = true;
				}
			}
		}.start();

		// dowifi fills listviewdata before the adapter below is built on it, so the first rows
		// appear as soon as the adapter is set.
		dowifi();

		// mHandler belongs to the main thread, so timer messages wait until onCreate returns and
		// list is assigned first; initview must precede these calls because GUIGETSSID uses
		// startbtn.
		Timer();
		getssidtimer();
		list = (ListView) findViewById(R.id.MyListView); // 获取ListView对象

		listitemAdapter = new SimpleAdapter(this, listviewdata,
				R.layout.jyhvlist, new String[] { "title", "ItemText", "img" },
				new int[] { R.id.title, R.id.ItemText, R.id.img });

		list.setAdapter(listitemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, // The
															// AdapterView
															// where
															// the
															// click
															// happened
					View arg1, // The view within the AdapterView
								// that was clicked
					int arg2, // The position of the view in the
								// adapter
					long arg3 // The row id of the item that was
								// clicked
			) {

				// Rows are HashMaps from whichever adapter is current; only the "title" value, the
				// SSID, is used.
				HashMap<String, Object> item = (HashMap<String, Object>) list
						.getItemAtPosition(arg2);
				String data = (String) item.get("title");
				getlistData = data;
				Log.i("ddd", "dddddddddddddddd:" + getlistData);
				if (wifiAdmin != null) {
					// 1 opens the connect/forget dialog, 0 the password dialog; any other result
					// opens nothing.
					int testpsk = wifiAdmin.IsExsitsPAK(data);
					if (testpsk == 1) {
						ShowDialog(data);
					}
					if (testpsk == 0) {
						showAddDialog(data);
					}
				}
			}
		});
		// 长事件点击反应 ~~ 开始
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, // The
																// AdapterView
																// where
																// the
																// click
																// happened
					View arg1, // The view within the AdapterView
								// that was clicked
					int arg2, // The position of the view in the
								// adapter
					long arg3 // The row id of the item that was
								// clicked
			) {

				// A long press only records the choice; returning true consumes it, so no item
				// click follows.
				HashMap<String, Object> item = (HashMap<String, Object>) list
						.getItemAtPosition(arg2);
				String data = (String) item.get("title");
				getlistData = data;
				return true;
			}
		});
		// 长事件点击反应 ~~ 结束 选择即为highlight 高亮显示
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection, such as by keypad, also sets the choice without opening a dialog.
				HashMap<String, Object> item = (HashMap<String, Object>) list
						.getItemAtPosition(position);
				String data = (String) item.get("title");
				getlistData = data;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ExitApplication.getInstance().addActivity(this);
	}

	private void initview() {
		backbtn = (Button) findViewById(R.id.wifilistbackbtn);
		startbtn = (Button) findViewById(R.id.wifiliststartbtn);
		reloadwifilistButton = (Button)findViewById(R.id.reloadbtn);

		// All three buttons are routed to onClick, which switches on the view id.
		backbtn.setOnClickListener(this);
		startbtn.setOnClickListener(this);
		reloadwifilistButton.setOnClickListener(this);
	}

	// 定时器部分 ----在启动之后检测
	public void Timer() {
		/** 定时检查是否连接上新选择的SSID */
		TimerTask task = new TimerTask() {
			public void run() {
				// Checked on the timer thread: posting stops at 19, two past the handler's switch
				// point of 17, until a connect action resets the counter.
				if (getnewssid_number < 19) {
					Message message = new Message();
					message.what = GETNEWWIFISSID;
					mHandler.sendMessage(message);
				}
			}
		};
		// The task keeps running after the counter passes 18 and simply posts nothing.
		timer.schedule(task, 100, 500); // 初始化100，每过0.5s运行一次
	}

	public void getssidtimer() {
		/** 持续查询已连接上的设备 SSID */
		TimerTask task = new TimerTask() {
			// Posts on every tick with no condition, keeping the Start button in step with the
			// current connection.
			public void run() {
				Message message = new Message();
				message.what = GUIGETSSID;
				mHandler.sendMessage(message);
			}
		};
		getssidtimer.schedule(task, 100, 500); // 初始化100，每过0.5s运行一次
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETNEWWIFISSID:
				// Counter 0 to 16 checks whether the chosen network is live; 17 and above rebuilds
				// the list with connection marks; the increment moves one step per message.
				if (getnewssid_number < 17) {
					getnewconnectwifissid();
				} // 获取是否成功连上SSID
				else {
					Refresh(true);
				}
				getnewssid_number++;
				break;
			case REFLIST:
				Refresh(false);
				break;
			case GUIGETSSID:
				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				wifiManager.getScanResults();
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				connectedwifissid = wifiInfo.getSSID();
				// With no network getSSID reports "<unknown ssid>", where "unknown" sits at index
				// 1; any other index, including -1, enables Start.
				int newssid = connectedwifissid.indexOf("unknown");
				Log.e(TAG, "unknown:" + Integer.toString(newssid));
				if (newssid == 1) {
					Log.e("NO        SSID", wifiInfo.getSSID());
					startbtn.setEnabled(false);
					startbtn.setBackgroundResource(R.drawable.fishphonestartenable);
				} else {
					Log.e("SSID", wifiInfo.getSSID());
					startbtn.setEnabled(true);
					startbtn.setBackgroundResource(R.drawable.fishphonestart);
				}
				break;
			case WIFIERROR:
				// Shown on the main thread, since PageTasklist posts this code from its background
				// thread.
				Toast.makeText(getwifilist.this,
						"No FISHPhone WIFI Signal Found Please Select FISHPhone.",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("getwifilist", "onKeyDown"); // 如果是返回键
		// getRepeatCount() == 0 reacts to the first press only, not to auto-repeats of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.e("getwifilist", "KEYCODE_BACK   getRepeatCount");
			// Both timers stop only when this screen is left: other keys, such as volume, leave
			// the polling on.
			timer.cancel();
			getssidtimer.cancel();
			Bundle bl = getIntent().getExtras();
			bl.getString("viewno");
			Intent Ichanname = new Intent();
			Ichanname.setClass(getwifilist.this, Fishmain.class);
			// CLEAR_TOP removes activities above an existing Fishmain instead of stacking a new
			// one.
			Ichanname.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getwifilist.this.startActivity(Ichanname);
			getwifilist.this.finish();

		}
		return false;// 返回ture 不会调用父类的方法
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling again after the back paths does no harm: a second Timer.cancel has no effect.
		timer.cancel();
		getssidtimer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifilistbackbtn:
			// Unlike the back key, this path starts Fishmain without FLAG_ACTIVITY_CLEAR_TOP.
			timer.cancel();
			getssidtimer.cancel();
			Bundle bl = getIntent().getExtras();
			bl.getString("viewno");
			
			Intent Ichanname = new Intent();
			Ichanname.setClass(getwifilist.this, Fishmain.class);
			getwifilist.this.startActivity(Ichanname);
			getwifilist.this.finish();
			break;
		case R.id.wifiliststartbtn:
			// An AsyncTask runs only once, so each Start press needs a new instance; the network
			// check stays off the main thread.
			PageTasklist task2 = new PageTasklist(this);
			task2.execute();
			break;

			case R.id.reloadbtn:
				// Same fixed 3 s dialog as onCreate; the reload itself runs right after, on the
				// main thread.
				p_dialog = ProgressDialog.show(this, "Scanning",
						"WIFI hotspot is scanning,please wait!", true);
				new Thread() {
					public void run() {
						try {
							sleep(3000);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							p_dialog.dismiss();
							p_dialogdiss = true;
						}
					}
				}.start();
				Reloadwifilist();
				break;
		}
	}

	/**
	 * 搜索WIFI热点，并在listview中显示 显示信号文字状态
	 */
	private void dowifi() {
		// Only the results WifiManager holds at this moment are read; the lookUpScan text is used
		// here only in the log line.
		wifiAdmin.startScan();
		// get result scan list
		StringBuilder builderlookup = wifiAdmin.lookUpScan();
		Log.d(TAG, "lookUpScan:" + builderlookup.toString());

		WifiManager wifiManagers = (WifiManager) getSystemService(WIFI_SERVICE);
		List<ScanResult> list = wifiManagers.getScanResults();
		if (list != null) {
			// Serializes SSIDs and levels into two parallel strings that the loop below splits
			// apart again.
			for (ScanResult scanResult : list) {
				builderssid.append(scanResult.SSID).append("ESSID:");
				builderlevel.append(scanResult.level).append("Level:");
			}

		}		
		
		WifiInfo wifiInfo = wifiManagers.getConnectionInfo();
				Log.e("wifiInfo", wifiInfo.toString());
		connectedwifissid = wifiInfo.getSSID();
		Log.e("SSID", wifiInfo.getSSID() + " ip:" + wifiInfo.getIpAddress()
				+ "mac:" + wifiInfo.getMacAddress() + "id:"
				+ wifiInfo.getNetworkId());
		connectedwifissid.indexOf("unknown");

		// Called only from onCreate: the field buffers and listviewdata keep their contents, so a
		// second call would repeat earlier rows.
		String oldssid = builderssid.toString(); // 获取第一次搜的连接热点的名称SSID
		String oldlevel = builderlevel.toString();

		// Each entry holds at least the 6-character marker, so length > 5 means one remains.
		// Scanning A at -45 and B at -60 gives "AESSID:BESSID:" and "-45Level:-60Level:"; pass one
		// yields "A", "-45", wifi3; pass two "B", "-60", wifi2; the string is then empty.
		while (oldssid.length() > 5) {
			Map<String, Object> map = new HashMap<String, Object>();
			int index1 = oldssid.indexOf("ESSID:");
			String s0 = oldssid.substring(0, index1);
			oldssid = oldssid.substring(index1 + 6, oldssid.length());
			// indexOf finds "Level" and +6 also skips the colon, keeping both cursors on the same
			// entry.
			int indexressi = oldlevel.indexOf("Level");
			String s1 = oldlevel.substring(0, indexressi);
			oldlevel = oldlevel.substring(indexressi + 6, oldlevel.length());
			Log.e(TAG, "s0:" + s0 + ":      " + "s1:" + s1);
			int maxlevelint = maxlevel(s1); // 显示第一次搜索到的WIFI热点的信号强度
			// maxlevel 1 shows wifi3, 2 wifi2, 3 wifi1; 0 stores no img value. Case 3 runs into
			// default, which only breaks.
			switch (maxlevelint) {
			case 1:
				map.put("img", R.drawable.wifi3);
				break;
			case 2:
				map.put("img", R.drawable.wifi2);
				break;
			case 3:
				map.put("img", R.drawable.wifi1);
			default:
				break;
			}
			// 显示是否连接到热点AMUS...
			if (connectedwifissid != null) {
				Log.e(TAG,
						s0 + ":     :" + connectedwifissid + s0.length() + ":"
								+ connectedwifissid.length());
				int ind = connectedwifissid.indexOf(s0);
				Log.e(TAG, Integer.toString(ind));
				// A name that is only part of the connected one, such as "FISH" of "\"FISH2\"", is
				// not connected.
				if (sameSsid(connectedwifissid, s0)) {
					map.put("ItemText", "Connected.");
				} else {
					map.put("ItemText", "Disconnected.");
				}
			}
			map.put("title", s0);

			listviewdata.add(map);
			p_dialogdiss = true;
		}
	}

	/**
	 * Same scan-and-split as dowifi, but with local buffers and a fresh list, so each call starts
	 * empty; it also rereads connectedwifissid from WifiInfo before marking rows.
	 */
	private void Reloadwifilist() {
		wifiAdmin.startScan();
		// get result scan list
		StringBuilder builderlookup = wifiAdmin.lookUpScan();
		Log.d(TAG, "lookUpScan:" + builderlookup.toString());

		WifiManager wifiManagers = (WifiManager) getSystemService(WIFI_SERVICE);
		List<ScanResult> listmanager = wifiManagers.getScanResults();
		StringBuffer rebuilderssid = new StringBuffer();
		StringBuffer rebuilderlevel = new StringBuffer();
		if (listmanager != null) {
			for (ScanResult scanResult : listmanager) {
				rebuilderssid.append(scanResult.SSID).append("ESSID:");
				rebuilderlevel.append(scanResult.level).append("Level:");
			}

		}
		WifiInfo wifiInfo = wifiManagers.getConnectionInfo();
				Log.e("wifiInfo", wifiInfo.toString());
		connectedwifissid = wifiInfo.getSSID();
		Log.e(TAG, "Reloadwifilist:" + wifiInfo.getSSID() + " ip:"
				+ wifiInfo.getIpAddress() + "mac:" + wifiInfo.getMacAddress()
				+ "id:" + wifiInfo.getNetworkId());

		List<Map<String, Object>> listviewdatas = new ArrayList<Map<String, Object>>();
		String oldssid = rebuilderssid.toString();
		String oldlevel = rebuilderlevel.toString();

		while (oldssid.length() > 5) {
			Map<String, Object> map = new HashMap<String, Object>();
			int index1 = oldssid.indexOf("ESSID:");
			String s0 = oldssid.substring(0, index1);
			oldssid = oldssid.substring(index1 + 6, oldssid.length());
			int indexressi = oldlevel.indexOf("Level");
			String s1 = oldlevel.substring(0, indexressi);
			oldlevel = oldlevel.substring(indexressi + 6, oldlevel.length());
			Log.e(TAG, "s0:" + s0 + ":      " + "s1:" + s1);
			int maxlevelint = maxlevel(s1); // 显示搜索到的WIFI热点的信号强度
			switch (maxlevelint) {
			case 1:
				map.put("img", R.drawable.wifi3);
				break;
			case 2:
				map.put("img", R.drawable.wifi2);
				break;
			case 3:
				map.put("img", R.drawable.wifi1);
			default:
				break;
			}
			// 显示是否连接到热点AMUS...
			if (connectedwifissid != null) {
				Log.e(TAG,
						s0 + ":     :" + connectedwifissid + s0.length() + ":"
								+ connectedwifissid.length());
				int ind = connectedwifissid.indexOf(s0);
				Log.e(TAG, Integer.toString(ind));
				if (sameSsid(connectedwifissid, s0)) {
					map.put("ItemText", "Connected.");
				}
				else{map.put("ItemText", "Disconnected.");
					
				}
			}
			map.put("title", s0);

			listviewdatas.add(map);
		}
		SimpleAdapter listitemAdapterref = new SimpleAdapter(
				getwifilist.this,
				listviewdatas,
				R.layout.jyhvlist,
				new String[] { "title", "ItemText", "img" },
				new int[] { R.id.title,
				R.id.ItemText, R.id.img });
		// The new adapter replaces the current one; the onCreate adapter over listviewdata is no
		// longer shown.
		list.setAdapter(listitemAdapterref);
		p_dialogdiss = true;
	}
	
	/**
	 * Rebuilds rows from a fresh scan without rereading WifiInfo. true marks rows from
	 * connectedwifissid as getnewconnectwifissid left it; false marks the chosen row
	 * "Connecting...." and every other row "Disconnected.".
	 */
	private void Refresh(boolean connect) {
		wifiAdmin.startScan();
		// get result scan list
		StringBuilder builderlookup = wifiAdmin.lookUpScan();
		Log.d(TAG, "lookUpScan:" + builderlookup.toString());

		WifiManager wifiManagers = (WifiManager) getSystemService(WIFI_SERVICE);
		List<ScanResult> listmanager = wifiManagers.getScanResults();
		StringBuffer rebuilderssid = new StringBuffer();
		StringBuffer rebuilderlevel = new StringBuffer();
		if (listmanager != null) {
			for (ScanResult scanResult : listmanager) {
				rebuilderssid.append(scanResult.SSID).append("ESSID:");
				rebuilderlevel.append(scanResult.level).append("Level:");
			}

		}
		List<Map<String, Object>> listviewdatas = new ArrayList<Map<String, Object>>();
		String oldssid = rebuilderssid.toString();
		String oldlevel = rebuilderlevel.toString();

		while (oldssid.length() > 5) {
			Map<String, Object> map = new HashMap<String, Object>();
			int index1 = oldssid.indexOf("ESSID:");
			String s0 = oldssid.substring(0, index1);
			oldssid = oldssid.substring(index1 + 6, oldssid.length());
			int indexressi = oldlevel.indexOf("Level");
			String s1 = oldlevel.substring(0, indexressi);
			oldlevel = oldlevel.substring(indexressi + 6, oldlevel.length());
			Log.e(TAG, "s0:" + s0 + ":      " + "s1:" + s1);
			int maxlevelint = maxlevel(s1); // 显示搜索到的WIFI热点的信号强度
			switch (maxlevelint) {
			case 1:
				map.put("img", R.drawable.wifi3);
				break;
			case 2:
				map.put("img", R.drawable.wifi2);
				break;
			case 3:
				map.put("img", R.drawable.wifi1);
			default:
				break;
			}
			// 如果跳动连接 AMUS不断修正
			if (connect == true) {
				// 显示是否连接到热点AMUS...
				if (connectedwifissid != null) {
					Log.e(TAG,
							s0 + ":     :" + connectedwifissid + s0.length()
									+ ":" + connectedwifissid.length());
					int ind = connectedwifissid.indexOf(s0);
					Log.e(TAG, Integer.toString(ind));
					if (sameSsid(connectedwifissid, s0)) {
						map.put("ItemText", "Connected.");
					}else{
						map.put("ItemText", "Disconnected.");
					}
				}
				
			} else if (connect == false) {
				if (connectedwifissid != null) {
					Log.e(TAG,
							s0 + ":     :" + connectedwifissid + s0.length()
									+ ":" + connectedwifissid.length() + "  "
									+ getlistData);
				}
				// With nothing chosen the rows get no status text.
				if (getlistData != null) {
					boolean df = getlistData.equals(s0);
					if (df) {
						map.put("ItemText", "Connecting....");
					}
					else{
						map.put("ItemText", "Disconnected.");
					}
				}
			}

			map.put("title", s0);

			listviewdatas.add(map);
		}
		SimpleAdapter listitemAdapterref = new SimpleAdapter(
				getwifilist.this,
				listviewdatas,
				R.layout.jyhvlist,
				new String[] { "title", "ItemText", "img" },
				new int[] { R.id.title,
				R.id.ItemText, R.id.img });
		list.setAdapter(listitemAdapterref);
	}

	/**
	 * get new connected ssid
	 */

	private void getnewconnectwifissid() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				Log.e("wifiInfo", wifiInfo.toString());

		String getnewwifissid = wifiInfo.getSSID();

		// connectedwifissid becomes the chosen SSID when the live SSID is that name, bare or
		// quoted. Otherwise it becomes a single space, so later Refresh(true) calls mark nothing as
		// connected.
		if (getlistData != null) {
			// When nothing is chosen or getSSID returns null, connectedwifissid keeps its previous
			// value.
			if (getnewwifissid != null) {
				boolean newssid = sameSsid(getnewwifissid, getlistData);
				if (newssid) {
					connectedwifissid = getlistData;
				} else {
					connectedwifissid = " ";
				}
			}

		}
		Log.e("SSID",
				wifiInfo.getSSID() + " ip:" + wifiInfo.getIpAddress() + "mac:"
						+ wifiInfo.getMacAddress() + "id:"
						+ wifiInfo.getNetworkId() + "connectedwifissid:"
						+ connectedwifissid);

	}

	/** The live SSID is this network's name: getSSID() gives it bare or in double quotes. */
	private static boolean sameSsid(String live, String name) {
		// For name FISH this accepts "FISH" and "\"FISH\"" but not "\"FISH2\""; live must not be
		// null.
		return live.equals(name) || live.equals("\"" + name + "\"");
	}

	public int maxlevel(String value) {
		// RSSI >= -50 dBm 信号最强
		// -50 > RSSI >= -70 dBm 信号较强
		// RSSI < -70 dBm 信号较弱
		int lev = Integer.parseInt(value);
		// -45 and -50 give 1, -60 and -70 give 2, -71 gives 3, and 0 or any positive value gives
		// 0.
		if (lev >= -50 && lev < 0) {
			return 1;
		} else if (lev >= -70 && lev < -50) {
			return 2;
		} else if (lev < -70) {
			return 3;
		} else {
			return 0;
		}
	}

	protected void showAddDialog(String titleString) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.dialogedit, null);
		final EditText editTextName = (EditText) textEntryView
				.findViewById(R.id.editTextName);
		final CheckBox disppsBox = (CheckBox) textEntryView.findViewById(R.id.checkBox1);
		editTextName.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e(TAG, "beforeTextChanged" + Integer.toString(start)
						+ "   " + Integer.toString(count) + "   "
						+ Integer.toString(after));
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e(TAG, "onTextChanged" + Integer.toString(start) + "   "
						+ Integer.toString(before) + "   "
						+ Integer.toString(count));
				// Connect is enabled from the 8th character on, typed or pasted. This matches the
				// 8-character minimum of a WPA passphrase.
				if (s.length() > 7) {
					// dialog is assigned before the user can type, so this finds the shown dialog.
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				} else {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			}
		});

		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(titleString);
		ad1.setView(textEntryView);
		ad1.setPositiveButton(getString(R.string.connect),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						Log.i("111111", "length:" + editTextName.getText().length());
						// trim() drops outer spaces, so the password sent can be shorter than the
						// 8 characters that enabled the button.
						String getinputpString = editTextName.getText().toString().trim();
						// A separate WifiAdmin serves this request; the field instance is
						// untouched.
						WifiAdmin wifiAdmin = new WifiAdmin(getwifilist.this);
						wifiAdmin.openWifi();
					     wifiAdmin.startScan();
							
							// getlistData equals titleString here, because the item click stores
							// it before opening this dialog.
							wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(
									getlistData, getinputpString, 3));
							// Resetting to 0 restarts the 17 SSID checks, while REFLIST first
							// shows the chosen row as "Connecting....".
							getnewssid_number = 0;
							Message message = new Message();
							message.what = REFLIST;
							mHandler.sendMessage(message);
					}
				});
		ad1.setNegativeButton(getString(R.string.cannel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
					}
				});
		dialog = ad1.create();
		dialog.show();
		// getButton returns null until the dialog is shown, so the disable follows show(); Connect
		// starts off because the field is empty.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		disppsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as readable text; unchecked masks it again.
				if (isChecked) {
					//显示为Text类型
					editTextName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else {
					editTextName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				}
			}
		});
	}

	private void ShowDialog(final String titString) {
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setTitle(titString);
		ad1.setMessage("\n\n");
		// The positive slot holds cancel and the negative slot holds connect.
		ad1.setPositiveButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		})
				.setNegativeButton("connect",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (wifiAdmin != null) {

									// Connects by name through WifiAdmin, then does the same
									// counter reset and REFLIST post as the password dialog.
									wifiAdmin.enableNetWork(titString, true);
									getnewssid_number = 0;
									Message message = new Message();
									message.what = REFLIST;
									mHandler.sendMessage(message);
								}
							}
						})
				.setNeutralButton("forget",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (wifiAdmin != null) {

									// forget calls only Reloadwifilist, which rescans and rebuilds
									// the list.
									Reloadwifilist();

								}

							}

						});
		ad1.show();

	}

	/**
	 * Runs the reachability check off the main thread; its UI effects go through mHandler or start
	 * another activity.
	 */
	class PageTasklist extends AsyncTask<String, Integer, String> {

		public PageTasklist(Context context) {

		}

		@Override
		protected String doInBackground(String... params) {
			InetAddress ad;
			try {
				System.out.println("\u6769\u700cdddddddd");
				// A literal address in cmdChannelIP is parsed without a lookup; a host name that
				// can't be resolved lands in the UnknownHostException branch.
				ad = InetAddress.getByName(Fishmain.cmdChannelIP);
				// The command-channel host must answer within 1000 ms. Otherwise WIFIERROR shows a
				// toast, as it does when the check itself fails.
				boolean state = ad.isReachable(1000);// 判断最大超时时间
				// On success the SSID-check timer stops at once; if NewVideoActivity.thisviewpage
				// is set the process exits, otherwise both timers stop and the video screen
				// replaces this one.
				if (state) {
					timer.cancel();
					System.out.println("\u6769\u70b4\u5e34\u93b4\u612c\u59db" + ad.getHostAddress());

					if (NewVideoActivity.thisviewpage) {
						
						
						System.exit(0);
					} 
					else {
						timer.cancel();
						getssidtimer.cancel();
						Intent Imain = new Intent();
						Imain.setClass(getwifilist.this, NewVideoActivity.class);
						getwifilist.this.startActivity(Imain);
						getwifilist.this.finish();

					}

				} else {
					System.err.println("\u6769\u70b4\u5e34\u6fb6\u8fab\u89e6ggg");
					Message message = new Message();
					message.what = WIFIERROR;
					mHandler.sendMessage(message);
				}
			} catch (UnknownHostException e) {
				// Caught ahead of IOException, its superclass; both branches end in the same
				// WIFIERROR toast.
				System.err.println("\u6769\u70b4\u5e34\u6fb6\u8fab\u89e6");
				Message message = new Message();
				message.what = WIFIERROR;
				mHandler.sendMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = WIFIERROR;
				mHandler.sendMessage(message);
			}

			// The result is always null and onPostExecute is empty, so all effects happen inside
			// doInBackground.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
		}

		@Override
		protected void onPreExecute()
		{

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
