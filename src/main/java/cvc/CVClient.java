package cvc;

import com.bigbrowncupboard.util.Logger;
import com.bigbrowncupboard.util.RectangleF;

import controlP5.ControlP5;

import cvc.blobs.TrackingBlob;
import cvc.blobs.TrackingBlobManager;
import cvc.network.SocketServer;
import cvc.ui.ControlPanel;
import cvc.util.BlobDrawing;
import cvc.util.DataUtil;
import cvc.util.DebugRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.data.XML;

/**
 * CVClient - computer vision client
 */

public class CVClient{
	public static final String VERSION = "2.0.1";
	public static boolean AUTO_CLEAR_DESTROYED_CACHE = true;
	public static boolean SWEEP_FOR_STAGNANTS = true;
	public static int BLOB_STAGNATION_KILL_AGE = 10000; //milisecond
	public static boolean OVERRIDE_SERVER_AUTO_CONNECT_VALUES = false; //dont auto connect
	public static boolean IGNORE_DELETE_COMMANDS = false; //send new updates only, blobs freeze at last update if they exist, and auto delete by stagnacy sweep
	public static boolean USE_QUEUED_UPDATES = false;
	public static boolean JOIN_INTERSECTED = false; //try to join blobs which intersect, i.e the object has trans x/y instead of trans rotate scale
	public static boolean SMOOTH_UPDATES = false; //smooth the incoming blob updates
	public static float UPDATE_INTERPOLATION = 0.25f; //how much of the new update amount to use when applying updates which is then linerarly interpolated between at the repaint interval
	
	public DebugRenderer debug_renderer;
	private boolean _dynamic_dimensions = true; //when true, resize() takes the dimensions from the applet size
	private RectangleF _dimensions = null;
	public ArrayList<SocketServer> servers = new ArrayList<SocketServer>();
	/**
	 * Static, so all clients share the panel created by the last init().
	 */
	public static ControlPanel control_panel;
	
	public TrackingBlobManager blobs;	
	public VisualisationManager visualisations;
	
	public static CVClient instance;
	public PApplet applet;
	
	private PGraphics pg; //bufferimage
	private int row_width = 0, col_height = 0;
	private boolean configed_from_xml = false, configed_manually = false;	
	
	public CVClient(PApplet applet){
		System.out.println("new CVClient v" + VERSION);
		this.applet = applet;
		// Only the most recently constructed client is reachable through instance.
		instance = this;			
		// Processing calls dispose() on sketch shutdown, which closes every server socket.
		applet.registerMethod("dispose", this);
	}
	
	
	//==================================================================================
	// SETUP
	//==================================================================================
	
	public void init(){
		init(false, null);
	}
	
	public void init(boolean show_stats, ControlP5 cP5){
		//init logger with name of the app if not set
		if (Logger.app_id == "") Logger.app_id = "CVClient"; //ensure has an id
		
		blobs = new TrackingBlobManager(1); //until configured, so that update, render and the panel run without servers
		debug_renderer = new DebugRenderer(this, show_stats);
		control_panel = new ControlPanel(this, applet, cP5);
		visualisations = new VisualisationManager(this);
		
		// init must run before resize, setDimensions, setTrackingServer or loadConfig. They write
		// into this rectangle and use control_panel and visualisations, which are only created
		// here.
		_dimensions = new RectangleF(0, 0, applet.width, applet.height);
		// The buffer is fixed at 320x240 and drawImage(x, y) draws at that size.
		createGraphics(320, 240);
		
		resize();
	}
	
	private PGraphics createGraphics(int w, int h){
		return pg = applet.createGraphics(w, h);
	}
	
	public void registerEvents(Object target){
		// Requires an active visualisation, so call this only after one has been activated by
		// config or setVisualisation.
		visualisations.getActive().registerEvents(target);
	}	
	
	public void unregisterEvents(Object target){
		visualisations.getActive().unregisterEvents(target);
	}	
	
	//==================================================================================
	// CONFIG
	//==================================================================================
	
	/**
	 * Configure a default single server - cannot be combined with loadConfig(uri)
	 * @param String ip
	 * @param int port
	 */
	public void setTrackingServer(String ip, int port){
		if (configed_from_xml) Logger.error("CVClient already configured from XML. Cant configure manually too. Please use one method only.");
		else{
			configed_manually = true;
			blobs = new TrackingBlobManager(2); //1 server, but offset with clear 1 extra for c array as indexed 1 as 0 is no blob
			//count, type, mode, data_format, autoconnect, autoreconnect, reconnect_interval, offset	
			boolean auto_connect = true, auto_reconnect = true;
			int reconnect_interval = 30; //secs
			// Defaults for a single manual server, with a zero offset rect and reconnecting every
			// 30 seconds.
			initSocket(ip, port, "tcp", "binary", "float", auto_connect, auto_reconnect, reconnect_interval, "0,0,0,0");
			resize();
			control_panel.refresh();
		}
	}
	
