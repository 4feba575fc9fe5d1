/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.component;

import com.amx.duet.devicesdk.type.LevelRamp;

public interface ILightComponent
{
	public void setLightLevel(int level, int seconds);

	public void adjustLightLevel(int offset, int seconds);

	public void cycleLight();

	public int getLightLevel();

	public LevelRamp getLightLevelRamp();

	public boolean isLightOn();

	public void setLightLevelRamp(LevelRamp ramp);

	public void setLightOn(boolean state);

	public void setLightOn();
}
