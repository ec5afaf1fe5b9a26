/*
 * Tests RequestUrlTask against a local HTTP server that answers with "method|content type|body",
 * so each assertion reads back exactly what was sent. Results reach the listener, which the test
 * waits for by idling the main looper.
 */
package com.zennovan.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zennovan.base.util.task.TaskResult;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestUrlTaskTest {
	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Binding port 0 picks a free port, so tests do not clash over a fixed one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers with the method, content type and body it got.
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body)
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Runs one request and waits up to 100 rounds of 50 ms, about 5 s; each round sleeps so the
	 * pool thread can work, then idles the main looper so the listener call is delivered. The
	 * one-slot array lets the anonymous listener store the result.
	 */
	private TaskResult<String> request(RequestUrlParams params) throws InterruptedException {
		final TaskResult<?>[] result = new TaskResult<?>[1];
		new RequestUrlTask(new RequestUrlTask.IUrlRequestListener() {
			@Override
			public void onUrlRequested(TaskResult<String> r) {
				result[0] = r;
			}
		}, "user").executeOnPool(params);
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		@SuppressWarnings("unchecked")
		TaskResult<String> ret = (TaskResult<String>) result[0];
		// The user object given to the task comes back unchanged in the result.
		assertEquals("user", ret.getUserObject());
		return ret;
	}

	@Test
	public void eachMethodSendsItsBodyInTheChosenFormat() throws Exception {
		String json = "{\"a\":\"1\",\"b\":\"x €\"}";
		// GET and DELETE send no body and no content type, so the echo shows null for the type.
		assertEquals("GET|null|", request(new RequestUrlParams(RequestUrlMethodEnum.GET, url)).getResult());
		assertEquals("DELETE|null|", request(new RequestUrlParams(RequestUrlMethodEnum.DELETE, url)).getResult());
		// Plain POST turns the JSON object's fields into form fields, encoding the space as + and
		// the euro sign as its UTF-8 bytes.
		assertEquals("POST|application/x-www-form-urlencoded; charset=UTF-8|a=1&b=x+%E2%82%AC",
				request(new RequestUrlParams(RequestUrlMethodEnum.POST, json, url)).getResult());
		assertEquals("PUT|application/json|" + json,
				request(new RequestUrlParams(RequestUrlMethodEnum.PUT, RequestEntityFormatEnum.JSONStringEntity, json, url)).getResult());
		// POST_PUT arrives as a POST; JSONUrlFormEncoded puts the whole JSON text,
		// percent-encoded, in a single data field.
		assertEquals("POST|application/x-www-form-urlencoded; charset=UTF-8|data=%7B%22a%22%3A%221%22%2C%22b%22%3A%22x+%E2%82%AC%22%7D",
				request(new RequestUrlParams(RequestUrlMethodEnum.POST_PUT, RequestEntityFormatEnum.JSONUrlFormEncoded, json, url))
						.getResult());
	}

	@Test
	public void failedRequestHandsTheExceptionToTheListener() throws Exception {
		// With the server stopped the connection fails, and the listener gets the exception with a
		// null result.
		server.stop(0);
		TaskResult<String> result = request(new RequestUrlParams(RequestUrlMethodEnum.GET, url));
		assertTrue(result.hasException());
		assertEquals(null, result.getResult());
	}
}
