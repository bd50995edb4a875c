package com.torberix.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.torberix.AareadApp;
import com.torberix.TestApp;
import com.torberix.download.service.UpdateService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The online reader on a book laid down as the download code saves it. */
@RunWith(RobolectricTestRunner.class)
public class VipImageActivityTest {

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Two chapters, the second long enough for several pages; the book was left at the second. */
	static AareadApp layDownBook() throws Exception {
		AareadApp app = TestApp.start();
		File book = new File(TestApp.appDir(), "三体");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<book>\r\n<bookinfo>\r\n"
				+ "<bookname>三体</bookname>\r\n<version>2.0</version>\r\n<bookpath></bookpath>\r\n<author>刘慈欣</author>\r\n"
				+ "<lastdate></lastdate>\r\n<lastupdate></lastupdate>\r\n<currentchapter>1</currentchapter>\r\n"
				+ "<totalchapter>3</totalchapter>\r\n<lastPageUrl></lastPageUrl>\r\n<lastPageSize>0</lastPageSize>\r\n</bookinfo>\r\n");
		String[] titles = { "第一章 开始", "第二章 继续", "第三章 结束" };
		for (int i = 0; i < 3; i++) {
			xml.append("<chapterinfo>\r\n<chaptername>").append(titles[i]).append("</chaptername>\r\n<chapterpath>c")
					.append(i).append(".txt</chapterpath>\r\n<chapterurl></chapterurl>\r\n</chapterinfo>\r\n");
			StringBuilder text = new StringBuilder();
			for (int j = 0; j < (i == 1 ? 200 : 3); j++)
				text.append(titles[i]).append("第").append(j).append("段文字，叙述继续向前。\n");
			TestApp.write(new File(book, "c" + i + ".txt"), text.toString(), "UTF-8");
		}
		TestApp.write(new File(book, "book.xml"), xml.append("</book>").toString(), "UTF-8");
		DataOutputStream his = new DataOutputStream(new FileOutputStream(new File(book, "book.his")));
		his.writeInt(1);
		his.writeInt(0);
		his.writeInt(0);
		his.writeInt(0);
		his.close();
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));
		return app;
	}

	/** As the chapter list opens a chapter (ChapterActivity.openChapter). */
	static ActivityController<VipImageActivity> openFromChapterList(AareadApp app, int chapter) throws Exception {
		Intent intent = new Intent(app, VipImageActivity.class);
		intent.putExtra("bookSavePath", "三体");
		intent.putExtra("bookName", "三体");
		intent.putExtra("position", chapter);
		intent.putExtra("isAuto", true);
		intent.putExtra("isfromchapter", false);
		ActivityController<VipImageActivity> controller = Robolectric.buildActivity(VipImageActivity.class, intent).setup();
		final VipImageActivity reader = controller.get();
		waitFor(() -> reader.txtview != null && reader.txtview.getPageContent() != null);
		return controller;
	}

	static void key(VipImageActivity reader, int code) throws Exception {
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static String page(VipImageActivity reader) {
		return reader.txtview.getPageContent();
	}

	@Test
	public void opensAtTheSavedChapterTurnsBackAndForthAndLeavingSavesThePlaceInTheHistory() throws Exception {
		AareadApp app = layDownBook();
		ActivityController<VipImageActivity> controller = openFromChapterList(app, 1);
		VipImageActivity reader = controller.get();
		waitFor(() -> page(reader) != null && page(reader).contains("第二章　继续第0段"));
		String first = page(reader);
		assertTrue(first, first.contains("第二章　继续第0段"));

		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		String second = page(reader);
		assertTrue(second, !second.contains("第0段") && second.contains("第二章"));
		key(reader, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(first, page(reader));
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);

		controller.pause();
		String his = new String(Files.readAllBytes(new File(TestApp.appDir(), "bookhis.xml").toPath()), "UTF-8");
		assertTrue(his, his.contains("第二章 继续"));
		assertTrue(his, his.contains("<chapter>1</chapter>"));
	}

	@Test
	public void turningPastAChaptersLastPageOpensTheNextChapter() throws Exception {
		AareadApp app = layDownBook();
		VipImageActivity reader = openFromChapterList(app, 0).get();
		waitFor(() -> page(reader) != null && page(reader).contains("第一章"));
		// Paging on from the chapter's last page opens the next chapter.
		for (int i = 0; i < 3 && VipImageActivity.currentposition == 0; i++)
			key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> VipImageActivity.currentposition == 1 && page(reader) != null && page(reader).contains("第二章　继续第0段"));
	}
}
