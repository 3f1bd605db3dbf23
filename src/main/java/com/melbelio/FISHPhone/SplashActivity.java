package com.melbelio.FISHPhone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public class SplashActivity extends Activity {
	
	private static final long SPLASH_DELAY_MILLIS = 3000;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// After 3000 ms goHome runs on the main thread; the posted runnable is never removed, so
		// it runs even if this screen was left earlier.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				goHome();
			}
		}, SPLASH_DELAY_MILLIS);
	}

	private void goHome() {
		Intent intent = new Intent(this, fishwarn.class);
		// finish() takes the splash off the back stack, so BACK from fishwarn cannot return here.
		startActivity(intent);
		finish();
	}
	 // Swallows every key except HOME while the splash screen is shown
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean b = true;
		 if(keyCode == KeyEvent.KEYCODE_HOME){
			 Log.i("dd", "homekeydown");
			 b = super.onKeyDown(keyCode, event);
		 }else{
			 if(keyCode == KeyEvent.KEYCODE_BACK){
				 int repanum = event.getRepeatCount();
				 
			 }
		 }
		 return b;
	 }	
}
