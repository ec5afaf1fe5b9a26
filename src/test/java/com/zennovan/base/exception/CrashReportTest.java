/*
 * Tests the crash path from an uncaught exception to the report dialogs under Robolectric. The
 * default uncaught handler, in place once StartActivity has launched, is made to throw instead of
 * ending the JVM, and the activity it starts is read back with its extras. Dialogs are then built
 * from hand-made intents: the report dialog posts to a local HTTP server, and the runtime dialog
 * shows the message.
 */
package com.zennovan.base.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zennovan.base.R;
import com.zennovan.radarmaps.StartActivity;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * Builds the extras a crash dialog reads: report URL, app name, and the report keys and values
	 * as two parallel string arrays.
	 */
	private static Intent crashIntent(String url) {
		return new Intent().putExtra(BaseExceptionHandler.URL, url).putExtra(BaseExceptionHandler.APP_NAME, "Radar Maps")
				.putExtra(BaseExceptionHandler.KEYS, new String[] { BaseExceptionHandler.EXCEPTION_TYPE, BaseExceptionHandler.EXCEPTION_MESSAGE })
				.putExtra(BaseExceptionHandler.VALUES, new String[] { "IllegalStateException", "boom" });
	}

	/**
	 * Runs the default uncaught exception handler on ex and returns the intent of the activity it
	 * started; the handler is expected both to kill the process and to call System.exit(10).
	 */
	private static Intent crashAndGetStartedActivity(Throwable ex) {
		// Clears kills recorded by an earlier call, so wasKilled below reflects only this crash.
		ShadowProcess.reset();
		// checkExit throws, so System.exit unwinds back here instead of stopping the test JVM;
		// checkPermission allows everything else, including removing this manager again.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(noExit);
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			fail("uncaughtException returned without System.exit");
		} catch (SecurityException expected) {
			assertEquals("exit 10", expected.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Pairs KEYS and VALUES by index, so each key needs a value at the same position.
	 */
	private static Map<String, String> reportValues(Intent intent) {
		Map<String, String> values = new HashMap<String, String>();
		String[] keys = intent.getStringArrayExtra(BaseExceptionHandler.KEYS);
		for (int i = 0; i < keys.length; i++)
			values.put(keys[i], intent.getStringArrayExtra(BaseExceptionHandler.VALUES)[i]);
		return values;
	}

	@Test
	public void anUncaughtExceptionAfterLaunchOpensTheDialogForItsType() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Drops activities started during launch, so the next started one is the handler's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// An IllegalStateException opens ErrorReportDialog with the report_url registered at
		// launch, and its type, message and stack trace as values.
		Intent report = crashAndGetStartedActivity(new IllegalStateException("boom"));
		assertEquals(ErrorReportDialog.class.getName(), report.getComponent().getClassName());
		assertEquals(start.getString(R.string.report_url), report.getStringExtra(BaseExceptionHandler.URL));
		Map<String, String> values = reportValues(report);
		assertEquals("IllegalStateException", values.get(BaseExceptionHandler.EXCEPTION_TYPE));
		assertEquals("boom", values.get(BaseExceptionHandler.EXCEPTION_MESSAGE));
		assertTrue(values.get(BaseExceptionHandler.STACKTRACE).contains("IllegalStateException: boom"));

		// A second crash with a plain RuntimeException opens RuntimeErrorDialog instead.
		Intent runtime = crashAndGetStartedActivity(new RuntimeException("stopped"));
		assertEquals(RuntimeErrorDialog.class.getName(), runtime.getComponent().getClassName());
		assertEquals("stopped", reportValues(runtime).get(BaseExceptionHandler.EXCEPTION_MESSAGE));
	}

	@Test
	public void sendPostsTheReportWithTheCommentAndCancelPostsNothing() throws Exception {
		final BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
		// Port 0 lets the system choose a free port; the handler queues each body it receives for
		// the test thread.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/report", exchange -> {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
		try {
			ErrorReportDialog dialog = Robolectric.buildActivity(ErrorReportDialog.class, crashIntent(url)).setup().get();
			// The title is the APP_NAME extra followed by " crashed".
			assertEquals("Radar Maps crashed", dialog.getTitle());
			((EditText) dialog.findViewById(R.id.ed_editTextReportUser)).setText("it crashed on zoom at 2 €");
			dialog.findViewById(R.id.ed_buttonReportSend).performClick();
			assertTrue(dialog.isFinishing());
			// Waits up to 10 s, since the post may arrive after performClick returns.
			String body = posted.poll(10, TimeUnit.SECONDS);
			assertTrue(body.startsWith("report="));
			// The body is one form field, report, holding URL-encoded JSON, and substring(7) drops
			// "report=". The euro sign in the comment checks that UTF-8 survives encoding and
			// decoding.
			JSONObject report = new JSONObject(URLDecoder.decode(body.substring(7), StandardCharsets.UTF_8));
			assertEquals("boom", report.getString(BaseExceptionHandler.EXCEPTION_MESSAGE));
			assertEquals("IllegalStateException", report.getString(BaseExceptionHandler.EXCEPTION_TYPE));
			assertEquals("it crashed on zoom at 2 €", report.getString("comment"));

			ErrorReportDialog cancelled = Robolectric.buildActivity(ErrorReportDialog.class, crashIntent(url)).setup().get();
			cancelled.findViewById(R.id.ed_buttonReportCancel).performClick();
			assertTrue(cancelled.isFinishing());
			// Cancel only finishes: no body reaches the server within one second.
			assertNull(posted.poll(1, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void runtimeErrorDialogShowsTheMessageAndCloses() {
		// Only the message extra is checked here: it fills the error text, under a fixed heading.
		RuntimeErrorDialog dialog = Robolectric.buildActivity(RuntimeErrorDialog.class, crashIntent("unused")).setup().get();
		assertEquals("boom", ((TextView) dialog.findViewById(R.id.rtr_textRuntimeError)).getText().toString());
		assertEquals("Sorry, the app has stopped:", ((TextView) dialog.findViewById(R.id.rtr_textMessage)).getText().toString());
		dialog.findViewById(R.id.rtr_buttonCancel).performClick();
		assertTrue(dialog.isFinishing());
	}
}
