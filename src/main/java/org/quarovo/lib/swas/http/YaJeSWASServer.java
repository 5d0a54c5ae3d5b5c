package org.quarovo.lib.swas.http;

import com.muscariello.swas.SWASServer;
import com.muscariello.swas.auth.impl.AuthDigestAuthenticationSchema;

import org.quarovo.lib.net.YaJeServer;

/**
 * Serves a YaJeServer over HTTP on the given port, any path, each request through a worker of
 * YaJeHttpWorkerFactory. A null schema serves without authentication.
 */
public class YaJeSWASServer {
	private SWASServer server;

	public YaJeSWASServer(YaJeServer aServer, int port, AuthDigestAuthenticationSchema schema) throws Exception {
		server = new SWASServer(port, new YaJeHttpWorkerFactory(aServer), schema);
	}

	public void start() throws Exception {
		server.start();
	}

}
