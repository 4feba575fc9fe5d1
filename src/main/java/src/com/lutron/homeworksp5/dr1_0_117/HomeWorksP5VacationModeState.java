package src.com.lutron.homeworksp5.dr1_0_117;

import com.amx.duet.devicesdk.base.TypeSafeEnumBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** HomeWorksP5VacationModeState is a type-safe enum describing the states that the HomeWorks P5 Vacation
 *  mode can be
 *
 */
public class HomeWorksP5VacationModeState extends TypeSafeEnumBase
{
    /**
     * The name is what toString returns and what vacation-mode events carry.
     */
    public HomeWorksP5VacationModeState(String s) {super(s);}
    public String toString() {return getName();}

    /**
     * Vacation mode is stopped
     */
    public static final HomeWorksP5VacationModeState STOPPED    = new HomeWorksP5VacationModeState("STOPPED");
    /**
     * Vacation mode is recording
     */
    public static final HomeWorksP5VacationModeState RECORD   = new HomeWorksP5VacationModeState("RECORD");
    /**
     * Vacation mode is playing
     */
    public static final HomeWorksP5VacationModeState PLAY = new HomeWorksP5VacationModeState("PLAY");
    /**
     * Order here fixes the order of VALUES: STOPPED, RECORD, PLAY.
     */
    private static final HomeWorksP5VacationModeState[] PRIVATE_VALUES =
        { STOPPED, RECORD, PLAY};

    /**
     * Unmodifiable list of all vacation mode states
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));
}
