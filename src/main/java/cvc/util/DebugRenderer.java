/*
 * Draws a debug overlay on the applet's graphics: the client outline, each server's region with a
 * label, every tracking blob with optional box, outline, crosshair and text, and intersection
 * rectangles. What is drawn is chosen by static flags that the toggle methods flip, so every
 * instance shares them. It can also fake a blob under the mouse. Enabling that registers
 * mouseEvent with the applet, which creates a blob through cvc.blobs. Later mouse moves update
 * that blob, and presses replace it with one under a new id.
 */
package cvc.util;

import com.bigbrowncupboard.util.Logger;
import com.bigbrowncupboard.util.RectangleF;

import cvc.CVClient;
import cvc.blobs.TrackingBlob;
import cvc.blobs.TrackingBlobManager;
import cvc.network.SocketServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PVector;
import processing.event.MouseEvent;

public class DebugRenderer {
	
	private CVClient cvc;
	
	public static boolean draw_blobs = true;	
	public static boolean draw_points = true;
	public static boolean draw_ids = true;	
	public static boolean draw_outlines = false;
	
	// mouse blobs debug CVC
	public static boolean mouse_blobs = false;
	/**
	 * Reset to Integer.MAX_VALUE when mouse blobs are enabled and decremented before each
	 * creation, so the first mouse blob gets MAX_VALUE-1.
	 */
	public static int mouse_blob_id = 0;	
	/**
	 * Read by mouseBlobPress to ignore presses that come within 100 ms of a creation.
	 */
	public static long mouse_blob_created_time = 0;
	/**
	 * Only width and height are used, because the position always comes from the mouse.
	 */
	public static RectangleF mouse_blob_dim = new RectangleF(0,0, 80, 80);
	/**
	 * Added to the mouse coordinates before the blob is placed.
	 */
	private PVector mouse_blob_offset = new PVector();
	
	public static boolean extended_blob_info = false;
	
	public static boolean draw_stats = false;	
	public static boolean draw_regions = true;
	private PFont font;
	
	
	
	public DebugRenderer(CVClient cvc, boolean show_stats) {
		this.cvc = cvc;
		// Writes the static flag, so constructing any renderer changes it for all of them.
		draw_stats = show_stats;
		font = cvc.applet.createFont("Courier", 11, false);		
		// Must run after cvc is set, because toggleMouseBlobs uses cvc to create the blob and
		// register for mouse events.
		init();
	}
	
	public void init() {
		if(mouse_blobs) {
			toggleMouseBlobs(true);
		}
	}

	public boolean getEnabled() {
		// draw_stats and extended_blob_info alone do not make render draw anything.
		if(draw_blobs || draw_points || draw_outlines || draw_ids || draw_regions) return true;
		return false;
	}
	
