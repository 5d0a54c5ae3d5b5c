/*
 * Builds a fresh YaJeHttpWorker on each call, and every worker shares the one server passed in.
 */
package org.quarovo.lib.swas.http;

import com.muscariello.swas.handlers.SWASWorkerGenerator;
import com.muscariello.swas.handlers.SWASWorkerInterface;

import org.quarovo.lib.net.YaJeServer;

public class YaJeHttpWorkerFactory implements SWASWorkerGenerator {
	public YaJeServer myServer;

	public YaJeHttpWorkerFactory(YaJeServer srv) {
		myServer = srv;
	}

	public SWASWorkerInterface getNewWorker() {
		return (new YaJeHttpWorker(myServer));
	}

}
