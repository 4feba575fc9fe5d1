/*
 * Feeds processor replies straight into doProcessRxData, and advanced commands into
 * handleAdvancedEvent, on a module with no link, then counts the event lines the SDK base class
 * prints. setUp builds a fresh module with light 1 and keypad 2, simulates a successful login and
 * answers the only keypad so the module is already initialised. It then marks Printed so each test
 * counts only its own events.
 */
package src.com.lutron.homeworksp5.dr1_0_117;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amx.duet.devicesdk.component.KeypadComponentEvent;
import com.amx.duet.devicesdk.type.ButtonStatus;

import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import standin.Example;

/**
 * The jobs that need no link: processor replies handed to doProcessRxData, components, and the
 * advanced commands that the module answers itself. Light 1 sits at [1:4:10], keypad 2 at [1:4:1].
 */
public class ModuleTest
{
	private LutronHomeworksp5 module;
	/**
	 * Mark taken at the end of setUp; events() counts from it.
	 */
	private int mark;

	@Before
	public void setUp()
	{
		// Calling mark() loads Printed, whose static block captures standard output and error
		// before the module prints anything.
		Printed.mark();
		module = new LutronHomeworksp5(null, null, new Properties());
		// Given with leading zeros; replies address the light as [1:4:10].
		module.addLightComponent(1, "[01:004:10]");
		module.addKeypadComponent(2, "[1:4:1]");
		rx("login successful\r\n");
		// the last address asked after login answers: data initialised
		rx("KLS, [1:4:1], 000000000000000000000000\r\n");
		mark = Printed.mark();
	}

	private void rx(String text)
	{
		// Replies are CRLF-terminated lines, and one call may carry several of them, as a single
		// read would.
		byte[] data = text.getBytes();
		module.doProcessRxData(data, data.length);
	}

	private void advanced(String text)
	{
		module.handleAdvancedEvent(Example.advanced(text));
	}

	private List events(String text)
	{
		return Printed.since(mark, text);
	}

	@Test
	public void loginSuccessGoesOnlineAndInitialisesWhenTheLastAskedAddressAnswers()
	{
		// A separate module with two keypads checks that the data is initialised only when the
		// last keypad asked, [1:4:3], answers, not the first.
		module = new LutronHomeworksp5(null, null, new Properties());
		module.addKeypadComponent(1, "[1:4:2]");
		module.addKeypadComponent(2, "[1:4:3]");
		mark = Printed.mark();
		rx("login successful\r\n");
		assertEquals(1, events("processDeviceOnLineEvent: true").size());
		assertEquals(1, events("processAdvancedEvent: CONNECTION-Successful").size());
		rx("KLS, [1:4:2], 000000000000000000000000\r\n");
		assertFalse(module.isDataInitialized());
		rx("KLS, [1:4:3], 000000000000000000000000\r\n");
		assertTrue(module.isDataInitialized());
		assertEquals(1, events("processDataInitializedEvent: true").size());
	}

	@Test
	public void withoutComponentsTheTimeReplyInitialises()
	{
		module = new LutronHomeworksp5(null, null, new Properties());
		rx("login successful\r\n");
		assertFalse(module.isDataInitialized());
		// With no components to ask, the time reply is what completes initialisation.
		rx("Processor Time: 12:00:00\r\n");
		assertTrue(module.isDataInitialized());
	}

	@Test
	public void timeReplyInTheSameReadLeavesTheNextMessageWhole()
	{
		// Three replies in one read: the KLS after the time reply must still be parsed whole,
		// setting button 1 to ON.
		rx("DL, [1:4:10], 50\r\nProcessor Time: 12:00:00\r\nKLS, [1:4:1], 111000000000000000000000\r\n");
		assertEquals(ButtonStatus.ON, module.getHomeWorksP5KeypadComponent(2).getButtonStatus(1));
	}

	@Test
	public void firmwareReplyIsKept()
	{
		rx("Processor 01 O/S Rev : 1.00.31\r\n");
		assertEquals("Processor 01 O/S Rev : 1.00.31", module.getFWVersion());
	}

	@Test
	public void dimmerLevelRaisesOnOffOncePerChangeAndEachLevel()
	{
		// [01:04:10] matches light 1 after normalising; 50 is reported as 124 and 60 as 153, while
		// the on event is raised only once across both replies.
		rx("DL, [01:04:10], 50\r\n");
		rx("DL, [1:4:10], 60\r\n");
		assertEquals(1, events("processLightEvent: 1,true").size());
		assertEquals(1, events("processLightLevelEvent: 1,124").size());
		assertEquals(153, module.getLightLevel(1));
		assertTrue(module.isLightOn(1));
		// Level 0 raises the off event.
		rx("DL, [1:4:10], 0\r\n");
		assertEquals(1, events("processLightEvent: 1,false").size());
		assertFalse(module.isLightOn(1));
	}