	/**
	 * Helper method to define a socket
	 */
	private void initSocket(String ip, int port, String type, String mode, String data_format, boolean auto_connect, boolean auto_reconnect, float reconnect_interval_secs, String offset_rect_str){		
		Logger.print(
			"initSocket:[" + ip + "," + port + "," + type + "," + mode + "," + data_format + "," + 
			auto_connect + "," + auto_reconnect + "," + reconnect_interval_secs+ ",'" + offset_rect_str + "'" +" ]");
		
		// The server id is its index in servers, taken before it is added.
		SocketServer server = new SocketServer(servers.size(), this, ip, port, type, mode, data_format, auto_connect, auto_reconnect, reconnect_interval_secs, offset_rect_str);
		servers.add(server);
		control_panel.addServer(server); //create the control panel ui buttons
	}	
	
	public SocketServer getServer(int n){
		return servers.get(n);
	}
	
	public int getTotalServers(){
		return servers.size();
	}
	
	/**
	 * Gets a simple string of the connection state of all servers combined eg. "0/1"
	 * @return String
	 */
	public String getServersMiniState(){
		int t = servers.size(), c = 0;
		// Counts the connected servers over the total, e.g. 1 of 3 connected gives "1/3".
		for (int n=0; n<t; n++) c += (getServer(n).getConnected()) ? 1 : 0;		
		return c + "/" + t; 
	}
	
	/**
	 * gets the indexes of all of the servers as an arraylist which are in manual mode
	 * @return ArrayList of indexes
	 */
	public ArrayList<Integer> getManualModeServerIndexs(){
		ArrayList<Integer> out = new ArrayList<Integer>();
		for(int i=0; i<servers.size(); i++){
			if (getServer(i).isInManualMode()) out.add(i);
		}
		return out;
	}
	
	public void resize(){
		Logger.print("CVClient.resize : " + applet.width + ", " + applet.height);
		// In static mode the stored rectangle is applied again, so that newly added servers get
		// the same scale.
		if (_dynamic_dimensions) setDimensions(applet.width, applet.height);
		else setDimensions(_dimensions.x, _dimensions.y, _dimensions.width, _dimensions.height);
	}
	
	public void setServerScaleDims(float x, float y, float w, float h){
		Logger.print("CVClient:setServerScaleDims[" + x + ", " + y + ", " + w + ", " + h + "]");
		for(int i=0; i<servers.size(); i++) servers.get(i).resize(x, y, w, h);
	}
	
	public void setServerScaleDims(int x, int y, int w, int h){
		setServerScaleDims((float)x, (float)y, (float)w, (float)h);
	}
	
	/*
	 match xml like;
	  
	<?xml version="1.0" encoding="utf-8" ?>
	<cvc>		
		<vis default='1' label='Default' classPath='cvc.visualisations.DefaultVisualisation' />
		<ui visible='1' open='0' x='360' y='0' blobs='0' outlines='1' points='0' ids='0' regions='0' />
		<servers use_multiple='1' use_overlap='0' overlap_dist='50'>		
			<row><server connect='1' reconnect='1' type='tcp' port='41010' ip='127.0.0.1' mode='binary' offset='0,0,0,0' data_format='float'/></row>
		</servers>
		<smoothing enabled='1' amount='0.25'/>
	</cvc>
	 */
	
