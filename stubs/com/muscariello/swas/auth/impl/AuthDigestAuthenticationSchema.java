/*
 * Stand-in for the SWAS embedded HTTP server library, which no registry serves: HTTP Digest
 * authentication (RFC 2617, MD5, qop auth) against the users of its source.
 */
package com.muscariello.swas.auth.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpRequest;
import org.apache.http.message.BasicHeaderValueParser;

public class AuthDigestAuthenticationSchema {
	private String realm;
	private AuthenticationUserSourceTrivialImplementation userSource;
	private Set<String> nonces = ConcurrentHashMap.newKeySet();

	/**
	 * The last three values are taken as given; this stand-in does not use them.
	 */
	public AuthDigestAuthenticationSchema(String realm, boolean option, int count, long duration) {
		this.realm = realm;
	}

	public void setAuthenticationUserSource(AuthenticationUserSourceTrivialImplementation userSource) {
		this.userSource = userSource;
	}

	/**
	 * The value of the WWW-Authenticate header, with a fresh nonce.
	 */
	public String challenge() {
		String nonce = UUID.randomUUID().toString().replace("-", "");
		nonces.add(nonce);
		return "Digest realm=\"" + realm + "\", qop=\"auth\", algorithm=MD5, nonce=\"" + nonce + "\"";
	}

	/**
	 * True when the request's Authorization header answers one of this schema's nonces with the
	 * password of an unlocked user.
	 */
	public boolean authenticate(HttpRequest request) {
		Header header = request.getFirstHeader("Authorization");
		if (header == null || !header.getValue().startsWith("Digest ")) {
			return false;
		}
		Map<String, String> values = new HashMap<String, String>();
		for (HeaderElement element : BasicHeaderValueParser.parseElements(header.getValue().substring(7), null)) {
			values.put(element.getName(), element.getValue());
		}
		AuthenticationUserDefImpl user = userSource == null ? null : userSource.getUser(values.get("username"));
		if (user == null || user.isLocked() || !realm.equals(values.get("realm"))
				|| !nonces.contains(values.get("nonce")) || !"auth".equals(values.get("qop"))) {
			return false;
		}
		String ha1 = DigestUtils.md5Hex(user.getUsername() + ":" + realm + ":" + user.getPassword());
		String ha2 = DigestUtils.md5Hex(request.getRequestLine().getMethod() + ":" + values.get("uri"));
		String expected = DigestUtils.md5Hex(ha1 + ":" + values.get("nonce") + ":" + values.get("nc") + ":"
				+ values.get("cnonce") + ":auth:" + ha2);
		return expected.equals(values.get("response"));
	}
}
