/*
 * Draws one control-panel row for a server: a status dot, its index, host and port, and a connect
 * button unless the server is in manual mode. The constructor builds the widgets, then registers
 * itself with the server through `setUIConnector`, so the server can call `updateStatus` on
 * connection changes. The button callback connects using the host label's text and the port
 * label's value when disconnected, and closes the connection otherwise.
 */
package cvc.ui;

import com.bigbrowncupboard.util.Logger;

import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlGroup;
import controlP5.Textlabel;

import cvc.network.SocketServer;

public class ServerConnector implements CallbackListener{
	
	private Textlabel server_label;
	private Textlabel port_label;
	private Textlabel colon_label;
	private Textlabel index_label;
	
	private Button connect_btn;
	private StatusDot status_dot;
	private SocketServer server;
	private ControlPanel control_panel;
	private ControlGroup<?> parent_group;

	private int index;
	private int debug_color;

	public ServerConnector(int index, SocketServer server, ControlPanel control_panel, ControlGroup<?> parent_group, int x, int y, int debug_color){
		this.index=index;
		this.server = server;
		this.control_panel = control_panel;
		this.parent_group = parent_group;
		
		this.debug_color = debug_color;
		
		init(x, y);
		
		server.setUIConnector(this);
		
	}
	//---------------------------------------------------------------------------------------------------------------------
	// lifecycle
	
	private void init(int x, int y){
		control_panel.cP5.begin(parent_group);
		
		// Controller names carry the row index so that several rows can share one ControlP5
		// without name clashes.
		status_dot = new StatusDot(control_panel.applet, control_panel.cP5, "status_dot"+index, x+16, y+5, 8);
		status_dot.moveTo(parent_group);

		// Positions are relative to the row origin: index at x, host at x+21, colon at x+90, port
		// at x+95 and button at x+124.
		index_label = control_panel.addLabel("cvc_index"+index, index+"", x,y + 0, parent_group);
		
		server_label = control_panel.addLabel("cvc_server"+index, server.getHost(), x+21,y + 0, parent_group);
		server_label.setColor(0xffFFFFFF);
		
		colon_label = control_panel.addLabel("cvc_colon"+index, ":", x + 90,y + 0, parent_group);
		
		port_label = control_panel.addLabel("cvc_port"+index, server.getPort()+"", x+95,y + 0, parent_group);
		
		// don't want button in manual mode
		if(!server.isInManualMode()){
			// The button id is 1550 plus the index, so each row's button gets a distinct id.
			connect_btn = control_panel.addButton(1550+index, "cvc_ConnectBtn"+index,"Connect", x+124, y-2, 52, 12, parent_group);
			connect_btn.addCallback(this);
		}
		
		control_panel.cP5.end(parent_group);
				
		// Calling this at the end sets the dot colour and button caption from the server's current
		// state before any callback arrives.
		updateStatus(server.getConnected());
	}
	
	//---------------------------------------------------------------------------------------------------------------------
	// callbacks
	
	@Override
	public void controlEvent(CallbackEvent e){   
		// action 1: button pressed
		if(e.getAction() == 1){
			// Action 1 is handled as the press. The host comes from the label's text and the port
			// from the label's value cast to int.
			if(server.getConnected() == false) server.connect(server_label.getLabel(), (int)port_label.getValue());
			else					  		   server.close();
		}
	}

	//---------------------------------------------------------------------------------------------------------------------
	// misc

	public void updateStatus(boolean connected){
		Logger.print("ServerConnector["+index+"].updateStatus: "+connected);
		
		// The dot is green when connected and red otherwise.
		int col = (connected) ? 0xff00FF00 : 0xffFF0000; 
		status_dot.setColour(col);
		
		// `connect_btn` is null in manual mode, so only the dot is updated there.
		if(connect_btn != null) connect_btn.setCaptionLabel(connected ? "Disconnect" : "Connect");
	}
	
	public void disable(){
	}

	public void enable(){
	}
	
	
}
