/*
 * Stand-in for the analytics server, which can't be had here: a small working server on this
 * machine (JDK HttpServer) that reads requests as the SDK's ApiClient writes them and answers as
 * it reads them. It keeps what it receives for the example and the tests, and prints each request.
 * Runs reach it through the JVM's http.proxyHost / http.proxyPort settings.
 *
 * On its own: AnalyticsServer PORT APPKEY SECRET [NAME=JSON ...], where each NAME=JSON sets one
 * config value, e.g. scanInterval=5 or uploadNetwork=["wifi"].
 */
package stub.server;

import com.mob.tools.utils.Data;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.MobRSA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AnalyticsServer implements HttpHandler {
	// The public numbers ApiClient wraps each nonce with. The modulus is a prime, so the private
	// exponent is the inverse of the public one modulo (modulus - 1).
	private static final BigInteger MODULUS = new BigInteger(
			"fb780ebd30d29ee01e078a910afcf1fc72779f759ada0ba6d469627256b39607", 16);
	private static final BigInteger PRIVATE_EXPONENT = new BigInteger(
			"258b59eab759dfc1a12c9a81124102fcdcf04a4230e5e9ef99cee8f4e45279aa48482bde9ee92389a8fb1f3b95c228827a2f01a3547c66a399b11022d0d9b55f", 16)
			.modInverse(MODULUS.subtract(BigInteger.ONE));

	private final Hashon json = new Hashon();
	/** The secret of each app key. */
	public final HashMap<String, String> secrets = new HashMap<String, String>();
	private HttpServer server;

	/** What /sdk/config sends besides the timestamp; the defaults let every network upload. */
	public final HashMap<String, Object> config = new HashMap<String, Object>();
	/** The server clock of the last config answer. */
	public volatile long configTimestamp;
	/** Every event received, and each track request's events and whether it came gzipped. */
	public final List<HashMap<String, Object>> events = new CopyOnWriteArrayList<HashMap<String, Object>>();
	public final List<List<Object>> batches = new CopyOnWriteArrayList<List<Object>>();
	public final List<Boolean> gzipped = new CopyOnWriteArrayList<Boolean>();
	public final List<HashMap<String, Object>> users = new CopyOnWriteArrayList<HashMap<String, Object>>();

	public AnalyticsServer(String appKey, String secret) {
		secrets.put(appKey, secret);
		config.put("maxBatchEvent", 100);
		config.put("uploadNetwork", new ArrayList<String>(Arrays.asList("wifi", "4g", "3g", "2g")));
		config.put("scanInterval", 10);
		config.put("disableEvent", new ArrayList<String>());
	}

	/** Listens on the loopback address; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sdk/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] request = exchange.getRequestBody().readAllBytes();
		String secret = secrets.get(exchange.getRequestHeaders().getFirst("ak"));
		if (secret == null) {
			error(exchange, 403, 4109002, "unknown ak");
			return;
		}
		if (!hmacMd5(request, secret).equals(exchange.getRequestHeaders().getFirst("sign"))) {
			error(exchange, 403, 4109003, "wrong sign");
			return;
		}
		byte[] nonce;
		String body = null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
			byte[] wrapped = new byte[in.readInt()];
			in.readFully(wrapped);
			nonce = unwrapNonce(wrapped);
			if (in.available() > 0) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				data = Data.AES128Decode(nonce, data);
				if ("y".equals(exchange.getRequestHeaders().getFirst("zip"))) {
					data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
				}
				body = new String(data, "utf-8");
			}
		} catch (Throwable t) {
			error(exchange, 400, 4109003, "unreadable body");
			return;
		}
		System.out.println("server got " + path + " " + (body == null ? "(no body)" : body));

		HashMap<String, Object> answer = new HashMap<String, Object>();
		answer.put("code", 200);
		if (path.equals("/sdk/config")) {
			HashMap<String, Object> sent = new HashMap<String, Object>(config);
			configTimestamp = System.currentTimeMillis();
			sent.put("timestamp", configTimestamp);
			answer.put("config", sent);
		} else if (path.equals("/sdk/event/track") && body != null) {
			List<Object> batch = (List<Object>) json.fromJson("{\"events\":" + body + "}").get("events");
			for (Object event : batch) {
				events.add((HashMap<String, Object>) event);
			}
			gzipped.add("y".equals(exchange.getRequestHeaders().getFirst("zip")));
			batches.add(batch);
		} else if (path.equals("/sdk/user/registry") && body != null) {
			users.add(json.fromJson(body));
		} else {
			error(exchange, 404, 4109003, "no such call");
			return;
		}
		try {
			byte[] encrypted = Data.AES128Encode(nonce, json.fromHashMap(answer));
			exchange.getResponseHeaders().add("sign", hmacMd5(encrypted, secret));
			send(exchange, 200, encrypted);
		} catch (Throwable t) {
			throw new IOException(t);
		}
	}

	private static byte[] unwrapNonce(byte[] wrapped) {
		byte[] number = new MobRSA(wrapped.length * 8).encode(wrapped, MODULUS, PRIVATE_EXPONENT);
		return Arrays.copyOfRange(number, number.length - 16, number.length);
	}

	/** An HTTP error whose body is JSON with a business code, as the SDK's error path reads it. */
	private void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		System.out.println("server refused " + exchange.getRequestURI().getPath() + ": " + message);
		HashMap<String, Object> answer = new HashMap<String, Object>();
		answer.put("code", code);
		answer.put("message", message);
		send(exchange, status, json.fromHashMap(answer).getBytes("utf-8"));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String hmacMd5(byte[] data, String secret) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(secret.getBytes(), "HmacMD5"));
			return Data.byteToHex(mac.doFinal(data)).toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		AnalyticsServer server = new AnalyticsServer(args[1], args[2]);
		for (int i = 3; i < args.length; i++) {
			String[] setting = args[i].split("=", 2);
			server.config.put(setting[0], server.json.fromJson("{\"v\":" + setting[1] + "}").get("v"));
		}
		System.out.println("analytics server stand-in on 127.0.0.1:" + server.start(Integer.parseInt(args[0])));
	}
}
