/*
 * Stand-in for the SWAS embedded HTTP server library, which no registry serves: an HTTP server on
 * Apache HttpCore that answers every path with a worker of its generator, behind the digest schema
 * when one is given. The system property swas.address, when set, is the address it listens on;
 * otherwise it listens on all of them.
 */
package com.muscariello.swas;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.http.HttpException;
import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;

import com.muscariello.swas.auth.impl.AuthDigestAuthenticationSchema;
import com.muscariello.swas.handlers.SWASWorkerGenerator;
import com.muscariello.swas.handlers.SWASWorkerInterface;
import com.muscariello.swas.session.Session;

public class SWASServer {
	private SWASWorkerGenerator generator;
	private AuthDigestAuthenticationSchema schema;
	private HttpServer server;

	public SWASServer(int port, SWASWorkerGenerator generator, AuthDigestAuthenticationSchema schema) throws IOException {
		this.generator = generator;
		this.schema = schema;
		ServerBootstrap bootstrap = ServerBootstrap.bootstrap().setListenerPort(port)
				.registerHandler("*", this::handle);
		String address = System.getProperty("swas.address");
		if (address != null) {
			bootstrap.setLocalAddress(InetAddress.getByName(address));
		}
		server = bootstrap.create();
	}

	public void start() throws IOException {
		server.start();
	}

	private void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException {
		if (schema != null && !schema.authenticate(request)) {
			response.setStatusCode(HttpStatus.SC_UNAUTHORIZED);
			response.addHeader("WWW-Authenticate", schema.challenge());
			return;
		}
		HttpInetConnection connection = (HttpInetConnection) HttpCoreContext.adapt(context).getConnection();
		SWASWorkerInterface worker = generator.getNewWorker();
		try {
			Object body = worker.externalProcessRequest(request, response, context, new Session(connection.getRemoteAddress()));
			response.setEntity(new StringEntity(String.valueOf(body), worker.getUseMime().withCharset(worker.getContentEncoding())));
		} catch (Exception e) {
			throw new HttpException(e.getMessage(), e);
		}
	}
}
