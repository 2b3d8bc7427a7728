/*
 * Runs the same bouncing simulation, but in 0..1 coordinates and through one server chosen by
 * `server_index`. Blobs are created, updated and deleted via `cvc.getServer(server_index)`.
 * Positions are read back from the client's blob manager after the local id is translated with
 * `mapBlobID`. SEED sets how many blobs start, MAX caps spawning, and COLLISIONS sets how many
 * edge hits remove a blob. Outlines start empty.
 */
package cvc.test;

import com.bigbrowncupboard.util.Logger;
import com.bigbrowncupboard.util.RectangleF;

import cvc.CVClient;
import cvc.blobs.TrackingBlob;
import cvc.blobs.TrackingBlobManager;
import cvc.util.BlobDrawing;

import java.util.ArrayList;

import processing.core.PVector;

public class ManualBlobsTest{

	public CVClient cvc;

	private ArrayList<FakeBlob> fake_blobs;

	/**
	 * This static counter is shared by all ManualBlobsTest instances, so ids stay distinct across
	 * servers within one run.
	 */
	private static int id_incrementor = 0;

	public int server_index;

	/**
	 * These static tuning values are mutable and apply to every instance; SEED is read only in the
	 * constructor.
	 */
	public static int SEED = 4;
	public static int COLLISIONS = 4;
	public static int MAX = 16;


	//--------------------------------------------------------------------------------------
	
	public ManualBlobsTest(int server_index, CVClient c){
		Logger.print("new ManualBlobsTest server="+server_index);
		this.server_index = server_index;

		cvc = c;
		cvc.applet.registerMethod("pre", this);
		fake_blobs = new ArrayList<FakeBlob>();
		for(int i=0; i<SEED; i++) createNewBlob();
	}
	public void createNewBlob(){
		int new_id = id_incrementor++;
		// Centre and size are fractions of the frame: the centre lies in [0, 1) and the sides in
		// [0.025, 0.15).
		float x = cvc.applet.random(1);
		float y = cvc.applet.random(1);
		float w = cvc.applet.random(0.025f, 0.15f);
		float h = cvc.applet.random(0.025f, 0.15f);
		float rx = x - w*0.5f;
		float ry = y - h*0.5f;
		float[] outlines = new float [0];
		boolean success = cvc.getServer(server_index).createBlob(new_id, x, y, rx, ry, w, h, outlines);
		if(success) fake_blobs.add(new FakeBlob(new_id, w, h, this));
	}
	public void deleteBlob(FakeBlob b){
		cvc.getServer(server_index).deleteBlob(b.id, TrackingBlobManager.OTHER);
		fake_blobs.remove(b);
	}

	public void pre(){
		int c = fake_blobs.size();
		for(int i=c-1; i>-1; i--){
			FakeBlob b = fake_blobs.get(i);
			b.update();
			}
		// Spawning happens only below MAX blobs, and then on about 1% of frames (`random(1)` above
		// 0.99).
		if(fake_blobs.size()<MAX && cvc.applet.random(1) > 0.99f) createNewBlob();
	}


	//--------------------------------------------------------------------------------------
	


	protected class FakeBlob{
		public int id;
		public PVector vector;
		public int collisions = 0;
		/**
		 * `r` keeps the blob's width and height from creation; its x and y are recomputed on every
		 * update.
		 */
		public RectangleF r = new RectangleF();
		private ManualBlobsTest parent;
		public FakeBlob(int id, float w, float h, ManualBlobsTest parent_ref){
			this.id = id;
			this.parent = parent_ref;
			
			r.width = w;
			r.height = h;
			vector = new PVector(cvc.applet.random(-0.005f, 0.005f), cvc.applet.random(-0.005f, 0.005f));
		}
		
		public void update(){
			// The server maps its local id to the id the client's blob manager uses; a null result
			// skips this step.
			TrackingBlob b = cvc.blobs.getBlob(cvc.getServer(server_index).mapBlobID(id));
			if(b == null) return;
			
			if(collisions >= COLLISIONS){ 
				deleteBlob(this); 
				return; 
			}

			// The decimal position is compared against 0 and 1 below, matching the unit range the
			// blob was created in.
			float px = b.getDecPos().x;
			float py = b.getDecPos().y;
			float nx = px + vector.x;
			float ny = py + vector.y;

			// For example, px=0.998 with vx=0.004 gives nx=1.002, which clamps to 1 and flips vx
			// to -0.004.
			if(nx < 0){
				vector.x *= -1;
				nx = 0;
				collisions++;
			}else
				if(nx > 1){
					vector.x *= -1;
					nx = 1;
					collisions++;
				}
			if(ny < 0){
				vector.y *= -1;
				ny = 0;
				collisions++;
			}else
				if(ny > 1){
					vector.y *= -1;
					ny = 1;
					collisions++;
				}

			// The offset after clamping moves the outline, and the rect is re-centred on the new
			// position.
			PVector offset = new PVector(nx - px, ny - py);
			r.x = nx - (r.width/2);
			r.y = ny - (r.height/2);

			cvc.getServer(parent.server_index).updateBlob(id, nx, ny, r.x, r.y, r.width, r.height, 
								 BlobDrawing.getOffset(b.getOutlines(), offset));			
		}
	}

}
