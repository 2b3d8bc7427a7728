package cvc;

import static org.junit.Assert.*;

import cvc.network.SocketServer;

import org.junit.Before;
import org.junit.Test;

import processing.core.PImage;

/** The debug overlay and the blob image, read back as pixels */
public class RenderTest extends SketchTest{
	
	private SocketServer server;
	
	@Before
	public void configure(){
		manualServer();
		server = cvc.getServer(0);
		//a box at 160,120,160,120 with its centre at 192,144, a diamond around 448,336
		sketch.run(() -> {
			// pos 0.3 → 192,144. Rect 0.25,0.25 with size 0.25,0.25 → 160,120,160,120.
			server.createBlob(1, 0.3f, 0.3f, 0.25f, 0.25f, 0.25f, 0.25f, new float[0]);
			// Centre 448,336, with a diamond outline whose points are at 0.1 of the size from the
			// centre.
			server.createBlob(2, 0.7f, 0.7f, 0.6f, 0.6f, 0.2f, 0.2f, new float[]{0.7f, 0.6f, 0.8f, 0.7f, 0.7f, 0.8f, 0.6f, 0.7f});
		});
	}
	
	/** renders at x, y and reads box, cross-hair, diamond, region diagonal, id label, far right of the label */
	private int[] render(int x, int y){
		return sketch.call(() -> {
			cvc.render(x, y);
			// 300,200 is inside box 1. 192,154 is 10 below its centre. 100,75 lies on the region's
			// diagonal, y = 0.75x.
			return new int[]{sketch.get(300, 200), sketch.get(192, 154), sketch.get(460, 320), sketch.get(100, 75), sketch.get(205, 155), sketch.get(400, 160)};
		});
	}
	
	/**
	 * Alpha is ignored: black is any colour whose RGB is 0.
	 */
	private static boolean black(int c){ return (c & 0xffffff) == 0; }
	
	@Test
	public void eachToggleSwitchesItsPartOfTheOverlay(){
		sketch.run(() -> cvc.debug_renderer.toggleOutlines(true));
		int[] all = render(0, 0);
		assertEquals(75, (all[0] >> 16) & 255, 2); //box: the server's red at alpha 75
		assertEquals(0xffffffff, all[1]); //cross-hair
		assertFalse(black(all[2])); //outline
		assertFalse(black(all[3])); //region
		assertFalse(black(all[4])); //id label
		assertTrue(black(all[5]));
		
		// Turning the renderer off hides boxes, cross-hairs and outlines, but leaves ids and
		// regions.
		sketch.run(() -> cvc.toggleDebugRenderer(false));
		int[] ids_regions = render(0, 0);
		assertTrue(black(ids_regions[0]) && black(ids_regions[1]) && black(ids_regions[2]));
		assertFalse(black(ids_regions[3]) || black(ids_regions[4]));
		
		sketch.run(() -> { cvc.debug_renderer.toggleIDs(false); cvc.debug_renderer.toggleRegions(false); });
		int[] none = render(0, 0);
		assertTrue(black(none[3]) && black(none[4]));
		
		sketch.run(() -> { cvc.debug_renderer.toggleIDs(true); cvc.debug_renderer.toggleExtendedBlobInfo(true); });
		assertFalse(black(render(0, 0)[5])); //the long label
	}
	
	@Test
	public void renderAtAnOffsetMovesTheOverlay(){
		int[] moved = render(100, 0);
		assertTrue(black(moved[1])); //the cross-hair is now at 292,144
		// The cross-hair moves 100 to the right: 192+100 = 292.
		assertEquals(0xffffffff, sketch.call(() -> { cvc.render(100, 0); return sketch.get(292, 154); }).intValue());
	}
	
	@Test
	public void joiningDrawsTheIntersectedRects(){
		// Static: launch() sets it back to false for the next test.
		CVClient.JOIN_INTERSECTED = true;
		// Rect 224,168,160,120 overlaps blob 1's 160,120,160,120. The joined rect's top edge is y
		// 120, which runs through x 250.
		sketch.run(() -> server.createBlob(3, 0.4f, 0.4f, 0.35f, 0.35f, 0.25f, 0.25f, new float[0]));
		int top_edge = sketch.call(() -> { cvc.update(); cvc.render(); return sketch.get(250, 120); });
		assertEquals(0xff00ffff, top_edge); //the group's rect over the joined blob
	}
	
	@Test
	public void testVisualisationDrawsACircleOnEachBlobInUpdate(){
		sketch.run(() -> cvc.setVisualisation("cvc.visualisations.test.TestVisualisation"));
		//a new blob is still: the smallest circle, 5 across, on its centre at 192,144
		int[] still = sketch.call(() -> { cvc.update(); return new int[]{sketch.get(192, 144), sketch.get(200, 144)}; });
		assertEquals(0xff00ff00, still[0]);
		assertEquals(0xff000000, still[1]);
		// x 0.3125*640 = 200: the blob moved, so its circle grows over 200,144.
		sketch.run(() -> server.updateBlob(1, 0.3125f, 0.3f, 0.25f, 0.25f, 0.25f, 0.25f, new float[0]));
		assertEquals(0xff00ff00, sketch.call(() -> { cvc.update(); return sketch.get(200, 144); }).intValue());
	}
	
	@Test
	public void theImageHasWhiteBlobShapesOnBlackAtHalfSize(){
		// The image is half the window, 320 wide, so box 1 becomes 80,60,80,60.
		PImage image = sketch.call(() -> { cvc.drawImage(0, 0); return cvc.getImage(); });
		assertEquals(320, image.width);
		assertEquals(0xffffffff, image.get(120, 90)); //the box at 80,60,80,60
		// The diamond's centre 448,336 halves to 224,168.
		assertEquals(0xffffffff, image.get(224, 168)); //inside the diamond
		// Near a corner of the diamond's box, outside the diamond itself.
		assertEquals(0xff000000, image.get(194, 146)); //in the diamond's box, outside its path
		assertEquals(0xff000000, image.get(10, 100));
	}
}
