/*
 * Sends a POST on a background thread and hands the outcome to a ResultCallback as a hex string of
 * the reply body or a status word. The request goes to a base URL plus a path, and its hex body is
 * decoded to bytes before sending. startRequest chooses the transport: an Apache DefaultHttpClient
 * with a shared one-connection pool and credentials, or a plain HttpURLConnection. On a 200 or 204
 * reply, the reply headers update the shared ScriptSession (status code, next path) and
 * RequestHeaders (transaction ID). A 204 ends the transaction and may queue an OtaJob built from
 * the next-action header. setCallback must come before startRequest, because run always reports
 * through the callback.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * One instance keeps its cookie, transport choice and Apache client setup across requests.
 * startRequest runs this object's run() on a new Thread rather than starting this Thread itself.
 */
public final class HttpThread extends Thread {
	/**
	 * Request body as hex text; it is decoded to raw bytes just before sending.
	 */
	private String body = null;
	private boolean isPost = true;
	private ResultCallback callback = null;
	private URL url = null;
	/**
	 * The targetUrl without the path; it is passed to the callback and to any OtaJob created.
	 */
	private String baseUrl = null;
	private HttpURLConnection con = null;
	private InputStream is = null;
	private OutputStream os = null;
	private Thread worker = null;
	/**
	 * Joined name=value pairs from the first reply that carried Set-Cookie. It is sent on later
	 * requests until clearCookie resets it.
	 */
	private String cookie = null;

	/**
	 * Only startRequest sets this, and only for https URLs; for other schemes the previous value
	 * stands.
	 */
	private boolean useHttpClient = false;
	private HttpParams params;
	private ClientConnectionManager conMgr;
	private HttpContext httpContext;

