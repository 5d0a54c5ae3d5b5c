/*
 * Base for JSON-RPC error objects, holding a message and an integer code; the message-only
 * constructor sets the code to DEFAULT_ERROR_CODE, which is 0.
 */
package org.quarovo.lib.net.jsonrpc;

public abstract class JSONRPCErrorObject {
	public static final int DEFAULT_ERROR_CODE = 0;
	protected int code;
	protected String message;

	/**
	 * @return the code
	 */
	public int getCode() {
		return (code);
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return (message);
	}

	public JSONRPCErrorObject(String message, int code) {
		super();
		this.message = message;
		this.code = code;
	}

	public JSONRPCErrorObject(String message) {
		super();
		this.message = message;
		this.code = DEFAULT_ERROR_CODE;
	}

}
