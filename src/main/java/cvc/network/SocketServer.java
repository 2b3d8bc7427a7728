package cvc.network;

import com.bigbrowncupboard.util.Logger;
import com.bigbrowncupboard.util.RectangleF;
import com.bigbrowncupboard.util.Timeout;

import cvc.CVClient;
import cvc.ui.ServerConnector;

import processing.core.PVector;

/**
 * @brief Encapsulates a remote server socket connection and handles incoming blob data.
 * 
 * All servers wrap the network socket connect with some helper functions
 * and a few event hooks so we know what's going on.
 */
public class SocketServer implements Timeout.IListener {

	/** Reference to main sketch @ref cvc */
	public CVClient cvc;
	/** manages the socket data */
	public BinSocket bin_socket;
	/** if true we are connected to server */
	private boolean _connected = false;
	/** UI connector gets set via @ref cvc_gui @ref uiserverconnector */
    private ServerConnector _ui_connector;

    private boolean auto_reconnect = true;
    private int connection_interval = 30000; // 30 seconds

	private int _index;

	public final static String MANUAL_MODE = "#manual";

	public final static String HORIZONTAL = "horizontal";
	public final static String VERTICAL = "vertical";
	public final static String CENTRE = "centre";

	/** Toggles wether the socketServer instance should handle a single connection or multiple servers */
	public static boolean isMultiServing = false;
	/** Server layout type. Options are horizontal or vertical. Default will be horizontal */
	public static String multiServerLayout = HORIZONTAL;
	public static int DISCONNECT_ON_INACTIVITY = 0; // minutes, 0 disables the inactivity check
	public static int DISCONNECT_ON_INACTIVITY_MS = 0; // overwritten on setup
	private Timeout inactivity_timer;


	public static boolean overlapEnabled = false; 				// whether blobs in servers should overlap on their shared edges
	public static PVector overlap_frac = new PVector();			// the area of this to count as the overlap 0..1, 0 => 0px, 1=> width of blob
	public static int BLOB_ID_OVERLAP_BUFFER = 100000;			// used to ensure we dont get clashes with blob ids in multiserving mode

	/** It kind of sucks but I have found a few more issues with a shared blobs class :(
	 * Ideally I would love to be able to pass in the instance of this socketserver when creating new blob etc.
	 * Unfortunately not having access to callbacks by reference is a little frustrating and de-normalizes a few things. Woodoo.
	 */
	public RectangleF scaler = new RectangleF(0, 0, 640, 480);
	public RectangleF offset_rect;
	private boolean _offseting = false;
	
	/**
	 * Might need this for editor? In manual mode => bypass network connection
	 * this is a manual override for when user just wants to add blob
	 * from gui..
	 */
	public boolean manual_mode = false;

