package com.rbuild.mushroom.injector.phcyber.ssl;

import android.content.Context;
import android.util.Log;

import app.pelvorix.OurInjector;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Replacement for the SSL tunnel library, which no registry serves (stubs/): a listener on 127.0.0.1:lport;
 * for each client it opens TLS to host:port with sni as the server name and relays both ways (with the app's relay and close).
 * Like such tunnels it takes the server's certificate unchecked: the SNI is what it is for.
 */
public class SSLHelper {
	private static ServerSocket server;

	public static synchronized void runSSL(Context context, int lport, String host, int port, String sni) {
		stop();
		try {
			server = new ServerSocket(lport, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			Log.e("SSLHelper", "Cannot listen on " + lport, e);
			return;
		}
		ServerSocket listener = server;
		new Thread(() -> {
			try {
				while (true) {
					Socket client = listener.accept();
					new Thread(() -> tunnel(client, host, port, sni)).start();
				}
			} catch (IOException closed) {
			}
		}).start();
	}

	private static void tunnel(Socket client, String host, int port, String sni) {
		try {
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(null, new TrustManager[]{new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String type) {}
				public void checkServerTrusted(X509Certificate[] chain, String type) {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			}}, null);
			// TLS over a plain connection, named by the SNI: the name that the handshake gives
			SSLSocket remote = (SSLSocket) tls.getSocketFactory().createSocket(new Socket(host, port), sni, port, true);
			remote.startHandshake();
			OurInjector.relay(client, remote);
		} catch (Exception e) {
			Log.e("SSLHelper", "TLS to " + host + ":" + port, e);
			OurInjector.close(client);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			OurInjector.close(server);
			server = null;
		}
	}
}
