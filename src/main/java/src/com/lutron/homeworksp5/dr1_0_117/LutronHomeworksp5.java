/*
 * Drives a lighting processor over a line-based text connection and exposes its dimmers and
 * keypads as indexed light and keypad components of a Duet Light module. Outgoing commands go into
 * a shared Queue that a ThreadedCommunication thread uses; that thread is created on ticks of
 * communicationAliveTimer, and received bytes come back through doProcessRxData, which splits them
 * into carriage-return-terminated lines and dispatches each reply by its keyword. Each component
 * is held in two maps, one by control index and one by normalized address, and every address is
 * passed through convertAddress before lookup. After login the module queries the processor and
 * every component, and the data-initialized state turns true only when the reply for the last
 * queried component arrives, or the time reply when there are no components. Text commands from
 * the controlling program arrive through handleAdvancedEvent, and state goes back out as advanced
 * events.
 */
package src.com.lutron.homeworksp5.dr1_0_117;

import com.amx.duet.core.master.netlinx.DPS;
import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.da.NetLinxDevice;
import com.amx.duet.devicesdk.base.AdvancedEvent;
import com.amx.duet.devicesdk.base.ModuleComponentEvent;
import com.amx.duet.devicesdk.component.ILightComponent;
import com.amx.duet.devicesdk.type.ButtonState;
import com.amx.duet.devicesdk.type.ButtonStatus;
import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.osgi.framework.BundleContext;

public class LutronHomeworksp5 extends com.amx.duet.devicesdk.Light implements TimerListener,ILutronHomeworksp5
{
	//Communication Variables
	private ThreadedCommunication rxCommunication;
	/**
	 * Shared with every light, every keypad and the communication thread. sendStringToDevice, the
	 * login handling and the timer all enqueue here, and several paths clear it.
	 */
	private Queue outgoingQue;

	private static final String LOGIN = "Login";
	private static final String IPADDRESS = "IP_Address";

	//Device Control Hashmaps
	protected Map amxLightIndexHash;
	/**
	 * Both index maps are keyed by an Integer control index and hold MyLight or HomeWorksP5Keypad
	 * objects. They are the primary store, and the address maps are rebuilt from them on each add.
	 */
	protected Map amxKeypadIndexHash;

	//Lookup Hashmaps
	protected Map lutronLightAddrHash;
	/**
	 * Keyed by the bracketed, zero-stripped form from convertAddress, so every lookup must
	 * normalize its key the same way. A miss makes the index getters return Integer.MIN_VALUE.
	 */
	protected Map lutronKeypadAddrHash;
	//Keep Track of whether device is online or offline
	private boolean bDeviceOnline;

	/**
	 * True once the replies for the last round of queries have arrived. It is changed only through
	 * setDataInitializedState, so that an event fires on each change.
	 */
	private boolean bDataInitialized;
	/**
	 * Address of the component whose reply ends the current round of queries. handleDimmerLevel
	 * and handleKeypadLed compare incoming addresses against it.
	 */
	private String addressOfLastComponentThatShouldBeUpdated;
	/**
	 * Addresses queried since the last completed round. RefreshRecentlyAddedItems walks this list
	 * and then empties it, and the same address may appear several times.
	 */
	private ArrayList recentlyUpdatedDevices;

	//Vacation/Security Mode Enums
	private  HomeWorksP5VacationModeState vacationModeState;

	//Security Mode Variable
	private boolean bSecuirtyModeEnabled;

	//Firmware Version String Holder
	private StringBuffer sFirmware;

	//timer stuff
	private Timer communicationAliveTimer;
	/**
	 * Milliseconds handed to the Timer; the connect log reports this value divided by 1000 as
	 * seconds.
	 */
	private static final int COMMUNICATION_SLEEP_TIME = 10000;

	/**
	 * Set by reinitialize. The next change of data-initialized to true runs refresh() once and
	 * then clears this flag.
	 */
	private boolean bReinitialzeRefreshRequired;
	/**
	 * Set by queryProcessorData when there are no lights or keypads, so that the Processor Time
	 * reply alone completes initialization.
	 */
	private boolean bDataInitialzedOnRxTime;

	/**
	 * Holds received text that has not yet formed a complete line. doProcessRxData appends to it
	 * and removes each line it handles from the front.
	 */
	private StringBuffer sBuffer;
	/**
	 * Milliseconds slept after each per-component refresh call in refresh().
	 */
	private static final int REFRESH_THROTTLE = 70;

	/**
	 * Default for the Login property, which is enqueued when the device sends its login prompt.
	 */
	private String DEVICELOGIN = "AMX-Duet,DuetInConcert";
	/**
	 * Character code 13, the carriage return, ends each reply line; indexOf(int) searches for that
	 * single character.
	 */
	private static final int ETX = 13;

	/**
	 * Builds the module without a bundle context or device; only the shared state is set up.
	 */
	public LutronHomeworksp5()
	{
		initVariables();
	}

	/**
	 * Stores the login and port 23 as properties after the base constructor has taken the given
	 * properties, then resets the module state.
	 */
	public LutronHomeworksp5(BundleContext bctxt,NetLinxDevice nd,Properties props)
	{
		super(bctxt,nd,props);
		setProperty(LOGIN,DEVICELOGIN);
		setProperty("port","23");
		initVariables();
	}

	/**
	 * Resets all module state to offline and uninitialized and reports "uninitialized" to the
	 * program. Both constructors call it, and it also cancels any timer that exists.
	 */
	private void initVariables()
	{
		//Last Address that we set off a refresh listener for
		addressOfLastComponentThatShouldBeUpdated="";

		//Communication Variables
		outgoingQue = new Queue();

		recentlyUpdatedDevices = new ArrayList();

		//Device Control Hashmaps
		amxLightIndexHash = Collections.synchronizedMap(new HashMap());
		// The synchronized wrappers guard single calls only. The loops in this class iterate over
		// copied key lists rather than the live key sets.
		amxKeypadIndexHash = Collections.synchronizedMap(new HashMap());

		//Lookup Hashmaps
		lutronLightAddrHash = Collections.synchronizedMap(new HashMap());
		lutronKeypadAddrHash = Collections.synchronizedMap(new HashMap());

		//Vacation/Security Mode Enums
		vacationModeState =  HomeWorksP5VacationModeState.STOPPED;

		//Buffer for incoming data
		sBuffer = new StringBuffer(80);

		//Firmware Version String Holder
		sFirmware = new StringBuffer(50);

		//Security Mode Variable
		bSecuirtyModeEnabled=false;

		bReinitialzeRefreshRequired=false;
		bDataInitialzedOnRxTime=false;

		//Keep Track of whether device is online or offline
		bDeviceOnline = false;

		//New status for overall module initialization
		bDataInitialized =false;

		//Tell program that we have not initialized
		processDataInitializedEvent(new ModuleComponentEvent(this,false,1));

		//cancel any running communication timer
		if(communicationAliveTimer!=null)
		{
			// Cancel the timer and drop the reference so that a later doConnect creates a fresh
			// one.
			communicationAliveTimer.cancel();
			communicationAliveTimer=null;
		}
	}

	//Override this, but do nothing
	protected void	doAddNetLinxDeviceListeners()
	{
		if(getDebugState()>=3) log(3,"doAddNetLinxDeviceListeners()\n");
	}

	//Override this, but do nothing
	protected boolean doNetLinxDeviceInitialization()
	{
		return false;
	}

	/**
	 * Synchronized with setDeviceOnLine, so the flag is read under the same lock that the
	 * communication path uses to change it.
	 */
	public synchronized boolean isDeviceOnLine()
	{
		return bDeviceOnline;
	}

	public boolean isDataInitialized()
	{
		return bDataInitialized;
	}

