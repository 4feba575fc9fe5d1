/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk;

import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.base.ModuleComponentEvent;
import com.amx.duet.devicesdk.component.ILightComponentListener;
import com.amx.duet.devicesdk.component.IKeypadComponentListener;
import com.amx.duet.devicesdk.component.KeypadComponentEvent;
import com.amx.duet.devicesdk.component.LightComponentEvent;
import com.amx.duet.devicesdk.type.ButtonState;
import com.amx.duet.devicesdk.type.ButtonStatus;
import com.amx.duet.devicesdk.type.LevelRamp;

import java.util.Properties;

import org.osgi.framework.BundleContext;

/**
 * Base class of a light device module. The events it raises go to the NetLinx program; here each
 * is printed as one line on standard output: "name: what it carries". The host's debug level and
 * pass-back setting come from -Dduet.debug (default 1) and -Dduet.passback (default false).
 */
public class Light implements ILight
{
	private Properties properties;

	public Light()
	{
		this(null, null, null);
	}

	public Light(BundleContext bctxt, NetLinxDevice nd, Properties props)
	{
		properties = new Properties();
		if (props != null)
			properties.putAll(props);
	}

	public void setProperty(String key, String value)
	{
		properties.setProperty(key, value);
	}

	// An unset key answers "".
	public String getProperty(String key)
	{
		return properties.getProperty(key, "");
	}

	public int getDebugState()
	{
		return Integer.getInteger("duet.debug", 1).intValue();
	}

	public boolean isPassBackOn()
	{
		return Boolean.getBoolean("duet.passback");
	}

	public void log(int level, String text)
	{
		if (level <= getDebugState())
			System.err.print(text.endsWith("\n") ? text : text + "\n");
	}

	// Hooks a module overrides
	protected void doAddNetLinxDeviceListeners()
	{
	}

	protected boolean doNetLinxDeviceInitialization()
	{
		return false;
	}

	public void handleAdvancedEvent(Event evt)
	{
	}

	public void dispose()
	{
	}

	private void raise(String name, Object event)
	{
		System.out.println(name + ": " + event);
	}

	public void processDataInitializedEvent(ModuleComponentEvent e) { raise("processDataInitializedEvent", e); }
	public void processDeviceOnLineEvent(ModuleComponentEvent e) { raise("processDeviceOnLineEvent", e); }
	public void processAdvancedEvent(ModuleComponentEvent e) { raise("processAdvancedEvent", e); }
	public void processPassBackEvent(ModuleComponentEvent e) { raise("processPassBackEvent", e); }

	public void processLightEvent(LightComponentEvent e) { raise("processLightEvent", e); }
	public void processLightLevelEvent(LightComponentEvent e) { raise("processLightLevelEvent", e); }
	public void processLightLevelRampEvent(LightComponentEvent e) { raise("processLightLevelRampEvent", e); }
	public void processLightComponentAddEvent(LightComponentEvent e) { raise("processLightComponentAddEvent", e); }
	public void processLightComponentRemoveEvent(LightComponentEvent e) { raise("processLightComponentRemoveEvent", e); }

	public void processKeypadComponentAddEvent(KeypadComponentEvent e) { raise("processKeypadComponentAddEvent", e); }
	public void processKeypadComponentRemoveEvent(KeypadComponentEvent e) { raise("processKeypadComponentRemoveEvent", e); }
	public void processButtonStateEvent(KeypadComponentEvent e) { raise("processButtonStateEvent", e); }
	public void processButtonStatusEvent(KeypadComponentEvent e) { raise("processButtonStatusEvent", e); }

	// Listeners are the program's; the events above reach it through the printed lines.
	public void addLightComponentListener(ILightComponentListener l) { }
	public void removeLightComponentListener(ILightComponentListener l) { }
	public void addKeypadComponentListener(IKeypadComponentListener l) { }
	public void removeKeypadComponentListener(IKeypadComponentListener l) { }

	// The default light and keypad (no index): the base leaves them alone.
	public void setLightLevel(int level) { }
	public void setLightLevelRamp(LevelRamp ramp) { }
	public void setLightOn() { }
	public void setLightOn(boolean state) { }
	public void cycleLight() { }
	public void adjustLightLevel(int offset) { }
	public void adjustLightLevel(int offset, int seconds) { }
	public int getLightLevel() { return 0; }
	public LevelRamp getLightLevelRamp() { return LevelRamp.INVALID; }
	public boolean isLightOn() { return false; }
	public String getLightAddress() { return ""; }
	public String getKeypadAddress() { return ""; }
	public ButtonState getButtonState(int button) { return null; }
	public ButtonStatus getButtonStatus(int button) { return ButtonStatus.INVALID; }
	public void setButtonState(int button, ButtonState state) { }
	public void setButtonStatus(int button, ButtonStatus status) { }
}
