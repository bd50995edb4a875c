package com.torberix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

/**
 * A loading page whose button skips loading and goes straight to the home screen.
 */
public class MainLoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button skip = new Button(this);
		skip.setText("跳过");
		// The only view is the skip button; this screen loads nothing itself and waits for the
		// tap.
		skip.setOnClickListener(new MainLoadRetryListener(this));
		setContentView(skip);
	}

	void skipToMain() {
		startActivity(new Intent().setClassName(this, "com.torberix.LoginMainActivity"));
		// Finished so Back from the home screen does not come here again.
		finish();
	}
}
