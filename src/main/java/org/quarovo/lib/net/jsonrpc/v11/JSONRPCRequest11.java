/*
 * JSON-RPC 1.1 request that passes id, method and params to the base class and reports version
 * "1.1".
 */
package org.quarovo.lib.net.jsonrpc.v11;

import java.util.List;

import org.quarovo.lib.net.jsonrpc.JSONRPCRequest;

public class JSONRPCRequest11 extends JSONRPCRequest {

	public JSONRPCRequest11(Integer id, String method) {
		super(id, method);

	}

	public JSONRPCRequest11(Integer id, String method, List<Object> params) {
		super(id, method, params);

	}

	public String getVersion() {
		return "1.1";
	}

}
