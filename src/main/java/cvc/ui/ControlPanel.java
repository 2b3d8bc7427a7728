/*
 * Builds a movable controlP5 group of toggles for debug drawing and client options, and routes
 * their changes. Each toggle carries a numeric id, and `controlEvent` switches on that id to call
 * the debug renderer or set CVClient static flags. In the other direction, `setState` and
 * `refresh` push values into the toggles with broadcasting off and `updating_values_manually` set,
 * so programmatic changes are not echoed back as events. `addServer` appends a ServerConnector row
 * per server, and `draw` refreshes the caption each frame. The panel starts hidden.
 */
package cvc.ui;

import com.bigbrowncupboard.util.Logger;

import controlP5.Button;
import controlP5.ControlEvent;
import controlP5.ControlGroup;
import controlP5.ControlListener;
import controlP5.ControlP5;
import controlP5.Label;
import controlP5.Textlabel;
import controlP5.Toggle;

import cvc.CVClient;
import cvc.network.SocketServer;
import cvc.util.DebugRenderer;

import java.util.ArrayList;

import processing.core.PApplet;

/*
 * CVClient control panel
 */
public class ControlPanel implements ControlListener{

	public boolean logging = true;

	//--------------------------------------------------------------------------------------
	// data

	public ArrayList<ServerConnector> server_connectors = new ArrayList<ServerConnector>();

	/**
	 * `controlEvent` uses these ids to pick the action, so each value must be distinct.
	 */
	public static final int BLOBS_TOGGLE 		= 15001;
	public static final int POINTS_TOGGLE 		= 15002;
	public static final int OUTLINES_TOGGLE 	= 15003;
	public static final int MOUSE_TOGGLE	 	= 15004;
	public static final int REGIONS_TOGGLE	 	= 15005;
	public static final int STATS_TOGGLE	 	= 15006;
	public static final int EX_BLOB_INFO_TOGGLE	 	= 15007;
	
	public static final int JOIN_TOGGLE 			= 15008;
	public static final int QUEUE_TOGGLE 			= 15009;
	public static final int SWEEP_TOGGLE 			= 15010;
	public static final int SMOOTH_TOGGLE 			= 15011;
	
	public static final int IDS_TOGGLE 			= 15012;
	

	public Toggle show_blobs_toggle;	
	public Toggle show_points_toggle;
	public Toggle mouse_blob_toggle;
	public Toggle show_ids_toggle;
	public Toggle show_outlines_toggle;
	public Toggle ex_blob_info_toggle;	
	public Toggle show_regions_toggle;	
	public Toggle show_stats_toggle;
	public Toggle join_toggle;
	public Toggle queue_toggle;
	public Toggle sweep_toggle;
	public Toggle smooth_toggle;
	
	public Textlabel title_label;
	public Textlabel blob_count_label;
	public Textlabel config_label;

	private ControlGroup<?> ui_group;

	public CVClient cvc;
	public PApplet applet;
	public ControlP5 cP5;
	
	private boolean updating_values_manually = false;
	
	// constructor
	public ControlPanel(CVClient c, PApplet applet, ControlP5 cP5){
		this.cvc = c;
		this.applet = applet;
		// When the caller passes null, the panel creates its own ControlP5 bound to the applet.
		this.cP5 = (cP5 == null) ? new ControlP5(applet) : cP5;
		init();
	}

	//--------------------------------------------------------------------------------------
	// lifecycle
	
