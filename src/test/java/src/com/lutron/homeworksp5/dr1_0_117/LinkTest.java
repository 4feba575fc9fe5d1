/*
 * Runs the module end to end over a real TCP link. Each test calls the module, or hands it an
 * advanced command through advanced(), then waits for two lines: the one the Processor prints when
 * a protocol line arrives, and the event line printed by the SDK base class. The module and
 * Processor are created once in connect() and closed in disconnect(). Light level, modes and
 * keypad state therefore carry from one test into the next, and each test marks Printed before
 * acting.
 */
package src.com.lutron.homeworksp5.dr1_0_117;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amx.duet.devicesdk.type.ButtonStatus;
import com.amx.duet.devicesdk.type.LevelRamp;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Example;
import standin.Processor;

/**
 * The jobs over the link, against the processor stand-in on a free loopback port, through the
 * module as the example starts it: light 1 at [1:4:10], keypad 1 at [1:4:1]. One module is shared,
 * since the first connect comes 10 s after reinitialize().
 */
public class LinkTest
{
	private static Processor processor;
	private static LutronHomeworksp5 module;
	/**
	 * Mark taken before the module started, so the login and connection counts cover the whole
	 * session.
	 */
	private static int start;
	/**
	 * Milliseconds from starting the module until the Processor received its login.
	 */
	private static long connectedAfter;

	@BeforeClass
	public static void connect() throws Exception
	{
		// The mark must come before the module starts, or the login lines would fall outside it.
		start = Printed.mark();
		int port = freePort();
		processor = startProcessor(port, "AMX-Duet,DuetInConcert");
		long t0 = System.currentTimeMillis();
		// The third argument is the light address that the example places at index 1.
		module = Example.start(new String[] {"127.0.0.1", String.valueOf(port), "[1:4:10]"});
		module.addKeypadComponent(1, "[1:4:1]");
		// The 15 s wait covers the delayed first connect; the elapsed time is read right after the
		// wait, for connectsAfterTenSecondsAndLogsIn.
		assertTrue(Printed.await(start, "P5 received: AMX-Duet,DuetInConcert", 15000));
		connectedAfter = System.currentTimeMillis() - t0;
		// The vacation state is the later of the two mode states that follow login, so both have
		// arrived once it is seen.
		assertTrue(Printed.await(start, "VACATIONMODESTATE-STOPPED", 10000));
		// the refresh of the components asked at login follows on the receive thread
		Thread.sleep(1000);
	}

	@AfterClass
	public static void disconnect() throws IOException
	{
		module.dispose();
		processor.close();
	}

