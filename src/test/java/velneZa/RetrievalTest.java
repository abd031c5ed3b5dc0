/*
 * Starts a local Python web server once per class and points the JVM's http and https proxies at
 * it. It also trusts the server's certificate store, so the program's requests to its usual site
 * addresses are answered locally. Each test runs ProgramEntry.runSuburbsFromStateSystem on its own
 * thread, writing into a fresh temporary folder. The test then waits up to a minute and checks two
 * things: the status text added since the run began, and the files written. Because the window and
 * its log are shared, the text is read from a recorded offset rather than in full. The last test
 * answers the connection time-out dialogs from the test thread while the run waits.
 */
package velneZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static velneZa.ProgramWindow.*;

import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The retrieval jobs as Execute's worker runs them, against the website stand-in in stubs/, which
 * is the JVM's proxy here as in the README's start command.
 */
public class RetrievalTest {
	/**
	 * Fields are separated by tildes, with a trailing tilde, and each record line below follows
	 * the same layout.
	 */
	private static final String SALES_HEADER = "address~price~bedrooms~bathrooms~propertyType~EER~block size~other size~unimproved value~\n";
	private static Process standIn;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startWebsiteStandIn() throws Exception {
		// Server errors go to the test's own error output, and the first line the server prints is
		// read as its port.
		standIn = new ProcessBuilder("python3", "stubs/website.py", "0").redirectError(Redirect.INHERIT).start();
		String port = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
		// Setting both schemes routes the http agents link as well as the https listing links to
		// the server.
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		// The trust store lets TLS connections through the proxy accept the server's certificate.
		System.setProperty("javax.net.ssl.trustStore", "stubs/.certs/truststore.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		open();
	}

	@AfterClass
	public static void stopWebsiteStandIn() {
		standIn.destroy();
	}

	private Thread start(String frontPage, int mode) {
		// Running the program off the test thread leaves the test free to answer dialogs it
		// raises.
		Thread run = new Thread(() -> ProgramEntry.runSuburbsFromStateSystem(frontPage, folder.getRoot().getPath(), mode));
		run.start();
		return run;
	}

	/** Waits for the run and gives what it logged; a dialog that holds it up fails the test. */
	private String finish(Thread run, int logStart) throws Exception {
		// A run still alive after 60 s is taken as held up by a dialog. That dialog is disposed so
		// later tests are not blocked, and its title goes into the failure message.
		run.join(60000);
		if (run.isAlive()) {
			Window dialog = showing(w -> w instanceof Dialog);
			if (dialog != null)
				dialog.dispose();
			fail("the run did not end; dialog: " + (dialog == null ? "none" : ((Dialog) dialog).getTitle()));
		}
		// Only the text appended since logStart belongs to this run, because the status area is
		// shared across tests.
		return statusText().substring(logStart);
	}

	private String run(String frontPage, int mode) throws Exception {
		int logStart = statusText().length();
		return finish(start(frontPage, mode), logStart);
	}

	private Set<String> files() {
		// A TreeSet makes the comparison independent of the order in which the folder is listed.
		return new TreeSet<String>(Arrays.asList(folder.getRoot().list()));
	}

	private String read(String name) throws Exception {
		return Files.readString(new File(folder.getRoot(), name).toPath());
	}

	@Test
	public void salesRunWritesOneFilePerSuburb() throws Exception {
		String log = run("https://www.allhomes.com.au/browse-sale/act/", ProgramEntry.SALES_MODE);

		assertTrue(log, log.endsWith("Finished.\n"));
		// A listing that cannot be fetched is logged and skipped, and the run still finishes.
		assertTrue(log, log.contains("Property: 4: https://www.allhomes.com.au/listing/s4 was unable to connect."));
		// O'Connor's apostrophe becomes an underscore in the file name. Braddon.txt is expected to
		// exist, but its content is not checked.
		assertEquals(new TreeSet<String>(Arrays.asList("Ainslie.txt", "Aranda.txt", "Braddon.txt", "O_Connor.txt")), files());
		assertEquals(SALES_HEADER
				+ "12 Wakefield Avenue, Ainslie ~$750000~3~2~House~4.5~650~N/A~$420,000~\n"
				+ "3/8 Limestone Avenue, Ainslie ~$650,000~2~1~Unit~N/A~N/A~95~N/A~\n"
				+ "21 Grant Crescent, Ainslie ~$560,000~2~2~Townhouse~N/A~N/A~N/A~$310,000~\n", read("Ainslie.txt"));
		assertEquals(SALES_HEADER + "1 Banambila Street, Aranda ~$1,200,000~N/A~N/A~Commercial~N/A~12000.0~300~N/A~\n", read("Aranda.txt"));
		assertEquals(SALES_HEADER + "9 David Street, O'Connor ~$1,050,000~4~3~House~N/A~720~N/A~$610,000~\n", read("O_Connor.txt"));
	}

	@Test
	public void rentalRunWritesRecordsAsLongAsTheHeader() throws Exception {
		String log = run("https://www.allhomes.com.au/browse-rent/act/", ProgramEntry.RENTAL_MODE);

		assertTrue(log, log.endsWith("Finished.\n"));
		String header = "address~rent~bedrooms~propertyType~rentalType~block size~other size~unimproved value~\n";
		assertEquals(header
				+ "2/14 Ebden Street, Ainslie ~$550~2~Unit~N/A~N/A~N/A~N/A~\n"
				+ "30 Wakefield Avenue, Ainslie ~$450~3~House~N/A~700~N/A~N/A~\n"
				+ "6 Corroboree Park, Ainslie ~$480~2~Townhouse~N/A~N/A~N/A~N/A~\n", read("Ainslie.txt"));
		assertEquals(header + "15 Kerrigan Street, Aranda ~$610~4~House~N/A~N/A~N/A~N/A~\n", read("Aranda.txt"));
		// A suburb with no rentals still gets a file holding just the header.
		assertEquals(header, read("O_Connor.txt"));
	}

	@Test
	public void agentsRunWritesOneFilePerAgent() throws Exception {
		String log = run("http://www.allhomes.com.au/ah/act/agents", ProgramEntry.AGENT_MODE);

		assertTrue(log, log.endsWith("Finished.\n"));
		assertEquals(new TreeSet<String>(Arrays.asList("Jane Citizen.txt", "Lee Morgan.txt", "Tom Baker.txt")), files());
		// Agent records use the rental layout without the propertyType field.
		String header = "address~rent~bedrooms~rentalType~block size~other size~unimproved value~\n";
		assertEquals(header
				+ "2/14 Ebden Street, Ainslie ~$550~2~N/A~N/A~N/A~N/A~\n"
				+ "30 Wakefield Avenue, Ainslie ~$450~3~N/A~700~N/A~N/A~\n"
				+ "6 Corroboree Park, Ainslie ~$480~2~N/A~N/A~N/A~N/A~\n", read("Jane Citizen.txt"));
		assertEquals(header + "15 Kerrigan Street, Aranda ~$610~4~N/A~N/A~N/A~N/A~\n", read("Lee Morgan.txt"));
		// An agent with no listings gets a file holding just the header.
		assertEquals(header, read("Tom Baker.txt"));
	}

	@Test
	public void unreachableSuburbIsRetriedThenSkipped() throws Exception {
		int logStart = statusText().length();
		Thread run = start("https://www.allhomes.com.au/browse-sale/nsw/", ProgramEntry.SALES_MODE);
		Dialog first = dialog("Connection Time Out");
		click(first, "Retry");
		// Waiting for the first dialog to close stops the next dialog call from finding that same
		// dialog again.
		waitFor("the retry", () -> !first.isShowing());
		click(dialog("Connection Time Out"), "Skip");
		String log = finish(run, logStart);

		// The skipped suburb writes no file, which leaves Braddon.txt as the only output.
		assertTrue(log, log.contains("Suburb Nowhere skiped.\n"));
		assertTrue(log, log.endsWith("Finished.\n"));
		assertEquals(new TreeSet<String>(Arrays.asList("Braddon.txt")), files());
	}
}
