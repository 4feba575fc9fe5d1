/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.type;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class ButtonState extends TypeSafeEnumBase
{
	public ButtonState(String name)
	{
		super(name);
	}
}
