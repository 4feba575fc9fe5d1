/*
 * Checks that each static builder on HomeWorksP5Commands returns the exact protocol line for its
 * arguments, with no module or link involved. Commands that target a device put the address after
 * the command word; those without arguments return the bare word.
 */
package src.com.lutron.homeworksp5.dr1_0_117;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandsTest
{
	@Test
	public void eachCommandBuildsItsProtocolLine()
	{
		// One address is shared by every addressed command so that only the command word and the
		// argument order differ between lines.
		String a = "[1:4:10]";
		// FADEDIM is the one command here whose numbers (75, 2, 0) come before the address; the
		// button commands put the address first and the button number last.
		assertEquals("FADEDIM,75,2,0,[1:4:10]", HomeWorksP5Commands.sendDimmerToLevel(a, 75, 2, 0));
		assertEquals("KBP,[1:4:10],4", HomeWorksP5Commands.sendButtonPress(a, 4));
		assertEquals("KBR,[1:4:10],4", HomeWorksP5Commands.sendButtonRelease(a, 4));
		assertEquals("KBH,[1:4:10],4", HomeWorksP5Commands.sendButtonHold(a, 4));
		assertEquals("KBDT,[1:4:10],4", HomeWorksP5Commands.sendButtonDoubletap(a, 4));
		assertEquals("RAISEDIM,[1:4:10]", HomeWorksP5Commands.sendRaiseDimmer(a));
		assertEquals("LOWERDIM,[1:4:10]", HomeWorksP5Commands.sendLowerDimmer(a));
		assertEquals("STOPDIM,[1:4:10]", HomeWorksP5Commands.sendStopDimmer(a));
		assertEquals("FLASHDIM,100,1,[1:4:10]", HomeWorksP5Commands.sendFlashDimmer(a, 100, 1));
		assertEquals("STOPFLASH,[1:4:10]", HomeWorksP5Commands.sendStopFlashDimmer(a));
		assertEquals("RDL,[1:4:10]", HomeWorksP5Commands.sendGetDimmerLevel(a));
		assertEquals("RKLS,[1:4:10]", HomeWorksP5Commands.sendGetKeypadLEDState(a));
		assertEquals("RKES,[1:4:10]", HomeWorksP5Commands.sendGetKeypadEnabledState(a));
		assertEquals("KE,[1:4:10]", HomeWorksP5Commands.sendSetKeypadEnabled(a));
		assertEquals("KD,[1:4:10]", HomeWorksP5Commands.sendSetKeypadDisabled(a));
		// Both revision builders must give the same OSREV line.
		assertEquals("OSREV", HomeWorksP5Commands.sendGetOSRev());
		assertEquals("OSREV", HomeWorksP5Commands.sendGetOSRevision());
		assertEquals("SMB", HomeWorksP5Commands.sendBeginSecurityMode());
		assertEquals("SMT", HomeWorksP5Commands.sendTerminateSecurityMode());
		assertEquals("SMS", HomeWorksP5Commands.sendGetSecurityModeState());
		assertEquals("VMS", HomeWorksP5Commands.sendGetVacationModeState());
		assertEquals("VMR", HomeWorksP5Commands.sendVacationModeRecord());
		assertEquals("VMP", HomeWorksP5Commands.sendVacationModePlayback());
		assertEquals("VMD", HomeWorksP5Commands.sendVacationModeDisable());
		assertEquals("RST2", HomeWorksP5Commands.sendGetSystemTime());
	}

	@Test
	public void ledCommandCarriesTheAskedState()
	{
		// The asked state is copied unchanged as the last field, so 0 and 2 give two different
		// lines for the same button 3.
		assertEquals("SETLED,[1:4:1],3,0", HomeWorksP5Commands.sendLedToState("[1:4:1]", 3, 0));
		assertEquals("SETLED,[1:4:1],3,2", HomeWorksP5Commands.sendLedToState("[1:4:1]", 3, 2));
	}
}
