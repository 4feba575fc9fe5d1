/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.core.master.netlinx;

// A NetLinx event as the runtime hands it on: type 64 with dataType 9 carries advanced-command text.
public class Event
{
	public int type;
	public int dataType;
	public Object dataValue;
	public DPS dps;
}
