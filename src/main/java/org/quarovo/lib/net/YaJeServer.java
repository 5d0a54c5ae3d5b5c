/*
 * Dispatches JSON-RPC 1.1 and 2.0 calls, described by a YaJe data definition, onto Java objects
 * registered per namespace, and builds the JSON replies. parseRequest turns raw text into a
 * request object and answers three built-in method names itself. Every other name goes to
 * getResponseAsObject, which finds the operation, pulls positional or named parameters, optionally
 * checks a security token, unmarshalls each value against its field and calls invokeMethod.
 * invokeMethod finds the Java method by reflection on the namespace's implementor and caches it in
 * methodHashmap. Implementors, usesSectoken and the security provider should all be set before
 * requests arrive.
 */
package org.quarovo.lib.net;

import com.muscariello.swas.utils.StringOutputStream;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.quarovo.lib.SecurityProvider;
import org.quarovo.lib.dd.JSONRPC_ParameterStruct;
import org.quarovo.lib.dd.JSONRPC_ProcedureStruct;
import org.quarovo.lib.dd.JSONRPC_SystemDescribeStruct;
import org.quarovo.lib.dd.YaJe_DataDefinition;
import org.quarovo.lib.dd.YaJe_Field;
import org.quarovo.lib.dd.YaJe_Operation;
import org.quarovo.lib.net.jsonrpc.JSONRPCErrorResponse;
import org.quarovo.lib.net.jsonrpc.JSONRPCRequest;
import org.quarovo.lib.net.jsonrpc.JSONRPCResponse;
import org.quarovo.lib.net.jsonrpc.v11.JSONRPCErrorObject11;
import org.quarovo.lib.net.jsonrpc.v11.JSONRPCErrorResponse11;
import org.quarovo.lib.net.jsonrpc.v11.JSONRPCRequest11;
import org.quarovo.lib.net.jsonrpc.v11.JSONRPCResponse11;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCErrorObject20;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCErrorResponse20;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCRequest20;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCResponse20;

public class YaJeServer {
	private YaJe_DataDefinition ddl;
	private SecurityProvider secprovider;
	private Properties prp;
	/**
	 * Property key read by getExecutionMode; the two EXECMODE constants below are the values it
	 * recognises.
	 */
	public static final String EXECUTION_MODE_CONFIG = "execution.mode";
	public static final Integer EXECMODE_RPCSERVER = 1;
	public static final Integer EXECMODE_YAJESERVER = 2;

	/**
	 * Maps a namespace name to the object whose public methods serve that namespace's operations;
	 * filled by addImplementorForNamespace and read by getImplementor.
	 */
	public HashMap<String, Object> implementors;
	/**
	 * Reflected methods keyed by operation full name; the first call for an operation fixes the
	 * entry, so the argument classes seen on that call decide the overload used for all later
	 * calls.
	 */
	public HashMap<String, Method> methodHashmap;
	
	/**
	 * When true, each call must carry a token (first positional value or a "sectoken" member), and
	 * both description builders add a leading "sectoken" string parameter.
	 */
	public boolean usesSectoken = false;
	
	/**
	 * Base for per-operation help links, read from "metadata.help"; it is the empty string when
	 * that property is absent.
	 */
	private String helpuri = null;
	
	private YaJeEndpoint myendpoint = null;
	
	public YaJeServer(Properties prop,YaJe_DataDefinition ydd)
	{
		init(prop,ydd);
	}
	
	public YaJeServer(YaJe_DataDefinition ydd)
	{
		init(new Properties(),ydd);
	}
	
	public YaJeEndpoint getEndpoint() {
		return myendpoint;
	}

	public void setEndpoint(YaJeEndpoint yj) {
		this.myendpoint = yj;
	}	
	
	private void init(Properties myp,YaJe_DataDefinition ydd)
	{
		// prp must be assigned before getMetadata runs, since getMetadata reads it.
		prp = myp;
		helpuri = getMetadata("help");
		ddl = ydd;
		implementors = new HashMap<String, Object>();
		methodHashmap = new HashMap<String,Method>();
	}
	
