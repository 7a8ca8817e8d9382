/*
 * Each test runs against an in-memory LDAP directory that is started before it and shut down after
 * it, loaded from an LDIF file and listening on the port in WileyLDAPServiceImpl.ldapUrl. Tests
 * call the LDAPTest and ContactDTO programs through printed, which captures standard output, and
 * match the captured text against fixed fragments. Other tests call WileyLDAPServiceImpl directly
 * and compare the returned objects or XML strings. Failures are forced by shutting the server down
 * or by swapping the static baseName, and the XML checks cover how the trace text is embedded.
 */
package com.bratezo.util.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Runs the lookups, the two programs and the trace text against UnboundID's in-memory directory,
 * loaded from stubs/directory.ldif on the port that the shipped ldap.properties names.
 */
public class LDAPServiceTest
{
	/**
	 * Expected output ends in the platform line separator, because println writes that rather than
	 * a bare newline.
	 */
	static final String NL = System.getProperty("line.separator");
	static final String JDOE = "Person=[ User Id = jdoe User Name = John Doe,Jws object Id = JWS-1001, mail = jdoe@exam ]";
	static final String JDOE_XML = "<ContactDTO>\t <uid>jdoe</uid>\t <jwsObjId>JWS-1001</jwsObjId>\t <name>John Doe</name>"
			+ "\t <mail>jdoe@exam</mail>\t <error is_present=\"false\">\t <stack><![CDATA[]]></stack></error></ContactDTO>";
	/**
	 * The fragment stops right after the opening quote of is_present, so FAILED_XML and
	 * NO_MATCH_XML can each append their own flag value and the rest of the document.
	 */
	static final String EMPTY_XML = "<ContactDTO>\t <uid></uid>\t <jwsObjId></jwsObjId>\t <name></name>\t <mail></mail>\t <error is_present=\"";
	/**
	 * The fragment ends partway through a javax.naming class name, so a test can append the exact
	 * exception type or check only this prefix.
	 */
	static final String FAILED_XML = EMPTY_XML + "true\">\t <stack><![CDATA[LDAP Exception:-javax.naming.";
	static final String NO_MATCH_XML = EMPTY_XML + "false\">\t <stack><![CDATA[]]></stack></error></ContactDTO>";

	/**
	 * Unlike Runnable, this interface lets lambdas passed to printed call methods that throw
	 * checked exceptions.
	 */
	interface Job
	{
		void run() throws Exception;
	}

	InMemoryDirectoryServer server;

	@Before
	public void startDirectory() throws Exception
	{
		// The server's base DN is read from the service's static field, so the service searches
		// the same tree the LDIF populates.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(WileyLDAPServiceImpl.baseName);
		// A null schema turns off schema checking, so the LDIF entries and the entry added in
		// contactBySSOUID are accepted without attribute definitions.
		config.setSchema(null);
		// The port is parsed from the service's URL so that the service connects to this listener.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", new URI(WileyLDAPServiceImpl.ldapUrl).getPort()));
		server = new InMemoryDirectoryServer(config);
		// Passing true clears any existing entries before the import.
		server.importFromLDIF(true, "stubs/directory.ldif");
		server.startListening();
	}

	@After
	public void stopDirectory()
	{
		server.shutDown(true);
	}

