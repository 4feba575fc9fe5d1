package src.com.lutron.homeworksp5.dr1_0_117;

import com.amx.duet.util.Timer;
import com.amx.duet.util.TimerListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * One thread both reads replies and writes queued commands over a single TCP socket, polling with
 * a short read timeout.
 */
public class ThreadedCommunication extends Thread implements TimerListener
{

    private static final int SIZE = 1024;		//Data Size for Tx/Rx Data
    private static final int ERROR = 1;				//used for default logging for error detection
    private static final int DEBUG = 4;		//used for debugging logging for normal debugging activity

	/**
	 * Every outgoing command ends with CR LF.
	 */
	private static final byte[] ETX = {0x0d,0x0a};	//ETX Character default

	/**
	 * Milliseconds to wait for a reply to a sent command before the connection is dropped.
	 */
	private static int HW_ALIVE_DELAY = 10000;

    private byte[] bData;							//holds incoming data

    /**
     * In milliseconds; each read that times out is one poll of the send side.
     */
    private static final int READ_TIMEOUT	= 100;	//100 ms approx polling the thread
    /**
     * Counted in read timeouts, so 750 polls of 100 ms make about 75 seconds with no data before
     * the link is dropped.
     */
    private static final int NO_READ	= 750;		//75 seconds like dri

	private volatile boolean bKeepRunning = true;			//keep running flag for Thread
	
	private int nNumOfBytesRead;					//holds how many bytes are in the buffer
	
	private InetAddress inetIP;						//keep IP address object

	private String sIP;				//incoming string IP -- easier to store
	private int nPort;
	
	private Socket mySocket;

	private DataInputStream inStream;
	private DataOutputStream outStream;
	private OutputStream out;
	
	private LutronHomeworksp5 dev;			//holding reference...main thread
	
	private Queue que;							//holding reference to Queue
	
    private int nReadCounter;

	private int nKeepAliveCounter;

	private Timer myTimer;
	
	public ThreadedCommunication (LutronHomeworksp5 myDev, Queue myQ, String myIP, int myPort)
	{
        bData = new byte[SIZE];					//initialize my buffer
		nNumOfBytesRead = 0;
        nKeepAliveCounter = 0;
        nReadCounter = 0;
        sIP = myIP;
        nPort = myPort;
        dev = myDev;
        que = myQ;
	}


