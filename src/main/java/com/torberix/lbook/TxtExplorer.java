/*
 * Lets the user browse storage roots and folders, lists subfolders and book files, and hands a
 * chosen .txt path back to the calling activity through setResult. When the caller sets the
 * all-formats flag, .epub, .chm and .umd files are also listed and sent through confirmation
 * dialogs, background tasks and threads. Those import a book into a folder under
 * AppSettings.appPath, writing chapters, a cover image, a marker file and a saved state through
 * BookDownloader and BookFileUtil. Navigation state lives in currentDir, currentLabel and
 * dirStack. Worker code reports progress through postMessage to the shared handler.
 */
package com.torberix.lbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;
import com.torberix.bookfile.BookChapter;
import com.torberix.chmlib.ChmFile;
import com.torberix.config.FileItem;
import com.torberix.config.FileListAdapter;
import com.torberix.download.BookDownloader;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.BookTool;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.HandleCallback;
import com.torberix.epublib.b.MediaTypeService;
import com.torberix.epublib.domain.Author;
import com.torberix.epublib.domain.Book;
import com.torberix.epublib.domain.Date;
import com.torberix.epublib.domain.MediaType;
import com.torberix.epublib.domain.Resource;
import com.torberix.epublib.domain.SpineReference;
import com.torberix.epublib.domain.TOCReference;
import com.torberix.readbook.ChapterItem;
import com.torberix.style.ExplorerActivityStyle;
import com.torberix.util.DateComparator;
import com.torberix.util.Logger;
import com.torberix.util.NameComparator;
import com.torberix.util.SizeComparator;
import com.torberix.util.StorageUtil;
import com.torberix.util.StorageVolume;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipFile;

public class TxtExplorer extends BaseListActivity
{
  /**
   * Backs the list adapter and is rebuilt in place by populateList and showRootEntries; onCreate
   * creates it before the first fill.
   */
  private List fileItems=null;
  private FileListAdapter adapter;
  private TextView pathView=null;
  /**
   * Parent of the folder on screen, not the folder itself, so going up opens it; null while the
   * storage-root list is shown.
   */
  private String currentDir=null;
  /**
   * Path of the folder on screen, as shown in pathView; null on the root list. isRootPath tests it
   * to decide whether going up leads back to the root list.
   */
  private String currentLabel=null;
  private Locale locale=Locale.getDefault();
  /**
   * Read from the "isshowumd" extra; when false only .txt files are listed and openByExtension
   * ignores the other extensions.
   */
  private boolean showAllFormats=false;
  private ProgressDialog progressDialog=null;
  /**
   * Last file offered in an epub, chm or umd dialog; returnBookResult sends it back as "txtpath".
   */
  private String pendingPath=null;
  /**
   * Names of folders entered by tapping. One is popped on each step up so the folder just left
   * gets highlighted: entering "books" from /sdcard pushes "books", and going up reopens /sdcard
   * with "books" selected.
   */
  ArrayList dirStack=new ArrayList();
  /**
   * Denominator of the "[n/total]" progress text in saveChapterSafely; importEpub sets it from the
   * table of contents.
   */
  int chapterCount=0;
  /**
   * Four-thread pool that runs the async load tasks on API 11 and later.
   */
  ExecutorService executor=Executors.newFixedThreadPool(4);
  /**
   * Initial checked state for the two options of the chm dialog; askOpenChm resets both to false
   * each time it opens.
   */
  boolean[] formatChecks={false,false};
  final Handler handler=new ExplorerMessageHandler(this);
  private HandleCallback callback = new BookSiteCallback(this);
  /**
   * One decimal place, so 292.97 is shown as "293.0".
   */
  DecimalFormat sizeFormat=new DecimalFormat("###0.0");
  /**
   * Extra storage volumes listed as root entries; may be null.
   */
  private List storageVolumes;
  private String dataDir=null;
  private String sdCardDir=null;

  /**
   * Depth-first search of the TOC tree for the entry whose resource href equals the given one. A
   * direct match returns that entry's title; otherwise its children are searched, and a non-empty
   * child result wins. If nothing matches, the result is "".
   */
  private String findTocTitle(List toc,Resource resource)
  {
    String tocTitle;
    for (TOCReference tocEntry : (List<TOCReference>) toc)
    {
      if (resource.getHref().equals(tocEntry.getResource().getHref()))
      {
        return tocEntry.getTitle();
      }
      else
      {
        tocTitle = findTocTitle(tocEntry.getChildren(),resource);
        if ((tocTitle != null) && (tocTitle.length() > 0))
        {
          return tocTitle;
        }
      }
    }
    return "";
  }