	/** Creates a new :@ref binsocket protocol server socket connection.
	 * 
	 * @param _cvc 			- reference to main sketch
	 * @param _type 		- @ref binsocket_api
	 * @param _mode 		- @ref binsocket_api
	 * @param _data_format 	- @ref binsocket_api
	 * @param ip 			- IP address of the server
	 * @param port 			- Port number the server is listening to.
	 * @param auto_connect 	- true if you want to instantly connect, false will requres a reconnect call
	 */
	public SocketServer(int index, CVClient cvc_, String ip, int port, 
						String type, String mode, String data_format, 
						boolean auto_connect, boolean auto_reconnect, float reconnect_interval_secs,
						String offset_rect_str)
	{

		_index = index;
		cvc = cvc_;
		offset_rect = RectangleF.fromString(offset_rect_str, 0);
		// Any non-zero field of offset_rect turns the offset on in resize.
		_offseting = ((offset_rect.x != 0) || (offset_rect.y != 0) || (offset_rect.width != 0) || (offset_rect.height != 0));
		Logger.print("offset_rect="+offset_rect);

		if (ip.toLowerCase().equals(MANUAL_MODE))
		{
			manual_mode = true;
			// Manual mode marks the server connected and clears blobs without creating a
			// BinSocket, so the getters below must handle a null bin_socket.
			connectedEvent(); // just setup some bare minimum details
		}

		if (!manual_mode)
		{
			bin_socket = new BinSocket(this, ip, port, type, mode, data_format);
			bin_socket.init(auto_connect);

			// TODO: this is a bit messy when I would rather have read only creatd from urls
			// think I need to refactor to something like socketserver parses host and port from url
			// and binsocket knows how to resolve
			// next binsocket.dopipeline(address) would do all the work!
			// READ ONLY IS JUST READ URL
			// WE CAN ALSO HAVE URL FOR UDP TCP ETC..

			this.auto_reconnect = auto_reconnect;
			// NaN keeps the 30000 ms default, and 2.5 seconds becomes 2500 ms.
			if (!Float.isNaN(reconnect_interval_secs)) connection_interval = (int)(reconnect_interval_secs * 1000);
			if (auto_reconnect) bin_socket.socket.startConnectionCheckTimer(connection_interval);

			// CHECK IF WE NEED TO DO ANY INACTIVITY TIME OUT POWER SAVEING
			if (DISCONNECT_ON_INACTIVITY > 0)
			{
				// 5 minutes gives 300000 ms. This static is shared by every server and is
				// rewritten by each one constructed.
				DISCONNECT_ON_INACTIVITY_MS = DISCONNECT_ON_INACTIVITY * 60 * 1000; // minutes to ms
				Logger.print("SocketServer["+_index+"] DISCONNECT_ON_INACTIVITY: "+DISCONNECT_ON_INACTIVITY+", DISCONNECT_ON_INACTIVITY_MS="+DISCONNECT_ON_INACTIVITY_MS);
				inactivity_timer = new Timeout(10000, (10000 * 1000), "ss_inactive_timer_"+index); // basically do it every 10 seconds
				inactivity_timer.setListener(this);
				inactivity_timer.start();
			}

		}

	}
    public void timerComplete(Timeout t)
    {
		Logger.print("SocketServer[ "+_index+" ]::timerComplete:@"+System.currentTimeMillis()+":"+t.toString());
    }
    public void timerElapsed(Timeout t)
    {
    	Logger.print("SocketServer["+_index+"]::timerElapsed:@"+System.currentTimeMillis()+":"+t.toString());
    	// Only connected sockets are checked. Because the check runs on each timer tick, the
    	// disconnect lands up to one tick after the limit passes.
    	if (bin_socket.isConnected())
    	{
    		Logger.print("SocketServer["+_index+" ]getTimeSinceLastDataRecieved:"+bin_socket.getTimeSinceLastDataRecieved());
    		if (bin_socket.getTimeSinceLastDataRecieved() > DISCONNECT_ON_INACTIVITY_MS)
    		{
    			Logger.print("Socket["+_index+"] has been inactive for too long, im going to disconnect it");
    			bin_socket.disconnect();
    		}
    	}
    	
    }
    //TODO: add disconnection code
    //TODO: refactor onto smaller modules
    //TODO: implement send back to OSC URL

	public int mapBlobID(int blob_id)
	{
		if (isMultiServing)
		{
			// Each server gets its own id range, so blob 7 on index 2 becomes 200007. Ids of
			// BLOB_ID_OVERLAP_BUFFER or more would run into the next server's range.
			return (blob_id + (getIndex() * BLOB_ID_OVERLAP_BUFFER));
		}
		return blob_id;
	}