	/**
	 * Binding port 0 lets the system choose a free port, and closing the socket frees it for the
	 * Processor to bind.
	 */
	static int freePort() throws IOException
	{
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * The Processor serves on its own thread and accepts only the given login text.
	 */
	static Processor startProcessor(int port, String login) throws IOException
	{
		Processor p = new Processor(port, login);
		new Thread(p).start();
		return p;
	}

	static void expect(int mark, String text, long ms) throws InterruptedException
	{
		// Passing the text as the message makes a failed wait name the line it was waiting for.
		assertTrue(text, Printed.await(mark, text, ms));
	}

	private static void expect(int mark, String text) throws InterruptedException
	{
		expect(mark, text, 5000);
	}

	private static void advanced(String text)
	{
		// The text is wrapped as an advanced-command event, as the runtime would deliver it.
		module.handleAdvancedEvent(Example.advanced(text));
	}

	@Test
	public void connectsAfterTenSecondsAndLogsIn()
	{
		// 9500 rather than 10000 leaves room for timer slack in the 10 s connect delay.
		assertTrue(connectedAfter >= 9500);
		// Exactly one online event and one success event show that the first login was not
		// repeated.
		assertEquals(1, Printed.since(start, "processDeviceOnLineEvent: true").size());
		assertEquals(1, Printed.since(start, "processAdvancedEvent: CONNECTION-Successful").size());
		assertTrue(module.isDeviceOnLine());
	}

	@Test
	public void loginLoadsTheDataThenRefreshesOnce()
	{
		// Revision, both modes, time, then the light level and the keypad's enabled and LED states
		// are all asked after login.
		String[] asked = {"OSREV", "VMS", "SMS", "RST2", "RDL,[1:4:10]", "RKES,[1:4:1]", "RKLS,[1:4:1]"};
		for (int i = 0; i < asked.length; i++)
			assertFalse(asked[i], Printed.since(start, "P5 received: " + asked[i]).isEmpty());
		assertTrue(module.isDataInitialized());
		List modes = Printed.since(start, "MODESTATE-");
		// Security state is raised before vacation state.
		assertTrue(((String) modes.get(0)).endsWith("SECURITYMODESTATE-OFF"));
		assertTrue(((String) modes.get(1)).endsWith("VACATIONMODESTATE-STOPPED"));
		assertEquals("Processor 01 O/S Rev : 1.00", module.getFWVersion());
	}

	@Test
	public void lightCommandsReachTheProcessorAndItsLevelsComeBack() throws Exception
	{
		int m = Printed.mark();
		// 128 on the module's 0 to 255 scale goes out as level 50, and the reply for 50 is
		// reported back as 124.
		module.setLightLevel(1, 128, 2);
		expect(m, "P5 received: FADEDIM,50,2,0,[1:4:10]");
		expect(m, "processLightLevelEvent: 1,124");
		assertTrue(module.isLightOn(1));
		// The on event is raised once, on the change from off.
		assertEquals(1, Printed.since(m, "processLightEvent: 1,true").size());
		m = Printed.mark();
		// Level 300 is outside 0 to 255, so it must send nothing: the only FADEDIM after the mark
		// is the one from setLightOn(1, false), at level 0.
		module.setLightLevel(1, 300, 0);
		module.setLightOn(1, false);
		expect(m, "processLightLevelEvent: 1,0");
		assertEquals(1, Printed.since(m, "P5 received: FADEDIM").size());
		assertEquals(1, Printed.since(m, "P5 received: FADEDIM,0,0,0,[1:4:10]").size());
		m = Printed.mark();
		// Cycling from off sends level 100, which comes back as 255.
		module.cycleLight(1);
		expect(m, "P5 received: FADEDIM,100,0,0,[1:4:10]");
		expect(m, "processLightLevelEvent: 1,255");
		assertEquals(255, module.getLightLevel(1));
		m = Printed.mark();
		// The offset is applied to the 255 left by cycleLight, and it goes out as level 49 with
		// the 3 s fade.
		module.adjustLightLevel(1, -128, 3);
		expect(m, "P5 received: FADEDIM,49,3,0,[1:4:10]");
		m = Printed.mark();
		// Raise, lower and stop each send one line; stop goes through the light component itself,
		// and the cached ramp must end as STOP.
		module.setLightLevelRamp(1, LevelRamp.UP);
		module.setLightLevelRamp(1, LevelRamp.DOWN);
		((MyLight) module.getLightComponent(1)).setLightLevelRamp(LevelRamp.STOP);
		expect(m, "P5 received: STOPDIM,[1:4:10]");
		assertEquals(1, Printed.since(m, "P5 received: RAISEDIM,[1:4:10]").size());
		assertEquals(1, Printed.since(m, "P5 received: LOWERDIM,[1:4:10]").size());
		assertEquals(LevelRamp.STOP, module.getLightLevelRamp(1));
	}

	@Test
	public void lightFlashIsSentAndEndsWithTheNextLevel() throws Exception
	{
		int m = Printed.mark();
		// LIGHTFLASH sends FLASHDIM with 100 and 1, and the module raises the flash as ON.
		advanced("LIGHTFLASH-1");
		expect(m, "P5 received: FLASHDIM,100,1,[1:4:10]");
		expect(m, "processAdvancedEvent: DIMMERFLASH-1,ON");
		// A new level on the flashing light ends the flash and raises OFF.
		module.setLightOn(1);
		expect(m, "processAdvancedEvent: DIMMERFLASH-1,OFF");
	}

	@Test
	public void keypadAddedByAdvancedCommandIsAskedAndFound() throws Exception
	{
		int m = Printed.mark();
		// Leading zeros in the address are dropped, so the keypad is added as [1:4:5].
		advanced("LUTRONKEYPADADD-5,[01:004:05]");
		expect(m, "processKeypadComponentAddEvent: 5,[1:4:5]");
		// A newly added keypad has its enabled and LED states asked at once.
		expect(m, "P5 received: RKES,[1:4:5]");
		expect(m, "P5 received: RKLS,[1:4:5]");
		// Button 24 is the last of the keypad's buttons; its RELEASE state shows that the keypad's
		// replies were handled.
		expect(m, "processAdvancedEvent: LUTRONKEYPADBUTTONSTATE-5,24,RELEASE");
		// No mode state follows, so adding a keypad does not cause a full refresh.
		assertEquals(0, Printed.since(m, "MODESTATE-").size());
		// The query by index and the query by address both answer with the same ADDR line, which
		// gives two.
		advanced("?LUTRONKEYPADADDR-5");
		advanced("?LUTRONKEYPADIDX-[1:4:5]");
		assertEquals(2, Printed.since(m, "processAdvancedEvent: LUTRONKEYPADADDR-5,[1:4:5]").size());
		advanced("LUTRONKEYPADREMOVEIDX-5");
		assertEquals(1, Printed.since(m, "processKeypadComponentRemoveEvent: 5,[1:4:5]").size());
	}

	@Test
	public void keypadButtonsGoOutAndComeBackAsStates() throws Exception
	{
		String[] kinds = {"PRESS", "RELEASE", "HOLD", "DOUBLETAP"};
		String[] sent = {"KBP", "KBR", "KBH", "KBDT"};
		for (int i = 0; i < kinds.length; i++)
		{
			int m = Printed.mark();
			// Buttons 3 to 6 are used, one per kind, and each test line names the command word the
			// module should send.
			advanced("LUTRONKEYPAD" + kinds[i] + "-1," + (i + 3));
			expect(m, "P5 received: " + sent[i] + ",[1:4:1]," + (i + 3));
			expect(m, "processAdvancedEvent: LUTRONKEYPADBUTTONSTATE-1," + (i + 3) + "," + kinds[i]);
		}
		// Button 5 got HOLD in the loop and keeps that state after it.
		assertEquals(HomeWorksP5ButtonState.HOLD, module.getHomeWorksP5KeypadComponent(1).getButtonState(5));
	}

	@Test
	public void keypadLedsAreSetAndReported() throws Exception
	{
		int m = Printed.mark();
		// BLINK goes out as state 2 and is reported back as BLINK.
		module.getHomeWorksP5KeypadComponent(1).setButtonStatus(3, ButtonStatus.BLINK);
		expect(m, "P5 received: SETLED,[1:4:1],3,2");
		expect(m, "processAdvancedEvent: LUTRONKEYPADLEDUPDATE-1,3,BLINK");
		// A raw SETLED sent by pass-through is also reported, so LED updates follow what the
		// processor answers and not only what the module sent.
		module.passThru("SETLED,[1:4:1],4,1".getBytes());
		expect(m, "processAdvancedEvent: LUTRONKEYPADLEDUPDATE-1,4,ON");
		advanced("?LUTRONKEYPADLEDUPDATE-1,3");
		assertEquals(2, Printed.since(m, "LUTRONKEYPADLEDUPDATE-1,3,BLINK").size());
		// Three updates in all: BLINK from the event, BLINK again from the query, and ON for
		// button 4.
		assertEquals(3, Printed.since(m, "LUTRONKEYPADLEDUPDATE-1,").size());
	}

	@Test
	public void keypadIsDisabledAndEnabled() throws Exception
	{
		int m = Printed.mark();
		advanced("LUTRONKEYPADDISABLE-1");
		expect(m, "P5 received: RKES,[1:4:1]");
		List received = Printed.since(m, "P5 received: ");
		// KD must be followed directly by RKES, so the module asks for the enabled state right
		// after disabling.
		assertTrue(received.indexOf("P5 received: KD,[1:4:1]") == received.indexOf("P5 received: RKES,[1:4:1]") - 1);
		expect(m, "processAdvancedEvent: LUTRONKEYPADENABLEDSTATE-1,DISABLED");
		advanced("?LUTRONKEYPADENABLED-1");
		// The query raises the cached DISABLED state a second time.
		assertEquals(2, Printed.since(m, "LUTRONKEYPADENABLEDSTATE-1,DISABLED").size());
		advanced("LUTRONKEYPADENABLE-1");
		expect(m, "P5 received: KE,[1:4:1]");
		expect(m, "processAdvancedEvent: LUTRONKEYPADENABLEDSTATE-1,ENABLED");
	}

	@Test
	public void vacationModeIsSetReportedAndPolled() throws Exception
	{
		int m = Printed.mark();
		advanced("VACATIONMODESTATE-RECORD");
		expect(m, "P5 received: VMR");
		expect(m, "processAdvancedEvent: VACATIONMODESTATE-RECORD");
		advanced("?VACATIONMODESTATE");
		assertEquals(2, Printed.since(m, "VACATIONMODESTATE-RECORD").size());
		advanced("VACATIONMODESTATE-PLAY");
		expect(m, "processAdvancedEvent: VACATIONMODESTATE-PLAY");
		advanced("VACATIONMODESTATE-STOP");
		expect(m, "P5 received: VMD");
		expect(m, "processAdvancedEvent: VACATIONMODESTATE-STOPPED");
		m = Printed.mark();
		// A fresh mark and a 12 s wait check that VMS arrives without being asked, so the vacation
		// state is polled.
		expect(m, "P5 received: VMS", 12000);
	}

	@Test
	public void securityModeIsSetReportedAndPolled() throws Exception
	{
		int m = Printed.mark();
		advanced("SECURITYMODESTATE-ON");
		expect(m, "P5 received: SMB");
		expect(m, "processAdvancedEvent: SECURITYMODESTATE-ON");
		advanced("?SECURITYMODESTATE");
		assertEquals(2, Printed.since(m, "SECURITYMODESTATE-ON").size());
		advanced("SECURITYMODESTATE-OFF");
		expect(m, "P5 received: SMT");
		expect(m, "processAdvancedEvent: SECURITYMODESTATE-OFF");
		m = Printed.mark();
		// Likewise SMS arrives unprompted within 12 s.
		expect(m, "P5 received: SMS", 12000);
	}

	@Test
	public void clockIsSetOnTheProcessor() throws Exception
	{
		int m = Printed.mark();
		// Calendar months count from 0, so 11 is December; the date goes out as sd,12/24/2026, and
		// the time goes out as st,7:05:09 with the hour unpadded.
		module.setDeviceDateTime(new GregorianCalendar(2026, 11, 24, 7, 5, 9).getTime());
		expect(m, "P5 received: sd,12/24/2026");
		expect(m, "P5 received: st,7:05:09");
	}

	@Test
	public void passThruReachesTheProcessorAndPassBackRaisesWhatComesBack() throws Exception
	{
		// Pass-back is read from this property, so it is on only for this test and is cleared in
		// finally.
		System.setProperty("duet.passback", "true");
		try
		{
			int m = Printed.mark();
			module.passThru("RDL,[1:4:10]".getBytes());
			expect(m, "P5 received: RDL,[1:4:10]");
			// Only the prefix is matched, because the level in the reply depends on earlier tests.
			expect(m, "processPassBackEvent: DL, [1:4:10], ");
		}
		finally
		{
			System.clearProperty("duet.passback");
		}
	}

	@Test
	public void keypadMonitoringIsFollowedByDimmerMonitoring() throws Exception
	{
		int m = Printed.mark();
		// Sending KBMON by pass-through also makes the module send dlmon.
		module.passThru("KBMON".getBytes());
		expect(m, "P5 received: KBMON");
		expect(m, "P5 received: dlmon");
	}
}
