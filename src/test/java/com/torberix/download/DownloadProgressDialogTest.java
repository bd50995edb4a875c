/*
 * Shows the download progress dialog over a test activity and sends it one overall-progress
 * broadcast and one per-thread broadcast, then checks the views each one fills. The activity
 * implements the observer interface. Pressing cancel must close the dialog and reach the
 * activity's failure callback.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.vipimage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressDialogTest {
	/**
	 * Only the failure callback records anything, since cancel is the one path the test checks.
	 */
	public static class ObserverActivity extends Activity implements DownloadObserver {
		boolean failed;

		@Override
		public void onLoadStart() {
		}

		@Override
		public void onLoadEnd() {
		}

		@Override
		public void onLoadFailed() {
			failed = true;
		}
	}

	/**
	 * Packs one progress report under the tag extras: thread index, title, head text and a
	 * progress value.
	 */
	private static Intent progress(String action, int thread, String title, String head, int index) {
		Intent intent = new Intent(action);
		intent.putExtra("tagthread", thread);
		intent.putExtra("tagtitle", title);
		intent.putExtra("taghead", head);
		intent.putExtra("tagindex", index);
		return intent;
	}

	/** The download broadcasts fill the dialog's overall row and the row of the thread that reports; cancel closes it and tells the screen. */
	@Test
	public void broadcastsFillTheRowsAndCancelReportsFailure() {
		ObserverActivity activity = Robolectric.buildActivity(ObserverActivity.class).setup().get();
		DownloadProgressDialog dialog = new DownloadProgressDialog(activity, R.style.speech_dialog);
		// The flag is a static setting, so it is reset first; the assert below then shows that the
		// dialog's own calls set it.
		AppSettings.downloadProgressActive = false;
		dialog.showPreparing();
		dialog.registerReceiver();
		assertTrue(AppSettings.downloadProgressActive);

		// Thread 0 on the title action updates the overall row, while thread 2 on the progress
		// action updates only thread row 2.
		activity.sendBroadcast(progress("com.torberix.download.title", 0, "正在下载：书", "下载章节目录", 20));
		activity.sendBroadcast(progress("com.torberix.download.progress", 2, "第三章", "正在下载文字", 60));
		// Broadcasts are delivered on the main looper, so it is idled before any view is read.
		ShadowLooper.idleMainLooper();

		assertEquals("正在下载：书", ((TextView) dialog.findViewById(R.id.top_table_title)).getText().toString());
		assertEquals("下载章节目录", ((TextView) dialog.findViewById(R.id.progress_head)).getText().toString());
		assertEquals(20, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.thread_row_2).getVisibility());
		assertEquals("第三章", ((TextView) dialog.findViewById(R.id.thread_title_2)).getText().toString());
		assertEquals(60, ((ProgressBar) dialog.findViewById(R.id.thread_progress_2)).getProgress());
		// Row 1 got no report, so it stays invisible.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.thread_row_1).getVisibility());

		dialog.findViewById(R.id.progress_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.failed);
	}
}
