/*
 * Builds JSON-RPC 1.1 or 2.0 requests and hands them to a subclass's transport through do_invoke.
 * It then turns the raw JSON reply into either a response object or an exception. Every
 * invokeMethod and invokeMethodNotification overload funnels into invoke. invoke numbers
 * non-notification requests from a shared counter, picks the version-specific request and response
 * classes from the endpoint's version, and checks the reply's error member first.
 * getSystemDescribe builds on invoke to map a system.describe reply into describe, procedure and
 * parameter structs. Options are seeded by buildDefaultOptions and then overridden from the
 * caller's map during construction.
 */
package org.quarovo.lib.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.quarovo.lib.dd.JSONRPC_ParameterStruct;
import org.quarovo.lib.dd.JSONRPC_ProcedureStruct;
import org.quarovo.lib.dd.JSONRPC_SystemDescribeStruct;
import org.quarovo.lib.net.jsonrpc.JSONRPCErrorObject;
import org.quarovo.lib.net.jsonrpc.JSONRPCErrorResponse;
import org.quarovo.lib.net.jsonrpc.JSONRPCRequest;
import org.quarovo.lib.net.jsonrpc.JSONRPCResponse;
import org.quarovo.lib.net.jsonrpc.v11.JSONRPCErrorResponse11;
import org.quarovo.lib.net.jsonrpc.v11.JSONRPCRequest11;
import org.quarovo.lib.net.jsonrpc.v11.JSONRPCResponse11;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCErrorResponse20;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCRequest20;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCResponse20;

/**********************
 * JSONRPCClient. Base abstract class for RPC clients. Requires implementation of some methods
 * in derivative classes. 
 *
 * @see HTTPJSONRPCClient
 * 
 */
public abstract class JSONRPCClient {
	
	/**
	 * Parsed once in init; its version decides which request, response and error classes every
	 * call uses.
	 */
	protected RPCEndpoint rpcEndpoint;
	
	/**
	 * Next request id; starts at 1 and advances only for non-notification calls, so notifications
	 * consume no id.
	 */
	private int id;
	private Map<String,Object>options;
	private int defaultTimeout;
	
	public JSONRPCClient(String uri) throws Exception {
		this.init(uri,RPCEndpoint.JSONRPC_VERSION_20,null);
	}
	
	public JSONRPCClient(RPCEndpoint rend) throws Exception {
		this.init(rend.getUri(),rend.getVersion(),null);
	}
	
	public JSONRPCClient(RPCEndpoint rend, Map<String,Object>options) throws Exception {
		this.init(rend.getUri(),rend.getVersion(),options);
	}
	
	public JSONRPCClient(String uri, String version) throws Exception {
		this.init(uri,version,null);
	}
	
	public JSONRPCClient(String uri, Map<String, Object> options) throws Exception {
		this.init(uri,RPCEndpoint.JSONRPC_VERSION_20,options);
	}
	
	public JSONRPCClient(String uri, String version, Map<String,Object>options) throws Exception {
		this.init(uri,version,options);
	}
	
	/**
	 * Defaults must be built before optionsSetup, because optionsSetup copies only keys already
	 * present in the defaults. The URI is parsed here, so an invalid URI makes every constructor
	 * throw. Version strings other than 1.1, including null, end up as 2.0 through RPCEndpoint.
	 */
	private void init(String uri, String version, Map<String, Object> options) throws Exception {
		buildDefaultOptions();
		if(options!=null) {
			optionsSetup(options);
		}
		rpcEndpoint = new RPCEndpoint(uri, version);
		id = 1;
		// Used by every overload without a timeout argument; the unit is whatever the subclass's
		// do_invoke applies.
		defaultTimeout = 40;
	}
	
	public void setDefaultTiemout(int timeout) {
		defaultTimeout = timeout;
	}
	
	public int getDefaultTimeout() {
		return defaultTimeout;
	}
	
	/***************
	 * Copies the values of known option keys from the incoming map.
	 */
	protected void optionsSetup(Map<String,Object> incop) {
		Set<String> keyset = this.options.keySet();
		if(keyset!=null) {
			Iterator<String> it = keyset.iterator();
			while(it.hasNext()) {
				String key = it.next();
				// Keys in the incoming map that are not defaults are ignored; a key present with a
				// null value still overwrites the default.
				if(incop.containsKey(key)) {
					options.put(key, incop.get(key));
				}
			}
		}
	}
	
