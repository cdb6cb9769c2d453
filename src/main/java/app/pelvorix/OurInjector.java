/*
 * Runs a local TCP listener and gives every accepted client its own connection to the configured
 * proxy. The payload is written first, then bytes are copied both ways until either side ends.
 * Only one listener exists at a time: startInjector closes the previous one, and closing it ends
 * the accept loop, while relays already running carry on.
 */
package app.pelvorix;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The HTTP injector: a local listener; for each client it connects to the proxy, sends the payload, then relays both ways. */
public class OurInjector {
	private static final String TAG = "OurInjector";
	private static ServerSocket server;

	public static synchronized void startInjector(final String payload, final String host, final int port, String localHost, int lport) {
		// Frees the old listener first, because binding the same lport while it is still open
		// would fail.
		stopInjector();
		try {
			server = new ServerSocket(lport, 50, InetAddress.getByName(localHost));
		} catch (IOException e) {
			Log.e(TAG, "Cannot listen on " + localHost + ":" + lport, e);
			return;
		}
		final ServerSocket listener = server;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// Throws once stopInjector closes the socket, which ends this loop
						// silently.
						final Socket client = listener.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Socket remote = new Socket(host, port);
									// ISO-8859-1 maps each char below 256 to exactly one byte, so
									// the payload goes out as written.
									remote.getOutputStream().write(payload.getBytes(StandardCharsets.ISO_8859_1));
									relay(client, remote);
								} catch (IOException e) {
									Log.e(TAG, "Proxy " + host + ":" + port, e);
									close(client);
								}
							}
						}).start();
					}
				} catch (IOException closed) {
				}
			}
		}).start();
	}

	public static synchronized void stopInjector() {
		if (server != null) {
			close(server);
			server = null;
		}
	}

	/** Copies each way on its own thread until one side ends, then closes both. */
	public static void relay(final Socket a, final Socket b) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				pipe(a, b);
			}
		}).start();
		// Runs on the calling thread, so relay returns only when the b-to-a direction ends.
		pipe(b, a);
	}

	private static void pipe(Socket from, Socket to) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException ignored) {
		} finally {
			close(from);
			close(to);
		}
	}

	public static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
