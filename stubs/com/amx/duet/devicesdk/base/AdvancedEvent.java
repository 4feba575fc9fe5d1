/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.base;

// The program reads an advanced event's text from the Event handed on with it (ModuleComponentEvent).
public class AdvancedEvent
{
	public AdvancedEvent(Object value, TypeSafeEnumBase type)
	{
	}
}
