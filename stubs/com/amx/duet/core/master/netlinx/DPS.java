/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.core.master.netlinx;

// A device:port:system address on the NetLinx master; nothing of it is called here.
public class DPS
{
}
