/*
 * Checks that the simulated blob sources in cvc.test keep moving their blobs. Each test starts a
 * source, snapshots every blob's position, lets a few sketch.run calls pass, then checks that each
 * blob has moved and that values derived from its position still agree with it.
 */
package cvc;

import static org.junit.Assert.*;

import cvc.blobs.TrackingBlob;
import cvc.test.AutoBlobsTest;
import cvc.test.ManualBlobsTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import processing.core.PVector;

/** The simulated blobs of cvc.test, moved each frame */
public class BlobTestsTest extends SketchTest{
	
	/**
	 * Builds the snapshot keyed by blob id. getPos().get() stores a copy of the PVector, so the
	 * later assertNotEquals compares against the old value rather than the live one.
	 */
	private Map<Integer, PVector> positions(){
		return sketch.call(() -> {
			Map<Integer, PVector> out = new HashMap<Integer, PVector>();
			for (TrackingBlob b : cvc.getBlobs().values()) out.put(b.getID(), b.getPos().get());
			return out;
		});
	}
	
	/**
	 * Each empty sketch.run counts as one frame for the blobs to move in.
	 */
	private void frames(int n){
		for (int i = 0; i < n; i++) sketch.run(() -> {});
	}
	
	@Test
	public void aManualServerIsConnectedAndManualBlobsTestMovesBlobsThroughIt(){
		manualServer();
		assertEquals("1/1", cvc.getServersMiniState());
		sketch.run(() -> new ManualBlobsTest(0, cvc));
		Map<Integer, PVector> before = positions();
		assertTrue(before.size() >= ManualBlobsTest.SEED);
		frames(5);
		for (Map.Entry<Integer, PVector> e : before.entrySet()){
			TrackingBlob b = cvc.blobs.getBlob(e.getKey());
			assertNotEquals(e.getValue(), b.getPos());
			//scaled into the server's region from the 0..1 position
			assertEquals(b.getDecPos().x * 640, b.getPos().x, 0.01);
			assertEquals(b.getDecPos().y * 480, b.getPos().y, 0.01);
		}
	}
	
	@Test
	public void autoBlobsTestMovesEightDiamonds(){
		sketch.run(() -> new AutoBlobsTest(cvc));
		Map<Integer, PVector> before = positions();
		assertEquals(8, before.size());
		frames(5);
		for (Map.Entry<Integer, PVector> e : before.entrySet()){
			TrackingBlob b = cvc.blobs.getBlob(e.getKey());
			assertNotEquals(e.getValue(), b.getPos());
			//the diamond's top point moves with the blob
			assertEquals(b.getPos().x, b.getOutlines()[0], 0.01);
			assertEquals(b.getRect().y, b.getOutlines()[1], 0.01);
		}
	}
}
