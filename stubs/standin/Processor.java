/*
 * Stand-in for a HomeWorks P5 lighting processor (a device, not rebuilt here): a loopback TCP
 * server speaking the telnet-style lines that the module sends and parses. It keeps real state:
 * dimmer levels, keypad LEDs and enabled flags by address, vacation and security mode, its clock.
 * One client at a time, again after each disconnect; every line received is printed.
 *
 *     main(port [login])
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Processor implements Runnable
{
	private static final String VERSION = "1.00";
	private static final String PROMPT = "LOGIN: ";

	private ServerSocket server;
	private Socket client;
	private String login;

	private Map levels = new HashMap();		// address -> percent
	private Map leds = new HashMap();		// address -> 24 digits, 0 off, 1 on, 2 blink
	private Map enabled = new HashMap();	// address -> Boolean
	private String vacation = "stopped";
	private boolean security;
	private long clockOffset;				// the processor's clock less this machine's, in ms

	public static void main(String[] args) throws IOException
	{
		new Processor(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "AMX-Duet,DuetInConcert").run();
	}

	public Processor(int port, String login) throws IOException
	{
		this.server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		this.login = login;
	}

	public void run()
	{
		System.out.println("P5 listening on " + server.getLocalSocketAddress());
		while (!server.isClosed())
		{
			try
			{
				client = server.accept();
				serve(client);
			}
			catch (IOException e)
			{
			}
			closeClient();
		}
	}

	/** Drops the link and stops listening. */
	public synchronized void close() throws IOException
	{
		server.close();
		closeClient();
	}

	private synchronized void closeClient()
	{
		try
		{
			if (client != null)
				client.close();
		}
		catch (IOException e)
		{
		}
	}

	private void serve(Socket socket) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
		OutputStream out = socket.getOutputStream();
		boolean loggedIn = false;
		out.write(PROMPT.getBytes());
		String line;
		while ((line = in.readLine()) != null)
		{
			System.out.println("P5 received: " + line);
			if (loggedIn)
			{
				String reply = answer(line);
				if (reply != null)
					out.write((reply + "\r\n").getBytes());
			}
			else if (line.equals(login))
			{
				loggedIn = true;
				out.write("login successful\r\n".getBytes());
			}
			else
				out.write(("login incorrect\r\n" + PROMPT).getBytes());
		}
	}

	private synchronized String answer(String line)
	{
		String[] f = line.split(",");
		String command = f[0].trim().toUpperCase();
		try
		{
			if (command.equals("FADEDIM"))
			{
				levels.put(f[4], Integer.valueOf(f[1]));
				return level(f[4]);
			}
			if (command.equals("RDL") || command.equals("STOPDIM") || command.equals("STOPFLASH"))
				return level(f[1]);
			// Flashing is only answered: no flash state is stored, so STOPFLASH and RDL afterwards
			// report the level stored before the flash.
			if (command.equals("FLASHDIM"))
				return "DL, " + f[3] + ", FLASH";
			// Raise and lower get no answer and leave the stored level unchanged, so a later RDL
			// still reports the old level; nothing ramps here, as it would on a dimmer that is
			// being raised or lowered.
			if (command.equals("RAISEDIM") || command.equals("LOWERDIM"))
				return null;
			if (command.equals("KBP") || command.equals("KBR") || command.equals("KBH") || command.equals("KBDT"))
				return command + ", " + f[1] + ", " + Integer.parseInt(f[2]);
			if (command.equals("SETLED"))
				leds(f[1]).setCharAt(Integer.parseInt(f[2]) - 1, "012".charAt(Integer.parseInt(f[3])));
			if (command.equals("SETLED") || command.equals("RKLS"))
				return "KLS, " + f[1] + ", " + leds(f[1]);
			if (command.equals("KE") || command.equals("KD"))
				enabled.put(f[1], Boolean.valueOf(command.equals("KE")));
			if (command.equals("KE") || command.equals("KD") || command.equals("RKES"))
				return "KES, " + f[1] + ", " + (Boolean.FALSE.equals(enabled.get(f[1])) ? "disabled" : "enabled");
			if (command.equals("VMR") || command.equals("VMP") || command.equals("VMD"))
				vacation = command.equals("VMR") ? "recording" : command.equals("VMP") ? "playing" : "stopped";
			if (command.matches("VM[RPDS]"))
				return "Vacation mode " + vacation;
			if (command.equals("SMB") || command.equals("SMT"))
			{
				security = command.equals("SMB");
				return "Security mode " + (security ? "begin" : "terminated");
			}
			if (command.equals("SMS"))
				return "Security mode " + (security ? "active" : "inactive");
			if (command.equals("OSREV"))
				return "Processor 01 O/S Rev : " + VERSION;
			if (command.equals("SD"))
				return "Processor Date: " + setClock("MM/dd/yyyy", f[1], new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH});
			if (command.equals("ST"))
				return "Processor Time: " + setClock("H:mm:ss", f[1], new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND});
			if (command.equals("RST2"))
				return "Processor Time: " + new SimpleDateFormat("H:mm:ss").format(now());
			if (command.equals("KBMON"))
				return "Keypad button monitoring enabled";
			if (command.equals("DLMON"))
				return "Dimmer level monitoring enabled";
		}
		catch (Exception e)
		{
			// a missing or malformed field: answered like an unknown command
		}
		return "Invalid command: " + line;
	}

	private String level(String address)
	{
		Integer level = (Integer) levels.get(address);
		return "DL, " + address + ", " + (level == null ? 0 : level.intValue());
	}

	private StringBuffer leds(String address)
	{
		if (!leds.containsKey(address))
			leds.put(address, new StringBuffer("000000000000000000000000"));
		return (StringBuffer) leds.get(address);
	}

	private Date now()
	{
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	// Sets the given fields of the clock from the value, keeping the others; answers the value set.
	private String setClock(String pattern, String value, int[] fields) throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		Calendar given = Calendar.getInstance();
		given.setTime(format.parse(value));
		Calendar clock = Calendar.getInstance();
		clock.setTime(now());
		for (int i = 0; i < fields.length; i++)
			clock.set(fields[i], given.get(fields[i]));
		// The machine's own clock is never changed; SD and ST only move this offset, which now()
		// adds to the system time.
		clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();
		return format.format(clock.getTime());
	}
}
