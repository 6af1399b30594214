// Part of the stand-in host: a small local HTTP server standing in for the outside servers the mod names
// (stats files, reports, updates). It serves the files of one folder (GET) and keeps posted bodies as files.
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

	/** Serves {@code folder} on a free local port; returns the base URL, e.g. {@code http://localhost:PORT/}. */
	public static String start(Path folder) throws IOException {
		Files.createDirectories(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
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
			}
			exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}
}
