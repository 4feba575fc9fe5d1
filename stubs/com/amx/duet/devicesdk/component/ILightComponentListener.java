/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.component;

// Nothing is called through this interface.
public interface ILightComponentListener
{
}
