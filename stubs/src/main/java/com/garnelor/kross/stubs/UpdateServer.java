// Stand-in (stubs/): the update server. The program's update host is fixed in its code; Java's
// standard proxy settings (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>) send its requests
// here instead. Each GET is answered with the file of the request path's last segment from the given
// folder (update.properties and the jar it names), or 404. Run:
//   java -cp target/kross.jar com.garnelor.kross.stubs.UpdateServer <port> <folder>
// (or, without a build: java stubs/src/main/java/com/garnelor/kross/stubs/UpdateServer.java <port> <folder>)
package com.garnelor.kross.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class UpdateServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, folder);
			}
		});
		server.start();
		System.out.println("update server stand-in on port " + port + " serving " + folder.getAbsolutePath());
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
				+ (file.isFile() ? file.getName() : "404"));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}
}
