/*
 * Sends JSON-RPC requests as HTTP POST bodies and parses the JSON replies, acting as the HTTP
 * transport for JSONRPCClient. Each constructor passes its arguments to the superclass and then
 * calls init, which rejects non-http endpoints and builds the HttpClient, pooled through a
 * thread-safe connection manager when multithreading is set. do_invoke wraps a request in a
 * version-specific envelope and hands it to postData along with a timeout in seconds.
 * setUsernameAndPassword installs credentials and a digest auth cache in localcontext. Once
 * username, password and localcontext are all set, postData uses a retrying authenticated path.
 */
package org.quarovo.lib.net;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.quarovo.lib.net.jsonrpc.JSONRPCRequest;
import org.quarovo.lib.net.jsonrpc.v11.JSONRPCRequest11;

public class HTTPJSONRPCClient extends JSONRPCClient {

	/**
	 * Built once in init and reused for every call; postData resets its socket timeout on each
	 * call.
	 */
	private HttpClient httpclient;
	private boolean multithreading;
	private ClientConnectionManager connectionManager;
	private SchemeRegistry schemeRegistry;
	private String username;
	private String password;
	/**
	 * Holds the AuthCache used for authenticated requests. It stays null until
	 * setUsernameAndPassword succeeds, and while it is null postData takes the plain path.
	 */
	private BasicHttpContext localcontext;
	/**
	 * Set only by the three-argument setUsernameAndPassword; when it is non-null it is copied into
	 * the client parameters as "realm".
	 */
	private String myrealm;
	private PlainSocketFactory socketFactory;

	@Override
	protected JSONObject do_invoke(JSONRPCRequest rq, int timeout)
			throws Exception {
		JSONObject jobj = new JSONObject();
		// A JSONRPCRequest11 gets a "version" member of "1.1"; any other request gets "jsonrpc":
		// "2.0" instead.
		if (rq instanceof JSONRPCRequest11) {
			jobj.accumulate("version", "1.1");
		} else {
			jobj.accumulate("jsonrpc", "2.0");
		}
		jobj.accumulate("id", rq.getId());
		jobj.accumulate("method", rq.getMethod());
		jobj.accumulate("params", rq.getParams());

		return postData(jobj, timeout);
	}