	@Test
	public void lightAtIndexZeroTakesTheReportedLevel()
	{
		// Index 0 is a usable light index, and reported level 100 becomes 255.
		module.addLightComponent(0, "[1:4:12]");
		rx("DL, [1:4:12], 100\r\n");
		assertEquals(255, module.getLightLevel(0));
	}

	@Test
	public void flashReplyStartsAndTheNextLevelEndsTheFlash()
	{
		// A FLASH reply raises flash ON and counts as the light being on.
		rx("DL, [1:4:10], FLASH\r\n");
		assertEquals(1, events("processAdvancedEvent: DIMMERFLASH-1,ON").size());
		assertTrue(module.isLightOn(1));
		rx("DL, [1:4:10], 40\r\n");
		assertEquals(1, events("processAdvancedEvent: DIMMERFLASH-1,OFF").size());
	}

	@Test
	public void keypadLedStringRaisesEachChangedLedAndDropsAWrongLength()
	{
		// One digit per button for 24 buttons: 1 makes button 1 ON and 2 makes button 3 BLINK. The
		// identical second string changes nothing, so no further updates are raised.
		rx("KLS, [1:4:1], 102000000000000000000000\r\n");
		rx("KLS, [1:4:1], 102000000000000000000000\r\n");
		assertEquals(1, events("LUTRONKEYPADLEDUPDATE-2,1,ON").size());
		assertEquals(1, events("LUTRONKEYPADLEDUPDATE-2,3,BLINK").size());
		assertEquals(2, events("LUTRONKEYPADLEDUPDATE").size());
		assertEquals(ButtonStatus.ON, module.getHomeWorksP5KeypadComponent(2).getButtonStatus(1));
		// A 4-digit string is rejected with a log line and raises no updates.
		rx("KLS, [1:4:1], 0000\r\n");
		assertEquals(1, events("Invalid button status bitmap string").size());
		assertEquals(2, events("LUTRONKEYPADLEDUPDATE").size());
	}

	@Test
	public void keypadEnabledStateIsRaisedOnChange()
	{
		// The state is raised only on change, so the repeated disabled reply adds nothing.
		rx("KES, [1:4:1], disabled\r\n");
		rx("KES, [1:4:1], disabled\r\n");
		assertEquals(1, events("LUTRONKEYPADENABLEDSTATE-2,DISABLED").size());
		rx("KES, [1:4:1], enabled\r\n");
		assertEquals(1, events("LUTRONKEYPADENABLEDSTATE-2,ENABLED").size());
	}

	@Test
	public void keypadButtonRepliesRaiseButtonStates()
	{
		// Four button replies in one read each raise their own state.
		rx("KBP, [1:4:1], 5\r\nKBH, [1:4:1], 6\r\nKBDT, [1:4:1], 7\r\nKBR, [1:4:1], 8\r\n");
		assertEquals(1, events("LUTRONKEYPADBUTTONSTATE-2,5,PRESS").size());
		assertEquals(1, events("LUTRONKEYPADBUTTONSTATE-2,6,HOLD").size());
		assertEquals(1, events("LUTRONKEYPADBUTTONSTATE-2,7,DOUBLETAP").size());
		assertEquals(1, events("LUTRONKEYPADBUTTONSTATE-2,8,RELEASE").size());
		assertEquals(HomeWorksP5ButtonState.HOLD, module.getHomeWorksP5KeypadComponent(2).getButtonState(6));
	}

	@Test
	public void keypadHandsAButtonStatusEventOnAsAStatusEvent()
	{
		// The event is passed on as a button status event, never as a button state event.
		module.getHomeWorksP5KeypadComponent(2).processButtonStatusEvent(new KeypadComponentEvent(this, "[1:4:1]", 2));
		assertEquals(1, events("processButtonStatusEvent: 2,[1:4:1]").size());
		assertEquals(0, events("processButtonStateEvent").size());
	}

	@Test
	public void modeRepliesRaiseTheStateOnChange()
	{
		// The repeated playing reply raises PLAY once.
		rx("Vacation mode playing\r\nVacation mode playing\r\n");
		assertEquals(1, events("VACATIONMODESTATE-PLAY").size());
		rx("Vacation mode recording\r\nVacation mode stopped\r\n");
		assertEquals(1, events("VACATIONMODESTATE-RECORD").size());
		assertEquals(1, events("VACATIONMODESTATE-STOPPED").size());
		// Both the begin and active replies mean ON, so ON is raised only once.
		rx("Security mode begin\r\nSecurity mode active\r\n");
		assertEquals(1, events("SECURITYMODESTATE-ON").size());
		rx("Security mode terminated\r\n");
		assertEquals(1, events("SECURITYMODESTATE-OFF").size());
	}

