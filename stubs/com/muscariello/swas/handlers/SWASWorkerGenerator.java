/*
 * Stand-in for the SWAS embedded HTTP server library, which no registry serves: gives the server
 * a worker for each request.
 */
package com.muscariello.swas.handlers;

public interface SWASWorkerGenerator {
	public SWASWorkerInterface getNewWorker();
}
