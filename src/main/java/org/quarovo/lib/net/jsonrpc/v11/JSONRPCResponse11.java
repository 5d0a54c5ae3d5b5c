/*
 * JSON-RPC 1.1 response with id and result; getVersion and the constant both give "1.1".
 */
package org.quarovo.lib.net.jsonrpc.v11;

import java.util.List;

import org.quarovo.lib.net.jsonrpc.JSONRPCResponse;

public class JSONRPCResponse11 extends JSONRPCResponse {
	public final static String version = "1.1";

	public JSONRPCResponse11(int id, List<Object> result) {
		super(id, result);
	}
	
	public String getVersion() {
		return "1.1";
	}


}
