/*
 * JSON-RPC 2.0 request that passes id, method and params to the base class and reports "2.0".
 */
package org.quarovo.lib.net.jsonrpc.v20;

import java.util.List;

import org.quarovo.lib.net.jsonrpc.JSONRPCRequest;

public class JSONRPCRequest20 extends JSONRPCRequest {

	public JSONRPCRequest20(Integer id, String method) {
		super(id, method);

	}

	public JSONRPCRequest20(Integer id, String method, List<Object> params) {
		super(id, method, params);

	}

	public String getJsonrpc() {
		return "2.0";
	}

}
