/*
 * JSON-RPC 2.0 error response, tagged "2.0". The first constructor accepts any JSONRPCErrorObject
 * subtype, and the message-only form gets the default code 0.
 */
package org.quarovo.lib.net.jsonrpc.v20;

import org.quarovo.lib.net.jsonrpc.JSONRPCErrorObject;
import org.quarovo.lib.net.jsonrpc.JSONRPCErrorResponse;

public class JSONRPCErrorResponse20 extends JSONRPCErrorResponse {

	public JSONRPCErrorResponse20(Integer id, JSONRPCErrorObject err) {
		super(id, err);
	}

	public JSONRPCErrorResponse20(Integer id, String message) {
		super(id, new JSONRPCErrorObject20(message));
	}

	public JSONRPCErrorResponse20(Integer id, String message, int code) {
		super(id, new JSONRPCErrorObject20(message, code));
	}

	public String getJsonrpc() {
		return "2.0";
	}

}
