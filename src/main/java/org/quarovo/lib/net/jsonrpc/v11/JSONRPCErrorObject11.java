/*
 * JSON-RPC 1.1 error object that can hold another error of the same type, so errors can be
 * chained. getName returns the fixed name "JSONRPCError" for every instance. The message-only
 * constructor inherits code 0.
 */
package org.quarovo.lib.net.jsonrpc.v11;

import org.quarovo.lib.net.jsonrpc.JSONRPCErrorObject;

public class JSONRPCErrorObject11 extends JSONRPCErrorObject {
	protected final static String name = "JSONRPCError";
	protected JSONRPCErrorObject11 error;

	/**
	 * @return the error
	 */
	public JSONRPCErrorObject11 getError() {
		return error;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(JSONRPCErrorObject11 error) {
		this.error = error;
	}

	public JSONRPCErrorObject11(String message, int code) {
		super(message, code);
	}

	public JSONRPCErrorObject11(String message) {
		super(message);
	}

	public JSONRPCErrorObject11(String message, int code,
			JSONRPCErrorObject11 error) {
		super(message, code);
		this.error = error;
	}

	public String getName() {
		return name;
	}

}
