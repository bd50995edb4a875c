package com.torberix.util;

import android.os.Handler;

import com.torberix.download.BookFileUtil;
import com.torberix.vipimage.AppSettings;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plain HTTP calls of the backup screen: a file download and a form post whose text answer is
 * returned.
 */
public class HttpHelper {

	/**
	 * Saves url as dir + fileName and returns fileName; progress goes to handler as msgId.
	 */
	public static String downloadFile(String url, String dir, String fileName, Handler handler, int msgId) throws IOException {
		// A false result becomes an IOException that names the url, so callers get a single
		// failure path.
		if (!BookFileUtil.downloadFile(null, url, dir + fileName, handler, msgId, false)) {
			throw new IOException("download failed: " + url);
		}
		return fileName;
	}

	/**
	 * Posts the name/value pairs (and the file under "file" when it is not null) as a multipart
	 * form and returns the answer text.
	 */
	public static String post(String url, String[] fields, File file) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Fields come in name, value pairs; an odd trailing element has no value and is dropped.
		// Each text part is sent as UTF-8.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			builder.addTextBody(fields[i], fields[i + 1], ContentType.create("text/plain", "UTF-8"));
		}
		if (file != null) {
			builder.addBinaryBody("file", file);
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(builder.build());
		HttpResponse response = AppSettings.getProxyClient().execute(request);
		// UTF-8 applies only when the answer declares no charset; a declared charset wins.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