  /**
   * Packs the text under "msg" and the id under "msgid" so worker threads can report through the
   * handler without touching views. Any exception is swallowed, so a failed send never stops an
   * import.
   */
  void postMessage(int msgid,String msg)
  {
    try
    {
      if (handler !=null)
      {
        Message msgErr=handler.obtainMessage();
        Bundle b=new Bundle();
        b.putString("msg",msg);
        b.putInt("msgid",msgid);
        msgErr.setData(b);
        handler.sendMessage(msgErr);
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Shown when a folder for this book already exists: OK, cancel and modify each hand over to
   * their own listener.
   */
  void showChmOptions(final ChmFile book, final String chmName)
  {
    String msg = "《" + chmName + "》" + AareadApp.getResourceString(R.string.info_alread_exists);
    AlertDialog.Builder builder=new AlertDialog.Builder(this);
    builder.setTitle(AareadApp.getResourceString(R.string.new_folder));
    builder.setMessage(msg).setPositiveButton(AareadApp.getResourceString(R.string.myok), new ChmConfirmListener(this, book, chmName)).setNeutralButton(AareadApp.getResourceString(R.string.mycancel), new CloseDialogListener(this)).setNegativeButton(AareadApp.getResourceString(R.string.modify), new ChmActionListener(this, book, chmName));
    AlertDialog alert=builder.create();
    alert.show();
  }

  /**
   * Takes the book name from the header title and runs the import on its own thread.
   */
  void startChmTextImport(final BookChapter site, final String siteName)
  {
    String bookName=site.header.title;
    BookDownloader booker=new BookDownloader(siteName,bookName);
    ChmTextImportThread comp=new ChmTextImportThread(this,site,siteName,booker);
    comp.start();
  }

  /**
   * Accepts a name only if appPath/name, once canonical, lies strictly inside the canonical
   * appPath. "../x" resolves outside and fails; "" or "." resolves to the base itself and fails
   * the length test. The separator added to the prefix stops "/app/booksX" from matching
   * "/app/books". A null name or an IOException gives false.
   */
  private boolean isBookFolderName(String name)
  {
    if (name == null)
    {
      return false;
    }
    try
    {
      String base=new File(AppSettings.appPath + File.separator).getCanonicalPath();
      String dir=new File(AppSettings.appPath + File.separator + name).getCanonicalPath();
      String prefix=base.endsWith(File.separator) ? base : base + File.separator;
      return dir.startsWith(prefix) && dir.length() > prefix.length();
    }
    catch (IOException e)
    {
      return false;
    }
  }

  void dispatchSiteDownload(BookChapter bt,String fileName,BookDownloader booker)
  {
    // A rejected name releases the downloader and nothing is written.
    if (!isBookFolderName(fileName))
    {
      booker.release();
      return;
    }
    // Header type 1 is a text book and 2 is a comic; any other type does nothing.
    if (1 == bt.header.type)
    {
      downloadSiteBook(bt,fileName,booker);
    }
    else if (2 == bt.header.type)
    {
      downloadComicBook(bt,fileName,booker);
    }
  }

  /**
   * Hands the zip, chapter, index and both paths to the parser's exportZip.
   */
  private void addParsedImages(Resource resource,ChapterExporter parser,ZipFile book,ChapterItem chapter,int chapterIndex,String rootPath,String basePath)
  {
    parser.exportZip(book,chapter,chapterIndex,rootPath,basePath);
  }

  /**
   * Writes one chapter, closes its resource and posts "[index/chapterCount]". Any exception is
   * printed and that chapter is skipped, so one bad entry does not end the loop; no progress is
   * posted for it.
   */
  private void saveChapterSafely(TOCReference tocRef,Resource resource,ZipFile book,ChapterItem chapter,String rootPath,int chapterIndex,String basePath)
  {
    try
    {
      saveEpubChapter(tocRef,resource,book,chapter,rootPath,chapterIndex,basePath);
      resource.close();
      postMessage(0,AareadApp.getResourceString(R.string.in_process) + "[" + (chapterIndex + 1) + "/" + chapterCount + "]");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Debug aid only: when the TOC fragment contains "filepos", it logs the HTML length and the text
   * after those seven characters, so fragment "filepos1234" logs "1234". A null reference, as
   * passed for spine chapters, does nothing.
   */
  private void logFilePos(TOCReference tocRef,String chapterHtml)
  {
    if (tocRef == null)
    {
      return;
    }
    String tocfrag=tocRef.getFragmentId();
    if ((tocfrag !=null) && (tocfrag.length() !=0))
    {
      int tocfragpos=tocfrag.indexOf("filepos");
      if (tocfragpos !=-1)
      {
        int htmlsize=chapterHtml.length();
        Logger.debug("htmlsize=" + htmlsize + "   tstpos=" + tocfrag.substring(tocfragpos + 7));
      }
    }
  }

  /**
   * Stores the folder in lastFill so doLastFill can rebuild the same view later; no row is
   * preselected.
   */
  private void browseFolder(File dir)
  {
    lastFill=dir;
    lastFillName=null;
    populateList(dir.getParent(),dir.getPath(),AppSettings.listBookFiles(dir),null);
  }

  /**
   * Like browseFolder but also records the name to highlight, for rebuilds.
   */
  private void browseFolderAt(File dir,String selectedName)
  {
    lastFill=dir;
    lastFillName=selectedName;
    populateList(dir.getParent(),dir.getPath(),AppSettings.listBookFiles(dir),selectedName);
  }

  /**
   * The lowercased string is used only for the extension tests; the path is passed on unchanged. A
   * .txt file returns at once, the other three formats only when showAllFormats is set, and any
   * other extension does nothing.
   */
  private void openByExtension(String path,String lower)
  {
    if (lower.endsWith(".txt"))
    {
      returnTxtResult(path);
    }
    else if (lower.endsWith(".umd"))
    {
      if (showAllFormats)
      {
        askOpenUmd(path);
      }
    }
    else if (lower.endsWith(".epub"))
    {
      if (showAllFormats)
      {
        askOpenEpub(path);
      }
    }
    else if (lower.endsWith(".chm"))
    {
      if (showAllFormats)
      {
        askOpenChm(path);
      }
    }
  }

    // 使用当前目录下的文件以及文件夹来填充 ListView
    private void populateList(String parent, String dir, File[] files, String selectedName) {
        // Without a path the screen keeps its current entries.
        if (dir==null) {
            return;
        }
        // Storing the parent lets the header row and goBack move up one level.
        currentDir=parent;
        pathView.setText(dir);
        currentLabel=dir;
        pathView.postInvalidate();
        // The list is emptied and the adapter told before refilling, so it never shows stale rows
        // while entries are added.
        if (fileItems.size() > 0) {
            fileItems.clear();
            adapter.notifyDataSetChanged();
        }

        // Header row at index 0 pointing to the parent; onListItemClick treats it as "go up".
        FileItem fileItem=new FileItem();
        fileItem.name=AareadApp.getResourceString(R.string.top_folder);
        fileItem.path=parent;
        fileItem.isFile=false;
        fileItem.isHeader=true;
        fileItems.add(fileItem);
        if (files != null) {
                Comparator fileComparator = null;
                // The inherited selectedIndex picks the order: 0 name, 1 size, 2 date; any other
                // value keeps the order returned by listBookFiles.
                if (selectedIndex == 0) {
                    fileComparator = new NameComparator();
                    Arrays.sort(files, fileComparator);
                } else if (selectedIndex == 1) {
                    fileComparator = new SizeComparator();
                    Arrays.sort(files, fileComparator);
                } else if (selectedIndex == 2) {
                    fileComparator = new DateComparator();
                    Arrays.sort(files, fileComparator);
                }

            // Two passes put folders before files, each in sorted order; names starting with "._"
            // are skipped in both.
            for (int i=0; i < files.length; i++) {
                FileItem file=new FileItem();
                file.name=files[i].getName();
                file.path=files[i].getPath();
                file.isFile=files[i].isFile();
                if (files[i].isDirectory() && !file.name.startsWith("._")) {
                    // 目录
                    fileItems.add(file);
                }
            }

            // file
            for (int i=0; i < files.length; i++) {
                FileItem file=new FileItem();
                file.name=files[i].getName();
                file.path=files[i].getPath();
                file.isFile=files[i].isFile();
                if (file.isFile) {
                    // .txt always qualifies; .epub, .chm and .umd only with showAllFormats;
                    // matching ignores case.
                    if (((file.name.toLowerCase().endsWith(".txt")) || ((showAllFormats) && ((file.name.toLowerCase().endsWith(".epub")) || (file.name.toLowerCase().endsWith(".chm")) || (file.name.toLowerCase().endsWith(".umd"))))) && !file.name.startsWith("._")) {
                        // 根据存储空间的格式进行格式化
                        String sp = "M";
                        // Sizes under 600 KB show in K, larger ones in M: 300,000 bytes is 292.97
                        // KB and shows "293.0K", and 1,048,576 bytes is 1024 KB, so it becomes 1.0
                        // and shows "1.0M".
                        double filsSise = files[i].length() / 1024.00;
                        if (filsSise < 600) {
                            sp = "K";
                        } else {
                            filsSise = filsSise / 1024.00;
                        }
                        file.sizeText = sizeFormat.format(filsSise) + sp;
                        file.dateText = BookTool.timeFormat("%F %H:%M", files[i].lastModified());
                        fileItems.add(file);
                    }
                }
            }
        }

        // Picks the last row whose name equals selectedName; with no match or a null name the
        // header row at 0 stays selected.
        int selectIndex=0;
        for (int i=0; i < fileItems.size(); i++) {
            FileItem tmpItem=(FileItem) fileItems.get(i);
            if (selectedName != null && selectedName.equals(tmpItem.name)) {
                selectIndex=i;
            }
        }
        // The adapter is notified before the selection is set so the position exists; the focus
        // and selection calls bring that row into view.
        adapter.notifyDataSetChanged();
        adapter.setSelectedPosition(selectIndex);
        getListView().invalidate();
        getListView().requestFocus();
        getListView().requestFocusFromTouch();
        getListView().bringToFront();
        getListView().setSelection(selectIndex);
        getListView().setSelected(true);
        getListView().postInvalidate();
    }

  /**
   * Walks the TOC tree in pre-order, a parent before its children, making one ChapterItem per
   * entry. The index handed on is the list size after adding, so chapters are numbered 1, 2, 3 in
   * reading order whatever currentIndex was.
   */
  private void collectTocChapters(ArrayList chapters,int currentIndex,String rootPath,List tocEntries,int depth,ZipFile book)
  {
    if (tocEntries == null)
    {
      return;
    }
    Resource resource;
    String basePath;
    int chapterIndex=currentIndex;
    for (TOCReference tocRef : (List<TOCReference>) tocEntries)
    {
      resource=tocRef.getResource();
      // Keeps the folder part of the original href for resolving links in the chapter:
      // "OEBPS/Text/ch1.html" gives "OEBPS/Text", and an href without "/" is kept whole.
      basePath=resource.originalHref;
      if (basePath.contains("/"))
      {
        basePath=basePath.substring(0,basePath.lastIndexOf("/"));
      }
      if (resource !=null)
      {
        ChapterItem chapter=new ChapterItem();
        chapters.add(chapter);
        chapterIndex=chapters.size();
        chapter.title=tocRef.getTitle();
        saveChapterSafely(tocRef,resource,book,chapter,rootPath,chapterIndex,basePath);
      }
      // Children are visited after their parent has been saved so nested entries follow it in the
      // list.
      collectTocChapters(chapters,currentIndex,rootPath,tocRef.getChildren(),depth + 1,book);
    }
  }

  /**
   * Makes one chapter per spine item in spine order. The title comes from the resource, then from
   * a TOC lookup, and failing both is built from the last real title plus a counter: titles
   * "Intro", none, none, "Ch1" give "Intro", "Intro_1", "Intro_2", "Ch1". Untitled items before
   * any real title become "_1", "_2".
   */
  private void collectSpineChapters(ArrayList chapters,int currentIndex,String rootPath,List spineEntries,int depth,ZipFile book,List tocEntries)
  {
    Resource resource;
    String basePath;
    int chapterIndex=currentIndex;
    String chapterTitle="";
    String lastkey="";
    int ikey=1;
    for (SpineReference spineRef : (List<SpineReference>) spineEntries)
    {
      resource=spineRef.getResource();
      basePath=resource.originalHref;
      if (basePath.contains("/"))
      {
        basePath=basePath.substring(0,basePath.lastIndexOf("/"));
      }
      if (resource !=null)
      {
        ChapterItem chapter=new ChapterItem();
        chapters.add(chapter);
        chapterIndex=chapters.size();
        chapterTitle=resource.getTitle();
        if ((chapterTitle == null) || (chapterTitle.length() == 0))
        {
          chapterTitle=findTocTitle(tocEntries,resource);
        }
        if ((chapterTitle == null) || (chapterTitle.length() <= 0))
        {
          chapterTitle=lastkey + "_" + ikey;
          ikey++;
        }
        else
        {
          lastkey=chapterTitle;
          ikey=1;
        }
        chapter.title=chapterTitle;
        // A null TOC reference is passed because spine items have no fragment to log.
        saveChapterSafely(null,resource,book,chapter,rootPath,chapterIndex,basePath);
      }
    }
  }

  /**
   * Uses the EPUB title as the book name and runs the import on its own thread.
   */
  void startEpubImport(final ZipFile book,final Book epubBook,final String folderName)
  {
    String bookTitle=epubBook.getTitle();
    BookDownloader booker=new BookDownloader(folderName,bookTitle);
    EpubImportThread comp=new EpubImportThread(this,book,epubBook,folderName,booker);
    comp.start();
  }

  void importEpub(ZipFile book,Book epubBook,String folderName,BookDownloader booker)
  {
    // A rejected folder name releases the downloader before anything is written.
    if (!isBookFolderName(folderName))
    {
      booker.release();
      return;
    }
    String bookTitle=epubBook.getTitle();
    BookInfo bookInfo=new BookInfo();
    bookInfo.bookName=bookTitle;
    List authors=epubBook.getMetadata().getAuthors();
    if ((authors !=null) && (authors.size() > 0))
    {
      // Only the first author's first name and the first date are kept.
      bookInfo.author=((Author) authors.get(0)).getFirstname();
    }
    List dates=epubBook.getMetadata().getDates();
    if ((dates !=null) && (dates.size() > 0))
    {
      bookInfo.lastdate=((Date) dates.get(0)).getValue();
    }
    // Version and current chapter are set before setBook so the downloader starts from chapter 0.
    BookFileUtil.saveModifyTime(folderName,bookInfo,0L);
    bookInfo.version="2.0";
    bookInfo.currentchapter=0;
    booker.setBook(bookInfo);
    ArrayList fileList=booker.getChapters();
    String totalPath=AppSettings.appPath + File.separator + folderName + File.separator;
    ensureMarkerFile(totalPath);
    List spineEntries=epubBook.getSpine().getSpineReferences();
    int spineCount=0;
    if (spineEntries !=null)
    {
      spineCount=spineEntries.size();
    }
    chapterCount=0;
    // Progress messages use the TOC size as their total.
    chapterCount=epubBook.getTableOfContents().size();
    // The larger structure drives the import: 30 spine items against 12 TOC entries uses the
    // spine, while a tie or a larger TOC uses the TOC.
    if (spineCount > chapterCount)
    {
      collectSpineChapters(fileList,spineCount,totalPath,spineEntries,0,book,epubBook.getTableOfContents().getTocReferences());
    }
    else
    {
      collectTocChapters(fileList,chapterCount,totalPath,epubBook.getTableOfContents().getTocReferences(),0,book);
    }
    // The total comes from the filled list, not from either count above.
    bookInfo.totalchapter=fileList.size();
    postMessage(0,AareadApp.getResourceString(R.string.in_addBooking));
    try
    {
      // A missing or unreadable cover is printed and the import goes on.
      BookFileUtil.writeBytesToFile(epubBook.getCoverImage().getData(),totalPath + "book.img");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The book is saved before state 1 is written, and the downloader is released last.
    booker.saveBook();
    try
    {
      BookFileUtil.saveBookState(folderName,1);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    booker.release();
  }

  private void initStoragePaths()
  {
    // The primary external storage counts only when mounted.
    String state=Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state))
    {
      sdCardDir=Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    else
    {
      sdCardDir=null;
    }
    storageVolumes=StorageUtil.getStorageVolumes(getApplicationContext());
    // If the volume list already holds the primary storage, sdCardDir is cleared so
    // showRootEntries does not list it twice.
    if ((sdCardDir != null) && (storageVolumes != null))
    {
      StorageVolume volume;
      for (int i=0; i < storageVolumes.size(); i++)
      {
        volume=(StorageVolume) storageVolumes.get(i);
        if (volume != null)
        {
          if (volume.path.equals(sdCardDir))
          {
            sdCardDir=null;
            break;
          }
        }
      }
    }
    try
    {
      // Root entry is the parent of the system data directory; failure leaves it null and the row
      // is omitted.
      dataDir=Environment.getDataDirectory().getParentFile().getAbsolutePath();
    }
    catch (Exception e)
    {
      dataDir=null;
      e.printStackTrace();
    }
  }

  /**
   * Prefills the new name with lastUrl plus "_1"; the listener reads the edited text. Cancel just
   * closes.
   */
  void askChmRename(final ChmFile book,final String lastUrl)
  {
    final EditText editText=new EditText(this);
    editText.setText(lastUrl + "_1");
    AlertDialog.Builder dialog=new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(R.string.input_title_tips)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton(AareadApp.getResourceString(R.string.mysure),new ChmRenameListener(this,editText,book));
    dialog.setNegativeButton(AareadApp.getResourceString(R.string.mycancel),null);
    dialog.show();
  }

  /**
   * Same rename prompt for a site book, prefilled with the site name plus "_1".
   */
  void askSiteRename(final BookChapter site,final String siteName)
  {
    final EditText editText=new EditText(this);
    editText.setText(siteName + "_1");
    AlertDialog.Builder dialog=new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(R.string.input_title_tips)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton(AareadApp.getResourceString(R.string.mysure),new InputBookNameListener(this,editText,site));
    dialog.setNegativeButton(AareadApp.getResourceString(R.string.mycancel),null);
    dialog.show();
  }

  /**
   * Fills the book info from the site header, lets extractChapters fill the downloader's chapter
   * list under totalPath, and records the last chapter's title as lastupdate. It then writes the
   * cover, saves the book, writes state 1 and releases the downloader.
   */
  private void downloadSiteBook(BookChapter site,String siteName,BookDownloader booker)
  {
    String bookName=site.header.title;
    BookInfo bookInfo=new BookInfo();
    bookInfo.bookName=bookName;
    bookInfo.author=site.header.author;
    bookInfo.lastdate=site.header.getDate();
    BookFileUtil.saveModifyTime(siteName,bookInfo,0L);
    bookInfo.version="2.0";
    bookInfo.currentchapter=0;
    booker.setBook(bookInfo);
    ArrayList queue=booker.getChapters();
    String totalPath=AppSettings.appPath + File.separator + siteName + File.separator;
    ensureMarkerFile(totalPath);
    site.extractChapters(callback,queue,totalPath);
    bookInfo.lastupdate=((ChapterItem) queue.get(queue.size() - 1)).title;
    bookInfo.totalchapter=queue.size();
    postMessage(0,AareadApp.getResourceString(R.string.in_addBooking));
    BookFileUtil.writeBytesToFile(site.header.cover,totalPath + "book.img");
    booker.saveBook();
    try
    {
      BookFileUtil.saveBookState(siteName,1);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    booker.release();
  }

  /**
   * Bitmap resources are saved whole as one page; everything else is decoded as HTML and its
   * images are exported through a parser.
   */
  private void saveEpubChapter(TOCReference tocRef,Resource resource,ZipFile book,ChapterItem chapter,String rootPath,int chapterIndex,String basePath)
  {
    String fileName=null;
    StringBuilder buff=new StringBuilder();
    MediaType resourceType=resource.getMediaType();
    if (MediaTypeService.isBitmapImage(resourceType))
    {
      // Image path is the book folder plus the chapter index and the type's default extension.
      buff.append(rootPath);
      buff.append(chapterIndex);
      buff.append(resourceType.getDefaultExtension());
      fileName=buff.toString();
      try
      {
        BookFileUtil.writeBytesToFile(resource.getData(),fileName);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      // The builder is reused so the page stores only the name without the folder, index 3 giving
      // "3" plus the extension.
      buff.setLength(0);
      buff.append(chapterIndex);
      buff.append(resourceType.getDefaultExtension());
      fileName=buff.toString();
      chapter.addPage(fileName);
    }
    else
    {
      String chapterHtml="";
      try
      {
        // Decoded with the resource's own encoding; any failure leaves an empty string, so nothing
        // is exported for this chapter.
        chapterHtml=new String(resource.getData(),resource.getInputEncoding());
        logFilePos(tocRef,chapterHtml);
        int hpos=chapterHtml.indexOf("<html");
        // Drops text before "<html", such as an XML declaration, when the tag is not at the very
        // start.
        if (hpos > 0)
        {
          chapterHtml=chapterHtml.substring(hpos);
        }
      }
      catch (Exception e)
      {
        chapterHtml="";
      }
      if ((chapterHtml !=null) && (chapterHtml.length() > 0))
      {
        BaseBookParse isvg2=new BaseBookParse(AppSettings.appContext);
        // Looks for img elements with src under body first.
        ChapterExporter parser=isvg2.doimgcontentparse("",chapterHtml,"//body",".","img","@src",false,false);
        if (parser == null)
        {
          // With no match, "xlink:" prefixes are stripped and image elements with href are tried
          // instead.
          chapterHtml=chapterHtml.replaceAll("xlink:","");
          parser=isvg2.doimgcontentparse("",chapterHtml,"//body",".","image","@href",false,false);
        }
        if (parser !=null)
        {
          addParsedImages(resource,parser,book,chapter,chapterIndex,rootPath,basePath);
        }
      }
    }
  }

  /**
   * Creates the marker file in the folder; createNewFile leaves an existing one as it is, and
   * failures are printed.
   */
  private void createMarkerFile(File dir)
  {
    if (dir == null)
    {
      return;
    }
    try
    {
      File flagFile=new File(dir,AppSettings.localFlagFile);
      flagFile.createNewFile();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Rename prompt for an EPUB, prefilled with the old name plus "_1".
   */
  void askEpubRename(final ZipFile book,final Book epubBook,final String oldBookName)
  {
    final EditText editText=new EditText(this);
    editText.setText(oldBookName + "_1");
    AlertDialog.Builder dialog=new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(R.string.input_title_tips)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton(AareadApp.getResourceString(R.string.mysure),new EpubRenameListener(this,editText,book,epubBook));
    dialog.setNegativeButton(AareadApp.getResourceString(R.string.mycancel),null);
    dialog.show();
  }

  /**
   * Builds the top-level list: the data root, the primary storage and each extra volume, as
   * available, with no header row. Clearing currentDir and currentLabel makes the next back press
   * finish the activity.
   */
  private void showRootEntries()
  {
    pathView.setText("");
    if (fileItems.size() > 0)
    {
      fileItems.clear();
      adapter.notifyDataSetChanged();
    }
    currentDir=null;
    currentLabel=null;
    FileItem fileItem;
    if (dataDir !=null)
    {
      fileItem=new FileItem();
      fileItem.name=AareadApp.getResourceString(R.string.root_directory);
      fileItem.path=dataDir;
      fileItem.isFile=false;
      fileItems.add(fileItem);
      adapter.notifyDataSetChanged();
      getListView().postInvalidate();
    }
    if (sdCardDir !=null)
    {
      fileItem=new FileItem();
      fileItem.name=AareadApp.getResourceString(R.string.sdcard);
      fileItem.path=sdCardDir;
      fileItem.isFile=false;
      fileItems.add(fileItem);
      adapter.notifyDataSetChanged();
      getListView().postInvalidate();
    }
    if (storageVolumes !=null)
    {
      StorageVolume volume;
      for (int i=0; i < storageVolumes.size(); i++)
      {
        volume=(StorageVolume) storageVolumes.get(i);
        if (volume != null)
        {
          fileItem=new FileItem();
          fileItem.name=volume.label;
          fileItem.path=volume.path;
          fileItem.isFile=false;
          fileItems.add(fileItem);
          adapter.notifyDataSetChanged();
          getListView().postInvalidate();
        }
      }
    }
  }

  /**
   * Runs the CHM import on its own thread.
   */
  void startChmImport(final ChmFile book,final String chmName)
  {
    ChmImportThread comp=new ChmImportThread(this,book,chmName);
    comp.start();
  }

  /**
   * Same three-button choice as for CHM, for a site book whose folder already exists.
   */
  private void showSiteOptions(final BookChapter site,final String siteName)
  {
    String msg = "《" + siteName + "》" + AareadApp.getResourceString(R.string.info_alread_exists);
    AlertDialog.Builder builder=new AlertDialog.Builder(this);
    builder.setTitle(AareadApp.getResourceString(R.string.new_folder));
    builder.setMessage(msg).setPositiveButton(AareadApp.getResourceString(R.string.myok),new ReplaceConfirmListener(this,site,siteName)).setNeutralButton(AareadApp.getResourceString(R.string.mycancel),new CancelDialogListener2(this)).setNegativeButton(AareadApp.getResourceString(R.string.modify),new ActionConfirmListener(this,site,siteName));
    AlertDialog alert=builder.create();
    alert.show();
  }

  /**
   * Writes each page as "<index>.comic" in the book folder, page 0 as "0.comic", and makes it a
   * one-page chapter. An empty title becomes a resource string plus the 1-based page number.
   * lastupdate follows the latest page.
   */
  private void downloadComicBook(BookChapter site,String siteName,BookDownloader booker)
  {
    String bookName=site.header.title;
    BookInfo bookInfo=new BookInfo();
    bookInfo.bookName=bookName;
    bookInfo.author=site.header.author;
    bookInfo.lastdate=site.header.getDate();
    BookFileUtil.saveModifyTime(siteName,bookInfo,0L);
    bookInfo.version="2.0";
    bookInfo.currentchapter=0;
    booker.setBook(bookInfo);
    ArrayList fileList=booker.getChapters();
    int pageCount=site.getPageCount();
    String totalPath=AppSettings.appPath + File.separator + siteName + File.separator;
    ensureMarkerFile(totalPath);
    for (int i=0; i < pageCount; i++)
    {
      ChapterItem comic=new ChapterItem();
      String fileName=totalPath + i + ".comic";
      BookFileUtil.writeBytesToFile(site.getPageData(i),fileName);
      comic.title=site.getPageTitle(i);
      if ((comic.title == null) || (comic.title.trim().length() == 0))
      {
        comic.title=AareadApp.getResourceString(R.string.selectall) + (i + 1);
      }
      comic.addPage(fileName);
      fileList.add(comic);
      bookInfo.lastupdate=comic.title;
      postMessage(0,AareadApp.getResourceString(R.string.in_process) + "[" + (i + 1) + "/" + (pageCount + 1) + "]");
    }
    bookInfo.totalchapter=fileList.size();
    postMessage(0,AareadApp.getResourceString(R.string.in_addBooking));
    BookFileUtil.writeBytesToFile(site.header.cover,totalPath + "book.img");
    booker.saveBook();
    try
    {
      BookFileUtil.saveBookState(siteName,1);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    booker.release();
  }

  private void deleteRecursive(File dir)
  {
    // Children are deleted before their folder, depth-first.
    if ((!dir.exists()) || (dir == null))
    {
      return;
    }
    if (dir.isDirectory())
    {
      File[] files=AppSettings.listBookFiles(dir);
      if (files !=null)
      {
        for (File child : files)
        {
          deleteRecursive(child);
        }
      }
    }
    BookFileUtil.deleteBook(dir.getPath());
  }

  /**
   * From API 11 the task runs on this activity's pool; older platforms use plain execute.
   */
  void scanFolderAsync(String dir)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      new EpubLoadTask(this).executeOnExecutor(executor,dir);
    }
    else
    {
      new EpubLoadTask(this).execute(dir);
    }
  }

  /**
   * Same three-button choice for an EPUB whose folder already exists.
   */
  void showEpubOptions(final ZipFile book,final Book epubBook,final String bookName)
  {
    String msg = "《" + bookName + "》" + AareadApp.getResourceString(R.string.info_alread_exists);
    AlertDialog.Builder builder=new AlertDialog.Builder(this);
    builder.setTitle(AareadApp.getResourceString(R.string.new_folder));
    builder.setMessage(msg).setPositiveButton(AareadApp.getResourceString(R.string.myok),new EpubConfirmListener(this,book,epubBook,bookName)).setNeutralButton(AareadApp.getResourceString(R.string.mycancel),new EpubCancelListener(this)).setNegativeButton(AareadApp.getResourceString(R.string.modify),new EpubActionListener(this,book,epubBook,bookName));
    AlertDialog alert=builder.create();
    alert.show();
  }

  /**
   * From a storage root it returns to the root list. Elsewhere it reopens the parent, highlighting
   * the last entered name when dirStack has one. On the root list both fields are null and the
   * activity finishes. A folder with no parent leaves only the label set and also returns to the
   * root list. If the parent is not a directory, nothing happens.
   */
  private void goBack()
  {
    if (currentDir != null)
    {
      if (isRootPath(currentLabel))
      {
        showRootEntries();
        return;
      }
      File dir=new File(currentDir);
      if (dir.isDirectory())
      {
        int stackCount = dirStack.size();
        if (stackCount <= 0)
        {
          browseFolder(dir);
        }
        else
        {
          String lastName = (String) dirStack.remove(stackCount - 1);
          browseFolderAt(dir, lastName);
        }
      }
    }
    else if (currentLabel == null)
    {
      finish();
    }
    else
    {
      showRootEntries();
    }
  }

  /**
   * Remembers the path, then asks for confirmation before the EPUB listener takes over.
   */
  private void askOpenEpub(String path)
  {
    pendingPath=path;
    AlertDialog.Builder builder=new AlertDialog.Builder(this);
    builder.setTitle(AareadApp.getResourceString(R.string.reminder));
    builder.setMessage(AareadApp.getResourceString(R.string.epub_message));
    builder.setPositiveButton(AareadApp.getResourceString(R.string.mysure),new EpubOpenListener(this,path));
    builder.setNegativeButton(AareadApp.getResourceString(R.string.mycancel),new DismissDialogListener(this));
    builder.show();
  }

  /**
   * Both options are cleared before the dialog opens so choices from an earlier file do not carry
   * over.
   */
  private void askOpenChm(final String path)
  {
    pendingPath=path;
    formatChecks[0]=false;
    formatChecks[1]=false;
    AlertDialog.Builder builder=new AlertDialog.Builder(this);
    builder.setTitle(AareadApp.getResourceString(R.string.mobi_message));
    builder.setMultiChoiceItems(R.array.txt_options,formatChecks,new ChoiceChangeListener(this));
    builder.setPositiveButton(AareadApp.getResourceString(R.string.mysure),new DeleteConfirmListener(this,path));
    builder.setNegativeButton(AareadApp.getResourceString(R.string.mycancel),new ExplorerCancelListener(this));
    AlertDialog dialog=builder.create();
    dialog.show();
  }

  /**
   * Remembers the path and asks for confirmation before the UMD listener acts.
   */
  private void askOpenUmd(final String path)
  {
    pendingPath=path;
    AlertDialog.Builder builder=new AlertDialog.Builder(this);
    builder.setTitle(AareadApp.getResourceString(R.string.reminder));
    builder.setMessage(AareadApp.getResourceString(R.string.umd_message));
    builder.setPositiveButton(AareadApp.getResourceString(R.string.mysure),new MessageDismissListener(this,path));
    builder.setNegativeButton(AareadApp.getResourceString(R.string.mycancel),new ExplorerCancelListener2(this));
    builder.show();
  }

  /**
   * Returns the path under "txtpath" with RESULT_OK and closes the browser.
   */
  void returnTxtResult(String path)
  {
    Bundle bundle=new Bundle();
    bundle.putString("txtpath",path);
    Intent mIntent=new Intent();
    mIntent.putExtras(bundle);
    setResult(RESULT_OK,mIntent);
    finish();
  }

  /**
   * Returns pendingPath along with the imported book's name.
   */
  private void returnBookResult(String name)
  {
    Bundle bundle=new Bundle();
    bundle.putString("txtpath",pendingPath);
    bundle.putString("bookname",name);
    Intent mIntent=new Intent();
    mIntent.putExtras(bundle);
    setResult(RESULT_OK,mIntent);
    finish();
  }

  /**
   * Loads the book from the path and posts id 4 once loading succeeds. A title unfit as a folder
   * name stops here; an existing folder opens the options dialog; otherwise the import starts. Any
   * exception is printed and nothing is imported.
   */
  final void importSiteBook(String lastUrl)
  {
    try
    {
      BookChapter site=new BookChapter();
      site.load(lastUrl);
      postMessage(4,"");
      String siteName=site.header.title;
      if (!isBookFolderName(siteName))
      {
        return;
      }
      if (BookFileUtil.directoryExists(siteName))
      {
        showSiteOptions(site,siteName);
        return;
      }
      startChmTextImport(site,siteName);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The name check comes first because the next steps delete a whole folder tree. The folder is
   * then recreated empty with its marker file.
   */
  final void prepareBookFolder(String bookName)
  {
    if (!isBookFolderName(bookName))
    {
      return;
    }
    String folderPath=AppSettings.appPath + File.separator + bookName;
    File dir=new File(folderPath);
    deleteRecursive(dir);
    dir.mkdir();
    createMarkerFile(dir);
  }

  /**
   * Same as createMarkerFile but from a path; a null path does nothing.
   */
  private void ensureMarkerFile(String dirPath)
  {
    if (dirPath == null)
    {
      return;
    }
    try
    {
      File flagFile=new File(dirPath,AppSettings.localFlagFile);
      flagFile.createNewFile();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same executor choice as scanFolderAsync, for the CHM load task.
   */
  final void parseBookAsync(String filename)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      new ChmLoadTask(this).executeOnExecutor(executor,filename);
    }
    else
    {
      new ChmLoadTask(this).execute(filename);
    }
  }

  /**
   * A null path counts as a root, as do the data root, the primary storage and any volume path.
   */
  private boolean isRootPath(String path)
  {
    if (path == null)
    {
      return true;
    }
    if (path.equals(dataDir))
    {
      return true;
    }
    if (path.equals(sdCardDir))
    {
      return true;
    }
    if (storageVolumes != null)
    {
      StorageVolume volume;
      for (int i=0; i < storageVolumes.size(); i++)
      {
        volume=(StorageVolume) storageVolumes.get(i);
        if (volume != null)
        {
          if (volume.path.equals(path))
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Same executor choice for the CHM open task.
   */
  final void convertBookAsync(String filename)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      new ChmOpenTask(this).executeOnExecutor(executor,filename);
    }
    else
    {
      new ChmOpenTask(this).execute(filename);
    }
  }

  /**
   * Reads the file as a PDB database, wraps it as a Mobi book and logs its whole text at debug
   * level; failures are printed.
   */
  final void dumpPdbInfo(String filename)
  {
    try
    {
      File book=new File(filename);
      hu.zenveria.pdb.PdbDatabase pdb=new hu.zenveria.pdb.PdbReader().read(book);
      hu.zenveria.pdb.mobi.MobiBook mobiDB=new hu.zenveria.pdb.mobi.MobiBook(pdb);
      Logger.debug(mobiDB.getText());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void cancelProgress()
  {
    if (progressDialog != null)
    {
      if (progressDialog.isShowing() == true)
      {
        progressDialog.cancel();
      }
    }
  }

  /**
   * The dialog is built once, then reused with a new message; it is cancelable.
   */
  public void showProgress(String msg)
  {
    if (progressDialog == null)
    {
      progressDialog=new ProgressDialog(this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(true);
    }
    progressDialog.setMessage(msg);
    progressDialog.isShowing();
    progressDialog.show();
  }

  /**
   * Closes any visible progress dialog before returning the result.
   */
  public void finishWithBookName(String name)
  {
    if (progressDialog != null)
    {
      if (progressDialog.isShowing() == true)
      {
        progressDialog.cancel();
      }
    }
    returnBookResult(name);
  }

  /**
   * Rebuilds the last folder shown by browseFolder or browseFolderAt, with the same highlighted
   * name.
   */
  @Override protected void doLastFill()
  {
    if (lastFill != null)
      populateList(lastFill.getParent(),lastFill.getPath(),AppSettings.listBookFiles(lastFill),lastFillName);
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate and setContentView so the views are inflated with
    // it.
    AppSettings.applyTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.filemanager_activity);
    ExplorerActivityStyle.apply(this,getWindow());
    pathView=(TextView) findViewById(R.id.cdDir);
    fileItems=new ArrayList();
    this.adapter=new FileListAdapter(this,R.layout.file_list_item,this.fileItems);
    setListAdapter(this.adapter);
    TextView txtInfo=(TextView) findViewById(R.id.InfoView);
    ImageButton btnExit=(ImageButton) findViewById(R.id.btn_opt_menu_exit);
    btnExit.setOnClickListener(new ExplorerCloseListener(this));
    ImageButton sortButton=(ImageButton) findViewById(R.id.btn_sort_file);
    sortButton.setOnClickListener(new SortButtonListener(this));
    Intent fp=getIntent();
    Bundle extras=fp.getExtras();
    showAllFormats=extras.getBoolean("isshowumd",false);
    if (showAllFormats)
    {
      txtInfo.setText(AareadApp.getResourceString(R.string.book_path) + "(.txt .epub .umd .chm)");
    }
    else
    {
      txtInfo.setText(AareadApp.getResourceString(R.string.book_path) + "(.txt)");
    }
    initStoragePaths();
    String inputPath=extras.getString("canonicalpath");
    // A "canonicalpath" extra opens that file directly without listing a folder.
    if (inputPath !=null)
    {
      String lower=inputPath.toLowerCase();
      openByExtension(inputPath,lower);
    }
    else
    {
      // Otherwise it opens "filepath", defaulting to sdcardRoot, and highlights "lastname"; "/" or
      // a missing folder shows the root list.
      String bookdir=extras.getString("filepath");
      if (bookdir == null)
      {
        bookdir=AppSettings.sdcardRoot;
      }
      String bookname=extras.getString("lastname");
      if (!bookdir.equals("/"))
      {
        File file=new File(bookdir);
        if (file.exists())
        {
          browseFolderAt(file,bookname);
        }
        else
        {
          showRootEntries();
        }
      }
      else
      {
        showRootEntries();
      }
    }
  }

  /**
   * Back is always consumed; only the first down event runs goBack, so holding the key does not
   * climb several levels.
   */
  @Override public boolean onKeyDown(int keyCode,KeyEvent event)
  {
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
          goBack();
        }
        return true;
      default:
        return super.onKeyDown(keyCode,event);
    }
  }

  @Override protected void onListItemClick(ListView l,View v,int position,long id)
  {
    // The header row of a storage root leads to the root list rather than the folder above it.
    if ((((FileItem) fileItems.get(position)).isHeader) && (isRootPath(currentLabel)))
    {
      showRootEntries();
      return;
    }
    try
    {
      File file=new File(((FileItem) fileItems.get(position)).path);
      if (file.isDirectory())
      {
        // Going up through the header pops the entered name so it is highlighted; with an empty
        // stack it falls through to a plain browse.
        if (((FileItem) fileItems.get(position)).isHeader)
        {
          int stackCount = dirStack.size();
          if (stackCount > 0)
          {
            String lastDir = (String) dirStack.remove(stackCount - 1);
            browseFolderAt(file, lastDir);
            return;
          }
        }
        else
        {
          // Entering a folder pushes its name for the later step back up.
          dirStack.add(((FileItem) fileItems.get(position)).name);
        }
        browseFolder(file);
      }
      else
      {
        String lower=file.getPath().toLowerCase(locale);
        String inputPath = null;
        try
        {
          // Canonical path is preferred; on failure the plain path is used.
          inputPath=file.getCanonicalPath();
        }
        catch (IOException e)
        {
          inputPath=file.getPath();
          e.printStackTrace();
        }
        openByExtension(inputPath,lower);
      }
    }
    catch (Exception e)
    {
      // Any failure while opening falls back to the root list.
      showRootEntries();
    }
  }

  @Override protected void onResume()
  {
    super.onResume();
    // Activity settings are applied again on each resume.
    AppSettings.applyActivitySettings(this,ExplorerActivityStyle.lightStatus);
  }
}
