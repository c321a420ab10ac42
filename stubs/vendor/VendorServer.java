// Stand-in for the maker's web service (util/ServerUrls), which can't be had here: a plain JDK HTTP server
// on 127.0.0.1 port 80 (or PORT) that answers the app's paths from what it receives. No build step:
//   java stubs/vendor/VendorServer.java FOLDER VERSION APK FORCE USEAPK SUBMIT [PORT]
// POST /Service/Contact: {"Status":200,"Submit":SUBMIT}, with "Update":{"Force","Url","UseApk"} when the posted
//   Version is below VERSION (Url: APK on this server).
// POST /Service/FeedBack|ExceptionLog|UserUpDown|UserReferrer|PushReg: stores the body (of an upload, its file)
//   in FOLDER/<name>/ and answers {"Status":200}.
// GET /<APK's file name>: the APK; GET /<path>: that file of FOLDER; else 404.
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorServer {
	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args[0]).toAbsolutePath().normalize(), apk = Paths.get(args[2]);
		int version = Integer.parseInt(args[1]);
		String force = args[3], useApk = args[4], submit = args[5], apkName = apk.getFileName().toString();
		AtomicInteger count = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				args.length > 6 ? Integer.parseInt(args[6]) : 80), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				String path = exchange.getRequestURI().getPath(), type = exchange.getRequestHeaders().getFirst("Content-Type");
				boolean post = exchange.getRequestMethod().equals("POST");
				byte[] body = exchange.getRequestBody().readAllBytes(), out = "{\"Status\":200}".getBytes();
				Path file = dir.resolve(path.substring(1)).normalize();
				int status = 200;
				if (post && path.equals("/Service/Contact")) {
					Matcher posted = Pattern.compile("\"Version\"\\s*:\\s*(\\d+)").matcher(new String(body, StandardCharsets.UTF_8));
					String update = posted.find() && Integer.parseInt(posted.group(1)) < version ? ",\"Update\":{\"Force\":" + force
							+ ",\"Url\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + apkName + "\",\"UseApk\":" + useApk + "}" : "";
					out = ("{\"Status\":200,\"Submit\":" + submit + update + "}").getBytes();
				} else if (post && path.matches("/Service/(FeedBack|ExceptionLog|UserUpDown|UserReferrer|PushReg)")) {
					String name = System.currentTimeMillis() + "-" + count.incrementAndGet() + ".json";
					if (type != null && type.startsWith("multipart/")) {
						String text = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
						int start = text.indexOf(boundary), data = text.indexOf("\r\n\r\n", start) + 4;
						Matcher upload = Pattern.compile("filename=\"([^\"/\\\\]+)\"").matcher(text.substring(start, data));
						name = upload.find() ? upload.group(1) : name.replace(".json", ".bin");
						body = Arrays.copyOfRange(body, data, text.indexOf("\r\n" + boundary, data));
					}
					Path folder = Files.createDirectories(dir.resolve(path.substring(9)));
					Files.write(folder.resolve(name), body);
					System.out.println("stored " + folder.resolve(name));
				} else if (path.equals("/" + apkName)) {
					out = Files.readAllBytes(apk);
				} else if (file.startsWith(dir) && Files.isRegularFile(file)) {
					out = Files.readAllBytes(file);
				} else {
					status = 404;
					out = "Not found".getBytes();
				}
				exchange.getResponseHeaders().set("Content-Type", out.length > 0 && out[0] == '{' ? "application/json" : "application/octet-stream");
				exchange.sendResponseHeaders(status, out.length);
				exchange.getResponseBody().write(out);
			}
		});
		server.start();
		System.out.println("listening on " + server.getAddress());
	}
}
