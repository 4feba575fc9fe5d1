/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.type;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class ButtonStatus extends TypeSafeEnumBase
{
	public static final ButtonStatus OFF = new ButtonStatus("OFF");
	public static final ButtonStatus ON = new ButtonStatus("ON");
	public static final ButtonStatus BLINK = new ButtonStatus("BLINK");
	public static final ButtonStatus INVALID = new ButtonStatus("INVALID");

	private ButtonStatus(String name)
	{
		super(name);
	}
}
