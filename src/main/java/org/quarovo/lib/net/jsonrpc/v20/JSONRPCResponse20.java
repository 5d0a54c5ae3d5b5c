/*
 * JSON-RPC 2.0 response with id and result; getJsonrpc and the constant both give "2.0".
 */
package org.quarovo.lib.net.jsonrpc.v20;

import java.util.List;

import org.quarovo.lib.net.jsonrpc.JSONRPCResponse;

public class JSONRPCResponse20 extends JSONRPCResponse {
	public final static String jsonrpc = "2.0";


	public String getJsonrpc() {
		return "2.0";
	}

	public JSONRPCResponse20(int id, List<Object> result) {
		super(id, result);
	}

}