	//parses the nodes given from the xml
	private void configLoaded(XML servers_node){
		if (servers_node == null){
			Logger.error("cvc config xml is missing a <servers /> node.");
			return;
		}
		
		// The two config paths exclude each other; setTrackingServer sets configed_manually, which
		// blocks this one.
		if (configed_manually) Logger.error("CVClient already configured manually. Cant configure via xml too. Please use one method only.");
		else{
			configed_from_xml = true;	
			
			//local version of use_multi_server update values from config
			SocketServer.DISCONNECT_ON_INACTIVITY = servers_node.getInt("use_multiple", 0);
			// XML.getInt without a default gives 0 for a missing attribute, so multi serving is
			// off unless use_multiple is exactly 1.
			SocketServer.isMultiServing = servers_node.getInt("use_multiple") == 1;
			
			if (SocketServer.isMultiServing){
				// A missing use_overlap keeps the current overlapEnabled value.
				SocketServer.overlapEnabled = (servers_node.getInt("use_overlap", SocketServer.overlapEnabled?1:0) == 1);
				if (SocketServer.overlapEnabled){
					// overlap_dist is parsed into the existing overlap_frac vector, defaulting to
					// "0,0".
					DataUtil.vectorFromString(servers_node.getString("overlap_dist", "0,0"), SocketServer.overlap_frac);
					Logger.print("multiple_servers.overlap = true, distance=" + SocketServer.overlap_frac);
				}	
			}
			
			//parse xml
			XML[] root_children = servers_node.getChildren();	
			ArrayList<XML> server_node_list = new ArrayList<XML>();
			int server_count = 0, cur_row_width;
			for(int i = 0; i < root_children.length; i++){     
				XML root_child = root_children[i];		
		
				if (root_child.getName().equals("row")){
					cur_row_width = 0;	col_height++;
					XML[] server_nodes = root_child.getChildren();
					for(int j = 0; j < server_nodes.length; j++){
						XML server_xml = server_nodes[j];
						if (server_xml.getName().equals("server")){
							
							//ensure not to add more than single row length if isMultiServing=false
							if (!SocketServer.isMultiServing && server_count == 1){
								Logger.print("blocking <server as SocketServer.isMultiServing=" + SocketServer.isMultiServing + ", getTotalServers()" + getTotalServers());
							}
							else{
								server_count++;
								cur_row_width++;
								server_node_list.add(server_xml);
							}						
						}				
					}
					// row_width is the widest row and col_height the number of row nodes, e.g.
					// rows of 2 and 3 servers give row_width 3, col_height 2. Both fields only
					// grow and are never reset here.
					if (cur_row_width > row_width) row_width = cur_row_width;
				}
			}
			// Sized from the accepted servers only, blocked ones excluded, e.g. 3 servers gives 4
			// slots.
			blobs = new TrackingBlobManager(server_count + 1); //+1 to offset 1 so that no 0 index offset is offered
			Logger.print("CVC:configLoaded servers=" + server_count + ", rows=" + row_width + " cols=" + col_height);
			
			//create socket servers from node map
			for(int k = 0; k < server_count; k ++){
				XML serv_xml = server_node_list.get(k);
				initSocket(
					serv_xml.getString("ip", "127.0.0.1"),
					serv_xml.getInt("port", 11000),
					serv_xml.getString("type", "tcp"),
					serv_xml.getString("mode", "binary"),
					serv_xml.getString("data_format", "float"),
					(serv_xml.getInt("connect") == 1 && !OVERRIDE_SERVER_AUTO_CONNECT_VALUES),
					(serv_xml.getInt("reconnect") == 1 && !OVERRIDE_SERVER_AUTO_CONNECT_VALUES),
					serv_xml.getFloat("reconnect_interval", 30),
					serv_xml.getString("offset", "0,0,0,0")
				);
			}
			resize();
			control_panel.refresh();
		}		
	}	
	
	/* Loads up a cvclient xml config file located at uri
	 * @param String uri
	 */
	public void loadConfig(String uri){	
		XML xml = applet.loadXML(uri);
		if (xml == null){
			Logger.warn("CVClient: Failed to load and parse file " + uri);
			return;
		}
		else loadConfigAsXML(xml);		
	}	
	
	public void loadConfigAsXML(XML xml){
		parseConfig(xml);
	}	
	
