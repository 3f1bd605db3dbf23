/*
 * Configures a router's wireless settings over its JSON-RPC HTTP endpoints. A login call to the
 * auth endpoint returns a session token, which is stored in JSONClient.Token. Later calls put that
 * token in the URL for either the uci endpoint (read or write wireless config, then commit) or the
 * sys endpoint (run shell commands such as the /sbin scripts, firstboot and reboot). Auth is the
 * main entry point: it logs in and then picks one follow-up operation from which of its arguments
 * are null or true. Most results go back both as a return string and through static JSONClient
 * fields, and wifistakey keeps the station section between calls.
 */
package com.garmerio.wrtcontrol.wrtrpc;

import android.util.Log;

import com.example.jsonclient.JSONClient;
import com.example.jsonclient.JSONRPCClient;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * An instance holds only wifistakey; the token, the results and wifikeyString are static, so every
 * instance shares them.
 */
public class API {
	/**
	 * Key of the wireless interface that runs in station mode
	 */
	private String wifistakey=null;
	public static final String TAG = "API";
	/**
	 * uci section of the wifi interface
	 */
	public static String wifikeyString = "cfg033579";
	
	
	public API(){}
	
	/**
	 * Logs in and resets this device to factory defaults
	 */
	public String Factoryd(boolean setjsonclientdebug){
		// Returned only when the login throws; on success the token is returned instead.
		String retString="Fucking Fail Auth";
		try {
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/auth");
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/auth" ;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			// The same shared JSONClient.timerout bounds both connecting and waiting for the
			// reply.
			client.setConnectionTimeout(JSONClient.timerout);
			client.setSoTimeout(JSONClient.timerout);
			JSONRPCClient.ddff = "";
			if (setjsonclientdebug) Log.e("18", "user :"+JSONClient.USR);
			// call login with user and password
			String token = client.callString(url, "login",
					new Object[] { JSONClient.USR, JSONClient.PASS });
			if (setjsonclientdebug) Log.e("20",token+"     tokenlength:"+token.length());
			
			// Every later call puts this token into its URL as the auth query parameter.
			JSONClient.Token = token;				
			Log.v("JSONClient" , token);
			// Runs the reset with the token just stored. dofactoryDef catches its own errors and
			// reports them in ret_factory_defString, so this method still returns the token when
			// the reset fails.
			dofactoryDef();
			return token;
		} catch (Exception e) {
			Log.wtf("JSONClient" , e);
		}
		return retString;
	}
	
	
	/**
	 * Logs in, then runs one follow-up chosen by the arguments. The status and scan flags are
	 * checked first; otherwise whether the name and pass are null picks a rename, a password
	 * change, an add-station or a read of the station config. version selects the script-based
	 * New* methods over direct uci writes. Returns the token on success or the failure string if
	 * anything throws; the follow-up's own result is only logged or left in JSONClient fields.
	 */
	public String Auth(String setwifiname,String setwifipass,boolean newsetwifi,boolean setgetstatus,boolean getallwifi,boolean setjsonclientdebug,boolean version){
		String retString="Fucking Fail Auth";
		try {
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/auth");
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/auth" ;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			client.setConnectionTimeout(JSONClient.timerout);
			client.setSoTimeout(JSONClient.timerout);
			JSONRPCClient.ddff = "";
			if (setjsonclientdebug) Log.e("18", "user :"+JSONClient.USR);
			// call login with user and password
			String token = client.callString(url, "login",
					new Object[] { JSONClient.USR, JSONClient.PASS });
			if (setjsonclientdebug) Log.e("20",token+"     tokenlength:"+token.length());
			
			JSONClient.Token = token;				
			Log.v("JSONClient" , token);
			
			// setgetstatus wins over getallwifi when both are true. Both JSONClient flags are
			// cleared afterwards, even on failure, because those methods catch their own errors.
			if(setgetstatus || getallwifi){
				if(setgetstatus) getnetworkstatus(setjsonclientdebug);
				else if(getallwifi) getallwifi(setjsonclientdebug);
				JSONClient.getstatus=false;
				JSONClient.getallwifi=false;
			}
			else if(((setwifiname!=null && setwifipass==null))){
				String returnwifinname;
				//set wifi name 
				if(version) returnwifinname=NewSetWIFIname(setwifiname,setjsonclientdebug);
				else returnwifinname=setwifiname(setwifiname,setjsonclientdebug);
				if (setjsonclientdebug) Log.e(TAG,"setwifinameret    "+returnwifinname);
			}
			else if(((setwifiname==null && setwifipass!=null))){
				String	returnwifipass;
				if(version) returnwifipass=NewSetWIFIpass(setwifipass, setjsonclientdebug);
				else returnwifipass=setwifipass(setwifipass, setjsonclientdebug);
				if (setjsonclientdebug) Log.e(TAG,"  setwifipassret    "+returnwifipass);
			}
			else if(((setwifiname!=null && setwifipass!=null))){
				// With both given, the arguments themselves are not passed on. The name and key
				// come from JSONClient.wifiname and JSONClient.wifipass, which getallwireless also
				// reads.
				if(version) NewAddwifi(JSONClient.wifiname, JSONClient.wifipass, setjsonclientdebug);
				else getallwireless();
				
			}else if(((setwifiname==null && setwifipass==null))){
				// With neither given, only the wireless config is read to look for a complete
				// station interface.
				getInfo();
			}
			return token;
		} catch (Exception e) {
			Log.wtf("JSONClient" , e);
		}
		return retString;
	}
	/**
	 * Checks that the stored token is still accepted by running free through the sys endpoint.
	 * Returns the command output, or the failure string if the call throws.
	 */
	public String TestAuth(){
		String rettoken="Fucking Fail TestAuth()";
		try {
			Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			client.setConnectionTimeout(JSONClient.timerout);
			client.setSoTimeout(JSONClient.timerout);
			JSONRPCClient.ddff="";
			String retones = client.callString(url, "exec",
					new Object[] { "free" });
			Log.e(TAG,retones);
			rettoken = retones;
			
		} catch (Exception e) {
			Log.wtf("JSONClient" , e);
		}
		return rettoken;
		}

