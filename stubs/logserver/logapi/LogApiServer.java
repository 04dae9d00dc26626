/*
 * Stand-in for the usage log API server, which cannot be reached from here. It takes the
 * multipart POST that FileUpload sends to /api, stores the file under its file name, and answers
 * FILE_STORED, or FILE_EXISTS when a file of that name is stored already. A request it cannot
 * read gets status 400.
 */
package logapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogApiServer {
	private static final Pattern BOUNDARY = Pattern.compile("multipart/form-data; *boundary=(.+)");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"/\\\\]+)\"");

	private final HttpServer server;
	private final File folder;

	/** Serves on a free loopback port, storing files in the folder. */
	public LogApiServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", this::handle);
		server.start();
	}

	/** The log API's address, for FileUpload's LogApiUrl preference. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int header = text.indexOf("\r\n\r\n");
		Matcher name = FILENAME.matcher(header < 0 ? "" : text.substring(0, header));
		int end = boundary.matches() ? text.indexOf("\r\n--" + boundary.group(1) + "--", header) : -1;
		if (!"POST".equals(exchange.getRequestMethod()) || end < 0 || !name.find()) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		File file = new File(folder, name.group(1));
		String status = "error", code = "FILE_EXISTS";
		if (!file.exists()) {
			Files.write(file.toPath(), Arrays.copyOfRange(body, header + 4, end));
			status = "success";
			code = "FILE_STORED";
		}
		byte[] reply = ("{\"BODY\":{\"STATUS\":\"" + status + "\",\"CODE\":\"" + code + "\"}}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
