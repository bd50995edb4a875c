package com.torberix.chmlib;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * The small HTTP server the CHM readers load their pages from: a GET for /page.htm (or for
 * urlPrefix/page.htm) answers with the file under root, or, when fromArchive is set and the file
 * is not extracted, with the entry of the CHM file at chmPath.
 */
public class ChmServer implements Runnable {
	private final String host;
	private final int port;
	private final File root;
	private final boolean fromArchive;
	private final String chmPath;
	private final String urlPrefix;
	private ServerSocket serverSocket;

	public ChmServer(Context context, String host, int port, File root, boolean fromArchive, String chmPath, String urlPrefix) {
		this.host = host;
		this.port = port;
		this.root = root;
		this.fromArchive = fromArchive;
		this.chmPath = chmPath;
		this.urlPrefix = urlPrefix;
	}

	public synchronized void start() throws IOException {
		if (isRunning()) {
			return;
		}
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
		Thread thread = new Thread(this, "ChmServer");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		serverSocket = null;
	}

	public synchronized boolean isRunning() {
		return serverSocket != null && !serverSocket.isClosed();
	}

	public void run() {
		ServerSocket ss = serverSocket;
		while (ss != null && !ss.isClosed()) {
			try {
				Socket socket = ss.accept();
				try {
					answer(socket);
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				if (!ss.isClosed()) {
					Log.d("yywview", "chm server: " + e);
				}
			}
		}
	}

	private void answer(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		String line = reader.readLine();
		OutputStream out = socket.getOutputStream();
		String[] request = line == null ? new String[0] : line.split(" ");
		if (request.length < 2 || !request[0].equals("GET")) {
			out.write("HTTP/1.0 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
			return;
		}
		String path = request[1];
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		path = URLDecoder.decode(path, "UTF-8");
		if (urlPrefix != null && urlPrefix.length() > 0 && path.startsWith(urlPrefix)) {
			path = path.substring(urlPrefix.length());
		}
		InputStream in = open(path);
		if (in == null) {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
			return;
		}
		try {
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType(path) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	/** The file under root, never outside it; else the archive's entry; null when neither has it. */
	private InputStream open(String path) throws IOException {
		if (root != null) {
			String base = root.getCanonicalPath() + File.separator;
			File file = new File(root, path);
			if (file.getCanonicalPath().startsWith(base) && file.isFile()) {
				return new FileInputStream(file);
			}
		}
		if (fromArchive && chmPath != null) {
			ChmFile chm = new ChmFile(chmPath);
			try {
				chm.load();
				for (String name : chm.getEntries()) {
					if (name.equalsIgnoreCase(path)) {
						return chm.getInputStream(name);
					}
				}
			} finally {
				chm.close();
			}
		}
		return null;
	}

	private static String contentType(String path) {
		String lower = path.toLowerCase();
		if (lower.endsWith(".htm") || lower.endsWith(".html")) {
			return "text/html";
		}
		if (lower.endsWith(".css")) {
			return "text/css";
		}
		if (lower.endsWith(".js")) {
			return "application/javascript";
		}
		if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}
}