	/**
	 * Swaps System.out for a UTF-8 buffer and restores the original in finally even when the job
	 * throws, so output from later tests still reaches the console.
	 */
	static String printed(Job job) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			job.run();
		}
		finally {
			System.setOut(out);
		}
		return bytes.toString("UTF-8");
	}

	@Test
	public void contactBySSOUID() throws Exception
	{
		assertTrue(printed(() -> LDAPTest.getContactDetailsBySSOUID("jdoe")).contains(" ContactDTO  for  UID : jdoe  " + JDOE));
		// An unknown uid prints null followed by the line separator, which shows the lookup
		// returns null rather than an empty contact.
		assertTrue(printed(() -> LDAPTest.getContactDetailsBySSOUID("nobody")).contains(" ContactDTO  for  UID : nobody  null" + NL));
		// This entry has no mail or JWS id, and toString shows both as empty values rather than
		// null.
		server.add("dn: uid=nomail,dc=example,dc=com", "objectClass: person", "uid: nomail", "name: No Mail");
		assertEquals("Person=[ User Id = nomail User Name = No Mail,Jws object Id = , mail =  ]", new WileyLDAPServiceImpl().getContactDetailsBySSOUID("nomail").toString());
	}

	@Test
	public void contactByMailId() throws Exception
	{
		assertTrue(printed(() -> LDAPTest.getContactDetailsByMailId("jdoe@exam")).contains(" ContactDTO  for  Mail Id : jdoe@exam  " + JDOE));
		assertTrue(printed(() -> LDAPTest.getContactDetailsByMailId("nobody@exam")).contains(" ContactDTO  for  Mail Id : nobody@exam  null" + NL));
	}

	@Test
	public void contactAsXMLBySSOUID() throws Exception
	{
		assertTrue(printed(() -> LDAPTest.getContactDetailsAsXMLStringBySSOUID("jdoe")).contains(" XML Format User Details for  User Id : jdoe  " + JDOE_XML + NL));
		// A lookup with no match still returns an empty document with is_present set to false, not
		// null.
		assertEquals(NO_MATCH_XML, new WileyLDAPServiceImpl().getContactDetailsAsXMLStringBySSOUID("nobody"));
	}

	@Test
	public void contactAsXMLByMailId() throws Exception
	{
		assertTrue(printed(() -> LDAPTest.getContactDetailsAsXMLStringByMailId("jdoe@exam")).contains(" XML Format User Details for  Mail Id : jdoe@exam  " + JDOE_XML + NL));
		assertEquals(NO_MATCH_XML, new WileyLDAPServiceImpl().getContactDetailsAsXMLStringByMailId("nobody@exam"));
	}

	@Test
	public void ldapTestProgramLooksUpWithoutPrintingTheXML() throws Exception
	{
		String out = printed(() -> LDAPTest.main(new String[0]));
		assertTrue(out.contains("LDAP Context created successfully....."));
		assertTrue(out.contains("LDAP Context and resultset closed successfully....."));
		// The program performs its lookups and opens and closes the context, but prints no contact
		// output and no exception.
		assertFalse(out.contains("ContactDTO"));
		assertFalse(out.contains("Exception"));
	}

	@Test
	public void ldapTestProgramWithNoDirectoryReportsNamingException() throws Exception
	{
		server.shutDown(true);
		// With the directory already shut down, the first thing main prints is the NamingException
		// label followed by the line separator.
		assertTrue(printed(() -> LDAPTest.main(new String[0])).startsWith("NamingException : " + NL));
	}

	@Test
	public void contactDTOProgramKeepsTheStackLinesInCDATA() throws Exception
	{
		String out = printed(() -> ContactDTO.main(new String[0]));
		// ContactDTO.main prints XML whose CDATA section holds a fixed trace text, and its line
		// breaks are written as bare newlines.
		assertTrue(out.startsWith("XML - " + EMPTY_XML + "true\">\t <stack><![CDATA[Feb 26, 2012 5:01:32 PM "));
		assertTrue(out.contains("Connection abort vmcid: OMG minor code: 8 completed: Maybe\nat sun.reflect."));
		assertTrue(out.endsWith("at $Proxy24.connectionAbort(Unknown Source) ]]></stack></error></ContactDTO>" + NL));
	}

	@Test
	public void customStackTraceListsOnlyTheThrowablesOwnFrames()
	{
		Exception cause = new IllegalStateException("cause");
		Exception thrown = new Exception("boom", cause);
		StackTraceElement first = new StackTraceElement("a.B", "c", "B.java", 1);
		StackTraceElement second = new StackTraceElement("d.E", "f", "E.java", 2);
		thrown.setStackTrace(new StackTraceElement[] { first, second });
		// The cause is absent from the result, which is the prefix and the throwable's toString
		// followed by one line per frame.
		assertEquals("LDAP Exception:-java.lang.Exception: boom" + NL + first + NL + second + NL, LDAPUtil.getCustomStackTrace(thrown));
	}

	@Test
	public void filterMetacharactersMatchLiterally() throws Exception
	{
		// The asterisk and parentheses are matched literally, so no entry matches and each lookup
		// returns null.
		assertNull(new WileyLDAPServiceImpl().getContactDetailsBySSOUID("j*"));
		assertNull(new WileyLDAPServiceImpl().getContactDetailsByMailId("*(uid=jdoe)"));
	}

	@Test
	public void failedXMLLookupsReportTheTraceInsideTheText() throws Exception
	{
		String baseName = WileyLDAPServiceImpl.baseName;
		// The static base is shared with later tests, so it is restored in finally even if the
		// assertion fails.
		WileyLDAPServiceImpl.baseName = "dc=missing";
		try {
			assertTrue(new WileyLDAPServiceImpl().getContactDetailsAsXMLStringBySSOUID("jdoe").startsWith(FAILED_XML + "NameNotFoundException"));
		}
		finally {
			WileyLDAPServiceImpl.baseName = baseName;
		}
		// The service is created while the server is still up, and only the later lookup meets the
		// closed connection.
		LDAPService service = new WileyLDAPServiceImpl();
		server.shutDown(true);
		// JNDI reports the closed connection as a CommunicationException or a plain NamingException.
		String xml = service.getContactDetailsAsXMLStringByMailId("jdoe@exam");
		assertTrue(xml.startsWith(FAILED_XML) && xml.contains("closed"));
	}
}
