package app.http;

import app.ui.ViewBinder;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper.ConnectionCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * The connection using {@link HttpURLConnection}.
 *
 */
public class HttpConnection implements FileDownloadConnection {
	
/** The connection. */
public URLConnection connection;
	
	/**
	 * Instantiates a new http connection.
	 *
	 * @param url the url
	 * @param connectionOptions the connection options
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public HttpConnection(String url, ConnectionOptions connectionOptions) throws IOException{
		this(new URL(url), connectionOptions);
	}
	
	/**
	 * Instantiates a new http connection.
	 *
	 * @param url the url
	 * @param connectionOptions the connection options
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public HttpConnection(URL url, ConnectionOptions connectionOptions) throws IOException{
		// Null options or a null proxy fall back to the platform's default proxy selection.
		if(connectionOptions == null || ConnectionOptions.getProxy(connectionOptions) == null){
			connection = url.openConnection();
		} else {
			connection = url.openConnection(ConnectionOptions.getProxy(connectionOptions));
		}
		// Redirects are not followed by the platform but handed to RedirectFollower (execute).
		if(connection instanceof HttpURLConnection) {
			((HttpURLConnection) connection).setInstanceFollowRedirects(false);
		}
		
		// Unset timeouts keep the URLConnection defaults; the values are in milliseconds.
		if(connectionOptions != null) {
			if(ConnectionOptions.getReadTimeout(connectionOptions) != null) {
				connection.setReadTimeout(ConnectionOptions.getReadTimeout(connectionOptions));
			}
			
			if(ConnectionOptions.getConnectTimeout(connectionOptions) != null) {
				connection.setConnectTimeout(ConnectionOptions.getConnectTimeout(connectionOptions));
			}
		}
	}

	/**
	 * @see {@link URLConnection#addRequestProperty(String, String)}.
	 */
	@Override
	public void addHeader(String name, String value) {
		connection.addRequestProperty(name, value);
	}
	/**
	 * Fixed-length streaming is not supported by this connection.
	 *
	 * @return always false
	 */
	@Override
	public boolean dispatchAddResumeOffset(String name, long length){
		// Returning false tells the caller the length was not applied.
		return false;
	}

	/**
	 * @see {@link URLConnection#getHeaderFields()}.
	 */
	@Override
	public Map<String, List<String>> getResponseHeaderFields() {
		URLConnection connection = this.connection;
		// Reading headers can send the request, so the ViewBinder hooks bracket the call. Unlike
		// execute, there is no onError path here.
		ViewBinder.beforeRequest(connection);
		Map<String, List<String>> headerFields = connection.getHeaderFields();
		ViewBinder.afterResponse(connection);
		return headerFields;
	}

	/**
	 * @see {@link URLConnection#getHeaderField(String)}.
	 */
	@Override
	public String getResponseHeaderField(String name) {
		URLConnection connection = this.connection;
		ViewBinder.beforeRequest(connection);
		String headerField = connection.getHeaderField(name);
		ViewBinder.afterResponse(connection);
		return headerField;
	}
	
	/**
	 * @see {@link FileDownloadConnection#getRequestHeaderFields()}.
	 */
	@Override
	public Map<String, List<String>> getRequestHeaderFields(){
		return connection.getRequestProperties();
	}
	
	/**
	 * @see {@link FileDownloadConnection#getInputStream()}.
	 */
	@Override
	public InputStream getInputStream() throws IOException{
		// The stream is taken through ViewBinder rather than from the connection directly.
		return ViewBinder.getInputStream(connection);
	}
	
	/**
	 * @see {@link URLConnection#connect()}.
	 */
	@Override
	public void execute() throws IOException{
		URLConnection connection = this.connection;
		// The request headers are taken before connecting, as a connected connection no longer gives them.
		Map<String, List<String>> requestHeaders = FOLLOWING.get() == null ? connection.getRequestProperties() : null;
		ViewBinder.beforeRequest(connection);
		try {
			connection.connect();
			ViewBinder.afterConnect(connection);
		} catch (IOException e) {
			// The error is reported to ViewBinder first and then rethrown, so the caller still
			// sees the failure.
			ViewBinder.onError(connection, e);
			throw e;
		}
		// A redirect is followed by RedirectFollower, whose hops come from this factory and are
		// followed by its own loop only; this connection then reads the last hop's response.
		if(requestHeaders != null && RedirectFollower.isRedirectCode(getResponseCode())) {
			FOLLOWING.set(this);
			try {
				this.connection = ((HttpConnection) RedirectFollower.followRedirects(requestHeaders, this, null)).connection;
			} catch (IllegalAccessException e) {
				throw new IOException(e.getMessage());
			} finally {
				FOLLOWING.remove();
			}
		}
	}

