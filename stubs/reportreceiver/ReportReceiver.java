/*
 * Stand-in for the crash report server. It listens on 127.0.0.1, takes the form POST that the
 * app's ErrorSender sends (field "report", the report as JSON) and prints each report it gets.
 * Run it with the JDK alone; the app's report_url setting points at port 8099:
 *
 *     java stubs/reportreceiver/ReportReceiver.java [PORT]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ReportReceiver {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/report", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : body.split("&")) {
				int eq = field.indexOf('=');
				if (eq > 0 && "report".equals(field.substring(0, eq))) {
					System.out.println("[report] " + URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, ok.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(ok);
			}
		});
		server.start();
		System.out.println("[report] listening on http://127.0.0.1:" + port + "/report");
	}
}