	/**
	 * Builds the Apache client pieces that run reuses for every request. The pool allows one
	 * connection in total and per route, Expect: 100-continue is off, and connect and socket
	 * timeouts are 60 s. The credentials provider goes into the HttpContext under the standard
	 * attribute key, so each client.execute call can answer auth challenges with it.
	 */
	public HttpThread() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		params = new BasicHttpParams();
		params.setParameter("http.conn-manager.max-total", Integer.valueOf(1));
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
		params.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf8");
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);

		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		credentialsProvider.setCredentials(
				new AuthScope("yourServerHere.com", -1), 
				new UsernamePasswordCredentials("YourUserNameHere", "UserPasswordHere"));

		conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

		httpContext = new BasicHttpContext();
		httpContext.setAttribute("http.auth.credentials-provider", credentialsProvider);
	}

	/**
	 * Joins the name=value part of each Set-Cookie value with ';'. For example, "a=1; Path=/" and
	 * "b=2; HttpOnly" give "a=1;b=2". Returns null when there is no header map or no cookie list.
	 */
	private static String extractCookies(HttpURLConnection conn) {
		String cookie = null;
		StringBuffer strBuff = new StringBuffer();

		Map<String,List<String>> headers = conn.getHeaderFields();
		if (headers != null) {
			String CookieName = "set-cookie";
			// Map keys keep the server's spelling, so the exact "Set-Cookie" key is tried first
			// and the lowercase one otherwise.
			if(headers.containsKey("Set-Cookie")) {
				CookieName = "Set-Cookie"; 
			}

			List<String> cookies = headers.get(CookieName);

			if (cookies != null) {
				int size = cookies.size();

				for (int i=0; i<size; i++) {
					strBuff.append(cookies.get(i).split(";", 2)[0] + ((i < size-1) ? ";" : ""));

					Logger.debug("HttpThread", Integer.toString(i) + "= " + cookies.get(i));
				}

				cookie = strBuff.toString();

				Logger.debug("HttpThread", "cookie getCookie(real ssl) = " + cookie);
			} else {
				Logger.debug("HttpThread", "cookies is null!");
				return null;
			}
		} else {
			Logger.debug("HttpThread", "header is null!");
			return null;
		}

		return cookie;
	}

	public final void clearCookie() {
		cookie = null;

		Logger.debug("HttpThread", "Called InitCookie() cookie : " + cookie);
	}

	public final void startRequest(String targetUrl, String param, String path) throws MalformedURLException {
		if (targetUrl.substring(0,5).equalsIgnoreCase("https")) {
			if (targetUrl.contains(".com")) {
				useHttpClient = false;
			} else {
				useHttpClient = true;
			}
		}

		url = new URL(targetUrl+path);
		baseUrl = targetUrl;

		isPost = true;

		body = param;

		worker = new Thread(this);
		worker.start();
	}

	public final void setCallback(ResultCallback cb) {
		callback = cb;
	}

	@Override
	public final void run() {
		int totalLength = 0;
		int length = 0;
		int contentsLength = 0;
		String result = null;

		// Called before either branch reads RequestHeaders.getHeaders().
		RequestHeaders.prepareHeaders();

		try {
			if (url.getProtocol().equals("https")) {
				// openConnection does not connect, so in the Apache branch con is only
				// disconnected in finally.
				con = (HttpsURLConnection) url.openConnection();
			} else {
				con = (HttpURLConnection)url.openConnection();
			}

			if (useHttpClient) {
				// The client shares conMgr, which holds a single connection, so one reply must be
				// released before the next request can get a connection.
				DefaultHttpClient client = new DefaultHttpClient(conMgr, params);

				RequestHeaders.prepareHeaders();

				HttpResponse response = null;

				if (isPost) {
					HttpPost post = new HttpPost(url.toString());
					post.setHeader("Host", url.getHost());

					byte[] strToByte = null;

					if (!TextUtils.isEmpty(body)) {
						strToByte = HexUtils.hexToBytes(body);
						ByteArrayEntity entity = new ByteArrayEntity(strToByte);

						post.setEntity(entity);
					}

					// Every header collected in RequestHeaders is copied onto the request,
					// followed by the cookie if one is held.
					HashMap<String, String> headersmap = (HashMap<String, String>)RequestHeaders.getHeaders();
					Iterator<String> i=headersmap.keySet().iterator();
					String item = null;

					while (i.hasNext()) {
						item = i.next();
						post.addHeader(item, headersmap.get(item));
					}

					if (!TextUtils.isEmpty(cookie)) {
						post.addHeader("Cookie", cookie);
					}

					Header[] header = post.getAllHeaders();

					if (header != null) {
						Logger.debug("HttpThread", "<HTTP Header> : " + header.length);
						Logger.debug("HttpThread", post.getRequestLine().toString());

						for (int j=0; j<header.length; j++) {
							Logger.debug("HttpThread", header[j].getName() + ": " + header[j].getValue());
						}
						Logger.debug("HttpThread", "</HTTP Header>");
					}

					Logger.debug("HttpThread", "cookie SetCookie(self ssl) = " + cookie);

					response = client.execute(post, httpContext);
				} else {
					HttpGet get = new HttpGet(url.toString());
					response = client.execute(get, httpContext);
				}

				Logger.debug("SSL", response.getStatusLine().toString());

				if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 204)	{
					// Headers are reset before the reply headers are read, so a transaction ID
					// found below goes into the fresh set.
					RequestHeaders.clear();
					RequestHeaders.prepareHeaders();

					Header[] m = response.getAllHeaders();
					ScriptSession session = ScriptSession.getInstance();

					String action = null;

					if (m != null) {
						Logger.debug("HttpThread", "<HTTP Header> : " + m.length);

						for (int k=0;k<m.length;k++) {
							Logger.debug("HttpThread", m[k].getName() + " : " + m[k].getValue());

							if (m[k].getName().equalsIgnoreCase("TSM-Admin-Status-Code")) {
								session.setCode(m[k].getValue());
							} else if (m[k].getName().equalsIgnoreCase("X-Admin-Next-URI")) {
								// The number after the first '=' is increased by one. For example,
								// "?cmd=3" gives begin 5 and stores "?cmd=4". A non-numeric tail
								// throws NumberFormatException, which ends as "EXCEPTION".
								String temp = m[k].getValue();

								if (!TextUtils.isEmpty(temp)) {
									StringBuffer urlstr = new StringBuffer();
									int begin = temp.indexOf("=") + 1;

									urlstr.append(temp.substring(0, begin));
									urlstr.append(Integer.toString(Integer.parseInt(temp.substring(begin)) + 1));

									session.setPath(urlstr.toString());
								}
							} else if (m[k].getName().equalsIgnoreCase("TSM-Admin-Transaction-ID")) {
								RequestHeaders.setTransactionId(m[k].getValue());
							} else if (m[k].getName().equalsIgnoreCase("TSM-Admin-Next-Action")) {
								action = m[k].getValue(); 
							}
						}

						Logger.debug("HttpThread", "</HTTP Header>");
					}

					// Only 204 ends the transaction; a 200 falls through to reading the body.
					if (response.getStatusLine().getStatusCode() == 204) {
						session.setEnabled(true);

						if (!TextUtils.isEmpty(action)) {
							// Each key takes the text after it up to the next ';' or the end. For
							// example, "action/install;id/abc;tid/77" gives action "install", id
							// "abc" and tid "77". Absent keys stay null and reach OtaJob as null.
							String[] actionArray = {"action/", "tid/", "id/", "version/", "qualifier/"};
							HashMap<String, String> actionHashMap =  new HashMap<String,String>();

							for (String item : actionArray) {
								actionHashMap.put(item, null);
							}

							Iterator<String> i = actionHashMap.keySet().iterator();
							String item = null;

							while (i.hasNext()) {
								item = i.next();

								int begin = action.indexOf(item, 0);

								if (begin != -1) {
									int end = begin + item.length();
									int last = action.indexOf(";", end);

									if (last == -1) {
										last = action.length();
									}

									String data = action.substring(end, last);

									actionHashMap.put(item, data);
									Logger.info("HttpThread", item + " " + actionHashMap.get(item));
								}
							}

							JobManager manager = JobManager.getInstance();
							OtaJob job = new OtaJob(actionHashMap.get("action/"), actionHashMap.get("id/"), 
									null, actionHashMap.get("tid/"), "push", actionHashMap.get("qualifier/"), actionHashMap.get("version/"), baseUrl, null, null);

							manager.addJob(job);

							result = "ENDOFTRANSACTION";
							// The return still runs finally, which reports "ENDOFTRANSACTION"
							// through the callback.
							return;
						}

						result = "ENDOFTRANSACTION";
					} else {
						is = response.getEntity().getContent();
						// getContentLength is negative when the length is unknown; that case goes
						// to readToEnd. A length of 0 leaves result null.
						contentsLength = (int)response.getEntity().getContentLength();

						Logger.debug("SSL", "contentsLength = " + contentsLength);

						Header[] header = null;

						if (response.containsHeader("Set-Cookie")) {
							header = response.getHeaders("Set-Cookie");
						} else {
							header = response.getHeaders("set-cookie");
						}

						// A cookie is taken only while none is held. With no Set-Cookie headers,
						// the array is empty and cookie becomes "", so a later reply can still
						// supply one.
						if (TextUtils.isEmpty(cookie)) {
							String cookie1 = null;

							StringBuffer strBuff = new StringBuffer();
							int size = header.length;

							for (int m1=0; m1<header.length; m1++) {
								cookie1 = header[m1].getValue();
								Logger.debug("HttpThread", m1 + "= " + cookie1);
								strBuff.append(cookie1.split(";", 2)[0] + ((m1 < size-1) ? ";" : ""));
							}

							cookie = strBuff.toString();
							Logger.debug("HttpThread", "cookie getCookie(self ssl) = " + cookie);
						}

						if (contentsLength > 0) {
							byte[] buffer = new byte[contentsLength];

							// Reads until the declared length is filled or the stream ends. On an
							// early end, the rest of the buffer stays zero and is still
							// hex-encoded with the rest.
							while (totalLength < contentsLength) {
								length = is.read(buffer, totalLength, contentsLength-totalLength);
								Logger.debug("SSL", "length = " + length);

								if (length < 0 ) {
									break;
								}

								totalLength += length;
								Logger.debug("SSL", "totalLength = " + totalLength);
							}

							result = HexUtils.toHexString(buffer);
						} else if (contentsLength < 0) {
							result = readToEnd(is);
						}
					}
				} else {
					Logger.debug("HttpThread", "ResponseCode not ok");
					// Reading the entity to its end releases the pooled connection; result stays
					// null.
					if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				}
			} else {

				// The default URLConnection branch. Headers and Content-Length must all be set
				// before the output stream is opened.
				con.setConnectTimeout(60000);
				con.setRequestProperty("Host", url.getHost());

				String item = null;
				HashMap<String, String> headersmap = (HashMap<String, String>)RequestHeaders.getHeaders();
				Iterator<String> i=headersmap.keySet().iterator();

				while (i.hasNext()) {
					item = i.next();
					con.addRequestProperty(item, headersmap.get(item));
				}

				byte[] strToByte = null;

				if (!TextUtils.isEmpty(body)) {
					strToByte = HexUtils.hexToBytes(body);
					// Content-Length is the decoded byte count, not the hex text length.
					con.setRequestProperty("Content-Length", Integer.toString(strToByte.length));
				} else {
					con.setRequestProperty("Content-Length", Integer.toString(0));
				}

				con.setConnectTimeout(60000);
				con.setReadTimeout(60000);
				con.setUseCaches(false);

				if (!TextUtils.isEmpty(cookie)) {
					con.setRequestProperty("Cookie", cookie);
					Logger.debug("HttpThread", "cookie setCookie(real ssl) = " + cookie);
				}

				// 헤더 정보들 출력
				Logger.debug("HttpThread", "con URL: " + con.getURL());

				Map<String, List<String>> conMap = con.getRequestProperties();
				Iterator<String> conSet = conMap.keySet().iterator();

				Logger.debug("HttpThread", "<HTTP Header> : " + conMap.size());

				while(conSet.hasNext()) {
					String temp = conSet.next();
					Logger.debug("HttpThread", temp + ": " + con.getRequestProperty(temp));
				}
				Logger.debug("HttpThread", "</HTTP Header>");

				if (isPost) {
					// setDoOutput must come before getOutputStream; writing the body and the later
					// getResponseCode call send the request.
					con.setDoOutput(true);

					os = con.getOutputStream();
					if (!TextUtils.isEmpty(body)) {
						os.write(strToByte);
					}

					os.flush();
				}

				// getResponseCode sends the request if it has not gone yet and blocks until the
				// status line arrives.
				Logger.debug("HttpThread", "Response Message: " + con.getResponseMessage() + "(" + con.getResponseCode() + ")");
				if (con == null) {
					Logger.debug("HttpThread", "con is null!");

					return;
				}

				if ((con.getResponseCode() == HttpURLConnection.HTTP_OK) || con.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)	{
					Map<String, List<String>> headers = con.getHeaderFields();
					RequestHeaders.clear();

					ScriptSession session = ScriptSession.getInstance();

					item = null;
					Iterator<String> iter = headers.keySet().iterator();

					Logger.debug("HttpThread", "<HTTP Header> : " + headers.size());

					while (iter.hasNext()) {
						item = iter.next();

						Logger.debug("HttpThread", item + ": " + con.getHeaderField(item));

						// HttpURLConnection stores the status line under a null key, which is
						// skipped here.
						if (TextUtils.isEmpty(item)) {
							Logger.debug("HttpThread", "Key is Empty..");
							continue;
						}

						if (item.equalsIgnoreCase("TSM-Admin-Status-Code")) {
							session.setCode(con.getHeaderField(item));
						} else if (item.equalsIgnoreCase("X-Admin-Next-URI")) {
							String sessionStr = con.getHeaderField(item);
							if (!TextUtils.isEmpty(sessionStr)) {
								// Unlike the Apache branch, the number is kept and the prefix is
								// always "?cmd=". For example, "/x?cmd=7" stores "?cmd=7".
								int pos = sessionStr.indexOf("=");
								int index = Integer.parseInt(sessionStr.substring(pos+1));
								StringBuffer urlstr = new StringBuffer();

								urlstr.append("?cmd=").append(Integer.toString(index));

								session.setPath(urlstr.toString());
							}
						} else if (item.equalsIgnoreCase("TSM-Admin-Transaction-ID")) {
							RequestHeaders.setTransactionId(con.getHeaderField(item));
						}
					}
					Logger.debug("HttpThread", "</HTTP Header>");

					// result is set before the action is parsed, so every 204 reports
					// "ENDOFTRANSACTION" through finally.
					if (con.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
						session.setEnabled(true);

						result = "ENDOFTRANSACTION";

						String action = con.getHeaderField("TSM-Admin-Next-Action");

						if (!TextUtils.isEmpty(action)) {
							String[] actionArray = {"action/", "tid/", "id/", "version/", "qualifier/"};
							HashMap<String, String> actionHashMap =  new HashMap<String,String>();

							for (String actionKey : actionArray) {
								actionHashMap.put(actionKey, null);
							}

							Iterator<String> actionIter = actionHashMap.keySet().iterator();
							item = null;

							while (actionIter.hasNext()) {
								item = actionIter.next();

								int begin = action.indexOf(item, 0);

								if (begin != -1) {
									int end = begin + item.length();
									int last = action.indexOf(";", end);

									if (last == -1) {
										last = action.length();
									}

									String data = action.substring(end, last);

									actionHashMap.put(item, data);
									Logger.info("HttpThread", item + " " + actionHashMap.get(item));
								}
							}

							JobManager manager = JobManager.getInstance();

							String tId = actionHashMap.get("tid/");
							String tIdType = null;

							// A tid from the server marks the job "push"; without one, a locally
							// generated ID marks it "pull".
							if (!TextUtils.isEmpty(tId)) {
								tIdType = "push";
							} else {
								tId = OtaUtils.generateTransactionId();
								tIdType = "pull";
							}

							Logger.debug("HttpThread", "transaction ID : " + tId);

							OtaJob job = new OtaJob(actionHashMap.get("action/"), 
									actionHashMap.get("id/"), null, tId, 
									tIdType, actionHashMap.get("qualifier/"), actionHashMap.get("version/"), baseUrl, null, null);

							manager.addJob(job);

							result = "ENDOFTRANSACTION";
						}
						return;
					}

					is = con.getInputStream();

					contentsLength = con.getContentLength();
					Logger.debug("HttpThread", "contentsLength = " + contentsLength);

					if (TextUtils.isEmpty(cookie)) {
						// Only the first reply that sets cookies is kept; extractCookies returns
						// null when the reply has none.
						cookie = extractCookies(con);
					}

					if (contentsLength > 0) {
						byte[] buffer = new byte[contentsLength];

						while (totalLength < contentsLength) {
							length = is.read(buffer, totalLength, contentsLength-totalLength);
							// Notice that if we reach the end of the stream then length < 0 will be returned.
							Logger.debug("HttpThread", "length = " + length);

							if (length < 0 ) {
								break;
							}

							totalLength += length;
							Logger.debug("HttpThread", "totalLength = " + totalLength);
						}

						result = HexUtils.toHexString(buffer);
					} else if (contentsLength < 0) {
						result = readToEnd(is);
					}
				} else {
					// A 500 reports "SERVER_ERROR"; any other status reports null.
					if (con.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
						Logger.debug("HttpThread", "ResponseCode 500 Error");
						result = "SERVER_ERROR";

						return;
					}

					Logger.debug("HttpThread", "ResponseCode not ok");
					return;
				}
			}
		} catch(IOException e) {
			// IOException reports "IOEXCEPTION". Any other exception, such as a bad next-URI
			// number or bad hex body, reports "EXCEPTION".
			result = "IOEXCEPTION";
			e.printStackTrace();
		} catch (Exception e) {
			result = "EXCEPTION";
			e.printStackTrace();
		} finally {
			// Streams are closed and the connection dropped before the callback, and the fields
			// are nulled so the next run starts clean. The callback runs after every return and
			// exception in the try, with result possibly null.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				is = null;
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				os = null;
			}

			if (con != null) {
				con.disconnect();
				con = null;
			}

			callback.onResult(result, baseUrl);
			worker = null;
		}
	}

	/** The rest of a reply whose length is not given (chunked), in hex. */
	private static String readToEnd(InputStream is) throws IOException {
		// Copies 4096-byte chunks until read returns -1, holding the whole body in memory. An
		// empty stream gives the hex of an empty array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int length;

		while ((length = is.read(chunk)) != -1) {
			bos.write(chunk, 0, length);
		}

		return HexUtils.toHexString(bos.toByteArray());
	}
}
