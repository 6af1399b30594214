// Part of the stand-in host: a small local HTTP server standing in for the outside servers the mod names
// (the game server's API, stats files, repository downloads, partner services, reports, updates). It serves the
// files of one folder (GET; the request's path names the file, a query string is ignored) and keeps posted bodies as
// files. A `.sse` file is answered as a server-sent event stream, a gzip file as gzip-encoded to a client that accepts it.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public final class FileServer {
	private FileServer() {
	}

	/**
	 * Serves {@code folder} on the local port {@code -Dhost.servePort} (default a free one; a fixed port lets a file made
	 * before the run name another served file by URL); returns the base URL, e.g. {@code http://localhost:PORT/}.
	 */
	public static String start(Path folder) throws IOException {
		Files.createDirectories(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.getInteger("host.servePort", 0)), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			byte[] body = null;
			int status = 404;
			if (!file.startsWith(folder)) {
				status = 403;
			} else if ("POST".equals(exchange.getRequestMethod())) {
				try (InputStream in = exchange.getRequestBody()) {
					Files.createDirectories(file.getParent());
					Files.write(file, in.readAllBytes());
				}
				status = 200;
				body = new byte[0];
			} else if (Files.isRegularFile(file)) {
				status = 200;
				body = Files.readAllBytes(file);
				if (file.toString().endsWith(".sse")) exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
				if (body.length > 1 && (body[0] & 0xFF) == 0x1f && (body[1] & 0xFF) == 0x8b
						&& String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip"))
					exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// Every answer is sent whole with a known length. A .sse file therefore arrives as one
			// finished stream, not one held open to push later events.
			exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}
}