	/**
	 * Everything is drawn offset by (x, y). pushMatrix here and popMatrix at the end keep that
	 * offset from leaking into later drawing.
	 */
	public void render(int x, int y) {
		if(!getEnabled()) return;	
		
		PGraphics g = cvc.applet.g;
		
		
		g.pushMatrix();
		g.translate(x, y);
		
		final int c = cvc.getTotalServers();
		
		// display outline
		g.noFill();
		g.stroke(0xffcccccc, 255);
		g.noFill();
		// Width and height are reduced by 1 so the right and bottom edges land inside the area.
		g.rect((int)cvc.getDimensions().x,(int)cvc.getDimensions().y,(int)cvc.getDimensions().width-1,(int)cvc.getDimensions().height-1);
		
		// draw server regions
		if(draw_regions) {
			for(int i=0;i<c;i++) {			
				SocketServer s = cvc.getServer(i);
				RectangleF r = s.scaler;
				
				g.stroke(getServerColor(i), 192);
				g.noFill();
				g.rect(r.x,r.y,r.width-1,r.height-1);
					
				// draw lines across the diagonals
				g.stroke(getServerColor(i), 92);
				g.line(r.x, r.y, r.getRight(), r.getBottom());
				g.line(r.x, r.getBottom(), r.getRight(), r.y);
				
				// draw text
				g.textFont(font);
				// CENTER
				String txt = "["+i+"] "+s.toReallyMinString();
				float tw = g.textWidth(txt);
				g.fill(0xffffffff);
				// Centers the label over the region, 12 px below its top. For example, r.x=0,
				// width 200 and text width 60 give x=70.
				g.text(txt, PApplet.round(r.x+r.width*.5f-tw*.5f), PApplet.round(r.y+12));
			}
		}
		
		
		
		if(cvc.blobs.getCount() > 0) {			
			
			// use Map.Entry to optimize this search		
			ConcurrentHashMap<Integer, TrackingBlob> current_blobs = cvc.blobs.getBlobs();
			boolean outlines_drawn = false;
			for (Map.Entry<Integer, TrackingBlob> entry : current_blobs.entrySet()) {
				TrackingBlob b = entry.getValue();
				        
				RectangleF rect = b.getRect();				
				PVector pos = b.getPos();
								
				g.stroke(0xffffffff);
				g.strokeWeight(1);			

				if(draw_blobs) {
					g.fill(blobColor(b.getID()), 75);
					g.rect(rect.x, rect.y, rect.width, rect.height);
				}
				
				
				if(draw_outlines) {
					outlines_drawn = BlobDrawing.drawPath(g, b.getOutlines(), 0xffffcc00, 0.5f);
				}
				
				if(draw_points) {
					// vector point line markers
					g.line(pos.x, pos.y - 15, pos.x, pos.y + 15);
					g.line(pos.x - 15, pos.y, pos.x + 15, pos.y);
				}
				// Extended info appends several lines after the id, each separated by "\n".
				if(draw_ids || extended_blob_info) {
					g.textFont(font);
					
					String txt = Long.toString(b.getID());
					if(extended_blob_info) {
						txt = txt.concat(					   
								", x="+pos.x +
								", y="+pos.y + "\n" +
								rect + "\n" +
								"outlines="+b.getOutlinesCount() + ", area="+b.getArea()+", dx="+b.getDecPos().x+", dy="+b.getDecPos().y+"\n" + 
								"age="+b.getAge()+", stag="+b.getStagnation()+", xs="+b.getXSpeed()+", ys="+b.getYSpeed()+"\n"+
								"state="+b.getStateString()+", ma="+b.getMotionAccel()+",ms="+b.getMotionSpeed()							
						);						
					}
					
					float tw = g.textWidth(txt);
					
					String[] tm = txt.split("\n");
					int tlc = tm.length;
					// A label with more than one line gets one extra line of height. For example,
					// 5 lines make tlc 6 and a height of 6*12+2 = 74, while a lone id gets 12.
					if(tlc > 1) tlc++;
					int th = tlc * 12 + ((tlc > 1)?2:0);
					
					
					g.noStroke();
					g.fill(0xffffffff, 192);
					// The background box starts 8,5 from the blob position, and the text starts at
					// 10,15, so the first baseline falls inside the box.
					g.rect(pos.x + 8, pos.y + 5, tw+4, th);
					
					g.fill(0xff000000);
					g.text(txt, PApplet.round(pos.x + 10), PApplet.round(pos.y + 15));
				}
			}
			
			// Runs only while blobs exist. Entries in intersected_rects are drawn as green crosses
			// and entries in intersected_rects2 as cyan outlines.
			if(CVClient.JOIN_INTERSECTED) {
				// DEBUG intersected rects
				
				int ic = cvc.blobs.intersected_rects.size();
				if(ic > 0) {
					g.stroke(0xff00ff00);
					g.strokeWeight(1);
					g.noFill();
					for(int i=0;i<ic;i++) {
						RectangleF ir = cvc.blobs.intersected_rects.get(i);
						g.line(ir.x, ir.y, ir.x+ir.width, ir.y+ir.height);
						g.line(ir.x+ir.width, ir.y, ir.x, ir.y+ir.height);
					}
				}
				
				ic = cvc.blobs.intersected_rects2.size();
				if(ic > 0) {
					g.stroke(0xff00ffff);
					g.strokeWeight(1);
					g.noFill();
					for(int i=0;i<ic;i++) {
						RectangleF ir = cvc.blobs.intersected_rects2.get(i);
						g.rect(ir.x, ir.y, ir.width, ir.height);
					}
				}
			
			}
			
		}
		
		g.popMatrix();
	}
	
	
	
	
	
	/**
	 * Eight colors shared by servers and blobs, reused in a cycle.
	 */
	private int[] blob_colors = {0xffff0000, 0xff00ffff, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xffffaa00, 0xff9900ff, 0xffcccccc };
	
	public int getServerColor(int index) {
		// Wraps larger indexes into the palette. For example, index 10 gives entry 2.
		if(index >= blob_colors.length) {
			index = index % blob_colors.length;
		}
		return blob_colors[index];
	}
	
	private int blobColor(int id) {	
			// The id divided by SocketServer.BLOB_ID_OVERLAP_BUFFER and floored picks the color,
			// so ids in the same buffer-sized range share a color.
			return getServerColor( (int)Math.floor(id / SocketServer.BLOB_ID_OVERLAP_BUFFER));
	}

	/**
	 * Each pair of toggles works the same way: the method without an argument flips the flag, and
	 * the one with an argument sets it.
	 */
	public void toggleBlobs() {
		toggleBlobs(!draw_blobs);
	}
	public void toggleBlobs(boolean state) {
		draw_blobs = state;
	}


	public void toggleIDs() {
		toggleIDs(!draw_ids);
	}
	public void toggleIDs(boolean state) {
		draw_ids = state;
	}


	public void toggleOutlines() {
		toggleOutlines(!draw_outlines);
	}
	public void toggleOutlines(boolean state) {
		draw_outlines = state;
	}


	public void togglePoints() {
		togglePoints(!draw_points);
	}
	public void togglePoints(boolean state) {
		draw_points = state;
	}
	
	public void toggleExtendedBlobInfo() {
		toggleExtendedBlobInfo(!extended_blob_info);
	}
	public void toggleExtendedBlobInfo(boolean state) {
		extended_blob_info = state;
	}
	