	/**
	 * Runs only when data is initialized. It asks every light and then every keypad to refresh
	 * itself, sleeping REFRESH_THROTTLE ms after each one, and then reports the cached security
	 * and vacation states. An interrupted sleep is ignored and the loop continues.
	 */
	public  void refresh()
	{
		if(getDebugState()>=3) log(3,"refresh()\n");

		//only run this if initialized.
		if(isDataInitialized()==true)
		{
			//Refresh Lights
			ArrayList myKeyList = new ArrayList(amxLightIndexHash.keySet());
			for (int i=0;i<amxLightIndexHash.size();i++)
			{
				MyLight myLight =  (MyLight) amxLightIndexHash.get(myKeyList.get(i));
				myLight.refreshLightData();
				try
				{
					Thread.sleep(REFRESH_THROTTLE);
				}
				catch(Exception e){}
			}

			//Refresh Keypads
			myKeyList = new ArrayList(amxKeypadIndexHash.keySet());
			for (int i=0;i<amxKeypadIndexHash.size();i++)
			{
				HomeWorksP5Keypad myKeypad =  (HomeWorksP5Keypad) amxKeypadIndexHash.get(myKeyList.get(i));
				myKeypad.refreshKeypadData();
				try
				{
					Thread.sleep(REFRESH_THROTTLE);
				}
				catch(Exception e){}
			}
			// These two calls report cached state to the program as advanced events; they send
			// nothing to the device.
			querySecurityModeState();
			queryVacationModeState();
		}
	}

	/**
	 * Going offline first clears the queue and the data-initialized state. The flag makes refresh
	 * run once the login and the follow-up query round have completed.
	 */
	public void reinitialize()
	{
		if(getDebugState()>=3) log(3,"reinitialize()\n");

		setDeviceOnLine(false);
		bReinitialzeRefreshRequired=true;
		connectToDevice();
	}

	public boolean addKeypadComponent(int index, java.lang.String keypadAddress)
	{
		return addHomeWorksP5KeypadComponent(index,keypadAddress);
	}


