/*
 * List activity that shows the chapters found by the application's shared TxtChapterParser and
 * returns the picked chapter's path and position to its caller as an OK result. onCreate takes the
 * parser and its chapter list from the application; onResume registers an EditCallbackImpl on the
 * parser and creates the adapter once, while onStop, onDestroy and returnResult clear that
 * callback. A dialog shows the parser's current chapter pattern for editing with confirm, reset
 * and cancel buttons; jumpToChapter restarts parsing with the adapter detached, and refreshList
 * attaches it again.
 */
package com.torberix.lbook;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;
import com.torberix.style.UiStyle;
import com.torberix.util.Logger;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

public class ChapterExplorerActivity extends BaseListActivity {
    /**
     * Chapter list taken from the parser and given to the adapter; onListItemClick reads it by row
     * position.
     */
    private ArrayList chapters;
    ChapterListAdapter2 adapter;
    private ListView listView = null;
    /**
     * Row to select and scroll to, read from the "chapterindex" extra with 0 as the default.
     */
    private int chapterIndex = 0;
    TxtChapterParser parser;

    /**
     * Restarts the parser on the given path and detaches the adapter from the list; refreshList
     * sets it again.
     */
    final void jumpToChapter(String chapterPath)
    {
        parser.startNewParser(chapterPath);
        adapter.notifyDataSetChanged();
        setListAdapter(null);
        listView.postInvalidate();            
    }

    /**
     * Returns the chapter path under "chapter" and its offset under "position"; the parser's
     * callback is cleared before finishing so it no longer calls into this activity.
     */
    private void returnResult(String chapter, long pos)
    {
        Bundle bundle = new Bundle();
        bundle.putString("chapter", chapter);
        bundle.putLong("position", pos);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        parser.setEditCallBack(null);
        this.finish();
    }
    
    /**
     * Reattaches the adapter and highlights, focuses and scrolls to chapterIndex.
     */
    final void refreshList()
    {
        Logger.debug("yywview", "refresh  list");
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);
        adapter.setSelectedPosition(chapterIndex);
        listView.requestFocus();
        listView.bringToFront();
        listView.setSelection(chapterIndex);
        try {
            listView.postInvalidate();
        } catch(Exception ex) {
        }
        
    }
    
    /**
     * Does nothing without a parser. Button ids -1, -3 and -2 are AlertDialog's positive, neutral
     * and negative buttons.
     */
    public void showRegexDialog()
    {
        if (parser == null)
            return;
        EditText et = new EditText(this);
        et.setText(parser.getCurrentReg());
        AlertDialog alertDialog = (new android.app.AlertDialog.Builder(this)).create();
        alertDialog.setTitle(AareadApp.getResourceString(R.string.chaptertext));
        alertDialog.setView(et, 10, 10, 10, 10);
        alertDialog.setButton(-1, AareadApp.getResourceString(R.string.confirm), new InputConfirmClickListener(this, et));
        alertDialog.setButton(-3, AareadApp.getResourceString(R.string.reset), new ResetRegDialogClickListener(this, et));
        alertDialog.setButton(-2, AareadApp.getResourceString(R.string.cancel), new CancelDialogClickListener(this));
        alertDialog.show();
        // Buttons exist only after show, so the neutral button's listener is replaced here; a
        // listener set through setButton closes the dialog on click, and this replacement does
        // not.
        Button reset_bt = alertDialog.getButton(-3);
        reset_bt.setOnClickListener(new ResetRegClickListener(this, et));
    }
    
    @Override
    protected void doLastFill()
    {    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppSettings.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chlist);
        JsonObject style = UiStyle.loadUiWindow(this, getWindow(), 
                R.id.chlist_layout, R.id.main_top, R.id.topic,
                android.R.id.list, 2131558463);
        UiStyle.applyButtonWindow(this, getWindow(),
                style, UiStyle.returnButtonKey, R.id.btnreturn);

        Button btn = (Button)findViewById(R.id.btnreturn);
        btn.setOnClickListener(new FinishActivityClickListener(this));

        ((TextView)findViewById(R.id.topic)).setText(
            AareadApp.getResourceString(R.string.chapterread));
        ImageButton btn_reg =(ImageButton)findViewById(R.id.textview);
        btn_reg.setVisibility(View.VISIBLE);
        btn_reg.setOnClickListener(new ChapterClickListener(this));
        // The starting intent must carry extras, because getExtras is read here without a check.
        chapterIndex = getIntent().getExtras().getInt("chapterindex", 0);
        // When the application has no parser, chapters stays null and onResume sets up no list.
        parser = ((AareadApp)getApplicationContext()).getChapterParser();
        if(parser != null) {
            chapters = parser.getChapters();
        }
        listView = getListView();
        listView.setOnItemLongClickListener(new EmptyItemLongClickListener(this));
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(chapters != null) {
            chapters = null;
        }
        // The parser may be null if none was set when onCreate ran.
        if(parser != null) {
            parser.setEditCallBack(null);
        }
        parser = null;
        if(listView != null) {
            listView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Each item is a ReadPosition; its path and position become the activity's result.
        ReadPosition readPos = (ReadPosition)chapters.get(position);
        returnResult(readPos.path, readPos.position);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if(chapters!= null) {
            // The callback is registered on every resume because onStop clears it.
            parser.setEditCallBack(new EditCallbackImpl(this));
            // The adapter is created only once; later resumes only reselect chapterIndex.
            if(adapter == null) {
                adapter = new ChapterListAdapter2(
                    this, R.layout.chapterrow, chapters);
                setListAdapter(adapter);
            }
            adapter.setSelectedPosition(chapterIndex);
            listView.requestFocus();
            listView.bringToFront();
            listView.setSelection(chapterIndex);
            try {
                listView.postInvalidate();
            } catch(Exception ex) {
            }
        }
        AppSettings.applyActivitySettings(this, UiStyle.lightStatusOn);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        if(parser != null) {
            parser.setEditCallBack(null);
        }
    }
    
}
