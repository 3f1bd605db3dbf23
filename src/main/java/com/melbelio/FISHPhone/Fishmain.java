package com.melbelio.FISHPhone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sf.media.ExitApplication;

/**
 * The main menu: connect to the device's Wi-Fi, read the operating instructions, or change the
 * device's settings.
 */
public class Fishmain extends Activity implements View.OnClickListener {
	/**
	 * The device's address, pinged by every screen before it talks to the device. The system
	 * property fishphone.device points it at another host.
	 */
	public static String cmdChannelIP = System.getProperty("fishphone.device", "192.168.11.124");
	private Button connectButton;
	private Button operationButton;
	private Button systemButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fishmain);
		connectButton = (Button) findViewById(R.id.btn_main_connect);
		operationButton = (Button) findViewById(R.id.btn_main_operation);
		systemButton = (Button) findViewById(R.id.btn_main_system);
		connectButton.setOnClickListener(this);
		operationButton.setOnClickListener(this);
		systemButton.setOnClickListener(this);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_connect:
			// getwifilist reads "viewno" when it leaves
			Intent intentwifi = new Intent(this, getwifilist.class);
			Bundle bundle = new Bundle();
			bundle.putString("viewno", "main");
			intentwifi.putExtras(bundle);
			startActivity(intentwifi);
			break;
		case R.id.btn_main_operation:
			// "2" loads the instructions page, and its BACK returns here
			Intent intentweb = new Intent(this, fishwebview.class);
			Bundle bundleweb = new Bundle();
			bundleweb.putString("viewno", "2");
			intentweb.putExtras(bundleweb);
			startActivity(intentweb);
			break;
		case R.id.btn_main_system:
			startActivity(new Intent(this, FishSettingview.class));
			break;
		}
	}
}
