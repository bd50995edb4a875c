/*
 * Fetches book-site pages by GET or form POST through Apache HttpClient, follows redirects itself,
 * decodes gzip or raw-deflate bodies into text with charset sniffing, and streams files to disk
 * while reporting progress to an Android Handler and a HandleCallback. Each request in flight is
 * recorded in one shared Vector and each open download stream in another, so dostop() can abort or
 * close them after stop() has set isAbort. Parsing of chapter lists, chapter contents and search
 * results is handed to separate parser classes, each given the class-wide locknative lock. Nothing
 * in this class clears isAbort once stop() sets it, so later fetches on the same instance return
 * early.
 */
package com.torberix.download.booksite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterContent;
import com.torberix.lbook.ChapterExporter;
import com.torberix.readbook.ListItem;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseBookParse {

	protected Context context;

	/**
	 * Static lock shared by every instance and passed into each parser call, so parsing across all
	 * instances goes through one lock; the constructor creates it again only if it is null.
	 */
	protected static Lock locknative = new ReentrantLock();

	/**
	 * Whitespace state carried between collapse() calls: 0 before any text, 1 when whitespace is
	 * pending after text, 2 right after a visible character.
	 */
	protected int mCollapseState;

	/**
	 * Charset used when a caller passes no encoder, and by the overloads that take none.
	 */
	protected String baseencoder = "GBK";

	/**
	 * Optional receiver of progress messages sent with code 888; while it is null, no such
	 * messages are sent.
	 */
	private Handler goablHandler = null;

	/**
	 * Raw response streams of running downloads, kept so dostop() can close them and end a blocked
	 * read.
	 */
	private Vector inputs;

	/**
	 * Requests being executed; each fetch adds its request before executing it and removes it in
	 * finally, so dostop() only reaches requests still running.
	 */
	private Vector resuests;

	protected String bookcoverurl = null;

	/**
	 * Set by stop(); the fetch methods check it before and after network calls and return early.
	 */
	protected boolean isAbort = false;

	protected boolean ischeckcover;

	public BaseBookParse(Context cotext) {
		this.context = cotext;
		if (locknative == null)
			locknative = new ReentrantLock();
		resuests = new Vector();
		inputs = new Vector();

	}

	/**
	 * Does nothing here; downloadWithCallback calls it on a non-200 response.
	 */
	public void abort(HttpRequestBase m) {

	}

	/**
	 * Appends txt to buffer with each run of whitespace (space, tab, form feed, CR, LF, zero-width
	 * space) turned into one space, and drops whitespace before the first text. The state survives
	 * between calls in mCollapseState, so a run split across two calls still yields one space, and
	 * trailing whitespace is only written if more text follows. Example: from state 0, "  a \n b"
	 * appends "a b" and leaves state 2.
	 */
	protected void collapse(StringBuilder buffer, String txt) {

		int len = txt.length();
		if (len == 0)
			return;

		int state = mCollapseState;

		for (int i = 0; i < len; i++) {
			char c = txt.charAt(i);
			switch (c) {
			case ' ':
			case 0x200B: // unicode ZERO_WIDTH_SPACE
			case '\t':
			case '\f':
			case '\n':
			case '\r':
				// Whitespace before any text keeps state 0, so leading whitespace is never
				// written.
				if (state != 0)
					state = 1;
				break;
			default:
				// The single pending space is written only once a visible character arrives.
				if (1 == state)
					buffer.append(' ');
				state = 2;
				buffer.append(c);
			}
		}

		mCollapseState = state;
	}

	/**
	 * Sends a URL-encoded form POST and returns an Sret whose root holds any Location or
	 * Content-Location header and whose html is filled by process(), which also follows 301, 302,
	 * 303 and 307 by GET. On an exception html becomes ""; with a null client or after stop() the
	 * Sret comes back with only url set.
	 */
	private Sret doPost(String URL, List<NameValuePair> nvps, String encoder,
			String referer, Header[] head, HttpClient client, boolean isHttps,
			boolean isGzip) {
		Sret result = new Sret();
		result.url = URL;
		HttpEntity entity = null;
		HttpPost post = null;
		if (client == null)
			return result;

		if (isAbort)
			return result;

		String realEncoder;
		if (encoder == null)
			realEncoder = baseencoder;
		else
			realEncoder = encoder;

		post = BookFileUtil.buildPost(URL, isHttps);

		// Registered so dostop() can abort it; removed again in finally.
		resuests.add(post);

		String rootDomain = post.getURI().getHost();

		// The charset declared here is the same one used to encode the form body below.
		post.setHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=" + realEncoder);
		post.setHeader(
				"Accept",
				" text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
		if (isGzip)
			post.setHeader("Accept-Encoding", "gzip, deflate");
		post.setHeader("Accept-Language",
				"zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
		post.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");

		if (post != null) {
			String acsDomain = post.getURI().getHost();
			if (acsDomain != null)
				post.setHeader("Host", acsDomain);
		}

		if (referer != null && referer.length() > 0) {
			post.setHeader("Referer", referer);
		}

		// Caller headers are applied last, so setHeader replaces any default of the same name set
		// above.
		if (head != null && head.length > 0) {
			for (Header h : head)
				post.setHeader(h);
		}

		try {
			post.setEntity(new UrlEncodedFormEntity(nvps, realEncoder));
			HttpResponse m_response = client.execute(post);

			if (m_response != null) {
				entity = m_response.getEntity();
			} else {
				return result;
			}

			// Content-Location wins over Location when both are present; process() may still
			// overwrite root if the status is a redirect.
			Header lastLocation = m_response
					.getLastHeader("Content-Location");
			if (lastLocation == null) {
				lastLocation = m_response.getLastHeader("Location");
			}
			if (lastLocation != null) {
				result.root = lastLocation.getValue();
			}

			// Starts at redirect level 1 with includelastLocation false, so a 200 body is read
			// into html.
			return process(false, result, m_response, rootDomain, client,
					realEncoder, 1, isGzip, null);
		} catch (Exception e) {
			result.html = "";
			e.printStackTrace();
		} finally {
			if (post != null)
				resuests.remove(post);
			if (entity != null) {
				try {
					InputStream is = entity.getContent();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Issues a GET with browser-like headers and hands the response to process(); withScript both
	 * asks for gzip or deflate and lets process() decode it. Returns null if stop() was called
	 * before starting, and an Sret with html unset when the callback cancels or stop() arrives
	 * during the request. Other IOExceptions from execute reach the caller.
	 */
	private Sret dogetHtml(String url, String encoding,
			HandleCallback callback, String referer, boolean withScript,
			Header[] head, HttpClient client, boolean isHttps) throws IOException {
		if (this.isAbort)
			return null;

		Sret resultSret = null;

		StringBuilder html = new StringBuilder();

		HttpRequestBase m = BookFileUtil.buildGetRequest(url, isHttps);

		resuests.add(m);

		System.nanoTime();

		resultSret = new Sret();
		resultSret.url = url;

		try {
			HttpResponse m_response = null;

			// Progress message with code 888, the same code getStreamAsString uses for byte
			// counts.
			if (goablHandler != null)
				sendMsg(goablHandler, 888, "正在请求数据");

			if (referer != null && referer.trim().length() > 0) {
				m.setHeader("Referer", referer);
			}

			m.setHeader("Accept",
					"text/html,application/json,application/xhtml+xml,application/xml,*/*");

			if (withScript == true)
				m.setHeader("Accept-Encoding", "gzip, deflate");
			m.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			m.setHeader("Accept-Charset", "gbk,utf-8,big5,ISO-8859-1;q=0.7,*;q=0.7");

			m.setHeader("Pragma", "no-cache");
			m.setHeader("Cache-Control", "no-cache");

			if (head != null && head.length > 0) {
				for (Header h : head)
					m.setHeader(h);
			}

            // Host of the first request, used by process() to build absolute URLs from
            // root-relative redirect locations.
            String rootDomain = m.getURI().getHost();

			m_response = client.execute(m, new BasicHttpContext());
			
			if (callback != null && callback.iscancle())
				return resultSret;

			if (isAbort)
				return resultSret;

			resultSret = process(false, resultSret, m_response, rootDomain,
					client, encoding, 1, withScript, callback);
			return resultSret;
		} finally {
			html.setLength(0);
			if (m != null)
				resuests.remove(m);
			// 已取消时不再抛出异常，直接返回当前结果
			if (callback != null && callback.iscancle())
				return resultSret;
		}

	}

	/**
	 * Aborts every registered request not already aborted and closes every registered download
	 * stream, which makes blocked reads in other threads fail and return. Each abort or close has
	 * its own try so one failure doesn't skip the rest; the outer try covers the iteration, since
	 * other threads may add or remove entries while it runs.
	 */
	final void dostop() {

		try {
			Iterator<HttpRequestBase> iterator = resuests.iterator();
			while (iterator.hasNext()) {
				HttpRequestBase one = iterator.next();
				if (one != null && !one.isAborted()) {
					try {
						one.abort();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Iterator<InputStream> iterator = inputs.iterator();
			while (iterator.hasNext()) {
				InputStream one = iterator.next();
				if (one != null) {
					try {
						one.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	public static String getBaseUrl(String url) {
		if (url == null)
			return null;
		int index = url.lastIndexOf("/");
		index += 1;
		String baseUrl = url;
		try {
			baseUrl = url.substring(0, index);
		} catch (Exception e) {
		}
		return baseUrl;
	}

	/**
	 * Returns null instead of an empty array for a null or empty list; each header loop here
	 * treats null as no extra headers.
	 */
	public static Header[] getHeads(ArrayList<Header> list) {
		if (list == null || list.size() == 0)
			return null;
		Header[] head = new Header[list.size()];
		list.toArray(head);
		return head;
	}

	/**
	 * Reads the charset named at the first "charset" in the page and returns it lowercased when it
	 * differs from oldEncoder, or null to keep the current decoding. It skips the 8 characters of
	 * "charset=" and reads up to the next double quote; for charset="utf-8" that span is 0
	 * characters, so it takes the next quoted string, "utf-8", instead, while for charset=gbk" it
	 * takes "gbk".
	 */
	private String getNewEncoder(String html, String oldEncoder) {
		int start = html.indexOf("charset");

		if (start < 0)
			return null;

		int end = html.indexOf("\"", start);

		if (end < 0)
			return null;

		start += 8;

		if (end < start)
			return null;

		if (end - start <= 2) {
			start = end + 1;
			end = html.indexOf("\"", start);
			if (end < 0)
				return null;
			if (end < start)
				return null;
		}

		String newEncoder = html.substring(start, end);
		if (newEncoder == null)
			return null;

		newEncoder = newEncoder.trim().toLowerCase();
		if (oldEncoder == null)
			return newEncoder;
		else {
			String lowerOld = oldEncoder.trim().toLowerCase();
			if (newEncoder.equals(oldEncoder))
				return null;
			else {
				// Any two names starting with "gb" count as the same here, so no second decode
				// happens between them.
				if (newEncoder.startsWith("gb")
						&& lowerOld.startsWith("gb"))
					return null;
				return newEncoder;
			}
		}
	}

	/**
	 * Reads the whole body into memory and decodes it as text. scriptType 0 selects gzip; any
	 * other value selects raw deflate (nowrap Inflater). Returns null on a stop request or cancel.
	 * A read error also returns null, so a partly read page is never decoded.
	 */
	private String getStreamAsString(InputStream is, String encoding,
			boolean encoded, boolean withScript, int scriptType,
			HandleCallback action, long totalsize) throws IOException {
		if (isAbort)
			return null;
		StringBuilder dt = new StringBuilder();
		BufferedInputStream bis;
		if (withScript) {
			if (scriptType == 0) {
				bis = new BufferedInputStream(new GZIPInputStream(is));
			} else {
				bis = new BufferedInputStream(new InflaterInputStream(is,
						new Inflater(true)));
			}
		} else {
			bis = new BufferedInputStream(is);
		}

		String content = null;
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// The 40 KB buffer only sets the chunk size; the whole body collects in byteBuffer before
		// decoding.
		byte[] buffer = new byte[40960];

		int bytesRead = 0;
		long readSize = 0;

		// s1 starts at 0 and step is 500 nanoseconds, and s1 moves on every chunk, so the first
		// chunk always reports and later ones report whenever more than half a microsecond
		// separates two reads.
		long s1 = 0;
		int step = 500;
		try {
			// A read returning 0 ends the loop as well as -1.
			while ((bytesRead = bis.read(buffer)) > 0) {
				if (action != null && action.iscancle())
					return null;
				if (isAbort)
					return null;
				byteBuffer.write(buffer, 0, bytesRead);
				readSize += bytesRead;
				long t1 = System.nanoTime();
				if (t1 - s1 > step) {
					if (goablHandler != null) {
						dt.setLength(0);
						// totalsize already arrives in KB from process(); an unknown length of -1
						// arrives there as 0, so the message then shows 0 KB as total.
						dt.append("已经下载   ").append(readSize / 1024)
								.append("KB/").append(totalsize).append("KB");
						sendMsg(goablHandler, 888,
								dt.toString());
					}
					if (action != null) {
						action.sendAction(readSize / 1024, totalsize);
						if (action.iscancle())
							return null;
					}
				}
				s1 = t1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		is.close();
		// The first decode uses the charset from the response header or the caller's default.
		content = byteBuffer.toString(encoding);

		// Only when the server named no charset is the page searched for one and decoded again
		// from the same bytes; a failure there, such as an unknown charset name, keeps the first
		// decoding.
		if (!encoded) {
			try {
				String newEncoder = getNewEncoder(content, encoding);
				if (newEncoder != null) {
					Logger.info("encoder changed from " + encoding + "  to "
							+ newEncoder);
					encoding = newEncoder;
					content = byteBuffer.toString(encoding);
				}
			} catch (Exception e) {

			}
		}

		byteBuffer.close();
		return content;
	}

	/**
	 * 按字符读取流，去掉其中的空字符
	 */
	private String getStreamAsStringOld(InputStream is, String encoding,
			boolean encoded, int scriptType) throws IOException {
		if (isAbort)
			return null;

		BufferedReader in = null;
		// Here encoded selects decompression, with scriptType 0 meaning gzip and any other value
		// raw deflate, unlike getStreamAsString where encoded means a charset was given.
		if (encoded) {
			if (scriptType == 0) {
				in = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(is), encoding));
			} else {
				in = new BufferedReader(new InputStreamReader(
						new InflaterInputStream(is, new Inflater(true)),
						encoding));
			}

		} else {
			in = new BufferedReader(new InputStreamReader(is, encoding));
		}

		String content = null;
		StringWriter stringWriter = new StringWriter();
		int ch = 0;
		if (isAbort)
			return null;

		char[] seg = new char[1024];
		int len = 0;
		int i = 0;

		while ((len = in.read(seg)) > 0) {
			if (isAbort)
				return null;
			for (i = 0; i < len; i++) {
				ch = seg[i];
				if (ch != 0)
					stringWriter.append((char) ch);
			}

		}

		content = stringWriter.toString();
		stringWriter.flush();
		stringWriter.close();
		return content;
	}

	public static String makeLocationUrl(String baseUrl, String bookSite,
			String itemUrl) {
		if (itemUrl == null || itemUrl.length() == 0)
			return itemUrl;
		if (itemUrl.startsWith("http"))
			return itemUrl;

		StringBuilder acsUrl = new StringBuilder();

		if (!itemUrl.startsWith("/")) {
			acsUrl.append(getBaseUrl(baseUrl));
		} else {
			if (baseUrl.startsWith("https:")) {
				acsUrl.append("https://").append(bookSite);
			} else
				acsUrl.append("http://").append(bookSite);
		}

		acsUrl.append(itemUrl);
		return acsUrl.toString();
	}

	/**
	 * Parses the page once more for each extra rule and splices those chapters into books by
	 * index. Items from rule i go in blocks of extendListSize, where j is the item's position and
	 * block k (from 1) lands at (i+1)*k*extendListSize + j. Example: size 10, rule 0: items 0 to 9
	 * go to indexes 10 to 19, then k becomes 2 and item 10 goes to 2*10+10 = 30. Each target index
	 * must not exceed books.size() at that moment, or ArrayList.add throws.
	 */
	private synchronized void parseExtendChapterList(ArrayList<ListItem> books,
			String url, String html, SiteDefine site, boolean getChapters) {
		if (site.extendListRule == null || site.extendListSize <= 0)
			return;
		for (int i = 0; i < site.extendListRule.size(); i++) {
			String rule = (String) site.extendListRule.get(i);
			ChapterParser parser = new ChapterParser();
			ArrayList<ListItem> it = new ArrayList<ListItem>();
			parser.parseChapterList(locknative, it, url, html, rule, site,
					getChapters);
			int count = 0;
			int list = 1;
			for (int j = 0; j < it.size(); j++) {
				ListItem li1 = it.get(j);
				books.add((i + 1) * list * site.extendListSize + j, li1);
				count++;
				if (count == site.extendListSize) {
					list++;
					count = 0;
				}
			}
		}
	}

	/**
	 * Handles one response: for 301, 302, 303 or 307 it resolves the Location header, GETs it with
	 * the same client and recurses with level+1; for 200 it reads and decodes the body into
	 * result.html unless includelastLocation is true, when only result.root matters. Any other
	 * status, or a redirect without Location, returns result unchanged. A call at level 9 returns
	 * without looking, so at most eight responses in a chain are examined. An exception puts its
	 * toString() into html, and finally closes this level's entity content.
	 */
	private Sret process(boolean includelastLocation, Sret result,
			HttpResponse response, String rootDomain, HttpClient client,
			String realEncoder, int level, boolean withScript,
			HandleCallback action) {
		try {
			if (isAbort)
				return result;
			if (level > 8)
				return result;
			int status = response.getStatusLine().getStatusCode();

			HttpEntity entity = null;

			String location = null;
			if (status == HttpStatus.SC_MOVED_TEMPORARILY
					|| status == HttpStatus.SC_MOVED_PERMANENTLY
					|| status == HttpStatus.SC_SEE_OTHER
					|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
				Header locationHeader = response.getFirstHeader("location");
				if (locationHeader != null) {
					location = locationHeader.getValue();
					// For one host, the Location value is turned back into its ISO-8859-1 bytes
					// and decoded again with the platform default charset.
					if (rootDomain!=null&&rootDomain.contains("qinxiaoshuo.com")) {
						try {
							location = new String(location.getBytes("iso-8859-1"));
						} catch (Exception ex) {
						}
					}
					// result.url keeps the first URL, so each relative location resolves against
					// it rather than against the previous hop.
					location = makeLocationUrl(result.url, rootDomain, location);
					result.root = location;
					HttpGet httpGet = new HttpGet(location);
					httpGet.setHeader(
							"Accept",
							" text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
					if (withScript)
						httpGet.setHeader("Accept-Encoding", "gzip, deflate");
					httpGet.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
					httpGet.setHeader("Accept-Charset",
							"gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
					// Redirect hops carry only the headers set just above, not the caller's extra
					// headers or Referer.
					HttpResponse m_response2 = client.execute(httpGet);
					if (m_response2 != null) {
						if (isAbort)
							return result;
						// level is incremented on each hop, so the level > 8 limit stops a
						// redirect chain that goes on and on.
						result = process(includelastLocation, result,
								m_response2, rootDomain, client, realEncoder,
								level + 1, withScript, action);
					}
					return result;
				}
			} else if (status == HttpStatus.SC_OK) {
				if (!includelastLocation) {
					entity = response.getEntity();

					// Content-Encoding decides decompression below; the charset from Content-Type
					// decides text decoding.
					Header he = entity.getContentEncoding();

					String encoding = EntityUtils.getContentCharSet(entity);
					boolean encoded = false;
					// encoded=true tells getStreamAsString the server named a charset, which turns
					// off the search of the page for one.
					if (encoding == null) {
						encoding = realEncoder;
					} else {
						encoded = true;
					}

					long length = entity.getContentLength();

					// Kept in KB for progress messages; an unknown length of -1 becomes 0 by
					// integer division.
					length = length / 1024;

					boolean gzip = false;
					int deflate = 0;
					if (he != null) {
						HeaderElement[] codecs = he.getElements();
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().toLowerCase(Locale.getDefault())
									.indexOf("gzip") > -1) {
								gzip = true;
								break;
							}
							// A deflate coding sets both flags: gzip=true turns decompression on
							// and deflate=1 picks the raw Inflater in getStreamAsString.
							if (codecs[i].getName().toLowerCase(Locale.getDefault())
									.indexOf("deflate") > -1) {
								gzip = true;
								deflate = 1;
								break;
							}
						}
					}

					result.html = getStreamAsString(entity.getContent(),encoding, encoded, gzip, deflate, action, length);
				}
				return result;
			}
		} catch (Exception ex) {
			result.html = ex.toString();
			ex.printStackTrace();
		} finally {
			if (response != null) {
				try {
					HttpEntity entity = response.getEntity();
					entity.getContent().close();
				} catch (Exception e) {

				}
			}
		}
		return result;

	}

	/**
	 * Puts str and what in the Bundle under "msg" and "msgid"; Message.what itself is left unset,
	 * so receivers read the code from the data. Exceptions from the handler are ignored.
	 */
	private void sendMsg(Handler handler, int what, String str) {
		if (handler == null)
			return;
		try {
			Message message = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("msg", str);
			data.putInt("msgid", what);
			message.setData(data);
			handler.sendMessage(message);
		} catch (Exception ex) {

		}
	}

	/**
	 * Hands the response to SearchItemParser under the shared lock.
	 */
	protected ListItem doCreateBook(SiteDefine m_site, Sret sret) {
		return SearchItemParser.parseBookItem(locknative, sret, m_site);
	}

	protected ListItem doListBook(SiteDefine site, Sret html) {
		return SearchItemParser.parseBookList(locknative, html, site);
	}

	/**
	 * Public POST overloads return only the body text and use the client from getHttpClient().
	 */
	public String doPost(String URL, List<NameValuePair> nvps, String encoder,
			boolean isHttps, boolean isGzip) {
		Sret sret = doPost(URL, nvps, encoder, null, null, this.getHttpClient(),
				isHttps, isGzip);
		return sret.html;
	}

	public String doPost(String URL, List<NameValuePair> nvps, String encoder,
			Header[] head, String referer, boolean isHttps, boolean isGzip) {
		Sret sret = doPost(URL, nvps, encoder, referer, head, this.getHttpClient(),
				isHttps, isGzip);
		return sret.html;
	}

	/**
	 * Uses baseencoder and always asks for gzip or deflate.
	 */
	public String doPost(String url, List<NameValuePair> para, boolean isHttps) {
		return doPost(url, para, baseencoder, isHttps, true);
	}

	/**
	 * Turns off automatic redirects on the client returned here before posting, so process()
	 * follows them itself and root records the Location header; the setting stays on that client
	 * object afterwards.
	 */
	public Sret doSearchPost(String URL, List<NameValuePair> nvps,
			String referer, String encoder, Header[] head, boolean isHttps,
			boolean isgzip) {
		HttpClient client = getSearchClient();
		client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
		return doPost(URL, nvps, encoder, referer, head, client, isHttps, isgzip);
	}

	public synchronized ChapterContent dochapterparse(String url, String html,
			String nodeRule, String nodeRule2, String lookforRule) {
		return null;
	}

	/**
	 * Delegates to ContentParser under the shared lock; synchronized, so one instance runs one
	 * content parse at a time.
	 */
	public synchronized ChapterContent dochapterparse(String url, String html,
			String nodeRule, String nodeRule2, String sub_start,
			String sub_end, String sustart2, String subEnd2, String lookforRule,
			String contentend, boolean isandroid) {
		ContentParser parser = new ContentParser();
		parser.parsechaptercontent(locknative, html, url, nodeRule, nodeRule2,
				sub_start, sub_end, sustart2, subEnd2, lookforRule, contentend,
				isandroid);
		return parser.getChapter();
	}

	/**
	 * Extracts the script holding "var content=" through CoverParser, takes the text from its
	 * first '{' to its last '}' as JSON and walks the "content" array: entries wrapped in
	 * [img]...[/img] become image URLs under a fixed site prefix, the rest become text. Returns
	 * null when no script text is found or the JSON can't be read, including when the "content"
	 * array is absent.
	 */
	public ChapterExporter doimgconteight(String url, String html, String start,
			String end, String sinfo, String einfo, boolean isandroid) {

		CoverParser parser = new CoverParser();

		String rtnstr = parser.parsecoverhtml(locknative, null,
				"string(//script[contains(.,'var content=')])", html, isandroid);

		String covernodes = rtnstr;
		if (covernodes != null && covernodes.length() > 0) {
			covernodes = null;
			int index = rtnstr.indexOf('{');
			int endindex = rtnstr.lastIndexOf('}') + 1;

			try {
				covernodes = rtnstr.substring(index, endindex);
				JSONObject json = new JSONObject(covernodes);
				JSONArray list = json.optJSONArray("content");
				ImgContentParser contentparser = new ImgContentParser();
				for (int i = 0; i < list.length(); i++) {
					JSONObject object = list.optJSONObject(i);
					if (object == null)
						continue;
					String content = object.optString("content", "");
					content = content.trim();
					if (content.contains("[img]")) {
						content = content.replace("[/img]", "");
						content = content.replace("[img]", "");
						content = content.trim();
						content = "http://www.linovel.com" + content;
						contentparser.addchapterurl(content);
					} else
						contentparser.addchaptertxt(content);
				}
				return contentparser.endParser();

			} catch (Exception ex) {

			}
		}
		return null;
	}

	public synchronized ChapterExporter doimgcontentparse(String url,
			String html, String nodeRule, String nodeRule2, String sub_start,
			String sub_end, boolean isandroid, boolean paras) {
		ImgContentParser parser = new ImgContentParser();
		return parser.parsechaptercontent(locknative, html, url, nodeRule, nodeRule2,
				sub_start, sub_end, isandroid, paras);
	}

	protected void dosearch(String _site, SiteDefine m_site, Sret html,
			ArrayList<ListItem> bookList) {
		SearchItemParser.parseSearchList(_site, locknative, bookList, html,
				m_site);
	}

	/**
	 * Streams a file to filePath through the client from AppSettings.getProxyClient(),
	 * decompressing gzip or raw deflate by Content-Encoding, and reports progress to handler under
	 * actionMsgCode and to action. Returns true only once every byte has been read; a non-200
	 * status, cancel, stop() or an exception before that returns false. The response stream is
	 * registered in inputs so dostop() can close it during a read.
	 */
	public boolean downloadWithCallback(HandleCallback action, String bookSite,
			String fileAsUrl, String filePath, Handler handler,
			int actionMsgCode, Header[] head, boolean isHttps) {
		long start, end;
		start = System.nanoTime();
		end = start;
		DefaultHttpClient client = AppSettings.getProxyClient();
		if (isAbort)
			return false;
		HttpGet httpget = BookFileUtil.buildGetRequest(fileAsUrl, isHttps);
		StringBuilder html = new StringBuilder();
		HttpResponse m_response = null;
		long length = 0;
		InputStream is = null;
		boolean getGzip = false;
		boolean getDeflate = false;
		long readSize = 0;
		boolean finished = false;
		try {

			resuests.add(httpget);

			if (bookSite != null && bookSite.trim().length() > 0) {
				httpget.setHeader("Referer", bookSite);
			}

			httpget.setHeader("Connection", "keep-alive");

			if (head != null && head.length > 0) {
				for (Header h : head)
					httpget.setHeader(h);
			}

			if (handler != null)
				sendMsg(handler, actionMsgCode, "准备下载");
			m_response = client.execute(httpget);

			if (action != null && action.iscancle())
				return false;

			if (isAbort)
				return false;

			HttpEntity entity = m_response.getEntity();
			// A non-200 body is drained with consumeContent before returning false.
			if (m_response.getStatusLine().getStatusCode() != 200) {
				if (entity != null)
					entity.consumeContent();
				abort(httpget);
				return false;
			}

			if (entity != null) {
				length = entity.getContentLength();

				html.setLength(0);
				Header lele = entity.getContentEncoding();
				if (lele != null) {
					HeaderElement[] codecs = lele.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().toLowerCase()
								.indexOf("gzip") > -1) {
							getGzip = true;
							break;
						}
						if (codecs[i].getName().toLowerCase()
								.indexOf("deflate") > -1) {
							getGzip = true;
							getDeflate = true;
							break;
						}
					}
				}

				is = entity.getContent();
				inputs.add(is);

				BufferedInputStream bis;
				if (getGzip) {
					if (getDeflate == false) {
						bis = new BufferedInputStream(new GZIPInputStream(is));
					} else {
						bis = new BufferedInputStream(new InflaterInputStream(
								is, new Inflater(true)));
					}
				} else {
					bis = new BufferedInputStream(is);
				}

				File picFile = new File(filePath);

				FileOutputStream fos = new FileOutputStream(picFile);

				BufferedOutputStream bos = new BufferedOutputStream(
						fos);
				byte[] buf = new byte[40 * 1024];
				int bytesRead = 0;

				while ((bytesRead = bis.read(buf)) != -1) {
					if (isAbort)
						return false;
					bos.write(buf, 0, bytesRead);
					readSize += bytesRead;
					end = System.nanoTime();
					// start and end are nanoTime values, so the threshold is one microsecond;
					// start only moves on when a report fires.
					if (end - start > 1000) {
						if (handler != null) {
							html.setLength(0);
							// An unknown length of -1 shows as 0 KB, since -1/1024 is 0 in integer
							// division.
							html.append("已经下载   ").append(readSize / 1024)
									.append("KB/").append(length / 1024)
									.append("KB");
							sendMsg(handler, actionMsgCode, html.toString());
						}
						if (action != null) {
							action.sendAction(readSize / 1024, length / 1024);
							if (action.iscancle())
								return false;
						}
						start = end;
					}
				}

				// 数据已全部读完，之后关闭输出流出错也算下载成功
				finished = true;
				bos.flush();
				bos.close();
				fos.close();
			}
			if (action != null && action.iscancle())
				return finished;
			return finished;
		} catch (Exception ex) {
			return finished;
		} finally {
			if (httpget != null)
				resuests.remove(httpget);
			if (is != null) {
				inputs.remove(is);
				try {
					is.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			html.setLength(0);
		}
	}

	/**
	 * Null stays null here, while truncateString on its own would give ""; other strings go
	 * through truncateString.
	 */
	public String formatString(String str) {
		if (str == null)
			return null;
		return truncateString(str);
	}

	/**
	 * Issues one GET only for the cookies it leaves on client, discards the body and returns
	 * client's cookie store; returns null on cancel, stop() or an exception. stop() is checked
	 * only before the request.
	 */
	public CookieStore getCook(String URL, String encoder,
			HandleCallback action, String referer, DefaultHttpClient client,
			boolean isttps) {
		HttpRequestBase httpget = null;
		try {
			if (isAbort)
				return null;
			httpget = BookFileUtil.buildGetRequest(URL, isttps);

			resuests.add(httpget);

			if (referer != null && referer.trim().length() > 0) {
				httpget.setHeader("Referer", referer);
			}

			httpget.setHeader("Connection", "keep-alive");
			httpget.setHeader("Proxy-Connection", "keep-alive");

			HttpResponse m_response = client.execute(httpget);

			if (action != null && action.iscancle())
				return null;

			HttpEntity entity = m_response.getEntity();

			if (entity != null) {
				entity.consumeContent();
			}
			CookieStore mck = client.getCookieStore();
			return mck;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (httpget != null)
				resuests.remove(httpget);
		}
	}

	/**
	 * Convenience overloads fill in baseencoder and, where missing, no referer and no headers.
	 */
	public String getHtml(String URL, HandleCallback action, String referer,
			Header[] header, boolean isHttps) {
		return getHtml(URL, baseencoder, action, referer, header, isHttps);
	}

	public String getHtml(String URL, HandleCallback action, boolean isHttps) {
		return getHtml(URL, baseencoder, action, isHttps);
	}

	public String getHtml(String URL, boolean isHttps) {
		return getHtml(URL, baseencoder, null, isHttps);
	}

	/**
	 * Fetches a page in up to two tries: the first always asks for compression, and if it gives
	 * null, null html or only whitespace within 30 seconds, it waits 1 second and tries again with
	 * isgzip deciding compression. A first try lasting 30 seconds or more is not repeated. Returns
	 * "" when the last try gives null, otherwise that Sret's html, which may itself be null.
	 */
	public String getHtml(String URL, String encoder, HandleCallback action,
			String referer, boolean isgzip, Header[] head, HttpClient client,
			boolean isHttps) {
		long s = System.currentTimeMillis();
		Sret sret = null;
		try {
			sret = dogetHtml(URL, encoder, action, referer, true, head, client,
					isHttps);
		} catch (Exception e) {
			e.printStackTrace();
		}

		long m = System.currentTimeMillis() - s;

		if ((sret == null || sret.html == null || sret.html.trim().length() == 0)
				&& m < 30000) {
			try {
				Thread.sleep(1000);
				sret = dogetHtml(URL, encoder, action, referer, isgzip, head,
						client, isHttps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sret == null)
			return "";
		return sret.html;
	}

	/**
	 * Uses the client from getHttpClient() with isgzip false, so only the first try asks for
	 * compression.
	 */
	public String getHtml(String URL, String encoder, HandleCallback action,
			String referer, Header[] head, boolean isHttps) {
		return this.getHtml(URL, encoder, action, referer, false, head,
				this.getHttpClient(), isHttps);
	}

	public String getHtml(String URL, String encoder, HandleCallback action,
			boolean isHttps) {
		return getHtml(URL, encoder, action, null, null, isHttps);
	}

	/**
	 * Single GET whose main result is root: it starts as the trimmed URL, becomes the Location or
	 * Content-Location header if one is present, and returns at once when that target is on host.
	 * Otherwise process() runs with withheader as includelastLocation, so redirects are followed
	 * and, when withheader is false, a 200 body is read. Exceptions return result as built so far.
	 */
	public Sret getHtmlNoredirect(String URL, String encoder,
			HandleCallback action, String referer, Header[] head,
			HttpClient client, boolean withheader, String host,
			boolean isHttps, boolean withScript) {

		Sret result = new Sret();
		result.url = URL;
		HttpEntity entity = null;
		HttpRequestBase request = null;

		String Url = URL.trim();

		if (isAbort)
			return result;

		request = BookFileUtil.buildGetRequest(Url, isHttps);
		result.root = Url;
		String rootDomain = request.getURI().getHost();

		resuests.add(request);

		try {

			if (goablHandler != null)
				sendMsg(goablHandler, 888, "正在请求数据");

			if (referer != null && referer.trim().length() > 0) {
				request.setHeader("Referer", referer);
			}
			request.setHeader(
					"Accept",
					" text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			if (withScript)
				request.setHeader("Accept-Encoding", "gzip, deflate");
			request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			request.setHeader("Accept-Charset",
					"gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");

			if (head != null && head.length > 0) {
				for (Header h : head)
					request.setHeader(h);
			}
			HttpResponse m_response = client.execute(request);

			if (action != null && action.iscancle())
				return result;

			if (isAbort) {
				return result;
			}

			entity = m_response.getEntity();

			Header lastLocation = m_response
					.getLastHeader("Content-Location");
			if (lastLocation == null) {
				lastLocation = m_response.getLastHeader("Location");
			}
			if (lastLocation != null) {
				result.root = lastLocation.getValue();
				if (host != null) {
					if (result.root.startsWith("http://" + host)
							|| result.root.startsWith("https://" + host)
							|| result.root.startsWith(host))
						return result;
				}

			}

			return process(withheader, result, m_response, rootDomain, client,
					encoder, 1, withScript, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		} finally {
			if (request != null)
				resuests.remove(request);
			if (entity != null)
				try {
					entity.getContent().close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			if (action != null && action.iscancle())
				return result;
		}
	}

	public DefaultHttpClient getHttpClient() {
		return AppSettings.getProxyClient();
	}

	public HttpClient getSearchClient() {
		return AppSettings.getPlainClient();
	}

	/**
	 * Turns off automatic redirects on the given client and fetches once, retrying after 1 second
	 * only when the result is null, which happens on an exception or when stop() came first, and
	 * only if the first try took under 30 seconds. Unlike getHtml, an Sret with empty html is not
	 * retried.
	 */
	public Sret getSearchHtml(String URL, String encoder,
			HandleCallback action, String referer, boolean gzip, Header[] head,
			HttpClient client, boolean isHttps) {
		long s = System.currentTimeMillis();
		Sret html = null;
		try {
			client.getParams()
					.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
			html = dogetHtml(URL, encoder, action, referer, gzip, head, client,
					isHttps);
		} catch (Exception e) {
			e.printStackTrace();
		}

		long m = System.currentTimeMillis() - s;

		if (html == null && m < 30000) {
			try {
				Thread.sleep(1000);
				html = dogetHtml(URL, encoder, action, referer, gzip, head,
						client, isHttps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return html;
	}

	public Sret getSearchHtml(String URL, String encoder,
			HandleCallback action, String referer, boolean gzip, Header[] head,
			boolean isHttps) {
		return getSearchHtml(URL, encoder, action, referer, gzip, head,
				getSearchClient(), isHttps);
	}

	public HttpClient getTopClient() {
		return AppSettings.getRetryClient();
	}

	/**
	 * Same two-try fetch as getHtml, using the client from getTopClient().
	 */
	public String getTopHtml(String URL, String encoder,
			HandleCallback action, String referer, Header[] head, boolean isHttps) {
		return getHtml(URL, encoder, action, referer, false, head,
				getTopClient(), isHttps);
	}

	public int getmaxthread() {
		return 1;
	}

	/**
	 * When the site has hm_cookie_id, adds a Cookie header with two cookies built from it, both
	 * set to the current Unix time in seconds. When visitbeforelist is set, loads the site index
	 * once with redirects on, using chapterencoder or, if that is empty, searchencoder, through
	 * the search client. Any error is ignored.
	 */
	public void openBeforeSearch(SiteDefine site) {
		try {
			if (site.hm_cookie_id != null && site.hm_cookie_id.length() > 0) {
				long l = new Date().getTime();
				int t = Math.round(l / 1000L);
				String _v = "Hm_lvt_1ee" + site.hm_cookie_id + "=" + t
						+ "; Hm_lpvt_1ee" + site.hm_cookie_id + "=" + t;
				site.addheaders("Cookie", _v);

			}
			if (site.visitbeforelist) {
				String encoder;
				if (site.chapterencoder == null
						|| site.chapterencoder.length() == 0)
					encoder = site.searchencoder;
				else
					encoder = site.chapterencoder;
				DefaultHttpClient m = (DefaultHttpClient) getSearchClient();
				m.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
				getHtml(site.siteindex, encoder, null, null, site.usegzip,
						getHeads(site.headers), m,site.ishttps);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The main rule fills books first, then the extra rules splice their chapters in by index;
	 * getChapters is true.
	 */
	public synchronized void parseChapterList(ArrayList<ListItem> books,
			String url, String html, SiteDefine site) {
		ChapterParser cp = new ChapterParser();
		cp.parseChapterList(locknative, books, url, html, site, true);
		this.parseExtendChapterList(books, url, html, site, true);
	}

	public synchronized void parseChapterList(ArrayList<ListItem> books,
			String url, String html, String owner) {
	}

	/**
	 * Same parse with getChapters false, filling urls instead of full chapter entries.
	 */
	public synchronized void parseChapterUrls(ArrayList<ListItem> urls,
			String url, String html, SiteDefine site) {
		ChapterParser cp = new ChapterParser();
		cp.parseChapterList(locknative, urls, url, html, site, false);
		this.parseExtendChapterList(urls, url, html, site, false);
	}

	/**
	 * Delegates to SubChapterParser using the site's sub-list rules and scheme.
	 */
	public synchronized void parseSubChapterList(ArrayList<ListItem> cl,
			String title, String url, SiteDefine bsi) {
		SubChapterParser scp = new SubChapterParser();
		scp.parseChapterList(locknative, cl, title, url, bsi.sublistrulebase,
				bsi.sublistruleurl, bsi.ishttps);
	}

	/**
	 * Finds where url leads without automatic redirects: iurl is passed as the encoder, withheader
	 * true means no body is read, and the result is the last redirect target found, or the trimmed
	 * url when there was none.
	 */
	public String redirectUrl(String url, String iurl, String host,
			Header[] head, boolean isHttps) {
		HttpClient m = this.getSearchClient();

		m.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);

		try {

			Sret sret = this.getHtmlNoredirect(url, iurl, null, null, head, m,
					true, host, isHttps, true);
			return sret.root;
		} catch (Exception ex) {
			return url;
		}
	}

	public void setHandler(Handler handler) {

		this.goablHandler = handler;
	}

	public void setcheckcover(boolean b) {
		this.ischeckcover = b;
	}

	/**
	 * Sets isAbort first so running loops stop at their next check, then starts a ParseStopThread
	 * with this instance, so stop() returns without waiting on network calls.
	 */
	public synchronized void stop() {
		this.isAbort = true;
		try {
			ParseStopThread pst = new ParseStopThread(this);
			pst.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns str unchanged except that null becomes ""; formatString passes its non-null input
	 * through this method.
	 */
	public String truncateString(String str) {
		if (str == null)
			return "";
		return str;
	}

}
