package org.quarovo.lib.net.jsonrpc;

public abstract class JSONRPCErrorResponse extends JSONRPCResponse {
	private JSONRPCErrorObject error;

	/**
	 * @return the error
	 */
	public JSONRPCErrorObject getError() {
		return error;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(JSONRPCErrorObject error) {
		this.error = error;
	}

	public JSONRPCErrorResponse(Integer id, JSONRPCErrorObject err) {
		// An error response never carries a result: the base result is always null and the error
		// is kept in its own field.
		super(id, null);

		error = err;
	}

}