	/**
	 * Finds or adds a wireless section for station mode, writes a full station config and commits.
	 * The config uses device radio0, the ssid and key from JSONClient, network wan, psk2 and mode
	 * sta. Returns "true" only when every set and the commit answered "true". The result is
	 * mirrored into JSONClient.ret_addnewwifi, which becomes "false" on any exception while the
	 * return value keeps the failure string.
	 */
	public String getallwireless(){
	String returnwifinewwlan="Fucking Fail setwifiname()";
	try {
		if(JSONClient.jsonclientdebug)Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/uci?auth="+ JSONClient.Token);
		String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
		// Create JSONRPCClient with baseurl
		JSONRPCClient client = JSONRPCClient.create(url, null);

		//get all wifi config and find the station interface
		JSONObject result = client.callJSONObject(url, "get_all", new Object[] {"wireless"});
		Iterator<?> keys = result.keys();

		while (keys.hasNext()) {

			String section = keys.next().toString();
			String sectionJson = result.getString(section);

			if(JSONClient.jsonclientdebug)Log.e("", "key: "+section+" data:  "+sectionJson);
			// radio0 is skipped so that only the other sections are tested as candidate station
			// interfaces.
			if(!section.equals("radio0")){
				if(JSONClient.jsonclientdebug)Log.e("", sectionJson);

				JSONObject options = new JSONObject(sectionJson);      
				Iterator<?> optionKeys = options.keys();
				while (optionKeys.hasNext()) {

					String option = optionKeys.next().toString();
					String value = options.getString(option);
					if(JSONClient.jsonclientdebug)Log.e("", "key3: "+option+" data3:  "+value);
					// Any one match marks the section: mode sta, network wwan, or just the
					// presence of key1. The break leaves only the option loop, so later sections
					// are still scanned and the last matching one wins. Example: with A (mode sta)
					// then B (network wwan), wifistakey ends as B.
					if((option.equals("mode") && value.equals("sta"))||(option.equals("network") && value.equals("wwan")||(option.equals("key1") ))){
						if(JSONClient.jsonclientdebug)Log.e("JSONRPCHttpClient   ", section);
						wifistakey = section;
						break;
					}
				}
			}
		}

		// Runs only when no section has matched, in this call or an earlier one. The string
		// returned by add becomes the section key used by the sets below.
		if(wifistakey==null){

			//no station interface yet, add one
			String addiface = client.callString(url, "add", new Object[] {"wireless","wifi-iface"});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "addiface  "+addiface);
			if(addiface!=null){
				wifistakey=addiface;
			}
		}
		String retone="";
		if(wifistakey!=null){
			// All these sets go into one pending wireless change, and the commit below applies
			// them together.
			String setdevice = client.callString(url, "set", new Object[] {"wireless",wifistakey,"device","radio0"});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "setdevice"+setdevice);
			String setssid = client.callString(url, "set", new Object[] {"wireless",wifistakey,"ssid",JSONClient.wifiname});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "setssid"+setssid);
			String setkey = client.callString(url, "set", new Object[] {"wireless",wifistakey,"network","wan"});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "setkey"+setkey);
			String setencr = client.callString(url, "set", new Object[] {"wireless",wifistakey,"encryption","psk2"});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "setencr"+setencr);
			String setkedy = client.callString(url, "set", new Object[] {"wireless",wifistakey,"key",JSONClient.wifipass});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "setkedy"+setkedy);
			String setkey1 = client.callString(url, "set", new Object[] {"wireless",wifistakey,"key1",JSONClient.wifipass});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "setkey1"+setkey1);
			String setmod = client.callString(url, "set", new Object[] {"wireless",wifistakey,"mode","sta"});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "setmod"+setmod);
			retone = client.callString(url, "commit", new Object[] {"wireless"});
			if(JSONClient.jsonclientdebug)Log.e(TAG, "retcommit"+retone);
			// Each answer is compared with the literal "true". A null answer would throw here and
			// end in the catch, leaving ret_addnewwifi "false".
			if(setdevice.equals("true") && setssid.equals("true") && setkedy.equals("true")
					&& setencr.equals("true") && setkey.equals("true") && setkey1.equals("true")
					&& setmod.equals("true") && retone.equals("true")){
				returnwifinewwlan=retone;
				JSONClient.ret_addnewwifi = retone;

			}
			else{
				returnwifinewwlan= "false";
				JSONClient.ret_addnewwifi = "false";
			}
		}else{
			returnwifinewwlan= "false";
			JSONClient.ret_addnewwifi = "false";
		}

	} catch (Exception e) {
		JSONClient.ret_addnewwifi = "false";
	}
	return returnwifinewwlan;
	}

	/**
	 * Runs ifconfig on the device and only logs the output; any exception is swallowed and nothing
	 * is returned.
	 */
	public void ifconfig(){
		try {
			Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			String command="ifconfig";
			String output = client.callString(url, "exec", new Object[] {command});
			Log.e(TAG, output);

		} catch (Exception e) {
		}    
	}
	/**
	 * Runs firstboot through the sys endpoint. Its output, or "error" on any exception, is left in
	 * JSONClient.ret_factory_defString for the caller to read.
	 */
	public void dofactoryDef(){
		try {
			//client factory default
			Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			String command="firstboot";
			String output = client.callString(url, "exec", new Object[] {command});
			Log.e(TAG, output);
			JSONClient.ret_factory_defString=output;
						
		} catch (Exception e) {
			JSONClient.ret_factory_defString="error";
		}    
	}
	/**
	 * Renames the network in section wifikeyString with uci get, set and commit. Returns "true"
	 * only when the set and the commit both answered "true"; otherwise returns "false" and stores
	 * it in ret_changename. On an exception the failure string is returned and ret_changename
	 * keeps whatever it last held.
	 */
	public String setwifiname(String setwifiname,boolean setjsonclientdebug){
		String rettoken="Fucking Fail setwifiname()";
		try {
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/uci?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			// Read before the set, so it holds the name in effect before this change.
			JSONClient.getoldwifiname = client.callString(url, "get", new Object[] {"wireless",wifikeyString,"ssid"});
			if (setjsonclientdebug) Log.e(TAG, "oldname:"+JSONClient.getoldwifiname+"   name length :  "+JSONClient.getoldwifiname.length());
			String setnameString = client.callString(url, "set", new Object[] {"wireless",wifikeyString,"ssid",setwifiname});
			if (setjsonclientdebug) Log.e(TAG, "set name  ret :"+setnameString);
			JSONClient.ret_changename = client.callString(url, "commit", new Object[] {"wireless"});
			if (setjsonclientdebug) Log.e(TAG, "commit ret :"+JSONClient.ret_changename);

			if(setnameString.equals("true") && JSONClient.ret_changename.equals("true")  && JSONClient.getoldwifiname!=null)
				rettoken = JSONClient.ret_changename;
			else {
				rettoken = "false";
				JSONClient.ret_changename = "false";
			}
		} catch (Exception e) {
			Log.wtf("JSONClient" , e);
		}
		return rettoken;
	}
	/**
	 * Sets psk2 encryption and the new key on wifikeyString, and one commit applies both. Returns
	 * "true" only if all three calls answered "true"; otherwise "false" goes into both the return
	 * value and ret_changepass.
	 */
	public String setwifipass(String setwifipass,boolean setjsonclientdebug){
		String returnpass="Fucking Fail setwifipass()";
		try {
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/uci?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			String  setencr = client.callString(url, "set", new Object[] {"wireless",wifikeyString,"encryption","psk2"});
			if (setjsonclientdebug) Log.e(TAG, "encryption ret :"+setencr);

			String setpass = client.callString(url, "set", new Object[] {"wireless",wifikeyString,"key",setwifipass});
			if (setjsonclientdebug) Log.e(TAG, "set pass ret :"+setpass);

			JSONClient.ret_changepass  = client.callString(url, "commit", new Object[] {"wireless"});
			if (setjsonclientdebug) Log.e(TAG, "commit ret :"+JSONClient.ret_changepass );

			if(setencr.equals("true") && setpass.equals("true") && JSONClient.ret_changepass.equals("true")){
				returnpass=JSONClient.ret_changepass;
			}
			else{
				returnpass = "false";
				JSONClient.ret_changepass = "false";
			}				

		} catch (Exception e) {
			Log.wtf("JSONClient" , e);
		}
		return returnpass;
	}

	/**
	 * Renames the network by running /sbin/wifissid.sh on the device and then rebooting, instead
	 * of writing uci directly. The old name is read first through the uci endpoint; the script and
	 * the reboot go through the sys endpoint.
	 */
	public String NewSetWIFIname(String setwifiname,boolean setjsonclientdebug){
		String returnpass="Fucking Fail setwifiname()";
		try {
			String url;
			JSONRPCClient client;
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/uci?auth="+ JSONClient.Token);
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			client = JSONRPCClient.create(url, null);
			JSONClient.getoldwifiname = client.callString(url, "get", new Object[] {"wireless",wifikeyString,"ssid"});
			if (setjsonclientdebug) Log.e(TAG, "oldname:"+JSONClient.getoldwifiname+"   name length :  "+JSONClient.getoldwifiname.length());
			//remote local settings 
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client1 = JSONRPCClient.create(url, null);
			// The name is shell-quoted so spaces or quotes in it reach the script as a single
			// argument.
			String newString="/sbin/wifissid.sh "+shellQuote(setwifiname); 
			String output = client1.callString(url, "exec", new Object[] {newString});

			if (setjsonclientdebug) Log.e(TAG, "set name  ret :"+output+":"+output.length());
			// Output that starts with "fully" counts as failure. Any other output counts as
			// success, including empty output, where indexOf gives -1.
			if(output.indexOf("fully", 0)==0 ){
				returnpass="false";
				JSONClient.ret_changename ="false";
			}
			else {
				//commit by rebooting the device
				newString="reboot -f";
				// Success is recorded before the reboot call because the reboot can drop the
				// connection and throw; the catch then keeps "true".
				returnpass="true";
				JSONClient.ret_changename ="true";
				output = client.callString(url, "exec", new Object[] {newString});

			}

		} catch (Exception e) {
			// the reboot that commits a change may drop the connection: that is no failure
			if (!returnpass.equals("true")) JSONClient.ret_changename ="false";
		}
		return returnpass;
	}

	/**
	 * Same flow as NewSetWIFIname, but for the key. The old key goes to JSONClient.getoldwifipass,
	 * /sbin/wifipasswd.sh runs with the quoted key, output starting with "fully" means failure,
	 * and otherwise the device reboots. Results go to ret_changepass.
	 */
	public String NewSetWIFIpass(String setwifipass,boolean setjsonclientdebug){
		String returnpass="Fucking Fail setwifipass()";
		try {
			String command;
			String url;
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client1 = JSONRPCClient.create("http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token, null);

			// Read before the script runs, so it holds the key in effect before this change.
			JSONClient.getoldwifipass = client1.callString(url, "get", new Object[] {"wireless",wifikeyString,"key"});
			if (setjsonclientdebug) Log.e(TAG, "oldname length :  "+JSONClient.getoldwifipass.length());
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token; 

			command="/sbin/wifipasswd.sh "+shellQuote(setwifipass);
			String output = client1.callString(url, "exec", new Object[] {command});

			if (setjsonclientdebug) Log.e(TAG, "set pass  ret :"+output+":"+output.length());
			if(output.indexOf("fully", 0)==0 ){
				returnpass="false";
				JSONClient.ret_changepass ="false";
			}
			else {
				//commit by rebooting the device
				command="reboot -f";
				returnpass="true";
				JSONClient.ret_changepass ="true";
				output = client1.callString(url, "exec", new Object[] {command});

			}

		} catch (Exception e) {
			// the reboot that commits a change may drop the connection: that is no failure
			if (!returnpass.equals("true")) JSONClient.ret_changepass ="false";
		}
		return returnpass;
	}

	/**
	 * Passes both quoted values to /sbin/wifiwlan.sh in one exec and does not reboot. It uses the
	 * same "fully" prefix test and records the result in ret_changename. An exception returns the
	 * failure string and leaves ret_changename as it was.
	 */
	public String NewAddwifi(String setwifiname,String setwifipass,boolean setjsonclientdebug){
		String returnpass="Fucking Fail setwifiname()";
		try {
			String command;
			String url;
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token; 

			// Create JSONRPCClient with baseurl
			JSONRPCClient client1 = JSONRPCClient.create(url, null);
			client1.setConnectionTimeout(JSONClient.timerout);
			client1.setSoTimeout(JSONClient.timerout);

			command="/sbin/wifiwlan.sh "+shellQuote(setwifiname)+" "+shellQuote(setwifipass);
			String output = client1.callString(url, "exec", new Object[] {command});

			if (setjsonclientdebug) Log.e(TAG, "addwifi  ret :"+output+":"+output.length());
			if(output.indexOf("fully", 0)==0 ){
				returnpass="false";
				JSONClient.ret_changename ="false";
			}
			else {
				returnpass="true";
				JSONClient.ret_changename ="true";
			}

		} catch (Exception e) {
			returnpass="Fucking Fail setwifiname()";
		}
		return returnpass;
	}


	/**
	 * Runs /sbin/wifistatus.sh with a fixed argument and returns its raw output, also stored in
	 * ret_getstatuString. On an exception the field becomes "false" while the return value stays
	 * null.
	 */
	public String getnetworkstatus(boolean setjsonclientdebug){
		String retString=null;
		try {
			String command;
			String retone;
			String url;
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client1 = JSONRPCClient.create(url, null);
			client1.setConnectionTimeout(JSONClient.timerout );
			client1.setSoTimeout(JSONClient.timerout);

			command="/sbin/wifistatus.sh aas";
			retone = client1.callString(url, "exec", new Object[] {command});
			Log.e(TAG, "getnetworkstatus:"+retone);

			retString=retone;
			JSONClient.ret_getstatuString = retone;

		} catch (Exception e) {
			JSONClient.ret_getstatuString = "false";
		}
		return retString;
	}
	/**
	 * Runs /sbin/wifiscan.sh and leaves the raw output in JSONClient.getallwifiString. The
	 * timeouts here are timerout plus 20, longer than the other calls. Errors are swallowed, so
	 * the field keeps its earlier value.
	 */
	public void getallwifi(boolean setjsonclientdebug){
		try {
			String command;
			String retone;
			String url;
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client1 = JSONRPCClient.create(url, null);
			client1.setConnectionTimeout(JSONClient.timerout + 20 );
			client1.setSoTimeout(JSONClient.timerout+20);

			command="/sbin/wifiscan.sh";
			retone = client1.callString(url, "exec", new Object[] {command});
			Log.e(TAG, "getallwifi:"+retone.length()+":"+retone);
			JSONClient.getallwifiString=retone;

		} catch (Exception e) {
		}
	}

	/**
	 * Looks for one section that is a complete station interface. It needs mode sta, encryption
	 * psk2, network wan and device radio0, and key, key1 and ssid must be present. On a match it
	 * sets wifistakey and sets ret_getinfoString to "true". ret_getstassid holds the ssid of the
	 * last section that had one, matched or not.
	 */
	public void getInfo(){
		boolean getmode,getnet,getencry,getkey1,getkey,getdev,getssid;
		getmode=getnet=getencry=getkey1=getkey=getdev=getssid=false;
		try {
			if (JSONClient.jsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/uci?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			//get all wifi config and check for a complete station interface: each section is
			//checked on its own, and the first complete one is the answer
			JSONObject result = client.callJSONObject(url, "get_all", new Object[] {"wireless"});
			Iterator<?> keys = result.keys();

			// The outer loop stops after a match because the flags stay true after the inner
			// break.
			while (keys.hasNext() && !(getdev && getencry && getkey && getkey1 && getmode && getnet && getssid)) {

				String section = keys.next().toString();
				String sectionJson = result.getString(section);

				if(!section.equals("radio0")){
					if(JSONClient.jsonclientdebug)Log.e("", sectionJson);
					// The flags are reset for each section, so options spread across sections
					// never add up to a match. Example: if A has mode sta and ssid and B has the
					// other five, neither sets all seven flags.
					getmode=getnet=getencry=getkey1=getkey=getdev=getssid=false;

					JSONObject options = new JSONObject(sectionJson);      
					Iterator<?> optionKeys = options.keys();
					while (optionKeys.hasNext()) {

						String option = optionKeys.next().toString();
						String value = options.getString(option);
						if(JSONClient.jsonclientdebug)Log.e("", "key3: "+option+" data3:  "+value);
						if((option.equals("mode") && value.equals("sta"))){
							getmode=true;

						}
						if((option.equals("encryption") && value.equals("psk2"))){
							getencry=true;

						}
						if((option.equals("network") && value.equals("wan"))){
							getnet=true;

						}
						if((option.equals("device") && value.equals("radio0"))){
							getdev=true;

						}
						if((option.equals("key") )){
							getkey=true;

						}
						if((option.equals("key1") )){
							getkey1=true;

						}
						if((option.equals("ssid") )){
							getssid=true;
							JSONClient.ret_getstassid=value;

						}

						if(getdev && getencry && getkey && getkey1 && getmode && getnet && getssid){
							if(JSONClient.jsonclientdebug)Log.e("JSONRPCHttpClient   ", section);
							wifistakey = section;
							JSONClient.ret_getinfoString="true";
							break;
						}
					}
				}
			}
			if(!(getdev && getencry && getkey && getkey1 && getmode && getnet && getssid))
				JSONClient.ret_getinfoString="false";
		}catch(Exception ex){
		}
		// This check also runs after the catch, so both an exception and a finished scan with no
		// match end with "fail".
		if(!(getdev && getencry && getkey && getkey1 && getmode && getnet && getssid))
			JSONClient.ret_getinfoString="fail";

	}

	// Wraps a value in single quotes so the remote shell treats it as one literal argument
	private static String shellQuote(String value){
		// Each embedded quote becomes a close quote, an escaped quote and a reopen: it's becomes
		// 'it'\''s'. A null value becomes 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

}
