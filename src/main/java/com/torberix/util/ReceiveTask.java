package com.torberix.util;

class  ReceiveTask implements Runnable
{
	final ControlServer owner ;
	ReceiveTask(ControlServer owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run() 
	{
        byte [] data = new byte[100];
        data[0] = (byte)0xFF;
        try
        {
            // If open fails the socket stays null, receive returns false, isOpen is false and the
            // loop ends. A stop that came first has dropped the transmitter: the catch ends the task.
            owner.transmitter.open(9133, 9134);
            while(true)
            {
            	if( owner.transmitter.receive(data))
            	{
            		Logger.log("receive control " + data[0]);
            		// Only the first byte is forwarded; the buffer is reused and other bytes
            		// ignored.
            		owner.sendControlCode(data[0]);
            	}
            	else
            	{
            		Logger.log("receive  false ");
            		if(owner.transmitter.isOpen() == false)
            		{
            			Logger.log("receive  false " +" break");
            			break ;
            		}
            	}
            }
        }
        catch(Exception error)
        {
            // Reached normally when stop closes the socket during receive.
            Logger.log("receive  error" + error.getMessage());
        }
    	Logger.log("receive  stop");
	}
	
}