	void init(){
		// The group is 260 wide and 155 high, enough to hold the config label placed at y=142.
		ui_group = cP5.addGroup("CVC : ", 0, 0);
		ui_group.setBackgroundColor(0xccAAAAAA);
		ui_group.setBackgroundHeight(155);
		ui_group.setWidth(260);

		// `begin`/`end` bracket the widgets built for this group; `addToggle` and `addLabel` also
		// move each one into the group explicitly.
		cP5.begin(ui_group, 0, 0);
		
		int ix = 5;
		
		// Initial states are read from DebugRenderer statics, so the toggles match the current
		// drawing settings when the panel is built.
		show_blobs_toggle 		= addToggle(BLOBS_TOGGLE, 		"cvc_blobs_toggle", 		"Blobs",		  5, 5, DebugRenderer.draw_blobs, ui_group);
		show_points_toggle 		= addToggle(POINTS_TOGGLE, 		"cvc_points_toggle", 		"Points",		 12, 21, DebugRenderer.draw_points, ui_group);
		show_ids_toggle 		= addToggle(IDS_TOGGLE, 		"cvc_idss_toggle", 		"IDs",		 12, 37, DebugRenderer.draw_ids, ui_group);
		show_outlines_toggle 	= addToggle(OUTLINES_TOGGLE, 	"cvc_outlines_toggle", 		"Outlines",	 	 12, 53, DebugRenderer.draw_outlines, ui_group);
		mouse_blob_toggle 		= addToggle(MOUSE_TOGGLE, 		"cvc_mouse_toggle", 		"Mouse",	 	 12, 69, DebugRenderer.mouse_blobs, ui_group);
		ex_blob_info_toggle 		= addToggle(EX_BLOB_INFO_TOGGLE, 		"cvc_ex_blobs_info_toggle", 		"Ex Blob Info",	 	 12, 85, DebugRenderer.extended_blob_info, ui_group);
		show_regions_toggle 	= addToggle(REGIONS_TOGGLE, 	"cvc_regions_toggle", 		"Regions", 	ix, 105, DebugRenderer.draw_regions, ui_group);
	
		ix = 5;
		// The option toggles sit on one row at y=125, with x offsets spaced to fit their captions.
		int iy = 125;
		join_toggle 	= addToggle(JOIN_TOGGLE, 	"cvc_join_toggle", 		"Join",	ix + 0, iy, CVClient.JOIN_INTERSECTED, ui_group);
		queue_toggle 	= addToggle(QUEUE_TOGGLE, 	"cvc_queue_toggle", 		"Queue", ix + 40, iy, CVClient.USE_QUEUED_UPDATES, ui_group);
		sweep_toggle 	= addToggle(SWEEP_TOGGLE, 	"cvc_sweep_toggle", 		"Sweep", ix + 85, iy, CVClient.SWEEP_FOR_STAGNANTS, ui_group);
		// The caption embeds the current interpolation value; `refresh` rewrites it later.
		smooth_toggle 	= addToggle(SMOOTH_TOGGLE, 	"cvc_smooth_toggle",	"Smooth ("+CVClient.UPDATE_INTERPOLATION+")", ix + 145, iy, CVClient.SMOOTH_UPDATES, ui_group);
			
		config_label 	= addLabel("config",	"config", 			 	3, 142, ui_group);		
		
		cP5.end(ui_group);

		ui_group.setMoveable(true);
		
		// The panel receives every ControlP5 event; `controlEvent` filters out the ones it does
		// not handle.
		cP5.addListener(this);

		// Registering "draw" makes the applet call `draw()` every frame.
		applet.registerMethod("draw", this);
		
		// The panel stays hidden until `setVisible(true)` or `setState` shows it.
		setVisible(false);

	}
	public void moveTo(int x, int y){
		ui_group.setPosition(x,y); 
	}
	
	public void setVisible(boolean b){
		ui_group.setVisible(b);
	}
	public boolean getVisible(){
		return ui_group.isVisible();
	}

	/**
	 * Only the five display toggles are set here, without firing callbacks; the mouse,
	 * extended-info and option toggles are left as they are, and visibility is applied last.
	 */
	public void setState(boolean show, boolean blobs, boolean points, boolean outlines, boolean ids, boolean regions){
		
		// disable callbacks
		updating_values_manually = true;
		
		setToggleValue(show_blobs_toggle, blobs);
		setToggleValue(show_points_toggle, points);
		setToggleValue(show_outlines_toggle, outlines);
		setToggleValue(show_ids_toggle, ids);
		setToggleValue(show_regions_toggle, regions);
		
		// enable callbacks
		updating_values_manually = false;
		
		setVisible(show);
		
	}
	/**
	 * Broadcasting is switched off so `setValue` emits no event. Afterwards the previous broadcast
	 * setting is restored rather than forced on.
	 */
	private void setToggleValue(Toggle t, boolean v){
		boolean b = t.isBroadcast();
		t.setBroadcast(false);
		t.setValue(v);
		t.setBroadcast(b);
	}

	//--------------------------------------------------------------------------------------

	public void open(){
		// Refreshing before opening makes the config label and option toggles show current values.
		refresh();
		ui_group.open();		
	}
	public void close(){ 
		ui_group.close(); 
	}

	public void draw(){
		// The caption is rebuilt every frame, before the visibility check, so server state and
		// blob count stay current.
		ui_group.setCaptionLabel("CVC["+CVClient.VERSION+"] : Servers = "+cvc.getServersMiniState()+",  Blobs = "+cvc.blobs.getCount());
		if(!ui_group.isVisible()) return;
	}

	//--------------------------------------------------------------------------------------

