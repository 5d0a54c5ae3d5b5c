/*
 * Stand-in for the SWAS embedded HTTP server library, which no registry serves: what the server
 * knows of the client that sent a request.
 */
package com.muscariello.swas.session;

import java.net.InetAddress;

public class Session {
	private InetAddress sourceAddress;

	public Session(InetAddress sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public InetAddress getSourceAddress() {
		return sourceAddress;
	}
}
