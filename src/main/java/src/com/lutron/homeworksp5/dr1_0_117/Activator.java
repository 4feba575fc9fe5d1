/*
 * Declares the module's activator, adding nothing to what ModuleActivator provides.
 */
package src.com.lutron.homeworksp5.dr1_0_117;

import com.amx.duet.devicesdk.base.ModuleActivator;

public class Activator extends ModuleActivator
{


}