	/**
	 * Reads "metadata."+val, e.g. getMetadata("help") reads "metadata.help"; a missing key gives
	 * "" rather than null.
	 */
	public String getMetadata(String val)
	{
		return prp.getProperty("metadata."+val,"");
	}

	/**
	 * A missing key defaults to "2", and unparsable text such as "rpc" also falls back to
	 * EXECMODE_YAJESERVER; any other integer is returned unchanged.
	 */
	public Integer getExecutionMode()
	{
		try {
			return new Integer(prp.getProperty(EXECUTION_MODE_CONFIG,EXECMODE_YAJESERVER.toString()));
		} catch (NumberFormatException nbe)
		{
			return EXECMODE_YAJESERVER;
		}
	}

	@SuppressWarnings("unchecked")
	public Object getResponseAsObject(JSONRPCRequest request,InetAddress sourceAddress)
	{
		JSONRPCResponse response = null;
		try {
			YaJe_Operation yjop = ddl.getOperationByName(request.getMethod());
			if (yjop == null) {
				response = createErrorResponse(request,"Invalid Method "+request.getMethod());
				return response;
			}
			List<Object> x = request.getParams();
			List<YaJe_Field> opparam = yjop.getParams();
			List<Object> jsonParameters = null;
			
			String incomingSectoken = null;
			
			// Only the first element is examined, because createRequestFromString wraps the whole
			// "params" value as that single element.
			Object jobj = x.isEmpty() ? null : x.get(0);
			
			List<Object> transformedObjects = null;
			
			if (jobj != null) {
				if (jobj instanceof JSONObject) {
					
					// Named form: values are collected in the operation's declared field order,
					// not the order of keys in the request object.
					jsonParameters = new ArrayList<Object>();
					
					JSONObject xobj = (JSONObject)jobj;
					if (usesSectoken)
					{
						incomingSectoken = xobj.getString("sectoken");
					}
					
					for(YaJe_Field field : opparam)
					{
						jsonParameters.add(xobj.get(field.getName()));
					}
				} else if (jobj instanceof JSONArray)
				{
					
					
					// Positional form: with tokens on, element 0 is the token and the rest shift
					// down, e.g. ["tok", 5, "a"] yields parameters [5, "a"].
					JSONArray aa = (JSONArray)jobj;
					int start = 0;
					if (usesSectoken) {
						start = 1;
						incomingSectoken = aa.getString(0);
					} 
					
					jsonParameters = new ArrayList<Object>();
					for (int i = start; i < aa.size() ; i++)
					{
						jsonParameters.add(aa.get(i));
					}
				}
				
			}
			
			// The token is checked before any parameter counting; with no security provider set,
			// every token is rejected.
			if (usesSectoken)
			{
				if (incomingSectoken == null)	
				{
					response = createErrorResponse(request,"Missing Secktoken");
					return response;
				}
				else {
					if (secprovider == null || ! secprovider.checkToken(incomingSectoken,sourceAddress))
					{
						response = createErrorResponse(request,"Invalid Secktoken");
						return response;
					}
					
				}
			}	
			
			// An empty parameter list is handled like no parameters, so it only succeeds for
			// operations that declare none.
			if (jsonParameters != null && jsonParameters.size() > 0)
			{
				
				// Counts must match exactly; value i is unmarshalled against field i, so
				// positional order must follow the declared fields.
				if (jsonParameters.size() == opparam.size())
				{
					transformedObjects = new ArrayList<Object>();
					int i = 0;
					for(YaJe_Field field : opparam)
					{
						transformedObjects.add(ddl.validateDataCompatibilityAndUnmarshall(jsonParameters.get(i), field));
						i ++;
					}	
					//XXX: Execution...
					Object putdata = invokeMethod(yjop,transformedObjects);
					
					return createResponseAsJSONObject(request,putdata);			
					
				}	else {
					response = createErrorResponse(request,"Missing Secktoken");
					return response;
				}
			} else {
				// Operations declaring no parameters are invoked with a null list, which
				// invokeMethod treats as a zero-argument call.
				if (opparam != null && opparam.size() > 0)
				{
					response = createErrorResponse(request,"Invalid Parameters");
					return response;					
				} else {
					
					Object putdata = invokeMethod(yjop,null);
					
					return createResponseAsJSONObject(request,putdata);
				}
			}
		} catch (Exception ex)
		{
			StringOutputStream sb = new StringOutputStream();
		    ex.printStackTrace(new PrintWriter(sb, true));			
			response = createErrorResponse(request,ex.getMessage() + " Errtrace: "+sb.toString());
		}
		
		return response;		
	}
	
