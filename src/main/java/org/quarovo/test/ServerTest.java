/*
 * Starts a test JSON-RPC server. It registers both data types and the Operazioni operations in a
 * data definition, then builds the server from that definition and a set of metadata properties.
 * It then prepares a user source with one user and a digest authentication schema, and wraps the
 * server for HTTP on port 8080. The endpoint is set and the implementation is bound before start
 * is called. Any exception during setup is printed and ends main.
 */
package org.quarovo.test;

import com.muscariello.swas.auth.impl.AuthDigestAuthenticationSchema;
import com.muscariello.swas.auth.impl.AuthenticationUserDefImpl;
import com.muscariello.swas.auth.impl.AuthenticationUserSourceTrivialImplementation;

import java.util.Properties;

import org.quarovo.lib.dd.YaJe_DataDefinition;
import org.quarovo.lib.net.YaJeEndpoint;
import org.quarovo.lib.net.YaJeServer;
import org.quarovo.lib.swas.http.YaJeSWASServer;

class ServerTest {
	public static void main(String[] args) {
		try {
			YaJe_DataDefinition jdef=new YaJe_DataDefinition();
			// Data types are added before the operations that use them as parameters and results.
			jdef.addDataType(ModelloUno.class);
			jdef.addDataType(ModelloDue.class);
			jdef.addOperations(Operazioni.class);
			
			Properties props = new Properties();
			props.put("metadata.servicename", "ServizioDiTest");
			props.put("metadata.id", "servizioditest1234567");
			props.put("metadata.summary", "aservice");
			props.put("metadata.help", "nohelp");
			props.put("metadata.address", "http://test.service.example:8080/any");
			YaJeEndpoint endpoint = new YaJeEndpoint("http://test.service.example:8080/any");
			YaJeServer jserver=new YaJeServer(props,jdef);

			AuthenticationUserDefImpl admin=new AuthenticationUserDefImpl();
			admin.setUsername("admin");
			admin.setPassword("admin");
			admin.setRetrials(0);
			admin.setLocked(false);
			AuthenticationUserSourceTrivialImplementation asource=new AuthenticationUserSourceTrivialImplementation();

			asource.addUser(admin);
			// The last two arguments are passed as the number 5 and the long 50000.
			AuthDigestAuthenticationSchema as= new AuthDigestAuthenticationSchema("domainz.example", false, 5, 50000L);
			as.setAuthenticationUserSource(asource);
			YaJeSWASServer yajeswas=new YaJeSWASServer(jserver, 8080,null);

			jserver.setEndpoint(endpoint);
			// Calls to the Operazioni interface are served by this instance, which is bound before
			// start so it is in place when the server begins running.
			jserver.addImplementorForNamespace(Operazioni.class, new ImplementazioneOperazioni());
			yajeswas.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
