/*
 * Works the control panel through mouse events posted to the sketch, then reads toggle state,
 * client flags or a pixel. The click points are fixed coordinates for the panel at 0,0, so moving
 * a control means changing them here.
 */
package cvc;

import static org.junit.Assert.*;

import cvc.blobs.TrackingBlob;
import cvc.util.DebugRenderer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import processing.core.PConstants;
import processing.event.MouseEvent;

/** The panel at 0,0, open, used by mouse events posted to the sketch: its controls sit 12 below, under the caption bar */
public class ControlPanelTest extends SketchTest{
	
	private void mouse(int action, int x, int y){
		// The arguments are: no native event, the time, the action, no modifiers, x and y, the
		// left button and a count of 1.
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PConstants.LEFT, 1));
	}
	
	private void click(int x, int y){
		// A click is a move, press and release at one point, followed by two empty runs before the
		// caller checks the result.
		mouse(MouseEvent.MOVE, x, y);
		mouse(MouseEvent.PRESS, x, y);
		mouse(MouseEvent.RELEASE, x, y);
		sketch.run(() -> {});
		sketch.run(() -> {});
	}
	
	private void showPanel(){
		sketch.run(() -> cvc.showControlPanel(0, 0));
	}
	
	@Test
	public void togglesSwitchTheirOptionsAndTheStateIsSetWithoutEvents(){
		manualServer();
		int[] events = {0};
		sketch.run(() -> {
			CVClient.control_panel.cP5.addListener(e -> events[0]++);
			// The listener counts every panel event. Setting the state changes the blobs toggle to
			// false while the count stays at 0.
			cvc.setControlPanelState(true, true, false, true, true, true, true, 0, 0);
		});
		assertFalse(CVClient.control_panel.show_blobs_toggle.getState());
		assertEquals(0, events[0]);
		
		// Three clicks follow, each counted once, which gives the 3 asserted below. 22 is 10 into
		// the controls, which start 12 down.
		click(10, 22); //Blobs
		assertTrue(DebugRenderer.draw_blobs);
		click(10, 22);
		assertFalse(DebugRenderer.draw_blobs);
		click(10, 142); //Join
		assertTrue(CVClient.JOIN_INTERSECTED);
		assertEquals(3, events[0]);
		sketch.run(cvc::toggleControlPanel);
		assertFalse(CVClient.control_panel.getVisible());
	}
	
	@Test
	public void theConnectButtonConnectsAndDisconnectsItsServer() throws Exception{
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())){
			server.setSoTimeout(10000);
			sketch.config("<servers use_multiple='0'><row><server ip='127.0.0.1' port='" + server.getLocalPort() + "' connect='0'/></row></servers>");
			showPanel();
			// The status dot at 96,22 is red while the server is disconnected and green while it
			// is connected.
			assertEquals(0xffff0000, statusDot());
			
			click(230, 20);
			Socket client = server.accept();
			TestSketch.waitFor(() -> cvc.getServer(0).getConnected());
			assertEquals(0xff00ff00, statusDot());
			
			click(230, 20);
			client.setSoTimeout(5000);
			// read returns -1 once the client has closed its end of the connection.
			assertEquals(-1, client.getInputStream().read());
			TestSketch.waitFor(() -> statusDot() == 0xffff0000);
		}
	}
	
	private int statusDot(){
		// The panel is drawn first so the pixel shows the current connection state.
		return sketch.call(() -> { CVClient.control_panel.cP5.draw(); return sketch.get(96, 22); });
	}
	
	@Test
	public void theMouseToggleMakesABlobThatFollowsTheMouseAndAClickRenewsIt() throws Exception{
		manualServer();
		showPanel();
		click(18, 88); //Mouse
		assertTrue(DebugRenderer.mouse_blobs);
		// The mouse blob is an 80x80 box centred on the pointer. At 300,200 this gives 300-40 and
		// 200-40, so the rect is 260,160,80,80.
		int id = DebugRenderer.mouse_blob_id;
		assertEquals(18, cvc.blobs.getBlob(id).getPos().x, 0);
		
		mouse(MouseEvent.MOVE, 300, 200);
		TestSketch.waitFor(() -> cvc.blobs.getBlob(id).getPos().x == 300);
		assertEquals("260,160,80,80", cvc.blobs.getBlob(id).getRect().toShortString());
		
		Thread.sleep(150);
		click(300, 200);
		TrackingBlob renewed = cvc.blobs.getBlob(DebugRenderer.mouse_blob_id);
		// Clicking with the mouse toggle on replaces the blob: it gets a new id at the pointer,
		// and the old id is gone.
		assertNotEquals(id, DebugRenderer.mouse_blob_id);
		assertNull(cvc.blobs.getBlob(id));
		assertEquals(300, renewed.getPos().x, 0);
	}
}
