/*
 * Runs the module through connection failures and shutdown against a standin.Processor, with each
 * test on its own free loopback port and its own module so that no link state leaks between tests.
 * Outcomes are judged only by the lines printed on standard output and error. A Printed mark is
 * taken just before each action, so lines from earlier tests are never counted.
 */
package src.com.lutron.homeworksp5.dr1_0_117;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Properties;

import org.junit.Test;

import standin.Example;
import standin.Processor;

/**
 * The link's error paths and its end, each with its own processor stand-in and module.
 */
public class LinkFaultTest
{
	/**
	 * Starts the module the way the example does and waits until it reports online; the 15 s wait
	 * allows for the delay before the first connect.
	 */
	private static LutronHomeworksp5 connected(int port) throws Exception
	{
		// The mark is taken before start so that the online line of this connect is found.
		int m = Printed.mark();
		LutronHomeworksp5 module = Example.start(new String[] {"127.0.0.1", String.valueOf(port)});
		LinkTest.expect(m, "processDeviceOnLineEvent: true", 15000);
		return module;
	}

	@Test
	public void withoutAnIpAddressNothingStarts() throws Exception
	{
		// Level 2 lets log lines up to level 2 be printed, while the default is 1; clearing it in
		// finally keeps the default for later tests.
		System.setProperty("duet.debug", "2");
		try
		{
			int m = Printed.mark();
			// No IP-Address property is set, so the module reads an empty address and must not try
			// to connect.
			new LutronHomeworksp5(null, null, new Properties()).reinitialize();
			assertEquals(1, Printed.since(m, "Unable to connect. No IP address specified!").size());
			assertEquals(0, Printed.since(m, "Attempting to connect").size());
		}
		finally
		{
			System.clearProperty("duet.debug");
		}
	}

	@Test
	public void wrongLoginStartsAFreshConnectCycle() throws Exception
	{
		int port = LinkTest.freePort();
		// This Processor accepts a different login text from the one the module sends, so the
		// login is refused.
		Processor processor = LinkTest.startProcessor(port, "someone-else");
		LutronHomeworksp5 module = new LutronHomeworksp5(null, null, new Properties());
		module.setProperty("IP-Address", "127.0.0.1");
		module.setProperty("port", String.valueOf(port));
		int m = Printed.mark();
		module.reinitialize();
		LinkTest.expect(m, "P5 received: AMX-Duet,DuetInConcert", 15000);
		// A second mark taken after the first login line means the next expect can only pass on a
		// new login attempt, which is what proves that a fresh connect cycle started.
		int again = Printed.mark();
		LinkTest.expect(again, "P5 received: AMX-Duet,DuetInConcert", 15000);
		// Across both attempts the module never went online.
		assertEquals(0, Printed.since(m, "processDeviceOnLineEvent: true").size());
		module.dispose();
		processor.close();
	}

	@Test
	public void lostLinkGoesOfflineAndConnectsAgainWhenTheProcessorIsBack() throws Exception
	{
		int port = LinkTest.freePort();
		Processor processor = LinkTest.startProcessor(port, "AMX-Duet,DuetInConcert");
		LutronHomeworksp5 module = connected(port);
		int m = Printed.mark();
		// Closing the Processor drops the link; the module must see this and report offline within
		// 5 s.
		processor.close();
		LinkTest.expect(m, "processDeviceOnLineEvent: false", 5000);
		// A new Processor on the same port lets the module connect again, and 20 s covers the
		// reconnect delay.
		processor = LinkTest.startProcessor(port, "AMX-Duet,DuetInConcert");
		LinkTest.expect(m, "processDeviceOnLineEvent: true", 20000);
		module.dispose();
		processor.close();
	}

	@Test
	public void disposeStopsTheLinkForGood() throws Exception
	{
		int port = LinkTest.freePort();
		Processor processor = LinkTest.startProcessor(port, "AMX-Duet,DuetInConcert");
		LutronHomeworksp5 module = connected(port);
		int m = Printed.mark();
		module.dispose();
		LinkTest.expect(m, "processDeviceOnLineEvent: false", 5000);
		// 12 s is longer than the delay before a connect, so any reconnect after dispose would
		// have shown another login line.
		Thread.sleep(12000);
		assertEquals(0, Printed.since(m, "P5 received: AMX-Duet,DuetInConcert").size());
		assertFalse(module.isDeviceOnLine());
		processor.close();
	}
}
