/*
 * Base response holding an id and a result list. Both are set only in the constructor, and error
 * responses pass a null result.
 */
package org.quarovo.lib.net.jsonrpc;

import java.util.List;

public abstract class JSONRPCResponse {
	protected Integer id;
	protected List<Object> result;

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the result
	 */
	public List<Object> getResult() {
		return result;
	}

	public JSONRPCResponse(Integer id, List<Object> result) {
		super();
		this.id = id;
		this.result = result;
	}

}
