/*
 * Stand-in for the SWAS embedded HTTP server library, which no registry serves: the worker that
 * answers one request. The string it returns is the response body.
 */
package com.muscariello.swas.handlers;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.HttpContext;

import com.muscariello.swas.session.Session;

public interface SWASWorkerInterface {
	public Object externalProcessRequest(HttpRequest request, HttpResponse response,
			HttpContext context, Session session) throws Exception;

	public ContentType getUseMime();

	public String getContentEncoding();
}
