/*
 * Exercises YaJeClient and JSONRPCClient against sample services on loopback ports: one for the
 * whole class, started in startService, plus extra ones with a security provider or HTTP digest.
 * YaJeClient turns replies into model objects using the YJDDL it downloads, and it exposes
 * namespaces and type translations. JSONRPCClient returns raw JSON results. The anonymous subclass
 * in answering replaces the transport with a fixed reply, so reply parsing is checked without a
 * server.
 */
package org.quarovo.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.quarovo.lib.SecurityProvider;
import org.quarovo.lib.dd.JSONRPC_ProcedureStruct;
import org.quarovo.lib.dd.JSONRPC_SystemDescribeStruct;
import org.quarovo.lib.net.jsonrpc.JSONRPCRequest;
import org.quarovo.test.ModelloDue;
import org.quarovo.test.ModelloUno;
import org.quarovo.test.SampleService;

/**
 * The project's clients against the sample service.
 */
public class ClientsTest {
	private static final String OPS = "org.quarovo.test.Operazioni.";
	private static String uri;

	@BeforeClass
	public static void startService() throws Exception {
		uri = SampleService.start(null, null);
	}

	private static List<Object> params(Object... values) {
		// Returns a growable ArrayList copy instead of the fixed-size view that Arrays.asList
		// gives.
		return new ArrayList<Object>(Arrays.asList(values));
	}

	/**
	 * The order of the procedures is the order in which reflection lists the methods.
	 */
	private static JSONRPC_ProcedureStruct proc(JSONRPC_SystemDescribeStruct describe, String operation) {
		// Looks up by full name instead of index; get() throws NoSuchElementException when no
		// procedure matches.
		return describe.getProcs().stream().filter(p -> p.getName().equals(OPS + operation)).findFirst().get();
	}

