/*
 * Sends datagrams to the local host address, opening one socket on first send and reusing it until
 * close. The string overloads encode with the platform default charset and pass the bytes on to
 * the byte overload; the one-argument send uses the constructor's port.
 */
package com.zennovan.base.util.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPsender
{
	private boolean isOpen = false;
	private int port;
	DatagramSocket socket;
	InetAddress address;

	/*
	 * creates a sender for the given default port; the socket is opened on first send.
	 */
	public UDPsender(int port)
	{
		this.port = port;
	}

	public void close()
	{
		if (socket != null)
		{
			socket.disconnect();
			socket.close();
			isOpen = false;
		}
	}

	public void open() throws IOException
	{
		socket = new DatagramSocket();
		address = InetAddress.getLocalHost();
		isOpen = true;
	}

	public void send(byte[] message, int port) throws IOException
	{
		// After close resets the flag, the next send opens a fresh socket.
		if (!isOpen)
		{
			open();
		}

		DatagramPacket packet = new DatagramPacket(message, message.length, address, port);

		socket.send(packet);
	}

	public void send(String message) throws IOException
	{
		send(message, port);
	}

	public void send(String message, int port) throws IOException
	{
		byte[] buffer = message.getBytes();
		send(buffer, port);
	}
}
