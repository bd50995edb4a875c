/*
 * Copies the check box state into the dialog's allowRepeat and persists it through saveRepeat.
 * Once an adapter exists, it switches the adapter's edit mode to match.
 */
package com.torberix.fragment;

import android.widget.CompoundButton;

class RepeatCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AssortDialog owner;

    RepeatCheckListener(AssortDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.owner.allowRepeat = isChecked;
        this.owner.saveRepeat();

        if (this.owner.adapter != null)
            this.owner.adapter.setEditMode(this.owner.allowRepeat);
    }
}