	@Test
	public void lightComponentsAreFoundByNormalisedAddress()
	{
		// Index 3 is stored under the normalised address [1:4:11], and the count of 2 includes
		// light 1 from setUp.
		assertTrue(module.addLightComponent(3, "[01:004:011]"));
		assertEquals(1, events("processLightComponentAddEvent: 3,[1:4:11]").size());
		assertEquals(3, module.getLightComponentIndex("[1:04:11]"));
		assertEquals("[1:4:11]", module.getLightComponentAddress(3));
		assertEquals(2, module.getLightComponentCount());
		// Removal by an address with extra zeros still finds the light.
		assertTrue(module.removeLightComponent("[001:4:11]"));
		assertEquals(1, events("processLightComponentRemoveEvent: 3,[1:4:11]").size());
		// An unknown address gives Integer.MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, module.getLightComponentIndex("[1:4:11]"));
		assertNull(module.getLightComponent(3));
		assertTrue(module.removeLightComponent(1));
		// Removing an index that is already gone returns false.
		assertFalse(module.removeLightComponent(1));
		assertEquals(0, module.getLightComponentCount());
	}

	@Test
	public void keypadQueriesAndRemovalsAnswerWithoutTheProcessor()
	{
		advanced("?LUTRONKEYPADADDR-2");
		// The command word is accepted in lower case, and the address is normalised before the
		// lookup.
		advanced("?lutronkeypadidx-[01:004:01]");
		assertEquals(2, events("processAdvancedEvent: LUTRONKEYPADADDR-2,[1:4:1]").size());
		advanced("?LUTRONKEYPADENABLED-2");
		// Keypad 2 reports ENABLED because it has had no disabled reply.
		assertEquals(1, events("LUTRONKEYPADENABLEDSTATE-2,ENABLED").size());
		advanced("?LUTRONKEYPADLEDUPDATE-2,3");
		// LED 3 is OFF from the all-zero string answered in setUp.
		assertEquals(1, events("LUTRONKEYPADLEDUPDATE-2,3,OFF").size());
		advanced("LUTRONKEYPADREMOVEADDR-[01:4:1]");
		assertEquals(1, events("processKeypadComponentRemoveEvent: 2,[1:4:1]").size());
		assertEquals(0, module.getKeypadComponentCount());
		advanced("LUTRONKEYPADADD-4,[1:4:5]");
		assertEquals(1, events("processKeypadComponentAddEvent: 4,[1:4:5]").size());
		advanced("LUTRONKEYPADREMOVEIDX-4");
		assertEquals(1, events("processKeypadComponentRemoveEvent: 4,[1:4:5]").size());
		// The removed index answers nothing, so the ADDR count stays at 2.
		advanced("?LUTRONKEYPADADDR-4");
		assertEquals(2, events("LUTRONKEYPADADDR-").size());
		module.addKeypadComponent(5, "[01:004:006]");
		assertEquals(5, module.getKeypadComponentIndex("[1:04:6]"));
		// The KLS reply of a keypad added after login keeps the data initialised and sets button 1
		// to ON.
		rx("KLS, [1:4:6], 100000000000000000000000\r\n");
		assertTrue(module.isDataInitialized());
		assertEquals(ButtonStatus.ON, module.getHomeWorksP5KeypadComponent(5).getButtonStatus(1));
	}

	@Test
	public void unrecognisedAdvancedCommandIsOnlyLogged()
	{
		// DIMMERFLASH is a name the module raises, not one it accepts as a command, so it is only
		// logged and no event follows.
		advanced("DIMMERFLASH-1,ON");
		assertEquals(1, events("Unrecognized Advanced Command.").size());
		assertEquals(0, events("process").size());
	}

	@Test
	public void refreshRaisesEveryCachedStateThenTheModes()
	{
		// refresh() raises every cached state again: the light's level and ramp, the keypad's
		// enabled state, and 24 LED and 24 button states. The two mode states come last, security
		// before vacation.
		module.refresh();
		assertEquals(1, events("processLightLevelEvent: 1,0").size());
		assertEquals(1, events("processLightLevelRampEvent: 1,STOP").size());
		assertEquals(1, events("LUTRONKEYPADENABLEDSTATE-2,ENABLED").size());
		assertEquals(24, events("LUTRONKEYPADLEDUPDATE-2,").size());
		assertEquals(24, events("LUTRONKEYPADBUTTONSTATE-2,").size());
		List all = Printed.since(mark, "");
		assertTrue(((String) all.get(all.size() - 2)).endsWith("SECURITYMODESTATE-OFF"));
		assertTrue(((String) all.get(all.size() - 1)).endsWith("VACATIONMODESTATE-STOPPED"));
	}

	@Test
	public void defaultLightAndKeypadAreLeftToTheBase()
	{
		// Replies for indexed components leave the default light and keypad untouched, so these
		// calls still give the base class's answers.
		rx("DL, [1:4:10], 100\r\nKBP, [1:4:1], 1\r\n");
		assertFalse(module.isLightOn());
		assertEquals(0, module.getLightLevel());
		assertNull(module.getButtonState(1));
		assertEquals(ButtonStatus.INVALID, module.getButtonStatus(1));
	}
}
