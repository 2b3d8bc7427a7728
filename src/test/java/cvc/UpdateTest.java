/*
 * Tests what the client's update() hands to the sketch and how its static options change blobs,
 * feeding blobs by hand to one manual server. Each test gets a fresh sketch whose launch resets
 * every static option, so an option set in one test does not leak into the next. Every put,
 * destroy or update runs as a task on the sketch thread and blocks until done.
 */
package cvc;

import static org.junit.Assert.*;

import cvc.blobs.TrackingBlob;
import cvc.network.SocketServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** What update() hands to the sketch and the options it applies */
public class UpdateTest extends SketchTest{
	
	private SocketServer server;
	
	@Before
	public void configure(){
		manualServer();
		server = cvc.getServer(0);
	}
	
	/** a blob at x, y (0..1) in a box of 0.1 */
	private void put(int id, float x, float y){
		// On the 640 by 480 sketch, x = y = 0.5 gives a centre of 320,240 and a box of
		// 288,216,64,48.
		sketch.run(() -> server.updateBlob(id, x, y, x - 0.05f, y - 0.05f, 0.1f, 0.1f, new float[0]));
	}
	
	private void destroy(int id){
		sketch.run(() -> server.deleteBlob(id, 0));
	}
	
	private void update(){
		sketch.run(cvc::update);
	}
	
	@Test
	public void registeredEventsGetTheBlobsAndTheRemovedIdsOnce(){
		sketch.run(() -> cvc.registerEvents(sketch));
		put(1, 0.5f, 0.5f);
		update();
		assertEquals(Arrays.asList(1), sketch.updates.get(sketch.updates.size() - 1));
		destroy(1);
		update();
		// The second update checks that id 1 is not reported as removed again.
		update();
		assertEquals(Arrays.asList(1), sketch.removed);
		
		sketch.run(() -> cvc.unregisterEvents(sketch));
		int updates = sketch.updates.size();
		put(2, 0.5f, 0.5f);
		update();
		// Once unregistered, the sketch's list gets no new event.
		assertEquals(updates, sketch.updates.size());
	}
	
	@Test
	public void queuedUpdatesTakeEffectInUpdate(){
		CVClient.USE_QUEUED_UPDATES = true;
		put(1, 0.5f, 0.5f);
		// Queued, a put reaches the blobs only at the next update.
		assertNull(cvc.blobs.getBlob(1));
		update();
		put(1, 0.25f, 0.5f);
		// The move to 0.25 waits for update, so x stays at 0.5 * 640 = 320, then becomes 160.
		assertEquals(320, cvc.blobs.getBlob(1).getPos().x, 0.01);
		update();
		assertEquals(160, cvc.blobs.getBlob(1).getPos().x, 0.01);
	}
	
	@Test
	public void theSweepRemovesStagnantBlobs() throws Exception{
		sketch.run(() -> cvc.registerEvents(sketch));
		CVClient.BLOB_STAGNATION_KILL_AGE = 300;
		put(1, 0.5f, 0.5f);
		// Blob 1 outlives the 300 ms kill age while blob 2 stays fresh.
		Thread.sleep(400);
		put(2, 0.5f, 0.5f);
		update();
		assertNull(cvc.blobs.getBlob(1));
		assertNotNull(cvc.blobs.getBlob(2));
		assertEquals(Arrays.asList(1), sketch.removed);
	}
	
	@Test
	public void smoothingMovesAQuarterOfTheWay(){
		CVClient.SMOOTH_UPDATES = true;
		put(1, 0, 0.5f);
		put(1, 1, 0.5f);
		// Interpolation 0.25 moves x from 0 a quarter of 640, to 160.
		assertEquals(160, cvc.blobs.getBlob(1).getPos().x, 0.01);
	}
	
	@Test
	public void joiningMergesIntersectingBlobsIntoTheEldest() throws Exception{
		sketch.run(() -> cvc.registerEvents(sketch));
		CVClient.JOIN_INTERSECTED = true;
		put(1, 0.5f, 0.5f);
		// The pause makes blob 1 the elder; blob 3 lies apart and stays.
		Thread.sleep(5);
		put(2, 0.55f, 0.55f);
		put(3, 0.1f, 0.1f);
		update();
		TrackingBlob joined = cvc.blobs.getBlob(1);
		assertNull(cvc.blobs.getBlob(2));
		assertNotNull(cvc.blobs.getBlob(3));
		assertEquals(Arrays.asList(2), sketch.removed);
		//the union of 288,216,64,48 and 320,240,64,48
		assertEquals("288,216,96,72", joined.getRect().toShortString());
	}
	
	@Test
	public void visualisationsLoadByClassPathAndSelectNextWraps(){
		sketch.run(() -> cvc.setVisualisation("cvc.visualisations.test.TestVisualisation"));
		assertEquals("TestVisualisation", cvc.visualisations.getActiveName());
		sketch.run(cvc.visualisations::selectNext);
		assertEquals("DefaultVisualisation", cvc.visualisations.getActiveName());
		sketch.run(cvc.visualisations::selectNext);
		assertEquals("TestVisualisation", cvc.visualisations.getActiveName());
		
		// An unknown class leaves nothing loaded, and update must still run without throwing.
		sketch.run(() -> cvc.setVisualisation("cvc.visualisations.NoSuchVisualisation"));
		assertFalse(cvc.visualisations.isVisualisationLoaded());
		put(1, 0.5f, 0.5f);
		update();
	}
}