	public void parseConfig(XML xml){
		Logger.print("parseConfig:\n" + xml.toString());
		int 
			init_id = 0, //visualisations index to activate on load
			i;
		XML[] children = xml.getChildren();	
		XML servers_node = null;
		
		for(i = 0; i < children.length; i ++){		
			XML child = children[i];
			String nm = child.getName();
			
			if (nm.equals("vis")){
				Logger.print("<vis>");
				visualisations.add(child);
				// When several vis nodes are marked default, the last one wins.
				if (child.getInt("default") == 1) init_id = visualisations.getCount()-1;
			}
			
			//SETUP TIME/UPDATE RELATED VALUES			
			else if (nm.equals("servers")) servers_node = child;
			else if (nm.equals("joining")) JOIN_INTERSECTED = (child.getInt("enabled") == 1);
			else if (nm.equals("smoothing")){
				SMOOTH_UPDATES = (child.getInt("enabled") == 1); 
				// A missing amount keeps the current interpolation value.
				UPDATE_INTERPOLATION = child.getFloat("amount", UPDATE_INTERPOLATION);
			}
			else if (nm.equals("queue_updates")) USE_QUEUED_UPDATES = (child.getInt("enabled") == 1);			
			else if (nm.equals("sweep")){
				SWEEP_FOR_STAGNANTS = (child.getInt("enabled") == 1);
				// A missing age keeps the current kill age, in milliseconds.
				BLOB_STAGNATION_KILL_AGE = child.getInt("age", BLOB_STAGNATION_KILL_AGE);
			}	
			
			//OLD CONFIG VALUES
			else if (nm.equals("multiple_servers")) Logger.warn("CVC <multiple_servers> depreciated & ignored"); //rows/cols exist in server
			else if (nm.equals("server")) Logger.warn("CVC root <server> node depreciated"); //used xml rows as servers
			
			//LATE UPDATE VALUES
			else if (nm.equals("ui")){
				Logger.print("<ui>");
				//visible, open, blobs, points, outlines, ids, regions, x, y
				setControlPanelState(
					child.getInt("visible") == 1, child.getInt("open") == 1, 
					child.getInt("blobs") == 1, child.getInt("points") == 1, child.getInt("outlines") == 1, 
					child.getInt("ids") == 1, child.getInt("regions") == 1,
					child.getInt("x", 0), child.getInt("y", 0)
				);
			}
		}
		
		//init to default
		if (init_id >= visualisations.getCount()) init_id = visualisations.getCount()-1;
		// The visualisation is activated before the servers are created, so blob updates from the
		// sockets find an active visualisation.
		visualisations.activate(init_id);
		// A missing servers node is passed as null; configLoaded logs it and creates no servers,
		// leaving the placeholder blob manager from init.
		configLoaded(servers_node);		
	}
	
	/**
	 * Call AFTER init to lower the logging
	 */
	public void setMinimalLogging(){
		Logger.setLogLevel(12);
	}
	
	/**
	 * @param String java class path for sketch directory to activate
	 */
	public void setVisualisation(String class_path){
		//get name by last . segment
		String[] tokens = PApplet.split(class_path, '.');
		String name = "none";
		// The last dot segment is used as the label, e.g.
		// "cvc.visualisations.DefaultVisualisation" gives "DefaultVisualisation".
		if (tokens.length > 0) name = tokens[tokens.length-1];
		//build xml
		visualisations.add(
			applet.parseXML(
				"<vis label='" + name + "' classPath='" + class_path + "' />"
			)
		);
		
		// The vis just added is the last one, so it becomes active.
		int init_id = visualisations.getCount()-1;
		
		visualisations.activate(init_id);
	}
	
	//==================================================================================
	// SHOW HIDE CONTROL PANEl
	//==================================================================================
	
	//show the control panel UI
	public void showControlPanel(){ showControlPanel(true); }
	public void showControlPanel(boolean state){ 
		control_panel.setVisible(state); 
	}
	public void showControlPanel(int x, int y){ 
		control_panel.moveTo(x, y);
		control_panel.open();
		showControlPanel(true);
	}
	
	public void toggleControlPanel(){
		control_panel.setVisible(!control_panel.getVisible());
	}
	
	/**
	 * Sets the debug render options and ui position	 
	 */	
	public void setControlPanelState(
		boolean visible, boolean open, //is the form visible ajnd opened
		boolean blobs, boolean points, boolean outlines, boolean ids, boolean regions, //draw options on the renderer
		int x, int y //position
	){
		Logger.print(
			"setControlPanelState:" +
				"ui=" + visible +
				", open=" + open +
				",blobs=" + blobs +
				",points=" + points +
				",outlines=" + outlines +
				",ids=" + ids +
				",regions=" + regions +
				",x=" + x +
				",y=" + y
		);
		
		//client side renderer
		debug_renderer.toggleBlobs(blobs);
		debug_renderer.togglePoints(points);
		debug_renderer.toggleOutlines(outlines);
		debug_renderer.toggleIDs(ids);
		debug_renderer.toggleRegions(regions);
		
		//panel state
		control_panel.setState(visible, blobs, points, outlines, ids, regions);
		control_panel.moveTo(x, y);
		if (open) control_panel.open();
		else control_panel.close();
	}	
	
