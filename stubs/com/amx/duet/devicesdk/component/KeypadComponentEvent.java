/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.component;

public class KeypadComponentEvent
{
	private String address;
	private int index;

	public KeypadComponentEvent(Object source, String address, int index)
	{
		this.address = address;
		this.index = index;
	}

	// "index,address", e.g. "1,[1:4:1]"
	public String toString()
	{
		return index + "," + address;
	}
}
