/*
 * Checks how RPCEndpoint splits a URI into transport mode, host, port and request path, using
 * default ports of 80 for http, 443 for https and 1012 for yaje unless a port is given. It also
 * checks that versions are normalised and that an unknown scheme, a missing path or port 0 is
 * refused.
 */
package org.quarovo.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class EndpointTest {

	@Test
	public void urisGiveModeHostPortAndPath() throws Exception {
		RPCEndpoint http = new RPCEndpoint("http://www.rpc-host.example/a/b.php");
		assertEquals("http", http.getTransportmode());
		assertEquals("www.rpc-host.example", http.getHost());
		assertEquals(80, http.getPort());
		assertEquals("/a/b.php", http.getRequesturi());
		assertEquals(443, new RPCEndpoint("https://h.example/x").getPort());
		assertEquals(1012, new RPCEndpoint("yaje://h.example/x").getPort());
		assertEquals(123, new RPCEndpoint("yaje://h.example:123/x").getPort());
		// The five-argument constructor puts mode, host, port and path back together into one URI.
		assertEquals("http://h.example:99/p", new RPCEndpoint("h.example", 99, "/p", "http", null).getUri());
	}

	@Test
	public void versionsOtherThan11Become20() throws Exception {
		assertEquals("1.1", new RPCEndpoint("http://h.example/x", "1.1").getVersion());
		// Any version other than "1.1", here "3", becomes "2.0".
		assertEquals("2.0", new RPCEndpoint("http://h.example/x", "3").getVersion());
	}

	@Test
	public void badUrisAreRefused() {
		for (String uri : new String[] { "ftp://h.example/x", "http://h.example", "http://h.example:0/x" }) {
			assertEquals("Invalid URI: " + uri, assertThrows(Exception.class, () -> new RPCEndpoint(uri)).getMessage());
		}
	}
}
