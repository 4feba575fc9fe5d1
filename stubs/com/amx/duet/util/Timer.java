/* Stand-in for the Duet device SDK (the host runtime, served by no registry): only what the module calls. */
package com.amx.duet.util;

import java.util.TimerTask;

// Calls its listener once after the delay, or every delay until cancel() when the count is -1.
public class Timer
{
	private static final java.util.Timer SCHEDULER = new java.util.Timer("duet-timer", true);

	private TimerListener listener;
	private long delay;
	private boolean repeat;
	private TimerTask task;

	public Timer(TimerListener listener, long delay)
	{
		this(listener, delay, 1, null);
	}

	public Timer(TimerListener listener, long delay, int count, Object arg)
	{
		this.listener = listener;
		this.delay = delay;
		this.repeat = count < 0;
	}

	public synchronized boolean start()
	{
		if (task == null)
		{
			task = new TimerTask()
			{
				public void run()
				{
					try
					{
						listener.handleTimerEvent(Timer.this);
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}
				}
			};
			if (repeat)
				SCHEDULER.schedule(task, delay, delay);
			else
				SCHEDULER.schedule(task, delay);
		}
		return true;
	}

	public synchronized void cancel()
	{
		if (task != null)
			task.cancel();
	}
}
