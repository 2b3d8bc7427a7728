/*
 * Runs a Processing sketch that creates a CVClient, loads its config, registers the sketch for
 * events and shows the control panel, then clears, updates and renders the client every frame. Two
 * handlers print the blobs each tracking event reports.
 */
import cvc.CVClient;
import cvc.blobs.TrackingBlob;
import cvc.events.TrackingEvent;

import processing.core.PApplet;

/**
 * Example sketch: receives blobs from the tracking server named in data/cvc.xml and draws the debug overlay
 */
public class CVClientExample extends PApplet{
	
	CVClient cvc;
	
	public void setup(){
		size(640, 480);
		cvc = new CVClient(this);
		cvc.init(true, null);
		cvc.loadConfig("examples/data/cvc.xml");
		cvc.registerEvents(this);
		cvc.showControlPanel();
	}
	
	public void draw(){
		background(0);
		cvc.update();
		cvc.render();
	}
	
	public void updateTrackingBlobs(TrackingEvent e){
		String out = "updated:";
		// Positions are rounded to whole pixels, so blob 3 at (12.6, 40.2) adds " 3@13,40".
		for (TrackingBlob b : e.updated_blobs.values()) out += " " + b.getID() + "@" + round(b.getPos().x) + "," + round(b.getPos().y);
		println(out);
	}
	
	public void removeTrackingBlobs(TrackingEvent e){
		println("removed: " + e.removed_blob_ids);
	}
	
	public static void main(String[] args){
		PApplet.runSketch(new String[]{"CVClientExample"}, new CVClientExample());
	}
}
