/*
 * Visualisation subclass that logs its construction and hands init, update and remove straight to
 * the base class, so blob data reaches the shared event listeners unchanged.
 */
package cvc.visualisations;

import com.bigbrowncupboard.util.Logger;

import cvc.CVClient;
import cvc.blobs.TrackingBlob;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultVisualisation extends Visualisation {
	
	public DefaultVisualisation() {
		Logger.print("DefaultVisualisation");
	}
	
	public void init(CVClient client) {
		super.init(client);
	}
	
	public void update(ConcurrentHashMap<Integer, TrackingBlob> blobs) {
		super.update(blobs);
	}
	
	public void remove(ArrayList<Integer> blob_ids) {
		super.remove(blob_ids);
	}
}
