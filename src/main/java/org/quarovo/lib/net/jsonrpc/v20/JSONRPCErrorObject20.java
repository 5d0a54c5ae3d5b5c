/*
 * JSON-RPC 2.0 error object that adds an optional data payload. The payload stays null unless the
 * three-argument constructor or setData sets it.
 */
package org.quarovo.lib.net.jsonrpc.v20;

import org.quarovo.lib.net.jsonrpc.JSONRPCErrorObject;

public class JSONRPCErrorObject20 extends JSONRPCErrorObject {
	protected Object data;

	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(Object data) {
		this.data = data;
	}

	public JSONRPCErrorObject20(String message, int code) {
		super(message, code);
	}

	public JSONRPCErrorObject20(String message, int code, Object data) {
		super(message, code);
		this.data = data;
	}

	public JSONRPCErrorObject20(String message) {
		super(message);
	}

}
