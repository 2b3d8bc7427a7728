package cvc;

import static org.junit.Assert.assertTrue;

import com.bigbrowncupboard.util.Logger;

import cvc.events.TrackingEvent;
import cvc.network.SocketServer;
import cvc.util.DebugRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import processing.core.PApplet;
import processing.core.PVector;

/**
 * A running sketch for the tests: runs their code on its own thread, inside draw(), and records the blob events it gets
 */
public class TestSketch extends PApplet{
	
	public CVClient cvc;
	/**
	 * Written on the sketch's thread and read by the test thread.
	 */
	public List<List<Integer>> updates = new CopyOnWriteArrayList<List<Integer>>();
	public List<Integer> removed = new CopyOnWriteArrayList<Integer>();
	private ConcurrentLinkedQueue<FutureTask<?>> _tasks = new ConcurrentLinkedQueue<FutureTask<?>>();
	
	/** starts a sketch with a client made as a sketch makes it, with every static option at its default */
	public static TestSketch launch(){
		// These options are static and outlive a sketch, so every test starts from the same
		// values.
		CVClient.USE_QUEUED_UPDATES = CVClient.JOIN_INTERSECTED = CVClient.SMOOTH_UPDATES = false;
		CVClient.SWEEP_FOR_STAGNANTS = true;
		CVClient.BLOB_STAGNATION_KILL_AGE = 10000;
		CVClient.UPDATE_INTERPOLATION = 0.25f;
		SocketServer.isMultiServing = SocketServer.overlapEnabled = false;
		SocketServer.overlap_frac = new PVector();
		DebugRenderer.draw_blobs = DebugRenderer.draw_points = DebugRenderer.draw_ids = DebugRenderer.draw_regions = true;
		DebugRenderer.draw_outlines = DebugRenderer.mouse_blobs = DebugRenderer.extended_blob_info = false;
		Logger.setLogLevel(Logger.PRINT | Logger.WARN | Logger.ERROR);
		TestSketch sketch = new TestSketch();
		PApplet.runSketch(new String[]{"TestSketch"}, sketch);
		// By frame 2 setup() has run and draw() is taking tasks.
		waitFor(() -> sketch.frameCount > 1);
		sketch.run(() -> {
			// Made on the sketch's thread, as a sketch would make it.
			sketch.cvc = new CVClient(sketch);
			sketch.cvc.init(false, null);
		});
		return sketch;
	}
	
	public void setup(){
		size(640, 480);
	}
	
	public void draw(){
		background(0);
		// One task per frame, after the clear, so the pixels a task reads are only its own
		// drawing.
		FutureTask<?> task = _tasks.poll(); //one a frame, on a cleared background
		if (task != null) task.run();
	}
	
	public void updateTrackingBlobs(TrackingEvent e){
		updates.add(new ArrayList<Integer>(e.updated_blobs.keySet()));
	}
	
	public void removeTrackingBlobs(TrackingEvent e){
		removed.addAll(e.removed_blob_ids);
	}
	
	/** runs on the sketch's thread, inside draw(), and returns the result */
	public <T> T call(Callable<T> callable){
		FutureTask<T> task = new FutureTask<T>(callable);
		_tasks.add(task);
		try{
			// A task that doesn't finish within 20 s fails the test instead of hanging it.
			return task.get(20, TimeUnit.SECONDS);
		}
		catch (Exception e){
			// The task's own exception is rethrown, so assertion failures inside it show as they
			// are.
			throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
		}
	}
	
	public void run(Runnable runnable){
		call(() -> { runnable.run(); return null; });
	}
	
	/** loads a config given as the inner xml of <cvc> */
	public void config(String inner_xml){
		run(() -> cvc.loadConfigAsXML(parseXML("<cvc>" + inner_xml + "</cvc>")));
	}
	
	public void close(){
		dispose();
		frame.dispose();
	}
	
	public static void waitFor(BooleanSupplier condition){
		// Polls every 20 ms and fails after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()){
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try{ Thread.sleep(20); } catch (InterruptedException e){}
		}
	}
}
