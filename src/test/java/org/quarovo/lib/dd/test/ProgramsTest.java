/*
 * Runs the main methods of DDLTest and StubGenerationTest with System.in fed from a string and
 * System.out captured, then checks what they printed. The stub test answers the prompts with a
 * folder, the sample service URI, an empty line and a package name. It then compiles the four
 * generated sources with the system Java compiler against the library's code location, loads the
 * stub through a URLClassLoader, and calls the live service through it.
 */
package org.quarovo.lib.dd.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.quarovo.lib.net.YaJeClient;
import org.quarovo.test.ModelloUno;
import org.quarovo.test.SampleService;

/**
 * DDLTest and StubGenerationTest run as their main methods, with their standard input and output.
 */
public class ProgramsTest {

	private interface Program {
		void run();
	}

	/**
	 * Swaps the JVM-wide System.in and System.out and restores them in finally, even when the
	 * program throws, so later output goes to the real console. The PrintStream autoflushes, so
	 * all printed text is in the buffer when it is read.
	 */
	private static String run(String input, Program program) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			program.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void ddlTestPrintsOperationsTypesAndTheParsedYJDDL() {
		// DDLTest gets empty input, so its output depends only on the classes it inspects.
		String printed = run("", () -> DDLTest.main(new String[0]));
		assertTrue(printed.contains("]: getEmployeeByLastName"));
		assertTrue(printed.contains("ReturnParam: org.quarovo.lib.dd.test.ddltest.Employee[]"));
		assertTrue(printed.contains("DataType [0]: Employee(org.quarovo.lib.dd.test.ddltest)"));
		assertTrue(printed.contains("[0] lastName -> string"));
		// The output ends with that exact line, so anything printed after it fails the test.
		assertTrue(printed.endsWith("sono il pescialbrodo 3\n"));
	}

	@Test
	public void stubGenerationWritesSourcesThatCallTheService() throws Exception {
		String uri = SampleService.start(null, null);
		Path folder = Files.createTempDirectory("stubs").resolve("gen");
		// The input lines are: output folder, service URI, an empty answer, and the package name
		// my.stub.
		String printed = run(folder + "\n" + uri + "\n\nmy.stub\n", () -> StubGenerationTest.main(new String[0]));
		assertTrue(printed.endsWith("Stub Generation Successful\n"));

		List<String> args = new ArrayList<String>();
		args.add("-d");
		args.add(folder.toString());
		args.add("-cp");
		// The class path is the jar or folder holding YaJeClient, because the generated sources
		// compile against the library.
		args.add(new File(YaJeClient.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
		try (Stream<Path> files = Files.walk(folder)) {
			List<String> sources = files.map(Path::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList());
			assertEquals(4, sources.size());
			args.addAll(sources);
		}
		// A return of 0 means compilation succeeded; the null streams leave the compiler's default
		// input, output and error in place.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

		// The loader's parent is the test's own class loader, so ModelloUno in the stub's return
		// type is the same class the cast expects.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { folder.toUri().toURL() }, getClass().getClassLoader())) {
			Class<?> stubClass = loader.loadClass("my.stub.ServizioDiTestYaJeStub");
			Object stub = stubClass.getConstructor(String.class).newInstance(uri);
			ModelloUno uno = (ModelloUno) stubClass.getMethod("getModelloUnoByCognome", String.class).invoke(stub, "Rossi");
			assertEquals("Rossi", uno.getCognome());
			assertEquals(10, ((List<?>) stubClass.getMethod("getModelliDue").invoke(stub)).size());
			// The four-argument constructor is given true and two nulls; it gives the same ten
			// items as the single-argument form.
			Object threadsafe = stubClass.getConstructor(String.class, boolean.class, String.class, String.class)
					.newInstance(uri, true, null, null);
			assertEquals(10, ((List<?>) stubClass.getMethod("getModelliDue").invoke(threadsafe)).size());
		}
	}

	@Test
	public void stubGenerationAbortsOnJsonrpcTypeAndBadUri() throws Exception {
		String uri = SampleService.start(null, null);
		String folder = Files.createTempDirectory("stubs").toString();
		// Answering "jsonrpc" as the third line aborts generation, and so does a URI that can't be
		// parsed.
		assertTrue(run(folder + "\n" + uri + "\njsonrpc\n\n", () -> StubGenerationTest.main(new String[0]))
				.endsWith("Stub Generation Aborted\n"));
		assertTrue(run(folder + "\nnot a uri\n\n\n", () -> StubGenerationTest.main(new String[0]))
				.endsWith("Stub Generation Aborted\n"));
	}
}
