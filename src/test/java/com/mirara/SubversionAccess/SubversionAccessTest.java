/*
 * Integration tests start a repository server through a shell script on a free local port, seeded
 * with a text file and a binary file under docs, then call CheckDocument and DownloadDocument and
 * compare the strings they return. startServer must run first, since it sets dir and url, which
 * every test and the stop call use. An empty string means success, and failures are matched by
 * message prefix. Socket counts taken before and after calls show that sessions are closed.
 */
package com.mirara.SubversionAccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both jobs against a repository that Debian's Apache + mod_dav_svn serves on 127.0.0.1
 * (src/test/svn-server.sh), with Basic auth as tester/secret.
 */
public class SubversionAccessTest {

	private static final byte[] README = "hello\n".getBytes();
	/**
	 * Holding a zero byte and 0xff means the download must copy bytes unchanged, not as text.
	 */
	private static final byte[] DATA = { 'b', 0, (byte) 0xff, '\n' };
	private static Path dir;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		dir = Files.createTempDirectory("svn");
		Files.createDirectories(dir.resolve("import/docs"));
		Files.write(dir.resolve("import/readme.txt"), README);
		Files.write(dir.resolve("import/docs/data.bin"), DATA);
		int port;
		// Binding port 0 lets the system choose a free port, and closing the socket frees it for
		// the server to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server("start", String.valueOf(port));
		url = "http://127.0.0.1:" + port + "/svn";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server("stop", "");
	}

	private static void server(String action, String port) throws Exception {
		Process process = new ProcessBuilder("bash", "src/test/svn-server.sh", action, dir.toString(), port).inheritIO().start();
		// A nonzero exit from the script fails setup or teardown.
		assertEquals(0, process.waitFor());
	}

	/** Counts this process's open sockets: each call must close its repository session. */
	private static long openSockets() throws Exception {
		// Reading /proc/self/fd ties this count to Linux.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					// Descriptors whose link target starts with "socket:" are sockets; unreadable
					// entries count as none.
					return Files.readSymbolicLink(fd).toString().startsWith("socket:");
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	private static void assertStarts(String prefix, String result) {
		assertTrue(result, result.startsWith(prefix));
	}

	private static String download(String path, String password, Path local) {
		return new DownloadDocument().download(url, "tester", password, local.toString(), path);
	}

	@Test
	public void checkTellsFileMissingPathAndDirectory() throws Exception {
		long sockets = openSockets();
		CheckDocument check = new CheckDocument();
		assertEquals("", check.check(url + "/readme.txt", "tester", "secret"));
		assertStarts("SVN Error4", check.check(url + "/missing.txt", "tester", "secret"));
		assertStarts("SVN Error5", check.check(url + "/docs", "tester", "secret"));
		// The count may fall but must not rise across the calls.
		assertTrue(openSockets() <= sockets);
	}

	@Test
	public void checkReportsSvnFailures() {
		CheckDocument check = new CheckDocument();
		assertStarts("SVN Error6", check.check(url + "/readme.txt", "tester", "wrong"));
		// A malformed URL reports the same Error6 prefix as a wrong password.
		assertStarts("SVN Error6", check.check("not a url", "tester", "secret"));
	}

	@Test
	public void downloadSavesEachFileExactly() throws Exception {
		long sockets = openSockets();
		assertEquals("", download("readme.txt", "secret", dir.resolve("readme.out")));
		assertEquals("", download("docs/data.bin", "secret", dir.resolve("data.out")));
		assertArrayEquals(README, Files.readAllBytes(dir.resolve("readme.out")));
		assertArrayEquals(DATA, Files.readAllBytes(dir.resolve("data.out")));
		assertTrue(openSockets() <= sockets);
	}

	@Test
	public void downloadReportsMissingPathAndDirectory() {
		// These messages are matched exactly, including the trailing space after "entry".
		assertEquals("There is no entry ", download("missing.txt", "secret", dir.resolve("out")));
		assertEquals("The entry is a directory while a file was expected.", download("docs", "secret", dir.resolve("out")));
	}

	@Test
	public void downloadReportsLocalAndRepositoryFailures() {
		// The "absent" directory is never created, so the local write fails.
		assertStarts("SVN Error8", download("readme.txt", "secret", dir.resolve("absent/out")));
		assertStarts("SVN Error10", download("readme.txt", "wrong", dir.resolve("out")));
	}
}
