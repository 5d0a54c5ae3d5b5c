/*
 * start registers ModelloUno, ModelloDue and the Operazioni operations, builds a YaJeServer with
 * the metadata properties, serves it over HTTP on a free loopback port with
 * ImplementazioneOperazioni as implementor, and returns its URI. Each call starts a separate
 * server on its own port; a digest schema and a security provider are optional. adminSchema builds
 * the digest schema, and call is a minimal HTTP client for raw JSON-RPC bodies.
 */
package org.quarovo.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.quarovo.lib.SecurityProvider;
import org.quarovo.lib.dd.YaJe_DataDefinition;
import org.quarovo.lib.net.YaJeEndpoint;
import org.quarovo.lib.net.YaJeServer;
import org.quarovo.lib.swas.http.YaJeSWASServer;

import com.muscariello.swas.auth.impl.AuthDigestAuthenticationSchema;
import com.muscariello.swas.auth.impl.AuthenticationUserDefImpl;
import com.muscariello.swas.auth.impl.AuthenticationUserSourceTrivialImplementation;

/**
 * Starts the sample service as ServerTest joins it, on a free loopback port; the server ends with
 * the test JVM.
 */
public class SampleService {

	public static String start(AuthDigestAuthenticationSchema schema, SecurityProvider provider) throws Exception {
		YaJe_DataDefinition jdef = new YaJe_DataDefinition();
		jdef.addDataType(ModelloUno.class);
		jdef.addDataType(ModelloDue.class);
		jdef.addOperations(Operazioni.class);
		Properties props = new Properties();
		props.put("metadata.servicename", "ServizioDiTest");
		props.put("metadata.id", "servizioditest1234567");
		props.put("metadata.summary", "aservice");
		props.put("metadata.help", "nohelp");
		props.put("metadata.address", "http://test.service.example:8080/any");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		int port;
		// Binding port 0 lets the operating system pick a free port; the socket is closed so the
		// server can bind that port afterwards.
		try (ServerSocket socket = new ServerSocket(0, 0, loopback)) {
			port = socket.getLocalPort();
		}
		String uri = "http://" + loopback.getHostAddress() + ":" + port + "/any";
		YaJeServer jserver = new YaJeServer(props, jdef);
		// Tokens are switched on only when a provider is given; otherwise usesSectoken keeps the
		// server's default.
		if (provider != null) {
			jserver.usesSectoken = true;
			jserver.setSecurityProvider(provider);
		}
		// The system property is set to the loopback address before YaJeSWASServer is constructed;
		// it is JVM-wide, so every start sets it again.
		System.setProperty("swas.address", loopback.getHostAddress());
		YaJeSWASServer yajeswas = new YaJeSWASServer(jserver, port, schema);
		// The endpoint carries the same URI the server listens on, and yaje.srvrefer answers with
		// it.
		jserver.setEndpoint(new YaJeEndpoint(uri));
		jserver.addImplementorForNamespace(Operazioni.class, new ImplementazioneOperazioni());
		// Starts last, after the implementor is registered, so no request can reach a namespace
		// that has no implementor.
		yajeswas.start();
		return uri;
	}

	/**
	 * The schema that ServerTest builds: user admin, password admin.
	 */
	public static AuthDigestAuthenticationSchema adminSchema() {
		AuthenticationUserDefImpl admin = new AuthenticationUserDefImpl();
		admin.setUsername("admin");
		admin.setPassword("admin");
		// Zero retrials, and the account starts unlocked.
		admin.setRetrials(0);
		admin.setLocked(false);
		AuthenticationUserSourceTrivialImplementation asource = new AuthenticationUserSourceTrivialImplementation();
		asource.addUser(admin);
		AuthDigestAuthenticationSchema as = new AuthDigestAuthenticationSchema("domainz.example", false, 5, 50000L);
		as.setAuthenticationUserSource(asource);
		return as;
	}

	/**
	 * Sends the body as a POST, or a GET when it is null, and parses the answer.
	 */
	public static JSONObject call(String uri, String body) throws Exception {
		// A POST is sent when there is a body; otherwise no output is written and the connection
		// makes a plain GET.
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			// Reads the whole answer before parsing it as UTF-8 JSON; getInputStream throws if the
			// HTTP status is an error.
			in.transferTo(answer);
		}
		return JSONObject.fromObject(answer.toString("UTF-8"));
	}
}
