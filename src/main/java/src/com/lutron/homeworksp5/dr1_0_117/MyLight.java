package src.com.lutron.homeworksp5.dr1_0_117;

import com.amx.duet.devicesdk.component.ILightComponent;
import com.amx.duet.devicesdk.component.ILightComponent2;
import com.amx.duet.devicesdk.component.ILightComponentListener;
import com.amx.duet.devicesdk.component.LightComponentEvent;
import com.amx.duet.devicesdk.type.LevelRamp;

/**
 * One light on a HomeWorks P5 device, keeping a cached level as a percent (0-100) and reporting
 * levels to callers on a 0-255 scale.
 */
public class MyLight implements ILightComponent2
{
	private LutronHomeworksp5 myDevice;
	private int myIndex; //just holds what index we are; handy for callbacks

	private int lightLevel;
	private LevelRamp lrLightLevelRamp;
	private String myAddress;
	private boolean bAmFlashing;
	private boolean initialized;

	public MyLight(int nLightIndex, String myAddr, Queue outgoingQueue, LutronHomeworksp5 dev)
	{
		this.myIndex = nLightIndex;
		this.myAddress = myAddr;
		this.myDevice = dev;
		this.lightLevel = 0;
		this.lrLightLevelRamp = LevelRamp.STOP;
		this.bAmFlashing = false;
		this.initialized = false;
	}

	public void refreshLightData()
	{
// re-announce the cached state, level and ramp of this light.
			
			LightComponentEvent evState = new LightComponentEvent(this, isLightOn(), myIndex );
			myDevice.processLightEvent(evState);

			LightComponentEvent levelEvent = new LightComponentEvent(this, getLightLevel(), myIndex );
			myDevice.processLightLevelEvent(levelEvent);

			LightComponentEvent evRamp = new LightComponentEvent(this, getLightLevelRamp(), myIndex );
			myDevice.processLightLevelRampEvent(evRamp);
	}

	/*
	 * PUBLIC
	 * Used to force the component to update its level
	 */
	public void updateLightLevel(int level)
	{
		if (level >= 0 && level <= 255)
		{
			// Device levels arrive as 0-255 and are stored as a percent with integer division,
			// e.g. 128 gives 50 and 2 gives 0, so very low levels count as off.
			int downconvertedLevel = level * 100 / 255;
			
			// an off event is only sent once, so a repeated off level is not notified twice
			if ((!initialized || isLightOn()) && (downconvertedLevel == 0))
			{
				LightComponentEvent evState = new LightComponentEvent(this, false, myIndex );
				myDevice.processLightEvent(evState);
				initialized = true;
			}
			else if ( (!initialized || !isLightOn()) && (downconvertedLevel > 0) )
			{
				LightComponentEvent evState = new LightComponentEvent(this, true, myIndex );
				myDevice.processLightEvent(evState);
				initialized = true;
			}

			// The level must be stored after the on/off checks, because isLightOn reads the old
			// level to detect the change.
			lightLevel = downconvertedLevel;

			LightComponentEvent levelEvent = new LightComponentEvent(this, getLightLevel(), myIndex );
			myDevice.processLightLevelEvent(levelEvent);
			
			// Any level report ends a flash: the flag is cleared and the DIMMERFLASH OFF advanced
			// event is sent.
			if (bAmFlashing)
			{
				bAmFlashing = false;
				myDevice.doSendAdvancedCommand(HomeWorksP5AdvancedEvent.DIMMERFLASH.toString() + "-" + myIndex + "," + "OFF", HomeWorksP5AdvancedEvent.DIMMERFLASH, 1);
			}

		}
	}

	//Lets give it access to what index we are in the devices list.  
	public int getLightIndex()
	{
		return this.myIndex;
	}

	
	// Used to get this device...
	public ILightComponent getLightComponent(int nLightIndex) {
		
		return myDevice.getLightComponent(nLightIndex);
	}

	// Used to get the count of total devices
	
