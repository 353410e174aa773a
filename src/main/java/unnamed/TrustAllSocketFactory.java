package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS sockets for HttpThread's Apache client that accept any server certificate (the OTA
 * servers without ".com" in their URL). Layered, so that the client plans https routes as secure.
 */
public final class TrustAllSocketFactory implements LayeredSocketFactory {
	private final SSLSocketFactory factory;

	public TrustAllSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) { }

				public void checkServerTrusted(X509Certificate[] chain, String authType) { }

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			factory = context.getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		Socket socket = sock != null ? sock : createSocket();
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return socket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}

	public boolean isSecure(Socket sock) {
		return true;
	}
}
