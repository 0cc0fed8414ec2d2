// Stand-in for the publisher's feed servers, which these machines can't reach: a small HTTP
// server on this machine that serves the files of one folder (RSS feeds and their images).
// Start: java stubs/servers/feedserver/FeedServer.java [port, default 8099 or -Dfeed.port] [folder, default stubs/feeds]
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {

	public static final int DEFAULT_PORT = 8099;

	private final HttpServer mServer;
	private final File mFolder;

	public FeedServer(int port, File folder) throws IOException {
		mFolder = folder.getCanonicalFile();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		File file = new File(mFolder, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(mFolder.getPath() + File.separator)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".xml") ? "application/rss+xml; charset=UTF-8"
				: name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".png") ? "image/png"
				: name.endsWith(".mp4") || name.endsWith(".m4v") ? "video/mp4"
				: "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(file.toPath(), out);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("feed.port", DEFAULT_PORT);
		File folder = new File(args.length > 1 ? args[1] : "stubs/feeds");
		new FeedServer(port, folder).start();
		System.out.println("Serving " + folder + " on http://localhost:" + port + "/");
	}
}
