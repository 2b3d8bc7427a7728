package cvc.network;

import com.bigbrowncupboard.util.Logger;

import cvc.blobs.TrackingBlobManager;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @brief Manages a BinarySocket socket connections.
 * 
 * BinarySocket uses a proprietary binary message serialization format.
 * See @ref binsocket for details.
 */
public class BinSocket implements Client.IClientListener
{

	/** Message start byte array */
	public static final short MESSAGE_START = -1000;
	/** Message end byte array */
	public static final short MESSAGE_END = -2001;
	/** helps dimension message receive buffer */
	public static final int MESSAGE_HEADER_LENGTH = 2; // two bytes
	
	/** Construct socket using TCP protocol (@see Client) */
	public static final String TCP = "tcp";
	/** Construct socket using UDP protocol (@see UDP Client) */
	public static final String UDP = "udp";
	
	/** Use plain text encoding */
	public static final String TEXT = "text"; // not implemented as yet
	/** Use binary encoding */
	public static final String BINARY = "binary";
	
	/** Use 32bit floating point encoding */
	public static final String FLOAT = "float";
	/** Use 2byte short encoding */
	public static final String SHORT = "short";
		
	/** Defaults to the local ip */
	public static final String DEFAULT_HOST = "127.0.0.1";
	/** Default port binSocket servers utilize */
	public static final int DEFAULT_PORT = 11000;
	
	public static final int CREATE_BLOB = 0x00;
	public static final int MOVE_BLOB = 0x01;
	public static final int DESTROY_BLOB = 0x02;
	
	/**
	 * This receive buffer is shared with input, and one whole message must fit in its 32768 bytes.
	 */
	private byte[] message = new byte[32768]; // hardcoded
	private ByteBuffer input;
				
	private String _host = DEFAULT_HOST;
	private int _port = DEFAULT_PORT;
	private String _type = TCP;
	private String _mode = BINARY;
	private String _data_format = FLOAT;
		
	/** Client socket which communicates with the sender */
	public Client socket;
		
	/** Reference the parent server => Hook up any events to SocketServer */
	private SocketServer parent;
				
	/** Stores the minimum message bytes ~33bytes (no vertices, hole info, etc). 
	 * This is calculated as 4bytes*8vars +1byte */
	private int BASE_MESSAGE_LENGTH = 33;
	
	private int _last_updated_time = 0;


	// TODO: implement keep alive!
	
	/**
	 * Creates a new BinSocket object
	 * @param _parent reference to the socketServer
	 */
	public BinSocket(SocketServer _parent, String host, int port, 
					String type, String mode, String data_format)
	{
		
		parent = _parent;
		
		input = ByteBuffer.wrap(message);
		
		_host = host;
		_port = port;
		
		// An unknown type or mode keeps the TCP or BINARY default and only logs a warning.
		if (type.equals(TCP)||type.equals(UDP)) 
		{
			_type = type;
		} 
		else 
		{
			Logger.warn("Illegal BinSocket 'type' parameter of '"+type+"'. " +
							"Using default '"+_type+"'");
		}
		
		if (mode.equals(TEXT)||mode.equals(BINARY)) 
		{
			_mode = mode;
		} 
		else 
		{														 
			Logger.warn("Illegal BinSocket 'mode' parameter of '"+mode+"'. " +
							"Using default '"+_mode+"'");
		}
		
		//TODO: test currently only read is implemented
		// Add check for legal options expand to allow for general and short int packed and non packed
		_data_format = data_format;
		
	}

	/*
	*
	* CONNECTION CODE
	*
	**/

	/**
	 * Initialize the socket
	 */
	public void init(boolean auto_connect)
	{
				
		socket = new Client(parent.cvc.applet, this, _host, _port);
		
		if(auto_connect)
		{
			connect(_host, _port);
		}
		
	}
	/**
	 * Attempts to reconnect to specified host and port only with default type and mode.
	 */
	public void connect(String host, int port)
	{
    
		log("connecting: " + toString());
		
		socket.connect(_host, _port);
		
	}
	
	/**
	 * Closes down any resources and disconnects from the remote socketServer
	 */
	public void disconnect()
	{

		log("disconnect: " + toString());
		socket.stop();
	}
		
	/**
	 * Client event fired when data has been received.
	 */
	public void clientDataEvent(Client c) 
	{
		socketDataRecieved();
	}

	/**
	 * Determines if a client has disconnected from the socket.
	 */
	public void disconnectEvent(Client someClient) 
	{
		log("BinSocket recieved Client:disconectEvent");
		closedEvent();
	}
	
	/**
	 * Called when the client connection to the server is made.
	 */
	public void connectedEvent(Client someClient)
	{
	
		log("BinSocket:connected: " + toString());
		// Starting the activity clock at connect time keeps a new connection from counting as idle
		// before its first message.
		_last_updated_time = parent.cvc.applet.millis();
		parent.connectedEvent();
	}
	
	
	/*
	*
	* DATA EVENTS
	*
	**/
	
	/**
	 * Send when data has been received from the server
	 */
	private void socketDataRecieved()
	{
		
		int msgs_recieved = 0;

		// read blob events
		int ln = socket.readBytesUntilShort(MESSAGE_END, message);

		// Drains every message readBytesUntilShort still returns. A parse failure is logged, and
		// the loop goes on to the next message.
		while (ln > 0)
		{

			try 
			{
				
				if (parseBinaryMessage(ln)) msgs_recieved++;
			}
			catch (IOException e)
			{
				Logger.error("BinSocket:parseBinaryMessage fail.");
				e.printStackTrace();
			}
			
			ln = socket.readBytesUntilShort(MESSAGE_END, message);

		}
		
		// Only handled messages refresh the activity clock that SocketServer's inactivity timer
		// compares against.
		if (msgs_recieved > 0) _last_updated_time = parent.cvc.applet.millis();
						
	}
		
