package cvc.network;

import com.bigbrowncupboard.util.Logger;
import com.bigbrowncupboard.util.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import processing.core.PApplet;

/**
 * Client - a TCP client that buffers what it receives on a reader thread
 * and reports to its listener on the sketch's thread, from pre()
 */
public class Client implements Timeout.IListener{
	
	public interface IClientListener{
		void clientDataEvent(Client c);
		void disconnectEvent(Client c);
		void connectedEvent(Client c);
	}
	
	private static final int CONNECT_TIMEOUT = 5000; //ms
	/**
	 * Compared by reference in pre(): only these two instances are ever put on the queue.
	 */
	private static final Integer CONNECTED = 0, DISCONNECTED = 1;
	
	public volatile boolean connected = false;
	
	private IClientListener _listener;
	private String _host;
	private int _port;
	private Socket _socket;
	private boolean _stopped = false; //stop() was called, the connection check leaves it closed
	private volatile int _stops = 0; //count of stop() calls: a connection that one of them overtook is closed again
	/**
	 * Filled by connect() and the reader thread, drained by pre() on the sketch's thread.
	 */
	private ConcurrentLinkedQueue<Integer> _events = new ConcurrentLinkedQueue<Integer>();
	
	private byte[] _buffer = new byte[32768];
	private int _position = 0, _last = 0; //read index, write index
	
	public Client(PApplet applet, IClientListener listener, String host, int port){
		_listener = listener;
		_host = host;
		_port = port;
		// Processing then calls pre() before each draw(), so listener calls happen on the sketch's
		// thread.
		applet.registerMethod("pre", this);
	}
	
	public void connect(String host, int port){
		_host = host;
		_port = port;
		// Taken before the connect, which can block for up to CONNECT_TIMEOUT. If stop() runs
		// meanwhile, the count differs afterwards and the new socket is closed.
		int stops = _stops;
		Socket socket = new Socket();
		try{
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		}
		catch (IOException e){
			Logger.warn("Client: could not connect to " + host + ":" + port + " : " + e.getMessage());
			return;
		}
		synchronized (this){
			if (_stops != stops){ //stop() was called while connecting
				try{ socket.close(); } catch (IOException e){}
				return;
			}
			_socket = socket;
			// A new connection starts with an empty buffer, so no bytes left over from the last
			// one are read.
			_position = _last = 0;
			connected = true;
			_stopped = false;
		}
		// Queued only after connected is set, so connectedEvent already sees the client as
		// connected.
		_events.add(CONNECTED);
		Thread reader = new Thread(() -> read(socket), "cvc_client_" + host + ":" + port);
		reader.setDaemon(true);
		reader.start();
	}
	
	private void read(Socket socket){
		byte[] chunk = new byte[8192];
		try{
			InputStream in = socket.getInputStream();
			int n;
			while ((n = in.read(chunk)) != -1) append(chunk, n);
		}
		catch (IOException e){}
		try{ socket.close(); } catch (IOException e){}
		synchronized (this){
			// The reader of an old socket must not clear connected or report a disconnect for the
			// connection that replaced it.
			if (socket != _socket) return; //a newer connection replaced this one
			connected = false;
		}
		_events.add(DISCONNECTED);
	}
	
	private synchronized void append(byte[] chunk, int n){
		// Example: length 32768, position 30000, last 32000, n 8192. The 2000 unread bytes fit
		// with the chunk, so they move to the front in place. With 30000 unread they don't fit,
		// and the buffer grows to (30000+8192)*2 = 76384.
		if (_last + n > _buffer.length){
			//move the unread bytes to the front, grow if they still don't fit
			int unread = _last - _position;
			byte[] dest = (unread + n > _buffer.length) ? new byte[(unread + n) * 2] : _buffer;
			System.arraycopy(_buffer, _position, dest, 0, unread);
			_buffer = dest;
			_position = 0;
			_last = unread;
		}
		System.arraycopy(chunk, 0, _buffer, _last, n);
		_last += n;
	}
	
	/**
	 * Reports connection, data and disconnection to the listener on the sketch's thread
	 */
	public void pre(){
		Integer e;
		while ((e = _events.poll()) != null){
			if (e == CONNECTED) _listener.connectedEvent(this);
			else{
				// Bytes that arrived before the disconnect go to the listener before
				// disconnectEvent.
				if (available() > 0) _listener.clientDataEvent(this);
				_listener.disconnectEvent(this);
			}
		}
		// Called every frame while unread bytes remain, even when no full message has arrived yet.
		if (available() > 0) _listener.clientDataEvent(this);
	}
	
	private synchronized int available(){
		return _last - _position;
	}
	
	/**
	 * Copies the unread bytes up to and including the two bytes of end into out
	 * @return the count copied, 0 when end has not arrived yet
	 */
	public synchronized int readBytesUntilShort(short end, byte[] out){
		byte hi = (byte)(end >> 8), lo = (byte)end;
		// Stops one short of _last so that i + 1 stays inside the unread bytes. out must hold at
		// least count bytes.
		for (int i = _position; i < _last - 1; i++){
			if (_buffer[i] == hi && _buffer[i + 1] == lo){
				int count = i + 2 - _position;
				System.arraycopy(_buffer, _position, out, 0, count);
				_position = i + 2;
				return count;
			}
		}
		return 0;
	}
	
	/**
	 * Closes the socket, the reader ends and the disconnect is reported
	 */
	public void stop(){
		Socket socket;
		synchronized (this){
			// _stopped keeps the timer from reconnecting. _stops makes a connect() still in
			// progress discard its socket.
			_stopped = true;
			_stops++;
			socket = _socket;
		}
		// Closed outside the lock. The reader's blocked read then fails, and the reader reports
		// the disconnect.
		if (socket != null) try{ socket.close(); } catch (IOException e){}
	}
	
	/**
	 * Every interval, when not connected, tries to connect again
	 */
	public void startConnectionCheckTimer(int interval_ms){
		Timeout timer = new Timeout(interval_ms, Integer.MAX_VALUE, "cvc_connection_check_" + _host + ":" + _port);
		timer.setListener(this);
		timer.start();
	}
	
	public void timerElapsed(Timeout t){
		// connect() blocks this call for up to CONNECT_TIMEOUT when the host doesn't answer.
		if (!connected && !_stopped) connect(_host, _port);
	}
	
	public void timerComplete(Timeout t){}
	
	public int getPosition(){ return _position; }
	public int getLast(){ return _last; }
	public int getBufferLength(){ return _buffer.length; }
}
