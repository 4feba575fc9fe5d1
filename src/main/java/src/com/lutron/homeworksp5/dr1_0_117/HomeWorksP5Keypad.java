package src.com.lutron.homeworksp5.dr1_0_117;

import com.amx.duet.devicesdk.component.IKeypadComponent;
import com.amx.duet.devicesdk.component.IKeypadComponentListener;
import com.amx.duet.devicesdk.component.KeypadComponentEvent;
import com.amx.duet.devicesdk.type.ButtonState;
import com.amx.duet.devicesdk.type.ButtonStatus;

/**
 * Keypads can be added to existing devices (such as lights) and allow direct (as opposed
 * to command/multiplexed) control of buttons on the Lutron Keypads
 * <p>Note that buttons on Lutron keypads can have one of four states:
 * <ol>
 *    <li>PRESS - the button was pressed</li>
 *    <li>RELEASE - button was released after PRESS</li>
 *    <li>HOLD - button was held down longer than needed to escape out of PRESS state</li>
 *    <li>DOUBLETAP - button was pressed twice in quick succession</li>
 * </ol>
 * Their state can be queried via the <method>getButtonState()</method> method.
 * <p>
 * Since a keypad is a <i>device</i> as far as the <i>Duet</i> DSDK is concerned, there
 * are additional methods that can be used to manage child keypads as well.  These are
 * relatively advanced things; for more information, please refer to the <i>Duet</i> API.
 * <p>
 * <i>Duet</i> modules that connect to keypads should provide a <method>getKeypadComponent()</method>
 * method that provides a pointer to the keypad component via the <i>Duet</i> ModuleHandle.
 */
public class HomeWorksP5Keypad implements IKeypadComponent
{
    /**
     * Every keypad is treated as having exactly 24 buttons and LEDs; button numbers are 1-based,
     * so valid numbers run from 1 to 24.
     */
    final private static int NUM_BUTTONS = 24;
    /**
     * Log level passed to myDevice.log for malformed status strings.
     */
    final private static int ERROR = 1;

    private LutronHomeworksp5 myDevice;
    private int myIndex;
    private String myAddress;
    /**
     * Indexed by button number minus one, so button 1 is element 0.
     */
    private ButtonState[] myButtonState = new ButtonState[ NUM_BUTTONS];
    private ButtonStatus[] myLedStatus = new ButtonStatus[ NUM_BUTTONS];
    private boolean amEnabled;

    /**
     * Create a keypad that is linked to a HomeWorks P5 device.
     * @param keyIndex index of the keypad
     * @param keyAddy Lutron address of keypad
     * @param outgoingQueue Outgoing message queue (unused)
     * @param dev parent module
     */
    public HomeWorksP5Keypad( int keyIndex, String keyAddy, Queue outgoingQueue, LutronHomeworksp5 dev)
    {
        // The outgoingQueue argument is not stored; every command goes out through myDevice.
        myIndex = keyIndex;
        myAddress = keyAddy;
        myDevice = dev;

        // A new keypad starts enabled, with every button RELEASE and every LED OFF, until the
        // device reports otherwise.
        amEnabled = true;
        for (int i=0; i<NUM_BUTTONS; i++)
        {
            myButtonState[i] = HomeWorksP5ButtonState.RELEASE;
            myLedStatus[i] = ButtonStatus.OFF;
        }
    }

    /**
     * Report all information about keypad
     */
    public void refreshKeypadData()
    {
        // Reports the enabled state, then all 24 LED states, then all 24 button states, regardless
        // of whether anything changed.
        processKeypadEnabledState();

        for( int i =1; i<=NUM_BUTTONS; i++)
        {
            processKeypadButtonStatus( i);
        }
        for( int i =1; i<=NUM_BUTTONS; i++)
        {
            processKeypadButtonState( i);
        }
    }

    /**
     * Update enabled state of keypad.
     * @param newState boolean flag corresponding to state "true" = enabled, false = disabled
     */
    public void updateKeypadEnabledState( boolean newState)
    {
        // An event is raised only on a real change, so repeating the same state stays silent.
        if (newState != amEnabled)
            {
                amEnabled = newState;
                processKeypadEnabledState();
            }
    }