	protected void buildDefaultOptions() {
		this.options = new HashMap<String,Object>();
		options.put("debug", new Integer(0));
	}
	
	public Object getOption(String optionname) {
		if(options.containsKey(optionname)) {
			return options.get(optionname);
		}
		return null;
	}
	
	public boolean isDebug() {
		// The option must hold an Integer or this cast throws; any Integer other than 1, or a
		// missing value, means off.
		Integer x = (Integer)getOption("debug");
		if(x==null || !x.equals(new Integer(1))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a new endpoint parsed again from the stored URI and version rather than the stored
	 * instance, so callers cannot change this client's endpoint through it; parse failures surface
	 * as a generic exception.
	 */
	public RPCEndpoint getRemoteEndpoint() throws Exception {
		try {
			RPCEndpoint re = new RPCEndpoint(rpcEndpoint.getUri(),rpcEndpoint.getVersion());
			return re;
		}catch(Exception ex) {
			throw new Exception("Invalid Endpoint set for RPCClient");
		}
	}
	
	/**
	 * The overloads below differ only in taking a name and list or a request object, in the
	 * notification flag, and in using defaultTimeout or an explicit timeout. A request object
	 * contributes only its method and params, never its id.
	 */
	public JSONRPCResponse invokeMethod(String methodname, List<Object> parameters) throws Exception {
		return invoke(methodname, parameters, false, null, this.defaultTimeout);
	}
	
	public void invokeMethodNotification(String methodname, List<Object> parameters) throws Exception {
		invoke(methodname, parameters, true, null, this.defaultTimeout);
	}

	public JSONRPCResponse invokeMethod(JSONRPCRequest rq) throws Exception {
		return invoke(rq.getMethod(), rq.getParams(), false, null, this.defaultTimeout);
	}
	
	public void invokeMethodNotification(JSONRPCRequest rq) throws Exception {
		invoke(rq.getMethod(), rq.getParams(), true, null, this.defaultTimeout);
	}
	
	public JSONRPCResponse invokeMethod(String methodname, List<Object> parameters, int timeout) throws Exception {
		return invoke(methodname, parameters, false, null, timeout);
	}
	
	public void invokeMethodNotification(String methodname, List<Object> parameters, int timeout) throws Exception {
		invoke(methodname, parameters, true, null,timeout);
	}

	public JSONRPCResponse invokeMethod(JSONRPCRequest rq, int timeout) throws Exception {
		return invoke(rq.getMethod(), rq.getParams(), false, null, timeout);
	}
	
	public void invokeMethodNotification(JSONRPCRequest rq, int timeout) throws Exception {
		invoke(rq.getMethod(), rq.getParams(), true, null, timeout);
	}

	/**
	 * Asks invoke to unwrap the description member of the result, so element 0 is that member and
	 * must be a JSON object. The top-level name, address, help, summary and id strings and the
	 * procs array are required. So are each procedure's name, help, summary and params, and each
	 * parameter's name and type. A procedure without a return object gets an empty return struct.
	 */
	public JSONRPC_SystemDescribeStruct getSystemDescribe() throws Exception {
		JSONRPCResponse jr = invoke("system.describe", null, false, "description", defaultTimeout);
		JSONObject jobj = (JSONObject)jr.getResult().get(0);
		JSONRPC_SystemDescribeStruct sdesc = new JSONRPC_SystemDescribeStruct();
		sdesc.setName(jobj.getString("name"));
		sdesc.setAddress(jobj.getString("address"));
		sdesc.setHelp(jobj.getString("help"));
		sdesc.setSummary(jobj.getString("summary"));
		sdesc.setId(jobj.getString("id"));
		JSONArray procarr = jobj.getJSONArray("procs");
		List<JSONRPC_ProcedureStruct>parseproc = new ArrayList<JSONRPC_ProcedureStruct>();
		for(int i=0;i<procarr.size();i++) {
			JSONRPC_ProcedureStruct pr = new JSONRPC_ProcedureStruct();
			JSONObject procedureD = procarr.getJSONObject(i);
			List<JSONRPC_ParameterStruct>parameters = new ArrayList<JSONRPC_ParameterStruct>();
			JSONRPC_ParameterStruct returnparam = new JSONRPC_ParameterStruct();
			pr.setName(procedureD.getString("name"));
			pr.setHelp(procedureD.getString("help"));
			pr.setSummary(procedureD.getString("summary"));
			JSONArray paramArray = procedureD.getJSONArray("params");
			for(int j=0;j<paramArray.size();j++) {
				JSONObject paramobj = paramArray.getJSONObject(j);
				JSONRPC_ParameterStruct myp = new JSONRPC_ParameterStruct();
				myp.setName(paramobj.getString("name"));
				myp.setType(paramobj.getString("type"));
				parameters.add(myp);
			}
			pr.setParams(parameters);
			JSONObject retobj = procedureD.optJSONObject("return");
			if(retobj!=null) {
				returnparam.setType(retobj.getString("type"));
			}
			pr.setReturn(returnparam);
			parseproc.add(pr);
		}
		sdesc.setProcs(parseproc);
		return sdesc;
	}
	
	/**
	 * Notifications get a null id and return null without reading any result. For calls, the
	 * reply's result is wrapped in a one-element list; when parsingFrom is given and the result is
	 * an object, that list holds only the named member instead. For example, a result of
	 * {"description":{...}} with parsingFrom description yields a list whose sole element is the
	 * inner object, while an object result lacking the member throws.
	 */
	protected JSONRPCResponse invoke(String methodname, List<Object> parameters, boolean notification,String parsingFrom, int timeout) throws Exception {
		Integer useid = null;
		JSONRPCResponse resp = null;
		if(!notification) { 
			useid = new Integer(id);
			id++;
		}
		JSONRPCRequest rq = null;
		// Anything other than 1.1 uses the 2.0 classes; the same test picks the response class
		// below.
		if(rpcEndpoint.getVersion().equals(RPCEndpoint.JSONRPC_VERSION_WD11)) { 
			rq = new JSONRPCRequest11(useid,methodname);
		} else {
			rq = new JSONRPCRequest20(useid,methodname);
		}
		rq.setParams(parameters);
		JSONObject job = do_invoke(rq, timeout);
		// Errors are checked before the notification test, so a notification whose reply carries
		// an error member still throws.
		JSONRPCErrorResponse errr = this.analyzeForErrors(job, rpcEndpoint.getVersion());
		if(errr!=null) {
			JSONRPCErrorObject robj = errr.getError();
			throw new Exception("Error while Invoking method '"+methodname+"': "+robj.getMessage()+" [code: "+robj.getCode()+"]");
		}	
		if(!notification) {
			Object resob = job.get("result");
			List<Object>res = null;
			// A non-object result, such as a string or array, skips unwrapping even when
			// parsingFrom is set.
			if(parsingFrom!=null && resob instanceof JSONObject) {
				JSONObject reso = (JSONObject)resob;
				if(reso.containsKey(parsingFrom)) {
					res = new ArrayList<Object>();
					res.add(reso.get(parsingFrom));
				} else {
					throw new Exception("Unknown Response Format for request");
				}
			} else {
				res = new ArrayList<Object>();
				res.add(resob);
			}
			
			if(rpcEndpoint.getVersion().equals(RPCEndpoint.JSONRPC_VERSION_WD11)) {
				resp = new JSONRPCResponse11(useid,res);
			} else {
				resp = new JSONRPCResponse20(useid,res);
			}
			return resp;
		}
		return null;
	}	
	
	/******************
	 * Sends the request over the transport and returns the raw JSON reply.
	 */
	protected abstract JSONObject do_invoke(JSONRPCRequest rq, int timeout) throws Exception;
	
	/**
	 * Returns null when the reply is null or its "error" member is missing or null. The id is read
	 * from the error object itself, and "code" must be present as an Integer and "message" as a
	 * String, or the casts fail.
	 */
	private JSONRPCErrorResponse analyzeForErrors(JSONObject json,String version) throws Exception {
		if(json==null) {
			return null;
		}
		if(json.optJSONObject("error") != null) {
			JSONObject errobj = (JSONObject)json.get("error");
			JSONRPCErrorResponse rj = null;
			Integer anid = null;
			if(errobj.containsKey("id")) { 
				anid = errobj.getInt("id");
			}
			String message = (String)errobj.get("message");
			Integer code = (Integer)errobj.get("code");
			rj = version.equals(RPCEndpoint.JSONRPC_VERSION_WD11)?new JSONRPCErrorResponse11(anid,message,code.intValue()):new JSONRPCErrorResponse20(anid,message,code.intValue());
			return rj;
		}
		return null;
	}

	abstract public void setUsernameAndPassword(String username, String password);
	
	abstract public void setUsernameAndPassword(String username, String password, String realm);
	
}
