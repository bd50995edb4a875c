/*
 * Runs the explorer's PDB info dump for the first parameter's path on a background thread. The
 * work is framed by a parsing message and its removal via message 4, and doInBackground always
 * returns null, so onPostExecute only clears the message.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.chmlib.ChmFile;

class ChmOpenTask extends AsyncTask<String, Void, ChmFile> {
    final TxtExplorer explorer;

    ChmOpenTask(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    protected ChmFile doInBackground(String... params) {
        try {
            this.explorer.dumpPdbInfo(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        this.explorer.postMessage(0, AareadApp.getResourceString(R.string.parsingchm));
    }

    @Override
    protected void onCancelled() {
        this.explorer.postMessage(4, "");
    }

    @Override
    protected void onPostExecute(ChmFile result) {
        this.explorer.postMessage(4, "");
    }
}