	/** The connection whose redirects RedirectFollower follows on this thread. */
	public static final ThreadLocal<HttpConnection> FOLLOWING = new ThreadLocal<>();
	
	@Override
	public boolean setRequestMethod(String method) throws ProtocolException {
		// A non-HTTP URL returns false instead of throwing.
		if (connection instanceof HttpURLConnection) {
			((HttpURLConnection) connection).setRequestMethod(method);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Get the http response code.
	 * @see {@link HttpURLConnection#getResponseCode()}.
	 */
	@Override
	public int getResponseCode() throws IOException {
		if(connection instanceof HttpURLConnection){
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			ViewBinder.beforeRequest(httpConnection);
			try {
				int responseCode = httpConnection.getResponseCode();
				ViewBinder.afterResponse(httpConnection);
				return responseCode;
			} catch (IOException e) {
				ViewBinder.onError(httpConnection, e);
				throw e;
			}
		}else{
			// A non-HTTP URL returns 0, which isRedirectCode treats as not a redirect.
			return 0;
		}
	}
	
	/**
	 * @see {@link FileDownloadConnection#ending()}.
	 */
	@Override
	public void ending(){
		try{
			// getInputStream may itself throw, for example on an HTTP error status. Any
			// IOException here is swallowed.
			getInputStream().close();
		} catch(IOException ignore) {
			// ignore
		}
	}
	
	/**
	 * The options.
	 */
	public static class ConnectionOptions{
		
		/** The proxy. */
		public Proxy proxy;
		
		/** The read timeout. */
		public Integer readTimeout;
		
		/** The connect timeout. */
		public Integer connectTimeout;
		
		/**
		 * Gets the proxy.
		 *
		 * @param options the options
		 * @return the proxy
		 */
		public static Proxy getProxy(ConnectionOptions options){
			// options must be non-null, or this throws NullPointerException. The same holds for
			// the other static getters.
			return options.proxy;
		}
		
		/**
		 * Gets the read timeout.
		 *
		 * @param options the options
		 * @return the read timeout
		 */
		public static Integer getReadTimeout(ConnectionOptions options){
			return options.readTimeout;
		}
		
		/**
		 * Gets the connect timeout.
		 *
		 * @param options the options
		 * @return the connect timeout
		 */
		public static Integer getConnectTimeout(ConnectionOptions options){
			return options.connectTimeout;
		}
		
		/**
		 * With connect timeout.
		 *
		 * @param connectTimeout the connect timeout
		 * @return the connection options
		 */
		public ConnectionOptions withConnectTimeout(int connectTimeout) {
			// Returns this so options can be chained.
			this.connectTimeout = connectTimeout;
			return this;
		}
		
		/**
		 * With read timeout.
		 *
		 * @param readTimeout the read timeout
		 * @return the connection options
		 */
		public ConnectionOptions withReadTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}
	}
	
	/** The default connection factory. */
	public static class DefaultConnectionFactory implements ConnectionCreator {
		
		/** The options. */
		public final ConnectionOptions options;
		
		/**
		 * Instantiates a new default connection factory.
		 */
		public DefaultConnectionFactory() {
			// With no options, connections use no explicit proxy and the default timeouts.
			this(null);
		}
		
		/**
		 * Creates the new instance with specific connection options.
		 *
		 * @param options the connection options
		 */
		public DefaultConnectionFactory(ConnectionOptions options){
			this.options = options;
		}
		
		/**
		 * Open connection.
		 *
		 * @param url the destination URL
		 * @return the new http connection.
		 * @throws IOException Signals that an I/O exception has occurred.
		 */
		@Override
		public FileDownloadConnection create(String url) throws IOException {
			return new HttpConnection(url, options);
		}
	}
}
