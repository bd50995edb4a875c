/*
 * Checks that the key and headset test screen sends one two-byte UDP packet for each key or
 * button, with the ControlModes command in the first byte. setUp fakes the wifi DHCP data so the
 * packets land on the loopback address, and it binds a reader socket on that port before any
 * screen exists. Each test then builds the activity, triggers input and reads exactly one packet
 * per action, so the order of presses and reads must match.
 */
package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.torberix.MediaButtonReceiver;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.service.SpeakService;
import com.torberix.util.ControlModes;
import com.torberix.vipimage.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The key and headset test screen turns keys and its buttons into ControlModes command packets,
 * sent to port 9133 of the network's broadcast address; the wifi info points that at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseControlActivityTest {
	/**
	 * Bound in setUp to the port the screen sends to, and closed in tearDown so the next test can
	 * bind it again.
	 */
	private DatagramSocket reader;
	private ActivityController<BaseControlActivity> controller;

	@Before
	public void setUp() throws Exception {
		Context app = TestApp.start();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0xffffffff;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		reader = new DatagramSocket(9133, InetAddress.getByName("127.0.0.1"));
		// A press that sends nothing makes receive throw after five seconds instead of hanging the
		// test.
		reader.setSoTimeout(5000);
	}

	@After
	public void tearDown() {
		// Null when a test failed before building the screen.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		reader.close();
	}

	private int command() throws Exception {
		// The buffer is larger than the expected packet, so a longer packet shows up as a length
		// other than 2 instead of being cut silently.
		DatagramPacket packet = new DatagramPacket(new byte[8], 8);
		reader.receive(packet);
		assertEquals(2, packet.getLength());
		// The first byte is the command, widened to int for comparison with the ControlModes
		// codes.
		return packet.getData()[0];
	}

	private void key(int code) {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void keysAndButtonsBecomeCommands() throws Exception {
		controller = Robolectric.buildActivity(BaseControlActivity.class).setup();
		BaseControlActivity screen = controller.get();

		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(ControlModes.codeZero, command());
		key(KeyEvent.KEYCODE_PAGE_DOWN);
		assertEquals(ControlModes.codeOne, command());
		key(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertEquals(ControlModes.codeOne, command());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(ControlModes.codeOne, command());
		// Volume keys are only expected to send a command once this flag is set.
		AppSettings.valueKeyEnabled = true;
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(ControlModes.codeZero, command());

		screen.findViewById(R.id.ProbeLink).performClick();
		assertEquals(ControlModes.codeZero, command());
		screen.findViewById(R.id.prev).performClick();
		assertEquals(ControlModes.codeOne, command());
		screen.findViewById(R.id.next).performClick();
		assertEquals(ControlModes.codeTwo, command());
		screen.findViewById(R.id.speak).performClick();
		assertEquals(ControlModes.codeThree, command());

		screen.findViewById(R.id.cancel).performClick();
		assertTrue(screen.isFinishing());
	}

	/** With headset control on, the screen starts the speech service and a headset button press sent through MediaButtonReceiver turns the page. */
	@Test
	public void headsetButtonBecomesNextCommand() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, and loadAllPreferences runs before the screen is built, so
		// the screen already sees headset control on when it starts.
		app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit().putBoolean("headsetControl", true).commit();
		AppSettings.loadAllPreferences(app);
		controller = Robolectric.buildActivity(BaseControlActivity.class).setup();
		BaseControlActivity screen = controller.get();
		assertEquals(SpeakService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());

		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		new MediaButtonReceiver().onReceive(screen, press);
		// Runs what the receiver posted to the main thread, so the packet is sent before command()
		// waits for it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ControlModes.codeOne, command());
	}
}
