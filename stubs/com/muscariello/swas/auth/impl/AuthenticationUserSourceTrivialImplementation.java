/*
 * Stand-in for the SWAS embedded HTTP server library, which no registry serves: the users known to
 * a schema, held in memory by username.
 */
package com.muscariello.swas.auth.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthenticationUserSourceTrivialImplementation {
	private Map<String, AuthenticationUserDefImpl> users = new ConcurrentHashMap<String, AuthenticationUserDefImpl>();

	public void addUser(AuthenticationUserDefImpl user) {
		users.put(user.getUsername(), user);
	}

	public AuthenticationUserDefImpl getUser(String username) {
		return users.get(username);
	}
}
