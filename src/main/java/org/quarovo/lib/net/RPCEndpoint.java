/*
 * Parses an http, https or yaje URI into scheme, host, port and request path, and keeps a JSON-RPC
 * version normalised to 1.1 or 2.0. Every constructor goes through buildFromURI, so each one
 * throws on text the pattern rejects.
 */
package org.quarovo.lib.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**********************
 * RPCEndpoint: A class containing connection information stored in the YAJE RPC URIs.
 *
 */
public class RPCEndpoint {	
	public static final String TRANSPORT_MODE_HTTP = "http";
	public static final String TRANSPORT_MODE_HTTPS = "https";
	public static final String TRANSPORT_MODE_YAJE = "yaje";
	
	public static final String JSONRPC_VERSION_WD11 = "1.1";
	public static final String JSONRPC_VERSION_20 = "2.0";
	
	/**
	 * Port used when the URI names none, chosen by scheme.
	 */
	public static final int YAJE_DEFAULT_PORT = 1012;
	public static final int HTTP_DEFAULT_PORT = 80;
	public static final int HTTPS_DEFAULT_PORT = 443;
	
	protected String host;
	protected int    port;
	protected String transportmode;
	protected String uri;
	protected String requesturi;
	protected String version;
	
	public RPCEndpoint(String uri) throws Exception {
		this.buildFromURI(uri);
		setVersion(RPCEndpoint.JSONRPC_VERSION_20);
	}	
	
	public RPCEndpoint(String uri, String version) throws Exception {
		this.buildFromURI(uri);
		setVersion(version);
	}	
	
	public RPCEndpoint(String host, int port, String requesturi, String transportmode, String version) throws Exception {
		// A port of zero or less is left out of the rebuilt URI, so the scheme's default port
		// applies; requesturi must begin with a slash to match.
		this.buildFromURI(transportmode+"://"+host+(port>0?":"+String.valueOf(port):"")+requesturi);
		setVersion(version);
	}
	
	/****************
	 * Parses protocol, host, port and request path; missing ports fall back
	 * to the protocol's default port.
	 */
	private void buildFromURI(String uri) throws Exception {
		// Host allows only letters, digits, hyphens and dots; a port is 1 to 5 digits without a
		// leading zero, and a path starting with a slash is required. For example, the yaje scheme
		// with host node-1, no port and path /svc gives port 1012 and request URI /svc.
		Pattern apattern = Pattern.compile("^(http|https|yaje)://([A-Za-z0-9-\\.]+)(:([1-9][0-9]{0,4})){0,1}(/(.*))$");
		Matcher matcher = apattern.matcher(uri);
		if(matcher.matches()) {
			this.transportmode = matcher.group(1);
			this.host = matcher.group(2);
			if(matcher.group(4)!=null) {
				this.port = Integer.parseInt(matcher.group(4));
			} else {
				if(transportmode.equals(RPCEndpoint.TRANSPORT_MODE_HTTP)) {
					port = HTTP_DEFAULT_PORT;
				} else if(transportmode.equals(RPCEndpoint.TRANSPORT_MODE_HTTPS)) {
					port = HTTPS_DEFAULT_PORT;
				} else {
					port = YAJE_DEFAULT_PORT;
				}
			}
			// Group 0 is the whole input, since matches() must cover all of it.
			this.uri = matcher.group(0);
			this.requesturi = matcher.group(5);
		} else {
			throw new Exception("Invalid URI: "+uri);
		}
	}
	
	public String getAllowedProtocols() {
		return "(http|https|yaje)";
	}
	
	public String getHost() {
		return this.host;
	}
	
	public int getPort() {
		return this.port;
	}
	
	public String getTransportmode() {
		return this.transportmode;
	}
	
	public String getUri() {
		return this.uri;
	}
	
	public String getRequesturi() {
		return this.requesturi;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		// Any value other than 1.1, including null, is stored as 2.0.
		if(version!=null && version.equals(RPCEndpoint.JSONRPC_VERSION_WD11)) {
			this.version = JSONRPC_VERSION_WD11;
		} else {
			this.version = JSONRPC_VERSION_20;
		}
	}
	
}
