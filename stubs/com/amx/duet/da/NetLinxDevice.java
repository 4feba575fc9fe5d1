/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.da;

// The NetLinx device the runtime binds the module to; nothing of it is called here.
public class NetLinxDevice
{
}
