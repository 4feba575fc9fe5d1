/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.component;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;
import com.amx.duet.devicesdk.type.LevelRamp;

public class LightComponentEvent
{
	private Object value;
	private int index;

	private LightComponentEvent(Object source, Object value, int index)
	{
		this.value = value;
		this.index = index;
	}

	public LightComponentEvent(Object source, boolean value, int index)
	{
		this(source, Boolean.valueOf(value), index);
	}

	public LightComponentEvent(Object source, int value, int index)
	{
		this(source, Integer.valueOf(value), index);
	}

	public LightComponentEvent(Object source, LevelRamp value, int index)
	{
		this(source, (Object) value, index);
	}

	public LightComponentEvent(Object source, String value, int index)
	{
		this(source, (Object) value, index);
	}

	// "index,value", e.g. "1,127" or "1,UP"
	public String toString()
	{
		Object shown = value instanceof TypeSafeEnumBase ? ((TypeSafeEnumBase) value).getName() : value;
		return index + "," + shown;
	}
}