    public void run ()
    {
		try
		{
			int qSize = 0;
			boolean bFullReply = false;

			//Resolve the IP address we are using
			dev.log(ERROR, "Resolving IP address " + this.sIP + "\n");
			inetIP = InetAddress.getByName(this.sIP);
			
			dev.log(ERROR, "IP address " + this.sIP + " resolved!\n");

			//attempt to create a socket
			dev.log(ERROR, "Attempting to create socket " + this.sIP + ":" + this.nPort +"...\n");
			// If resolving or connecting fails, the outer catch logs it and the thread still goes
			// through cleanup and reinitialize.
			mySocket = new Socket(inetIP, nPort);
			dev.log(ERROR, "Socket created ok!\n");
			
			// set the socket timeout to READ_TIMEOUT to fail after READ_TIMEOUT of no data rx-ed or count more
			mySocket.setSoTimeout(READ_TIMEOUT);
			
			// set our input streams
			inStream = new DataInputStream(mySocket.getInputStream());
			
			// set our output streams
			out = mySocket.getOutputStream();
			outStream = new DataOutputStream(out);
			
            //Run while we have the rux
            while (bKeepRunning)
            {
            	/* 
            	 * Note:
            	 * The listener and tx thread are combined into one thread. There are two logical structures
            	 * that are used...
            	 * 
            	 * 1) rx part of thread
            	 * 
            	 * There are two states here:
            	 * 1) timeout expired, check the queue again
            	 * 2) something in the buffer...process rx-ed data
            	 * 
            	 * 2) tx part of thread
            	 * 
            	 * There are 3 states here:
            	 * 1) something inthe queue, send some data
            	 * 2) nothing in the queue, send keep alive every 601 read timeouts
            	 * 3) nothing in the queue and nothing rx-ed in a while, struct down connection
            	 */
            	// ***********************RX Section*****************************************//
            	//Check to see if there is some data waiting to be read
                try
                {
                	// Counts polls since data last arrived; reset only when bytes are read.
                	nReadCounter++;								//keep track of a watchdog timeout
                	nNumOfBytesRead = inStream.read(bData, 0, SIZE); //try and read data

                	// if for some reason the main thread said that we should no longer run, break out now
                	if (bKeepRunning == false)
                		break;

                	if (nNumOfBytesRead > 0)
    				{
                		nReadCounter = 0;							//something rx-ed...reset the timeout
                		
                		if (myTimer != null)							//clear the timer
                		{
                			// Any incoming data cancels the reply timer, so the device counts as
                			// alive even if this is not the reply to the last command.
                			myTimer.cancel();
                			myTimer = null;
                		}
                		                		
                		try
                		{
		                	// A processing failure is logged and does not stop the thread.
		                	dev.doProcessRxData(bData,nNumOfBytesRead);
                		}catch (Exception e){dev.log(ERROR, "Processing Exception: "+e.getMessage());}
    				}
                	else
                	{
                		// end of stream: the remote side closed the connection
                		dev.log(ERROR,"Connection closed by remote host\n");
                		// A read of -1 means end of stream; the loop ends on the next pass.
                		halt();
                	}
                }
            	catch (InterruptedIOException e)					//catch the read timeout
            	{
            		// Here a read timeout is the normal case, so the send side runs only when
            		// nothing was received during the poll.
            		if (bKeepRunning == false)
            			break;
            		
            		//The read request has timed-out
            		// find out what the queue state is
            		qSize = que.getQueSize();
            		
            		// find out whether the reply to the last command has come in
            		bFullReply = que.getFullReplyReceived();

            		// ***********************TX Section*****************************************//
            		if (nReadCounter >= NO_READ)
            		{
            			dev.log(ERROR,"Too much time has elapsed without rx-ing data from device\n");
            			halt();
            			continue;
            		}
            		
            		// if the queue has data, then send it out the door right now
            		if ((qSize > 0) && (bFullReply == true))
            			try
						{
            				// get the data (think, bData of sorts) out of the queue
            				// Note, the deq call returns (Object) type, so I have to re-create
            				// the original bData passed (which as of right now, is a string)
            				
            				String s = que.doDeq().toString();            				
            				
            				// The flag is cleared before writing, so a write failure leaves it
            				// false until cleanup sets it true again.
            				que.setFullReplyReceived(false);	// flag that we are about to
            									// send something out the door,
            									// and we don't have a response yet

            				
            				// ***begin debug part 1***
            				if (dev.getDebugState() >= 3)
            					dev.log(3,"sending --> "+s);
            				// ***end debug part 1***
            				
				        	// this is the optimal way to send data.
            				// write the data
	   						outStream.writeBytes(s);
	   						// append the ETX to it so that the receiver knows we are done
	   						outStream.write(ETX);
	   						
							if (myTimer != null)						//clear the timer
	                		{
	                			myTimer.cancel();
	                			myTimer = null;
	                		}

							// flush the streams to ensure that
							// what we wrote happened	   						
	   						outStream.flush();
	   						
	   						// if it's a RAISE or LOWER, we are done with the
	   						// packet send command. in all other cases, we
	   						// wait for a reply.
							if ((s.indexOf("RAISEDIM") >= 0) ||
									(s.indexOf("LOWERDIM") >= 0))
								que.setFullReplyReceived(true);   //we are done with this one/not going to get a response
							else	// wait for the HW_ALIVE_DELAY milliseconds for a response
							{
		     					// If no data arrives within HW_ALIVE_DELAY, handleTimerEvent halts
		     					// the connection.
		     					myTimer = new Timer(this, HW_ALIVE_DELAY);
		     					myTimer.start();
							}
						}
						catch (IOException ioE)
						{
        	         		// eat IO exception
							dev.log(ERROR,"The Tx IP socket failed to write: " + ioE.getMessage() + "\n");
							
							halt();	//halt since there is a problem



						}

	            		// if there has been nothing in the que 
            			// (if nothing has been sent out the door
            			// in approx 601 read timeouts) then insert a keep alive	   						
            			else if ((qSize == 0) && (bFullReply == true))
	            		{
							if (myTimer != null)						//clear the timer
	                		{
	                			myTimer.cancel();
	                			myTimer = null;
	                		}


							// Counts idle polls; 601 of them at 100 ms send a keep-alive about
							// once a minute.
							nKeepAliveCounter++;
	            			if (nKeepAliveCounter >= 601)
	            			{
            					nKeepAliveCounter = 0;
            					try
								{
            						//queue a "KEEP ALIVE"
            						outStream.writeBytes("RST2");
									outStream.write(ETX);
								}
            					catch (IOException ioE)
								{
    		   						dev.log(ERROR,"IOException on RST2: " + ioE.getMessage() + "\n");
    		   						halt();
								}
	            			}
	            		}
	            	}
            	
            }
        }
        catch (Exception e) //catch any ol' exception
		{
        	dev.log(ERROR,"The Listener thread failed : " + e.getMessage() + "\n");
		}

    	// inStream is null if the connection never opened; the exception is then caught and
    	// logged.
    	try
		{
			//close our streams
			inStream.close();
			mySocket.close();
			
        	if (dev.getDebugState() >= DEBUG)
        		dev.log(DEBUG, "Closed Listener thread!\n");
		}
    	catch(Exception x)
		{
			dev.log(ERROR,x.getMessage() + " close.\n");
		}
		// if I'm still thinking that I should run
		// something must have happened, like
		// the remote host didn't close the socket gracefully...
		if (getKeepRunningState() == true)
			halt();	// halt the connection
		
		// Set again so that a command left waiting does not block sending after reconnecting.
		que.setFullReplyReceived(true);	   					//we are done with this one/not going to get a response
		
		// Runs on every exit, whether or not the connection ever opened.
		dev.reinitialize();
    }
	                
