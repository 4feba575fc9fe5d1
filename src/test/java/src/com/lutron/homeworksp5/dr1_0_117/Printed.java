package src.com.lutron.homeworksp5.dr1_0_117;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every line printed on standard output and error (the SDK stand-in's events and log, the
 * processor stand-in's received lines) so that tests can look for them.
 */
public class Printed
{
	private static final List lines = new ArrayList();

	/**
	 * Runs on first use of the class, so output is kept only from then on.
	 */
	static
	{
		System.setOut(keep(System.out));
		System.setErr(keep(System.err));
	}

	private static PrintStream keep(final PrintStream out)
	{
		final StringBuffer partial = new StringBuffer();
		return new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				// Echoes to the original stream so the output still shows.
				out.write(b);
				synchronized (lines)
				{
					// Lines split on \n with \r dropped, so CRLF output matches as plain text.
					if (b == '\n')
					{
						lines.add(partial.toString());
						partial.setLength(0);
						// Wakes await() callers.
						lines.notifyAll();
					}
					else if (b != '\r')
						partial.append((char) b);
				}
			}
		}, true);
	}

	/** Where the lines printed from now on begin. */
	public static int mark()
	{
		synchronized (lines)
		{
			return lines.size();
		}
	}

	/** The lines printed since the mark that contain the text. */
	public static List since(int mark, String text)
	{
		List found = new ArrayList();
		synchronized (lines)
		{
			for (int i = mark; i < lines.size(); i++)
				if (((String) lines.get(i)).indexOf(text) >= 0)
					found.add(lines.get(i));
		}
		return found;
	}

	/** Waits up to ms for a line containing the text after the mark. */
	public static boolean await(int mark, String text, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		synchronized (lines)
		{
			while (since(mark, text).isEmpty())
			{
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				// wait() releases lines, letting writers add the line looked for.
				lines.wait(left);
			}
		}
		return true;
	}
}
