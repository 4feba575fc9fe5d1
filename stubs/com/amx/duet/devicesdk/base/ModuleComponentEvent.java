/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.base;

import com.amx.duet.core.master.netlinx.Event;

public class ModuleComponentEvent
{
	private String text;

	public ModuleComponentEvent(Object source, boolean value, int port)
	{
		this(source, String.valueOf(value), port);
	}

	public ModuleComponentEvent(Object source, String value, int port)
	{
		this.text = value;
	}

	// An advanced event reaches the program as the text in its Event's dataValue.
	public ModuleComponentEvent(Object source, AdvancedEvent value, Event event, int port)
	{
		this(source, new String((byte[]) event.dataValue), port);
	}

	public String toString()
	{
		return text;
	}
}