	@SuppressWarnings("unchecked")
	private Object invokeMethod(YaJe_Operation yjop,List<Object> transformedObjects) throws Exception
	{
		Object implementor = getImplementor(yjop.getNamespace());
		Method m = null;
		if (methodHashmap.containsKey(yjop.getFullname()))
		{
			m = methodHashmap.get(yjop.getFullname());
		} else {
			if (transformedObjects != null && transformedObjects.size() > 0)
			{
				Class[] methclasses = new Class[(transformedObjects.size())];				
				int i = 0;
				for(Object x : transformedObjects)
				{
					methclasses[i] = x.getClass();
					if (List.class.isInstance(x))
					{
						methclasses[i] = List.class;
					}
					i++;
				}
				m = implementor.getClass().getMethod(yjop.getOperationName(), methclasses);
			} else {
				m = implementor.getClass().getMethod(yjop.getOperationName(), (Class[])null);
			}
			// Cached under the full name, so later calls skip the getMethod lookup entirely.
			methodHashmap.put(yjop.getFullname(),m);
		}
		
		if (m != null)
		{
			if (transformedObjects != null && transformedObjects.size() > 0)
			{
				return m.invoke(implementor, transformedObjects.toArray());
			} else {
				return m.invoke(implementor);
			}
		} else {
			throw new Exception("Cannot retrieve method on implementor for fullname: "+yjop.getFullname());
		}
	}
	
	/**
	 * Picks the error class by the request's version class; both error objects are built with code
	 * 0, and a request of neither class yields null.
	 */
	public JSONRPCErrorResponse createErrorResponse(JSONRPCRequest request,String message,int code)
	{
		JSONRPCErrorResponse response = null;
		if (request instanceof JSONRPCRequest20)
		{
			response = new JSONRPCErrorResponse20(request.getId(),new JSONRPCErrorObject20(message,0));
		} else if (request instanceof JSONRPCRequest11) {
			response = new JSONRPCErrorResponse11(request.getId(),new JSONRPCErrorObject11(message,0));
		}
		return response;
	}
	
	@SuppressWarnings("unchecked")
	public JSONRPCResponse createResponse(JSONRPCRequest request,Object resp)
	{
		JSONRPCResponse response = null;
		
		List<Object> useresp = null;
		
		if (resp instanceof List<?>)
		{
			useresp = (List<Object>)resp;
		} else {
			useresp = new ArrayList<Object>();
			useresp.add(resp);
		}
		
		if (request instanceof JSONRPCRequest20)
		{
			response = new JSONRPCResponse20(request.getId(),useresp);
		} else if (request instanceof JSONRPCRequest11) {
			response = new JSONRPCResponse11(request.getId(),useresp);
		}
		return response;
		
	}
	
