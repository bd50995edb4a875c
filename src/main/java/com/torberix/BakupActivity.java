/*
 * Activity screen that lists local book folders as selectable sites and moves backups between the
 * device and a backup server whose address is stored as "backupserver" in the "aareaderconfig"
 * preferences. Signing in posts credentials to that server and stores the returned token and user
 * name in AppSettings.chmPathA and chmPathB. Backup, upload, submit, restore and download work
 * runs on new threads through task objects. postMessage hands an id and a text to the activity's
 * handler. A downloaded zip is unpacked by unzipBackup, which can import bundled settings, queue
 * folder entries on the bound update service and reload reading history. The service is bound in
 * onResume, and its callback is released on pause and destroy.
 */
package com.torberix;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.config.BookBackupHandler;
import com.torberix.download.BookFileUtil;
import com.torberix.download.SiteListAdapter;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.service.DownloadControl;
import com.torberix.download.service.TaskCallback;
import com.torberix.download.service.UpdateService;
import com.torberix.his.BookHis;
import com.torberix.readbook.FileWrapper;
import com.torberix.style.UiStyle;
import com.torberix.util.HttpHelper;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BakupActivity extends BaseActivity {
   private Button selectButton;
   private TextView statusText;
   /**
    * Shared by postMessage, which sends id/text bundles through it, and by loadSiteListLater,
    * which posts the first site load to it.
    */
   final Handler handler = new BakupMessageHandler(this);
   /**
    * Null until bound. bindUpdateService uses null to choose between starting and binding the
    * service or re-registering the callback, and releaseService sets it back to null when
    * unbinding.
    */
   DownloadControl updateService = null;
   TaskCallback serviceCallback = new ServiceCallbackAdapter(this);
   /**
    * Set true once serviceCallback is registered in bindUpdateService and cleared by
    * releaseService; onResume calls bindUpdateService whenever it is false.
    */
   boolean serviceBound = false;
   private AlertDialog registerDialog;
   BookBackupHandler backupHandler;
   private SiteListAdapter siteAdapter;
   private TextView registerLink;
   EditText usernameInput;
   EditText passwordInput;
   TextView loginMessage;
   ProgressDialog progressDialog;
   EditText regUsernameInput;
   EditText regPasswordInput;
   TextView regMessage;
   AlertDialog loginDialog;

   /**
    * Holds SiteInfo objects; the same list backs siteAdapter, so it is changed in place and the
    * adapter is then notified.
    */
   ArrayList siteList = new ArrayList(); // SiteInfo
   private ListView listView = null;

   /**
    * Set to 1 by setPendingName and 2 by requireLogin just before the login dialog is shown for
    * lack of a token; it stays 0 until then.
    */
   int pendingAction = 0;
   /**
    * submitBackup refuses to start while this is null or empty.
    */
   String pendingName = "";

   private ServiceConnection serviceConnection = new BookServiceConnection(this);


   /**
    * Zero shows one fixed label, and a positive count is placed between two resource strings. A
    * negative count leaves the button text unchanged.
    */
   private void updateSelectCount(int count) {
      if (count == 0) {
         this.selectButton.setText(AareadApp.getResourceString(2131362194));
      } else if (count > 0) {
         this.selectButton.setText(AareadApp.getResourceString(2131362195) + count + AareadApp.getResourceString(2131362196));
      }

   }

   /**
    * The id and text travel in the message Bundle under "msgid" and "msg". Ids sent here are 1
    * after a sign-in, 2 with the server's answer, 4 with an error text and 6 per unpacked folder.
    * Any exception while sending is swallowed.
    */
   final void postMessage(int msgId, String msg) {
      try {
         if(this.handler != null) {
            Message message = this.handler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("msg", msg);
            data.putInt("msgid", msgId);
            message.setData(data);
            this.handler.sendMessage(message);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reads the array named "bgconfig" plus the index from config and writes each entry into the
    * preference file of the same name. For example, index 3 fills "bgconfig3" from the "bgconfig3"
    * array. A missing or empty array leaves that file untouched, and an unknown type code is
    * stored as a string.
    */
   private void restoreSharedPrefs(JsonObject config, int index) {
      String prefsName = "bgconfig"+index;
      try{
         JsonArray entries = config.getJsonArray(prefsName);
         if(entries == null || entries.length() == 0){
            return;
         }
         Editor editor = getSharedPreferences(prefsName,0).edit();
         for(int i = 0; i < entries.length(); i++){
            JsonObject entry = entries.getJsonObject(i);
            // type: 0 string, 1 int, 2 boolean, 3 float, 4 long
            switch(entry.getInt("type")){
               case 0:
                  editor.putString(entry.optString("key"), entry.optString("value"));
                  break;
               case 1:
                  editor.putInt(entry.optString("key"), entry.optInt("value"));
                  break;
               case 2:
                  editor.putBoolean(entry.optString("key"),entry.optBoolean("value"));
                  break;
               case 3:
                  editor.putFloat(entry.optString("key"), (float)entry.optDouble("value"));
                  break;
               case 4:
                  editor.putLong(entry.optString("key"), entry.optLong("value"));
                  break;
               default:
                  editor.putString(entry.optString("key"), entry.optString("value"));
                  break;
            }
         }
         // Edits are committed only after the loop. An exception on any entry jumps to the catch
         // before this line, so none of that array's values are written.
         editor.commit();
      }catch(Exception e){
         e.printStackTrace();
      }
   }

   /**
    * BackupTask runs on a new thread, with no progress dialog shown here.
    */
   final void startBackupTask(String first, String second) {
      (new Thread(new BackupTask(this, first, second))).start();
   }

   /**
    * Every site gets the same flag. The count label then shows either the full list size or zero,
    * and the adapter and list are refreshed so the check marks redraw.
    */
   final void selectAllSites(boolean selected) {
      Iterator iterator = this.siteList.iterator();

      while(iterator.hasNext()) {
         ((SiteInfo)iterator.next()).setInuse(selected);
      }

      if(selected) {
         this.statusText.setText(AareadApp.getResourceString(2131362223));
         this.updateSelectCount(this.siteList.size());
      } else {
         this.statusText.setText(AareadApp.getResourceString(2131362222));
         this.updateSelectCount(0);
      }

      this.siteAdapter.notifyDataSetChanged();
      this.listView.postInvalidate();
   }

   /**
    * The backup name is the text between "aaback-" and the last dot. For example,
    * "aaback-home.zip" gives start 0 and dot 11, so the name is "home". A file such as
    * "aaback-.zip", whose dot does not come after the prefix, shows no dialog.
    */
   final void showRestoreDialog(String fileName) {
      int start = fileName.indexOf("aaback-");
      if(start + 7 > 0) {
         int dot = fileName.lastIndexOf(".");
         if(dot > start + 7) {
            String backupName = fileName.substring(start + 7, dot);
            View view = LayoutInflater.from(this).inflate(2130968691, null);
            CheckBox firstBox = (CheckBox)view.findViewById(2131558454);
            CheckBox secondBox = (CheckBox)view.findViewById(2131558455);
            TextView infoText = (TextView)view.findViewById(2131558836);
            // The title appends the signed-in user name from chmPathB. The confirm listener
            // receives both check boxes together with the full file name and the extracted backup
            // name.
            AlertDialog dialog = (new Builder(this))
                    .setTitle(AareadApp.getResourceString(2131362171)+"  "+"备份用户："+AppSettings.chmPathB)
                    .setView(view)
                    .setPositiveButton(AareadApp.getResourceString(2131362176), new RestoreConfirmListener(this, firstBox, secondBox, fileName, backupName))
                    .setNegativeButton(AareadApp.getResourceString(2131362172), new CancelRestoreListener(this)).create();

            // Exceptions from setting the text or showing the dialog are swallowed, so the dialog
            // simply does not appear.
            try {
               infoText.setText(AareadApp.getResourceString(2131362207)+backupName+AareadApp.getResourceString(2131362208));
               dialog.show();
            } catch (Exception e) {
               ;
            }

         }
      }
   }

   final void startUploadTask(String first, String second) {
      (new Thread(new UploadTask(this, first, second))).start();
   }

   /**
    * The appPath/cache/temp/ folder is created first if absent. Its path keeps a trailing slash
    * and is handed to BackupDownloadTask together with the two unpack options. The indeterminate
    * progress dialog is stored in progressDialog.
    */
   final void startBackupCopy(String source, String name, boolean addTasks, boolean restoreConfig) {
      String tempDir = AppSettings.appPath + File.separator + "cache/temp/";
      File tempFile = new File(tempDir);
      if (!tempFile.exists()) {
         tempFile.mkdirs();
      }
      progressDialog = ProgressDialog.show(this, AareadApp.getResourceString(2131362214), AareadApp.getResourceString(2131362209), true);
      (new Thread(new BackupDownloadTask(this, source, tempDir, name,addTasks,restoreConfig))).start();
   }

   /**
    * When the callback is registered, it is unregistered and serviceBound is cleared even if the
    * remote call throws. Only onDestroy passes true to also unbind and drop updateService. onPause
    * passes false, which keeps the binding.
    */
   private void releaseService(boolean unbind) {
      if(this.serviceBound) {
         try {
            if(this.updateService != null) {
               this.updateService.unregisterCallback(this.serviceCallback);
            }
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         this.serviceBound = false;
      }

      if(unbind) {
         this.unbindService(this.serviceConnection);
         this.updateService = null;
      }

   }

   /**
    * Built once from onCreate, so showLoginDialog depends on onCreate having run. The saved user
    * name and password prefill the fields. Buttons -1 and -2 are AlertDialog's positive and
    * negative slots.
    */
   private void initLoginDialog() {
      View view = LayoutInflater.from(this).inflate(2130968633, null);
      Builder builder = new Builder(this);
      builder.setTitle(AareadApp.getResourceString(2131362221));
      builder.setView(view);
      this.loginDialog = builder.create();
      this.registerLink = (TextView)view.findViewById(2131558629);
      this.usernameInput = (EditText)view.findViewById(2131558626);
      this.passwordInput = (EditText)view.findViewById(2131558628);
      this.loginMessage = (TextView)view.findViewById(2131558625);
      SharedPreferences preferences = getSharedPreferences("aareaderconfig", 0);
      this.usernameInput.setText(preferences.getString("username", ""));
      this.passwordInput.setText(preferences.getString("passwd", ""));
      this.registerLink.setOnClickListener(new BackupDismissListener(this));
      this.loginDialog.setButton(-1, AareadApp.getResourceString(2131362200), new BakupConfirmListener(this));
      this.loginDialog.setButton(-2, AareadApp.getResourceString(2131362172), new BakupNoOpListener(this));
   }

   /**
    * Identical to showAlert except for the listener attached to the confirm button.
    */
   final void showMessage(String message) {
      AlertDialog dialog = (new Builder(this)).setTitle("").setMessage(message).setPositiveButton(AareadApp.getResourceString(2131362176), new CancelDialogListener(this)).create();

      try {
         dialog.show();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Posts the credentials to the server's login or register address. An answer of "ok" with a
    * token on the next line signs in (chmPathA the token, chmPathB the user name) and keeps the
    * credentials; any other answer is shown in the login dialog.
    */
   final void signIn(String action, String username, String password) {
      try {
         // The reply is trimmed and split on newlines, so the first line is the status and the
         // second is the token. For example, "ok\nabc" sets chmPathA to "abc".
         String[] lines = HttpHelper.post(backupServer() + "/" + action, new String[] {"user", username, "passwd", password}, null).trim().split("\n");
         // An "ok" without a second line falls through to the else branch and reports "ok" as a
         // message with id 2.
         if(lines[0].trim().equals("ok") && lines.length > 1) {
            AppSettings.chmPathA = lines[1].trim();
            AppSettings.chmPathB = username;
            this.saveCredentials(username, password);
            this.postMessage(1, "");
         } else {
            this.postMessage(2, lines[0]);
         }
      } catch (Exception e) {
         e.printStackTrace();
         // Network or parse failures are reported as message 4 with a fixed server-error text.
         this.postMessage(4, AareadApp.getResourceString(R.string.backup_err_server));
      }
   }

   /**
    * The backup server's address, kept as "backupserver" in "aareaderconfig" beside the user name.
    */
   final String backupServer() {
      // With no stored address this returns an empty string, so built URLs start with "/".
      return getSharedPreferences("aareaderconfig", 0).getString("backupserver", "");
   }

   /**
    * User name, token and file name are each URL-encoded before being appended as query
    * parameters. For example, "aaback-home.zip" ends the URL with "&file=aaback-home.zip".
    */
   final String backupFileUrl(String fileName) {
      return backupServer() + "/download?user=" + BookFileUtil.urlEncode(AppSettings.chmPathB) + "&token=" + BookFileUtil.urlEncode(AppSettings.chmPathA) + "&file=" + BookFileUtil.urlEncode(fileName);
   }

   /**
    * These keys are the ones initLoginDialog reads back to prefill the login form.
    */
   final void saveCredentials(String username, String password) {
      Editor editor = getSharedPreferences("aareaderconfig", 0).edit();
      editor.putString("username", username);
      editor.putString("passwd", password);
      editor.commit();
   }

   /**
    * The dialog is built on first use and reused afterwards.
    */
   final void showRegisterDialog() {
      if(this.registerDialog == null) {
         this.initRegisterDialog();
      }

      this.registerDialog.show();
   }

   final void showAlert(String message) {
      AlertDialog dialog = (new Builder(this)).setTitle("").setMessage(message).setPositiveButton(AareadApp.getResourceString(2131362176), new CancelAndHideListener(this)).create();

      try {
         dialog.show();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reuses the login layout but hides the view that serves as the register link in the login
    * dialog. Its fields are kept separately in the reg* members.
    */
   private void initRegisterDialog() {
      View view = LayoutInflater.from(this).inflate(2130968633, null);
      Builder builder = new Builder(this);
      builder.setTitle(AareadApp.getResourceString(2131362225));
      builder.setView(view);
      this.registerDialog = builder.create();
      this.regUsernameInput = (EditText)view.findViewById(2131558626);
      this.regPasswordInput = (EditText)view.findViewById(2131558628);
      this.regMessage = (TextView)view.findViewById(2131558625);
      ((TextView)view.findViewById(2131558629)).setVisibility(View.GONE);
      this.registerDialog.setButton(-1, AareadApp.getResourceString(2131362224), new RegisterConfirmListener(this));
      this.registerDialog.setButton(-2, AareadApp.getResourceString(2131362172), new RegisterCancelListener(this));
   }

   /**
    * Nothing happens when a token already exists, so callers that need login check chmPathA
    * themselves.
    */
   final void showLoginDialog() {
      if(AppSettings.chmPathA == null) {
         this.loginDialog.show();
      }

   }

   /**
    * Requires both a token and a non-empty pendingName. Each failing check posts message 4 with
    * its own text instead of starting SubmitBackupTask with the user name and token.
    */
   final void submitBackup() {
      String chmPathA = AppSettings.chmPathA;
      String chmPathB = AppSettings.chmPathB;
      if(chmPathA == null) {
         this.postMessage(4, AareadApp.getResourceString(2131362219));
      } else if(this.pendingName != null && this.pendingName.length() != 0) {
         this.progressDialog = ProgressDialog.show(this, AareadApp.getResourceString(2131362214), AareadApp.getResourceString(2131362202), true);
         (new Thread(new SubmitBackupTask(this, chmPathB, chmPathA))).start();
      } else {
         this.postMessage(4, AareadApp.getResourceString(2131362220));
      }
   }

   /**
    * Without a token, the restore is recorded as pending action 2 and the login dialog opens.
    * Otherwise the restore starts at once.
    */
   final void requireLogin() {
      if(AppSettings.chmPathA == null) {
         this.pendingAction = 2;
         this.showLoginDialog();
      } else {
         this.startRestore();
      }

   }

   /**
    * The token is checked again here because this method can also be reached without going through
    * requireLogin.
    */
   final void startRestore() {
      String chmPathA = AppSettings.chmPathA;
      String chmPathB = AppSettings.chmPathB;
      if(chmPathA == null) {
         this.postMessage(4, AareadApp.getResourceString(2131362219));
      } else {
         this.progressDialog = ProgressDialog.show(this, AareadApp.getResourceString(2131362214), AareadApp.getResourceString(2131362205), true);
         (new Thread(new RestoreTask(this, chmPathB, chmPathA))).start();
      }
   }

   /**
    * Counts the flagged sites and shows the total on the select button.
    */
   final void updateSelectedCount() {
      int count = 0;
      for (int i = 0; i < this.siteList.size(); i++) {
         SiteInfo editInfo = (SiteInfo) this.siteList.get(i);
         if (editInfo.isInuse()) {
            count++;
         }
      }
      this.updateSelectCount(count);
   }

   /**
    * Posting to the handler defers the first scan until after onCreate has returned.
    */
   private void loadSiteListLater() {
      this.handler.post(new LoadSiteListTask(this));
   }

   /**
    * Directories under appPath that are not hidden are sorted in FileWrapper order and appended to
    * siteList. The list is not cleared first. Any exception is swallowed, which can leave the list
    * partly filled.
    */
   final void loadLocalSites() {
      try {
         ArrayList sites = this.siteList;
         File baseDir = new File(AppSettings.appPath);
         if(!baseDir.exists()) {
            baseDir.mkdir();
         }

         File[] files = AppSettings.listBookFiles(baseDir);
         if(files != null) {
            ArrayList dirs = new ArrayList();

            for (File temp : files) {
               if (temp.isDirectory() && !temp.isHidden()) {
                  dirs.add(new FileWrapper(temp));
               }
            }

            FileWrapper[] wrappers = new FileWrapper[dirs.size()];

            int index;
            for (index = 0; index < wrappers.length; ++index) {
               wrappers[index] = (FileWrapper) dirs.get(index);
            }

            Arrays.sort(wrappers);

            for (index = 0; index < wrappers.length; ++index) {
               SiteInfo info = new SiteInfo();
               String name = wrappers[index].getFile().getName();
               // Folder names "rule", "cache", "shu", "null" and any name starting with a dot
               // never become sites.
               if (!name.equals("rule") && !name.equals("cache") && !name.equals("shu") && !name.equals("null") && !name.startsWith(".")) {
                  info.setName(name);
                  // A folder is listed only when it contains neither localFlagFile nor
                  // chmBookFile, because the second file is checked only when the first is absent.
                  File flagFile = new File(wrappers[index].getFile(), AppSettings.localFlagFile);
                  if (!flagFile.exists()) {
                     flagFile = new File(wrappers[index].getFile(), AppSettings.chmBookFile);
                  }
                  if (!flagFile.exists()) {
                     sites.add(info);
                  }
               }
            }

            dirs.clear();
         }
      } catch (Exception e) {
         ;
      }

   }

   final void refreshList() {
      this.listView.setAdapter(siteAdapter);
      this.updateSelectedCount();
      this.listView.bringToFront();
   }


    /**
     * Reads appPath/backupConfigFile as JSON and writes its "data" array into "aareaderconfig",
     * using the same type codes as restoreSharedPrefs. It then fills bgconfig1 through bgconfig6
     * and finally reloads AppSettings from the preferences.
     */
    private void importSettings() {
      String configPath = AppSettings.appPath + "/" + AppSettings.backupConfigFile;
      try{
         File configFile = new File(configPath);
         if(configFile.exists()) {
            FileInputStream fileStream = new FileInputStream(configFile);
            BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
            JsonObject config = new JsonObject(bufferedStream);
            Editor editor = getSharedPreferences("aareaderconfig", 0).edit();
            JsonArray entries = config.getJsonArray("data");

            for(int i = 0; i < entries.length(); i++) {
               JsonObject entry = entries.getJsonObject(i);
               switch(entry.getInt("type")) {
                  case 0:
                     editor.putString(entry.optString("key"), entry.optString("value"));
                     break;
                  case 1:
                     editor.putInt(entry.optString("key"), entry.optInt("value"));
                     break;
                  case 2:
                     editor.putBoolean(entry.optString("key"), entry.optBoolean("value"));
                     break;
                  case 3:
                     editor.putFloat(entry.optString("key"), (float)entry.optDouble("value"));
                     break;
                  case 4:
                     editor.putLong(entry.optString("key"), entry.optLong("value"));
                     break;
                  default:
                     editor.putString(entry.optString("key"), entry.optString("value"));
                     break;
               }
            }
            editor.commit();
            // Each of the six numbered files is restored in its own try, so a failure in one does
            // not stop the rest.
            for (int sp = 1; sp <= 6; sp++) {
               try {
                  this.restoreSharedPrefs(config, sp);
               } catch (Exception e) {
                  ;
               }
            }
            bufferedStream.close();
            fileStream.close();
         }
         // Runs even when the config file is absent, so AppSettings is always reloaded from
         // whatever the preferences hold.
         AppSettings.loadAllPreferences(this.getApplicationContext());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

    final void closeActivity() {
      this.finish();
   }

    /**
     * With no service yet, it starts UpdateService and binds with BIND_AUTO_CREATE. With a service
     * already held, it re-registers the callback, marks serviceBound and calls shutdown on the
     * service. A RemoteException leaves serviceBound false.
     */
    private void bindUpdateService() {
      if(this.updateService == null) {
         Intent intent = new Intent();
         intent.setClass(this, UpdateService.class);
         // From Android 8.0, background apps cannot start services with startService, so
         // startForegroundService is used there.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.startForegroundService(intent);
         }else {
            this.startService(intent);
         }
         this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
      }else {
         try{
            this.updateService.registerCallback(this.serviceCallback);
            this.serviceBound = true;
            this.updateService.shutdown();
         }catch (RemoteException e){
            this.serviceBound = false;
            e.printStackTrace();
         }
      }
   }

   /**
    * Recomputes the in-use flags from reading history before redrawing and recounting.
    */
   public void refreshAdapter() {
      this.markInUseSites();
      this.siteAdapter.notifyDataSetChanged();
      this.listView.postInvalidate();
      this.updateSelectedCount();
   }

   /**
    * Stores the backup name first so submitBackup can read it. Without a token, the submit is
    * recorded as pending action 1 and the login dialog is shown instead.
    */
   public void setPendingName(String name) {
      this.pendingName = name;
      if(AppSettings.chmPathA == null) {
         this.pendingAction = 1;
         this.showLoginDialog();
      } else {
         this.submitBackup();
      }

   }

   /**
    * Each entry is written to targetDir plus its name by plain concatenation, so targetDir must
    * end with a separator. Returns false on any exception. The zip at zipPath is deleted in the
    * finally block whether unpacking succeeded or not.
    */
   public boolean unzipBackup(String targetDir, String zipPath, boolean addTasks, boolean restoreConfig) {
      try {
         FileInputStream fileStream = new FileInputStream(zipPath);
         ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));
         byte[] buffer = new byte[1024];
         boolean hasConfig = false;
         boolean hasHistory = false;

         while(true) {
            ZipEntry entry = zipStream.getNextEntry();
            if(entry == null) {
               break;
            }

            String entryName = entry.getName();
            if(entryName.equals("bookhis.xml")) {
               hasHistory = true;
            }
            if(entryName.equals(AppSettings.backupConfigFile)) {
               if(!restoreConfig) {
                  zipStream.closeEntry();
                  // A skipped config entry still marks hasConfig, but the import after the loop
                  // also requires restoreConfig, so it stays skipped.
                  hasConfig = true;
                  continue;
               }
               hasConfig = true;
            }

            // entries that would leave the target folder are skipped
            if(("/" + entryName.replace('\\', '/') + "/").contains("/../")) {
               // Wrapping the name in slashes also catches a bare ".." or a leading or trailing
               // ".." segment. For example, "a\..\b" becomes "/a/../b/".
               zipStream.closeEntry();
               continue;
            }

            if(!entry.isDirectory()) {
               // Parent folders come only from directory entries earlier in the zip. A file whose
               // folder does not exist yet makes this throw, and the whole unpack then returns
               // false.
               FileOutputStream outStream = new FileOutputStream(targetDir + entryName);

               int read;
               while((read = zipStream.read(buffer)) != -1) {
                  outStream.write(buffer, 0, read);
               }

               outStream.close();
            } else {
               (new File(targetDir + entryName)).mkdirs();
               this.postMessage(6, AareadApp.getResourceString(2131362213) + entryName);
               if(addTasks) {
                  // Requires a bound updateService whenever addTasks is true; each folder name is
                  // passed as both of the first two arguments.
                  this.updateService.addTaskWithOptions(entryName, entryName, (String)null, 4, 0, 0);
               }
            }

            zipStream.closeEntry();
         }

         zipStream.close();
         // Settings are imported only after the stream is closed, and only when the zip held the
         // config file and restoring it was requested.
         if(hasConfig && restoreConfig) {
            this.importSettings();
         }

         if(addTasks) {
            this.updateService.start();
         }

         // A bundled bookhis.xml marks history for reload and resets the application's history
         // list.
         if(hasHistory) {
            BookFileUtil.setHisNeedReload();
            ((AareadApp)this.getApplicationContext()).resetHistory();
         }

         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         File zipFile = new File(zipPath);
         if (zipFile.exists()) {
            zipFile.delete();
         }
      }
   }

   /**
    * Clears every flag, then marks each site whose name matches a history title. The inner
    * break stops at the first match, so with duplicate site names only the first is marked.
    */
   public void markInUseSites() {
      ArrayList sites = this.siteList;
      int siteCount = this.siteList.size();

      int i;
      for(i = 0; i < siteCount; i++){
         SiteInfo info = (SiteInfo)sites.get(i);
         info.setInuse(false);
      }

      // Compares the application's history titles against the site names using exact,
      // case-sensitive equality.
      ArrayList history = ((AareadApp)this.getApplicationContext()).getHistoryList();
      int historyCount = history.size();

      for(int h = 0; h < historyCount; ++h) {
         BookHis his = (BookHis)history.get(h);

         for(int s = 0; s < siteCount; ++s) {
            SiteInfo info = (SiteInfo)sites.get(s);
            if(info.getName().equals(his.title)) {
               info.setInuse(true);
               break;
            }
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The theme is applied before super.onCreate and setContentView so the inflated views pick
      // it up.
      AppSettings.applyTheme(this);
      super.onCreate(savedInstanceState);
      this.setContentView(2130968582);
      JsonObject style = UiStyle.loadUiWindow(this, this.getWindow(), 2131558457, 2131558458,
              2131558460, 2131558464, 2131558463);
      UiStyle.applyButtonWindow(this, this.getWindow(), style, UiStyle.returnButtonKey, 2131558470);
      UiStyle.applyButtonWindow(this, this.getWindow(), style, UiStyle.okButtonKey, 2131558465);
      UiStyle.applyButtonWindow(this, this.getWindow(), style, UiStyle.okButtonKey, 2131558467);
      UiStyle.applyButtonWindow(this, this.getWindow(), style, UiStyle.uploadButtonKey, 2131558466);
      UiStyle.applyButtonWindow(this, this.getWindow(), style, UiStyle.uploadButtonKey, 2131558468);
      UiStyle.applyButtonWindow(this, this.getWindow(), style, UiStyle.listButtonKey, 2131558469);

      this.statusText = (TextView)this.findViewById(2131558462);
      this.selectButton = (Button)this.findViewById(2131558468);
      // The select button runs BackupStartListener. The other buttons, the check box and list
      // clicks each get their own listener object holding this activity.
      this.selectButton.setOnClickListener(new BackupStartListener(this));
      ((Button)this.findViewById(2131558470)).setOnClickListener(new CloseClickListener(this));
      ((Button)this.findViewById(2131558465)).setOnClickListener(new ResetClickListener(this));
      ((Button)this.findViewById(2131558466)).setOnClickListener(new SyncClickListener(this));
      ((Button)this.findViewById(2131558467)).setOnClickListener(new RetryClickListener(this));
      ((Button)this.findViewById(2131558469)).setOnClickListener(new StartClickListener(this));
      ((TextView)this.findViewById(2131558460)).setText(AareadApp.getResourceString(2131362435));
      ((CheckBox)this.findViewById(2131558461)).setOnCheckedChangeListener(new CheckedChangeListener(this));
      // The adapter wraps siteList itself, so sites appended later appear once the adapter is
      // notified.
      this.siteAdapter = new SiteListAdapter(this.getLayoutInflater(), this.siteList);
      this.listView = (ListView)this.findViewById(2131558464);
      this.listView.setOnItemClickListener(new SiteItemClickListener2(this));
      this.loadSiteListLater();
      // The login dialog must exist before showLoginDialog or setPendingName can run.
      this.initLoginDialog();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Only here is the service also unbound.
      this.releaseService(true);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Drops the callback but keeps the binding, so onResume can re-register through the held
      // service.
      this.releaseService(false);
   }

   @Override
   protected void onResume() {
      super.onResume();
      AppSettings.applyActivitySettings(this, UiStyle.lightStatusOn);
      try{
         // A resume while the callback is still registered does nothing. Exceptions from binding
         // are ignored.
         if(!this.serviceBound){
            this.bindUpdateService();
         }
      }catch(Exception e){

      }
   }




}
