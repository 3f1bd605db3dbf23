/*
 * Sends requests to a device at HOST in two ways: short HTTP GET requests to port 8001, and a raw
 * TCP command socket to cmdChannelIP and cmdChannelPort. The request methods write their inputs
 * into shared fields (wifiname, wifipass, Token, jsonclientdebug, the get* flags) and then start a
 * new thread on one of the Runnable fields. That thread reads those fields, trims the reply and
 * reports it through the static mCallback with one of the message-id constants, so setCallback has
 * to run before any request. On the socket side, connectCmdChannel comes first, then sendCmdData
 * or sendCmdDatabyte, while InputStreamThread cuts incoming bytes into 8-byte frames until
 * closeCmdChannel. The remaining helpers convert between hex text, bytes and numbers.
 */
package com.example.jsonclient;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.garmerio.wrtcontrol.wrtrpc.API;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class JSONClient {
	private final String TAG = "StreamControl";
	public static String ERR = "";

	/**
	 * cntRunnable sets this to true before it opens the socket, so a second connect attempt
	 * returns at once. Each failure path handled in cntRunnable sets it back to false, and so does
	 * a completed closeCmdChannel.
	 */
	private boolean isConnected = false;

	/**
	 * ChangeLoginInfo replaces both values. The port is kept as text and parsed only at connect
	 * time, so a non-numeric port ends as MEDIAPLAYER_STATUS_CMD_CNT_ERROR.
	 */
	private String cmdChannelIP = "192.168.11.124";
	private String cmdChannelPort = "2001";
	private Socket client = null;

	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private boolean thread_flag = true;

	/**
	 * This is the loop condition of InputStreamThread and is checked only between reads. A read
	 * that is blocked ends when closeCmdChannel closes the stream, not when this flag is cleared.
	 */
	private boolean thread_read_flag = true;
	/**
	 * Two-byte buffer reused by each sendCmdData call, holding the command byte and its
	 * complement.
	 */
	private byte[] cmdBytes = new byte[2];
	boolean streamcontrollog = false;

	/**
	 * This field is static, so every JSONClient instance reports to whichever callback was set
	 * last. The worker threads call it on their own threads, not on the caller's.
	 */
	public static ISJSONBackCall mCallback;

	/**
	 * These are the message ids passed as msg_id. The 0x10x ids belong to the command socket,
	 * although DoingRunnable also reports under 0x100; the 0x02xx ids carry HTTP replies, and
	 * 0x0301 carries the GPIO reply.
	 */
	public static final int MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA = 0x100;

	public static final int MEDIAPLAYER_STATUS_CMD_CLOSED = 0x101;

	public static final int MEDIAPLAYER_STATUS_CMD_CNT_SUCC = 0x102;

	public static final int MEDIAPLAYER_STATUS_CMD_CNT_ERROR = 0x103;

	public static final int MEDIAPLAYER_STATUS_CMD_PORT_USED = 0x104;

	public static final int MEDIAPLAYER_STATUS_IP_YES = 0x01;

	public static final int MEDIAPLAYER_STATUS_IP_NO = 0x02;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGENAME = 0x0201;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGEPASSWORD = 0x0200;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDNETWORK = 0x0204;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDWDS = 0x0205;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFIINFO = 0x0206;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFILINK = 0x0207;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFIPASSWORD = 0x0208;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFISSID = 0x0209;

	public static final int MEDIAPLAYER_STATUS_JSONCLENT_REC_GPIOINFO = 0x0301;

	/**
	 * Receives every result. The payload is the trimmed reply text as bytes for HTTP results, an
	 * 8-byte frame or the getoldwifipass text for MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA, a fixed
	 * three-byte array for connect results and null on close.
	 */
	public interface ISJSONBackCall {
		void onCommandMessageReceived(int msg_id, byte[] payload);
	}

	public void testjar() {
		Log.e("JSONCLIENT", "testjar success");
	}

	public void func1() {
		Log.e("JSONCLIENT", "func");
	}

	/**
	 * These are static, so ChangeLoginInfo on one instance changes the target for all instances.
	 */
	public static String USR = "root";
	public static String PASS = "222222";
	public static String PORT = "80";
	public static String HOST = "192.168.11.124";

	/**
	 * Each public request overwrites this static log switch with its isLog argument, so a later
	 * call also changes logging for a thread that is still running.
	 */
	public static boolean jsonclientdebug;

	/**
	 * Sets the HTTP host and the command socket host together, since cmdChannelIP follows host,
	 * and always returns true. Call it before connectCmdChannel, because cntRunnable reads
	 * cmdChannelIP and cmdChannelPort only when it runs.
	 */
	public boolean ChangeLoginInfo(String usr, String pass, String host,
			String port, String cmdPort, boolean version) {
		USR = usr;
		PASS = pass;
		PORT = port;
		HOST = host;
		cmdChannelIP = HOST;
		cmdChannelPort = cmdPort;
		wifiversion = version;

		return true;
	}

	/**
	 * Sets the URL and the flag that GetDoRunnable reads to report the reply as
	 * MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFISSID.
	 */
	public void GetWifiSsid(boolean isLog) {
		getshttpUrl = "http://" + HOST + ":8001/goform/Wifissid";
		jsonclientdebug = isLog;
		getssid = true;
		new Thread(GetDoRunnable).start();
	}

	/**
	 * The reply arrives as MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFIPASSWORD.
	 */
	public void GetWifipass(boolean isLog) {
		getshttpUrl = "http://" + HOST + ":8001/goform/Wifipasswd";
		jsonclientdebug = isLog;
		getpass = true;
		new Thread(GetDoRunnable).start();

	}

	/**
	 * The reply arrives as MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFILINK.
	 */
	public void GetWifilink(boolean isLog) {
		getshttpUrl = "http://" + HOST + ":8001/goform/WifiIink";
		jsonclientdebug = isLog;
		getlink = true;
		new Thread(GetDoRunnable).start();

	}

	/**
	 * Also sets operation to 1. After sending the callback, GetDoRunnable then passes the trimmed
	 * reply to getwifi, which fills the array* fields with one entry per scanned cell.
	 */
	public void NewGetWifiInfo(boolean isLog) {
		getshttpUrl = "http://" + HOST + ":8001/goform/WifiInfo";
		operation = 1;
		jsonclientdebug = isLog;
		getinfo = true;
		new Thread(GetDoRunnable).start();

	}

	public static String wifiname;
	public static String wifipass;
	public static String Token = "";
	public static String getoldwifiname = "null";
	public static String getoldwifipass = null;
	public static String ret_changename = null;
	public static String ret_changepass = null;
	public static String ret_addnewwifi = null;
	public static String ret_getstassid = null;
	public static String ret_getinfoString = null;
	public static String ret_getstatuString = null;
	public static String ret_factory_defString = null;
	public static String ret_setwifiwdsString = null;
	public static String getallwifiString = null;
	public static String getWIFIString = null;
	/**
	 * DoingRunnable passes these unchanged to API.Auth.
	 */
	public static boolean newsetwifi = false;
	public static boolean getstatus = false;
	public static boolean getallwifi = false;
	public static int timerout;
	public static boolean wifiversion;

	/**
	 * Attempt counter for DoingRunnable and doFactoryDefRunnable. The request methods reset it to
	 * 0 and the loops stop at 1, so each request makes at most one API call.
	 */
	public static int Runnablenum = 0;
	public int loginnum = 0;

	/**
	 * Returns null at once; the outcome is left to DoingRunnable and the static ret_* fields.
	 */
	public String AddNETWIFI(String name, String pass, boolean islog) {

		Runnablenum = 0;
		wifiname = name;
		wifipass = pass;
		Token = "";
		jsonclientdebug = islog;

		new Thread(DoingRunnable).start();

		return null;
	}

	Runnable DoingRunnable = new Runnable() {

		@Override
		public void run() {

			// The loop ends when Token reaches 32 characters or after one attempt. Each caller
			// empties Token first, so the body runs once unless Token changes before this thread
			// starts.
			while (Token.length() != 32 && Runnablenum < 1) {
				Runnablenum += 1;
				API t = new API();
				String s = t.Auth(wifiname, wifipass,newsetwifi, getstatus,getallwifi,jsonclientdebug,wifiversion);

				if (jsonclientdebug) {
					Log.v(CFG_NAME, s);
				}

				// Sends getoldwifipass, or empty bytes when it is null, under the generic
				// MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA id. There is no null check here, so
				// mCallback must already be set.
				mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA, (getoldwifipass == null ? "" : getoldwifipass).getBytes());

			}

			// After the attempt, a Token of any length other than 32 sets all five result strings
			// to "false", whichever operation was asked for.
			if (Token.length() != 32 && Runnablenum > 0) {

				ret_addnewwifi = "false";
				ret_changename = "false";
				ret_changepass = "false";
				ret_getinfoString = "false";
				ret_getstatuString = "false";
			}

		}
	};

	/**
	 * Chooses the endpoint from which of wifiname and wifipass is null: name only comes from
	 * NewChangeWIFIName, password only from NewChangeWIFIPs, and both from NewAddNETWIFI. Values
	 * go through Uri.encode, so characters such as & or spaces stay inside one query parameter.
	 */
	Runnable DoRunnable = new Runnable() {

		@Override
		public void run() {
			String httpUrl = null;
			if (wifiname != null && wifipass == null) {
				httpUrl = "http://" + HOST + ":8001/goform/Wifissid?ssid=" + Uri.encode(wifiname);		
			} else if (wifiname == null && wifipass != null) {
				httpUrl = "http://" + HOST + ":8001/goform/Wifipasswd?passwd=" + Uri.encode(wifipass);
			} else if (wifiname != null && wifipass != null) {
				httpUrl = "http://" + HOST + ":8001/goform/Wifiwlan?wlanssid=" + Uri.encode(wifiname) + "&wlanpasswd=" + Uri.encode(wifipass);
			} else if (wifiname == null && wifipass == null) {
				// With both fields null, the reply is read and logged but stored nowhere and not
				// reported, on success or failure.
				httpUrl = "http://" + HOST + ":8001/goform/WifiInfo";
			}

			if (jsonclientdebug) {
				Log.e("StreamControl", httpUrl);
			}
			HttpURLConnection urlConn;
			// This becomes true only after the result field is stored. The catch therefore reports
			// "false" only for failures before that point, not for an exception thrown later in
			// the callback or the close.
			boolean answered = false;
			try {
				URL url = new URL(httpUrl);
				urlConn = (HttpURLConnection) url.openConnection();
				InputStreamReader in = new InputStreamReader(urlConn
						.getInputStream());

				StringBuffer builderBuffer = new StringBuffer();
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = null;
				while ((inputLine = buffer.readLine()) != null) {
					builderBuffer.append(inputLine);
				}

				// A 30-character reply yields the 2 characters at offsets 16 and 17, and a reply
				// of exactly 28 yields an empty result. A reply shorter than 28 makes substring
				// throw, which the catch treats as a failed request.
				String response = builderBuffer.toString();
				if (jsonclientdebug)
					Log.i("cat    DoRunnable", ">>>>>>" + response);

				// The result sits between a fixed 16-char prefix and a 12-char suffix
				if (wifiname != null && wifipass == null)
					ret_changename = response.substring(16, response.length()-12);
				else if(wifiname == null && wifipass != null)  
					ret_changepass = response.substring(16, response.length()-12); 
				else if(wifiname != null && wifipass != null) 
					ret_addnewwifi = response.substring(16, response.length()-12); 
				answered = true;
				if (jsonclientdebug) 
				{
					Log.e("ret_changename", ret_changename + "");
					Log.e("ret_changepass", ret_changepass + "");
				}
				// the result of this request, not one left from an earlier request
				if (wifiname != null && wifipass != null) {
					mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDNETWORK,
							ret_addnewwifi.getBytes());

				} else if (wifiname != null) {
					mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGENAME,
							ret_changename.getBytes());

				} else if (wifipass != null) {
					mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGEPASSWORD,
							ret_changepass.getBytes());

				}

				in.close();
				urlConn.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
				// no answer, or one too short to hold the result: the request failed
				if (!answered && wifiname != null && wifipass == null) {
					ret_changename = "false";
					if (mCallback != null)
						mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGENAME, ret_changename.getBytes());
				} else if (!answered && wifiname == null && wifipass != null) {
					ret_changepass = "false";
					if (mCallback != null)
						mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGEPASSWORD, ret_changepass.getBytes());
				} else if (!answered && wifiname != null && wifipass != null) {
					ret_addnewwifi = "false";
					if (mCallback != null)
						mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDNETWORK, ret_addnewwifi.getBytes());
				}
			}
		}
	};


	/**
	 * Fetches getshttpUrl, trims it by the same 16/12 rule and reports it under every id whose
	 * get* flag is set. It then clears all four flags so the next Get call starts with only its
	 * own flag.
	 */
	Runnable GetDoRunnable = new Runnable() {

		@Override
		public void run() {

			HttpURLConnection urlConn;
			try {
				URL url = new URL(getshttpUrl);
				urlConn = (HttpURLConnection) url.openConnection();
				InputStreamReader in = new InputStreamReader(urlConn
						.getInputStream());

				StringBuffer builderBuffer = new StringBuffer();
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = null;
				while ((inputLine = buffer.readLine()) != null) {
					builderBuffer.append(inputLine);

				}
				
				// The text goes into the static getallwifiString, which NEWDoRunnable also
				// overwrites, so a later read of that field may hold either reply.
				getallwifiString = builderBuffer.toString();
				if (jsonclientdebug)		
				Log.e("", "ffd:" + getallwifiString);
				getallwifiString = getallwifiString.substring(16, getallwifiString.length()-12);
				if (jsonclientdebug)	
				Log.e("", "ffd:" + getallwifiString);
				if (getssid) {
					mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFISSID,
							getallwifiString.getBytes());

				}
				if (getpass) {
					mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFIPASSWORD,
							getallwifiString.getBytes());

				}
				if (getinfo) {
					mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFIINFO,
							getallwifiString.getBytes());

				}
				if (getlink) {
					mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFILINK,
							getallwifiString.getBytes());

				}

				getssid = false;
				getpass = false;
				getinfo = false;
				getlink = false;

				// operation is 1 only after NewGetWifiInfo. The scan is parsed after the
				// callbacks, so a listener that reads the array* fields inside its callback sees
				// the previous scan.
				if (operation == 1) {
					getwifi(getallwifiString);
				}
				operation = 0;
				in.close();
				urlConn.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
				// a failed read leaves no request type behind for the next one
				getssid = getpass = getinfo = getlink = false;
				operation = 0;
			}
		}
	};

	/**
	 * Clears wifipass so the shared fields describe a name-only request when DoingRunnable hands
	 * them to API.Auth.
	 */
	public String ChangeWIFIName(String name, boolean isLog) {
		Runnablenum = 0;
		wifipass = null;
		wifiname = name;
		Token = "";
		jsonclientdebug = isLog;

		new Thread(DoingRunnable).start();

		return null;

	}

	/**
	 * The argument named name is the new password: it goes into wifipass while wifiname is
	 * cleared.
	 */
	public String ChangeWIFIPs(String name, boolean isLog) {
		Runnablenum = 0;
		wifiname = null;
		Token = "";
		wifipass = name;
		jsonclientdebug = isLog;

		new Thread(DoingRunnable).start();

		return null;

	}

	/**
	 * Unlike AddNETWIFI, this sends DoRunnable's HTTP request instead of calling API.Auth, and the
	 * reply id is MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDNETWORK.
	 */
	public String NewAddNETWIFI(String name, String pass, boolean islog) {
		Runnablenum = 0;
		wifiname = name;
		wifipass = pass;
		Token = "";
		jsonclientdebug = islog;
		new Thread(DoRunnable).start();
		return null;
	}

	public String NewChangeWIFIName(String name, boolean isLog) {
		Runnablenum = 0;
		wifipass = null;
		wifiname = name;
		Token = "";
		jsonclientdebug = isLog;

		new Thread(DoRunnable).start();

		return null;

	}

	public String NewChangeWIFIPs(String name, boolean isLog) {
		Runnablenum = 0;
		wifiname = null;
		Token = "";
		wifipass = name;
		jsonclientdebug = isLog;
		new Thread(DoRunnable).start();

		return null;

	}

	Runnable NEWDoRunnable = new Runnable() {

		@Override
		public void run() {
			String httpUrl = "http://" + HOST + ":8001/goform/GPIOInfo?";
			if (jsonclientdebug) {
				Log.e("StreamControl", httpUrl);
			}
			HttpURLConnection urlConn;
			try {
				URL url = new URL(httpUrl);
				urlConn = (HttpURLConnection) url.openConnection();
				InputStreamReader in = new InputStreamReader(urlConn
						.getInputStream());

				StringBuffer builderBuffer = new StringBuffer();
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = null;
				while ((inputLine = buffer.readLine()) != null) {
					builderBuffer.append(inputLine);

				}
				// A reply shorter than 13 characters makes substring throw. The catch only prints
				// the trace, so no GPIO callback is sent for that request.
				String response = builderBuffer.toString();
				if (jsonclientdebug)
					Log.i("cat    NEWDoRunnable", response);

				// The GPIO state is the single character at offset 12
				getallwifiString = response.substring(12, 13);

				mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_REC_GPIOINFO, getallwifiString.getBytes());

				in.close();
				urlConn.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Changes no shared request field besides jsonclientdebug. The one-character reply arrives as
	 * MEDIAPLAYER_STATUS_JSONCLENT_REC_GPIOINFO.
	 */
	public String GPIOINFO(boolean isLog) {

		jsonclientdebug = isLog;

		new Thread(NEWDoRunnable).start();

		return null;
	}

	public static int NOT_IDS[];

	/**
	 * Runs API.Factoryd once through doFactoryDefRunnable. No callback is sent;
	 * ret_factory_defString becomes "false" when Token is not 32 characters afterward.
	 */
	public String Factorydefault(boolean isLog) {

		Runnablenum = 0;
		Token = "";
		jsonclientdebug = isLog;
		new Thread(doFactoryDefRunnable).start();


		return null;
	}

	Runnable doFactoryDefRunnable = new Runnable() {

		@Override
		public void run() {

			while (Token.length() != 32 && Runnablenum < 1) {
				Runnablenum += 1;
				API t = new API();
				String s = t.Factoryd(jsonclientdebug);

				if (jsonclientdebug) {
					Log.v(CFG_NAME, s);
				}
			}

			if (Token.length() != 32 && Runnablenum > 0) {

				ret_factory_defString = "false";
			}
		}
	};

	/**
	 * Sends only when both wifiname and wifipass are set. Otherwise ret_setwifiwdsString becomes
	 * "error" and no callback is made.
	 */
	Runnable SetWDS = new Runnable() {

		@Override
		public void run() {

			String httpUrl = null;

			httpUrl = "http://" + HOST + ":8001/goform/Wifiwds?wlanssid="+ Uri.encode(wifiname) + "&wlanpasswd=" + Uri.encode(wifipass);

			if (wifiname != null && wifipass != null) {

				if (jsonclientdebug) {
					Log.i("httpUrl", ">>>>>>" + httpUrl);
				}
				HttpURLConnection urlConn;
				try {
					URL url = new URL(httpUrl);
					urlConn = (HttpURLConnection) url.openConnection();
					InputStreamReader in = new InputStreamReader(urlConn
							.getInputStream());

					StringBuffer builderBuffer = new StringBuffer();
					BufferedReader buffer = new BufferedReader(in);
					String inputLine = null;
					while ((inputLine = buffer.readLine()) != null) {
						builderBuffer.append(inputLine);
					}

					String response = builderBuffer.toString();
					if (jsonclientdebug)
						Log.i("cat", ">>>>>>" + response);
					ret_setwifiwdsString = response.substring(16, response.length()-12);
					mCallback.onCommandMessageReceived(MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDWDS,ret_setwifiwdsString.getBytes());
					in.close();
					urlConn.disconnect();

				} catch (Exception e) {
					if (jsonclientdebug)
						Log.i("cat", ">>>>>>    catch    " + e);

					// Any failure, including a reply under 28 characters or an exception in the
					// callback, sets "errorclient" without a callback, so a caller has to read
					// ret_setwifiwdsString to see it.
					ret_setwifiwdsString = "errorclient";

					e.printStackTrace();
				}
			} else {
				ret_setwifiwdsString = "error";
			}
		}

	};
	/**
	 * Per-instance request state for GetDoRunnable: the URL to fetch, the switch for the scan
	 * parse, and one flag per reply id.
	 */
	private String getshttpUrl = null;
	private int operation = 0;
	private boolean getssid = false;
	private boolean getpass = false;
	private boolean getlink = false;
	private boolean getinfo = false;

	/**
	 * Hands this client to PageTask and returns null at once.
	 */
	public String getWIFI(boolean isLog) {
		new PageTask(this).execute();
		return null;
	}

	/**
	 * Clears both wifiname and wifipass before the single API.Auth attempt made by DoingRunnable.
	 */
	public void getwifiInfo(boolean isLog) {
		Runnablenum = 0;
		wifiname = null;
		wifipass = null;
		Token = "";
		jsonclientdebug = isLog;

		new Thread(DoingRunnable).start();

	}

	/**
	 * Sets getstatus before starting DoingRunnable, which passes it to API.Auth.
	 */
	public void getnetstatus(boolean isLog) {
		Runnablenum = 0;
		getstatus=true;
		wifiname = null;
		wifipass = null;
		Token = "";
		jsonclientdebug = isLog;

		new Thread(DoingRunnable).start();

	}

	/**
	 * Stores the pair in the shared wifiname and wifipass, which SetWDS reads only when its thread
	 * runs. A request method called in between changes what is sent.
	 */
	public void setWIFIWDS(String name, String pass, boolean isLog) {
		Runnablenum = 0;
		wifiname = name;
		wifipass = pass;
		Token = "";

		jsonclientdebug = isLog;

		new Thread(SetWDS).start();

	}

	public void test() {

	}

	public void getallwifiinfo(boolean isLog) {
		Runnablenum = 0;
		getallwifi=true;
		wifiname = null;
		wifipass = null;
		Token = "";
		jsonclientdebug = isLog;

		new Thread(DoingRunnable).start();					
	}

	/**
	 * Parallel arrays filled by getwifi, where index n of each array describes the same scanned
	 * cell. Slots past the last parsed cell keep values from earlier scans.
	 */
	public  String[] arrayaddress;
	public  String[] arrayessid;
	public  String[] arraymode;
	public  String[] arraysignal;
	public  String[] arrayencryption;

	// Splits the scan output into its "Cell" entries and fills the per-cell arrays
	private void getwifi(String paramString) {
		
		Log.e("", "getwifi:" + paramString.length());

		// cell counts the parsed entries and indexes the array* fields. A scan with more than 100
		// cells throws ArrayIndexOutOfBoundsException, which GetDoRunnable's catch absorbs after
		// the callbacks were already sent.
		int cell = 0;
		while (paramString.length() > 0) {
			int index = paramString.indexOf("Cell");
			if (index < 0)
				break;

			// Drops everything up to and including "Cell" plus one more character, so the indexOf
			// calls below search from inside the current cell.
			paramString = paramString.substring(index + 5,paramString.length());

			int address1 = paramString.indexOf("Address: ");
			int ssid1 = paramString.indexOf("ESSID: ");
			int mode1 = paramString.indexOf("Mode:");
			int signal1 = paramString.indexOf("Signal: ");
			int encryption1 = paramString.indexOf("Encryption: ");
			int nextCell = paramString.indexOf("Cell ");
			// Address starts right after the 9-character "Address: " label and ends 10 characters
			// before "ESSID: ". The other fields use their own fixed start and end offsets, so any
			// change in the reply's spacing shifts every value, and a missing label (index -1)
			// makes substring throw.
			String address = paramString.substring(address1 + 9, ssid1 - 10);
			String ssid = paramString.substring(ssid1 + 8, mode1 - 11);
			String mode = paramString.substring(mode1 + 6, signal1 - 10);
			String signal = paramString.substring(signal1 + 8, encryption1 - 10);
			String encryption;
			Log.e("", "index5:"+nextCell);
			// A following "Cell " found within 450 characters ends this cell's encryption text.
			// Otherwise the cell is treated as the last one and its final 14 characters are
			// dropped.
			if(nextCell<450&&nextCell>0)
			{
				encryption = paramString.substring(encryption1 + 12, nextCell);
			}else{
				encryption = paramString.substring(encryption1 + 12, paramString.length() - 14);
			}
			
			Log.e("", "getwifi:address>" + address + "&" + address.length());
			Log.e("", "getwifi:ssid>" + ssid + "&" + ssid.length());
			Log.e("", "getwifi:mode>" + mode + "&" + mode.length());
			Log.e("", "getwifi:signal>" + signal + "&" + signal.length());
			Log.e("", "getwifi:encryption>" + encryption + "&" + encryption.length());

			arrayaddress[cell] = address;
			arrayessid[cell] = ssid;
			arraymode[cell] = mode;
			arraysignal[cell] = signal;
			arrayencryption[cell] = encryption;
			
			
			if(nextCell<450&&nextCell>0)
			{
				paramString = paramString.substring(nextCell, paramString.length());
			}else{		 
				// With no nearby next cell, the text is cut at this cell's Encryption label. The
				// next indexOf("Cell") then either finds a later cell further on or breaks the
				// loop.
				paramString = paramString.substring(encryption1, paramString.length()); 
			}
			
			Log.e("", "substring:" + paramString.length());
			cell += 1;

			if (paramString.length() < 100) {
				Log.i("", paramString);
			}
		}
		Log.e("", arrayessid.length + ";" + (cell - 1));

	}

	/**
	 * Stores into the static mCallback, which replaces the callback for every instance; call it
	 * before starting any request.
	 */
	public void setCallback(ISJSONBackCall callback) {
		mCallback = callback;
	}

	private Runnable cntRunnable = new Runnable() {
		public void run() {
			// Fixed three-byte payload sent with both connect results.
			byte dumpByte[] = { 1, 2, 3 };
			// Returns without any callback if a connection is already marked open, so a repeated
			// connectCmdChannel gives no answer.
			if (isConnected)
				return;
			isConnected = true;
			thread_read_flag = true;
			try {

				InetAddress serverAddr = InetAddress.getByName(cmdChannelIP);
				if (serverAddr == null) {
					Log.d("test", "1");
					isConnected = false;
					thread_read_flag = false;
					mCallback
							.onCommandMessageReceived(
									MEDIAPLAYER_STATUS_CMD_CNT_ERROR,
									dumpByte);
					return;
				}
				// Integer.parseInt here raises the NumberFormatException caught below when the
				// port is not a number.
				client = new Socket(serverAddr, Integer.parseInt(cmdChannelPort));
				if (client == null) {
					Log.d("test", "2");
					isConnected = false;
					thread_read_flag = false;
					mCallback
							.onCommandMessageReceived(
									MEDIAPLAYER_STATUS_CMD_CNT_ERROR,
									dumpByte);
					return;
				}

				outputStream = client.getOutputStream();
				if (outputStream == null) {
					isConnected = false;
					thread_read_flag = false;
					mCallback
							.onCommandMessageReceived(
									MEDIAPLAYER_STATUS_CMD_CNT_ERROR,
									dumpByte);
					return;
				}

				inputStream = client.getInputStream();
				if (inputStream == null) {
					isConnected = false;
					thread_read_flag = false;
					mCallback
							.onCommandMessageReceived(
									MEDIAPLAYER_STATUS_CMD_CNT_ERROR,
									dumpByte);
					return;
				}
			} catch (NumberFormatException e) {
				isConnected = false;
				thread_read_flag = false;
				mCallback.onCommandMessageReceived(
						MEDIAPLAYER_STATUS_CMD_CNT_ERROR, dumpByte);
				return;
			} catch (IOException e) {
				isConnected = false;
				thread_read_flag = false;
				mCallback.onCommandMessageReceived(
						MEDIAPLAYER_STATUS_CMD_CNT_ERROR, dumpByte);
				return;
			}

			// On success, the read loop starts only after the CNT_SUCC callback, on its own
			// thread, and reads the inputStream field set above.
			if (isConnected) {
				if (jsonclientdebug)
					Log.e("StreamControl", "Connected  ok ");
				mCallback.onCommandMessageReceived(
						MEDIAPLAYER_STATUS_CMD_CNT_SUCC, dumpByte);
				new Thread(new InputStreamThread()).start();
			}
		}
	};

	/**
	 * Returns true as soon as the thread starts. The real result comes later as
	 * MEDIAPLAYER_STATUS_CMD_CNT_SUCC or MEDIAPLAYER_STATUS_CMD_CNT_ERROR.
	 */
	public boolean connectCmdChannel(boolean isLog) {
		jsonclientdebug = isLog;
		if (jsonclientdebug)
			Log.e("StreamControl", "connectCmdChannel");
		new Thread(cntRunnable).start();
		return true;
	}

	/**
	 * Returns false and does nothing when not connected. It closes the output stream, then the
	 * input stream, then the socket; if any close throws, the remaining steps, the state reset and
	 * the CLOSED callback are skipped.
	 */
	public boolean closeCmdChannel() {
		boolean result = false;
		if (jsonclientdebug)
			Log.e("StreamControl", "closeCmdChannel");
		if (isConnected) {
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}

				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}

				if (client != null) {
					client.close();
					client = null;
				}

				isConnected = false;
				thread_read_flag = false;
				mCallback.onCommandMessageReceived(
						MEDIAPLAYER_STATUS_CMD_CLOSED, null);
				result = true;
				if (jsonclientdebug)
					Log.e("StreamControl", "closeCmdChannel  ok ");

			} catch (IOException e) {
				if (jsonclientdebug)
					Log.e("StreamControl", "closeCmdChannel  fail ");
			}

		}
		return result;
	}

	// Sends the command byte followed by its bitwise complement
	public boolean sendCmdData(String data) {
		// Returns false when not connected, when data is not a decimal integer or when the write
		// fails.
		boolean result = false;
		if (jsonclientdebug)
			Log.d("StreamControl", "sendCmdData start d");
		if (isConnected) {
			if (jsonclientdebug)
				Log.d("StreamControl", "sendCmdData start ");
			try {
				if (outputStream != null) {
					// Example: "5" gives the bytes 0x05 and 0xFA, while "300" keeps only its low
					// byte, 0x2C, with complement 0xD3.
					int number = Integer.parseInt(data);
					cmdBytes[0] = (byte) number;
					cmdBytes[1] = (byte) ~number;

					Log.e("StreamControl", cmdBytes.toString());

					outputStream.write(cmdBytes);
					result = true;
					if (jsonclientdebug)
						Log.d("StreamControl", "sendCmdData  ok=" + cmdBytes
								+ "send data:" + data);
				}
			} catch (NumberFormatException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Writes the bytes exactly as given, without the complement byte that sendCmdData adds.
	 */
	public boolean sendCmdDatabyte(byte bytedata[]) {
		boolean result = false;

		if (isConnected) {
			if (jsonclientdebug)
				Log.e("StreamControl", bytedata.toString() + ":"
						+ hex2HexString(bytedata));
			try {
				outputStream.write(bytedata);
				result = true;
			} catch (NumberFormatException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Spaces are removed, and an odd-length string gets a leading 0, so "ABC" becomes 0x0A, 0xBC.
	 * A non-hex character makes parseInt throw NumberFormatException to the caller.
	 */
	public byte[] string2bytes(String data) {

		byte[] bs = null;
		data = data.replace(" ", "");
		int dlen = data.length();
		if (dlen % 2 == 1) {
			dlen += 1;
			data = "0" + data;
			bs = new byte[dlen / 2];
		} else {
			bs = new byte[dlen / 2];
		}
		for (int i = 0; i < bs.length; i++) {
			String ssString = data.substring(i * 2, i * 2 + 2);
			int bbInt = Integer.parseInt(ssString, 16);
			bs[i] = (byte) bbInt;
		}
		return bs;
	}

	/**
	 * Leading zero digits are stripped from the joined text, so {0x00, 0x0F} gives "F" and {0x0A,
	 * 0x00} gives "A00".
	 */
	public String hex2HexString(byte[] b) {
		int len = b.length;
		int x[] = new int[len];
		String y[] = new String[len];
		StringBuilder z = new StringBuilder();
		for (int i = 0; i < len; i++) {
			x[i] = b[i] & 0xff;
			y[i] = Integer.toHexString(x[i]);
			while (y[i].length() < 2) {
				y[i] = "0" + y[i];
			}
			z.append(y[i]);
		}

		while (z.indexOf("0") == 0) {
			z = z.delete(0, 1);
		}

		return new String(z).toUpperCase();
	}

	/**
	 * Unlike hex2HexString, this keeps leading zeros and puts a space after every byte, including
	 * the last, so {0x0A, 0xFF} gives "0A FF ".
	 */
	public String hex2DebugHexString(byte[] b) {
		int len = b.length;
		int x[] = new int[len];
		String y[] = new String[len];
		StringBuilder z = new StringBuilder();
		for (int i = 0; i < len; i++) {

			x[i] = b[i] & 0xff;
			y[i] = Integer.toHexString(x[i]);
			while (y[i].length() < 2) {
				y[i] = "0" + y[i];
			}
			z.append(y[i]);
			z.append(" ");
		}

		return new String(z).toUpperCase();
	}

	/**
	 * Expects hex tokens separated by single spaces, so "41 4A" gives the chars 0x41 and 0x4A. A
	 * double space yields an empty token, which makes parseInt throw.
	 */
	public char[] stringToChar(String str) {
		String[] itemStr = str.split(" ");
		char[] sendStr = new char[itemStr.length];
		for (int i = 0; i < itemStr.length; i++) {
			char ch = (char) Integer.parseInt(itemStr[i], 16);

			sendStr[i] = ch;
		}
		return sendStr;
	}

	public byte[] char2Byte(char[] chars) {
		// one byte a char, 0x00 to 0xFF, and only the bytes that were written
		Charset cs = Charset.forName("ISO-8859-1");
		CharBuffer cb = CharBuffer.allocate(chars.length);
		cb.put(chars);
		cb.flip();
		// Charset.encode replaces any char above 0xFF with the charset's replacement byte instead
		// of throwing.
		ByteBuffer bb = cs.encode(cb);

		return Arrays.copyOf(bb.array(), bb.limit());

	}

	/**
	 * Parses space-separated hex pairs into bytes, so "41 FF" gives 0x41, 0xFF.
	 */
	public byte[] string2Byte(String data) {
		return char2Byte(stringToChar(data));
	}

	/**
	 * Converts hex digits to binary text through toD, so "A5" gives 165 and then "10100101".
	 */
	public String HToB(String digits) {

		int digit = Integer.valueOf(toD(digits, 16));
		return Integer.toBinaryString(digit);
	}

	/**
	 * Adds each digit's value times radix raised to its place. formatting maps any unknown
	 * character, lowercase a-f included, to 0, so "1g" in radix 16 gives 16. The sum passes
	 * through double and is cast to int, which clamps at Integer.MAX_VALUE.
	 */
	public String toD(String digits, int radix) {

		int i = 0;
		for (int j = 0; j < digits.length(); j++) {
			i = (int) (i + formatting(digits.substring(j, j + 1))
					* Math.pow(radix, digits.length() - j - 1));
		}
		return String.valueOf(i);
	}

	/**
	 * Reads the characters as bits weighted 8, 4, 2, 1 from the left, so "1010" gives 10. A
	 * character whose formatting value is not 1 counts as 0, and characters after the fourth add
	 * fractions that the int conversion drops.
	 */
	public String todff(String digits) {

		int i = 0;
		for (int j = 0; j < digits.length(); j++) {
			if (formatting(digits.substring(j, j + 1)) == 1)
				i += Math.pow(2, 3 - j);
		}
		return String.valueOf(i);
	}

	/**
	 * Maps "0" to "9" and uppercase "A" to "F" to their values. Every other string, lowercase
	 * included, gives 0, the same as "0".
	 */
	public int formatting(String digit) {

		int nums = 0;
		for (int i = 0; i < 10; i++)
			if (digit.equals(String.valueOf(i)))
				nums = i;
		if (digit.equals("A"))
			nums = 10;
		if (digit.equals("B"))
			nums = 11;
		if (digit.equals("C"))
			nums = 12;
		if (digit.equals("D"))
			nums = 13;
		if (digit.equals("E"))
			nums = 14;
		if (digit.equals("F"))
			nums = 15;
		return nums;
	}

	public static boolean DEBUG = true;
	/**
	 * Log tag used by DoingRunnable and doFactoryDefRunnable for the API result.
	 */
	public static final String CFG_NAME = "JSONClient";
	private Context mContext;

	/**
	 * Allocates the 100-slot scan arrays that getwifi fills, so at most 100 cells of one scan can
	 * be stored.
	 */
	public JSONClient(Context context) {
		mContext = context;
		arrayaddress = new String[100];
		arrayessid = new String[100];
		arraymode = new String[100];
		arraysignal = new String[100];
		arrayencryption = new String[100];
	}

	// Collects socket data and delivers it to the callback in 8-byte frames
	private class InputStreamThread implements Runnable {

		/**
		 * Count of bytes waiting in buf. It stays below 8 between loop passes, because every
		 * complete frame is removed at once.
		 */
		int readedlen = 0;
		/**
		 * Each read adds at most 18 bytes and at most 7 are left over, so at most 25 bytes are
		 * ever in use and the copies stay well inside 1024.
		 */
		byte buf[] = new byte[1024];
		private long bytesRead;

		public void run() {

			byte tmpbuf[];

			try {
				while (thread_read_flag) {
					// Example: a read of 18 bytes gives readedlen 18, so two 8-byte frames go to
					// the callback and 2 bytes stay in buf for the next read.
					byte readBuffer[] = new byte[18];
					int readSize = inputStream.read(readBuffer);
					if (jsonclientdebug)
						Log.d("StreamControl", "readSize=" + readSize);
					if (readSize > 0) {

						for (int ij = 0; ij < readSize; ij++) {
							buf[(readedlen + ij)] = readBuffer[ij];
						}
						readedlen += readSize;

					}
					// A value of -1 means the peer closed the stream. closeCmdChannel then resets
					// the state and sends MEDIAPLAYER_STATUS_CMD_CLOSED.
					if (readSize == -1) {
						closeCmdChannel();
						return;
					}
					if (readSize != 0) {
						Log.d("StreamControl", "readedlen=" + readedlen);
						while (readedlen >= 8) {
							tmpbuf = new byte[8];
							for (int ij = 0; ij < 8; ij++) {
								tmpbuf[ij] = buf[ij];
							}
							int leftlen = readedlen - 8;
							if (leftlen > 0) {

								// Moves the leftover bytes to the front so the next frame always
								// starts at buf[0].
								for (int i = 0; i < leftlen; i++) {
									buf[i] = buf[(i + 8)];
								}
							}
							readedlen -= 8;
							mCallback.onCommandMessageReceived(
									MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA,
									tmpbuf);
						}
					}
				}
			} catch (IOException e) {
				// A read failure ends the thread through closeCmdChannel. When the failure came
				// from closeCmdChannel itself closing the stream, isConnected is already false and
				// this call does nothing.
				closeCmdChannel();
			}
		}

	}
}
