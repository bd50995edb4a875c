/*
 * Full-screen dialog that shows a book's details while a downloader prepares it in a temporary
 * directory, then lets the user go on to the chapter list. bindBook shows the dialog, replaces any
 * earlier downloader, registers the dialog as its listener and starts the truncate task. The
 * onTrancate callback runs finishDownload, which saves the book, redraws the details and starts a
 * chapter refresh; onChapterFresh redraws again. The confirm button opens an exit alert, and
 * confirming it copies the cover into the save path and opens ChapterActivity. The view fields
 * stay null until onCreate binds them.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;

import java.io.File;

// 显示书籍详细信息
public class BookDetailDialog extends FullScreenDialog implements ChapterEventListener {
    private BookInfo bookInfo;
    /**
     * Relative to the app path; set in bindBook, used as the target of the cover copy and passed
     * on as bookSavePath.
     */
    private String savePath; //最终保存路径

    private TextView titleView = null;          // 标题
    private TextView authorView = null;         // 作者
    private TextView statusView = null;         // 最新章节
    private TextView siteView = null;           // 站点名称
    private TextView hiddenView = null;         // 可屏蔽站点列表
    private TextView updateView = null;            // 保存日期
    private ImageView coverView = null;         // 封面

    private CheckBox checkBox = null;           // 屏蔽站点检查框

    /**
     * Relative to the app path and shared by the downloader's working directory and the cover
     * file. refreshDisplay shows it as the title only when it does not start with cache, so with
     * this value the book name is shown.
     */
    private String tempPath = "cache/temp";
    /**
     * Cleared in bindBook and looked up again from the book path in refreshDisplay, so a newly
     * bound book does not show the previous book's site.
     */
    private SiteInfo siteInfo = null;           //当前下载站点
    /**
     * Cached cover; refreshDisplay decodes the file again only when this is null or recycled.
     */
    private Bitmap coverBitmap = null;
    private BookDownloader chapterLoader = null;                //章节加载器

    public BookDetailDialog(Context context, int theme) {
        super(context, theme);
    }

    // 显示下载完成后退出确认对话框
    final void showCancelDialog() {
        // The positive button goes through ConfirmSaveListener to the chapter activity. The
        // negative button closes only this alert and leaves the detail dialog open.
        AlertDialog dialog = (new AlertDialog.Builder(activity)).setTitle(AareadApp.getResourceString(R.string.warning)).setMessage(AareadApp.getResourceString(R.string.alert_cancel_download)).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, AareadApp.getResourceString(R.string.exit), new ConfirmSaveListener(this));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AareadApp.getResourceString(R.string.cancel), new CancelClickListener(this));
        dialog.show();
    }

    // 重新显示信息
    private void refreshDisplay() {
        // Returns quietly until a book is bound. Any exception inside, such as views not yet bound
        // by onCreate, is printed and the rest of the display is skipped.
        BookInfo book = bookInfo;
        if (book == null) {
            return;
        }
        try {
            //设置书名
            if (tempPath != null && !tempPath.startsWith("cache"))
                titleView.setText(tempPath);
            else
                titleView.setText(book.bookName);

            // A missing author, an empty one, and the literal text null all show as unknown.
            String author = AareadApp.getResourceString(R.string.unknow);
            if (book.author != null && book.author.length() > 0) {
                author = book.author;
                if (author.equals("null")) {
                    author = AareadApp.getResourceString(R.string.unknow);
                }
            }
            //设置作者
            authorView.setText(AareadApp.getResourceString(R.string.label_book_author) + author);

            //显示当前进度
            statusView.setText(AareadApp.getResourceString(R.string.label_input_status));

            //设置站点信息
            if (siteInfo == null)
                siteInfo = Sitemanager.findSiteInfo(book.bookPath);
            // Site lookup can fail for an unrecognised path, which is shown as an unknown site.
            if (siteInfo != null)
                siteView.setText(AareadApp.getResourceString(R.string.label_search_site) + siteInfo.getName());
            else
                siteView.setText(AareadApp.getResourceString(R.string.label_search_site) + AareadApp.getResourceString(R.string.unknow));
            //保存时间
            updateView.setText(AareadApp.getResourceString(R.string.label_save_date) + book.lastupdate);

            //加载图片
            String imgPath = com.torberix.vipimage.AppSettings.appPath + File.separator + tempPath + File.separator + "book.img";
            // Decodes only when there is no live cached bitmap, so repeated refreshes reuse one
            // decoded image.
            if (coverBitmap == null || coverBitmap.isRecycled())
                coverBitmap = BookFileUtil.decodeBitmapFile(imgPath, 2, Bitmap.Config.RGB_565);
            // If decoding gives no bitmap, the app icon is shown instead.
            if (coverBitmap != null && !coverBitmap.isRecycled())
                coverView.setImageBitmap(coverBitmap);
            else {
                //载入默认书籍图标
                coverView.setImageResource(R.drawable.icon);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 完成下载
    private void finishDownload() {
        // Called from the truncate callback. bookInfo and chapterLoader are used without null
        // checks, so bindBook must have run. The book is marked version 2.0 and its reading
        // position is reset to chapter 0 before the loader saves it. The display is redrawn before
        // the chapter refresh starts.
        BookInfo book = bookInfo;
        BookFileUtil.saveModifyTime(tempPath, book, 0);
        book.version = "2.0";
        book.currentchapter = 0;
        chapterLoader.setBook(book);
        chapterLoader.saveBook();
        refreshDisplay();
        //刷新章节列表
        chapterLoader.startRefresh(activity);
    }

    // 绑定书籍
    public void bindBook(BookInfo book, String savePath) {
        // Drops the previous book's loader before a new one is created over the same temp
        // directory.
        if (chapterLoader != null) {
            chapterLoader.release();
            chapterLoader = null;
        }
        siteInfo = null;

        // On first use, show runs onCreate, so the views are bound before the new loader can call
        // back into refreshDisplay.
        show();
        this.savePath = savePath;
        bookInfo = book;
        // The loader works in tempPath under the book name; savePath is used only when leaving for
        // the chapter list.
        chapterLoader = new BookDownloader(tempPath, book.bookName);
        // Registered before the task starts, so the task's callbacks can reach this dialog.
        chapterLoader.addListener(this);
        //启动章节内容修改线程
        chapterLoader.startTruncateTask(activity);
    }


    // 打开章节列表界面
    public void openChapterActivity() {
        // The cover is copied from the temp directory to the save directory. A failed copy is
        // printed and does not stop the navigation that follows.
        String name = "book.img";
        String oldPath = com.torberix.vipimage.AppSettings.appPath + File.separator + tempPath + File.separator + name;
        String newPath = com.torberix.vipimage.AppSettings.appPath + File.separator + savePath + File.separator + name;
        //复制临时目录下的封面到保存目录
        try {
            BookFileUtil.copyFile(new File(oldPath), new File(newPath));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //启动章节阅读界面
        Intent intent = new Intent();
        intent.setClass(activity, ChapterActivity.class);
        // These extras name the book and its save path for the chapter activity, with both flags
        // off.
        Bundle bundle = new Bundle();
        bundle.putBoolean("issearchbook", false);
        bundle.putString("bookName", bookInfo.bookName);
        bundle.putString("bookSavePath", this.savePath);
        bundle.putBoolean("isAuto", false);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Finishing the host activity as well means pressing back in the chapter list does not
        // return to this screen.
        dismiss();
        activity.finish();
    }

    /**
     * The delete and update callbacks are empty; this dialog reacts only to chapter refresh and
     * truncate events.
     */
    public void beforeBookDelete() {

    }

    public void onBookDelete() {

    }

    public void onChapterFresh() {
        refreshDisplay();
    }

    public void onChapterUpdate() {

    }

    public void onChapterUpdateAndOpen() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail_dialog);
        setFullScreen();
        // Clearing this flag lets the dialog's window take focus from the input method.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        titleView = (TextView) findViewById(R.id.book_detail_title);
        authorView = (TextView) findViewById(R.id.book_detail_author);
        statusView = (TextView) findViewById(R.id.book_detail_current);
        siteView = (TextView) findViewById(R.id.book_detail_site);
        hiddenView = (TextView) findViewById(R.id.book_detail_site_block);
        updateView = (TextView) findViewById(R.id.book_detail_savedate);
        coverView = (ImageView) findViewById(R.id.book_detail_cover);
        checkBox = (CheckBox) findViewById(R.id.book_detail_site_check);

        // The site-block label and checkbox are bound but kept hidden.
        hiddenView.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);

        //关闭
        ((Button) findViewById(R.id.btn_detail_cancel)).setOnClickListener(
                new DetailDismissClickListener(this));
        // The back key and the cancel button both just dismiss. The confirm button asks first
        // through the exit alert.
        setOnKeyListener(new BackKeyListener(this));

        ((Button) findViewById(R.id.btn_detail_confirm)).setOnClickListener(
                new ShowCancelClickListener(this));
        setCancelable(true);
        // The dialog stays cancelable by back, but touches outside it are ignored.
        setCanceledOnTouchOutside(false); // 禁用点击外部
    }

    /**
     * Truncation finishing is the signal to complete the download setup.
     */
    public void onTrancate() {
        finishDownload();
    }
}