	public void refresh(){	
		// The config text combines the version, the overlap flag formatted by `CVClient.bool`, and
		// the client's dimensions.
		String config_str = "v"+CVClient.VERSION+", overlap="+CVClient.bool(SocketServer.overlapEnabled)+", dims="+cvc.getDimensions().toShortString();
		config_label.setText(config_str);
		smooth_toggle.setCaptionLabel("Smooth ("+CVClient.UPDATE_INTERPOLATION+")");
				
		// This flag makes `controlEvent` ignore any event raised while the statics are copied into
		// the toggles.
		updating_values_manually = true;
		
		setToggleValue(join_toggle, CVClient.JOIN_INTERSECTED);
		setToggleValue(queue_toggle, CVClient.USE_QUEUED_UPDATES);
		setToggleValue(sweep_toggle, CVClient.SWEEP_FOR_STAGNANTS);
		setToggleValue(smooth_toggle, CVClient.SMOOTH_UPDATES);
		
		updating_values_manually = false;
	}

	//--------------------------------------------------------------------------------------
	
	public Textlabel addLabel(String name, String label, int x, int y, ControlGroup<?> group){
		Textlabel lab = cP5.addTextlabel(name, label, x, y);
		lab.setWidth(120);
		lab.setLetterSpacing(1);
		if(group != null)lab.moveTo(group);
		return lab;
	}

	public Toggle addToggle(int id, String name, String label, int x, int y, boolean state, ControlGroup<?> group){
		// Each toggle is a 14-pixel square. A top margin of -14 lifts the caption onto the box's
		// row, and a left margin of 18 places it just right of the box.
		int dim = 14;
		Toggle t = cP5.addToggle(name, state, x, y, dim, dim);
		t.setId(id);
		t.setCaptionLabel(label);
		Label l = t.getCaptionLabel();
		l.getStyle().marginTop = -14;
		l.getStyle().marginLeft = 18;
		t.setView(new cP5XToggleView());
		// With a null group, the toggle stays wherever ControlP5 put it.
		if(group != null)t.moveTo(group);
		return t; 
	}

	public Button addButton(int id, String name, String label, int x, int y, int w, int h, ControlGroup<?> group){
		Button b = cP5.addButton(name, 1, x, y, w, h);
		b.setCaptionLabel(label);
		b.setId(id);
		if(group != null)b.moveTo(group);
		return b;
	}

	public ControlGroup<?> getGroup(){
		return ui_group;
	}

	public void addServer(SocketServer server){
		// The current count serves as the new row's index and vertical slot at y = 5 + n*14; the
		// third server (n=2) lands at y=33 and gets the renderer's colour for index 2.
		int n = server_connectors.size();
		
		int line_height = 14;
				
		ServerConnector server_connector = new ServerConnector(n, server, this, ui_group, 80, 5 + (n * line_height), cvc.debug_renderer.getServerColor(n));

		Logger.print("ControlPaneler.addServer: "+n+" already added");
		
		server_connectors.add(server_connector);
	}
	
	public void controlEvent(ControlEvent e){   
		// Events caused by `setState` or `refresh` are dropped here.
		if(updating_values_manually) return;
		// Only controller events are handled; group open/close events are ignored.
		if(e.isGroup() || !e.isController()) return;

		float val = e.getController().getValue();
		// A toggle reports 1 when on, and any other value counts as off.
		boolean bval = val == 1;

		switch(e.getController().getId()) {

			// debug toggles
			case BLOBS_TOGGLE:
		    	cvc.debug_renderer.toggleBlobs(bval);
		    	break;
		    	
			case POINTS_TOGGLE:
		    	cvc.debug_renderer.togglePoints(bval);
		    	break;

			case OUTLINES_TOGGLE:
		    	cvc.debug_renderer.toggleOutlines(bval);
		    	break;

			case MOUSE_TOGGLE:
		    	cvc.debug_renderer.toggleMouseBlobs(bval);
		    	break;    	
		    	
			case REGIONS_TOGGLE:
		    	cvc.debug_renderer.toggleRegions(bval);
		    	break;
		    	
			case STATS_TOGGLE:
		    	cvc.debug_renderer.toggleStats(bval);
		    	break;
		    	
			case EX_BLOB_INFO_TOGGLE:
		    	cvc.debug_renderer.toggleExtendedBlobInfo(bval);
		    	break;

			case IDS_TOGGLE:
		    	cvc.debug_renderer.toggleIDs(bval);
		    	break;
		    	
		    // options toggles
			case JOIN_TOGGLE:
				// The option toggles write CVClient statics directly, so the change applies to the
				// whole client at once.
				CVClient.JOIN_INTERSECTED = bval;
		    	break;
		    case QUEUE_TOGGLE:
				CVClient.USE_QUEUED_UPDATES = bval;
		    	break;
		    case SWEEP_TOGGLE:
				CVClient.SWEEP_FOR_STAGNANTS = bval;
		    	break;
		    case SMOOTH_TOGGLE:
				CVClient.SMOOTH_UPDATES = bval;
		    	break;
		    
		} 
	}

}