    // Stops this thread
	public synchronized void halt() 
	{
    	// Only sets the flag; the loop sees it after the current read, within about one read
    	// timeout.
    	if (dev.getDebugState() >= DEBUG)
    		dev.log(DEBUG,"Halting rx/tx thread and disconnecting.");
    	
		bKeepRunning = false;									//flag shutdown
	}

	//get the current run status
	public synchronized boolean getKeepRunningState()
	{
		return bKeepRunning;
	}
	
	//Closes the streams and the socket
	public void disconnect ()
	{
    	if (dev.getDebugState() >= DEBUG)
    		dev.log(DEBUG,"disconnect() called on listener");
		try     
        {
			//close all the in/out streams
			if(inStream != null)
			{
	        	inStream.close();
	        	inStream = null;
			}
			
			if(outStream != null)
			{
				outStream.close();
				outStream = null;
			}
			
			//close the socket
			if(mySocket != null)
			{
	        	mySocket.close();
	        	mySocket = null;
			}
        	
        	if (dev.getDebugState() >= DEBUG)
        		dev.log(DEBUG,"Closed Listener thread!\n");
        }
        catch(Exception e)
        {
			dev.log(ERROR,e.getMessage() + " close.\n");
			return;	//just return
        }      
	}


	// This object implements the TimerListener, meaning
	// when we start a timer, the timer fires this method
	// to notify us when it has timed out.
	public void handleTimerEvent(Timer timer)
	{
		// if we actually created one
		if ( (timer != null) && (timer == myTimer) )
		{
			dev.log(ERROR,"Timer expired...!\n");
			halt();
		}
	}
}
