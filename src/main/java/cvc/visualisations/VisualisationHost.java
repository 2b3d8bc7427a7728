/*
 * Holds host settings: a class path prefix for visualisation classes that defaults to the
 * cvc.visualisations package, debug and root flags, and a timer set from the system clock at
 * construction. setShowStats and the frame and mouse hooks have empty bodies here.
 */
package cvc.visualisations;

import com.bigbrowncupboard.util.Logger;

public class VisualisationHost {

	public long last_add_timer;
	public float add_buffer = 0;
	public float cur_vis_id = 0;
	public boolean running_as_root = false;
	public String className;
	public boolean debug_mode = false;
  
	private String classPath = "cvc.visualisations.";
	
	public static final String UPDATE_EVENT = "UPDATE_EVENT";
	public static final String MOVE_EVENT = "MOVE_EVENT";
	public static final String PRESS_EVENT = "PRESS_EVENT";
	
	public VisualisationHost() {
		Logger.print("VisualisationHost");
		last_add_timer = System.currentTimeMillis();
	}

	public void setVisualisationClassPath(String visualisation_class_path) 
  {
		classPath = visualisation_class_path;
	}
	
	public void setShowStats(boolean new_state) {
		
	}
	
	public void _enterFrame() {}
	public void _mouseMove() {}
	public void _mouseDown() {}
}
