/*
 * Keeps the user's book assorts in a JSON document stored at AppSettings.appPath plus assortFile.
 * Its 'assorts' array holds named groups, each with a 'books' array of name, path and type
 * entries, and a 'current' index. Many methods return early while assortList is null, so load()
 * must run first. load() also inserts a named first entry that save() strips again before writing.
 * Books are matched to the ListItem objects in listItems: type 1 by title and url, type 2 by
 * bookInfo name and path.
 */
package com.torberix.fragment;

import com.torberix.download.BookFileUtil;
import com.torberix.readbook.ListItem;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class BookShelf {

    /**
     * Whole parsed document; it is null before load() and after clear(), and save() then does
     * nothing.
     */
    private JsonObject bookData;
    /**
     * The 'assorts' array inside bookData, held as the same object, with the entry added by load()
     * at index 0.
     */
    private JsonArray assortList;
    /**
     * Items the collectors match against; collectInAssort, collectUnassorted and collectMissing
     * skip items whose index is 0.
     */
    private ArrayList listItems = new ArrayList();

    /**
     * Appends to dst a copy of src that keeps its name and only the books isListed accepts, so
     * type 1 entries with no matching ListItem are left out. If anything throws, the unfiltered
     * src is appended instead so the assort still appears.
     */
    private void copyAssort(JsonArray dst, JsonObject src) {
        JsonObject obj = new JsonObject();

        try {
            obj.put("name", (Object) this.getAssortName(src));

            JsonArray srcBooks = src.optJsonArray("books");
            // An assort without 'books' keeps that absence rather than getting an empty array.
            if (srcBooks != null) {
                JsonArray dstBooks = new JsonArray();
                for (int i = 0; i < srcBooks.length(); i++) {
                    JsonObject book = srcBooks.getJsonObject(i);
                    if (this.isListed(book)) {
                        dstBooks.put(book);
                    }
                }
                obj.put("books", dstBooks);
            }

            dst.put(obj);
        } catch (Exception e) {
            dst.put(src);
            e.printStackTrace();
        }
    }

    /**
     * Removes the first book in the assort that matches item by the same rules as hasBook and
     * returns true. Returns false when the assort has no 'books' or nothing matches; an entry that
     * throws while being checked is skipped.
     */
    private boolean removeBookEntry(JsonObject assort, ListItem item) {
        try {
            JsonArray books = assort.optJsonArray("books");
            if (books == null) {
                return false;
            }
            for (int i = 0; i < books.length(); i++) {
                JsonObject book = books.optJsonObject(i);
                try {
                    // Entries with no 'type' are treated as type 1.
                    int type = book.optInt("type", 1);
                    if (type != item.index) {
                        continue;
                    }
                    if (type == 1) {
                        String title = book.optString("name", "");
                        if (title.equals(item.title)) {
                            String url = book.optString("path", "");
                            if (url.equals(item.url)) {
                                // Returning straight after the removal means the loop never
                                // continues over the shifted indices, and at most one matching
                                // entry goes per call.
                                books.remove(i);
                                return true;
                            }
                        }
                        continue;
                    }
                    if (type == 2) {
                        String title = book.optString("name", "");
                        if (title.equals((item.bookInfo).name)) {
                            String url = book.optString("path", "");
                            if (url.equals((item.bookInfo).path)) {
                                books.remove(i);
                                return true;
                            }
                        }
                        continue;
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Decides whether copyAssort keeps a book. Any type other than 1 is kept. A type 1 book is
     * kept only if some ListItem with index 1 has the same title and url. With an empty listItems
     * every type 1 book is rejected; a null listItems or a thrown exception keeps the book.
     */
    private boolean isListed(JsonObject book) {
        int type = book.optInt("type", 1);
        if (type != 1) {
            return true;
        }

        try {
            String title = book.optString("name", "");
            String url = book.optString("path", "");

            if (this.listItems != null) {
                for (int i = 0; i < this.listItems.size(); i++) {
                    ListItem item = (ListItem) this.listItems.get(i);
                    if ((item.index == type) && (title.equals(item.title))
                            && (url.equals(item.url)))
                        return true;
                }
                return false;
            }
        } catch (Exception ignored) {
        }

        return true;
    }

    /**
     * Returns the book object at bookIndex in the assort, or null when the assort has no 'books'
     * array or the lookup throws.
     */
    public JsonObject getBookEntry(JsonObject assort, int bookIndex) {
        try {
            JsonArray books = assort.optJsonArray("books");
            if (books == null) {
                return null;
            }
            return books.optJsonObject(bookIndex);
        } catch (Exception ignored) {
        }
        return null;
    }

    public String getAssortName(JsonObject assortInfo) {
        return assortInfo.optString("name", "");
    }

    /**
     * Writes bookData without the entry load() put first. If entry 0 has that name, 'assorts' is
     * briefly replaced by a copy of entries 1 to n-1, and the finally block puts the full array
     * back. assortList and in-memory indices are therefore unchanged even if writing fails.
     * Example: [first, A, B] is written as [A, B], then restored.
     */
    public void save() {
        if (this.bookData == null) {
            return;
        }

        JsonArray saved = this.assortList;
        try {
            if ((saved != null) && (saved.length() > 0)) {
                JsonObject first = saved.optJsonObject(0);
                String name = getAssortName(first);
                // Only the name is compared, not the object itself.
                if ("全部".equals(name)) {
                    JsonArray rest = new JsonArray();
                    for (int i = 1; i < saved.length(); i++) {
                        rest.put(saved.optJsonObject(i));
                    }
                    this.bookData.put("assorts", rest);
                }
            }

            String pathName = AppSettings.appPath + "/" + AppSettings.assortFile;
            BookFileUtil.writeStringToFile(this.bookData.toString(), pathName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (saved != null) {
                try {
                    // Putting back the same array object keeps assortList pointing into bookData.
                    this.bookData.put("assorts", saved);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records index as bookData's 'current'; it reaches the file only on the next save().
     */
    public void setCurrent(int index) {
        if (this.assortList == null) {
            return;
        }

        try {
            this.bookData.putInt("current", index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a new entry for item, creating the 'books' array if absent. Type 2 items supply name
     * and path from bookInfo; all others supply title and url. Nothing checks whether the book is
     * already present.
     */
    public void addBookEntry(JsonObject assort, ListItem item) {
        try {
            JsonArray books = assort.optJsonArray("books");
            if (books == null) {
                books = new JsonArray();
                assort.put("books", books);
            }
            JsonObject entry = new JsonObject();
            if (item.index == 2) {
                entry.put("name", (Object) (item.bookInfo).name);
                entry.put("path", (Object) (item.bookInfo).path);
            } else {
                entry.put("name", (Object) item.title);
                entry.put("path", (Object) item.url);
            }
            entry.putInt("type", item.index);
            books.put(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds to dstItems each ListItem with nonzero index that belongs in assort. When the current
     * assort is 0 that is every such item; otherwise it is only those hasBook finds in assort.
     * Each such item is also appended to the first assort's books through addBookEntry.
     */
    public void collectInAssort(JsonObject assort, ArrayList dstItems) {
        if (this.assortList == null) return;
        JsonObject all = this.assortList.optJsonObject(0);

        if ((listItems != null) && (listItems.size() > 0)) {
            for (int i = 0; i < listItems.size(); i++) {
                ListItem item = (ListItem) listItems.get(i);
                if (item.index == 0) continue;
                if (all != null) {
                    addBookEntry(all, item);
                }

                if ((getCurrent() == 0) || (hasBook(assort, item))) {//目前为全部或者当前条目
                    dstItems.add(item);
                }
            }
        }
    }

    /**
     * Appends an assort with only a name; addBookEntry creates its 'books' array on first use. The
     * name is not compared with existing ones.
     */
    public void addAssort(String assortTitle) {
        if (this.assortList == null) {
            return;
        }

        try {
            JsonObject entry = new JsonObject();
            entry.put("name", (Object) assortTitle);
            this.assortList.put(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each ListItem with nonzero index that hasBook finds in none of assorts 1 to n-1;
     * membership in entry 0 does not count. assortList is read directly, so load() must have run.
     */
    public void collectUnassorted(ArrayList dstItems) {
        if ((listItems == null) || (listItems.size() == 0)) {
            return;
        }

        for (int i = 0; i < listItems.size(); i++) {
            ListItem item = (ListItem) listItems.get(i);
            if (item.index == 0) continue;

            boolean non_assort = true;
            if (assortList.length() > 1) {
                for (int j = 1; j < assortList.length(); j++) {
                    JsonObject assort = this.assortList.optJsonObject(j);
                    if (this.hasBook(assort, item)) {
                        non_assort = false;
                        break;
                    }
                }
            }
            if (non_assort)
                dstItems.add(item);
        }
    }

    /**
     * Removes item's first matching entry from every assort, entry 0 included, and returns true if
     * at least one was removed.
     */
    public boolean containsItem(ListItem item) {
        if (this.assortList == null) return false;
        boolean bRet = false;

        for (int j = 0; j < assortList.length(); j++) {
            JsonObject assort = this.assortList.optJsonObject(j);
            if (this.removeBookEntry(assort, item))
                bRet = true;
        }
        return bRet;
    }

    /**
     * Renames the first matching book in each assort and returns true if any assort had one.
     */
    public boolean renameItem(String oldTitle, String oldUrl, String newTitle, String newUrl, int type) {
        if (this.assortList == null) return false;
        boolean bRet = false;

        for (int j = 0; j < assortList.length(); j++) {
            JsonObject assort = this.assortList.optJsonObject(j);
            if (this.renameItemIn(oldTitle, oldUrl, newTitle, newUrl, type, assort))
                bRet = true;
        }
        return bRet;
    }

    /**
     * Finds the first book of the given type whose stored name and path equal oldTitle and oldUrl.
     * It overwrites both in place and returns true. Both type branches compare against the passed
     * strings, so type 2 callers must pass the stored bookInfo name and path.
     */
    public boolean renameItemIn(String oldTitle, String oldUrl, String newTitle, String newUrl, int type, JsonObject assort) {
        try {
            JsonArray books = assort.optJsonArray("books");
            if (books == null) {
                return false;
            }
            for (int i = 0; i < books.length(); i++) {
                JsonObject book = books.optJsonObject(i);
                try {
                    int oldType = book.optInt("type", 1);
                    if (type != oldType) {
                        continue;
                    }
                    if (type == 1) {
                        String title = book.optString("name", "");
                        if (title.equals(oldTitle)) {
                            String url = book.optString("path", "");
                            if (url.equals(oldUrl)) {
                                book.put("name", (Object) newTitle);
                                book.put("path", (Object) newUrl);
                                return true;
                            }
                        }
                        continue;
                    }
                    if (type == 2) {
                        String title = book.optString("name", "");
                        if (title.equals(oldTitle)) {
                            String url = book.optString("path", "");
                            if (url.equals(oldUrl)) {
                                book.put("name", (Object) newTitle);
                                book.put("path", (Object) newUrl);
                                return true;
                            }
                        }
                        continue;
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null before load() or when index is outside 0 to getCount()-1.
     */
    public JsonObject getAssort(int index) {
        if (this.assortList == null) {
            return null;
        }
        if ((index < 0) || (index >= this.getCount())) {
            return null;
        }
        return this.assortList.optJsonObject(index);
    }

    /**
     * Removes and returns the book at bookIndex; any exception yields null.
     */
    public JsonObject removeBookFrom(JsonObject assort, int bookIndex) {
        try {
            JsonArray books = assort.optJsonArray("books");
            if (books == null) {
                return null;
            }
            return (JsonObject) books.remove(bookIndex);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns the live list itself, so changes made through it affect every matching method here.
     */
    public ArrayList getListItems() {
        return listItems;
    }

    /**
     * Adds the first ListItem matching book to dstItems: same type, then name and path as in
     * hasBook. If none matches, nothing is added; a book of any type other than 1 or 2 never
     * matches.
     */
    public void collectListed(JsonObject book, ArrayList dstItems) {
        ListItem result = null;

        String title = book.optString("name", "");
        String url = book.optString("path", "");
        int type = book.optInt("type", 1);
        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                ListItem item = (ListItem) listItems.get(i);
                if (item.index != type) continue;
                if (type == 1) {
                    if (title.equals(item.title) && url.equals(item.url)) {
                        result = item;
                        break;
                    }
                } else if (type == 2) {
                    if (title.equals((item.bookInfo).name) && url.equals((item.bookInfo).path)) {
                        result = item;
                        break;
                    }
                }
            }
        }

        if (result != null)
            dstItems.add(result);
    }

    /**
     * The first argument is an assort. Returns true when one of its 'books' entries has item's
     * type (missing counts as 1) and equal name and path. Type 1 compares with title and url, type
     * 2 with bookInfo name and path. Entries that throw while being checked are skipped.
     */
    public boolean hasBook(JsonObject book, ListItem item) {
        try {
            JsonArray books = book.optJsonArray("books");
            if (books == null) {
                return false;
            }
            for (int i = 0; i < books.length(); i++) {
                JsonObject entry = books.optJsonObject(i);

                try {
                    int type = entry.optInt("type", 1);
                    if (type != item.index) {
                        continue;
                    }
                    if (type == 1) {
                        String title = entry.optString("name", "");
                        if (!title.equals(item.title)) {
                            continue;
                        }
                        String url = entry.optString("path", "");
                        if (url.equals(item.url)) {
                            return true;
                        }
                    } else if (type == 2) {
                        String title = entry.optString("name", "");
                        if (!title.equals((item.bookInfo).name)) {
                            continue;
                        }
                        String url = entry.optString("path", "");
                        if (url.equals((item.bookInfo).path)) {
                            return true;
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Empties listItems and drops bookData, after which save() returns without writing.
     */
    public void clear() {
        this.listItems.clear();
        if (this.bookData != null) {
            this.bookData = null;
        }
    }

    /**
     * Removes the whole assort at assortId, after the same range check as getAssort.
     */
    public void removeBookAt(int assortId) {
        if (this.assortList == null) {
            return;
        }
        if ((assortId < 0) || (assortId >= this.getCount())) {
            return;
        }
        this.assortList.remove(assortId);
    }

    /**
     * Adds each ListItem with nonzero index that the given assort does not contain.
     */
    public void collectMissing(JsonObject book, ArrayList dstItems) {
        if ((listItems == null) || (listItems.size() == 0)) {
            return;
        }

        for (int i = 0; i < listItems.size(); i++) {
            ListItem item = (ListItem) listItems.get(i);
            if (item.index == 0) continue;
            if (!hasBook(book, item))
                dstItems.add(item);
        }
    }

    /**
     * Book count as a decimal string; a missing or empty 'books' array gives "0".
     */
    public String getBookCountText(JsonObject book) {
        int bookCount = 0;

        JsonArray books = book.optJsonArray("books");
        if ((books != null) && (books.length() != 0))
            bookCount = books.length();

        return Integer.toString(bookCount);
    }

    /**
     * Same count as getBookCountText, returned as an int.
     */
    public int getBookCount(JsonObject book) {
        JsonArray books = book.optJsonArray("books");
        if ((books != null) && (books.length() != 0))
            return books.length();
        return 0;
    }

    /**
     * Reads the file if it exists; otherwise it starts a document with current 0. It then rebuilds
     * 'assorts' as a named first entry followed by a filtered copy of each stored assort, as
     * copyAssort does. Example: a file holding [A, B] loads as [first, A, B]. An exception leaves
     * assortList unchanged, so it stays null if the first load fails.
     */
    public void load() {
        String pathName = AppSettings.appPath + "/" + AppSettings.assortFile;

        FileInputStream fis = null;
        try {
            File pathFile = new File(pathName);
            if (pathFile.exists()) {
                fis = new FileInputStream(pathFile);
                BufferedInputStream bis = new BufferedInputStream(fis);

                this.bookData = new JsonObject(bis);
                bis.close();
                fis.close();
            } else {
                this.bookData = new JsonObject();
                bookData.putInt("current", 0);
            }

            JsonArray srcAssorts = bookData.optJsonArray("assorts");
            if (srcAssorts == null) {
                srcAssorts = new JsonArray();
            }

            // the first entry is always the built-in "all books" assort
            JsonArray assorts = new JsonArray();
            JsonObject entry = new JsonObject();
            entry.put("name", (Object) "全部");
            assorts.put(entry);

            for (int i = 0; i < srcAssorts.length(); i++) {
                JsonObject book = srcAssorts.getJsonObject(i);
                copyAssort(assorts, book);
            }
            bookData.put("assorts", assorts);


            // Read back from bookData so assortList and the stored array are the same object.
            this.assortList = this.bookData.optJsonArray("assorts");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 'current', or 0 when it is missing or before load().
     */
    public int getCurrent() {
        if (this.assortList == null) {
            return 0;
        }
        return this.bookData.optInt("current", 0);
    }

    /**
     * Returns the assort at the 'current' index, or null before load().
     */
    public JsonObject getCurrentBook() {
        if (this.assortList == null) {
            return null;
        }

        int index = this.getCurrent();
        return this.assortList.optJsonObject(index);
    }

    /**
     * Includes the entry load() adds, so two stored assorts give a count of 3.
     */
    public int getCount() {
        if (this.assortList == null) {
            return 0;
        }
        return this.assortList.length();
    }

    /**
     * Same lookup as getAssortName.
     */
    public String getAssortTitle(JsonObject assort) {
        return assort.optString("name", "");
    }
}
