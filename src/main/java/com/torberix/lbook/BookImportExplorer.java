/*
 * List activity for browsing storage and importing a backup archive ending in .aaback. It opens at
 * a folder from the intent, the app folder, or a list of storage roots; browseDirectory and
 * showFiles rebuild the shared fileItems list as a parent header row followed by subfolders and
 * backup files, sorted by the inherited selectedIndex. Picking a backup opens a confirmation
 * dialog, importArchive starts a BookImportThread, and unzipArchive extracts an archive into a
 * folder, restoring preferences through importConfig when the backed-up config file is among its
 * entries. Work off the main thread can report text through postMessage, which sends it to the
 * handler.
 */
package com.torberix.lbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;
import com.torberix.config.FileItem;
import com.torberix.config.FileListAdapter;
import com.torberix.download.BookTool;
import com.torberix.style.ExplorerActivityStyle;
import com.torberix.util.DateComparator;
import com.torberix.util.NameComparator;
import com.torberix.util.SizeComparator;
import com.torberix.util.StorageUtil;
import com.torberix.util.StorageVolume;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BookImportExplorer extends BaseListActivity {
    
    /**
     * Backing list of the FileListAdapter; it is cleared and refilled for every folder or roots
     * view, and the adapter is notified after each change.
     */
    private List fileItems = null;
    private TextView pathView = null;
    /**
     * Parent of the folder on screen, and null on the roots list or at the filesystem root; goBack
     * opens it as the next folder up.
     */
    private String currentDir = null;
    private FileListAdapter fileAdapter;
    private Locale locale = Locale.getDefault();

    private ProgressDialog progressDialog = null;
    /**
     * Set by confirmImport to the archive awaiting the user's answer.
     */
    private String pendingPath = null;
    /**
     * Path of the folder on screen, and null on the roots list; isHiddenRoot checks it to decide
     * whether going up shows the roots instead of a real parent.
     */
    private String currentPath = null;
    /**
     * postMessage packs its text and id into messages for this handler.
     */
    final Handler handler = new ImportExplorerHandler(this);
    
    DecimalFormat sizeFormat = new DecimalFormat("###0.0");
    /**
     * Volumes reported by StorageUtil; each non-null one is listed as a root and counts as a
     * hidden root.
     */
    private List storageVolumes; 
    
    /**
     * Parent of the system data directory, offered as the local-storage root; null when it cannot
     * be resolved.
     */
    private String dataDirPath = null;
    /**
     * Primary external storage path while mounted; initPaths clears it when unmounted or when a
     * volume already has the same path, so no root is listed twice.
     */
    private String externalPath = null;

    /**
     * Packs the text under "msg" and the id under "msgid" in a Bundle and sends it to the handler;
     * any exception is swallowed, so calling this never throws.
     */
    void postMessage(int id, String msg)
    {
        try {
            if(handler != null) {
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                bundle.putInt("msgid", id);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        } catch(Exception ex) {
        }
    }
    
    /**
     * Copies the JSON array named "bgconfig" plus the id, e.g. "bgconfig3" for id 3, into the
     * SharedPreferences file of the same name. Each element gives a key, a value and a type code
     * that picks the editor's put method, with unknown codes stored as strings. A missing or empty
     * array leaves the file untouched, and an error partway through is printed and skips the
     * commit, so nothing from that array is saved.
     */
    private void restoreBgConfig(JsonObject obj, int currentBgId)
    {
        String name = "bgconfig" + currentBgId;
        try {
            JsonArray array = obj.getJsonArray(name);
            if(array == null || array.length() == 0) {
                return;
            }
            SharedPreferences.Editor editor = super.getSharedPreferences(name, MODE_PRIVATE).edit();        
            for(int i=0; i<array.length(); i++) {
                JsonObject config = array.getJsonObject(i);
                // type: 0 string, 1 int, 2 boolean, 3 float, 4 long
                switch(config.getInt("type")) {
                case 2:
                    editor.putBoolean(config.getString("key"), config.getBoolean("value"));
                    break;
                case 3:
                    editor.putFloat(config.getString("key"), (float)config.getDouble("value"));
                    break;
                case 1:
                    editor.putInt(config.getString("key"), config.optInt("value"));
                    break;
                case 4:
                    editor.putLong(config.getString("key"), config.getLong("value"));
                    break;
                case 0:
                default:
                    editor.putString(config.getString("key"), config.getString("value"));
                    break;
                }
            }
            editor.commit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the folder in the inherited lastFill so doLastFill can redraw it, then lists it with
     * its parent as the up target; at the filesystem root getParent is null, which leaves
     * currentDir null.
     */
    private void browseDirectory(File file)
    {
        lastFill = file;
        File[] array = AppSettings.listBookFiles(file);
        showFiles(file.getParent(), file.getPath(), array);
    }

    /**
     * Rebuilds the list for path: a header row pointing at parent comes first, then the entries of
     * array sorted by selectedIndex (0 name, 1 size, 2 date, any other value keeps listing order).
     * Only folders and names ending in .aaback, compared case-insensitively, are kept, and names
     * starting with "._" are dropped. A null path returns before anything changes.
     */
    private void showFiles(String parent, String path, File[] array)
    {
        if(path == null) return;
        currentDir = parent;
        pathView.setText(path);
        pathView.postInvalidate();
        currentPath = path;
        if(fileItems.size() > 0) {
            fileItems.clear();
            fileAdapter.notifyDataSetChanged();
        }
        // The header row carries the parent path; onListItemClick shows the roots instead when the
        // folder on screen is a hidden root.
        FileItem item = new FileItem();
        item.name = AareadApp.getResourceString(R.string.parentdir);
        item.path = parent;
        item.isFile = false;
        item.isHeader = true;
        fileItems.add(item);
        if(array != null) {
            Comparator comparator;
            if(selectedIndex == 0) {
                comparator = new NameComparator();
                Arrays.sort(array, comparator);
            } else if(selectedIndex == 1) {
                comparator = new SizeComparator();
                Arrays.sort(array, comparator);
            } else if(selectedIndex == 2) {
                comparator = new DateComparator();
                Arrays.sort(array, comparator);
            }
            for(int i=0;i<array.length;i++) {
                FileItem fileItem = new FileItem();
                fileItem.name = array[i].getName();
                fileItem.path = array[i].getPath();
                fileItem.isFile = array[i].isFile();
                if(fileItem.isFile) {
                    // Size in KB with one decimal; below 600 KB it is shown in K, otherwise in M,
                    // e.g. 1536 bytes gives 1.5 and "1.5K", while 1,048,576 bytes gives 1024 KB
                    // and "1.0M".
                    double size = (double)array[i].length()/1024;
                    if( size < 600) {
                        fileItem.sizeText = sizeFormat.format(size) + "K";
                    } else {
                        fileItem.sizeText = sizeFormat.format(size/1024) + "M";
                    }
                    fileItem.dateText = BookTool.timeFormat("%F %H:%M", 
                           array[i].lastModified());
                    
                }
                // Size and date were filled for every file above, but only folders and backup
                // archives reach the list.
                if(array[i].isDirectory() || fileItem.name.toLowerCase().endsWith(".aaback")) {
					if(!fileItem.name.startsWith("._")) {
						fileItems.add(fileItem); 
					}
                }
            }
        }
        
        // After the refill the first row, the header, is selected and focused, so list navigation
        // starts from the top.
        fileAdapter.notifyDataSetChanged();
        fileAdapter.setSelectedPosition(0);
        getListView().invalidate();
        getListView().requestFocus();
        getListView().requestFocusFromTouch();
        getListView().bringToFront();
        getListView().setSelection(0);
        getListView().setSelected(true);
        getListView().postInvalidate();       
        
    }

    /**
     * Records the chosen archive and opens a confirm/cancel dialog; the confirm button's listener
     * is given the path directly.
     */
    private void confirmImport(String filePath)
    {
        pendingPath = filePath;
        AlertDialog alertDialog = new AlertDialog.Builder(BookImportExplorer.this).setTitle(
                                                      AareadApp.getResourceString(R.string.hint)).setMessage(
                                                      AareadApp.getResourceString(R.string.bookimp)).setPositiveButton(
                                                      AareadApp.getResourceString(R.string.confirm), new ImportConfirmListener(this, filePath)).setNegativeButton(
                                                      AareadApp.getResourceString(R.string.cancel), new CancelDialogListener(this)
                                                  ).create();
        alertDialog.show();
    }

    private void closeExplorer()
    {
        finish();
    }

    /**
     * Starts a BookImportThread for the archive and returns at once; a failure to create or start
     * the thread is only printed.
     */
    final void importArchive(String path)
    {
        try {
            BookImportThread thread = new BookImportThread(this, path);
            thread.start();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Relists lastFill with the current sort order; before any folder has been browsed it does
     * nothing.
     */
    @Override
    protected void doLastFill()
    {
        if (lastFill != null) {
            File[] aFiles = AppSettings.listBookFiles(lastFill);
            showFiles(lastFill.getParent(), lastFill.getPath(), aFiles);
        }
    }
    
    /**
     * Reads the backup config JSON from the app folder and writes its "data" array into the
     * "aareaderconfig" preferences, using the same type codes as restoreBgConfig, then restores
     * the files bgconfig1 to bgconfig6. AppSettings reloads all preferences afterwards whether or
     * not the file exists, unless something earlier has thrown.
     */
    private void importConfig()
    {
        String configPath = AppSettings.appPath + "/" + 
                            AppSettings.backupConfigFile;
        try {
            File file = new File(configPath);
            FileInputStream fis;
            BufferedInputStream bis;
            if(file.exists()) {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);
                JsonObject obj = new JsonObject(bis);
                SharedPreferences.Editor editor = getSharedPreferences("aareaderconfig", MODE_PRIVATE).edit();
                // If "data" cannot be read, the resulting exception jumps to the outer catch,
                // skipping the commit, the background restores and the reload.
                JsonArray array = obj.getJsonArray("data");
                for(int i=0; i<array.length(); i++) {
                    JsonObject config = array.getJsonObject(i);
                    // type: 0 string, 1 int, 2 boolean, 3 float, 4 long
                    switch(config.getInt("type")) {
                    case 2:
                        editor.putBoolean(config.getString("key"), config.getBoolean("value"));
                        break;
                    case 3:
                        editor.putFloat(config.getString("key"), (float)config.getDouble("value"));
                        break;
                    case 1:
                        editor.putInt(config.getString("key"), config.optInt("value"));
                        break;
                    case 4:
                        editor.putLong(config.getString("key"), config.getLong("value"));
                        break;
                    case 0:
                    default:
                        editor.putString(config.getString("key"), config.getString("value"));
                        break;
                    }
                }
                editor.commit();
                // Each background id from 1 to 6 is restored in its own try, so a failure for one
                // id does not stop the rest.
                for(int i=1; i<=6; i++) {
                    try {
                        restoreBgConfig(obj, i);
                    } catch(Exception ex) {
                    }
                }
                bis.close();
                fis.close();
            }
            AppSettings.loadAllPreferences(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * True for null and for any path listed as a storage root (data-directory parent, primary
     * external storage or a volume). At such a path the header row and the back key lead to the
     * roots list rather than the real parent folder.
     */
    private boolean isHiddenRoot(String path)
    {
        if(path == null) return true;
        if(path.equals(dataDirPath)) {
            return true;
        }
        if(path.equals(externalPath)) {
            return true;
        }
        if(storageVolumes == null) {
            return false;
        }
        for(int i=0; i<storageVolumes.size(); i++) {
            StorageVolume volume = (StorageVolume)storageVolumes.get(i);
            if(volume != null && volume.path.equals(path)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Resolves the three sources of roots; it must run before the first listing, because showRoots
     * and isHiddenRoot read these fields.
     */
    private void initPaths()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {    
            externalPath = null;
        }
        storageVolumes = StorageUtil.getStorageVolumes(getApplicationContext());
        if(externalPath != null && storageVolumes != null) {
            for(int i=0; i<storageVolumes.size(); i++) {
                StorageVolume volume = (StorageVolume)storageVolumes.get(i);
                if(volume != null && volume.path.equals(externalPath)) {
                    externalPath = null;
                    break;
                }
            }
        }
        
        try {
            // Any failure here, such as a null parent, only sets dataDirPath to null, which leaves
            // the local-storage root out.
            dataDirPath = Environment.getDataDirectory().getParentFile().getAbsolutePath();
        } catch(Exception ex) {
            dataDirPath = null;
            ex.printStackTrace();
        }
    }
    
    /**
     * Replaces the list with one row per root: local storage, then external storage, then each
     * volume under its label, skipping null sources and adding no header row. currentDir and
     * currentPath become null, which goBack reads as being on the roots list.
     */
    private void showRoots()
    {
        FileItem item;
        pathView.setText("");
        if(fileItems.size() > 0) {
            fileItems.clear();
            fileAdapter.notifyDataSetChanged();
        }
        currentDir = null;
        currentPath = null;
        if(dataDirPath != null) {
            item = new FileItem();
            item.name = AareadApp.getResourceString(R.string.local_storage);
            item.path = dataDirPath;
            item.isFile = false;
            fileItems.add(item);
            fileAdapter.notifyDataSetChanged();
            getListView().postInvalidate();
        }    
        if(externalPath != null) {
            item = new FileItem();
            item.name = AareadApp.getResourceString(R.string.external_storage);
            item.path = externalPath;
            item.isFile = false;
            fileItems.add(item);
            fileAdapter.notifyDataSetChanged();
            getListView().postInvalidate();
            
        }
        
        if(storageVolumes != null) {
            for(int i=0; i<storageVolumes.size(); i++) {
                StorageVolume volume = (StorageVolume)storageVolumes.get(i);
                if(volume != null) {
                    item = new FileItem();
                    item.name = volume.label;
                    item.path = volume.path;
                    item.isFile = false;
                    fileItems.add(item);
                    fileAdapter.notifyDataSetChanged();
                    getListView().postInvalidate();
                }
            }
        }
    }
    
    /**
     * Back navigation: inside an ordinary folder it opens the parent folder, doing nothing if that
     * is not a directory. At a hidden root, or at the filesystem root where currentDir is null but
     * currentPath is not, it shows the roots; on the roots list, with both null, it closes the
     * activity.
     */
    private void goBack()
    {
        if(currentDir != null) {
            if(!isHiddenRoot(currentPath)) {
                File file = new File(currentDir);
                if(file.isDirectory()) {
                    browseDirectory(file);
                }
                return;
            }
        } else if(currentPath == null) {
            finish();
            return;
        }
        showRoots();
    }
   
    /**
     * Cancels the progress dialog if it is showing, then finishes the activity.
     */
    public void dismissAndFinish()
    {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        closeExplorer();
    }

    /**
     * Creates the spinner dialog once and reuses it afterwards, updating only its message; the
     * user can cancel it with the back key.
     */
    public void showProgress(String msg)
    {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(msg);
        if(progressDialog.isShowing()) {
            ;
        }
        progressDialog.show();
    }
    
    
    
    /**
     * Extracts each zip entry into targetFolder by plain string joining, so targetFolder must end
     * with a separator, e.g. "/books/" plus "a/b.txt". Each folder entry posts a message with id
     * 0. A file entry whose parent folder does not exist makes FileOutputStream throw, so it needs
     * an earlier folder entry. Any exception returns false; the config is imported only after
     * every entry has been written.
     */
    public boolean unzipArchive(String targetFolder, String archive)
    {
        try
        {
            FileInputStream fis = new FileInputStream(archive);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            // One 1 KB copy buffer is reused for every entry.
            byte buffer[] = new byte[1024];
            boolean configFound = false;
            while((entry = zis.getNextEntry()) != null) { 
                String name = entry.getName();
                // skip entries that would escape the target folder
                if(name.contains("..")) {
                    zis.closeEntry();
                    continue;
                }
                if(entry.isDirectory()) {
                    (new File(targetFolder + name)).mkdirs();
                    postMessage(0, AareadApp.getResourceString(R.string.importmsg) + name);
                } else {
                    // Only an entry whose full name equals the config file name counts.
                    if(name.equals(AppSettings.backupConfigFile)) {
                        configFound = true;
                    }           
                    FileOutputStream fos = new FileOutputStream(targetFolder + name);
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                }
                zis.closeEntry();
            }
            zis.close();
            if(configFound) {
                importConfig();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only cancels the dialog; the object is kept for showProgress to reuse.
     */
    public void hideProgress()
    {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * The theme is applied before super.onCreate so it is in force when the window is set up. The
     * start folder is the intent's "filepath" extra, or the app folder when it is absent; "/" or a
     * folder that does not exist opens the roots list instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppSettings.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookexplorer);
        ExplorerActivityStyle.apply(this, getWindow());
        pathView = (TextView)findViewById(R.id.id_pathview);
        fileItems = new ArrayList();
        fileAdapter = new FileListAdapter(this, R.layout.file_row, fileItems);
        setListAdapter(fileAdapter);
        initPaths();
        TextView title = (TextView)findViewById(R.id.topic);
        ImageButton btn = (ImageButton)findViewById(R.id.btnreturn);
        btn.setOnClickListener(new BookImportExitListener(this));
        ImageButton sort = (ImageButton)findViewById(R.id.sort);
        sort.setOnClickListener(new ShowSortDialogListener(this));
        Bundle bundle = getIntent().getExtras(); 
        title.setText(AareadApp.getResourceString(R.string.importtitle));
        String path = (String)bundle.getString("filepath");
        if (path == null) {
            path = AppSettings.appPath;
        }
        if(!path.equals("/")) {
            File file = new File(path);
            if(file.exists()) {
                browseDirectory(file);
                return;
            }
        }
        showRoots();
    }
    
    /**
     * Back is always consumed; only its first down event, with repeat count 0, navigates, so
     * holding the key moves up one level, not several.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
               goBack();
            }
            return true;
        } 
        return super.onKeyDown(keyCode, event);
        
    }

    /**
     * At a hidden root the header row shows the roots; any other folder row opens that folder, a
     * .aaback file asks for import confirmation, and other files are ignored. If anything throws,
     * for example new File(null) for a header whose parent path is null, the roots list is shown.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        FileItem fileItem = (FileItem)fileItems.get(position);
        if(fileItem.isHeader && isHiddenRoot(currentPath)) {
            showRoots();
        } else {
            try {
                File file = new File(fileItem.path);
                if(file.isDirectory()) {
                    browseDirectory(file);
                } else {
                    if(file.getPath().toLowerCase().endsWith(".aaback")) {
                        confirmImport(file.getPath());
                    }
                }
            } catch(Exception ex) {
               showRoots();
            }
        }
    }
    
    /**
     * Activity settings are applied again each time the screen returns to the front.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AppSettings.applyActivitySettings(this, ExplorerActivityStyle.lightStatus);
    }
    
}