	@Override
	public void setUsernameAndPassword(String username, String password) {
		this.username = username;
		this.password = password;

		if (this.username != null && this.password != null) {
			try {
				HttpHost myHost = new HttpHost(this.getRemoteEndpoint().host,
						this.getRemoteEndpoint().getPort());

				((DefaultHttpClient) httpclient).getCredentialsProvider()
						.setCredentials(
								new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM),
								new UsernamePasswordCredentials(this.username, this.password));

				if (myrealm != null) {
					((DefaultHttpClient) httpclient).getParams().setParameter(
							"realm", myrealm);
				}

				AuthCache authCache = new BasicAuthCache();
				DigestScheme digestAuth = new DigestScheme();

				authCache.put(myHost, digestAuth);
				localcontext = new BasicHttpContext();
				localcontext.setAttribute(ClientContext.AUTH_CACHE, authCache);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setUsernameAndPassword(String username, String password,
			String realm) {
		// The realm is stored before delegating so that the two-argument overload sees it when it
		// configures the client.
		myrealm = realm;
		setUsernameAndPassword(username, password);
	}

	public HTTPJSONRPCClient(String uri, Map<String, Object> options,
			boolean multithreading) throws Exception {
		super(uri, options);
		this.multithreading = multithreading;
		init();
	}

	public HTTPJSONRPCClient(String uri, String version,
			HashMap<String, Object> options, boolean multithreading)
			throws Exception {
		super(uri, version, options);
		this.multithreading = multithreading;
		init();
	}

	public HTTPJSONRPCClient(String uri, String version, boolean multithreading)
			throws Exception {
		super(uri, version);
		this.multithreading = multithreading;
		init();
	}

	public HTTPJSONRPCClient(String uri, boolean multithreading)
			throws Exception {
		super(uri);
		this.multithreading = multithreading;
		init();
	}

	public HTTPJSONRPCClient(RPCEndpoint re, boolean multithreading)
			throws Exception {
		super(re);
		this.multithreading = multithreading;
		init();
	}

	public HTTPJSONRPCClient(RPCEndpoint re,
			Map<String, Object> options, boolean multithreading)
			throws Exception {
		super(re, options);
		this.multithreading = multithreading;
		init();
	}

	private void init() throws Exception {
		// Runs after the superclass constructor has set rpcEndpoint, which it reads here.
		if (!rpcEndpoint.getTransportmode().equals("http")) {
			throw new Exception("Client supports only HTTP Transport mode");
		}
		if (multithreading) {
			socketFactory = PlainSocketFactory.getSocketFactory();

			schemeRegistry = new SchemeRegistry();
			// Only the "http" scheme, on RPCEndpoint.HTTP_DEFAULT_PORT, is registered, and the
			// pooled connection manager resolves connections from this registry.
			schemeRegistry.register(new Scheme("http", RPCEndpoint.HTTP_DEFAULT_PORT, socketFactory));
			connectionManager = new ThreadSafeClientConnManager(schemeRegistry);
		}

		httpclient = generateNewHttpClient(getDefaultTimeout());
	}

	/**
	 * The timeout is in seconds and becomes SO_TIMEOUT in milliseconds; for example, 30 becomes
	 * 30000.
	 */
	private HttpClient generateNewHttpClient(int timeout) {
		DefaultHttpClient defaultClient;
		if (!multithreading) {
			defaultClient = new DefaultHttpClient();
		} else {
			defaultClient = new DefaultHttpClient(connectionManager);
		}
		defaultClient.getParams().setIntParameter(
				CoreConnectionPNames.SO_TIMEOUT, timeout * 1000);
		return defaultClient;
	}

	private JSONObject postData(JSONObject jobj, int timeout) throws Exception {
		httpclient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
				timeout * 1000);
		// The plain path is used if any one of the three is missing: a single POST with no auth
		// context.
		if (username == null || password == null || localcontext == null) {
			NStringEntity entity = new NStringEntity(jobj.toString(), "UTF-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			entity.setChunked(false);
			HttpPost httppost = new HttpPost(rpcEndpoint.getUri());
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			String eresp = entityToString(response.getEntity());
			// A blank or whitespace-only reply gives null rather than an error.
			if (eresp.trim().isEmpty()) {
				return null;
			} else {
				return JSONObject.fromObject(eresp);
			}
		} else {
			NStringEntity entity = new NStringEntity(jobj.toString(), "UTF-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			entity.setChunked(false);
			HttpPost httppost = new HttpPost(rpcEndpoint.getUri());
			httppost.setEntity(entity);
			// Up to three attempts are made. An empty body or an exception each count as a failed
			// attempt, and after the third the method throws "Wrong Username or Password" whatever
			// the actual cause was.
			for (int i = 0; i < 3; i++) {
				try {
					HttpResponse response = httpclient.execute(httppost,
							localcontext);
					String eresp = entityToString(response.getEntity());
					if (eresp.trim().isEmpty()) {
						continue;
					} else {
						EntityUtils.consume(response.getEntity());
						return JSONObject.fromObject(eresp);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			throw new Exception("Wrong Username or Password");

		}

	}

	/**
	 * Reads the whole entity body into a String. A null entity raises IllegalArgumentException,
	 * and a null content stream gives an empty string.
	 */
	private String entityToString(HttpEntity entity) throws Exception {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		InputStream instream = entity.getContent();
		if (instream == null) {
			return "";
		}
		// An unknown length is reported as -1 and passes this check; only a declared length above
		// Integer.MAX_VALUE is refused.
		if (entity.getContentLength() > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(
					"HTTP entity too large to be buffered in memory");
		}
		// The body is always decoded as UTF-8, whatever charset the response declares.
		String charset = "UTF-8";
		Reader reader = new InputStreamReader(instream, charset);
		StringBuilder buffer = new StringBuilder();
		try {
			char[] tmp = new char[1024];
			int l;
			while ((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
		} finally {
			// Closing the reader in finally also closes the entity's content stream, even when a
			// read fails.
			reader.close();
		}
		return buffer.toString();
	}

}