	/**
	 * Whether to render blobs, points or outlines to the screen, only applies when CVClient draws a background 
	 */
	public void toggleDebugRenderer(){
		// Flips blobs, points and outlines from the renderer's enabled state. The ids and regions
		// flags and the control panel buttons stay as they are.
		toggleDebugRenderer(!debug_renderer.getEnabled());
	}
	/**
	 * sets the debug render options and control panel buttons
	 * @param boolean: state
	 */
	public void toggleDebugRenderer(boolean state){
		//todo dont alter original values as values affect ui
		debug_renderer.toggleBlobs(state);
		debug_renderer.togglePoints(state);
		debug_renderer.toggleOutlines(state);
	}
	
	//==================================================================================
	// INTERNAL UPDATE
	//==================================================================================
	
	/**
	 * After reading the values from the servers update the visualisation
	 * applies smoothing, remove etc before new visualisation updates after reading in
	 */
	public void update(){ 
		// The order is deliberate. Joining and the stagnation sweep run first so that blobs they
		// destroy show up in the destroyed ids removed in the same call. Removal runs before
		// update, so the visualisation never updates a blob that is already gone. The flush runs
		// last, after the ids were handed over, so each destroyed id is delivered once.
		if (visualisations.isVisualisationLoaded()){
			
			if (JOIN_INTERSECTED) blobs.joinIntersected();
			
			//check and remove stagnant blobs
			if (SWEEP_FOR_STAGNANTS) blobs.sweepForStagnants();
			
			//remove any visible blobs which are now gone
			if (blobs.getDestroyedBlobIds().size() > 0) visualisations.getActive().remove(blobs.getDestroyedBlobIds());
			
			//if queued updates enabled, update the blobs
			if (USE_QUEUED_UPDATES) blobs.applyQueuedUpdates(); 
			
			//todo - if smooth just do state and target values
			
			//update visualisation 
			if (blobs.getCount() > 0) visualisations.getActive().update(blobs.getBlobs());
			
			//reset the destroy cache after sending
			if (AUTO_CLEAR_DESTROYED_CACHE) blobs.flushDestroyedCache();
		}
	}	
	
	public void flushDestroyedCache(){
		blobs.flushDestroyedCache();
	}	

	public void resetCounts(){
		blobs.resetModCount();
	}
	
	/**
	 * Draw the buffer image onto the screen
	 * @param x Position (applet coord)
	 * @param y Position (applet coord)
	 */
	public void drawImage(int x, int y){
		drawImage(x, y, pg.width, pg.height, true);
	}
	
	public void drawImage(int x, int y, int w, int h){
		drawImage(x, y, w, h, true);
	}
	
	public void drawImage(int x, int y, int w, int h, boolean draw_rect){ 
		applet.image(getImage(), x, y, w, h);
		if (draw_rect){
			applet.pushStyle();
			applet.stroke(128); applet.noFill();
			applet.rect(x, y, w, h);
			applet.popStyle();
		}
	}

	/**
	 * When the tracking system has been receiving points, call this method to render the points/boxes/outlines (if DebugRenderer is enabled in the control panel/code)
	 */
	public void render(){ debug_renderer.render(0, 0); }
	
	/**
	 *  When the tracking system has been receiving points, call this method to render the points/boxes/outlines (if DebugRenderer is enabled in the control panel/code)
	 * @param x offset x (default 0)
	 * @param y offset y (default 0)
	 */
	public void render(int x, int y){ debug_renderer.render(x, y); }

	public void updateBlobsFromRectStates(int[] blob_values){
		blobs.updateBlobsFromRectStates(blob_values);
	}
	
	//return the map of blobs
	public ConcurrentHashMap<Integer, TrackingBlob> getBlobs(){
		return blobs.getBlobs();
	}	
	
	public boolean hasBlobs(){
		return blobs.hasBlobs();
	}
	
	//returns a serialised string of the current blobs, delimited by commars
	public String getBlobRectsStringSerialised(int fixed_places, boolean int_to_char_encode){
		return blobs.getBlobRectsStringSerialised(fixed_places, int_to_char_encode);
	}
	
	public String getBlobRectPositionsStringSerialised(boolean int_to_char_encode){
		return blobs.getBlobRectPositionsStringSerialised(int_to_char_encode);
	}
	
	public String getBlobPositionsStringSerialised(boolean int_to_char_encode){
		return blobs.getBlobPositionsStringSerialised(int_to_char_encode);
	}	
	
	//==================================================================================
	// GRID HELPERS
	//==================================================================================
	
	public int getRowCount(){
		// Returns the widest row's server count.
		return row_width;
	}
	