    /**
     * Report the enabled state of the keypad
     */
    public void processKeypadEnabledState()
    {
        String textState;
        if( amEnabled)
            textState = "ENABLED";
        else
            textState = "DISABLED";
        // Event text is "LUTRONKEYPADENABLEDSTATE-<index>,ENABLED" or "...,DISABLED"; e.g. index 2
        // gives "LUTRONKEYPADENABLEDSTATE-2,DISABLED".
        myDevice.doSendAdvancedCommand( new StringBuffer(HomeWorksP5AdvancedEvent.KEYPADENABLEDSTATE.toString()).append("-").append(myIndex).append(",").append(textState).toString(), HomeWorksP5AdvancedEvent.KEYPADENABLEDSTATE, 1);
    }

    /**
     * Sets the enabled/disabled state of the keypad
     * @param state  "true" = enabled, false = disabled
     */
    public void setEnabledState( boolean state)
    {
        // Only sends the command; amEnabled changes when updateKeypadEnabledState is called with
        // the device's reply.
        if( state == false)
            myDevice.sendStringToDevice( HomeWorksP5Commands.sendSetKeypadDisabled( myAddress));
        else
            myDevice.sendStringToDevice( HomeWorksP5Commands.sendSetKeypadEnabled( myAddress));
    }

    /**
     * Update (and report) local knowledge of button state
     * @param btn button whose state is changing
     * @param bs new button state
     */
    public void updateKeypadButtonState( int btn, HomeWorksP5ButtonState bs)
    {
        // Out-of-range button numbers are ignored silently, with no state change and no event.
        if( (btn > 0) && (btn <= NUM_BUTTONS) )
        {
            // Any state other than PRESS, DOUBLETAP or HOLD, null included, is stored as RELEASE.
            if( bs == HomeWorksP5ButtonState.PRESS)
            {
                myButtonState[ btn-1] = bs;
            }
            else if( bs == HomeWorksP5ButtonState.DOUBLETAP)
            {
                myButtonState[ btn-1] = bs;
            }
            else if( bs == HomeWorksP5ButtonState.HOLD)
            {
                myButtonState[ btn-1] = bs;
            }
            else // must be release
            {
                myButtonState[ btn-1] = HomeWorksP5ButtonState.RELEASE;
            }
            // Unlike the LED path, the event is raised even when the state is unchanged.
            processKeypadButtonState( btn);
        }
    }

    /**
     * Report the state of the specified button
     * @param buttonNumber button to process
     */
    public void processKeypadButtonState( int buttonNumber)
    {
        if( (buttonNumber > 0) && (buttonNumber <= NUM_BUTTONS) )
        {
            // E.g. keypad 1, button 5 held gives "LUTRONKEYPADBUTTONSTATE-1,5,HOLD".
            myDevice.doSendAdvancedCommand( new StringBuffer(HomeWorksP5AdvancedEvent.KEYPADBUTTONSTATE.toString()).append("-").append(myIndex).append(",").append( buttonNumber).append( ",").append( myButtonState[ buttonNumber -1].toString()).toString(), HomeWorksP5AdvancedEvent.KEYPADBUTTONSTATE, 1);
        }

    }

    /**
     * Process keypad status (LEDs) of the keypad
     * @param statusString string containing one LED status character per button ('0' = off, '1' = on, other = blink)
     */
    public void updateKeypadButtonStatus( String statusString)
    {
        // The string must hold exactly one character per button; any other length, including
        // empty, is logged and the whole update is dropped. A null string throws.
        if( statusString.length() == NUM_BUTTONS)
        {
            for( int i =0; i<statusString.length(); i++)
            {
                ButtonStatus oldState = myLedStatus[i];
                // Only '0' and '1' are distinct; every other character, for example '2', counts as
                // BLINK.
                if( statusString.charAt(i) == '0')
                    myLedStatus[i] = ButtonStatus.OFF;
                else if( statusString.charAt(i) == '1')
                    myLedStatus[i] = ButtonStatus.ON;
                else
                    myLedStatus[i] = ButtonStatus.BLINK;
                // Character i belongs to button i+1, so the event uses the 1-based number.
                if( oldState != myLedStatus[i])               // update status if there was a change
                    processKeypadButtonStatus( i+1);
            }
        }
        else
        {
          	myDevice.log(ERROR, "Invalid button status bitmap string");
        }
    }

