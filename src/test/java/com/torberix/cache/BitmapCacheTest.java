/*
 * Tests the two static bitmap caches using one-megabyte bitmaps. The cover cache keeps the first
 * bitmap stored under a key, holds up to four megabytes and recycles what it evicts. The thumb
 * cache holds two megabytes and evicts the least recently read entry.
 */
package com.torberix.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
    /** 512 x 512 ARGB_8888: one megabyte. */
    private static Bitmap megabyte() {
        // 512 x 512 pixels at 4 bytes each is 1,048,576 bytes.
        return Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void coverIsFoundAgainKeptAgainstASecondPutAndEvictedPastFourMegabytes() {
        // The cache is static, so it is set up and emptied first to start from a known size.
        BitmapCache.init(RuntimeEnvironment.getApplication());
        BitmapCache.clear();
        Bitmap first = megabyte();
        BitmapCache.putBitmap("a", first);
        assertSame(first, BitmapCache.getBitmap("a"));

        Bitmap second = megabyte();
        // A second put under a key already in use keeps the first bitmap and does not recycle it.
        BitmapCache.putBitmap("a", second);
        assertSame(first, BitmapCache.getBitmap("a"));
        assertFalse(first.isRecycled());

        // Four more megabytes on top of the one under a make five, past the limit; a is the
        // oldest, so it is evicted and recycled, while the newest, b3, stays usable.
        for (int i = 0; i < 4; i++) {
            BitmapCache.putBitmap("b" + i, megabyte());
        }
        assertNull(BitmapCache.getBitmap("a"));
        assertTrue(first.isRecycled());
        assertFalse(BitmapCache.getBitmap("b3").isRecycled());
    }

    @Test
    public void thumbIsFoundAgainAndEvictedPastTwoMegabytes() {
        ThumbBitmapCache.init(RuntimeEnvironment.getApplication());
        ThumbBitmapCache.clear();
        Bitmap first = megabyte();
        ThumbBitmapCache.putBitmap("a", first);
        ThumbBitmapCache.putBitmap("b", megabyte());
        assertSame(first, ThumbBitmapCache.getBitmap("a"));

        // Reading a after b made b the least recently used, so the third megabyte evicts b rather
        // than a.
        ThumbBitmapCache.putBitmap("c", megabyte());
        assertNull(ThumbBitmapCache.getBitmap("b"));
        assertSame(first, ThumbBitmapCache.getBitmap("a"));
    }
}
