package com.teltetra.common.utils.https;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/***
 * 使用系统默认证书校验的SSLSocketFactory
 *
 */
final class TrustAllSocketFactory extends SSLSocketFactory {
	/**
	 * TLS context whose sockets are handed out below; the truststore given to the constructor is
	 * passed only to the superclass and is not used by this context.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Null key managers, trust managers and random source make the context fall back to the
		// platform defaults, so server certificates are checked against the system trust store.
		sslContext.init(null, null, null);
	}

	/**
	 * Both socket methods create sockets from the context initialised above; a socket layered over
	 * another (a tunnel or proxy) has its host name checked as the superclass does.
	 */
	@Override
	public final Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