	public void toggleStats() {
		toggleStats(!draw_stats);
	}
	public void toggleStats(boolean state) {
		draw_stats = state;
	}
	
	public void toggleRegions() {
		toggleRegions(!draw_regions);
	}	
	public void toggleRegions(boolean state) {
		draw_regions = state;
	}






	public void toggleMouseBlobs() {
		toggleMouseBlobs(!mouse_blobs);
	}
	public void toggleMouseBlobs(boolean state) {
		Logger.print("cvc:toggleMouseBlobs:"+state);
		
		if(state) {
			// makeMouseBlob decrements this first, so starting from MAX_VALUE gives a fresh id
			// below it.
			mouse_blob_id = Integer.MAX_VALUE;
			makeMouseBlob();
			// After this the applet calls mouseEvent for every mouse action.
			cvc.applet.registerMethod("mouseEvent", this);
		} else {
			// The blob is removed before events stop, so no move can update it after it is
			// destroyed.
			destroyMouseBlob();
			cvc.applet.unregisterMethod("mouseEvent", this);
		}
		mouse_blobs = state;
	}

	/**
	 * Takes effect on the next make or move, because the shape is rebuilt on each of those calls.
	 */
	public void setMouseBlobDim(int w, int h) {
		mouse_blob_dim.width = w;
		mouse_blob_dim.height = h;
	}
	
	
	public void setMouseBlobOffset(int x, int y) {
		mouse_blob_offset.set(x,y,0);
		Logger.print("setMouseBlobOffset:"+x+","+y+" -> "+mouse_blob_offset);
	}

	public void makeMouseBlob() {

		mouse_blob_id--;	
		mouse_blob_created_time = System.currentTimeMillis();

		// calc position
		float m_x = cvc.applet.mouseX + mouse_blob_offset.x;
		float m_y = cvc.applet.mouseY + mouse_blob_offset.y;

		Logger.print("makeMouseBlob:"+mouse_blob_id+" ["+m_x+","+m_y+"]");

		PVector mousePos = new PVector(m_x, m_y);
		// Centers the box on the pointer. For example, a mouse at (100,100) with an 80x80 size
		// gives a top-left of (60,60).
		PVector topLeft = new PVector( m_x - mouse_blob_dim.width * 0.5f, m_y - mouse_blob_dim.height * 0.5f);

		// The diamond is built for the size alone and then shifted so it sits around the pointer.
		float[] outlines = BlobDrawing.makeDiamond(mouse_blob_dim);
		BlobDrawing.offset(outlines, topLeft);
	  // The last two arguments are the position scaled to 0..1 across the applet. For example,
	  // mouseX 320 on a width of 640 gives 0.5.
	  cvc.blobs.createBlob(mouse_blob_id, mousePos.x, mousePos.y, topLeft.x, topLeft.y, mouse_blob_dim.width, mouse_blob_dim.height, outlines, PApplet.norm(mousePos.x, 0, cvc.applet.width), PApplet.norm(mousePos.y, 0, cvc.applet.height));

	}

	public void destroyMouseBlob() {
		cvc.blobs.destroyBlob(mouse_blob_id, TrackingBlobManager.OTHER);
	}

	public void mouseEvent(MouseEvent event) {

		int x = event.getX();
		int y = event.getY();

		switch (event.getAction()) {
		// Press and click both replace the blob, while move and drag only reposition it.
		case MouseEvent.PRESS:
		case MouseEvent.CLICK:      
			mouseBlobPress();
			break;
		case MouseEvent.MOVE:
		case MouseEvent.DRAG:
			mouseBlobMove(x, y);
			break;
		}    
	}

	// move mouse blob
	public void mouseBlobMove(int m_x, int m_y) {

		// The offset is added and the result truncated to int before the box is placed.
		m_x = (int) (m_x + mouse_blob_offset.x); 
		m_y = (int) (m_y + mouse_blob_offset.y);

		PVector mousePos = new PVector(m_x, m_y);
		PVector topLeft = new PVector( m_x - mouse_blob_dim.width * 0.5f, m_y - mouse_blob_dim.height * 0.5f);

		float[] outlines = BlobDrawing.makeDiamond(mouse_blob_dim);
		BlobDrawing.offset(outlines, topLeft);
	  // Keeps the same id and rebuilds the full shape, so size changes show up on the next move.
	  cvc.blobs.updateBlob(mouse_blob_id, mousePos.x, mousePos.y, topLeft.x, topLeft.y, mouse_blob_dim.width, mouse_blob_dim.height, outlines, PApplet.norm(mousePos.x, 0, cvc.applet.width), PApplet.norm(mousePos.y, 0, cvc.applet.height));
	}

	// used to throttle mouse blobs
	public void mouseBlobPress() {
		// Presses within 100 ms of the last creation are ignored, so a click that follows the
		// press that made the blob does not replace it again.
		if (System.currentTimeMillis() < mouse_blob_created_time + 100) return;    
		// The old id must be destroyed here, before makeMouseBlob decrements it to a new one.
		destroyMouseBlob();
		makeMouseBlob();
	}
	
  
}
