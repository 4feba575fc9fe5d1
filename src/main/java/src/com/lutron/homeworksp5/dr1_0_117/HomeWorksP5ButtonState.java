package src.com.lutron.homeworksp5.dr1_0_117;

import com.amx.duet.devicesdk.type.ButtonState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** HomeWorksP5ButtonState is a type-safe enum describing the states of keypad buttons
 *  on the lighting system.
 *
 */
public class HomeWorksP5ButtonState extends ButtonState
{
    /**
     * The name given here is what toString returns, so it appears verbatim in reported
     * button-state events.
     */
    public HomeWorksP5ButtonState(String s) {super(s);}
    public String toString() {return getName();}

    /**
     * Button is being held
     */
    public static final HomeWorksP5ButtonState HOLD    = new HomeWorksP5ButtonState("HOLD");
    /**
     * Button has been pressed
     */
    public static final HomeWorksP5ButtonState PRESS   = new HomeWorksP5ButtonState("PRESS");
    /**
     * Button has been released
     */
    public static final HomeWorksP5ButtonState RELEASE = new HomeWorksP5ButtonState("RELEASE");
    /**
     * Button has been double-tapped
     */
    public static final HomeWorksP5ButtonState DOUBLETAP = new HomeWorksP5ButtonState("DOUBLETAP");
    /**
     * Order here fixes the order of VALUES; PRESS comes first even though HOLD is declared first.
     */
    private static final HomeWorksP5ButtonState[] PRIVATE_VALUES =
        { PRESS, RELEASE, HOLD, DOUBLETAP};

    /**
     * Unmodifiable list of all button states
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));
}
