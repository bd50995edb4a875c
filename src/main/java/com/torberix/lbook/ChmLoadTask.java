/*
 * Opens and loads the CHM file at the first parameter's path on a background thread, showing a
 * parsing message before the work and clearing it with message 4 afterwards or on cancellation. On
 * success it checks whether a book folder named after the CHM already exists: if so, the explorer
 * shows its options dialog; otherwise the import starts at once under that name.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.chmlib.ChmFile;
import com.torberix.download.BookFileUtil;

class ChmLoadTask extends AsyncTask<String, Void, ChmFile> {
    final TxtExplorer explorer;

    ChmLoadTask(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    protected ChmFile doInBackground(String... params) {
        try {
            ChmFile chmFile = new ChmFile(params[0]);
            chmFile.load();
            return chmFile;
        } catch (Exception e) {
            e.printStackTrace();
            // A load failure yields null, which onPostExecute treats as nothing to import.
            return null;
        }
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
        if (result != null) {
            try {
                String bookName = result.getName();
                if (BookFileUtil.directoryExists(bookName)) {
                    this.explorer.showChmOptions(result, bookName);
                } else {
                    this.explorer.startChmImport(result, bookName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.explorer.postMessage(4, "");
            }
        }
    }
}