	/**
	 * Takes the binary BlobEvent data received from the server and converts it into
	 * a BlobEvent obj which then gets fired from the parent socketServer.
	 * 
	 * MESSAGE PACKING FORMAT:
	 *      <MESSAGE_START>:SHORT,
	 *      <EVENT_TYPE>:BYTE, { 0 = ADDED, 1 = UPDATED, 2 = DELETED }
	 *      <BLOB_ID>:INT,
	 *      <X>:FLOAT,
	 *      <Y>:FLOAT,
	 *      <R_X>:FLOAT,
	 *      <R_Y>:FLOAT,
	 *      <R_Width>:FLOAT,
	 *      <R_Height>:FLOAT,
	 *      <NUM_VERTS>:BYTE, // based on length of below vertex array (so not declared in message send over wire)
	 *      <OUTLINE>:FLOAT[] = {X1, Y1, X2, Y2...}, // 0..n verts stored as XY pairs
	 *      <MESSAGE_END>:SHORT,
	 * 
	 */
	private boolean parseBinaryMessage(int ln)
	throws IOException
	{
		boolean result = false;
		// input wraps message, so it sees the bytes just read into it. The position is reset
		// because each message starts at offset 0. Reads use ByteBuffer's default big-endian
		// order.
		input.position(0);
		
		//BYTEPACKEDMSG [short],[int],[float],[float],...
		input.getShort(); // MESSAGE_START
		int command = input.get();
		int blob_id = input.getInt();

		// Destroy messages are read only up to blob_id, and no position fields are parsed.
		if (command == DESTROY_BLOB)
		{
			parent.deleteBlob(blob_id, TrackingBlobManager.TRACKING);
			result = true;
			
		} else {
		
		
			// The header through r_h is 2+1+4+6*4 = 31 bytes, and the 2-byte end marker makes the
			// 33 of BASE_MESSAGE_LENGTH. Anything longer carries outline floats.
			boolean has_outlines = (ln > BASE_MESSAGE_LENGTH);
			
			float b_x = input.getFloat();				// b_x
			float b_y = input.getFloat();				// b_y
			float r_x = input.getFloat();				// r_x
			float r_y = input.getFloat();				// r_y
			float r_w = input.getFloat();				// r_w
			float r_h = input.getFloat();				// r_h
			float[] outline_coords;
			
			// These are the bytes between r_h and the end marker. For example, ln = 49 gives 49 -
			// 31 - 2 = 16 bytes, so e = 4 floats (two XY points).
			int outlines_length = ((ln - input.position()) - 2 ); // account for short_key at end of message
			
			if (has_outlines) 
			{
				
				int e = outlines_length/4;
				// Two extra slots hold a copy of the first point so the outline is closed, so e =
				// 4 yields a 6-float array.
				outline_coords = new float[e+2];
				
				for (int i = 0; i < e; i++)
				{
					outline_coords[i] = input.getFloat();
				}
				
				// store a duplicate of first point at the end of the array so we don't have to do that per new blob object
				outline_coords[e] = outline_coords[0];
				outline_coords[e+1] = outline_coords[1];
			
			} else
			{
				
				outline_coords = new float[0];
				
			}
			
			// Command values other than CREATE_BLOB and MOVE_BLOB leave result false, so they are
			// not counted as received.
			switch (command) 
			{
				
				
				case CREATE_BLOB:
					
					parent.createBlob(blob_id, b_x, b_y, r_x, r_y, r_w, r_h, outline_coords);
					
					result = true;
					break;
				
				case MOVE_BLOB:
					
					parent.updateBlob(blob_id, b_x, b_y, r_x, r_y, r_w, r_h, outline_coords);
					
					result = true;
					break;
					
			}
				
				
		}
		
		return result;
		
	}
		
	private void closedEvent()
	{
	
		log("BinSocket:closed: " + toString());
		parent.closedEvent();
			
	}
	
	private void ioError()
	{
	
		Logger.error("BinSocket:ioError: " + toString());
		parent.ioError();
			
	}
		
	private void log(String msg)
	{
		Logger.print(msg);
	}
	
	public String toString()
	{
		return "{BinSocket " + _host +":" + _port +", type="+_type+", mode="+_mode+", data_format="+_data_format + "}";
	}
	
	public int getLastUpdateTime()
	{
		return _last_updated_time;
	}
	
	/**
	 * @return the number of milliseconds since the last data was received
	 */
	public int getTimeSinceLastDataRecieved()
	{
		// SocketServer.timerElapsed compares this against DISCONNECT_ON_INACTIVITY_MS.
		return parent.cvc.applet.millis() - _last_updated_time;
	}
		
	public boolean isConnected()
	{
		return socket.connected;
	}
	
	public String getHost()
	{
		return _host;
	}

	public int getPort() 
	{
		return _port;
	}

	public String getType() 
	{
		return _type;
	}
	
	public String getMode()
	{
		return _mode;
	}

	public String getDataFormat()
	{
		return _data_format;
	}			
	
}