	public int getColumnCount(){
		// Returns the number of row nodes read.
		return col_height;
	}

	/**
	 * Return access to the buffer image so that you can add it anywhere, eg draw to screen or a buffer
	 * @return PImage drawing buffer containing all blob shapes
	 */
	public PImage getImage(){
		pg.beginDraw();
		pg.background(0);
		
		ConcurrentHashMap<Integer, TrackingBlob> blob_list = blobs.getBlobs();
		int 
			w = pg.width,
			h = pg.height;
		// Scale from tracking space to buffer space, e.g. a 640x480 dimension on the 320x240
		// buffer gives 0.5 on both axes.
		float
			sw = w / _dimensions.width,
			sh = h / _dimensions.height;
		pg.stroke(255);
		pg.fill(255);
		
		Map.Entry<Integer, TrackingBlob> entry;
        // Blobs may change from socket threads while this loop runs. The ConcurrentHashMap
        // iterator does not throw ConcurrentModificationException, but it may or may not see those
        // changes.
        Iterator<Entry<Integer, TrackingBlob>> it = blob_list.entrySet().iterator();		
		while (it.hasNext()){
			entry = it.next();
			TrackingBlob blob = entry.getValue();
			// Outlines take precedence over the blob rect when both exist.
			if (blob.hasOutlines()){
				BlobDrawing.drawPath(pg, blob.getOutlines(), sw, sh);
			}
			else{
	 			RectangleF r = blob.getRect();
				pg.rect(r.x * sw, r.y * sh, r.width * sw, r.height * sh);
			}
		}
		pg.endDraw();
		// The PGraphics is itself a PImage and is reused, so the next call redraws the same image.
		return pg; //returns PGraphics, extends pimage
	}	
	
	
	//==================================================================================
	// SERVER DIMENSIONS
	//==================================================================================
	
	public RectangleF getDimensions(){ return _dimensions; }

	public RectangleF setDimensions(int w, int h){ return setDimensions((float)w, (float)h); }
	/**
	 * Only width and height change and the stored origin stays, while the servers are always given
	 * origin 0,0.
	 */
	public RectangleF setDimensions(float w, float h){
		Logger.print("CVClient.setDimensions: " + w + ", " + h);
		_dimensions.width = w;
		_dimensions.height = h;
		setServerScaleDims(0, 0, w, h);
		return _dimensions;
	}
	public RectangleF setDimensions(float x, float y, float w, float h){ //if given x and y they override the origin
		Logger.print("CVClient.setDimensions: " + x + ", " + y + ", " + w + ", " + h);
		_dimensions.setRect(x, y, w, h);
		setServerScaleDims(x, y, w, h);
		return _dimensions;
	}
	public RectangleF setDimensions(int x, int y, int w, int h){ return setDimensions((float)x, (float)y, (float)w, (float)h); }	
	
	/**
	 * When true, resize() takes the dimensions from the applet size,
	 * set to false to set the dimensions manually
	 * @param value
	 */	
	public void setDynamicDimensions(boolean value){
		_dynamic_dimensions = value;
	}
	
	//==================================================================================
	// DEBUG
	//==================================================================================
	
	public void stop(){
		for(int i=0; i<servers.size(); i++) servers.get(i).close();		
	}
	
	public void dispose(){
		Logger.print("CVClient:dispose");
		stop();
	}
	
	@Override
	public String toString(){
		return 	"{CVClient v" + VERSION + 
				", queued=" + bool(USE_QUEUED_UPDATES) +
				", sweep=" + bool(SWEEP_FOR_STAGNANTS) +
				", multi=" + bool(SocketServer.isMultiServing) +
				", overlap=" + bool(SocketServer.overlapEnabled) +
				", join=" + bool(JOIN_INTERSECTED) +
				", smooth=" + bool(SMOOTH_UPDATES) +
				", dims=[" + _dimensions.toShortString() + "]" + 
				"}";
	}
	
	public static String bool(boolean b){ return (b)?"1":"0"; }
	
	public String serversToString(){ 
		String out = "{Servers ";
		for(int i = 0; i < servers.size(); i++){
			// Only entries after the first get a ", " before them.
			out += ((i==0)?"":", ")  + "[" + i + "]:" + servers.get(i).toMinString();
		}
		out += "}";
		return out;
	}	
	
	public String toFullString(){ 
		String out = toString();
			out +=	",\n\t" + serversToString() +
			",\nblobs=" + blobs.toString() + "," +
			"\nvisualisations=" + visualisations.toString();
		return out;
	}
}
