/*
 * Base for a JSON-RPC request that holds an id, a method name, a positional parameter list and the
 * host the request came from. Every constructor passes through init, which can also be called
 * later to reset all four fields. Only the four-argument constructor or a direct init call sets
 * sourcehost; the shorter constructors leave it null.
 */
package org.quarovo.lib.net.jsonrpc;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public abstract class JSONRPCRequest {
	protected Integer id;
	protected String method;
	protected List<Object> params;
	protected InetAddress sourcehost;

	public JSONRPCRequest(Integer id, String method, List<Object> params, InetAddress source) {
		super();
		init(id, method, params, source);
	}

	public JSONRPCRequest(Integer id, String method, List<Object> params) {
		super();
		init(id, method, params, null);
	}

	public JSONRPCRequest(Integer id, String method) {
		super();
		init(id, method, null, null);
	}

	public void init(Integer id, String method, List<Object> params, InetAddress source) {
		this.id = id;
		this.method = method;
		this.params = params;
		this.sourcehost = source;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @return the params
	 */
	public List<Object> getParams() {
		// The parameter list is created lazily and kept in the field. Callers can add to the
		// returned list, and later calls return that same list.
		if (params == null) {
			params = new ArrayList<Object>();
		}
		return (params);
	}

	public void setParams(List<Object> ps) {
		params = ps;
	}

	/**
	 * @return the sourcehost
	 */
	public InetAddress getSourcehost() {
		return sourcehost;
	}

}
