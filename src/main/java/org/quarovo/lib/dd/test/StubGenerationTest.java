/*
 * Interactive tool that reads a destination folder, service URI, stub type and default package
 * from standard input, then runs StubGenerator to write YaJe client stubs. Blank answers keep the
 * defaults, and choosing jsonrpc aborts with an error. Any failure prints a stack trace followed
 * by "Stub Generation Aborted".
 */
package org.quarovo.lib.dd.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.quarovo.tools.StubGenerator;

public class StubGenerationTest {
	public static void main(String[] args) {
		String destinationFolder = "./yajestub";
		String defaultPackage = "org.quarovo.defaultpkg";
		String uri = null;
		String type = "yaje";
		String inputbuffer = null;
		BufferedReader console = new BufferedReader(new InputStreamReader(
				System.in));
		String username = "USERNAME_PLACEHOLDER";
		String password = "PASSWORD_PLACEHOLDER";
		try {
			System.out
					.println("Destination Folder (default=\"./yajestub\"): ");
			inputbuffer = console.readLine();
			// A null result, meaning end of input, or a blank line keeps the default folder.
			if (inputbuffer != null && !inputbuffer.trim().equals("")) {
				destinationFolder = inputbuffer;
			}

			inputbuffer = null;
			System.out.println("URI: ");
			inputbuffer = console.readLine();
			// The URI has no default and is taken as typed; it can be null if input ends here.
			uri = inputbuffer;

			inputbuffer = null;
			System.out
					.println("StubType [yaje/jsonrpc] (default=yaje): ");
			inputbuffer = console.readLine();
			// Only the exact word "jsonrpc", after trimming, switches the type. Any other answer,
			// including a blank one or a different capitalisation, keeps "yaje".
			if (inputbuffer != null && inputbuffer.trim().equals("jsonrpc")) {
				type = "jsonrpc";
			}

			inputbuffer = null;
			System.out
					.println("Default Package (default=org.quarovo.defaultpkg): ");
			inputbuffer = console.readLine();
			if (inputbuffer != null && !inputbuffer.trim().equals("")) {
				defaultPackage = inputbuffer;
			}

			inputbuffer = null;
			// The generator is constructed before the type check, so its constructor runs even
			// when jsonrpc was chosen.
			StubGenerator generator = new StubGenerator(uri, username, password);
			if (type.equals("jsonrpc")) {
				// A jsonrpc choice ends here as an exception, which reaches the catch and prints
				// the aborted message.
				throw new Exception("Generation of JsonRPC Stubs is unsupported");
			} else {
				generator.produceYaJeStub(destinationFolder, defaultPackage);
			}

			System.out.println("Stub Generation Successful");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Stub Generation Aborted");
		}
	}
}
