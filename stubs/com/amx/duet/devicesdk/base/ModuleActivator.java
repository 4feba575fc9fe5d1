/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.base;

// The runtime's loader of a module bundle; nothing of it is called here.
public class ModuleActivator
{
}
