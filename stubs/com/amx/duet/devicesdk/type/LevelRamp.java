/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.type;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

public class LevelRamp extends TypeSafeEnumBase
{
	public static final LevelRamp UP = new LevelRamp("UP");
	public static final LevelRamp DOWN = new LevelRamp("DOWN");
	public static final LevelRamp STOP = new LevelRamp("STOP");
	public static final LevelRamp INVALID = new LevelRamp("INVALID");

	private LevelRamp(String name)
	{
		super(name);
	}
}
