/*
 * Checks the region each server covers, read from its scaler as x,y,w,h, for several server
 * layouts in the default 640x480 area and for changed dimensions.
 */
package cvc;

import static org.junit.Assert.*;

import org.junit.Test;

/** How the client's area is split into the servers' regions */
public class RegionsTest extends SketchTest{
	
	private String region(int server){
		return cvc.getServer(server).scaler.toShortString();
	}
	
	@Test
	public void twoServersInARowSplitTheWidthAndOffsetTheirIds(){
		sketch.config("<servers use_multiple='1'><row><server ip='#manual'/><server ip='#manual'/></row></servers>");
		assertEquals("0,0,320,480", region(0));
		assertEquals("320,0,320,480", region(1));
		sketch.run(() -> cvc.getServer(1).createBlob(5, 0.5f, 0.5f, 0.25f, 0.25f, 0.5f, 0.5f, new float[0]));
		// Server 1 covers x from 320 to 640, so 0.5 maps to 320+160=480. Its blob ids are offset,
		// so id 5 becomes 100005.
		assertEquals(480, cvc.blobs.getBlob(100005).getPos().x, 0.01);
	}
	
	@Test
	public void twoRowsSplitTheHeightToo(){
		sketch.config("<servers use_multiple='1'><row><server ip='#manual'/><server ip='#manual'/></row>"
			+ "<row><server ip='#manual'/><server ip='#manual'/></row></servers>");
		assertEquals("320,0,320,240", region(1));
		assertEquals("0,240,320,240", region(2));
		assertEquals("320,240,320,240", region(3));
	}
	
	@Test
	public void overlapWidensTheRegionsAcrossTheirSharedEdge(){
		// An x overlap of 0.1 widens each 320-wide half by 32 across the shared edge. That gives
		// 0,0,352,480, and 288,0,352,480 for the right half.
		sketch.config("<servers use_multiple='1' use_overlap='1' overlap_dist='0.1,0'><row><server ip='#manual'/><server ip='#manual'/></row></servers>");
		assertEquals("0,0,352,480", region(0));
		assertEquals("288,0,352,480", region(1));
	}
	
	@Test
	public void anOffsetMovesTheServersRegion(){
		sketch.config("<servers use_multiple='0'><row><server ip='#manual' offset='0.1,0,0,-0.5'/></row></servers>");
		sketch.run(() -> cvc.setDimensions(0, 0, 320, 480));
		// On a 320x480 area, the offset moves x by 0.1*320=32 and changes height by -0.5*480,
		// leaving 240, in the way multiplus applies fractions of the size.
		assertEquals("32,0,320,240", region(0));
	}
	
	@Test
	public void dimensionsRescaleTheServersAndResizeFollowsTheWindowWhileDynamic(){
		manualServer();
		sketch.run(() -> { cvc.setDynamicDimensions(false); cvc.setDimensions(10, 20, 320, 240); });
		assertEquals("10,20,320,240", region(0));
		// While dimensions are not dynamic, resize keeps the set rect. Once they are dynamic,
		// resize takes the whole 800x600 window.
		sketch.run(() -> { sketch.size(800, 600); cvc.resize(); });
		assertEquals("10,20,320,240", region(0));
		sketch.run(() -> { cvc.setDynamicDimensions(true); cvc.resize(); });
		assertEquals("0,0,800,600", region(0));
	}
}
