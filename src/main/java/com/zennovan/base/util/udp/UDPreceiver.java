package com.zennovan.base.util.udp;

import android.util.Log;

import com.zennovan.base.util.task.PooledTask;
import com.zennovan.base.util.task.TaskResult;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives UDP datagrams on a pooled background task and passes each payload as a String to the
 * registered listeners.
 */
public class UDPreceiver extends PooledTask<Void, String, TaskResult<Object>>
{
	private static final int BUFFER_SIZE = 65536;
	private static final int SOCKET_TIMEOUT_MS = 1000;
	private static final String TAG = UDPreceiver.class.getSimpleName();

	private int port;
	private volatile boolean isStopped = false;
	private volatile DatagramSocket socket;
	List<IUDPlistener> listeners = new ArrayList<>();

	public interface IUDPlistener
	{
		void onUDPexception(Throwable e);

		void onUDPmessage(String msg);
	}

	public UDPreceiver(int port)
	{
		this.port = port;
	}

	public void addListener(IUDPlistener listener)
	{
		// A listener that is already registered is not added a second time.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	protected TaskResult<Object> doWork(Void param)
	{
		// process udp data
		try
		{
			// Binds to the local host address only, so packets addressed to other interfaces are
			// not received. Every receiver reuses the address, so it binds a port that a stopped
			// receiver still holds.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getLocalHost(), port));
			// Each receive wakes at least this often to re-check the stop flag; stop() also closes
			// the socket, which ends a waiting receive at once.
			socket.setSoTimeout(SOCKET_TIMEOUT_MS);

			// 65536 bytes holds any UDP payload. The buffer is reused for every packet.
			byte[] buf = new byte[BUFFER_SIZE];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);

			while (!isStopped)
			{
				boolean packetReceived = false;
				try
				{
					socket.receive(packet);
					packetReceived = true;
				} catch (SocketTimeoutException ste)
				{
					// timeout only serves to re-check the stop flag
				}
				if (packetReceived)
				{
					int packetLen = packet.getLength();
					// Decodes only the received bytes, using the platform default charset.
					String s = new String(buf, 0, packetLen);
					publishProgress(s);
				}
			}
		} catch (Exception e)
		{
			// Any failure, including a failed bind, ends the loop and becomes the task result. A
			// receive ended by stop() closing the socket is a normal stop.
			if (!isStopped)
				return new TaskResult<Object>(new UDPlistenerException(e));
		} finally
		{
			if (socket != null)
				socket.close();
		}
		// Listeners are cleared only on a normal stop. The exception path keeps them so
		// onPostExecute can notify them.
		listeners = new ArrayList<>();
		return new TaskResult<Object>(null);
	}

	@Override
	protected void onPostExecute(TaskResult<Object> result)
	{
		super.onPostExecute(result);
		if (result != null)
			if (result.hasException())
			{
				// The list is empty after a normal stop.
				if (listeners != null && listeners.size() > 0)
				{
					for (IUDPlistener l : listeners)
					{
						l.onUDPexception(result.getException());
					}
				}
			}
	}

	@Override
	protected void onProgressUpdate(String... messages)
	{
		// Only the first message of a batch reaches the listeners.
		if (messages.length > 0)
		{
			String msg = messages[0];
			for (IUDPlistener l : listeners)
			{
				l.onUDPmessage(msg);
			}
		}
	}

	public void removeListener(IUDPlistener listener)
	{
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	public void start()
	{
		executeOnPool(null);
		Log.i(TAG, "start");
	}

	public void stop()
	{
		isStopped = true;
		// Closing ends a waiting receive, which then frees the port; a new receiver can bind it
		// at once, as every receiver reuses the address.
		DatagramSocket s = socket;
		if (s != null)
			s.close();
		Log.i(TAG, "stop");
	}
}
