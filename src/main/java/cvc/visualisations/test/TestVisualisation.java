/*
 * Test visualisation that draws each tracked blob as a filled circle at its position on the
 * client's applet, while remove ignores removed blobs.
 */
package cvc.visualisations.test;

import com.bigbrowncupboard.util.Logger;

import cvc.CVClient;
import cvc.blobs.TrackingBlob;
import cvc.visualisations.Visualisation;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import processing.core.PApplet;

public class TestVisualisation extends Visualisation {
	
	public TestVisualisation() {
		Logger.print("TestVisualisation");
	}
	
	public void init(CVClient client) {
		super.init(client);
	}
	
	public void update(ConcurrentHashMap<Integer, TrackingBlob> blobs) {
		// The style saved here is restored by popStyle at the end of update.
		cvc.applet.pushStyle();
		cvc.applet.fill(0xFF00FF00, 255f);
		cvc.applet.noStroke();
		cvc.applet.ellipseMode(PApplet.CENTER);
		for (Map.Entry<Integer, TrackingBlob> blob_entry: blobs.entrySet()) {
			TrackingBlob blob = blob_entry.getValue();
			
			// Diameter grows with motion speed but never drops below 5: speed 100 gives 20, while
			// speed 10 gives 2, so 5 is used.
			float r = PApplet.max(5f, 20f * (blob.getMotionSpeed()/100f));
			cvc.applet.ellipse(blob.getPos().x, blob.getPos().y, r, r);
		}
		cvc.applet.popStyle();
	}
	
	public void remove(ArrayList<Integer> blob_ids) {
		
	}
}
