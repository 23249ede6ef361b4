package stubs.tracking;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the usage-tracking upload server, on this machine (127.0.0.1): it takes a
 * multipart/form-data post, keeps the file it carries in its folder and answers "1"; a post that
 * carries no file is answered "0".
 */
public class UploadServer {
	private static final Pattern FILE = Pattern.compile(
			"filename=\"([^\"]+)\"\r\n(?:[^\r\n]*\r\n)*?\r\n(.*)\r\n--", Pattern.DOTALL);

	private final HttpServer mServer;
	private final File mDir;

	public UploadServer(File dir) throws Exception {
		mDir = dir;
		dir.mkdirs();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String reply = "0";
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				Matcher m = FILE.matcher(new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
				if ("POST".equals(exchange.getRequestMethod()) && m.find()) {
					try (OutputStream out = new FileOutputStream(new File(mDir, new File(m.group(1)).getName()))) {
						out.write(m.group(2).getBytes(StandardCharsets.ISO_8859_1));
					}
					reply = "1";
				}
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		mServer.start();
	}

	/** The address to post to. */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/upload";
	}

	public void stop() {
		mServer.stop(0);
	}
}
