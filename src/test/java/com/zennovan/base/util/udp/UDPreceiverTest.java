/*
 * Tests UDP delivery from UDPsender to the listeners of UDPreceiver on a free local port, and that
 * stopping the receiver finishes its task.
 */
package com.zennovan.base.util.udp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UDPreceiverTest {

	/**
	 * Sleeps in 50 ms steps, rounded up, and idles the main looper after each so that queued
	 * listener calls run.
	 */
	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void senderReachesEachListenerAndStopEndsTheReceiver() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port that is free for the
		// receiver.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		final List<String> got = new ArrayList<String>();
		UDPreceiver receiver = new UDPreceiver(port);
		UDPreceiver.IUDPlistener listener = new UDPreceiver.IUDPlistener() {
			@Override
			public void onUDPexception(Throwable e) {
				got.add("exception");
			}

			@Override
			public void onUDPmessage(String msg) {
				got.add(msg);
			}
		};
		receiver.addListener(listener);
		// The same listener added twice still gets each message once, as the list below shows.
		receiver.addListener(listener);
		receiver.start();
		idle(300);

		UDPsender sender = new UDPsender(port);
		sender.send("one");
		// send(String) uses the port given to the sender, and send(byte[], int) uses the port
		// passed.
		sender.send("two".getBytes(), port);
		idle(500);
		sender.close();
		assertEquals(List.of("one", "two"), got);

		receiver.stop();
		idle(1500);
		assertEquals(AsyncTask.Status.FINISHED, receiver.getStatus());
		assertEquals(2, got.size());
		receiver.removeListener(listener);
	}
}