    /**
     * Report the LED status of the specified button
     * @param buttonNumber button to process
     */
    public void processKeypadButtonStatus( int buttonNumber)
    {
        if( (buttonNumber > 0) && (buttonNumber <= NUM_BUTTONS) )
        {
            String state;
            if( myLedStatus[ buttonNumber -1] == ButtonStatus.BLINK)
                state = "BLINK";
            else if( myLedStatus[ buttonNumber -1] == ButtonStatus.ON)
                state = "ON";
            else
                state = "OFF";
            // E.g. keypad 1, button 3 blinking gives "LUTRONKEYPADLEDUPDATE-1,3,BLINK".
            myDevice.doSendAdvancedCommand( new StringBuffer(HomeWorksP5AdvancedEvent.KEYPADLEDUPDATE.toString()).append("-").append(myIndex).append(",").append( buttonNumber).append( ",").append( state).toString(), HomeWorksP5AdvancedEvent.KEYPADLEDUPDATE, 1);
        }
    }

    public int getKeypadIndex()
    {
        return myIndex;
    }

    /**
     * Get a reference to a component.
     *
     * @param aKeypadComponentIndex index of physical device we retrieve
     * @return IKeypadComponent based on the given physical device index
     */
    public IKeypadComponent getKeypadComponent( int aKeypadComponentIndex)
    {
      // The component queries below go to the parent module, so any keypad reaches all of its
      // siblings.
      return( myDevice.getKeypadComponent( aKeypadComponentIndex));
    }

