/*
 * Listens for UDP control codes on a background thread and re-sends each one as a local broadcast
 * intent. start runs a ReceiveTask on a new thread. That task opens the ControlModes socket and
 * calls sendControlCode for every datagram. stop closes the socket and interrupts the thread.
 */
package com.torberix.util;

import android.content.Context;
import android.content.Intent;

public class ControlServer 
{
	
	private Context context = null ;
    Thread worker ;
	
	ControlModes transmitter ;
	public ControlServer(Context context)
	{
		this.context = context ;
		transmitter = new ControlModes(this.context) ;
	}
    
    /**
     * The intent uses actionName both as its action and as the extra key. Casting the byte to int
     * sign-extends it, so 0xFF is sent as -1.
     */
    final void sendControlCode(byte code)
    {
        Intent intent = new Intent();  
        intent.setAction(ControlModes.actionName);  
        intent.putExtra(ControlModes.actionName, (int)code);
        this.context.sendBroadcast(intent);  
        Logger.log("sendBroadcast " + (int)code) ;
    }
    
	public void start()
	{
        ReceiveTask receiveTask = new ReceiveTask(this);
        worker = new Thread(receiveTask);
        worker.start();
	}
	public void stop()
	{
		// Closing the socket is what wakes a receive call that is blocked, because interrupt alone
		// does not end a blocking DatagramSocket receive.
		if(worker != null && transmitter != null)
		{
			try
			{
				transmitter.close();
			}
			catch(Exception e)
			{
			}
			worker.interrupt();
			worker = null;
			transmitter = null;
		}
	}
}
