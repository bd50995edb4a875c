// Stand-in for the online backup server that BakupActivity talks to (the real one is not to be had
// here): a small HTTP server on 127.0.0.1 doing only what the app sends and reads. The app finds it
// through the "backupserver" preference of "aareaderconfig".
//   POST /register, /login  (user, passwd)      "ok" and a token on the next line, or a message
//   POST /upload            (user, token, file)  keeps the archive in the user's folder; "ok"
//   POST /list              (user, token)        "ok" and the user's archives, one a line, newest last
//   GET  /download?user=&token=&file=            the archive's bytes
// Posts are multipart forms. Sign-in is plain: a signed-up user gets in with its password, and the
// token stays good while the server runs. Each user's archives are kept in the folder root/<user>;
// the passwords are in root/users.properties.
package backupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupServer {
	private final File root;
	private final HttpServer server;
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	/** Starts serving the folder root on 127.0.0.1 at port (0 takes a free one). */
	public BackupServer(File root, int port) throws IOException {
		this.root = root;
		root.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to put in the "backupserver" preference. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** java -cp target/classes backupserver.BackupServer [folder] [port] */
	public static void main(String[] args) throws IOException {
		BackupServer s = new BackupServer(new File(args.length > 0 ? args[0] : "target/backupserver"), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("backup server at " + s.url() + ", archives in " + s.root.getAbsolutePath());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			if ("POST".equals(exchange.getRequestMethod())) {
				readMultipart(exchange, form, files);
			} else {
				readQuery(exchange.getRequestURI().getRawQuery(), form);
			}
			String user = value(form, "user");
			File dir = new File(root, user);
			if (user.trim().length() == 0 || !dir.getName().equals(user) || user.startsWith(".")) {
				answer(exchange, 200, "用户名不可用");
			} else if (path.equals("/register") || path.equals("/login")) {
				signIn(exchange, path.equals("/register"), user, value(form, "passwd"), dir);
			} else if (!value(form, "token").equals(tokens.get(user))) {
				answer(exchange, 403, "请重新登录");
			} else if (path.equals("/upload") && files.containsKey("file")) {
				String name = new File(form.get("file.name")).getName();
				dir.mkdirs();
				Files.write(new File(dir, name).toPath(), files.get("file"));
				answer(exchange, 200, "ok");
			} else if (path.equals("/list")) {
				String[] names = dir.exists() ? dir.list() : new String[0];
				Arrays.sort(names);
				StringBuilder out = new StringBuilder("ok");
				for (String name : names) {
					out.append('\n').append(name);
				}
				answer(exchange, 200, out.toString());
			} else if (path.equals("/download") && new File(dir, new File(value(form, "file")).getName()).isFile()) {
				byte[] data = Files.readAllBytes(new File(dir, new File(value(form, "file")).getName()).toPath());
				exchange.sendResponseHeaders(200, data.length);
				exchange.getResponseBody().write(data);
				exchange.close();
			} else {
				answer(exchange, 404, "没有这个地址或文件");
			}
		} catch (IOException e) {
			answer(exchange, 500, "服务器出错：" + e.getMessage());
		}
	}

	private synchronized void signIn(HttpExchange exchange, boolean register, String user, String password, File dir) throws IOException {
		Properties passwords = new Properties();
		File file = new File(root, "users.properties");
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			passwords.load(in);
			in.close();
		}
		if (register) {
			if (passwords.containsKey(user)) {
				answer(exchange, 200, "用户名已被注册");
				return;
			}
			passwords.setProperty(user, password);
			dir.mkdirs();
			OutputStream out = new FileOutputStream(file);
			passwords.store(out, "backup server users");
			out.close();
		} else if (!password.equals(passwords.getProperty(user))) {
			answer(exchange, 200, "用户名或密码错误");
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(user, token);
		answer(exchange, 200, "ok\n" + token);
	}

	private static String value(Map<String, String> form, String name) {
		String value = form.get(name);
		return value == null ? "" : value;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] data = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	private static void readQuery(String query, Map<String, String> form) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)");

	/** Text parts go to form under their names; a file part goes to files, its file name to form as NAME.name. */
	private static void readMultipart(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return;
		}
		String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("\r\n".getBytes("ISO-8859-1"));
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		byte[] data = body.toByteArray();
		byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		byte[] headEnd = "\r\n\r\n".getBytes("ISO-8859-1");
		for (int part = indexOf(data, delimiter, 0); part >= 0;) {
			int start = part + delimiter.length + 2;
			int next = indexOf(data, delimiter, start);
			int content = indexOf(data, headEnd, start);
			if (next < 0 || content < 0 || content > next) {
				return;
			}
			String head = new String(data, start, content - start, "UTF-8");
			byte[] value = Arrays.copyOfRange(data, content + 4, next);
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				Matcher file = FILENAME.matcher(head);
				Matcher charset = CHARSET.matcher(head);
				if (file.find()) {
					files.put(name.group(1), value);
					form.put(name.group(1) + ".name", file.group(1));
				} else {
					form.put(name.group(1), new String(value, charset.find() ? charset.group(1) : "UTF-8"));
				}
			}
			part = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