	private static String thrown(ThrowingRunnable call) {
		return assertThrows(Exception.class, call).getMessage();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void yajeClientReturnsModelObjects() throws Exception {
		// Null username and password mean no HTTP authentication is sent.
		YaJeClient client = new YaJeClient(uri, null, null);
		ModelloUno uno = (ModelloUno) client.invokeOperation(OPS + "getModelloUnoByCognome", params("Rossi"));
		assertEquals("Rossi", uno.getCognome());
		// A null parameter list calls the no-argument operation.
		List<ModelloDue> due = (List<ModelloDue>) client.invokeOperation(OPS + "getModelliDue", null);
		assertEquals(10, due.size());
		// Item 9 holds nine ModelloUno entries, the first named "ModUno 0".
		assertEquals("ModUno 0", due.get(9).getModelliUno().get(0).getNome());
		assertEquals(Boolean.TRUE, client.invokeOperation(OPS + "saveModelloDue", params(due.get(4))));

		JSONRPC_SystemDescribeStruct describe = client.getSystemDescribe();
		assertEquals("ServizioDiTest", describe.getName());
		JSONRPC_ProcedureStruct save = proc(describe, "saveModelloDue");
		assertEquals("aModelloDue0", save.getParams().get(0).getName());
		assertEquals("boolean", save.getReturn().getType());

		// The service exposes one namespace, the Operazioni interface, with its three operations.
		assertEquals(Arrays.asList("org.quarovo.test.Operazioni"), client.getAllNamespaces());
		assertEquals(3, client.getOperationsByNamespace("org.quarovo.test.Operazioni").size());
		assertEquals(2, client.getCurrentYJDDL().getDatatypes().size());
		// The YJDDL type "integer" of ModelloUno's id translates to the Java type name "Integer".
		assertEquals("Integer", client.getTypeStringTranslation(
				client.getCurrentYJDDL().getDatatypes().get(0).getField("id")));
		assertEquals("Unable to find operation 'nope'", thrown(() -> client.invokeOperation("nope", null)));
	}

	@Test
	public void yajeClientSpeaksTheVersionItIsGiven() throws Exception {
		// The version given to the constructor is kept on the endpoint and used for the calls that
		// follow.
		YaJeClient client = new YaJeClient(uri, "1.1", null, null);
		assertEquals("1.1", client.endpoint.getVersion());
		ModelloUno uno = (ModelloUno) client.invokeOperation(OPS + "getModelloUnoByCognome", params("Sala"));
		assertEquals("Sala", uno.getCognome());
	}

	/**
	 * A client whose transport answers every call with the given reply.
	 */
	private static JSONRPCClient answering(String reply) throws Exception {
		// Overrides do_invoke so every request, whatever it holds, gets the fixed reply; the
		// credential setters do nothing.
		return new JSONRPCClient(uri) {
			protected JSONObject do_invoke(JSONRPCRequest rq, int timeout) {
				return JSONObject.fromObject(reply);
			}

			public void setUsernameAndPassword(String username, String password) {
			}

			public void setUsernameAndPassword(String username, String password, String realm) {
			}
		};
	}

	@Test
	public void repliesWithANullErrorOrNoReturnAreRead() throws Exception {
		// An explicit null error still counts as success, and the result sits at index 0 of the
		// returned list.
		assertEquals(5, answering("{\"id\":1,\"result\":5,\"error\":null}").invokeMethod("add", params(2, 3)).getResult().get(0));
		// The procedure has no "return" key, yet getReturn gives a struct whose type is null
		// rather than a null struct.
		JSONRPC_SystemDescribeStruct describe = answering("{\"id\":1,\"result\":{\"description\":{\"name\":\"n\",\"address\":\"a\","
				+ "\"help\":\"h\",\"summary\":\"s\",\"id\":\"i\",\"procs\":[{\"name\":\"ping\",\"help\":\"h\",\"summary\":\"s\",\"params\":[]}]}}}")
				.getSystemDescribe();
		assertEquals("ping", describe.getProcs().get(0).getName());
		assertNull(describe.getProcs().get(0).getReturn().getType());
	}

	@Test
	public void jsonrpcClientsAtBothVersions() throws Exception {
		for (String version : new String[] { "2.0", "1.1" }) {
			// The factory picks the client from the URI scheme and the version.
			JSONRPCClient client = JSONRPCClientFactory.getClientForTransportMode(uri, version);
			Object result = client.invokeMethod(OPS + "getModelloUnoByCognome", params("Neri")).getResult().get(0);
			assertEquals("Neri", ((JSONObject) result).getString("cognome"));
			JSONRPC_SystemDescribeStruct describe = client.getSystemDescribe();
			assertEquals("servizioditest1234567", describe.getId());
			// Plain JSON-RPC describes a list-returning operation with the type "arr".
			assertEquals("arr", proc(describe, "getModelliDue").getReturn().getType());
			assertTrue(thrown(() -> client.invokeMethod("nope", params())).contains("Invalid Method nope"));
		}
	}

	@Test
	public void factoryRefusesOtherTransports() {
		// Only http URIs get a client; https, yaje and blank URIs are refused with these messages.
		assertEquals("HTTPS Support not yet available",
				thrown(() -> JSONRPCClientFactory.getClientForTransportMode("https://localhost/any")));
		assertEquals("YAJE TransportMode Support not yet available",
				thrown(() -> JSONRPCClientFactory.getClientForTransportMode("yaje://localhost/any")));
		assertEquals("Null/Empty URI", thrown(() -> JSONRPCClientFactory.getClientForTransportMode(" ")));
	}

	@Test
	public void securityTokenIsCheckedByTheCallersProvider() throws Exception {
		List<InetAddress> seen = new ArrayList<InetAddress>();
		// The provider records each caller's address and accepts only the token "secret".
		SecurityProvider provider = (token, clientip) -> {
			seen.add(clientip);
			return "secret".equals(token);
		};
		String secured = SampleService.start(null, provider);
		// the download of the endpoint and the YJDDL are system calls and pass without a token
		YaJeClient client = new YaJeClient(secured, null, null);
		// The endpoint the client downloaded reports that calls need a security token.
		assertTrue(client.getRemoteEndpoint().isSecToken());
		// A raw request without any token is refused by the server with "Missing Secktoken".
		JSONObject bare = SampleService.call(secured, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + OPS + "getModelliDue\"}");
		assertEquals("Missing Secktoken", bare.getJSONObject("error").getString("message"));
		// A client that has no token set fails, and the message says so; a wrong token gets
		// "Invalid Secktoken".
		assertTrue(thrown(() -> client.invokeOperation(OPS + "getModelliDue", null)).contains("no sectoken set"));
		client.setSecurityToken("wrong");
		assertTrue(thrown(() -> client.invokeOperation(OPS + "getModelliDue", null)).contains("Invalid Secktoken"));
		client.setSecurityToken("secret");
		ModelloUno uno = (ModelloUno) client.invokeOperation(OPS + "getModelloUnoByCognome", params("Bruni"));
		assertEquals("Bruni", uno.getCognome());
		// The provider last saw the loopback address, which is where the test client connects
		// from.
		assertEquals(InetAddress.getLoopbackAddress(), seen.get(seen.size() - 1));
		// With tokens on, the first parameter of the first described procedure is named sectoken.
		assertEquals("sectoken", client.getSystemDescribe().getProcs().get(0).getParams().get(0).getName());
	}

	@Test
	public void httpDigestServesTheRightPasswordOnly() throws Exception {
		// The digest schema accepts only admin/admin. The client talks to the server while it is
		// constructed, so a wrong password already fails in the constructor.
		String guarded = SampleService.start(SampleService.adminSchema(), null);
		YaJeClient client = new YaJeClient(guarded, "admin", "admin");
		ModelloUno uno = (ModelloUno) client.invokeOperation(OPS + "getModelloUnoByCognome", params("Galli"));
		assertEquals("Galli", uno.getCognome());
		assertEquals("Wrong Username or Password", thrown(() -> new YaJeClient(guarded, "admin", "nope")));
	}
}
