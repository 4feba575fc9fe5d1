/*
 * Stand-in for the host's part (the Duet runtime and the NetLinx program): builds the module, sets
 * its properties, adds a light component for each further argument, sends REINIT, then hands each
 * line typed on standard input to the module as an advanced command. What the module raises is
 * printed by the SDK stand-in.
 *
 *     main(ip port [lightAddress ...])
 */
package standin;

import com.amx.duet.core.master.netlinx.Event;
import com.amx.duet.da.NetLinxDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import src.com.lutron.homeworksp5.dr1_0_117.LutronHomeworksp5;

public class Example
{
	public static void main(String[] args) throws IOException
	{
		LutronHomeworksp5 module = start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			module.handleAdvancedEvent(advanced(line));
		module.dispose();
	}

	public static LutronHomeworksp5 start(String[] args)
	{
		LutronHomeworksp5 module = new LutronHomeworksp5(null, new NetLinxDevice(), new Properties());
		module.setProperty("IP_Address", args[0]);
		module.setProperty("port", args[1]);
		for (int i = 2; i < args.length; i++)
			module.addLightComponent(i - 1, args[i]);
		module.reinitialize();
		return module;
	}

	/** An advanced command as the NetLinx program sends it: type 64, dataType 9, the text's bytes. */
	public static Event advanced(String text)
	{
		Event e = new Event();
		e.type = 64;
		e.dataType = 9;
		e.dataValue = text.getBytes();
		return e;
	}
}
