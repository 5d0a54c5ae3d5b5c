/*
 * Declares one check that accepts or rejects a token for a given client IP address.
 */
package org.quarovo.lib;

import java.net.InetAddress;

public interface SecurityProvider {
	public boolean checkToken(String token, InetAddress clientip);
}
