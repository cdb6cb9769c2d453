package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.xxtea.XXTEA;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the servers that can't be had, all on 127.0.0.1, each port from the arguments:
 * - update: any GET answers the XxTea/Base64 of the config JSON file, read anew each time;
 * - licence (auth_api): a POST of user_name/phone_unique/sort_code is always refused, {"status":"false","msg":…}, encoded alike;
 * - VPN: echoes what it receives;
 * - proxy: reads the payload's request head, connects where its CONNECT host:port line points (this machine only),
 *   answers with an HTTP status line, then relays;
 * - TLS: takes TLS with a certificate it makes for itself (keytool), then relays to the VPN port.
 * Usage: StandInServers CONFIG.json UPDATE LICENCE VPN PROXY TLS
 *        StandInServers --encode CONFIG.json   prints the XxTea/Base64 text (the app's assets/default_config)
 */
public class StandInServers implements Closeable {
	/** The app's Constraints.confpass. */
	static final String KEY = "pelvorix-config";
	/** What the servers were asked, a line each, as they print it. */
	public final List<String> seen = new CopyOnWriteArrayList<>();
	private final List<Closeable> open = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws Exception {
		if (args[0].equals("--encode")) {
			System.out.println(encode(Path.of(args[1])));
			return;
		}
		int[] p = new int[5];
		for (int i = 0; i < 5; i++) {
			p[i] = Integer.parseInt(args[i + 1]);
		}
		start(Path.of(args[0]), p[0], p[1], p[2], p[3], p[4]);
		Thread.sleep(Long.MAX_VALUE);
	}

	static String encode(Path config) throws IOException {
		return XXTEA.encryptToBase64String(Files.readString(config), KEY);
	}

	public static StandInServers start(Path config, int update, int licence, int vpn, int proxy, int tls) throws Exception {
		StandInServers s = new StandInServers();
		s.http(update, ex -> s.reply(ex, "update " + ex.getRequestURI(), encode(config)));
		s.http(licence, ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			s.reply(ex, "licence " + URLDecoder.decode(body, StandardCharsets.UTF_8),
					XXTEA.encryptToBase64String("{\"status\":\"false\",\"msg\":\"This PIN has no licence\"}", KEY));
		});
		s.listen(new ServerSocket(vpn, 50, InetAddress.getLoopbackAddress()), c -> s.relay(c, c));
		s.listen(new ServerSocket(proxy, 50, InetAddress.getLoopbackAddress()), c -> s.proxy(c));
		s.listen(s.tlsServer(tls), c -> {
			SSLSocket ssl = (SSLSocket) c;
			ssl.startHandshake();
			s.log("tls sni=" + ((ExtendedSSLSession) ssl.getSession()).getRequestedServerNames());
			s.relay(c, s.connect("127.0.0.1", vpn));
		});
		return s;
	}

	interface Handler<T> {
		void handle(T t) throws IOException;
	}

	private void log(String line) {
		seen.add(line);
		System.out.println("stand-in " + line);
	}

	private void http(int port, Handler<HttpExchange> handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> handler.handle(ex));
		server.start();
		open.add(() -> server.stop(0));
	}

	private void reply(HttpExchange ex, String request, String body) throws IOException {
		log(request);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private void listen(ServerSocket server, Handler<Socket> handler) {
		Thread accepting = new Thread(() -> {
			try {
				while (true) {
					Socket c = server.accept();
					open.add(c);
					new Thread(() -> {
						try {
							handler.handle(c);
						} catch (IOException e) {
							close(c);
						}
					}).start();
				}
			} catch (IOException closed) {
			}
		});
		accepting.start();
		open.add(() -> {
			server.close();
			try {
				accepting.join(); // the port is free again only once accept() has returned
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
	}

	private Socket connect(String host, int port) throws IOException {
		Socket s = new Socket(host, port);
		open.add(s);
		return s;
	}

	private void proxy(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("head ends early");
			}
			head.write(b);
		}
		String request = head.toString(StandardCharsets.ISO_8859_1);
		log("proxy " + request.trim().replace("\r\n", " | "));
		Matcher m = Pattern.compile("CONNECT ([^\\s:]+):(\\d+)").matcher(request);
		OutputStream out = client.getOutputStream();
		if (!m.find() || !InetAddress.getByName(m.group(1)).isLoopbackAddress()) {
			out.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			client.close();
			return;
		}
		Socket target = connect(m.group(1), Integer.parseInt(m.group(2)));
		out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		relay(client, target);
	}

	private ServerSocket tlsServer(int port) throws Exception {
		File store = File.createTempFile("standin", ".p12");
		store.delete();
		char[] pass = "standin".toCharArray();
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=standin",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin")
				.inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		return context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** Copies a to b and b to a until either ends (a to itself: an echo). */
	private void relay(Socket a, Socket b) {
		Consumer<Socket[]> pipe = p -> {
			byte[] buffer = new byte[8192];
			try {
				InputStream in = p[0].getInputStream();
				for (int n; (n = in.read(buffer)) > 0; ) {
					p[1].getOutputStream().write(buffer, 0, n);
				}
			} catch (IOException ignored) {
			}
			close(p[0]);
			close(p[1]);
		};
		if (a != b) {
			new Thread(() -> pipe.accept(new Socket[]{b, a})).start();
		}
		pipe.accept(new Socket[]{a, b});
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	/** Stops every server and drops every connection. */
	@Override
	public void close() {
		for (Closeable c : open) {
			close(c);
		}
	}
}
