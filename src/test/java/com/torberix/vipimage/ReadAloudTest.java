package com.torberix.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.torberix.R;
import com.torberix.download.service.TtsService;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Reading aloud from the online reader's menu, sentence by sentence, until stopped. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

	@Test
	public void theSpeechButtonReadsThePageSentenceBySentenceAndStopsOnRequest() throws Exception {
		ActivityController<VipImageActivity> controller = VipImageActivityTest.openFromChapterList(VipImageActivityTest.layDownBook(), 1);
		VipImageActivity reader = controller.get();
		VipImageActivityTest.waitFor(() -> VipImageActivityTest.page(reader).contains("第二章　继续第0段"));
		// Without this, the shadow engine reports the default locale as unavailable.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());

		VipImageActivityTest.key(reader, KeyEvent.KEYCODE_MENU);
		// Clicking the button first starts the engine's voice data check, which is answered below.
		reader.pop.getContentView().findViewById(R.id.button_sound).performClick();
		// The engine's voice data check answers that the data is there.
		ShadowActivity.IntentForResult check = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		shadowOf(reader).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		// The engine connects; the first sentence of the page is spoken, and the engine finishing each utterance speaks the next.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The local view speaks the page's line with its indent and full-width space.
		assertEquals("　　第二章　继续第0段文字，叙述继续向前。", tts.getLastSpokenText());
		// Steps the main looper until the finished first utterance has spoken the second. It never
		// ends if that chain breaks.
		while (tts.getSpokenTextList().size() < 2)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(tts.getSpokenTextList().toString(), "　　第二章　继续第1段文字，叙述继续向前。", tts.getLastSpokenText());

		// Leaving the reader while it reads starts TtsService; coming back stops it.
		while (shadowOf(reader).getNextStartedService() != null)
			;
		// The loop above drains services started earlier, so the next started service comes from
		// this pause.
		controller.pause();
		assertEquals(TtsService.class.getName(), shadowOf(reader).getNextStartedService().getComponent().getClassName());
		controller.resume();
		assertEquals(TtsService.class.getName(), shadowOf(reader).getNextStoppedService().getComponent().getClassName());
		// Resuming drops the closed menu; the menu key builds it again.
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));

		// The engine reports the stopped utterance, as it does from its own thread.
		new Thread(() -> {
			// Spins until the click below stops the engine, then reports the stop off the main
			// thread.
			while (!tts.isStopped())
				Thread.yield();
			tts.getUtteranceProgressListener().onStop("1", true);
		}).start();
		reader.pop.getContentView().findViewById(R.id.button_sound).performClick();
		// The stop happens inside the click, before the engine's report is handled.
		assertTrue(tts.isStopped());
		// Stopping reading aloud also ends auto mode.
		assertFalse(AppSettings.autoModeRunning);
		shadowOf(Looper.getMainLooper()).idle();
		// After the report is handled, no third sentence has been spoken, so a stopped utterance
		// must not speak the next.
		assertEquals(2, tts.getSpokenTextList().size());
	}

	/** A site's book shows in the paged view: read aloud from the menu speaks its lines page after page; the panel stops it. */
	@Test
	public void aSiteBookInThePagedViewIsReadAloudPageAfterPageAndStoppedFromThePanel() throws Exception {
		// A book with a site address opens in the paged view, commview.
		VipImageActivity reader = VipImageActivityTest.openFromChapterList(VipImageActivityTest.layDownBook("http://127.0.0.1:8/book/7/"), 1).get();
		VipImageActivityTest.waitFor(() -> reader.commview.getPageContent().contains("第二章　继续第0段"));
		String first = reader.commview.getPageContent();
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());

		VipImageActivityTest.key(reader, KeyEvent.KEYCODE_MENU);
		android.widget.Button speak = (android.widget.Button) reader.pop.getContentView().findViewById(R.id.button_sound);
		assertEquals("朗读", speak.getText().toString());
		speak.performClick();
		ShadowActivity.IntentForResult check = shadowOf(reader).getNextStartedActivityForResult();
		shadowOf(reader).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Each finished utterance speaks the next line, until the view has turned to the next page.
		for (int i = 0; i < 2000 && first.equals(reader.commview.getPageContent()); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		java.util.List<String> spoken = tts.getSpokenTextList();
		// In this view the first utterance is the chapter title with an ordinary space, and body
		// lines are spoken without their indent.
		assertTrue(spoken.toString(), spoken.get(0).startsWith("第二章 继续") && spoken.contains("继续第0段文字，叙述继续向前。"));
		String last = "";
		for (String line : spoken)
			last = line.contains("段") ? line : last;
		// The page has turned, and the line spoken last sits on the new page.
		assertTrue(reader.commview.getPageContent(), !reader.commview.getPageContent().contains("第0段") && reader.commview.getPageContent().contains(last));

		// The panel shown while reading stops it; the engine reports the stopped utterance from its own thread.
		assertTrue(reader.ttsControl.popup.isShowing());
		new Thread(() -> {
			while (!tts.isStopped())
				Thread.yield();
			tts.getUtteranceProgressListener().onStop("1", true);
		}).start();
		// The count is taken before stopping, so any later utterance shows up below.
		int count = spoken.size();
		reader.ttsControl.popup.getContentView().findViewById(R.id.menu_btnTtsMenu).performClick();
		assertFalse(AppSettings.autoModeRunning);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, tts.getSpokenTextList().size());
		// Stopping leaves the view on the page it had reached.
		assertTrue(reader.commview.getPageContent(), reader.commview.getPageContent().contains(last));
	}
}
