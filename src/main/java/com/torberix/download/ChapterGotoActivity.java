/*
 * Shows an edit field prefilled with the "maxposition" extra, with a cancel button and a goto
 * button wired to listener objects that receive this activity. returnPosition hands the value of
 * currentPosition back to the caller and closes the screen.
 */
package com.torberix.download;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

public class ChapterGotoActivity extends BaseActivity {
	/**
	 * Read by returnPosition but never assigned in this class, so it stays at its default of 0
	 * unless something that holds this activity sets it.
	 */
	int currentPosition;
	int maxPosition;

	private void bindButtons(){
		Button prevbutton = (Button)findViewById(R.id.cancelbutton);
		prevbutton.setOnClickListener(new CancelButtonListener(this));
		
		Button nextbutton = (Button)findViewById(R.id.gotobutton);
		nextbutton.setOnClickListener( new GotoButtonListener(this));
	}
	
	final void returnPosition(){
		Bundle bundle = new Bundle();
		bundle.putInt("position", currentPosition);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		// -1 is the value of Activity.RESULT_OK, so the caller sees a successful result carrying
		// "position".
		setResult( -1, mIntent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.gotochapterrowlayout);
         setTitle("请输入章节数");
         Bundle bundle = this.getIntent().getExtras();
        maxPosition = bundle.getInt("maxposition");
        EditText edittext = (EditText)findViewById(R.id.chapterpositionText);
        // The field starts at the highest allowed chapter, for example "12" when maxposition is
        // 12.
        edittext.setText("" + maxPosition);
        bindButtons();
     }
	
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.RootView));
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityWindow(this);
	}
}
