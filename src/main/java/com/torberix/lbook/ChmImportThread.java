/*
 * Imports a loaded CHM file into a book folder on a background thread, and the explorer's first
 * format check picks one of two routes. With that check off, the CHM is copied into the folder,
 * its pages are extracted and a JSON file records the main page and a site map. With it on, the
 * CHM's chapter list fills a BookDownloader book and each chapter is exported through an HTML
 * image parser. Both routes post message 0 for progress and end with message 1 carrying the book
 * path, also after a failure.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.chmlib.ChmFile;
import com.torberix.chmlib.ChmUtils;
import com.torberix.download.BookDownloader;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ChmImportThread extends Thread {
    final TxtExplorer explorer;
    /**
     * Open CHM handle; extractChm releases, closes and clears it after copying, so that route must
     * not touch it afterwards.
     */
    private com.torberix.chmlib.ChmFile chmFile;
    private String bookPath;
    /**
     * Book record the importChm route fills with chapters; it is released and cleared once saving
     * ends.
     */
    BookDownloader chapterBook;

    public ChmImportThread(TxtExplorer explorer, ChmFile chmFile, String bookPath) {
        this.explorer = explorer;
        this.chmFile = chmFile;
        this.bookPath = bookPath;
        // The CHM's path, not its display name, becomes the downloader's book name.
        String bookName = this.chmFile.getPath();
        this.chapterBook = new BookDownloader(this.bookPath, bookName);
    }

    /**
     * Returns the first page in list order whose name begins with the prefix, or null when none
     * does; for example, "index.html" matches the prefix "index.htm".
     */
    private String findPageStartingWith(List<String> pages, String prefix) {
        for (String page : pages) {
            if (page.startsWith(prefix)) {
                return page;
            }
        }
        return null;
    }

    private void extractChm() {
        try {
            this.explorer.postMessage(0, AareadApp.getResourceString(R.string.extractingchm));
            this.explorer.prepareBookFolder(this.bookPath);
            String chmFilePath = this.chmFile.getPath();
            // Destination is appPath/bookPath/<CHM name>; this copy, not the original file, is
            // what gets extracted below.
            String destinationPath = AppSettings.appPath + File.separator + this.bookPath + File.separator + this.chmFile.getName();
            BookFileUtil.copyFile(new File(chmFilePath), new File(destinationPath));
            JsonObject bookInfo = new JsonObject();
            bookInfo.put("name", (Object) this.chmFile.getName());
            // Stores the second format check in the JSON as the "tunpage" flag.
            bookInfo.putBoolean("tunpage", this.explorer.formatChecks[1]);
            // The handle is released and closed before extraction, which works from the copied
            // file's path instead.
            this.chmFile.release();
            this.chmFile.close();
            this.chmFile = null;
            String bookFileName = ChmUtils.getBookFileName(destinationPath);
            String outputPath = AppSettings.appPath + File.separator + this.bookPath + File.separator + bookFileName;
            // ChmUtils.reset is called before extraction and again after the whole step, whether
            // extract succeeded or not.
            ChmUtils.reset();
            boolean success = ChmUtils.extract(destinationPath, outputPath);
            if (success) {
                try {
                    List<String> htmlFiles = ChmUtils.listPages(destinationPath, outputPath, bookFileName);
                    // The main page is searched by prefix in a fixed order: start.htm, then
                    // listchm.htm, default.htm and index.htm; a missing or blank match moves on to
                    // the next prefix.
                    String mainPage = findPageStartingWith(htmlFiles, "start.htm");
                    if (mainPage == null || mainPage.trim().length() == 0) {
                        mainPage = findPageStartingWith(htmlFiles, "listchm.htm");
                    }
                    if (mainPage == null || mainPage.trim().length() == 0) {
                        mainPage = findPageStartingWith(htmlFiles, "default.htm");
                    }
                    if (mainPage == null || mainPage.trim().length() == 0) {
                        mainPage = findPageStartingWith(htmlFiles, "index.htm");
                    }
                    // With no match at all, the main page falls back to the book file name plus
                    // ".html"; for example, a bookFileName of "guide" gives "guide.html".
                    bookInfo.put("mainpage", (mainPage == null || mainPage.trim().length() == 0) ? (Object) (bookFileName + ".html") : (Object) mainPage);
                    // The site map lists every page returned by listPages, in the same order.
                    JsonArray siteMap = new JsonArray();
                    for (String htmlFile : htmlFiles) {
                        siteMap.put((Object) htmlFile);
                    }
                    bookInfo.put("sitemap", siteMap);
                    String jsonInfo = bookInfo.toString();
                    String jsonFilePath = AppSettings.appPath + java.io.File.separator + this.bookPath + java.io.File.separator + AppSettings.chmBookFile;
                    BookFileUtil.writeStringToFile(jsonInfo, jsonFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When extract reports failure, whatever sits at the output path is deleted and no
                // JSON file is written.
                new File(outputPath).delete();
            }
            ChmUtils.reset();
            this.explorer.postMessage(1, this.bookPath);
        } catch (Exception e2) {
            e2.printStackTrace();
            this.explorer.postMessage(1, this.bookPath);
        }
    }

    /**
     * Reads one chapter's HTML from the CHM and exports it with its images, taking the chapter's
     * file path inside the CHM from the item's author field. Null or empty content skips the
     * chapter, and any exception is printed, so the loop in importChm moves on to the next
     * chapter.
     */
    private void parseChapter(int chapterIndex, String bookDirectory, ChapterItem chapterItem, ChmFile chmFile) {
        try {
            String filePath = chapterItem.author;
            String htmlContent = chmFile.getContent(filePath);
            ChapterExporter imageResolver;
            if (htmlContent != null && htmlContent.length() > 0) {
                BaseBookParse parser = new BaseBookParse(AppSettings.appContext);
                // First tries img elements with a src attribute under body; if the parser returns
                // null, "xlink:" prefixes are stripped so that image elements with a plain href
                // can be tried.
                imageResolver = parser.doimgcontentparse("", htmlContent, "//body", "*", "img", "@src", false, false);
                if (imageResolver == null) {
                    htmlContent = htmlContent.replaceAll("xlink:", "");
                    imageResolver = parser.doimgcontentparse("", htmlContent, "//body", "*", "image", "@href", false, false);
                }
                if (imageResolver != null) {
                    // The chapter index passed in by importChm starts at 1.
                    imageResolver.exportChm(chapterItem, chmFile, chapterIndex, bookDirectory);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a chapter book from the CHM's table of contents. A BookInfo named by the CHM path,
     * with an empty author, version "2.0" and current chapter 0, is set on the downloader.
     * ChmUtils.loadChapters fills its chapter list, each chapter is exported, and then the book
     * and a state of 1 are saved.
     */
    private void importChm() {
        try {
            this.explorer.postMessage(0, AareadApp.getResourceString(R.string.extractingchm));
            this.explorer.prepareBookFolder(this.bookPath);
            String bookName = this.chmFile.getPath();
            BookInfo bookInfo = new BookInfo();
            bookInfo.bookName = bookName;
            bookInfo.author = "";
            // The modify time is saved with 0 before the remaining fields are set.
            BookFileUtil.saveModifyTime(this.bookPath, bookInfo, 0L);
            bookInfo.version = "2.0";
            bookInfo.currentchapter = 0;
            this.chapterBook.setBook(bookInfo);
            ArrayList<ChapterItem> chapters = this.chapterBook.getChapters();
            ChmUtils.loadChapters(this.chmFile, chapters);
            String bookDirectory = AppSettings.appPath + File.separator + this.bookPath + File.separator;
            int totalChapters = chapters.size();
            int currentChapter = 0;
            // The progress total is one more than the chapter count, so with 5 chapters the
            // messages run from [1/6] to [5/6].
            totalChapters += 1;
            for (ChapterItem chapter : chapters) {
                currentChapter++;
                String progress = AareadApp.getResourceString(R.string.exportingchm) + "[" + currentChapter + "/" + totalChapters + "]";
                this.explorer.postMessage(0, progress);
                this.parseChapter(currentChapter, bookDirectory, chapter, this.chmFile);
            }
            // totalchapter is taken from the filled list after the loop, before saveBook writes
            // the book.
            bookInfo.totalchapter = chapters.size();
            this.chapterBook.saveBook();
            try {
                // A failure writing state 1 is printed and does not stop the release or message 1.
                BookFileUtil.saveBookState(this.bookPath, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.chapterBook.release();
            this.chapterBook = null;
            this.explorer.postMessage(1, this.bookPath);
        } catch (Exception e) {
            e.printStackTrace();
            this.explorer.postMessage(1, this.bookPath);
        }
    }

    @Override
    public void run() {
        // formatChecks[0] picks the route: false extracts raw pages, true imports chapters.
        if (!this.explorer.formatChecks[0]) {
            this.extractChm();
        } else {
            this.importChm();
        }
    }
}
