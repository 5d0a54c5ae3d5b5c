/*
 * Stand-in for the SWAS embedded HTTP server library, which no registry serves: a user that the
 * digest schema may let in.
 */
package com.muscariello.swas.auth.impl;

public class AuthenticationUserDefImpl {
	private String username;
	private String password;
	private int retrials;
	private boolean locked;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRetrials(int retrials) {
		this.retrials = retrials;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