	public boolean createBlob(int blob_id, float x, float y,
										   float rx, float ry, float rw, float rh,
										   float[] outlines)
	{
		blob_id = mapBlobID(blob_id);

		// Outline values are scaled in place in the caller's array, and with an odd length the
		// last value stays unscaled. Values map across scaler, so 0.5 with scaler.x 640 and width
		// 640 gives 960.
		int c = outlines.length;
		if (c > 1)
		{
			if (c % 2 != 0) c--;
			for (int i = 0; i < c; i+=2)
			{
				outlines[i] = (outlines[i] * scaler.width) + scaler.x;
				outlines[i+1] = (outlines[i+1] * scaler.height) + scaler.y;
			}
		}

		// Scaled position and rect are passed along with the unscaled x and y.
		return CVClient.instance.blobs.createBlob(blob_id, (scaler.x + (x * scaler.width)), (scaler.y + (y * scaler.height)),
														(scaler.x + (rx * scaler.width)), (scaler.y + (ry * scaler.height)), (rw * scaler.width), (rh * scaler.height),
														outlines, x, y);


	}
	public boolean updateBlob(int blob_id, float x, float y,
										   float rx, float ry, float rw, float rh,
										   float[] outlines)
	{
		blob_id = mapBlobID(blob_id);

		// This uses the same in-place outline scaling as createBlob.
		int c = outlines.length;
		if (c > 1)
		{
			if (c % 2 != 0) c--;
			for (int i = 0; i < c; i+=2)
			{
				outlines[i] = (outlines[i] * scaler.width) + scaler.x;
				outlines[i+1] = (outlines[i+1] * scaler.height) + scaler.y;
			}
		}

		return CVClient.instance.blobs.updateBlob(blob_id, (scaler.x + (x * scaler.width)), (scaler.y + (y * scaler.height)),
														(scaler.x + (rx * scaler.width)), (scaler.y + (ry * scaler.height)), (rw * scaler.width), (rh * scaler.height),
														outlines, x, y);
	}
	public boolean deleteBlob(int blob_id, int event_id)
	{
		blob_id = mapBlobID(blob_id);
		// With IGNORE_DELETE_COMMANDS set, the delete is dropped and false is returned.
		if (!CVClient.IGNORE_DELETE_COMMANDS)
		{
			return CVClient.instance.blobs.destroyBlob(blob_id, event_id);
		}
		return false;
	}

	// MANUAL CONTRLLER TESTING INJECTION
	// is't this just the same as sayMessage with a type???

	public boolean isInManualMode()
	{
		return manual_mode;
	}

	/** Recalculates the area this server's blob coordinates are scaled into. */
	public void resize(float x, float y, float w, float h)
	{
		Logger.print("\tSocketServer["+_index+"] resize("+w+", "+h+")");
		Logger.print("\t\tSocketServer.isMultiServing="+isMultiServing+", SocketServer.multiServerLayout="+multiServerLayout+", total_servers="+cvc.getTotalServers());
		// The full area is set first. Multi-serving then narrows it to this server's cell.
		scaler.setRect(x, y, w, h);

		if (isMultiServing)
		{
			int row_count = cvc.getRowCount();
			int col_count = cvc.getColumnCount();

			// Servers fill by row_count first. With row_count 2, index 3 gives row 1, col 1. Width
			// is divided by row_count and height by col_count.
			int row = _index % row_count;
			int col = _index / row_count;

			float base_w = (scaler.width = w / row_count);
			float overlap_w = (w * overlap_frac.x) / 2;		// half the overlap on each shared edge

			float base_h = (scaler.height = h / col_count);
			float overlap_h = (h * overlap_frac.y) / 2;		// half the overlap on each shared edge

			scaler.x = x + (row * base_w);
			scaler.y = y + (col * base_h);

			scaler.width = base_w;
			scaler.height = base_h;

			if (overlapEnabled)
			{
				// check if we should calc overlaps etc for multi server and scale
				// overlap ones

				if ((overlap_w > 0) && (row_count > 1))
				{
					// this adjusts it so that the sides closest to the edge are scaled normally and
					// the adjacent sides are scaled up to meet other blob's edges
					// it also shifts the inbetween ones halfway across

					scaler.width += overlap_w;
					if (row != 0) // shift left
					{
						if (row < row_count-1) // is not right most
						{
							scaler.width += overlap_w;
						}
						scaler.x = x + (row * base_w) - overlap_w;
					}
				}

				if ((overlap_h > 0) && (col_count > 1))
				{
					// This is the same scheme as the width above, applied vertically with
					// col_count and overlap_h.
					scaler.height += overlap_h;
					if (col != 0) // shift up
					{
						if (col < col_count-1) // is not bottom most
						{
							scaler.height += overlap_h;
						}
						scaler.y = y + (col * base_h) - overlap_h;
					}
				}

			}
		}
		// The offset is applied last, on top of any tiling or overlap. _offseting is false only
		// when every field of offset_rect is 0.
		if (_offseting)
		{
			scaler.multiplus(offset_rect);
		}


	}


