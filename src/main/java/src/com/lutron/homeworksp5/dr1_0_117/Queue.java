/*
 * Keeps queued items in first-in, first-out order behind synchronized methods, so separate threads
 * can enqueue and dequeue safely, and holds one flag saying whether the reply to the last sent
 * item has arrived.
 */
package src.com.lutron.homeworksp5.dr1_0_117;

import java.util.ArrayList;

public class Queue
{
	private static final int INITIAL_SIZE = 50;				//setup the default size
	
	private ArrayList oQue;									//our never ending list
	private boolean bFullReplyReceived;
	
	public Queue()
	{
		oQue = new ArrayList(INITIAL_SIZE);
		bFullReplyReceived = true;						//initialized to true

	}
	
	public synchronized int getQueSize()
	{
		return oQue.size();
	}
	
	public synchronized int doEnq (Object o)
	{
		oQue.add(o);
		return oQue.size();
	}
	
	public synchronized Object doDeq ()
	{
        // An empty queue yields null instead of throwing, so callers must test for null.
        if (oQue.isEmpty() == false)
        	return oQue.remove(0);
         else
        	return null;
	}

	public synchronized boolean getFullReplyReceived ()
	{
		return bFullReplyReceived;
	}
	
	public synchronized void setFullReplyReceived(boolean state)
	{
		bFullReplyReceived = state;
	}

	protected synchronized void clearQue()
	{
		oQue.clear();
	}

}
