/*
 * Sends raw JSON-RPC bodies to a sample service started once for the class and checks the JSON
 * answers. It covers results with positional and named parameters, the system calls yaje.srvrefer,
 * yaje.yjddl and system.describe, error messages, and the version echoed back.
 * voidOperationAnswersANullResult instead drives a YaJeServer directly through parseRequest, with
 * no HTTP involved.
 */
package org.quarovo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quarovo.lib.dd.YaJe_DataDefinition;
import org.quarovo.lib.dd.annotations.Operation;
import org.quarovo.lib.dd.annotations.YaJeService;
import org.quarovo.lib.net.YaJeServer;

/**
 * The sample service answered over HTTP with raw JSON-RPC bodies.
 */
public class SampleServiceHttpTest {
	private static final String OPS = "org.quarovo.test.Operazioni.";
	private static String uri;

	@BeforeClass
	public static void startService() throws Exception {
		uri = SampleService.start(null, null);
	}

	private static JSONObject call20(String method, String params) throws Exception {
		// Builds a 2.0 request with id 7; when params is null the key is left out entirely.
		return SampleService.call(uri, "{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"" + method + "\""
				+ (params == null ? "" : ",\"params\":" + params) + "}");
	}

	private static String errorMessage(JSONObject answer) {
		return answer.getJSONObject("error").getString("message");
	}

	@Test
	public void getModelloUnoByCognomeByPositionAndByName() throws Exception {
		// Both a positional array and an object keyed by the derived name aString0 reach the same
		// operation.
		for (String params : new String[] { "[\"Rossi\"]", "{\"aString0\":\"Rossi\"}" }) {
			JSONObject answer = call20(OPS + "getModelloUnoByCognome", params);
			assertEquals(7, answer.getInt("id"));
			JSONObject uno = answer.getJSONObject("result");
			assertEquals("Rossi", uno.getString("cognome"));
			assertEquals("Senza Nome", uno.getString("nome"));
			// The result carries the nome the implementor fills in, and its id comes back as a
			// JSON Integer, not a double.
			assertTrue(uno.get("id") instanceof Integer);
		}
	}

	@Test
	public void getModelliDueGivesTenItemsHoldingTheirIndexOfModelliUno() throws Exception {
		// An empty array and an absent params key are both accepted for the no-argument operation.
		for (String params : new String[] { "[]", null }) {
			JSONArray due = call20(OPS + "getModelliDue", params).getJSONArray("result");
			assertEquals(10, due.size());
			for (int i = 0; i < 10; i++) {
				// Item i holds i ModelloUno entries, so the first item's list is empty.
				assertEquals(i, due.getJSONObject(i).getJSONArray("modelliUno").size());
			}
		}
	}

	@Test
	public void saveModelloDueUnmarshallsNestedModels() throws Exception {
		String due = "{\"descrizione\":\"d\",\"modelliUno\":[{\"cognome\":\"Verdi\",\"nome\":\"Anna\",\"id\":3}]}";
		assertEquals(Boolean.TRUE, call20(OPS + "saveModelloDue", "[" + due + "]").get("result"));
		// a nested model that lacks its int id can't be unmarshalled
		String broken = "{\"descrizione\":\"d\",\"modelliUno\":[{\"cognome\":\"Verdi\"}]}";
		// The error key is present instead of a result, and the failure is reported rather than
		// thrown.
		assertTrue(call20(OPS + "saveModelloDue", "[" + broken + "]").containsKey("error"));
	}

	@Test
	public void srvreferGivesTheEndpointWithItsSecurityToken() throws Exception {
		JSONObject result = call20("yaje.srvrefer", "[]").getJSONObject("result");
		// Without a provider the endpoint info reports security_token 0, and the URI is the one
		// start returned.
		assertEquals(0, result.getJSONObject("info").getInt("security_token"));
		assertEquals(uri, result.getString("uri"));
	}

	@Test
	public void yjddlGivesCustomTypesAndOperations() throws Exception {
		JSONObject result = call20("yaje.yjddl", "[]").getJSONObject("result");
		JSONArray types = result.getJSONArray("datatypes");
		assertEquals(2, types.size());
		// _dtname holds the short class name, and the types keep the order in which they were
		// registered.
		assertEquals("ModelloUno", types.getJSONObject(0).getString("_dtname"));
		assertEquals("ModelloDue", types.getJSONObject(1).getString("_dtname"));
		assertEquals(3, result.getJSONArray("operations").size());
	}

