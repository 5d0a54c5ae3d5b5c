/*
 * JSON-RPC 1.1 error response that wraps a JSONRPCErrorObject11, which it either receives or
 * builds from a message and code.
 */
package org.quarovo.lib.net.jsonrpc.v11;

import org.quarovo.lib.net.jsonrpc.JSONRPCErrorResponse;

public class JSONRPCErrorResponse11 extends JSONRPCErrorResponse {

	public JSONRPCErrorResponse11(Integer id, JSONRPCErrorObject11 err) {
		super(id, err);
	}

	public JSONRPCErrorResponse11(Integer id, String message, int code) {
		super(id, new JSONRPCErrorObject11(message, code));
	}

	public JSONRPCErrorResponse11(Integer id, String message) {
		// A message-only error here gets code -1, unlike the message-only error-object
		// constructor, which uses 0.
		super(id, new JSONRPCErrorObject11(message, -1));
	}

	public static String getVersion() {
		return "1.1";
	}

}
