/*
 * Serves one HTTP request for the JSON-RPC server. A request that has a body is read up to its
 * declared Content-Length and decoded with the charset from getContentEncoding. The text and the
 * session's source address then go to the server's parseRequest, and the worker returns the string
 * form of the result. Any request without a body gets a JSON error response with the message
 * "Missing Data" instead. Each worker keeps a reference to the server it is given.
 */
package org.quarovo.lib.swas.http;

import com.muscariello.swas.handlers.SWASWorkerInterface;
import com.muscariello.swas.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.quarovo.lib.net.YaJeServer;
import org.quarovo.lib.net.jsonrpc.JSONRPCRequest;
import org.quarovo.lib.net.jsonrpc.v20.JSONRPCRequest20;

public class YaJeHttpWorker implements SWASWorkerInterface {
	private YaJeServer myServer;

	public YaJeHttpWorker(YaJeServer aServer) {
		myServer = aServer;
	}

	public Object externalProcessRequest(HttpRequest request,
			HttpResponse response, HttpContext context, Session session)
			throws Exception {
		HttpEntity entity = null;

		if (request instanceof HttpEntityEnclosingRequest) {
			entity = ((HttpEntityEnclosingRequest) request).getEntity();
			InputStream istream = entity.getContent();

			// The Content-Length header must be present and numeric. Its value caps the total
			// number of bytes read.
			int remaining = Integer.parseInt(request.getFirstHeader(
					"Content-Length").getValue());
			// the body may arrive in several chunks: read until the declared length is reached or the stream ends
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int count;
			while (remaining > 0
					&& (count = istream.read(chunk, 0, Math.min(chunk.length, remaining))) != -1) {
				body.write(chunk, 0, count);
				remaining -= count;
			}

			String data = new String(body.toByteArray(), getContentEncoding());
			return (myServer.parseRequest(data, session.getSourceAddress())
					.toString());
		} else if (request instanceof BasicHttpRequest) {
			// With no body there is no request to answer, so a 2.0 request with id 1 and a null
			// method serves as the target of the error response. JSONObject.fromObject turns the
			// response bean into JSON through its getters.
			JSONRPCRequest rq = new JSONRPCRequest20(1, null);
			return (JSONObject.fromObject(myServer.createErrorResponse(
					rq, "Missing Data")).toString());
		} else {
			JSONRPCRequest rq = new JSONRPCRequest20(1, null);
			return (JSONObject.fromObject(myServer.createErrorResponse(
					rq, "Missing Data")).toString());
		}
	}

	
	public ContentType getUseMime() {
		return ContentType.create("application/json");
	}
	// we should return here UTF-8 for instance or any other understanded by java
	public String getContentEncoding() {
		return("UTF-8");
	}

}