    /**
     * Get a count of the number of components available to this device (its children)
     *
     * @return the count of the number of components available
     */
    public int getKeypadComponentCount()
    {
      return( myDevice.getKeypadComponentCount());
    }

//  KeyPad interfaces
    public void setButtonState( int btnAdr, ButtonState bs)
    {
      // 3 = debug log level
      if( myDevice.getDebugState() >= 3 )
      {
        // The message is built only at debug level 3 or above, so string building costs nothing
        // otherwise.
        myDevice.log( 3, new StringBuffer( "Keypad index ").append( myIndex)
                                               .append( ": setButtonState(").append(btnAdr).append(",").append(bs.getName()).append( ")").toString());
      }
        // Local state is recorded before the command goes out, so getButtonState shows the new
        // state even if the device never confirms it.
        if( (btnAdr > 0) && (btnAdr <= NUM_BUTTONS) )
        {
            // Anything not PRESS, DOUBLETAP or HOLD is stored and sent as a release.
            if( bs == HomeWorksP5ButtonState.PRESS)
            {
                myButtonState[ btnAdr-1] = bs;
                myDevice.sendStringToDevice( HomeWorksP5Commands.sendButtonPress( myAddress, btnAdr));
            }
            else if( bs == HomeWorksP5ButtonState.DOUBLETAP)
            {
                myButtonState[ btnAdr-1] = bs;
                myDevice.sendStringToDevice( HomeWorksP5Commands.sendButtonDoubletap( myAddress, btnAdr));
            }
            else if( bs == HomeWorksP5ButtonState.HOLD)
            {
                myButtonState[ btnAdr-1] = bs;
                myDevice.sendStringToDevice( HomeWorksP5Commands.sendButtonHold( myAddress, btnAdr));
            }
            else // must be release
            {
                myButtonState[ btnAdr-1] = HomeWorksP5ButtonState.RELEASE;
                myDevice.sendStringToDevice( HomeWorksP5Commands.sendButtonRelease( myAddress, btnAdr));
            }
        }
    }

/** Returns the locally recorded LED status of a button.
 *
 *  @param btnAdr Button address.
 *  @return Returns the latest LED status, or INVALID if the address is out of range.
 */
    public ButtonStatus getButtonStatus( int btnAdr)
    {
        // Out-of-range buttons report INVALID instead of throwing.
        ButtonStatus returnStatus = ButtonStatus.INVALID;
        if( (btnAdr > 0) && (btnAdr <= NUM_BUTTONS) )
        {
            returnStatus = myLedStatus[ btnAdr-1];
        }
        return( returnStatus);
    }

/** Returns the locally recorded state of a keypad button.
 *
 *  @param btnAdr Button address.
 *  @return Returns the latest button state, or RELEASE if the address is out of range.
 */
    public ButtonState getButtonState( int btnAdr)
    {
        // Out-of-range buttons report RELEASE, not INVALID as getButtonStatus does.
        ButtonState returnState = HomeWorksP5ButtonState.RELEASE;
        if( (btnAdr > 0) && (btnAdr <= NUM_BUTTONS) )
        {
            returnState = myButtonState[ btnAdr-1];
        }
        return( returnState);
    }

/**
 * Change button LED status to specified state.
 * @param btnAdr button address.
 * @param bs state to set button
 */
    public void setButtonStatus( int btnAdr, ButtonStatus bs)
    {
      // 3 = debug log level
      if( myDevice.getDebugState() >= 3 )
      {
        myDevice.log( 3, new StringBuffer( "Keypad index ").append( myIndex)
                                               .append( ": setButtonStatus(").append(btnAdr).append(",").append(bs.getName()).append( ")").toString());
      }
        if( (btnAdr > 0) && (btnAdr <= NUM_BUTTONS) )
        {
            // Any status other than ON or BLINK, null included, is stored and sent as OFF.
            if( bs == ButtonStatus.ON)
            {
                myLedStatus[ btnAdr-1] = ButtonStatus.ON;
                myDevice.sendStringToDevice( HomeWorksP5Commands.sendLedToState( myAddress, btnAdr, 1));
            }
            else if( bs == ButtonStatus.BLINK)
            {
                myLedStatus[ btnAdr-1] = ButtonStatus.BLINK;
                myDevice.sendStringToDevice( HomeWorksP5Commands.sendLedToState( myAddress, btnAdr, 2));
            }
            else // must be off
            {
                myLedStatus[ btnAdr-1] = ButtonStatus.OFF;
                myDevice.sendStringToDevice( HomeWorksP5Commands.sendLedToState( myAddress, btnAdr, 0));
            }
            // Reports the new LED state at once instead of waiting for a status string from the
            // device.
            processKeypadButtonStatus( btnAdr);
        }
    }

    public String getKeypadAddress()
    {
      return( myAddress);
    }

    public boolean addKeypadComponent( int index, String address)
    {
      return( myDevice.addKeypadComponent( index, address));
    }

    public boolean removeKeypadComponent( int index)
    {
      return( myDevice.removeKeypadComponent( index));
    }

    public boolean removeKeypadComponent( String address)
    {
      return( myDevice.removeKeypadComponent( address));
    }

    public int getKeypadComponentIndex( String address)
    {
      return( myDevice.getKeypadComponentIndex( address));
    }

    public String getKeypadComponentAddress( int index)
    {
      return( myDevice.getKeypadComponentAddress( index));
    }

    public void addKeypadComponentListener( IKeypadComponentListener listener)
    {
      myDevice.addKeypadComponentListener( listener);
    }

    public void removeKeypadComponentListener( IKeypadComponentListener listener)
    {
      myDevice.removeKeypadComponentListener( listener);
    }

    public void processButtonStatusEvent( KeypadComponentEvent event)
    {
      myDevice.processButtonStatusEvent( event);
    }
    public void processButtonStateEvent( KeypadComponentEvent event)
    {
      myDevice.processButtonStateEvent( event);
    }
    public void processKeypadComponentAddEvent( KeypadComponentEvent event)
    {
      myDevice.processKeypadComponentAddEvent( event);
    }
    public void processKeypadComponentRemoveEvent( KeypadComponentEvent event)
    {
      myDevice.processKeypadComponentRemoveEvent( event);
    }

}
