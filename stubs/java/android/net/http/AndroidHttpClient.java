/*
 * Stand-in (stubs/) for android.net.http.AndroidHttpClient, which SDK 35 no longer has. It hands
 * every call on to Apache httpclient 4.5.14; only the members the app calls are here. Like the
 * Android class it does not follow redirects unless the caller turns them on in getParams().
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
	private static final int SOCKET_TIMEOUT = 60 * 1000;

	private final DefaultHttpClient client = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, SOCKET_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		// https through Android's SSLSocketFactory: its copy in android-all hides httpclient's, and the default
		// https scheme cannot use it
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