	/**
	 * Normalizes the address, removes any keypad already at that address (with its remove event),
	 * stores the new keypad under the index, rebuilds the address map, fires the add event and
	 * queries the device. A keypad already at the same index is replaced by put without a remove
	 * event, and the rebuild drops its address. Always returns true.
	 */
	public boolean addHomeWorksP5KeypadComponent(int index, java.lang.String keypadAddress)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("addHomeWorksP5KeypadComponent()").append(index).append(", ").append(keypadAddress).append("\n").toString());
		keypadAddress = convertAddress(keypadAddress);

		//delete old one if it exists
		if(lutronKeypadAddrHash.containsKey(keypadAddress))
		{
			removeHomeWorksP5KeypadComponent(keypadAddress);
		}
		amxKeypadIndexHash.put(new Integer(index),new HomeWorksP5Keypad(index,keypadAddress,outgoingQue,this));

		//update lookup
		lutronKeypadAddrHash.clear();
		ArrayList myKeyList = new ArrayList(amxKeypadIndexHash.keySet());
		for (int i=0;i<myKeyList.size();i++)
		{
			HomeWorksP5Keypad myKeypad =  (HomeWorksP5Keypad) amxKeypadIndexHash.get(myKeyList.get(i));
			lutronKeypadAddrHash.put(myKeypad.getKeypadAddress(),myKeypad);
		}

		processKeypadComponentAddEvent(new com.amx.duet.devicesdk.component.KeypadComponentEvent(this,keypadAddress,index));

		// Queries go out only while online. When offline, the keypad's data is requested later by
		// queryProcessorData after login.
		refreshHomeWorksP5KeypadData(keypadAddress);

		return true;
	}

	/**
	 * Only while online, marks data uninitialized, queues the enabled-state and LED-state queries,
	 * and makes this address the one whose reply ends the round. The LED query is queued second,
	 * and handleKeypadLed, not handleKeypadEnabledState, checks for the last address.
	 */
	private void refreshHomeWorksP5KeypadData(String address)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("refreshHomeWorksP5KeypadData()").append(address).append("\n").toString());
		if(isDeviceOnLine())
		{
			setDataInitializedState(false);
			sendStringToDevice(HomeWorksP5Commands.sendGetKeypadEnabledState(address));
			sendStringToDevice(HomeWorksP5Commands.sendGetKeypadLEDState(address));
			recentlyUpdatedDevices.add(address); //Let loop keep track
			addressOfLastComponentThatShouldBeUpdated=address;
		}
	}

	/**
	 * Uses the same round tracking as the keypad version but sends a single dimmer-level query.
	 * The DL reply for this address, handled by handleDimmerLevel, ends the round.
	 */
	private void refreshLightData(String address)
	{
		if(getDebugState()>=3) log(3,"refreshLightData()\n");

		if(isDeviceOnLine())
		{
			setDataInitializedState(false);

			sendStringToDevice(HomeWorksP5Commands.sendGetDimmerLevel(address));
			recentlyUpdatedDevices.add(address);//Let loop keep track
			addressOfLastComponentThatShouldBeUpdated=address;
		}
	}

	/**
	 * Light counterpart of addHomeWorksP5KeypadComponent: it removes by address, puts by index,
	 * rebuilds the address map from the index map, fires the add event and queries the level.
	 * Always returns true.
	 */
	public boolean addLightComponent(int index, java.lang.String lightAddress)
    {
		if(getDebugState()>=3) log(3,new StringBuffer("addLightComponent(").append(lightAddress).append(")\n").toString());
		lightAddress = convertAddress(lightAddress);

		//if old one exists then delete it
		if(lutronLightAddrHash.containsKey(lightAddress))
		{
			removeLightComponent(lightAddress);
		}


		amxLightIndexHash.put(new Integer(index), new MyLight(index, lightAddress, outgoingQue, this));

		//update lookup
		lutronLightAddrHash.clear();
		ArrayList myKeyList = new ArrayList(amxLightIndexHash.keySet());
		for (int i=0;i<myKeyList.size();i++)
		{
			MyLight myLight =  (MyLight) amxLightIndexHash.get(myKeyList.get(i));
			lutronLightAddrHash.put(myLight.getLightAddress(),myLight);
		}

		processLightComponentAddEvent(new com.amx.duet.devicesdk.component.LightComponentEvent(this,lightAddress,index));

		refreshLightData(lightAddress);
		return(true);
    }

	public void adjustLightLevel(int offset, int seconds)
	{
		if(getDebugState()>=3) log(3,"adjustLightLevel()\n");

		super.adjustLightLevel(offset,seconds);
	}

	//Delegate these to the base class
	public void adjustLightLevel(int dimLevel)
    {
		super.adjustLightLevel(dimLevel);
    }

	public void cycleLight()
	{
		super.cycleLight();
	}


	public ButtonState getButtonState(int btnAddr)
	{
		return super.getButtonState(btnAddr);
	}

	public ButtonStatus getButtonStatus(int buttonNumber)
	{
		return super.getButtonStatus(buttonNumber);
	}

	public java.lang.String getKeypadAddress()
	{
		return super.getKeypadAddress();
	}

	public com.amx.duet.devicesdk.component.IKeypadComponent getKeypadComponent(int index)
	{
		return getHomeWorksP5KeypadComponent(index);
	}

	/**
	 * Returns null when no keypad has this index.
	 */
	public HomeWorksP5Keypad getHomeWorksP5KeypadComponent(int index)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("getKeypadComponent() ").append(index).append("\n").toString());

		Integer nIdx = new Integer(index);
		if(amxKeypadIndexHash.containsKey(nIdx)) return (HomeWorksP5Keypad) amxKeypadIndexHash.get(nIdx);
		return null;
	}

	public java.lang.String getKeypadComponentAddress(int index)
	{
		return getHomeWorksP5KeypadComponentAddress(index);
	}

	/**
	 * Returns an empty string when the index is unknown. The ?LUTRONKEYPADADDR handling relies on
	 * that to send no reply.
	 */
	public java.lang.String getHomeWorksP5KeypadComponentAddress(int index)
	{
		if(getDebugState()>=3) log(3,"getHomeWorksP5KeypadComponentAddress()\n");

		if (amxKeypadIndexHash.containsKey(new Integer(index)))
		{
			 HomeWorksP5Keypad myKeypad =  (HomeWorksP5Keypad) amxKeypadIndexHash.get(new Integer(index));
			 return myKeypad.getKeypadAddress();
		}
		else
		{
			if(getDebugState()>=4) log(4,new StringBuffer("Could not find keypad index in indexhash: ").append(index).append("\n").toString());
		}
		return "";
	}

	public int getHomeWorksP5KeypadComponentCount()
	{
		if(getDebugState()>=3) log(3,"getHomeWorksP5KeypadComponentCount()\n");
		return amxKeypadIndexHash.size();
	}

	public int getKeypadComponentCount()
	{
		return getHomeWorksP5KeypadComponentCount();
	}

	public int getKeypadComponentIndex(java.lang.String keypadAddress)
	{
		return getHomeWorksP5KeypadComponentIndex(keypadAddress);
	}

	/**
	 * Normalizes the address first, so "[01:4]" and "1:4" both become "[1:4]" and find the same
	 * keypad. Returns Integer.MIN_VALUE when the address is absent, and callers treat that value
	 * as "not found".
	 */
	public int getHomeWorksP5KeypadComponentIndex(java.lang.String keypadAddress)
	{
		if(getDebugState()>=3) log(3,"getKeypadComponentIndex()\n");
		keypadAddress = convertAddress(keypadAddress);
		if (lutronKeypadAddrHash.containsKey(keypadAddress))
		{
			 HomeWorksP5Keypad myKeypad =  (HomeWorksP5Keypad) lutronKeypadAddrHash.get(keypadAddress);
			 return myKeypad.getKeypadIndex();
		}
		else
		{
			if(getDebugState()>=4) log(4,new StringBuffer("Could not find address in keypad addresshash: ").append(keypadAddress).append("\n").toString());
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Unlike the keypad getter, a miss is logged at level 1 whatever the debug state, and null is
	 * returned. Every index-based light method at the end of the class goes through here.
	 */
	public com.amx.duet.devicesdk.component.ILightComponent getLightComponent(int index)
	{
		if(getDebugState()>=3) log(3,"getLightComponent()\n");
		if (amxLightIndexHash.containsKey(new Integer(index)))
		{
			 MyLight myLight =  (MyLight) amxLightIndexHash.get(new Integer(index));
			 return myLight;
		}
		else
		{
			log(1,new StringBuffer("Could not find light index in indexhash: ").append(index).append("\n").toString());
		}
		return null;
	}

	/**
	 * Returns an empty string for an unknown index.
	 */
	public java.lang.String getLightComponentAddress(int index)
	{
		if(getDebugState()>=3) log(3,"getLightComponentAddress()\n");
		if (amxLightIndexHash.containsKey(new Integer(index)))
		{
			 MyLight myLight =  (MyLight) amxLightIndexHash.get(new Integer(index));
			 return myLight.getLightAddress();
		}
		else
		{
			log(1,new StringBuffer("Could not find light index in indexhash: ").append(index).append("\n").toString());
		}
		return "";
	}

	public int getLightComponentCount()
	{
		return amxLightIndexHash.size();
	}

	/**
	 * Uses the same normalization and Integer.MIN_VALUE sentinel as the keypad index lookup.
	 */
	public int getLightComponentIndex(java.lang.String lightAddress)
	{
		if(getDebugState()>=3) log(3,"getLightComponentIndex()\n");
		lightAddress = convertAddress(lightAddress);

		if (lutronLightAddrHash.containsKey(lightAddress))
		{
			 MyLight myLight =  (MyLight) lutronLightAddrHash.get(lightAddress);
			 return myLight.getLightIndex();
		}
		else
		{
			if(getDebugState()>=4) log(4,new StringBuffer("Could not find address in addresshash: ").append(lightAddress).append("\n").toString());
		}
		return Integer.MIN_VALUE;
	}

	public java.lang.String getLightAddress()
	{
		return super.getLightAddress();
	}

	public int getLightLevel()
	{
		return super.getLightLevel();
	}

	public com.amx.duet.devicesdk.type.LevelRamp getLightLevelRamp()
	{
		return super.getLightLevelRamp();
	}

	public boolean isLightOn()
	{
		return super.isLightOn();
	}

	public boolean removeKeypadComponent(int index)
	{
		return removeHomeWorksP5KeypadComponent(index);
	}

	/**
	 * Removes the keypad from both maps and fires the remove event. Returns false when the index
	 * is unknown, or when an exception is caught and logged.
	 */
	public boolean removeHomeWorksP5KeypadComponent(int index)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("removeHomeWorksP5KeypadComponent() called with index=").append(index).append("\n").toString());
		try
		{
			Integer nIdx = new Integer(index);
			if(amxKeypadIndexHash.containsKey(nIdx))
			{
				HomeWorksP5Keypad myKeypad =  (HomeWorksP5Keypad) amxKeypadIndexHash.get(nIdx);

				amxKeypadIndexHash.remove(nIdx);
				lutronKeypadAddrHash.remove(myKeypad.getKeypadAddress());

				processKeypadComponentRemoveEvent(new com.amx.duet.devicesdk.component.KeypadComponentEvent(this,myKeypad.getKeypadAddress(),index));
				return true;
			}
		}
		catch(Exception e)
		{
			log(1, new StringBuffer("removeHomeWorksP5KeypadComponent():").append(e.getMessage()).append("\n").toString());
		}
		return false;
	}

	public boolean removeKeypadComponent(java.lang.String keypadAddress)
	{
		return removeHomeWorksP5KeypadComponent(keypadAddress);
	}

	/**
	 * Resolves the address to an index and removes by index, so both removal paths share one code
	 * path and one event.
	 */
	public boolean removeHomeWorksP5KeypadComponent(java.lang.String keypadAddress)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("removeHomeWorksP5KeypadComponent(keypadAddress)").append(amxKeypadIndexHash.size()).append("\n").toString());
		keypadAddress = convertAddress(keypadAddress);
		if (lutronKeypadAddrHash.containsKey(keypadAddress))
		{
			 HomeWorksP5Keypad myKeypad =  (HomeWorksP5Keypad) lutronKeypadAddrHash.get(keypadAddress);
			 return (removeKeypadComponent(myKeypad.getKeypadIndex()));
		}
		return false;
	}

	/**
	 * Light counterpart of keypad removal by index, with the same return rules.
	 */
	public boolean removeLightComponent(int index)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("removeLightComponent() called with index=").append(index).append("\n").toString());
		try
		{
			Integer nIdx = new Integer(index);
			if(amxLightIndexHash.containsKey(nIdx))
			{
				MyLight myLight =  (MyLight) amxLightIndexHash.get(nIdx);

				amxLightIndexHash.remove(nIdx);
				lutronLightAddrHash.remove(myLight.getLightAddress());

				processLightComponentRemoveEvent(new com.amx.duet.devicesdk.component.LightComponentEvent(this,myLight.getLightAddress(),index));
				return true;
			}
		}
		catch(Exception e)
		{
			log(1, new StringBuffer("removeLightComponent():").append(e.getMessage()).append("\n").toString());
		}
		return false;
	}

	public boolean removeLightComponent(java.lang.String lightAddress)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("removeLightComponent() ").append(lightAddress).append("\n").toString());
		lightAddress = convertAddress(lightAddress);
		if (lutronLightAddrHash.containsKey(lightAddress))
		{
			 MyLight myLight =  (MyLight) lutronLightAddrHash.get(lightAddress);
			 return (removeLightComponent(myLight.getLightIndex()));
		}
		return false;
	}

	public void setButtonState(int btnAddr, ButtonState bs)
	{
		super.setButtonState(btnAddr,bs);
	}

	public void setButtonStatus(int btnAddr, ButtonStatus bs)
	{
		super.setButtonStatus(btnAddr,bs);
	}

	//Set the level of a light by component index
	public void setLightLevel(int index, int lightLevel)
    {
		// Sets the level immediately, with a ramp time of 0, on the light at this control index.
		// An unknown index does nothing beyond the lookup's log.
		ILightComponent light = getLightComponent(index);
		if(light!=null)light.setLightLevel(lightLevel,0);

    }

	//Delegate these to the base class
	public void setLightLevel(int dimLevel)
	{
		super.setLightLevel(dimLevel);
	}


	public void setLightLevelRamp(com.amx.duet.devicesdk.type.LevelRamp rampLevel)
	{
		super.setLightLevelRamp(rampLevel);
	}

	public void setLightOn()
	{
		super.setLightOn();
	}

	public void setLightOn(boolean state)
	{
		super.setLightOn(state);
	}

	/**
	 * Appends the new bytes to sBuffer, then handles complete lines from its front until none is
	 * left. Each keyword branch acts only when the first carriage return lies at or after the
	 * keyword, meaning the keyword is in the first line and that line is complete; otherwise the
	 * branch falls through. Complete lines that match no branch are dropped by the last branch,
	 * and a buffer with no carriage return ends the loop to wait for more data.
	 */
	protected void doProcessRxData(byte[] bData, int nDataLength)
	{
		if(getDebugState()>=3) log(3,"doProcessRxData(byte,int)");

		// Pass-back sends the raw received text to the program before any parsing.
		if(isPassBackOn())processPassBackEvent(new ModuleComponentEvent(this,new String(bData,0,nDataLength),1));

		int nIndex[] = new int[2];
		int nNewETXIndex;
		int nFirstETXIndex=-1;
		nNewETXIndex = -1;
		String sData;

		//build temp string so we don't have to keep doing it over and over
		sData = new String(bData).substring(0,nDataLength);

		//stick this new data on end of the buffer
		sBuffer.append(sData);
		if(getDebugState()>=3) log(3,new StringBuffer("received <-- ").append(sBuffer).append("\n").toString());
		// The loop ends only through the break at the bottom. Each handling branch removes text
		// from the front before it continues.
		while (sBuffer.length()>=0)
		{
			//Check for ETX
			nFirstETXIndex=sBuffer.toString().indexOf(ETX);

			//Check for login successful
			nIndex[0]=sBuffer.toString().toLowerCase().indexOf("login successful");
			// A successful login goes online, tells the program, and starts the full round of
			// queries through queryProcessorData.
			if(nIndex[0]>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);

					sBuffer.delete(0,nFirstETXIndex+1);
					setDeviceOnLine(true);
					// Uses the Always variant because doSendAdvancedCommand would drop the event
					// while data is uninitialized.
					doSendAdvancedCommandAlways("CONNECTION-Successful",HomeWorksP5AdvancedEvent.CONNECTION, 1);
					queryProcessorData();
					continue;
				}
			}

			//Check for login incorrect
			nIndex[0]=sBuffer.toString().toLowerCase().indexOf("login incorrect");
			if(nIndex[0]>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
		if(getDebugState()>=4) log(4,"Got an incorrect login\n");

					if(getDebugState()>=4) log(4,"Disconnected from device after incorrect login, now going to reinitialize\n");

				// connectToDevice empties sBuffer, so the next pass finds no line end and leaves
				// the loop at the final break.
				connectToDevice();  //reconnect

					continue;
				}
			}

			//Check for login prompt
			nIndex[0]=sBuffer.toString().toLowerCase().indexOf("login:");
			// The login prompt needs no line end. The whole buffer and any queued commands are
			// dropped, and the Login property becomes the only queued item.
			if(nIndex[0]>=0)
			{
				//flag full reply received
				outgoingQue.setFullReplyReceived(true);

				sBuffer.delete(0,sBuffer.length());
				outgoingQue.clearQue();
				outgoingQue.doEnq(this.getProperty(LOGIN));
				continue;
			}

			//Check for keypad button monitoring confirmation
			nIndex[0]=sBuffer.toString().toLowerCase().indexOf("keypad button monitoring enabled");
			// Once keypad monitoring is confirmed, the fixed command dlmon is queued next.
			if(nIndex[0]>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);

					sBuffer.delete(0,nFirstETXIndex+1);
					outgoingQue.doEnq("dlmon");
					continue;
				}
			}

			//If there is data and a heartbeat was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("Processor Time: "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					if(getDebugState()>=4) log(4,new StringBuffer("Processor Time Heartbeat: ").append(sBuffer.toString()).append("\n").toString());

					sBuffer.delete(0,nIndex[0]+"Processor Time: ".length());

					//Clear queue's full reply flag
					outgoingQue.setFullReplyReceived(true);

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);
					sBuffer.delete(0,nNewETXIndex + 1);

					if(bDataInitialzedOnRxTime)
					{
						bDataInitialzedOnRxTime= false;
						setDataInitializedState(true);
					}

					continue;
				}
			}

			//If there is data and a light level readback was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("DL, "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);
					sBuffer.delete(0,nIndex[0]+"DL, ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleDimmerLevel(sBuffer.substring(0,nNewETXIndex));

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a button push was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("KBP, "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);
					sBuffer.delete(0,nIndex[0]+"KBP, ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleKeypadButton(sBuffer.substring(0,nNewETXIndex),HomeWorksP5ButtonState.PRESS);

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a button release was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("KBR, "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);
					sBuffer.delete(0,nIndex[0]+"KBR, ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleKeypadButton(sBuffer.substring(0,nNewETXIndex),HomeWorksP5ButtonState.RELEASE);

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a button doubletap was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("KBDT, "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);
					sBuffer.delete(0,nIndex[0]+"KBDT, ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleKeypadButton(sBuffer.substring(0,nNewETXIndex),HomeWorksP5ButtonState.DOUBLETAP);

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a button hold was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("KBH, "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);
					sBuffer.delete(0,nIndex[0]+"KBH, ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleKeypadButton(sBuffer.substring(0,nNewETXIndex),HomeWorksP5ButtonState.HOLD);

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a keypad enabled state was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("KES, "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);
					sBuffer.delete(0,nIndex[0]+"KES, ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleKeypadEnabledState(sBuffer.substring(0,nNewETXIndex));

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a Keypad led state was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("KLS, "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);

					sBuffer.delete(0,nIndex[0]+"KLS, ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleKeypadLed(sBuffer.substring(0,nNewETXIndex));

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a Vacation state was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("Vacation mode "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{
					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);

					sBuffer.delete(0,nIndex[0]+"Vacation mode ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleVacationModeState(sBuffer.substring(0,nNewETXIndex));

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a Security state was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().indexOf("Security mode "))>=0)
			{
				if(nFirstETXIndex>=nIndex[0])
				{

					//trim down buffer to substring of only this command
					//flag full reply received
					outgoingQue.setFullReplyReceived(true);

					sBuffer.delete(0,nIndex[0]+"Security mode ".length());

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					handleSecurityModeState(sBuffer.substring(0,nNewETXIndex));

					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);
					continue;
				}
			}

			//If there is data and a Firmware version was recieved
			if(sBuffer.length()>=1 && (nIndex[0]=sBuffer.toString().toLowerCase().indexOf("processor "))>=0 && (nIndex[1]=sBuffer.toString().indexOf("O/S Rev : "))>=0)
			{
				if(nFirstETXIndex>=nIndex[1])
				{
					//trim down buffer to substring of only this command
					sBuffer.delete(0,nIndex[0]);

					//get index of ETX
					nNewETXIndex=sBuffer.toString().indexOf(ETX);

					sFirmware.append(sBuffer.substring(0,nNewETXIndex));
					outgoingQue.setFullReplyReceived(true);
					//trim down buffer again
					sBuffer.delete(0,nNewETXIndex + 1);

					continue;
				}
			}

			//if we did not find any new ETX in buffer then abort so we can
			//get more data.
			if(sBuffer.length()>=1 && nFirstETXIndex>=0)
			{

				outgoingQue.setFullReplyReceived(true);

				//trim down buffer again
				sBuffer.delete(0,nFirstETXIndex + 1);
				continue;
			}
			else
			{
				break;
			}
		}
	}

	//This function is called to set the status of bDeviceOnline when we are multithreaded.
	protected synchronized void setDeviceOnLine(boolean state)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("setDeviceOnline(").append(state).append(")\n").toString());

		//Clear out que
		if(outgoingQue!=null)
		{
			outgoingQue.clearQue();
		}

		if(bDeviceOnline!=state)
		{
			if(getDebugState()>=4) log(4,"processDeviceOnlineEvent");
			processDeviceOnLineEvent(new ModuleComponentEvent(this,state,1));

			bDeviceOnline = state;

			if(state==false)
			{
				setDataInitializedState(false);
			}
		}
	}

	/**
	 * Drops partial input and the old timer, then calls doConnect, which creates a new timer. The
	 * socket thread itself is created later by handleTimerEvent.
	 */
	public void connectToDevice()
	{
		if(getDebugState()>=3) log(3,"connectToDevice()\n");
		//clear the buffer;
		sBuffer.setLength(0);

		//stop old communication
		if(communicationAliveTimer!=null)
		{
			communicationAliveTimer.cancel();
			communicationAliveTimer=null;
		}

		//connect
		doConnect();
	}

	public void setProperty(java.lang.String key, java.lang.String value)
	{
		super.setProperty(key,value);
	}

	/**
	 * Acts only on a change, so repeated calls with the same value fire no event. On a change to
	 * true with a reinitialize pending, refresh runs before the flag is cleared.
	 */
	protected void	setDataInitializedState(boolean state)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("setDataInitializedState ").append(state).append("\n").toString());

		if(bDataInitialized!=state)
		{
			bDataInitialized =state;
			processDataInitializedEvent(new ModuleComponentEvent(this,state,1));

			if(bReinitialzeRefreshRequired==true && state==true)
			{
				refresh();
				bReinitialzeRefreshRequired=false;
			}
		}
	}

	/**
	 * Stops the socket thread in three steps: halt it, interrupt it to wake it from a sleep or
	 * wait, then join to block until it has ended. The reference is then dropped so that
	 * handleTimerEvent will create a new thread.
	 */
	private void disconnectOldConnection()
	{
		//disconnect old
		if(rxCommunication!=null)
		{
			//kill old thread
			rxCommunication.halt();
			//wake the thread if sleeping
			try
				{
					rxCommunication.interrupt();
				}
				catch(Exception e)
				{
				}
			//join until dead
			try
				{
					rxCommunication.join();
				}
				catch(Exception e){}
			rxCommunication=null;
		}
	}

	/**
	 * Copies IP-Address into IP_Address when only the former is set; with neither, it logs and
	 * returns without a timer. With both IP and port present, it stops any old thread and starts a
	 * timer only if none exists, and the connection itself is opened on a timer tick.
	 */
	protected void doConnect()
	{
		if(getDebugState()>=4) log(4,"doConnect()\n");
		if(getProperty(IPADDRESS).equalsIgnoreCase(""))
		{
			if(getProperty("IP-Address").equalsIgnoreCase("")==false)
			{
				setProperty(IPADDRESS,getProperty("IP-Address"));
			}
			else
			{
				log(1,"Unable to connect. No IP address specified!");
				return;
			}
		}

		//Read ip and port
		String devIP = getProperty(IPADDRESS);
		String devPort = getProperty("port");

		if(devIP!=null && devPort!=null && !devIP.equals("") && !devPort.equals(""))
		{
			disconnectOldConnection();

			if(communicationAliveTimer==null)
			{
				communicationAliveTimer = new Timer(this,COMMUNICATION_SLEEP_TIME,-1,null);
				if(communicationAliveTimer.start())
				{
						if(getDebugState()>=2) log(2,new StringBuffer("Attempting to connect to ").append(devIP).append(":").append(devPort).append(" in ").append(COMMUNICATION_SLEEP_TIME/1000).append(" seconds...").toString());
				}
			}
		}
		else
		{
			log(1,"Connect Error: Invalid IP_Address or port property\n");
		}
	}

	/**
	 * Only enqueues the command; nothing is written to the device here.
	 */
	public void sendStringToDevice(java.lang.String dataToSend)
    {
		if(getDebugState()>=3) log(3,new StringBuffer("Enqued ").append(dataToSend).toString());

		outgoingQue.doEnq(dataToSend);
    }

	/**
	 * Expects "address, level", where the level is a whole percent or contains FLASH. The
	 * tokenizer treats comma and space each as a delimiter, so "[1:4:2], 50" yields "[1:4:2]" and
	 * "50". Any parse error, such as a missing token, is caught and logged.
	 */
	private void handleDimmerLevel(String myBuffer)
	{
		if(getDebugState()>=3) log(3,"handleDimmerLevel()." + "\n");
		try
		{
			StringTokenizer token = new StringTokenizer(myBuffer,", ",false);
			String lightAddress = token.nextToken();
			String lightLevel = token.nextToken();

			lightAddress =  convertAddress(lightAddress);

			MyLight updateLight = null;
			int nIdx = getLightComponentIndex(lightAddress);
			// A reply for an address with no light is not applied, but it still reaches the round
			// check below.
			if (nIdx > Integer.MIN_VALUE)
			{
				updateLight = (MyLight)amxLightIndexHash.get(new Integer(nIdx));

				if(lightLevel.indexOf("FLASH")>=0)
				{
					updateLight.updateLightFlashingOn();
				}
				else
				{
					//make prosys levels
					int nLevel = Integer.parseInt(lightLevel);
					// Converts percent to 0–255 using integer division: 50 gives 12750/100 = 127,
					// and 100 gives 255.
					updateLight.updateLightLevel((nLevel*255)/100);
				}

			}

			// The reply for the last queried address ends the round even when that address has no
			// component. Each recently queried component is then asked to refresh.
			if(isDataInitialized()==false && lightAddress.equals(addressOfLastComponentThatShouldBeUpdated))
			{
				setDataInitializedState(true);

				RefreshRecentlyAddedItems();
			}

		}
		catch(Exception e)
		{
		    log(1,new StringBuffer("handleDimmerLevel Exception: ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Normalizes an address to bracketed, colon-separated numbers without leading zeros, so device
	 * replies and program input match the same map keys. Example: "[01:04:002]" loses its
	 * brackets, splits into "01", "04" and "002", and becomes "[1:4:2]"; "1:000" becomes "[1:0]".
	 * If any part is not an integer, the original text is returned unchanged after a log.
	 */
	private String convertAddress(String address)
	{
		int i;
		int count;
		StringBuffer tmpAddress = new StringBuffer();
		String newAddress = address;

		//Remove Brackets if they exite
		if(address.charAt(0)=='[')
		{
			newAddress=  newAddress.substring(1,newAddress.length());
		}
		if(address.charAt(address.length()-1) == ']')
		{
			newAddress=  newAddress.substring(0,newAddress.length()-1);
		}

		//Tokenize by :
		StringTokenizer newAddressTokens = new StringTokenizer(newAddress,":",false);

		//Loop for every token
		for(i=0,count=newAddressTokens.countTokens();i<count;i++)
		{
			//Get the token
			newAddress = newAddressTokens.nextToken();

			//Make sure this is not a 00 or 000 or 0000;
			if (newAddress.equals("000") || newAddress.equals("00") || newAddress.equals("0"))
			{
				newAddress="0";
			}
			else
			{
				//Delete all leading 0's, keeping at least one digit
				while (newAddress.length()>1 && newAddress.charAt(0)=='0')
				{
					newAddress=  newAddress.substring(1,newAddress.length());
				}
			}

			//Append it to buffer followed by :
			tmpAddress.append(newAddress + ":");

			//Make sure it's a number
			try
			{
				Integer.parseInt(newAddress);
			}
			catch(Exception e)
			{
                log(1,new StringBuffer("Address value problem with: ").append(newAddress).append(" in: ").append(address).append("\n").toString());

				//return the original address unchanged
				return address;
			}
		}
		newAddress = tmpAddress.substring(0,tmpAddress.length()-1); //remove last ":"

		newAddress="[" + newAddress + "]";
		if(getDebugState()>=3) log(3,new StringBuffer("convertAddress(").append(address).append(") ===> ").append(newAddress).toString());
		return newAddress;
	}

	/**
	 * Passes the LED text to the keypad with that address, and unknown addresses are not applied.
	 * Either way, the address can still end an initialization round.
	 */
	private void handleKeypadLed(String myBuffer)
	{
		StringTokenizer token = new StringTokenizer(myBuffer,", ",false);
        String keypadAddress = token.nextToken();
		String keypadLedState = token.nextToken();

		keypadAddress = convertAddress(keypadAddress);

		HomeWorksP5Keypad myKeypad = null;

		int nIdx =  getHomeWorksP5KeypadComponentIndex(keypadAddress);
		if (nIdx > Integer.MIN_VALUE)
		{
			myKeypad = getHomeWorksP5KeypadComponent(nIdx);
			myKeypad.updateKeypadButtonStatus(keypadLedState);
		}

		if(isDataInitialized()==false && keypadAddress.equals(addressOfLastComponentThatShouldBeUpdated))
		{
			setDataInitializedState(true);

			RefreshRecentlyAddedItems();
		}
	}

	/**
	 * Any state text containing "disabled" means disabled; any other text means enabled.
	 */
	private void handleKeypadEnabledState(String myBuffer)
	{

		StringTokenizer token = new StringTokenizer(myBuffer,", ",false);
        String keypadAddress = token.nextToken();
		String keypadEnabledState = token.nextToken();

		keypadAddress = convertAddress(keypadAddress);

		HomeWorksP5Keypad myKeypad = null;

		int nIdx =  getHomeWorksP5KeypadComponentIndex(keypadAddress);
		if (nIdx > Integer.MIN_VALUE)
		{
			myKeypad = getHomeWorksP5KeypadComponent(nIdx);

			if(keypadEnabledState.indexOf("disabled")>=0)
				myKeypad.updateKeypadEnabledState(false);
			else
				myKeypad.updateKeypadEnabledState(true);
		}
	}

	/**
	 * Only keypads known by address receive the state. A non-numeric button number is logged and
	 * dropped.
	 */
	private void handleKeypadButton(String myBuffer,HomeWorksP5ButtonState bs)
	{
		StringTokenizer token = new StringTokenizer(myBuffer,", ",false);
        String keypadAddress = token.nextToken();
		String sButtonNumber = token.nextToken();

		HomeWorksP5Keypad myKeypad = null;

		keypadAddress = convertAddress(keypadAddress);

		int nIdx =  getHomeWorksP5KeypadComponentIndex(keypadAddress);

		if (nIdx > Integer.MIN_VALUE)
		{
			myKeypad = getHomeWorksP5KeypadComponent(nIdx);
		  try
		  {
			int nButtonNumber = Integer.parseInt(sButtonNumber);
			myKeypad.updateKeypadButtonState(nButtonNumber,bs);
		  }
		  catch(Exception e)
		  {
			log(1,new StringBuffer("handleKeypadButton(): ").append(e.getMessage()).append("\n").toString());
		  }
		}
	}

	/**
	 * Reports the event name, a dash and the cached state's text as an advanced event, only while
	 * data is initialized. Nothing is sent to the device.
	 */
	private void queryVacationModeState()
	{
		doSendAdvancedCommand(new StringBuffer(HomeWorksP5AdvancedEvent.VACATIONMODESTATE.toString()).append("-").append(vacationModeState.toString()).toString(), HomeWorksP5AdvancedEvent.VACATIONMODESTATE, 1);
	}

	/**
	 * Reports the event name, a dash and ON or OFF, built from the cached flag, only while data is
	 * initialized.
	 */
	private void querySecurityModeState()
	{
		String strSecurityState;

		if(bSecuirtyModeEnabled)
			strSecurityState = "ON";
		else
			strSecurityState = "OFF";

		doSendAdvancedCommand(new StringBuffer(HomeWorksP5AdvancedEvent.SECURITYMODESTATE.toString()).append("-").append(strSecurityState).toString(), HomeWorksP5AdvancedEvent.SECURITYMODESTATE, 1);
	}

	/**
	 * Maps a reply beginning with "recording" to RECORD, "playing" to PLAY, and anything else to
	 * STOPPED. The state is reported only when it changes.
	 */
	private void handleVacationModeState(String myBuffer)
	{
		if(getDebugState()>=3) log(3,"handleVacationModeState(string)\n");

		HomeWorksP5VacationModeState oldVMS = vacationModeState;

		if(myBuffer.startsWith("recording"))
			vacationModeState = HomeWorksP5VacationModeState.RECORD;
		else if(myBuffer.startsWith("playing"))
			vacationModeState = HomeWorksP5VacationModeState.PLAY;
		else
			vacationModeState = HomeWorksP5VacationModeState.STOPPED;

		if (oldVMS != vacationModeState)
			queryVacationModeState();
	}

	/**
	 * A reply beginning with "begin" or "active" means on; anything else means off. The state is
	 * reported only when it changes.
	 */
	private void handleSecurityModeState(String myBuffer)
	{
		if(getDebugState()>=3) log(3,"handleSecurityModeState(string)\n");

		boolean oldSecState = bSecuirtyModeEnabled;

		if(myBuffer.startsWith("begin") || myBuffer.startsWith("active"))
			bSecuirtyModeEnabled = true;
		else
			bSecuirtyModeEnabled = false;

		if (oldSecState != bSecuirtyModeEnabled)
			querySecurityModeState();
	}

	/**
	 * Starts a full query round: it clears the queue, marks data uninitialized, empties the
	 * firmware text and asks for the OS revision. When online, it also queries vacation, security
	 * and time, then every light and keypad. Each per-component refresh moves the round's last
	 * address, so the reply for the last keypad, or the last light when there are no keypads,
	 * completes the round; with no components, the time reply completes it instead.
	 */
	public void queryProcessorData()
    {
		if(getDebugState()>=3) log(3,"queryProcessorData()\n");
		//refresh our status
		outgoingQue.clearQue();

		//start out false until real info returns
		setDataInitializedState(false);

		//clear firmware string
		sFirmware.delete(0,sFirmware.length());

		sendStringToDevice(HomeWorksP5Commands.sendGetOSRevision());


	  if(bDeviceOnline)
	  {
		if(amxLightIndexHash.size()>0 || amxKeypadIndexHash.size()>0)
		{
			bDataInitialzedOnRxTime= false;
		}
		else
		{
			bDataInitialzedOnRxTime= true;
		}


		sendStringToDevice(HomeWorksP5Commands.sendGetVacationModeState());
		sendStringToDevice(HomeWorksP5Commands.sendGetSecurityModeState());
		sendStringToDevice(HomeWorksP5Commands.sendGetSystemTime());

		if(amxLightIndexHash.size()>0)
		{
		//request light data
			ArrayList myKeyList = new ArrayList(amxLightIndexHash.keySet());
			for (int i=0;i<amxLightIndexHash.size();i++)
			{
				MyLight ml =  (MyLight) amxLightIndexHash.get(myKeyList.get(i));
				String myLightAddress = ml.getLightAddress();

				refreshLightData(myLightAddress);
			}
		}
		if(amxKeypadIndexHash.size()>0)
		{

				//request keypad data
			ArrayList myKeyList = new ArrayList(amxKeypadIndexHash.keySet());
			for (int i=0;i<myKeyList.size();i++)
			{
				HomeWorksP5Keypad mk =  (HomeWorksP5Keypad) amxKeypadIndexHash.get(myKeyList.get(i));
				String myKeypadAddress = mk.getKeypadAddress();
				refreshHomeWorksP5KeypadData(myKeypadAddress);
			}

		}
	}

	}

	//Send an advanced event once data is initialized
	public void doSendAdvancedCommand(String s,   com.amx.duet.devicesdk.base.TypeSafeEnumBase tse, int port)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("doSendAdvancedCommand ").append(s).append("\n").toString());
		// Nothing is kept for later; a call made while data is uninitialized is simply dropped.
		if(isDataInitialized())
		{
			doSendAdvancedCommandAlways(s,tse,port);
		}
	}

	//Send an advanced event regardless of initialization state
	public void doSendAdvancedCommandAlways(String s,   com.amx.duet.devicesdk.base.TypeSafeEnumBase tse, int port)
	{
		if(getDebugState()>=3) log(3,new StringBuffer("doSendAdvancedCommand ").append(s).append("\n").toString());
		String sAdvancedMessage=s;
		Event e = new Event();
		// Type 64 with data type 9 is the same pair that handleAdvancedEvent accepts. The raw
		// event carries the full text, including the prefix.
		e.type  = 64;
		e.dataType =9;
		e.dataValue =s.getBytes();

		//Remove everything before the - (including the -)
		sAdvancedMessage=sAdvancedMessage.substring(sAdvancedMessage.indexOf('-')+1);

		// Example: "X-1" becomes Boolean true, "X-0" false, and "X-ON" the string "ON". Text with
		// no dash is kept whole, because indexOf returns -1 and the substring starts at 0.
		AdvancedEvent advEv;
			//0 or 1 become a boolean event, everything else a string event
		if(sAdvancedMessage.equals("0") || sAdvancedMessage.equals("1"))
		{
			advEv = new AdvancedEvent(new Boolean(sAdvancedMessage.equals("1")),tse);
		}
		else
		{
			advEv = new AdvancedEvent(sAdvancedMessage,tse);
		}

		ModuleComponentEvent ev = new ModuleComponentEvent(this,advEv,e,port);
		processAdvancedEvent(ev);
	}

	//Our overridden handle advanced event to handle advanced messages from the ui
	public void handleAdvancedEvent(Event evt)
	{
		if(getDebugState()>=3) log(3,"handleAdvancedEvent()\n");
		 // Other event types and data types are ignored.
		 switch ( evt.type )
		{
	//Look for any system events, keeping in mind this could be everything from dps events to networking events
			case  64:

					if(evt.dataType == 9)
					 {
						doProcessAdvancedCommand(evt.dataValue,evt.dps);
					 }
					 break;
		}
	}

	private void doProcessAdvancedCommand(Object o,DPS dps)
	{
			// Commands are uppercased and matched by prefix, in order, with the data taken after
			// the first dash. Queries start with ?, which keeps ?LUTRONKEYPADENABLED apart from
			// LUTRONKEYPADENABLE and ?LUTRONKEYPADADDR apart from LUTRONKEYPADADD.
			String sUIMessage = new String((byte[])o);

			if(getDebugState()>=4) log(4,new StringBuffer("Comm. Received from UI : ").append(sUIMessage).append("\n").toString());

			sUIMessage=sUIMessage.toUpperCase();
			if (sUIMessage.startsWith("?VACATIONMODESTATE"))
			{
				queryVacationModeState();
			}
			else if (sUIMessage.startsWith("?SECURITYMODESTATE"))
			{
				querySecurityModeState();
			}
			else if (sUIMessage.startsWith("?DEBUG"))
			{
				//ignored
			}

			else if (sUIMessage.startsWith("LUTRONKEYPADADD"))
			{
				//Parse the message
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				// Example: "LUTRONKEYPADADD-3,[01:04]" splits on the dash into the name and
				// "3,[01:04]". That part then splits on comma or space into index 3 and the
				// address.
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				StringTokenizer token = new StringTokenizer(uiData,", ",false);
				String keyIndexString = token.nextToken();
				String keyAddressString = token.nextToken();

				//Try to add Keypad
				int keypadIndex = Integer.parseInt(keyIndexString);
				this.addHomeWorksP5KeypadComponent(keypadIndex,keyAddressString);
			}
			else if (sUIMessage.startsWith("?LUTRONKEYPADADDR"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				// Answers with LUTRONKEYPADADDR-index,address. An unknown index yields an empty
				// address and no reply.
				String keyAddress = getHomeWorksP5KeypadComponentAddress(Integer.parseInt(uiData));
				if(keyAddress != "")
					doSendAdvancedCommand(new StringBuffer(HomeWorksP5AdvancedEvent.LUTRONKEYPADADDR.toString()).append("-").append(Integer.parseInt(uiData)).append(",").append(keyAddress).toString(),HomeWorksP5AdvancedEvent.LUTRONKEYPADADDR, 1);
			}
			else if (sUIMessage.startsWith("?LUTRONKEYPADIDX"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				// The reply carries the normalized address and uses the LUTRONKEYPADADDR event,
				// not a separate index event.
				uiData = convertAddress(uiData);

				int keyIndex = getHomeWorksP5KeypadComponentIndex(uiData);

				if(keyIndex>Integer.MIN_VALUE)
				{
					doSendAdvancedCommand(new StringBuffer(HomeWorksP5AdvancedEvent.LUTRONKEYPADADDR.toString()).append("-").append(keyIndex).append(",").append(uiData).toString(),HomeWorksP5AdvancedEvent.LUTRONKEYPADADDR, 1);
				}
			}
			else if (sUIMessage.startsWith("LUTRONKEYPADREMOVEIDX"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				this.removeHomeWorksP5KeypadComponent(Integer.parseInt(uiData));
			}
			else if (sUIMessage.startsWith("LUTRONKEYPADREMOVEADDR"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				this.removeHomeWorksP5KeypadComponent(uiData);
			}
			else if (sUIMessage.startsWith("LUTRONKEYPADPRESS"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.handleUIKeypadButton(uiData,HomeWorksP5ButtonState.PRESS);
			}
			else if (sUIMessage.startsWith("LUTRONKEYPADRELEASE"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.handleUIKeypadButton(uiData,HomeWorksP5ButtonState.RELEASE);
			}
			else if (sUIMessage.startsWith("LUTRONKEYPADHOLD"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.handleUIKeypadButton(uiData,HomeWorksP5ButtonState.HOLD);
			}
			else if (sUIMessage.startsWith("LUTRONKEYPADDOUBLETAP"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.handleUIKeypadButton(uiData,HomeWorksP5ButtonState.DOUBLETAP);
			}
			else if (sUIMessage.startsWith("SECURITYMODESTATE"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				this.handleUISecurityMode(uiData);
			}
			else if (sUIMessage.startsWith("VACATIONMODESTATE"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				this.handleUIVacationMode(uiData);
			}
			else if (sUIMessage.startsWith("LUTRONKEYPADENABLE"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.handleUIKeypadEnabledState(uiData,true);
			}
			else if (sUIMessage.startsWith("LUTRONKEYPADDISABLE"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.handleUIKeypadEnabledState(uiData,false);
			}
			else if (sUIMessage.startsWith("?LUTRONKEYPADENABLED"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.queryLutronKeypadEnabledState(uiData);
			}
			else if (sUIMessage.startsWith("?LUTRONKEYPADLEDUPDATE"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.queryLutronKeypadLedState(uiData);
			}
			else if (sUIMessage.startsWith("LIGHTFLASH"))
			{
				StringTokenizer commandToken = new StringTokenizer(sUIMessage,"-",false);
				commandToken.nextToken();
				String uiData = commandToken.nextToken();

				//Only Handle this if component exists
				this.handleUILightFlash(uiData);
			}

			else
			{
				log(1,"Unrecognized Advanced Command.\n");
			}
	}

	//Handle events from the UI if the component exists
	private void handleUIKeypadButton(String whichOne,HomeWorksP5ButtonState bs)
	{
		// The data is "index,button", split on commas only. The keypad is found by control index,
		// and an unknown index is ignored.
		if(getDebugState()>=3) log(3,"Got a keypad button event from UI\n");

		StringTokenizer token = new StringTokenizer(whichOne,",",false);
		String keyIndexString = token.nextToken();
		String keyBtnString = token.nextToken();

		HomeWorksP5Keypad myKeypad = this.getHomeWorksP5KeypadComponent(Integer.parseInt(keyIndexString));
		if(myKeypad != null)
		{
			myKeypad.setButtonState(Integer.parseInt(keyBtnString),bs);
		}
	}

	/**
	 * The PLAY and RECORD prefixes select those modes; any other text disables vacation mode.
	 */
	private void handleUIVacationMode(String state)
	{
		if(state.startsWith("PLAY"))
			sendStringToDevice(HomeWorksP5Commands.sendVacationModePlayback());
		else if (state.startsWith("RECORD"))
			sendStringToDevice(HomeWorksP5Commands.sendVacationModeRecord());
		else
		 sendStringToDevice(HomeWorksP5Commands.sendVacationModeDisable());
	}

	/**
	 * A state beginning with ON begins security mode; any other text ends it.
	 */
	private void handleUISecurityMode(String state)
	{
		 if(state.startsWith("ON"))
		 {
		 	sendStringToDevice(HomeWorksP5Commands.sendBeginSecurityMode());
		 }
		 else
		 {
			sendStringToDevice(HomeWorksP5Commands.sendTerminateSecurityMode());
		 }
	}

	//Handle events from the UI if the component exists
	private void handleUIKeypadEnabledState(String index,boolean state)
	{
		// The local state is set first, and the device is then queried so that its KES reply
		// updates the keypad.
		HomeWorksP5Keypad myKeypad = this.getHomeWorksP5KeypadComponent(Integer.parseInt(index));
		if(myKeypad != null)
		{
			//Set Enable state locally
			myKeypad.setEnabledState(state);

			//command device to refresh
			sendStringToDevice(HomeWorksP5Commands.sendGetKeypadEnabledState(myKeypad.getKeypadAddress()));
		}
	}

	//Handle events from the UI if the component exists
	private void queryLutronKeypadEnabledState(String index)
	{
		// No query is queued here; the work is left to the keypad's processKeypadEnabledState.
		HomeWorksP5Keypad myKeypad = this.getHomeWorksP5KeypadComponent(Integer.parseInt(index));
		if(myKeypad != null)
		{
			myKeypad.processKeypadEnabledState();
		}
	}

	//Handle events from the UI if the component exists
	private void queryLutronKeypadLedState(String whichOne)
	{
		// The data is "index,button", as in the button commands.
		StringTokenizer token = new StringTokenizer(whichOne,",",false);
		String keyIndexString = token.nextToken();
		String keyBtnString = token.nextToken();

		HomeWorksP5Keypad myKeypad = this.getHomeWorksP5KeypadComponent(Integer.parseInt(keyIndexString));
		if(myKeypad != null)
		{
			int keybtn = Integer.parseInt(keyBtnString);
			myKeypad.processKeypadButtonStatus(keybtn);
		}
	}

	private void handleUILightFlash(String index)
	{
		 // The index is a control index. An unknown index is logged by getLightComponent and
		 // otherwise ignored.
		 MyLight myLight = (MyLight)getLightComponent(Integer.parseInt(index));
		if(myLight != null)
		{
			myLight.setLightFlashingOn();
		}
	}

	/**
	 * Queues two commands: sd with the date as MM/dd/yyyy, then st with the time as H:mm:ss, which
	 * uses a 24-hour hour without a leading zero. Both values are also printed to standard output.
	 */
	public void setDeviceDateTime(Date date)
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("MM/dd/yyyy");
		System.out.println("Setting Date to: " + dateFormat.format(date));
		outgoingQue.doEnq("sd," + dateFormat.format(date));

		SimpleDateFormat timeFormat= new SimpleDateFormat("H:mm:ss");
		System.out.println("Setting Date to: " + timeFormat.format(date));
		outgoingQue.doEnq("st," + timeFormat.format(date));
	}

	public void passThru(byte[] buffer)
	{
		// The bytes become a String using the platform's default charset and are queued as one
		// command.
		outgoingQue.doEnq(new String(buffer));
	}

	public String getFWVersion()
	{
		 if(getDebugState()>=3) log(3,"getFWVersion()");
		// Holds the text gathered by the firmware branch of doProcessRxData. It is empty from the
		// start of a query round until the OS revision reply arrives.
		return sFirmware.toString();
	}

	//Release the connection, the timer and the held state.
	public void dispose()
	{
		// The thread is stopped before the queue and maps are released. After this, methods that
		// use those fields can no longer run.
		disconnectOldConnection();

		if(communicationAliveTimer!=null)
		{
			communicationAliveTimer.cancel();
			communicationAliveTimer=null;
		}
		rxCommunication=null;
		outgoingQue=null;

		//Device Control Hashmaps
		amxLightIndexHash=null;
		amxKeypadIndexHash=null;

		//Lookup Hashmaps
		lutronLightAddrHash=null;
		lutronKeypadAddrHash=null;

		//Last Address that we set off a refresh listener for
		addressOfLastComponentThatShouldBeUpdated=null;

		//Vacation/Security Mode Enums
		vacationModeState=null;

		//Firmware Version String Holder
		sFirmware=null;

		//Cause the super to do it's dispose magic too;
		super.dispose();
	}

	//Timer callback: connect if needed, otherwise poll vacation/security state
	public void handleTimerEvent(Timer timer)
	{
		//make sure we know which timer this was for
		if(timer!=communicationAliveTimer)
		{
			// Ticks from any other Timer, including one cancelled and replaced by connectToDevice,
			// are ignored.
			return;
		}

		if(rxCommunication==null)
		{
			//attempt connect
			try
			{
				String devIP = getProperty(IPADDRESS);
				String devPort = getProperty("port");
				// With no thread, the tick only tries to connect. A port that does not parse
				// throws before the assignment, leaving rxCommunication null so that a later tick
				// tries again.
				rxCommunication = new ThreadedCommunication(this,outgoingQue, devIP, Integer.parseInt(devPort));
				rxCommunication.start();
			}
			catch(Exception e)
			{
			}
			return;
		}
		else
		{
			//Make sure we are not filling up the que yet
			if(outgoingQue.getQueSize()>0)
			{
				return;
			}
			if(getDebugState()>=4) log(4,"Timer Tick - Sending update requests");

			//get security/vacation mode info every so often
			//in case it changes without an event after we refresh it.
			sendStringToDevice(HomeWorksP5Commands.sendGetVacationModeState());
			sendStringToDevice(HomeWorksP5Commands.sendGetSecurityModeState());
		}
	}

	/**
	 * Each address is tried as a keypad first, then as a light, and unknown addresses are skipped.
	 * The list is emptied afterwards, so the next round starts with only its own addresses.
	 */
	private void RefreshRecentlyAddedItems()
	{
		for(int i=0;i<this.recentlyUpdatedDevices.size();i++)
		{
			int index = getHomeWorksP5KeypadComponentIndex((String)recentlyUpdatedDevices.get(i));

			if(index!=Integer.MIN_VALUE)
			{
				HomeWorksP5Keypad myKeypad = getHomeWorksP5KeypadComponent(index);
				if(myKeypad!=null)
				{
					myKeypad.refreshKeypadData();
				}
			}
			else
			{
				index = getLightComponentIndex((String)recentlyUpdatedDevices.get(i));

				if(index!=Integer.MIN_VALUE)
				{
					MyLight updateLight = (MyLight)amxLightIndexHash.get(new Integer(index));
					if(updateLight!=null)
					updateLight.refreshLightData();
				}
			}
		}
		recentlyUpdatedDevices.clear();
	}

	//Light control by component index
	public void adjustLightLevel(int ndx, int offset, int seconds)
	{
		// The index-based light methods from here on look up the light by control index. When it
		// is missing they do nothing, or return 0, LevelRamp.INVALID or false.
		ILightComponent light = getLightComponent(ndx);
		if(light!=null)light.adjustLightLevel(offset,seconds);
	}

	public void cycleLight(int ndx)
    {
		ILightComponent light = getLightComponent(ndx);
		if(light!=null)light.cycleLight();
    }

	public int getLightLevel(int ndx)
    {
		ILightComponent light = getLightComponent(ndx);
		if(light!=null) return (light.getLightLevel());

		return 0;
    }

	public com.amx.duet.devicesdk.type.LevelRamp getLightLevelRamp(int ndx)
	{
		ILightComponent light = getLightComponent(ndx);
		if(light!=null)return light.getLightLevelRamp();

		return com.amx.duet.devicesdk.type.LevelRamp.INVALID;
	}

	public boolean isLightOn(int ndx)
	{
		ILightComponent light = getLightComponent(ndx);
		if(light!=null)return light.isLightOn();

		return false;
	}

	public void setLightLevel(int ndx, int level, int seconds)
	{
		ILightComponent light = getLightComponent(ndx);
		if(light!=null)light.setLightLevel(level,seconds);
	}

	public void setLightLevelRamp(int ndx, com.amx.duet.devicesdk.type.LevelRamp lr)
	{
		ILightComponent light = getLightComponent(ndx);
		if(light!=null)light.setLightLevelRamp(lr);
	}

	public void setLightOn(int ndx , boolean state)
	{
		ILightComponent light = getLightComponent(ndx);
		if(light!=null)light.setLightOn(state);
	}

	public void setLightOn(int ndx)
	{
		ILightComponent light = getLightComponent(ndx);
		if(light!=null)light.setLightOn();
	}
}
