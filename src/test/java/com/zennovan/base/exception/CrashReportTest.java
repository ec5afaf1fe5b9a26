package com.zennovan.base.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zennovan.base.R;
import com.zennovan.radarmaps.StartActivity;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	private static Intent crashIntent(String url) {
		return new Intent().putExtra(BaseExceptionHandler.URL, url).putExtra(BaseExceptionHandler.APP_NAME, "Radar Maps")
				.putExtra(BaseExceptionHandler.KEYS, new String[] { BaseExceptionHandler.EXCEPTION_TYPE, BaseExceptionHandler.EXCEPTION_MESSAGE })
				.putExtra(BaseExceptionHandler.VALUES, new String[] { "IllegalStateException", "boom" });
	}

	@Test
	public void theAppRegistersTheHandlerWhichChoosesTheDialogByExceptionType() {
		Robolectric.buildActivity(StartActivity.class).create();
		BaseExceptionHandler handler = (BaseExceptionHandler) Thread.getDefaultUncaughtExceptionHandler();
		assertSame(BaseExceptionHandler.getInstance(), handler);
		assertEquals(RuntimeErrorDialog.class.getName(), handler.getIntent("RuntimeException").getComponent().getClassName());
		assertEquals(ErrorReportDialog.class.getName(), handler.getIntent("NullPointerException").getComponent().getClassName());
		assertEquals(ErrorReportDialog.class.getName(), handler.getIntent("IOException").getComponent().getClassName());
	}

	@Test
	public void sendPostsTheReportWithTheCommentAndCancelPostsNothing() throws Exception {
		final BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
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
			assertEquals("Radar Maps crashed", dialog.getTitle());
			((EditText) dialog.findViewById(R.id.ed_editTextReportUser)).setText("it crashed on zoom");
			dialog.findViewById(R.id.ed_buttonReportSend).performClick();
			assertTrue(dialog.isFinishing());
			String body = posted.poll(10, TimeUnit.SECONDS);
			assertTrue(body.startsWith("report="));
			JSONObject report = new JSONObject(URLDecoder.decode(body.substring(7), StandardCharsets.UTF_8));
			assertEquals("boom", report.getString(BaseExceptionHandler.EXCEPTION_MESSAGE));
			assertEquals("IllegalStateException", report.getString(BaseExceptionHandler.EXCEPTION_TYPE));
			assertEquals("it crashed on zoom", report.getString("comment"));

			ErrorReportDialog cancelled = Robolectric.buildActivity(ErrorReportDialog.class, crashIntent(url)).setup().get();
			cancelled.findViewById(R.id.ed_buttonReportCancel).performClick();
			assertTrue(cancelled.isFinishing());
			assertNull(posted.poll(1, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void runtimeErrorDialogShowsTheMessageAndCloses() {
		RuntimeErrorDialog dialog = Robolectric.buildActivity(RuntimeErrorDialog.class, crashIntent("unused")).setup().get();
		assertEquals("boom", ((TextView) dialog.findViewById(R.id.rtr_textRuntimeError)).getText().toString());
		assertEquals("Sorry, the app has stopped:", ((TextView) dialog.findViewById(R.id.rtr_textMessage)).getText().toString());
		dialog.findViewById(R.id.rtr_buttonCancel).performClick();
		assertTrue(dialog.isFinishing());
	}
}