	public int getLightComponentCount() {
		
		return myDevice.getLightComponentCount();
	}
	
	
	/*
	 * PUBLIC
	 * Used to return the light on state to calling method.
	 */
	public boolean isLightOn()
	{
		// A flashing light counts as on even at level zero.
		if( (lightLevel > 0) || bAmFlashing )
			return true;
		else
			return false;
	}


	/*
	 * PUBLIC
	 * Used to turn light on.
	 */
	public void setLightOn()
	{
		setLightOn(true);
	}


	/*
	 * PUBLIC
	 * Used to set light to specified state
	 */
	public void setLightOn( boolean state )
	{
		int outgoingLevel;
		if(state)
			outgoingLevel = 100;
		else
			outgoingLevel = 0;

		// Only sends the command; the cached state changes when the device reports back through
		// updateLightLevel.
		myDevice.sendStringToDevice(HomeWorksP5Commands.sendDimmerToLevel( myAddress, outgoingLevel, 0, 0 ) );
	}


	/*
	 * PUBLIC
	 * Used to toggle light state.
	 */
	public void cycleLight()
	{
		if(isLightOn())
		{
			setLightOn(false);
		}
		else
		{
			setLightOn(true);
		}
	}


	/*
	 * PUBLIC
	 * Used to get light intesity.
	 */
	public int getLightLevel()
	{
		// Round trip through the percent loses precision, e.g. 128 is stored as 50 and read back
		// as 127.
		return (lightLevel*255/100);
	}


	/*
	 * PUBLIC
	 * Used to set light intesity.
	 */
	public void setLightLevel( int level )
	{
		setLightLevel(level, 0);
	}


	/*
	 * PUBLIC
	 * Used to set light intesity for specified time.
	 */
	public void setLightLevel( int level, int seconds )
	{
		// Out-of-range levels or negative seconds are silently ignored and nothing is sent.
		if( (level >= 0) && (level <= 255) )
		{	
			if( seconds >= 0 )
			{
				int downConvertedLevel = level*100/255;
				myDevice.sendStringToDevice(HomeWorksP5Commands.sendDimmerToLevel( myAddress, downConvertedLevel, seconds, 0 ) );
			}
		}
	}


	/*
	 * PUBLIC
	 * Used to adjust light intesity.
	 */
	public void adjustLightLevel( int offset )
	{
		adjustLightLevel(offset, 0);
	}


	/*
	 * PUBLIC
	 * Used to adjust light intesity for specified time.
	 */
	public void adjustLightLevel( int offset, int seconds )
	{
		// The offset is applied on the 0-255 scale and clamped, e.g. level 50 percent gives 127,
		// plus 200 is clamped to 255.
		int expandedLevel = lightLevel*255/100;
		expandedLevel += offset;
		if (expandedLevel > 255)
			expandedLevel = 255;
		else if (expandedLevel < 0)
			expandedLevel = 0;

		setLightLevel(expandedLevel, seconds);
	}


	/*
	 * PUBLIC
	 * Used to return ramp state of light.
	 */
	public LevelRamp getLightLevelRamp()
	{
		return lrLightLevelRamp;
	}


	/*
	 * PUBLIC
	 * Used to set ramp state of light.
	 */
	public void setLightLevelRamp( LevelRamp lr )
	{
		// The ramp state is cached right away, not confirmed by the device; anything but UP or
		// DOWN, null included, sends a stop.
		lrLightLevelRamp = lr;

		LightComponentEvent evRamp;
		if( lr == LevelRamp.UP )
		{
			// The event index is looked up by address, not taken from myIndex as the other events
			// are.
			evRamp = new LightComponentEvent(this, LevelRamp.UP, myDevice.getLightComponentIndex(this.getLightAddress()) );
			myDevice.sendStringToDevice(HomeWorksP5Commands.sendRaiseDimmer( myAddress ) );
		}
		else if(lr == LevelRamp.DOWN)
		{
			evRamp = new LightComponentEvent(this, LevelRamp.DOWN, myDevice.getLightComponentIndex(this.getLightAddress()) );
			myDevice.sendStringToDevice(HomeWorksP5Commands.sendLowerDimmer( myAddress ) );
		}
		else 
		{
			evRamp = new LightComponentEvent(this, LevelRamp.STOP, myDevice.getLightComponentIndex(this.getLightAddress()) );
			myDevice.sendStringToDevice(HomeWorksP5Commands.sendStopDimmer( myAddress ) );
		}

		myDevice.processLightLevelRampEvent(evRamp);

	}

