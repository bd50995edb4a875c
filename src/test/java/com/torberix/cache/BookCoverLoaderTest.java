/*
 * Tests the cover loader's path from a book folder to an image view. load builds a loader with a
 * BitmapCacheFacade and asks it for the cover of a list item whose title is the book folder name.
 * It then waits for the AsyncDrawable placeholder to be replaced and checks that the shown bitmap
 * is the one cached under the key. One test stores a red PNG as book.img; the other stores no
 * cover, so the default cover is used.
 */
package com.torberix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCoverLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Bitmap load(String key, String bookId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookCoverLoader loader = new BookCoverLoader(app, null);
        loader.setCache(new BitmapCacheFacade());
        ListItem item = new ListItem(1);
        item.title = bookId;
        ImageView view = new ImageView(app);
        loader.loadImage(false, key, item, view, null);
        // The view holds an AsyncDrawable while loading; the loop polls up to 200 times at 20 ms,
        // about 4 seconds, until it is replaced.
        for (int i = 0; i < 200 && view.getDrawable() instanceof AsyncDrawable; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The same object is both shown and cached, so the load itself fills the cache.
        assertSame(shown, BitmapCache.getBitmap(key));
        return shown;
    }

    @Test
    public void storedCoverIsShownFramedAndCached() throws Exception {
        // Covers are looked up under AppSettings.appPath, here the temporary folder, as
        // appPath/book1/book.img.
        AppSettings.appPath = folder.getRoot().getPath();
        File dir = folder.newFolder("book1");
        Bitmap cover = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(new File(dir, "book.img"));
        cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Bitmap shown = load("cover-book1", "book1");

        // The expected size is an 80 x 100 area times lineScale plus a frame of threadMax and
        // threadMin times lineScale, each cut to int; for instance, were lineScale 1.5 and
        // threadMax 10, the width would be 120 + 15 = 135.
        int frameX = (int) (AppSettings.threadMax * AppSettings.lineScale);
        int frameY = (int) (AppSettings.threadMin * AppSettings.lineScale);
        assertEquals((int) (80 * AppSettings.lineScale) + frameX, shown.getWidth());
        assertEquals((int) (100 * AppSettings.lineScale) + frameY, shown.getHeight());
        // A red centre pixel shows that the stored image is drawn inside the frame.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void missingCoverFallsBackToTheDefaultCover() throws Exception {
        AppSettings.appPath = folder.getRoot().getPath();
        Bitmap shown = load("cover-none", "none");
        // The folder none has no book.img, so the default cover is drawn: not red, but with the
        // same framed height.
        assertNotEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals((int) (100 * AppSettings.lineScale) + (int) (AppSettings.threadMin * AppSettings.lineScale), shown.getHeight());
    }
}