	@Test
	public void systemDescribeListsTheProcedures() throws Exception {
		JSONObject d = call20("system.describe", null).getJSONObject("result").getJSONObject("description");
		assertEquals("ServizioDiTest", d.getString("name"));
		assertEquals("servizioditest1234567", d.getString("id"));
		assertEquals("aservice", d.getString("summary"));
		assertEquals("nohelp", d.getString("help"));
		assertEquals("http://test.service.example:8080/any", d.getString("address"));
		JSONArray procs = d.getJSONArray("procs");
		assertEquals(3, procs.size());
		// the order of the procedures is the order in which reflection lists the methods
		JSONObject byName = new JSONObject();
		for (Object proc : procs) {
			byName.put(((JSONObject) proc).getString("name"), proc);
		}
		JSONObject first = byName.getJSONObject(OPS + "getModelloUnoByCognome");
		assertEquals("string", first.getJSONArray("params").getJSONObject(0).getString("type"));
		// The describe types are "string" for a String parameter, "obj" for a model return, "arr"
		// for a list and "boolean" for a boolean.
		assertEquals("obj", first.getJSONObject("return").getString("type"));
		assertEquals("arr", byName.getJSONObject(OPS + "getModelliDue").getJSONObject("return").getString("type"));
		assertEquals("boolean", byName.getJSONObject(OPS + "saveModelloDue").getJSONObject("return").getString("type"));
	}

	@YaJeService
	public interface Notes {
		@Operation
		void note(String text);
	}

	/**
	 * Keeps the last text it received, so the test can see that the call reached the implementor.
	 */
	public static class Notebook implements Notes {
		public String last;

		public void note(String text) {
			last = text;
		}
	}

	@Test
	public void voidOperationAnswersANullResult() throws Exception {
		YaJe_DataDefinition dd = new YaJe_DataDefinition();
		dd.addOperations(Notes.class);
		// This server is built from the data definition alone, with no properties or endpoint, and
		// is never served over HTTP.
		YaJeServer server = new YaJeServer(dd);
		Notebook book = new Notebook();
		server.addImplementorForNamespace(Notes.class, book);
		JSONObject answer = server.parseRequest("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\""
				+ Notes.class.getCanonicalName() + ".note\",\"params\":[\"hi\"]}", InetAddress.getLoopbackAddress());
		// A void operation answers an explicit null result; the string comparison also fixes the
		// key order id, result, jsonrpc.
		assertEquals("{\"id\":4,\"result\":null,\"jsonrpc\":\"2.0\"}", answer.toString());
		assertEquals("hi", book.last);
	}

	@Test
	public void errorReplies() throws Exception {
		// Four errors: an unknown method; a one-parameter operation called with an empty array or
		// with no params; a body that isn't JSON; and a GET with no body, which gives "Missing
		// Data".
		assertEquals("Invalid Method nope", errorMessage(call20("nope", "[]")));
		assertEquals("Invalid Parameters", errorMessage(call20(OPS + "getModelloUnoByCognome", "[]")));
		assertEquals("Invalid Parameters", errorMessage(call20(OPS + "getModelloUnoByCognome", null)));
		assertTrue(errorMessage(SampleService.call(uri, "not a request")).startsWith("Invalid Request Format"));
		assertEquals("Missing Data", errorMessage(SampleService.call(uri, null)));
	}

	@Test
	public void versionOfTheRequestIsTheVersionOfTheAnswer() throws Exception {
		// A 1.1 request names its version under "version", and the answer reports it under
		// "jsonrpc".
		JSONObject answer = SampleService.call(uri, "{\"version\":\"1.1\",\"id\":3,\"method\":\"" + OPS
				+ "getModelloUnoByCognome\",\"params\":[\"Neri\"]}");
		assertEquals("1.1", answer.getString("jsonrpc"));
		assertEquals("Neri", answer.getJSONObject("result").getString("cognome"));
		assertEquals("2.0", call20(OPS + "getModelliDue", "[]").getString("jsonrpc"));
		JSONObject unknown = SampleService.call(uri, "{\"version\":\"1.1\",\"id\":3,\"method\":\"nope\",\"params\":[]}");
		assertEquals("Invalid Method nope", errorMessage(unknown));
		// An error answered at 1.1 carries no data key.
		assertFalse(unknown.getJSONObject("error").containsKey("data"));
		// A request with neither a version key nor a jsonrpc key is refused as an invalid version.
		JSONObject none = SampleService.call(uri, "{\"id\":3,\"method\":\"nope\",\"params\":[]}");
		assertTrue(errorMessage(none).startsWith("Invalid Request Format - Invalid Version Specified"));
	}
}
