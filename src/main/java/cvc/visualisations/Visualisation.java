/*
 * Base visualisation that passes tracking data to listener methods through one event manager
 * shared by every instance. init must run before registerEvents, update or remove, because those
 * use the static manager that the first init creates. Targets register methods named
 * updateTrackingBlobs and removeTrackingBlobs that take one TrackingEvent. update and remove wrap
 * their argument in a fresh TrackingEvent and hand it to the manager under the matching name.
 */
package cvc.visualisations;

import com.bigbrowncupboard.util.Logger;

import cvc.CVClient;
import cvc.blobs.TrackingBlob;
import cvc.events.EventListener;
import cvc.events.TrackingEvent;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class Visualisation {
	public String id = "default_visualisation";
	public boolean debug_draw = false;
	public String name;
	
	protected CVClient cvc;
	
	public static final String UPDATE_METHOD_LISTENER_NAME = "updateTrackingBlobs";
	public static final String REMOVE_METHOD_LISTENER_NAME = "removeTrackingBlobs";
	
	// Shared by all visualisations; created by the first call to init
	protected static EventListener _event_manager;
	
	public Visualisation() {

	}
	
	public void init(CVClient client) {
		cvc = client;
		// Only the first init creates the manager, so every later client reuses it and its applet
		// comes from that first client.
		if(_event_manager == null) {
			_event_manager = new EventListener(client.applet);
		}
	}
	
	public void registerEvents(Object target) 
  {
		_event_manager.registerMethod(UPDATE_METHOD_LISTENER_NAME, target, new Class[] { TrackingEvent.class });
		_event_manager.registerMethod(REMOVE_METHOD_LISTENER_NAME, target, new Class[] { TrackingEvent.class });
	}
	
	public void unregisterEvents(Object target) 
  {
		_event_manager.unregisterMethod(UPDATE_METHOD_LISTENER_NAME, target);
		_event_manager.unregisterMethod(REMOVE_METHOD_LISTENER_NAME, target);
	}
	
	public void update(ConcurrentHashMap<Integer, TrackingBlob> blobs) 
  {
		TrackingEvent event = new TrackingEvent();
		event.updated_blobs = blobs;
		Object[] args = new Object[]{event};
		_event_manager.handleMethods(UPDATE_METHOD_LISTENER_NAME, args);
		// The field is cleared after dispatch so the event no longer refers to the caller's map.
		event.updated_blobs = null;
	}
	
	public void remove(ArrayList<Integer> blob_ids) 
  {
		TrackingEvent event = new TrackingEvent();
		event.removed_blob_ids = blob_ids;
		Object[] args = new Object[]{event};
		_event_manager.handleMethods(REMOVE_METHOD_LISTENER_NAME, args);
		event.removed_blob_ids = null;
	}
	
	public void destroy() 
  {
		Logger.print("Visualisation[" + name + "]:destroy");
	}
	
	public void centre(boolean scale) 
  {
		
	}
	
	public void setDebugging(boolean state) 
  {
		debug_draw = state;
	}
}
