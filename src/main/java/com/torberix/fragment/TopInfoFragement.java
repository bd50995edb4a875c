/*
 * Shows the top lists from the site rules in an expandable list. refresh posts message 0 to a
 * TopInfoHandler, and updateView fills the items list from SiteRuleManager and redraws. The root
 * view is inflated once and reused when the view is recreated. Each onStart refreshes unless the
 * fragment is returning from an activity result.
 */
package com.torberix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.torberix.R;
import com.torberix.rule.SiteRuleManager;
import com.torberix.toplist.TopInfoAdapter;

import java.util.ArrayList;

public class TopInfoFragement extends Fragment {
    private ExpandableListView listView = null;
    private TopInfoAdapter adapter = null;
    private View rootView;
    private TopInfoHandler handler;
    /**
     * The adapter is given this same list object, so entries that updateView adds reach the
     * adapter once it is notified.
     */
    private ArrayList items = new ArrayList();
    private boolean refreshOnStart = true;
    /**
     * Does nothing before onCreateView has made the handler, and any failure while sending is
     * swallowed.
     */
    private void postMessage(int msg, Object obj) {
        try {
            if (handler != null) {
                Message message = handler.obtainMessage(msg, obj);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Any exception, such as a null adapter before the view exists, is caught and ignored.
     */
    final void updateView () {
        try {
            SiteRuleManager.collectInUseTopLists (items);
            adapter.notifyDataSetChanged();
            listView.postInvalidate();
        } catch (Exception e) {}
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept rootView is detached from its old parent before it is returned, since a view can
        // have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView (rootView);
            return rootView;
        } 
           
        rootView = inflater.inflate(R.layout.top_listview, container, false);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        handler = new TopInfoHandler (this);
        listView = (ExpandableListView) rootView.findViewById (android.R.id.list);
        listView.setDrawingCacheEnabled (false);
        listView.setGroupIndicator (null);
        
        adapter = new TopInfoAdapter (getActivity(), items);
        listView.setAdapter (adapter);
        listView.bringToFront();
        return rootView;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        refreshOnStart = false;
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
    }

    public void refresh() {
        postMessage(0, "refresh");
    }

    @Override 
    public void onStart() {
        super.onStart ();
        // returning from an activity result skips one refresh
        if (refreshOnStart)
            refresh();
        // Re-armed after every start, so later starts refresh again.
        refreshOnStart = true;
    }
}
