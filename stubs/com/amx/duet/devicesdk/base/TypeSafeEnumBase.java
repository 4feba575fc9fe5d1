/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.devicesdk.base;

public class TypeSafeEnumBase
{
	private String name;

	public TypeSafeEnumBase(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