	/*
		PUBLIC
		used to return the "lightAddress" of the component we are dealing with...
	*/
	public String getLightAddress()
	{
		return this.myAddress;
	}

	
	public boolean addLightComponent(int nLightIndex, String sLightAddr)
	{
		
		return myDevice.addLightComponent(nLightIndex, sLightAddr);
	}
	
	
	public boolean removeLightComponent(int nLightIndex)
	{
		
		return myDevice.removeLightComponent(nLightIndex);
	}

	public boolean removeLightComponent(String sLightAddr)
	{ 
		
		return myDevice.removeLightComponent(sLightAddr);
		
	}

	public int getLightComponentIndex(String sLightAddr) 
	{
		
		return myDevice.getLightComponentIndex(sLightAddr);
	}
	public String getLightComponentAddress(int nLightIndex)
	{
		
		return myDevice.getLightComponentAddress(nLightIndex);
		
	}

	public void addLightComponentListener(ILightComponentListener lstnr)
	{ 
		
		myDevice.addLightComponentListener(lstnr);
		
	}

	public void removeLightComponentListener(ILightComponentListener lstnr)
	{
		
		myDevice.removeLightComponentListener(lstnr);
		
	}

	
	public void processLightLevelEvent(LightComponentEvent evt)
	{
		
		myDevice.processLightLevelEvent(evt);
		
	}
	
	
	public void processLightEvent(LightComponentEvent evt)
	{
		
		myDevice.processLightEvent(evt);
		
	}

	public void processLightLevelRampEvent(LightComponentEvent evt)
	{ 
		
		myDevice.processLightLevelRampEvent(evt);
	}

	public void processLightComponentAddEvent(LightComponentEvent evt)
	{
		
		myDevice.processLightComponentAddEvent(evt);
		
	}

	public void processLightComponentRemoveEvent(LightComponentEvent evt)
	{
		
		myDevice.processLightComponentRemoveEvent(evt);
	}

public void setLightFlashingOn() {
	
	// Only asks the device to flash; bAmFlashing is set later by updateLightFlashingOn.
	myDevice.sendStringToDevice(HomeWorksP5Commands.sendFlashDimmer(this.myAddress,100,1));
}

public void updateLightFlashingOn()
{
	bAmFlashing = true;
	myDevice.doSendAdvancedCommand(HomeWorksP5AdvancedEvent.DIMMERFLASH.toString() + "-" + this.myIndex + "," + "ON", HomeWorksP5AdvancedEvent.DIMMERFLASH, 1);
	LightComponentEvent evState = new LightComponentEvent(this, true, myIndex );
	myDevice.processLightEvent(evState);
}
	
//**************************************ILight2
	public boolean isLightOn(int param) 
	{
		return this.isLightOn();
	}
	
	public void setLightOn(int param)
	{
		this.setLightOn();
	}
	public void setLightOn(int param, boolean state)
	{
		this.setLightOn(state);
	}
	public void cycleLight(int param)
	{
		this.cycleLight();
	}
	public int getLightLevel(int param)
	{
		return(this.getLightLevel());
	}
	public void setLightLevel(int param,int level, int seconds)
	{
		this.setLightLevel(level, seconds);
	}
	public void adjustLightLevel(int param,int offset, int seconds)
	{
		this.adjustLightLevel(offset, seconds);
	}
	public LevelRamp getLightLevelRamp(int param)
	{
		return this.getLightLevelRamp();
	}
	
	public void setLightLevelRamp(int param, LevelRamp lr)
	{
		this.setLightLevelRamp(lr);	
	}
}
