package src.com.lutron.homeworksp5.dr1_0_117;

import com.amx.duet.devicesdk.ILight;
import com.amx.duet.devicesdk.component.IKeypadComponent;
import com.amx.duet.devicesdk.component.ILightComponent;
import com.amx.duet.devicesdk.type.ButtonState;
import com.amx.duet.devicesdk.type.ButtonStatus;
import com.amx.duet.devicesdk.type.LevelRamp;

import java.util.Date;

/**
 * Extends ILight with indexed light and keypad components addressed by Lutron address; overloads
 * without an index act on the default light or keypad.
 */
public interface ILutronHomeworksp5
  extends ILight
{
  /**
   * Check connection state
   *
   * @return connection state
   */
  public boolean isDeviceOnLine();

  /**
   * Determines if initial state data has been loaded into the device
   *
   * @return initialized status
   */
  public boolean isDataInitialized();

  /**
   * Refresh the current state of the device
   */
  public void refresh();

  /**
   * Reinitialize the device
   */
  public void reinitialize();

  /**
   * Add keypad component.
   *
   * @param keypadComponentIndex index of keypad
   * @param keypadComponentAddress lutron address of keypad
   * @return  true upon success, else false
   */
  public boolean addKeypadComponent( int keypadComponentIndex, String keypadComponentAddress);

  /**
   * Add HomeWorks P5 keypad component.
   *
   * @param keypadComponentIndex index of keypad
   * @param keypadComponentAddress lutron address of keypad
   * @return  true upon success, else false
   */
  public boolean addHomeWorksP5KeypadComponent( int keypadComponentIndex, String keypadComponentAddress);

  /**
   * Add light component.
   *
   * @param lightComponentIndex index of light
   * @param lightComponentAddress the associated lutron address
   * @return  true upon success, else false
   */
  public boolean addLightComponent( int lightComponentIndex, String lightComponentAddress);

  /**
   * Make light adjustments
   *
   * @param lightComponentIndex index of light component
   * @param target new light level.
   * @param time speed at which to make the changes
   */
  public void adjustLightLevel( int lightComponentIndex, int target, int time);

  /**
   * Make light adjustments
   *
   * @param lightComponentIndex index of light component
   * @param target new light level.
   */
  public void adjustLightLevel( int lightComponentIndex, int target);

  /**
   * Make light adjustments
   *
   * @param target new light level.
   */
  public void adjustLightLevel( int target);

  /**
   * Cycle default light
   */
  public void cycleLight();

  /**
   * Get current level of light.
   *
   * @param lightComponentIndex index of light component
   * @return light level
   */
  public int getLightLevel( int lightComponentIndex);

  /**
   * Get the level ramp of light.
   *
   * @param lightComponentIndex index of light component
   * @return ramp information
   */
  public LevelRamp getLightLevelRamp( int lightComponentIndex);

  /**
   * Is the light On?
   *
   * @param lightComponentIndex index of light component
   * @return light's On state
   */
  public boolean isLightOn( int lightComponentIndex);

  /**
   * Get a reference to a keypad component.
   *
   * @param keypadComponentIndex index of physical device we retrieve
   * @return IKeypadComponent based on the given physical device index
   */
  public IKeypadComponent getKeypadComponent( int keypadComponentIndex);

  /**
   * Get a reference to a HomeWorks P5 keypad component.
   *
   * @param keypadComponentIndex index of physical device we retrieve
   * @return HomeWorksP5Keypad based on the given physical device index
   */
  public HomeWorksP5Keypad getHomeWorksP5KeypadComponent( int keypadComponentIndex);

  /**
   * Get address of keypad component.
   *
   * @param keypadComponentIndex index of keypad whose address is wanted
   * @return address of keypad
   */
  public String getKeypadComponentAddress( int keypadComponentIndex);

  /**
   * Get address of HomeWorks P5 keypad component.
   *
   * @param keypadComponentIndex index of keypad whose address is wanted
   * @return address of keypad
   */
  public String getHomeWorksP5KeypadComponentAddress( int keypadComponentIndex);

  /**
   * Get number of keypads owned by the endpoint
   *
   * @return the number of keypads in this endpoint
   */
  public int getHomeWorksP5KeypadComponentCount();

  /**
   * Get a count of the number of keypad components available
   *
   * @return the count of the number of components available
   */
  public int getKeypadComponentCount();

  /**
   * Get index of keypad component with given address.
   *
   * @param keypadAddress address of keypad
   * @return index of keypad
   */
  public int getKeypadComponentIndex( String keypadAddress);

  /**
   * Get index of HomeWorks P5 keypad  component with given address.
   *
   * @param keypadAddress address of keypad
   * @return index of keypad
   */
  public int getHomeWorksP5KeypadComponentIndex( String keypadAddress);

  /**
   * Get the state of a button.
   *
   * @param  buttonNumber Button address.
   * @return Returns the latest button state
   */
  public ButtonState getButtonState( int buttonNumber);

  /**
   * Get the LED status of a button.
   *
   * @param  buttonNumber Button address.
   * @return Returns the latest button status
   */
  public ButtonStatus getButtonStatus( int buttonNumber);

  /**
   * Get the address of the keypad
   *
   * @return keypad address
   */
  public String getKeypadAddress();

  /**
   * Get a reference to a light component.
   *
   * @param lightComponentIndex index of physical device we retrieve
   * @return ILightComponent based on the given physical device index
   */
  public ILightComponent getLightComponent( int lightComponentIndex);

  /**
   * Get address of light component.
   *
   * @param lightComponentIndex index of light whose name is wanted
   * @return lutron adress of light
   */
  public String getLightComponentAddress( int lightComponentIndex);

  /**
   * Get a count of the number of light components available
   *
   * @return the count of the number of components available
   */
  public int getLightComponentCount();

  /**
   * Get index of light component with given address.
   *
   * @param aLightComponentAddress address of light
   * @return index of light
   */
  public int getLightComponentIndex( String aLightComponentAddress);

  /**
   * Get the lightComponentAddress associated with this light
   *
   * @return the lutron address of this light
   */
  public String getLightAddress();

  /**
   * Get current dimmer level.
   * @return light level
   */
  public int getLightLevel();

  /**
   * Gets the level ramp of the light
   *
   * @return ramp information
   */
  public LevelRamp getLightLevelRamp();

  /**
   * Is the light On?
   *
   * @return light's On state
   */
  public boolean isLightOn();

  /**
   * Remove keypad component.
   *
   * @param keypadComponentIndex index of keypad to remove
   * @return true if keypadComponent removed, else false
   */
  public boolean removeKeypadComponent( int keypadComponentIndex);

  /**
   * Remove keypad from the HomeWorks P5 driver
   *
   * @param keypadComponentIndex keypad component whose index we are removing
   * @return true if keypadComponent removed, false if no keypadComponent found
   */
  public boolean removeHomeWorksP5KeypadComponent( int keypadComponentIndex);

  /**
   * Remove keypad component with given address.
   *
   * @param keypadAddress lutron address of keypad to remove
   * @return true if keypadComponent with given address removed, else false
   */
  public boolean removeKeypadComponent( String keypadAddress);

  /**
   * Remove keypad from the HomeWorks P5 driver
   *
   * @param keypadComponentAddress keypad component address we are attempting to remove
   * @return true if keypadComponent removed, false if no keypadComponent found
   */
  public boolean removeHomeWorksP5KeypadComponent( String keypadComponentAddress);

  /**
   * Remove light component.
   *
   * @param index index of light to remove
   * @return true if lightComponent removed, else false
   */
  public boolean removeLightComponent( int index);

  /**
   * Remove light component with given address.
   *
   * @param address lutron address of light to remove
   * @return true if lightComponent removed, else false
   */
  public boolean removeLightComponent( String address);

  /**
   * Change button state.
   *
   * @param  buttonNumber the button we are setting
   * @param  newState new button state.
   */
  public void setButtonState( int  buttonNumber, ButtonState newState);

  /**
   * Change button LED status.
   *
   * @param  buttonNumber the button we are setting
   * @param  newState new button status.
   */
  public void setButtonStatus( int  buttonNumber, ButtonStatus newState);

  /**
   * Adjust the level of the default light.
   *
   *  @param  newLevel The desired level of the light.
   */
  void setLightLevel( int newLevel);

  /**
   * Adjust level of light.
   *
   * @param lightComponentIndex index of light component
   * @param newLevel new light level.
   * @see   #setLightOn
   * @see   #setLightOn(boolean)
   */
  public void setLightLevel( int lightComponentIndex, int newLevel);

  /**
   * Adjust level of light.
   *
   * @param lightComponentIndex index of light component
   * @param newLevel new light level.
   * @param time speed at which to make the changes
   */
  public void setLightLevel( int lightComponentIndex, int newLevel, int time);

  /**
   * Adjust the level ramping attributes of the default light.
   *
   * @param  ramp ramp attributes of the light
   * @see    #setLightLevel(int, int, int)
   */
  public void setLightLevelRamp( LevelRamp ramp);

  /**
   * Adjust the level ramping attributes of the light.
   *
   * @param lightComponentIndex index of light
   * @param ramp Ramp attributes of light.
   */
  public void setLightLevelRamp( int lightComponentIndex, LevelRamp ramp);

  /**
   * Set light On state.
   *
   * @param lightComponentIndex index of light component
   * @param newState new On state.
   */
  public void setLightOn( int lightComponentIndex, boolean newState);

  /**
   * Set On state of the default light.
   *
   * @see   #getLightAddress
   */
  void setLightOn();

  /**
   * Set On state of light.
   *
   * @param lightComponentIndex index of light component
   */
  public void setLightOn( int lightComponentIndex);

  /**
   * Set On state of default light.
   *
   * @param newState new On state.
   */
  public void setLightOn( boolean newState);

  /**
   * Cycle light.
   *
   * @param lightComponentIndex index of light component
   */
  public void cycleLight( int lightComponentIndex);

  /**
   * Used to sync the Homeworks driver time with the system time of the host device.
   *
   * @param deviceDate Date object containing current system date/time of the host
   */
  public void setDeviceDateTime( Date deviceDate);

  /**
   * Dispose of any state for this module.
   */
  public void dispose();

  /**
   * Pass through for text commands
   *
   * @param cmd Command to pass through to IP device
   */
  public void passThru( byte[] cmd);

  /**
   * Returns the firmware version of this endpoint device.
   */
  public String getFWVersion();
}
