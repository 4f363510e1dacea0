package app.http;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A helper class to open a connection with redirect check.
 *
 */
public class RedirectFollower {
	
	/**
	 * Follow the redirects that are still redirects after retrieved response headers.
	 *
	 * @param initialRequestProperties the initial request properties, which will be
	 * used to create connection with redirect destinations.
	 * @param initialConnection the initial connection
	 * @param redirectedUrlList the url list that been redirected.
	 * @return the connection that does not return redirect code after receiving
	 * response header.
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws IllegalAccessException error when redirected 10 times,
	 * or location header is missing and redirect code is received.
	 */
	public static FileDownloadConnection followRedirects(Map<String, List<String>> initialRequestProperties,
			FileDownloadConnection initialConnection,
			List<String> redirectedUrlList) throws IOException, IllegalAccessException {
		// The initial connection's response is read here, which can trigger its request.
		int code = initialConnection.getResponseCode();
		String location = initialConnection.getResponseHeaderField("Location");
		final int maxRedirect = 10;
		int redirectCount = 0;
		List<String> urlList = new ArrayList<String>();
		FileDownloadConnection connection = initialConnection;
		// Codes 300, 301, 302, 303, 307 and 308 count as redirects.
		while(isRedirectCode(code)) {
			// A redirect without a Location header fails with IllegalAccessException rather than
			// stopping quietly.
			if(location == null) {
				throw new IllegalAccessException(
						FileDownloadUtils.formatString(
								"receive %d (redirect) but the location is null with response [%s]",
								code, connection.getResponseHeaderFields()));
			}
			if(FileDownloadLog.NEED_LOG) {
				FileDownloadLog.d(
						RedirectFollower.class, "redirect to %s with %d, %s", new Object[]{location, code, urlList});
			}
			// The previous stream is closed before the connection is replaced, so it is not left
			// open.
			connection.ending();
			// Each hop gets only the initial request properties; the request method and any body
			// are not carried over. Location is used as given, even if relative.
			connection = openWithHeaders(initialRequestProperties, location);
			urlList.add(location);
			connection.execute();
			code = connection.getResponseCode();
			location = connection.getResponseHeaderField("Location");
			// The count is checked after each hop, so the tenth hop throws even if it returned
			// 200. At most nine redirects can succeed.
			if(++redirectCount >= maxRedirect) {
				throw new IllegalAccessException(
						FileDownloadUtils.formatString("redirect too many times! %s", urlList));
			}
		}
		// The caller's list is filled only on success.
		if(redirectedUrlList != null){
			redirectedUrlList.addAll(urlList);
		}
		return connection;
	}
	
	/**
	 * Create a connection to a url and set request headers and properties.
	 *
	 * @param initialRequestProperties the initial request properties.
	 * @param url the destination url
	 * @return the new connection with the request headers added
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static FileDownloadConnection openWithHeaders(Map<String, List<String>> initialRequestProperties,
			String url) throws IOException {
		FileDownloadConnection connection = CustomComponentHolder.getImpl().createConnection(url);
		Map<String, List<String>> headerMap = initialRequestProperties;
		// initialRequestProperties must be non-null. Null value lists are skipped, and each value
		// is added as a separate header.
		for(Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
			String name = entry.getKey();
			List<String> values = entry.getValue();
			if(null != values) {
				for(String value : values) {
					connection.addHeader(name, value);
				}
			}
		}
		return connection;
	}
	
	/**
	 * Whether a specific http code is a redirect code.
	 *
	 * @param code the code
	 * @return true, if is redirect code
	 */
	public static boolean isRedirectCode(int code){
		return code == HttpURLConnection.HTTP_MOVED_PERM
				|| code == HttpURLConnection.HTTP_MOVED_TEMP
				|| code == HttpURLConnection.HTTP_SEE_OTHER
				|| code == 300
				|| code == 307
				|| code == 308;
	}
}