	/***
	 * Attempt a reconnection to specified host and port only
	 * with default type and mode if required.
	 */
	public void connect(String host, int port)
	{

	// TODO: HANDOLE RECONNECTS

	    Logger.print("SocketServer connect -> " + host+":"+port);

	    bin_socket.connect(host, port);
	}

	public void setUIConnector(ServerConnector ui_connector)
	{
	    _ui_connector = ui_connector;

	}

	/**
	 * CVClient closed event
	 */
	public void closedEvent()
	{
		Logger.print("SocketServer["+getHost()+":"+getPort()+"] closedEvent");
		connectionClosed();
	}

	/**
	 * CVClient connected event
	 */
	public void connectedEvent()
	{
		Logger.print("Connection successful :" + toString());
		_connected = true;
		if (_ui_connector != null) _ui_connector.updateStatus(_connected);
		// Blobs are cleared on every connect and every close, so no blob survives a reconnection.
		cvc.blobs.clear();
	}

	/**
	 * CVClient IO error event => handle and notify manager
	 *
	 */
	public void ioError()
	{
		Logger.error("SocketServer ioError: ");
		connectionClosed();
	}

	/**
	 * Disconnects the socket and processes all the relevant clean up events on disconnect
	 */
	public void close()
	{
		Logger.print("SocketServer["+getHost()+":"+getPort()+"] close()");
		// bin_socket is null in manual mode, but the closed state is still applied.
		if (bin_socket != null)
		{
			bin_socket.disconnect();
		}
		connectionClosed();
	}

	public void connectionClosed()
	{

		_connected = false;
		if (_ui_connector != null) _ui_connector.updateStatus(_connected);

		cvc.blobs.clear();

		// dont manage auto reconnect here as we still need to do checks - binSocket fires dis connect event.
		// would be nicer to have this in one place but server to connect/disconnect back to object
		// can be useful.


	}

	public boolean getConnected()
	{
		return _connected;
	}

	public String toString() {
		if (bin_socket == null) return "{SocketServer}";
		return "{SocketServer " + getHost() +":" + getPort() + ", connected="+((bin_socket.isConnected())?"1":"0")+" [" + bin_socket.socket.getPosition() + "," +bin_socket.socket.getLast()+","+bin_socket.socket.getBufferLength()+"]"+"}";
	}

	public String toMinString() {
		if (bin_socket == null) return "{SocketServer}";
		return "{" + getHost() +":" + getPort() + ", conn="+((bin_socket.isConnected())?"1":"0")+" [" + bin_socket.socket.getPosition() + "," +bin_socket.socket.getLast()+","+bin_socket.socket.getBufferLength()+"]"+"}";
	}

	public String toReallyMinString()
	{
		if (bin_socket == null) return getHost();
		return getHost() +":" + getPort();
	}

	public String getHost()
	{
		if (bin_socket == null) return (manual_mode) ? MANUAL_MODE :  "";
		return bin_socket.getHost();
	}

	public int getPort()
	{
		if (bin_socket == null) return 666;
		return bin_socket.getPort();
	}

	public String getType()
	{
		if (bin_socket == null) return "";
		return bin_socket.getType();
	}

	public String getMode()
	{
		if (bin_socket == null) return "";
		return bin_socket.getMode();
	}

	public String getDataFormat()
	{
		if (bin_socket == null) return "";
		return bin_socket.getDataFormat();
	}
	
	public int getIndex()
	{
		return _index;
	}
	
}