	/**
	 * Null, boxed numbers of the listed types, Booleans and Strings pass through as JSON
	 * primitives; anything else, such as a bean or a Map, is converted by JSONObject.fromObject.
	 */
	private Object outJSON(Object x)
	{
		Object res = null;
		
		if (x == null || x.getClass().equals(Integer.class))
		{
			res = x;
		} else if (x.getClass().equals(Boolean.class))
		{
			res = x;
		} else if (x.getClass().equals(Float.class))
		{
			res = x;
		} else if (x.getClass().equals(Double.class))
		{
			res = x;
		} else if (x.getClass().equals(String.class))
		{
			res = x;
		} else if (x.getClass().equals(Short.class))
		{
			res = x;
		} else if (x.getClass().equals(Long.class))
		{
			res = x;	
		} else {
			res = JSONObject.fromObject(x);
		}
		return res;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject createResponseAsJSONObject(JSONRPCRequest request,Object resp)
	{	
		JSONObject jobj = new JSONObject();
		
		jobj.accumulate("id", request.getId());
		
		if (resp instanceof JSONObject || resp instanceof JSONArray)
		{
			jobj.accumulate("result",resp);
		} else if ( (resp instanceof Object[] || resp instanceof List<?>))
		{
			JSONArray jarr = new JSONArray();
			List<?> items = (resp instanceof Object[]) ? Arrays.asList((Object[])resp) : (List<?>)resp;
			for (Object xob : items) 
			{ 
				jarr.add(outJSON(xob)); 
			}
			jobj.accumulate("result",jarr);
		} else {
			jobj.accumulate("result",outJSON(resp));
		}
		
		// Only 1.1 requests are tagged "1.1"; every other request class is tagged "2.0".
		jobj.accumulate("jsonrpc",( (request instanceof JSONRPCRequest11) ? "1.1" : "2.0"));

		return jobj;
	}	
	
	public JSONRPCErrorResponse createErrorResponse(JSONRPCRequest request,String message)
	{
		return createErrorResponse(request,message,0);
	}
	
	@SuppressWarnings("unchecked")
	private JSONRPCRequest createRequestFromString(String s) throws Exception
	{
		JSONObject jobj = JSONObject.fromObject(s);
		Integer idobj = jobj.getInt("id");
		String version = jobj.optString("jsonrpc", jobj.optString("version", null));
		Object params = jobj.get("params");
		String method = jobj.getString("method");
		
		if (method == null || method.trim().isEmpty())
		{
			throw new Exception("Missing method specification");
		}
		
		if (idobj == null) {
			throw new Exception("No ID specified");
		}
		
		if (version == null)
		{
			throw new Exception("Invalid Version Specified");
		}
		
		JSONRPCRequest request = null;
		List<Object> funlist = null;
		
		// The raw params value is kept whole as one list element so getResponseAsObject can see
		// whether it is an object or an array.
		if (params != null) {
			funlist = new ArrayList<Object>();
			funlist.add(params);		
		}
		
		if (version.equals("1.1"))
		{
			request = new JSONRPCRequest11(idobj, method, funlist);
		} else {
			request = new JSONRPCRequest20(idobj, method, funlist);
		}
		
		return request;
	}
	
	public void setSecurityProvider(SecurityProvider sprov)
	{
		this.secprovider = sprov;
	}
	
	/**
	 * Only namespaces present in the data definition are accepted; registering the same namespace
	 * again replaces the earlier implementor.
	 */
	public void addImplementorForNamespace(String namespace,Object implementor) throws Exception
	{
		List<String> namespaces = ddl.getAllNamespaces();
		if (namespaces.contains(namespace))
		{
			implementors.put(namespace, implementor);
		} else {
			throw new Exception("Missing Namespace "+namespace);
		}
	}
	
	public Object getImplementor(String namespace) throws Exception
	{
		if (implementors.containsKey(namespace))
		{
			return implementors.get(namespace);
		} else {
			throw new Exception("Missing Namespace");
		}
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject convertOperationToWorkingDraftProc(YaJe_Operation operation)
	{	
		JSONObject proc = new JSONObject();
		proc.accumulate("name",operation.getFullname());
		proc.accumulate("summary",operation.get_docstring());
		proc.accumulate("help",helpuri+"#op_"+operation.getFullname());
					
		JSONArray params = new JSONArray();
		
		if (usesSectoken)
		{
			JSONObject secparam = new JSONObject();
			secparam.accumulate("type","string");
			secparam.accumulate("name","sectoken");
			params.add(secparam);
		}
		
		for(YaJe_Field field : operation.getParams())
		{
			JSONObject val = new JSONObject();
			
			String type = field.getType();
			
			val.accumulate("name",field.getName());
			
			// The adt check comes first, so an array of integers is reported as "arr", not "num".
			if (field.getAdt() == 1)
			{
				val.accumulate("type","arr");
			} else {
				if (type.equals("integer") || type.equals("int") || type.equals("long") || type.equals("double") || type.equals("float"))
				{
					val.accumulate("type","num");
				} else if (type.equals("boolean"))
				{
					val.accumulate("type","boolean");
				} else if (type.equals("string"))
				{
					val.accumulate("type","string");
				} else {
					val.accumulate("type","obj");
				}
			}
			
			params.add(val);			
		}
		proc.accumulate("params",params);
		
		YaJe_Field rparam = operation.get_returnParam();
		
		if (rparam == null || rparam.getType() == null)
		{
			proc.accumulate("return","nil");
		} else {
			if (rparam.getAdt() == 1)
			{
				proc.accumulate("return","arr");
			} else {
				if (rparam.getType().equals("integer") || rparam.getType().equals("int") || rparam.getType().equals("long") || rparam.getType().equals("double") || rparam.getType().equals("float"))
				{
					proc.accumulate("return","num");
				} else if (rparam.getType().equals("boolean"))
				{
					proc.accumulate("return","boolean");
				} else if (rparam.getType().equals("string"))
				{
					proc.accumulate("return","string");
				} else {
					proc.accumulate("return","obj");
				}			
			}						
		}
		return proc;
	}	
	
	/**
	 * Applies the same type mapping as convertOperationToWorkingDraftProc but fills struct
	 * objects; this is the form getRPCSystemDescription uses.
	 */
	public JSONRPC_ProcedureStruct convertOperationToWorkingDraftProcStruct(YaJe_Operation operation)
	{	
		JSONRPC_ProcedureStruct proc = new JSONRPC_ProcedureStruct();
		proc.setName(operation.getFullname());
		proc.setSummary(operation.get_docstring());
		proc.setHelp(helpuri+"#op_"+operation.getFullname());
					
		ArrayList<JSONRPC_ParameterStruct> params = new ArrayList<JSONRPC_ParameterStruct>();
		
		if (usesSectoken)
		{
			JSONRPC_ParameterStruct secparam = new JSONRPC_ParameterStruct();
			secparam.setName("sectoken");
			secparam.setType("string");
			params.add(secparam);
		}
		
		for(YaJe_Field field : operation.getParams())
		{
			JSONRPC_ParameterStruct val = new JSONRPC_ParameterStruct();
			
			String type = field.getType();
			
			val.setName(field.getName());
			
			if (field.getAdt() == 1)
			{
				val.setType("arr");
			} else {
				if (type.equals("integer") || type.equals("int") || type.equals("long") || type.equals("double") || type.equals("float"))
				{
					val.setType("num");
				} else if (type.equals("boolean"))
				{
					val.setType("boolean");
				} else if (type.equals("string"))
				{
					val.setType("string");
				} else {
					val.setType("obj");
				}
			}
			
			params.add(val);			
		}
		proc.setParams(params);
		
		YaJe_Field rparam = operation.get_returnParam();
		JSONRPC_ParameterStruct returnparam = null;
		
		if (rparam == null || rparam.getType() == null)
		{
			returnparam = new JSONRPC_ParameterStruct();
			returnparam.setType("nil");
		} else {
			if (rparam.getAdt() == 1)
			{
				returnparam = new JSONRPC_ParameterStruct();
				returnparam.setType("arr");				
			} else {
				returnparam = new JSONRPC_ParameterStruct();
				if (rparam.getType().equals("integer") || rparam.getType().equals("int") || rparam.getType().equals("long") || rparam.getType().equals("double") || rparam.getType().equals("float"))
				{
					returnparam.setType("num");
				} else if (rparam.getType().equals("boolean"))
				{
					returnparam.setType("boolean");
				} else if (rparam.getType().equals("string"))
				{
					returnparam.setType("string");
				} else {
					returnparam.setType("obj");
				}			
			}						
		}
		proc.setReturn(returnparam);
		
		return proc;
	}	
	
	@SuppressWarnings("unchecked")
	public JSONObject getRPCSystemDescription()
	{
		JSONRPC_SystemDescribeStruct sd = new JSONRPC_SystemDescribeStruct();
		List<JSONRPC_ProcedureStruct> procedures = new ArrayList<JSONRPC_ProcedureStruct>();
		
		sd.setName(getMetadata("servicename"));
		sd.setId(getMetadata("id"));
		sd.setSummary(getMetadata("summary"));
		sd.setAddress(getMetadata("address"));
		sd.setHelp(getMetadata("help"));		
		
		sd.setProcs(procedures);		
		
		for (YaJe_Operation op : ddl.getManagedOperations())
		{
			procedures.add(convertOperationToWorkingDraftProcStruct(op));
		}		
		
		JSONObject descr = new JSONObject();
		
		// json-lib serialises the struct's bean properties when it is accumulated.
		descr.accumulate("description", sd);
		
		return descr;		
	}	
	
	public JSONObject getYJJDL()
	{
		return JSONObject.fromObject(ddl.buildYJDDL());
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getReferer()
	{		
		JSONObject jobjm = new JSONObject();
		JSONObject jobj = JSONObject.fromObject(getEndpoint());
		jobjm.accumulate("security_token", (usesSectoken ? 1 : 0));
		jobj.accumulate("info",jobjm);
		return jobj;
	}
	
	public JSONObject parseRequest(String s,InetAddress sourceAddress)
	{
		try {			
			JSONRPCRequest request = createRequestFromString(s);

			// Built-in names are checked before the operation lookup, so they take precedence over
			// any operation with the same name.
			if (request.getMethod().equals("yaje.yjddl")) {
				return createResponseAsJSONObject(request,getYJJDL());
			} else if (request.getMethod().equals("yaje.srvrefer")) {
				return createResponseAsJSONObject(request,getReferer());
			} else if (request.getMethod().equals("system.describe")) {
				return createResponseAsJSONObject(request,getRPCSystemDescription());				
			} else {
				Object resp = getResponseAsObject(request,sourceAddress);
				// A JSONObject is already a finished reply, a response object is serialised by
				// json-lib, and anything else is wrapped as a result.
				if (resp instanceof JSONObject)
				{
					return (JSONObject) resp;
				} else if (resp instanceof JSONRPCResponse)
				{
					return JSONObject.fromObject(resp);
				} else {
					return createResponseAsJSONObject(request,resp);
				}			
			}
		} catch (Exception ex)
		{
			StringOutputStream sb = new StringOutputStream();
		    ex.printStackTrace(new PrintWriter(sb, true));			
			// Parsing failures yield a 2.0 error with id 1, because the original id may not have
			// been readable.
			return JSONObject.fromObject(createErrorResponse(new JSONRPCRequest20(1,null,null),"Invalid Request Format - "+ex.getMessage() + " - "+sb.toString()));
		}	
	
	}

	public void addImplementorForNamespace(Class<?> serviceInterface, Object implementor) throws Exception {
		// The interface's canonical name becomes the namespace, e.g. org.quarovo.Calc registers
		// under "org.quarovo.Calc".
		addImplementorForNamespace(serviceInterface.getCanonicalName(), implementor);
	}	
}
