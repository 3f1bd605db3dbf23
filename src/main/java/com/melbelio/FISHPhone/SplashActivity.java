package com.melbelio.FISHPhone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public class SplashActivity extends Activity {
	
	private static final long SPLASH_DELAY_MILLIS = 3000;
	private final Handler handler = new Handler();
	private final Runnable goHome = new Runnable() {
		@Override
		public void run() {
			goHome();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// After 3000 ms goHome runs on the main thread, unless this screen was left first: it is
		// taken back when the screen stops, and the 3000 ms begin again when it comes back.
		handler.postDelayed(goHome, SPLASH_DELAY_MILLIS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(goHome);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		handler.postDelayed(goHome, SPLASH_DELAY_MILLIS);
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
