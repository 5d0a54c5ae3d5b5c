/*
 * Picks a concrete client by the URI's scheme. Each overload fills in a null version, a null
 * options map or threadsafe false, and delegates to the first method. That method trims and parses
 * the URI into an RPCEndpoint and builds an HTTPJSONRPCClient for http. Schemes https and yaje are
 * parsed but rejected with an exception.
 */
package org.quarovo.lib.net;

import java.util.Map;

/**********************
 * JSONRPCClientFactory: A class containing shortcut methods for creating 
 * java JSONRPCClient agents for dealing with specific RPC address/URI. 
 * 
 */
public class JSONRPCClientFactory {

	/**
	 * A null version becomes 2.0 inside RPCEndpoint. Parsing throws on a URI the endpoint pattern
	 * rejects, before the scheme is checked; the threadsafe flag and options are passed to the
	 * HTTP client unchanged.
	 */
	public static JSONRPCClient getClientForTransportMode(String uri, String version, Map<String,Object>options, boolean threadsafe) throws Exception {
		if(uri==null || uri.trim().equals("")) {
			throw new Exception("Null/Empty URI");
		}
		// Trimming comes after the blank check, so a whitespace-only URI is reported as empty
		// rather than failing to parse.
		uri = uri.trim();
		RPCEndpoint rend = new RPCEndpoint(uri,version);
		if(rend.getTransportmode().equals(RPCEndpoint.TRANSPORT_MODE_HTTP)) {
			return new HTTPJSONRPCClient(rend,options,threadsafe);
		} else if(rend.getTransportmode().equals(RPCEndpoint.TRANSPORT_MODE_HTTPS)) {
			throw new Exception("HTTPS Support not yet available");
		} else if(rend.getTransportmode().equals(RPCEndpoint.TRANSPORT_MODE_YAJE)) {
			throw new Exception("YAJE TransportMode Support not yet available");
		}
		throw new Exception("Unknown TransportMode Protocol in URI '"+uri+"'");
	}

	public static JSONRPCClient getClientForTransportMode(String uri, boolean threadsafe) throws Exception {
		return getClientForTransportMode(uri,null,null,threadsafe);
	}
	
    public static JSONRPCClient getClientForTransportMode(String uri) throws Exception {
		return getClientForTransportMode(uri,null,null,false);
	}
    
    public static JSONRPCClient getClientForTransportMode(String uri, String version) throws Exception {
		return getClientForTransportMode(uri,version,null,false);
	}
    
    public static JSONRPCClient getClientForTransportMode(String uri, String version, boolean threadsafe) throws Exception {
		return getClientForTransportMode(uri,version,null,threadsafe);
	}
    
    public static JSONRPCClient getClientForTransportMode(String uri, Map<String,Object>options, boolean threadsafe) throws Exception {
		return getClientForTransportMode(uri,null,options,threadsafe);
	}
    
    public static JSONRPCClient getClientForTransportMode(String uri, Map<String,Object>options) throws Exception {
		return getClientForTransportMode(uri,null,options,false);
	}
    
    /**
     * Endpoint overloads pass only the URI and version, so the factory builds its own endpoint
     * from them.
     */
    public static JSONRPCClient getClientForTransportMode(RPCEndpoint rpcend) throws Exception {
		return getClientForTransportMode(rpcend.getUri(),rpcend.getVersion(),null,false);
	}
    
    public static JSONRPCClient getClientForTransportMode(RPCEndpoint rpcend, boolean threadsafe) throws Exception {
		return getClientForTransportMode(rpcend.getUri(),rpcend.getVersion(),null,threadsafe);
	}
    
    public static JSONRPCClient getClientForTransportMode(RPCEndpoint rpcend, Map<String, Object>options) throws Exception {
		return getClientForTransportMode(rpcend.getUri(),rpcend.getVersion(),options,false);
	}
    
    public static JSONRPCClient getClientForTransportMode(RPCEndpoint rpcend, Map<String, Object>options, boolean threadsafe) throws Exception {
		return getClientForTransportMode(rpcend.getUri(),rpcend.getVersion(),options,threadsafe);
	}
	
}
