/*
 * Sends and receives UDP broadcast datagrams. open binds a socket to the client port and stores
 * the server port. send works out the broadcast address again on every call and sends the buffer
 * to that port. receive blocks until a datagram arrives. Call open before send or receive; until
 * then both return false because the socket is null.
 */
package com.torberix.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ControlModes {
	public static String actionName = "com.torberix.remotecontrol" ;
	private Context context = null ;
	private DatagramSocket socket;
	private int port = 0 ;
	
	public static int codeZero = 0x0;  
	public static int codeOne = 0x1;  
	public static int codeTwo = 0x2;  
	public static int codeThree = 0x3;  
	
	public ControlModes(Context context)
	{
		this.context = context ;
	}
	/**
	 * The broadcast address comes from one of three cases: while the hotspot is on, a fixed
	 * address; with no DHCP info, the limited broadcast address; otherwise the address computed
	 * from the DHCP IP and netmask.
	 */
	public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
		String broadcastAddress = null ;
		if (isWifiApEnabled(context))
		{
			broadcastAddress = "192.168.43.255" ;
		}
		else
		{
			WifiManager myWifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);  
	        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();  
	        if(myDhcpInfo == null)
	        {
	        	broadcastAddress = "255.255.255.255" ;
	        }
	        else
	        {
	        	int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask)| ~myDhcpInfo.netmask;  
		    	byte[] quads = new byte[4];  
		    	for (int k = 0; k < 4; k++)  
		    		quads[k] = (byte) ((broadcast >> k* 8) & 0xFF);  
		        return InetAddress.getByAddress(quads) ;
	        }
	        
		}
		return InetAddress.getByName(broadcastAddress); 
	}
	
	/**
	 * Calls the hidden WifiManager.isWifiApEnabled through reflection. A missing method or a
	 * failed call is printed, and false is returned.
	 */
	protected static Boolean isWifiApEnabled(Context context) {
		try {
			WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			Method method = manager.getClass().getMethod("isWifiApEnabled");
			return (Boolean)method.invoke(manager);
			
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return false ;
	}
	
	
	public boolean close()
	{
		if(socket != null && socket.isClosed() == false)
		{
			socket.close() ;
		}
		return true ;
	}
	/**
	 * The server port is stored before the bind. If the bind throws SocketException, the method
	 * returns false and the socket field keeps its previous value.
	 */
	public boolean open(int clientPort, int serverPort)
	{
		this.port = serverPort ;
		try {
			socket = new DatagramSocket(clientPort);  
			socket.setBroadcast(true);  
			socket.setReuseAddress(true);
			return true ;
		} catch (SocketException e) {
			
			e.printStackTrace();
		}
		return false ;
	}
	
	public boolean isOpen()
	{
		return socket != null && socket.isClosed() == false ;
	}
	/**
	 * The address is worked out again on every send, so a network change since open is picked up.
	 */
	public boolean send(byte[] buffer)
	{
		if(socket == null)
		{
			return false ;
		}
		try
		{
			InetAddress serverAddress = getBroadcastAddress(this.context);
			DatagramPacket pack = new DatagramPacket(buffer, buffer.length);  
			pack.setAddress(serverAddress);  
			pack.setPort(port);
			socket.send(pack);  
			return true ;
		}
		catch (UnknownHostException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			
			e.printStackTrace();
		}
		return false ;
	}
	/**
	 * Blocks until a datagram arrives. A datagram longer than the buffer is cut to the buffer's
	 * length. Closing the socket from another thread makes this call throw SocketException to the
	 * caller.
	 */
	public boolean receive(byte[] buffer)  throws IOException{
		if(socket == null)
		{
			return false ;
		}
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);  
		socket.receive(packet);  
		return true ;
	}
}
