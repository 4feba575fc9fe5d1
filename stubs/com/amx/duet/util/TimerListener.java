/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.util;

public interface TimerListener
{
	public void handleTimerEvent(Timer timer);
}
