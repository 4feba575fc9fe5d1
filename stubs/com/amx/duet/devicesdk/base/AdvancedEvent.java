/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.base;

public class AdvancedEvent
{
	private Object value;
	private TypeSafeEnumBase type;

	public AdvancedEvent(Object value, TypeSafeEnumBase type)
	{
		this.value = value;
		this.type = type;
	}
}
