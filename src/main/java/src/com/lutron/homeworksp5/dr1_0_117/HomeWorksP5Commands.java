package src.com.lutron.homeworksp5.dr1_0_117;

/** HomeWorksP5Commands provides static methods to construct HomeWorksP5
 *  commands.
 *
 */
public final class HomeWorksP5Commands
{

    /**
     * Send command and fade rate to dimmer
     * @param address - the address of the module receiving the command
     * @param target - the target level for the dimmer
     * @param rate - the fade rate
     * @param delay - time delay before ramp starts
     * @return String - the string representing the command for this address
     */
    public static final String sendDimmerToLevel( String address, int target, int rate, int delay)
    {
        // Level, rate and delay come before the address; e.g. target 75, rate 2, delay 0 at
        // "1:2:3" gives "FADEDIM,75,2,0,1:2:3".
        StringBuffer command = new StringBuffer("FADEDIM,");
        command.append(target).append(",").append(rate).append(",").append(delay).append(",").append(address);
        return( command.toString());
    }

    /**
     * Send command to press button
     * @param address - the address of the module receiving the command
     * @param target - the button number
     * @return String - the string representing the command for this address
     */
    public static final String sendButtonPress( String address, int target)
    {
        // Here the address comes before the button number, unlike the dimmer commands; e.g.
        // "KBP,1:2:3,4".
        StringBuffer command = new StringBuffer("KBP,");
        command.append(address).append(",").append(target);
        return( command.toString());
    }

    /**
     * Send command to release button
     * @param address - the address of the module receiving the command
     * @param target - the button number
     * @return String - the string representing the command for this address
     */
    public static final String sendButtonRelease( String address, int target)
    {
        StringBuffer command = new StringBuffer("KBR,");
        command.append(address).append(",").append(target);
        return( command.toString());
    }

    /**
     * Send command to execute button hold action
     * @param address - the address of the module receiving the command
     * @param target - the button number
     * @return String - the string representing the command for this address
     */
    public static final String sendButtonHold( String address, int target)
    {
        StringBuffer command = new StringBuffer("KBH,");
        command.append(address).append(",").append(target);
        return( command.toString());
    }

    /**
     * Send command to execute button double-tap action
     * @param address - the address of the module receiving the command
     * @param target - the button number
     * @return String - the string representing the command for this address
     */
    public static final String sendButtonDoubletap( String address, int target)
    {
        StringBuffer command = new StringBuffer("KBDT,");
        command.append(address).append(",").append(target);
        return( command.toString());
    }

    /**
     * Send command to change button LED status
     * @param address - the address of the module receiving the command
     * @param target - the LED number
     * @param newState - 0 = Off, 1 = On, 2 = Blink
     * @return String - the string representing the command for this address
     */
    public static final String sendLedToState( String address, int target, int newState)
    {
        StringBuffer command = new StringBuffer("SETLED,");
        command.append(address).append(",").append(target).append(",").append(newState);
        return( command.toString());
    }

    /**
     * Send command to raise dimmer(s)
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendRaiseDimmer( String address)
    {
        StringBuffer command = new StringBuffer("RAISEDIM,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to lower dimmer(s)
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendLowerDimmer( String address)
    {
        StringBuffer command = new StringBuffer("LOWERDIM,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to stop dimmer(s)
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendStopDimmer( String address)
    {
        StringBuffer command = new StringBuffer("STOPDIM,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to flash dimmer(s)
     * @param address - the address of the module receiving the command
     * @param endLevel - the flash level
     * @param onTime - the flash rate
     * @return String - the string representing the command for this address
     */
    public static final String sendFlashDimmer( String address, int endLevel, int onTime)
    {
        // As with FADEDIM, the numeric arguments come before the address:
        // "FLASHDIM,endLevel,onTime,address".
        StringBuffer command = new StringBuffer("FLASHDIM,");
        command.append(endLevel).append(",").append(onTime).append(",").append(address);
        return( command.toString());
    }

    /**
     * Send command to stop flashing dimmer(s)
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendStopFlashDimmer( String address)
    {
        StringBuffer command = new StringBuffer("STOPFLASH,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to get O/S firmware revision
     * @return String - the string representing the command
     */
    public static final String sendGetOSRev()
    {
        // Gives the same string as sendGetOSRevision.
        return( "OSREV");
    }

    /**
     * Send command to get dimmer level
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendGetDimmerLevel( String address)
    {
        StringBuffer command = new StringBuffer("RDL,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to get button LED state
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendGetKeypadLEDState( String address)
    {
        StringBuffer command = new StringBuffer("RKLS,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to get keypad enabled state
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendGetKeypadEnabledState( String address)
    {
        StringBuffer command = new StringBuffer("RKES,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to enable keypad(s)
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendSetKeypadEnabled( String address)
    {
        StringBuffer command = new StringBuffer("KE,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to disable keypad(s)
     * @param address - the address of the module receiving the command
     * @return String - the string representing the command for this address
     */
    public static final String sendSetKeypadDisabled( String address)
    {
        StringBuffer command = new StringBuffer("KD,");
        command.append(address);
        return( command.toString());
    }

    /**
     * Send command to enter security mode
     * @return String - the string representing the command
     */
    public static final String sendBeginSecurityMode()
    {
        return( "SMB");
    }

    /**
     * Send command to end security mode
     * @return String - the string representing the command
     */
    public static final String sendTerminateSecurityMode()
    {
        return( "SMT");
    }

    /**
     * Send command to check security mode state
     * @return String - the string representing the command
     */
    public static final String sendGetSecurityModeState()
    {
        return( "SMS");
    }

    /**
     * Send command to get the vacation mode state
     * @return String - the string representing the command
     */
    public static final String sendGetVacationModeState()
    {
        return( "VMS");
    }

    /**
     * Send command for HomeWorks P5 to enter vacation mode record state
     * @return String - the string representing the command
     */
    public static final String sendVacationModeRecord()
    {
        return( "VMR");
    }

    /**
     * Send command for HomeWorks P5 to enter vacation mode playback state
     * @return String - the string representing the command
     */
    public static final String sendVacationModePlayback()
    {
        return( "VMP");
    }

    /**
     * Send command for HomeWorks P5 to disable vacation mode
     * @return String - the string representing the command
     */
    public static final String sendVacationModeDisable()
    {
        return( "VMD");
    }

    /**
     * Send command to get HomeWorks P5 time/date
     * @return String - the string representing the command
     */
    public static final String sendGetSystemTime()
    {
        // Asks for the system time with the RST2 command.
        return( "RST2");
    }

    /**
     * Send command to get HomeWorks P5 O/S revision
     * @return String - the string representing the command
     */
    public static final String sendGetOSRevision()
    {
        return "OSREV";
    }

}
