/*
 * Checks that ControlServer turns a one-byte UDP datagram sent to local port 9133 into a broadcast
 * carrying that byte as an int extra under ControlModes.actionName. It also checks that stop ends
 * the worker thread and frees the port, so a second server can bind it. The registered receiver
 * appends each value to codes, and sendUntilHeard keeps resending, because datagrams sent before
 * the socket is bound are lost.
 */
package com.torberix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlServerTest {
    /**
     * Filled on the main thread as broadcasts are delivered during looper idles; -100 is recorded
     * if the extra is absent.
     */
    private final List<Integer> codes = new ArrayList<>();

    private void send(byte code) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(new byte[]{code}, 1, InetAddress.getByName("127.0.0.1"), 9133));
        socket.close();
    }

    /** Sends until the listener hears the value, as the server binds its socket a little after start. */
    private boolean sendUntilHeard(byte code, int value) throws Exception {
        for (int i = 0; i < 100; i++) {
            send(code);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Checks only the newest value, so codes heard by the first server cannot satisfy the
            // second round.
            if (!codes.isEmpty() && codes.get(codes.size() - 1) == value)
                return true;
        }
        return false;
    }

    @Test
    public void commandReachesListenerAndStopFreesThePort() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                codes.add(intent.getIntExtra(ControlModes.actionName, -100));
            }
        }, new IntentFilter(ControlModes.actionName));

        ControlServer server = new ControlServer(context);
        server.start();
        // Kept before stop so the thread can still be joined and checked afterwards.
        Thread worker = server.worker;
        assertTrue(sendUntilHeard((byte) ControlModes.codeTwo, ControlModes.codeTwo));

        server.stop();
        worker.join(2000);
        assertFalse(worker.isAlive());

        ControlServer again = new ControlServer(context);
        again.start();
        boolean heard = sendUntilHeard((byte) ControlModes.codeThree, ControlModes.codeThree);
        // Stopped before the assertion so the port is released even when nothing was heard.
        again.stop();
        assertTrue(heard);
    }
}
