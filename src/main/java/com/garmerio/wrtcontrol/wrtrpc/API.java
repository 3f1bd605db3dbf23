package com.garmerio.wrtcontrol.wrtrpc;

import android.util.Log;

import com.example.jsonclient.JSONClient;
import com.example.jsonclient.JSONRPCClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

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
			if (setjsonclientdebug) Log.e("20",token+"     tokenlength:"+token.toString().length());
			
			JSONClient.Token = token;				
			Log.v("JSONClient" , token);
			dofactoryDef();
			return token;
		} catch (Exception e) {
			Log.wtf("JSONClient" , e);
		}
		return retString;
	}
	
	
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
			if (setjsonclientdebug) Log.e("20",token+"     tokenlength:"+token.toString().length());
			
			JSONClient.Token = token;				
			Log.v("JSONClient" , token);
			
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
				if(version) NewAddwifi(JSONClient.wifiname, JSONClient.wifipass, setjsonclientdebug);
				else getallwireless();
				
			}else if(((setwifiname==null && setwifipass==null))){
				getInfo();
			}
			return token;
		} catch (Exception e) {
			Log.wtf("JSONClient" , e);
		}
		return retString;
	}
	public String TestAuth(){
		String rettoken="Fucking Fail TestAuth()";
		try {
			Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			client.setConnectionTimeout(JSONClient.timerout);
			client.setSoTimeout(JSONClient.timerout);
			JSONArray jArray = new JSONArray();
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

			String aa = "";
			String bb = keys.next().toString();
			aa += result.getString(bb);

			if(JSONClient.jsonclientdebug)Log.e("", "key: "+bb+" data:  "+aa);
			if(!bb.equals("radio0")){
				if(JSONClient.jsonclientdebug)Log.e("", aa);

				JSONObject user = new JSONObject(aa);      
				Iterator<?> ikuser = user.keys();
				while (ikuser.hasNext()) {

					String aa3 = "";
					String bb3 = ikuser.next().toString();
					aa3 += user.getString(bb3);
					if(JSONClient.jsonclientdebug)Log.e("", "key3: "+bb3+" data3:  "+aa3);
					if((bb3.equals("mode") && aa3.equals("sta"))||(bb3.equals("network") && aa3.equals("wwan")||(bb3.equals("key1") ))){
						if(JSONClient.jsonclientdebug)Log.e("JSONRPCHttpClient   ", bb);
						wifistakey = bb;
						break;
					}
				}
			}
		}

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

	public void ifconfig(){
		try {
			Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			JSONArray jArray = new JSONArray();
			String command="ifconfig";
			String hostname = client.callString(url, "exec", new Object[] {command});
			Log.e(TAG, hostname);

		} catch (Exception e) {
		}    
	}
	public void dofactoryDef(){
		try {
			//client factory default
			Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			String command="firstboot";
			String hostname = client.callString(url, "exec", new Object[] {command});
			Log.e(TAG, hostname);
			JSONClient.ret_factory_defString=hostname;
						
		} catch (Exception e) {
			JSONClient.ret_factory_defString="error";
		}    
	}
	public String setwifiname(String setwifiname,boolean setjsonclientdebug){
		String rettoken="Fucking Fail setwifiname()";
		try {
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/uci?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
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
	public String setwifipass(String setwifipass,boolean setjsonclientdebug){
		String returnpass="Fucking Fail setwifipass()";
		try {
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/uci?auth="+ JSONClient.Token);
			String url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client = JSONRPCClient.create(url, null);
			String  etygString = client.callString(url, "set", new Object[] {"wireless",wifikeyString,"encryption","psk2"});
			if (setjsonclientdebug) Log.e(TAG, "encryption ret :"+etygString);

			String setpass = client.callString(url, "set", new Object[] {"wireless",wifikeyString,"key",setwifipass});
			if (setjsonclientdebug) Log.e(TAG, "set pass ret :"+setpass);

			JSONClient.ret_changepass  = client.callString(url, "commit", new Object[] {"wireless"});
			if (setjsonclientdebug) Log.e(TAG, "commit ret :"+JSONClient.ret_changepass );

			if(etygString.equals("true") && setpass.equals("true") && JSONClient.ret_changepass.equals("true")){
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
			String newString="/sbin/wifissid.sh "+shellQuote(setwifiname); 
			String hostname = client1.callString(url, "exec", new Object[] {newString});

			if (setjsonclientdebug) Log.e(TAG, "set name  ret :"+hostname+":"+hostname.length());
			if(hostname.indexOf("fully", 0)==0 ){
				returnpass="false";
				JSONClient.ret_changename ="false";
			}
			else {
				//commit by rebooting the device
				newString="reboot -f";
				returnpass="true";
				JSONClient.ret_changename ="true";
				hostname = client.callString(url, "exec", new Object[] {newString});

			}

		} catch (Exception e) {
			// the reboot that commits a change may drop the connection: that is no failure
			if (!returnpass.equals("true")) JSONClient.ret_changename ="false";
		}
		return returnpass;
	}

	public String NewSetWIFIpass(String setwifipass,boolean setjsonclientdebug){
		String returnpass="Fucking Fail setwifipass()";
		try {
			String command;
			String url;
			if (setjsonclientdebug) Log.e(TAG, "http://"+JSONClient.HOST+"/cgi-bin/luci/rpc/sys?auth="+ JSONClient.Token);
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/uci?auth=" + JSONClient.Token;
			// Create JSONRPCClient with baseurl
			JSONRPCClient client1 = JSONRPCClient.create("http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token, null);

			JSONClient.getoldwifipass = client1.callString(url, "get", new Object[] {"wireless",wifikeyString,"key"});
			if (setjsonclientdebug) Log.e(TAG, "oldname length :  "+JSONClient.getoldwifipass.length());
			url = "http://" + JSONClient.HOST + "/cgi-bin/luci/rpc/sys?auth=" + JSONClient.Token; 

			command="/sbin/wifipasswd.sh "+shellQuote(setwifipass);
			String hostname = client1.callString(url, "exec", new Object[] {command});

			if (setjsonclientdebug) Log.e(TAG, "set pass  ret :"+hostname+":"+hostname.length());
			if(hostname.indexOf("fully", 0)==0 ){
				returnpass="false";
				JSONClient.ret_changepass ="false";
			}
			else {
				//commit by rebooting the device
				command="reboot -f";
				returnpass="true";
				JSONClient.ret_changepass ="true";
				hostname = client1.callString(url, "exec", new Object[] {command});

			}

		} catch (Exception e) {
			// the reboot that commits a change may drop the connection: that is no failure
			if (!returnpass.equals("true")) JSONClient.ret_changepass ="false";
		}
		return returnpass;
	}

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
			String hostname = client1.callString(url, "exec", new Object[] {command});

			if (setjsonclientdebug) Log.e(TAG, "addwifi  ret :"+hostname+":"+hostname.length());
			if(hostname.indexOf("fully", 0)==0 ){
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
			url = "http://" + JSONClient.HOST + ":8001/goform/WifiInfo";
			Log.e(TAG, "getallwifi:"+retone.length()+":"+retone);
			JSONClient.getallwifiString=retone;

		} catch (Exception e) {
		}
	}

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

			while (keys.hasNext() && !(getdev && getencry && getkey && getkey1 && getmode && getnet && getssid)) {

				String aa = "";
				String bb = keys.next().toString();
				aa += result.getString(bb);

				if(!bb.equals("radio0")){
					if(JSONClient.jsonclientdebug)Log.e("", aa);
					getmode=getnet=getencry=getkey1=getkey=getdev=getssid=false;

					JSONObject user = new JSONObject(aa);      
					Iterator<?> ikuser = user.keys();
					while (ikuser.hasNext()) {

						String aa3 = "";
						String bb3 = ikuser.next().toString();
						aa3 += user.getString(bb3);
						if(JSONClient.jsonclientdebug)Log.e("", "key3: "+bb3+" data3:  "+aa3);
						if((bb3.equals("mode") && aa3.equals("sta"))){
							getmode=true;

						}
						if((bb3.equals("encryption") && aa3.equals("psk2"))){
							getencry=true;

						}
						if((bb3.equals("network") && aa3.equals("wan"))){
							getnet=true;

						}
						if((bb3.equals("device") && aa3.equals("radio0"))){
							getdev=true;

						}
						if((bb3.equals("key") )){
							getkey=true;

						}
						if((bb3.equals("key1") )){
							getkey1=true;

						}
						if((bb3.equals("ssid") )){
							getssid=true;
							JSONClient.ret_getstassid=aa3;

						}

						if(getdev && getencry && getkey && getkey1 && getmode && getnet && getssid){
							if(JSONClient.jsonclientdebug)Log.e("JSONRPCHttpClient   ", bb);
							wifistakey = bb;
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
		if(!(getdev && getencry && getkey && getkey1 && getmode && getnet && getssid))
			JSONClient.ret_getinfoString="fail";

	}

	// Wraps a value in single quotes so the remote shell treats it as one literal argument
	private static String shellQuote(String value){
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

}
