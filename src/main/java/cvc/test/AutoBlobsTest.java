/*
 * Simulates moving blobs for testing in sketch pixel coordinates. The constructor registers `pre`
 * with the applet and seeds eight blobs in the client's blob manager. Each `pre` call steps every
 * fake blob: it reads the tracked blob's position, adds its velocity, bounces off the sketch
 * edges, and pushes the new rect, shifted outline and normalized position back through
 * `updateBlob`. A blob that has hit edges six times is destroyed, and roughly one frame in a
 * hundred spawns a new blob. Ids come from a static counter shared by every instance.
 */
package cvc.test;

import com.bigbrowncupboard.util.Logger;
import com.bigbrowncupboard.util.RectangleF;

import cvc.CVClient;
import cvc.blobs.TrackingBlob;
import cvc.blobs.TrackingBlobManager;
import cvc.util.BlobDrawing;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PVector;

public class AutoBlobsTest{

	public CVClient cvc;

	private ArrayList<FakeBlob> fake_blobs;

	private static int id_incrementor = 0;


	//--------------------------------------------------------------------------------------
	
	public AutoBlobsTest(CVClient c){
		Logger.print("new AutoBlobsTest");
		cvc = c;
		// Registering "pre" makes Processing call `pre()` once per frame, before `draw`.
		cvc.applet.registerMethod("pre", this);
		fake_blobs = new ArrayList<FakeBlob>();
		for(int i=0; i<8; i++) createNewBlob();
	}
	public void createNewBlob(){
		int new_id = id_incrementor++;
		float x = cvc.applet.random(cvc.applet.width);
		float y = cvc.applet.random(cvc.applet.height);
		float w = cvc.applet.random(20, 90);
		float h = cvc.applet.random(20, 90);
		// The rect's top-left is placed so that (x, y) is its centre; for example x=100 and w=40
		// give rx=80.
		float rx = x - (w/2);
		float ry = y - (h/2);
		float[] outlines = BlobDrawing.makeDiamond(new RectangleF(rx, ry, w, h));
		// A FakeBlob is kept only if the manager accepted the blob; the id is consumed even when
		// creation fails.
		boolean success = cvc.blobs.createBlob(new_id, x, y, rx, ry, w, h, outlines, 
											   PApplet.norm(x, 0, cvc.applet.width), 
											   PApplet.norm(y, 0, cvc.applet.height));
		if(success) fake_blobs.add(new FakeBlob(new_id));
	}
	public void deleteBlob(FakeBlob b){
		cvc.blobs.destroyBlob(b.id, TrackingBlobManager.OTHER);
		fake_blobs.remove(b);
	}

	public void pre(){
		int c = fake_blobs.size();
		// The loop runs backwards because `update` may call `deleteBlob`, which removes from this
		// list; a forward loop would skip the element after a removed one.
		for(int i=c-1; i>-1; i--){
			FakeBlob b = fake_blobs.get(i);
			b.update();
			}
		// `random(100)` returns a value in [0, 100), so this spawns a blob on about 1% of frames,
		// with no upper limit on the count.
		if(cvc.applet.random(100) > 99) createNewBlob();
	}


	//--------------------------------------------------------------------------------------
	


	protected class FakeBlob{
		public int id;
		public PVector vector;
		public int collisions = 0;
		public FakeBlob(int id){
			this.id = id;
			vector = new PVector(cvc.applet.random(-2, 2), cvc.applet.random(-2, 2));
		}
		public void update(){
			TrackingBlob b = cvc.blobs.getBlob(id);
			// If the manager no longer holds this id, the step is skipped and the FakeBlob stays
			// in the list.
			if(b == null) return;
			if(collisions >= 6){ 
				deleteBlob(this); 
				return; 
			}

			float px = b.getPos().x;
			float py = b.getPos().y;
			float nx = px + vector.x;
			float ny = py + vector.y;

			// Each axis reflects its velocity and clamps to the edge. For example, px=1 with vx=-2
			// gives nx=-1, so nx becomes 0, vx becomes 2 and collisions becomes 1. A corner hit in
			// one step counts twice.
			if(nx < 0){
				vector.x *= -1;
				nx = 0;
				collisions++;
			}else
				if(nx > cvc.applet.width){
					vector.x *= -1;
					nx = cvc.applet.width;
					collisions++;
				}
			if(ny < 0){
				vector.y *= -1;
				ny = 0;
				collisions++;
			}else
				if(ny > cvc.applet.height){
					vector.y *= -1;
					ny = cvc.applet.height;
					collisions++;
				}

			// The offset is the actual move after clamping, so outline points shift by the same
			// amount as the centre.
			PVector offset = new PVector(nx - px, ny - py);
			RectangleF r = b.getRect();
			PVector tl = new PVector(nx - (r.width/2), ny - (r.height/2));

			cvc.blobs.updateBlob(id, nx, ny, tl.x, tl.y, r.width, r.height, 
								 BlobDrawing.getOffset(b.getOutlines(), offset),
								 PApplet.norm(nx, 0, cvc.applet.width), 
								 PApplet.norm(ny, 0, cvc.applet.height));			
		}
	}

}
