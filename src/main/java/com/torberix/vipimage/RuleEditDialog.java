/*
 * Full-screen editor for one rule's name, expression and replacement, plus a fourth field filled
 * with text supplied by the caller. bindRule() shows the dialog and fills the fields. Both buttons
 * close it through cancel(), which runs any dismiss listener the caller set, and only OK writes
 * the trimmed texts into the rule first.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torberix.FullScreenDialog;
import com.torberix.style.ReadStyle;

public class RuleEditDialog extends FullScreenDialog
{
	private EditText nameEdit;
	private EditText expressEdit;
	private EditText replaceEdit;
	private EditText hintEdit;
	private Activity activity2;
	private ReplaceRule rule;
	private ImageButton cancelButton;
	private ImageButton okButton;

	public RuleEditDialog(Context ctx, int themeId)
	{
		super(ctx, themeId);
		this.activity2 = (Activity)ctx;
	}

	final void saveAndClose()
	{
		// Trimming turns a whitespace-only expression into an empty one, and update() then sets
		// the rule's pattern to null.
		String newName = nameEdit.getText().toString().trim();
		String newExpression = expressEdit.getText().toString().trim();
		String newReplacement = replaceEdit.getText().toString().trim();
		if( this.rule != null )
			rule.update(newName, newExpression, newReplacement);
		cancel();
	}

	public void bindRule(ReplaceRule rule, String hint)
	{
		this.rule = rule;
		// show() must come first: the fields are looked up in onCreate(), which runs on the first
		// show, so setting text before it would hit null fields.
		show();
		if( this.rule != null )
		{
			nameEdit.setText(this.rule.name);
			expressEdit.setText(this.rule.expression);
			replaceEdit.setText(this.rule.replacement);
			// A null hint leaves the fourth field as it was.
			if( hint != null )
				hintEdit.setText(hint);
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2130968639);
		ReadStyle.applyBackColor(findViewById(2131558648));
		nameEdit = (EditText)findViewById(2131558565);
		expressEdit = (EditText)findViewById(2131558653);
		replaceEdit = (EditText)findViewById(2131558654);
		hintEdit = (EditText)findViewById(2131558655);
		cancelButton = (ImageButton)findViewById(2131558651);
		okButton = (ImageButton)findViewById(2131558650);
		ReadStyle.applyImageDrawable(cancelButton, "bottom_return");
		ReadStyle.applyImageDrawable(okButton, "bottom_ok");
		cancelButton.setOnClickListener(new CancelClickListener(this));
		okButton.setOnClickListener(new OkClickListener(this));
		setFullScreen();
		getWindow().clearFlags(131072);
		AppSettings.applyFullscreen(activity.getWindow(), AppSettings.fullScreen, false, false);
	}
}
