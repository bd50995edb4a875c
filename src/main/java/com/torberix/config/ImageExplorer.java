/*
 * Lets the user pick an image file, either by browsing folders or through the system content
 * picker, and returns its path as "imagepath" with RESULT_OK. Browsing starts in the folder passed
 * as "filepath" or at a list of storage roots. fillList rebuilds the list as a parent header entry
 * followed by subfolders and image files in the chosen sort order. parentPath and currentPath
 * track the position, and both are null on the roots list: going back or up from a root returns to
 * that list, and a back press on the list closes the activity. Picker results arrive as URIs and
 * are turned into file paths through the document and media providers.
 */
package com.torberix.config;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.BookTool;
import com.torberix.style.ExplorerActivityStyle;
import com.torberix.util.DateComparator;
import com.torberix.util.Logger;
import com.torberix.util.NameComparator;
import com.torberix.util.SizeComparator;
import com.torberix.util.StorageUtil;
import com.torberix.util.StorageVolume;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageExplorer
  extends BaseListActivity
{
  private String bookName;
  private String bookSavePath;
  private FileListAdapter adapter;
  /**
   * Volumes reported by StorageUtil; each is listed as a root, and isRootPath compares paths
   * against them.
   */
  private List storageVolumes;
  private List items = null;
  private TextView pathText = null;
  /**
   * Both this and currentPath are null while the roots list is shown. goBack uses that to choose
   * between going up, showing roots and finishing.
   */
  private String parentPath = null;
  private String currentPath = null;
  DecimalFormat sizeFormat = new DecimalFormat("###0.0");
  private String dataRootPath = null;
  private String sdcardPath = null;
  
  /**
   * Passes the book name and save path to the online search in cover-change mode, then closes this
   * picker without setting a result.
   */
  final void searchCoverOnline()
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this, BookSearchActivity.class);
    Bundle localBundle = new Bundle();
    localBundle.putString("searchName", bookName);
    localBundle.putBoolean("ischangecover", true);
    localBundle.putString("booksavepath", bookSavePath);
    localIntent.putExtras(localBundle);
    startActivity(localIntent);
    finish();
  }
  
  private void showFolder(File paramFile)
  {
    // Remembered so that doLastFill can list the same folder again.
    lastFill = paramFile;
    String str = paramFile.getParent();
    String path = paramFile.getPath();
    File[] arrayOfFile = AppSettings.listBookFiles(paramFile);
    fillList(str, path, arrayOfFile);
  }
  
  private void returnImage(String paramString)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("imagepath", paramString);
    Intent localIntent = new Intent();
    localIntent.putExtras(localBundle);
    setResult(-1, localIntent);
    finish();
  }
  
  private void fillList(String paramString1, String paramString2, File[] paramArrayOfFile)
  {
    // A null current path leaves the list exactly as it was.
    if (paramString2 == null) {
      return;
    }
    parentPath = paramString1;
    pathText.setText(paramString2);
    currentPath = paramString2;
    pathText.postInvalidate();
    if (items.size() > 0)
    {
      items.clear();
      adapter.notifyDataSetChanged();
      getListView().postInvalidate();
    }
    // First entry leads to the parent folder
    FileItem headerItem = new FileItem();
    headerItem.name = AareadApp.getResourceString(2131362291);
    headerItem.path = paramString1;
    headerItem.isFile = false;
    headerItem.isHeader = true;
    items.add(headerItem);
    if (paramArrayOfFile != null)
    {
      Comparator comparator;
      // selectedIndex 0, 1 and 2 sort by name, size and date. Any other value keeps the order that
      // listBookFiles returned.
      if (selectedIndex == 0)
      {
        comparator = new NameComparator();
        Arrays.sort(paramArrayOfFile, comparator);
      }
      else if (selectedIndex == 1)
      {
        comparator = new SizeComparator();
        Arrays.sort(paramArrayOfFile, comparator);
      }
      else if (selectedIndex == 2)
      {
        comparator = new DateComparator();
        Arrays.sort(paramArrayOfFile, comparator);
      }
      int m = paramArrayOfFile.length;
      for (int n = 0; n < m; n++)
      {
        File file = paramArrayOfFile[n];
        // Hidden entries are skipped. Only folders and names ending in .jpg, .jpeg, .png, .gif or
        // .img are listed, and each row shows the lowercased name.
        if (!file.isHidden())
        {
          String name = file.getName().toLowerCase();
          if ((file.isDirectory()) || (name.endsWith(".jpg")) || (name.endsWith(".jpeg")) || (name.endsWith(".png")) || (name.endsWith(".gif")) || (name.endsWith(".img")))
          {
            FileItem localFileItem = new FileItem();
            localFileItem.name = name;
            localFileItem.path = file.getPath();
            boolean bool = file.isDirectory() ^ true;
            localFileItem.isFile = bool;
            if (localFileItem.isFile)
            {
              double d1 = file.length();
              d1 /= 1024.0D;
              String sizeText;
              // Sizes below 600 KB are shown in kilobytes and larger ones in megabytes. For
              // example, 307200 bytes gives "300.0K", while 716800 bytes is 700 KB, or about 0.68
              // MB, and gives "0.7M".
              if (d1 < 600.0D)
              {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(sizeFormat.format(d1));
                localStringBuilder.append("K");
                sizeText = localStringBuilder.toString();
              }
              else
              {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(sizeFormat.format(d1 / 1024.0D));
                localStringBuilder.append("M");
                sizeText = localStringBuilder.toString();
              }
              localFileItem.sizeText = sizeText;
              localFileItem.dateText = BookTool.timeFormat("%F %H:%M", file.lastModified());
            }
            items.add(localFileItem);
          }
        }
      }
    }
    adapter.notifyDataSetChanged();
    // The selection is reset to the first row, the parent header, and the list takes focus so key
    // navigation starts there.
    adapter.setSelectedPosition(0);
    getListView().invalidate();
    getListView().requestFocus();
    getListView().requestFocusFromTouch();
    getListView().bringToFront();
    getListView().setSelection(0);
    getListView().setSelected(true);
    getListView().postInvalidate();
  }
  
  final void pickImage()
  {
    Intent localIntent = new Intent("android.intent.action.GET_CONTENT");
    localIntent.setType("image/*");
    localIntent.addCategory("android.intent.category.OPENABLE");
    startActivityForResult(localIntent, 1);
  }
  
  private boolean isRootPath(String paramString)
  {
    // A null path counts as a root, so header clicks and back presses with no current folder lead
    // to the roots list.
    if (paramString == null) {
      return true;
    }
    if (paramString.equals(dataRootPath)) {
      return true;
    }
    if (paramString.equals(sdcardPath)) {
      return true;
    }
    if (storageVolumes != null) {
      for (int m = 0; m < storageVolumes.size(); m++)
      {
        StorageVolume localStorageVolume = (StorageVolume)storageVolumes.get(m);
        if ((localStorageVolume != null) && (localStorageVolume.path.equals(paramString))) {
          return true;
        }
      }
    }
    return false;
  }
  
  private void initStorageRoots()
  {
    // When external storage is mounted, its directory becomes a root. If a storage volume already
    // has the same path, sdcardPath is cleared so the roots list shows that location only once.
    if ("mounted".equals(Environment.getExternalStorageState())) {
      sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    } else {
      sdcardPath = null;
    }
    storageVolumes = StorageUtil.getStorageVolumes(getApplicationContext());
    if ((sdcardPath != null) && (storageVolumes != null))
    {
      int n = 0;
      while (n < storageVolumes.size())
      {
        StorageVolume localStorageVolume = (StorageVolume)storageVolumes.get(n);
        if ((localStorageVolume != null) && (localStorageVolume.path.equals(sdcardPath)))
        {
          sdcardPath = null;
          break;
        }
        n++;
      }
    }
    try
    {
      // The parent of the system data directory is offered as another root. If it cannot be found,
      // that entry is left out.
      dataRootPath = Environment.getDataDirectory().getParentFile().getAbsolutePath();
    }
    catch (Exception localException)
    {
      dataRootPath = null;
      localException.printStackTrace();
    }
  }
  
  private void showRoots()
  {
    pathText.setText("");
    if (items.size() > 0)
    {
      items.clear();
      adapter.notifyDataSetChanged();
    }
    // Clearing both paths marks the roots list as current, so the next back press finishes the
    // activity.
    parentPath = null;
    currentPath = null;
    if (dataRootPath != null)
    {
      FileItem localFileItem = new FileItem();
      localFileItem.name = AareadApp.getResourceString(2131362305);
      localFileItem.path = dataRootPath;
      localFileItem.isFile = false;
      items.add(localFileItem);
      adapter.notifyDataSetChanged();
      getListView().postInvalidate();
    }
    if (sdcardPath != null)
    {
      FileItem localFileItem = new FileItem();
      localFileItem.name = AareadApp.getResourceString(2131362304);
      localFileItem.path = sdcardPath;
      localFileItem.isFile = false;
      items.add(localFileItem);
      adapter.notifyDataSetChanged();
      getListView().postInvalidate();
    }
    if (storageVolumes == null) {
      return;
    }
    int m = 0;
    while (m < storageVolumes.size())
    {
      StorageVolume localStorageVolume = (StorageVolume)storageVolumes.get(m);
      if (localStorageVolume != null)
      {
        FileItem localFileItem = new FileItem();
        localFileItem.name = localStorageVolume.label;
        localFileItem.path = localStorageVolume.path;
        localFileItem.isFile = false;
        items.add(localFileItem);
        adapter.notifyDataSetChanged();
        getListView().postInvalidate();
      }
      m++;
    }
  }
  
  /**
   * In a folder below a root, back shows the parent folder, or does nothing if the parent is no
   * longer a directory. From a root folder, or from a folder with no parent such as "/", back
   * shows the roots list. On the roots list itself, back finishes the activity.
   */
  private void goBack()
  {
    if (parentPath != null)
    {
      if (!isRootPath(currentPath))
      {
        File localFile = new File(parentPath);
        if (localFile.isDirectory()) {
          showFolder(localFile);
        }
        return;
      }
    }
    else if (currentPath == null)
    {
      finish();
      return;
    }
    showRoots();
  }
  
  /**
   * Reads the _data column of the first row, or returns null when the query gives no row.
   */
  public String getPathFromLegacyUri(Uri paramUri)
  {
    String[] arrayOfString = new String[1];
    arrayOfString[0] = "_data";
    Cursor localCursor = getContentResolver().query(paramUri, arrayOfString, null, null, null);
    if ((localCursor != null) && (localCursor.moveToFirst()))
    {
      int m = localCursor.getColumnIndexOrThrow("_data");
      String str = localCursor.getString(m);
      localCursor.close();
      return str;
    }
    return null;
  }
  
  @SuppressLint("NewApi")
  public String getPathFromUri(Context paramContext, Uri paramUri)
  {
    // Only document URIs on API 19 and newer take this branch. Every other case, including plain
    // content or file URIs on newer versions, goes to the else branch below.
    if ((Build.VERSION.SDK_INT >= 19) && (DocumentsContract.isDocumentUri(paramContext, paramUri)))
    {
      if (isExternalStorageDocument(paramUri))
      {
        // External storage ids look like "primary:DCIM/a.jpg", which becomes the external storage
        // directory plus "/DCIM/a.jpg". Ids for other volumes fall through and return null.
        String[] parts = DocumentsContract.getDocumentId(paramUri).split(":");
        if ("primary".equalsIgnoreCase(parts[0]))
        {
          StringBuilder localStringBuilder = new StringBuilder();
          localStringBuilder.append(Environment.getExternalStorageDirectory());
          localStringBuilder.append("/");
          localStringBuilder.append(parts[1]);
          return localStringBuilder.toString();
        }
      }
      else
      {
        if (isDownloadsDocument(paramUri)) {
          // A "raw:" download id carries the file path itself; other ids that are not numbers are
          // queried through the document URI directly.
          String docId = DocumentsContract.getDocumentId(paramUri);
          if (docId.startsWith("raw:")) {
            return docId.substring(4);
          }
          try {
            // A numeric id such as "12" is appended to the public downloads URI, and that row's
            // _data column is read.
            return queryDataColumn(paramContext, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue()), null, null);
          } catch (NumberFormatException e) {
            return queryDataColumn(paramContext, paramUri, null, null);
          }
        }
        if (isMediaDocument(paramUri))
        {
          // Media ids look like "image:42": the prefix picks the image, video or audio table, and
          // 42 is matched against _id.
          String[] parts = DocumentsContract.getDocumentId(paramUri).split(":");
          String str = parts[0];
          Uri contentUri;
          if ("image".equals(str)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          } else if ("video".equals(str)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          } else if ("audio".equals(str)) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          } else {
            contentUri = null;
          }
          return queryDataColumn(paramContext, contentUri, "_id=?", new String[] { parts[1] });
        }
      }
    }
    else
    {
      // A content URI is queried for its _data column, while a file URI already carries the path.
      if ("content".equalsIgnoreCase(paramUri.getScheme())) {
        return queryDataColumn(paramContext, paramUri, null, null);
      }
      if ("file".equalsIgnoreCase(paramUri.getScheme())) {
        return paramUri.getPath();
      }
    }
    return null;
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // The request code is not checked here; pickImage makes its request with code 1. If resolving
    // the URI throws, the stack trace is printed and the activity stays open.
    if (paramInt2 == -1) {
      try
      {
        Uri localUri = paramIntent.getData();
        localUri.getPath();
        String path;
        // API 19 and newer try document URI resolution; older versions take the legacy branch.
        if (Build.VERSION.SDK_INT >= 19) {
          path = getPathFromUri(this, localUri);
        } else {
          path = getPathFromLegacyUri(localUri);
        }
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("chose file ");
        localStringBuilder.append(path);
        Logger.log(localStringBuilder.toString());
        returnImage(path);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  public boolean isDownloadsDocument(Uri paramUri)
  {
    return "com.android.providers.downloads.documents".equals(paramUri.getAuthority());
  }
  
  public boolean isExternalStorageDocument(Uri paramUri)
  {
    return "com.android.externalstorage.documents".equals(paramUri.getAuthority());
  }
  
  public boolean isMediaDocument(Uri paramUri)
  {
    return "com.android.providers.media.documents".equals(paramUri.getAuthority());
  }
  
  /**
   * Returns the _data column of the first matching row, or null when the query gives no cursor or
   * no rows. The finally block closes the cursor on every exit, including when
   * getColumnIndexOrThrow throws.
   */
  public String queryDataColumn(Context paramContext, Uri paramUri, String paramString, String[] paramArrayOfString)
  {
    String[] arrayOfString = new String[1];
    arrayOfString[0] = "_data";
    Cursor localCursor = null;
    try
    {
      localCursor = paramContext.getContentResolver().query(paramUri, arrayOfString, paramString, paramArrayOfString, null);
      if ((localCursor == null) || (!localCursor.moveToFirst())) {
        return null;
      }
      return localCursor.getString(localCursor.getColumnIndexOrThrow("_data"));
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
  }
  
  @Override
  protected void doLastFill()
  {
    // Lists the remembered folder again in the current sort order; before any folder has been
    // shown, it does nothing.
    if (lastFill != null)
    {
      String str = lastFill.getParent();
      String path = lastFill.getPath();
      File[] arrayOfFile = AppSettings.listBookFiles(lastFill);
      fillList(str, path, arrayOfFile);
    }
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    AppSettings.applyTheme(this);
    super.onCreate(paramBundle);
    setContentView(2130968615);
    ExplorerActivityStyle.apply(this, getWindow());
    AppSettings.applyActivitySettings(this, ExplorerActivityStyle.lightStatus);
    items = new ArrayList();
    // The adapter wraps the same items list that fillList and showRoots edit, so each
    // notifyDataSetChanged shows their changes.
    adapter = new FileListAdapter(this, 2130968621, items);
    setListAdapter(adapter);
    initStorageRoots();
    pathText = ((TextView)findViewById(2131558588));
    ((TextView)findViewById(2131558460)).setText(AareadApp.getResourceString(2131361846));
    ((ImageButton)findViewById(2131558549)).setOnClickListener(new ImageExplorerCloseListener(this));
    ((ImageButton)findViewById(2131558589)).setOnClickListener(new ImageExplorerSortListener(this));
    Button localButton = (Button)findViewById(2131558587);
    localButton.setVisibility(View.VISIBLE);
    localButton.setOnClickListener(new ImageExplorerRefreshListener(this));
    Button localButton1 = (Button)findViewById(2131558586);
    localButton1.setVisibility(View.VISIBLE);
    localButton1.setOnClickListener(new ImageExplorerReloadListener(this));
    Bundle extras = getIntent().getExtras();
    // The book name and save path are only used if the user searches for a cover online.
    bookName = extras.getString("bookName");
    bookSavePath = extras.getString("bookSavePath");
    String str1 = extras.getString("filepath");
    // A missing start folder falls back to AppSettings.sdcardRoot. A start of "/", or a folder
    // that no longer exists, opens the roots list instead.
    if (str1 == null) {
      str1 = AppSettings.sdcardRoot;
    }
    if (!str1.equals("/"))
    {
      File localFile = new File(str1);
      if (localFile.exists())
      {
        showFolder(localFile);
        return;
      }
    }
    showRoots();
  }
  
  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is KEYCODE_BACK. Both down and up events are consumed, but only the first down
    // event (action 0, repeat 0) goes back, so holding the key climbs just one level.
    if (paramInt == 4)
    {
      paramInt = paramKeyEvent.getAction();
      if ((paramInt == 0) && (paramKeyEvent.getRepeatCount() == 0)) {
        goBack();
      }
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
  
  @Override
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    // At a root, the header's path is the root's parent, which lies outside the listed roots, so
    // the roots list is shown instead.
    if ((((FileItem)items.get(paramInt)).isHeader) && (isRootPath(currentPath)))
    {
      showRoots();
      return;
    }
    try
    {
      File localFile = new File(((FileItem)items.get(paramInt)).path);
      if (localFile.isDirectory())
      {
        showFolder(localFile);
      }
      else
      {
        String lowerPath = localFile.getPath().toLowerCase();
        // Only files with an image extension are returned; clicking any other file does nothing.
        if ((lowerPath.endsWith(".jpg")) || (lowerPath.endsWith(".jpeg")) || (lowerPath.endsWith(".png")) || (lowerPath.endsWith(".gif")) || (lowerPath.endsWith(".img"))) {
          returnImage(localFile.getPath());
        }
      }
    }
    catch (Exception localException)
    {
      // If opening an entry fails, the view falls back to the roots list.
      showRoots();
    }
  }
}
