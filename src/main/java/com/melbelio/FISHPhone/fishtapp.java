package com.melbelio.FISHPhone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The tapping information screen opened from fishwarn. fishwarn finished itself, so back opens it
 * again. fishusage is the same screen with the usage picture.
 */
public class fishtapp extends Activity implements View.OnClickListener {
	private final int layoutId;
	private final int backId;
	private Button backButton;

	public fishtapp() {
		this(R.layout.fishphonechick, R.id.tappbackbtn);
	}

	protected fishtapp(int layoutId, int backId) {
		this.layoutId = layoutId;
		this.backId = backId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		backButton = (Button) findViewById(backId);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backId) {
			startActivity(new Intent(this, fishwarn.class));
			finish();
		}
	}
}
