/*
 * Each test listens on a loopback ServerSocket, points the client at its port, writes framed
 * messages and waits for the resulting blob changes. In these tests, command 0 creates a blob, 1
 * updates it and 2 destroys it. Positions are fractions of the default 640x480 area.
 */
package cvc;

import static org.junit.Assert.*;

import cvc.blobs.TrackingBlob;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/** The test plays the tracking server: BinSocket messages over a socket on this machine */
public class NetworkTest extends SketchTest{
	
	private ServerSocket server;
	
	@After
	public void closeServer() throws IOException{
		if (server != null) server.close();
	}
	
	private ServerSocket listen(int port) throws IOException{
		// Port 0 picks a free port. The backlog of 5 lets connections queue before accept.
		return server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
	}
	
	private void xmlServer(int port, String attributes){
		sketch.config("<servers use_multiple='0'><row><server ip='127.0.0.1' port='" + port + "' " + attributes + "/></row></servers>");
	}
	
	/** short -1000, byte command, int id, floats, short -2001 */
	static byte[] message(int command, int id, float... values) throws IOException{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// DataOutputStream writes big-endian, so the frame is 2 bytes of start marker, 1 command
		// byte, 4 id bytes, 4 bytes per float and 2 bytes of end marker.
		out.writeShort(-1000);
		out.writeByte(command);
		out.writeInt(id);
		for (float v : values) out.writeFloat(v);
		out.writeShort(-2001);
		return bytes.toByteArray();
	}
	
	private TrackingBlob blob(int id){
		TestSketch.waitFor(() -> cvc.blobs.getBlob(id) != null);
		return cvc.blobs.getBlob(id);
	}
	
	@Test
	public void setTrackingServerReceivesCreateMoveAndDestroy() throws Exception{
		listen(0);
		sketch.run(() -> { cvc.setTrackingServer("127.0.0.1", server.getLocalPort()); cvc.registerEvents(sketch); });
		OutputStream out = server.accept().getOutputStream();
		TestSketch.waitFor(() -> cvc.getServersMiniState().equals("1/1"));
		
		// The floats are position x,y, then rect x,y,w,h, then outline pairs. 0.5,0.25 gives
		// 320,120 and the rect gives 160,60,320,120. The outline points become 320,60, 480,120,
		// 320,180 and 160,120.
		out.write(message(0, 7, 0.5f, 0.25f, 0.25f, 0.125f, 0.5f, 0.25f, 0.5f, 0.125f, 0.75f, 0.25f, 0.5f, 0.375f, 0.25f, 0.25f));
		TrackingBlob b = blob(7);
		assertEquals(320, b.getPos().x, 0.01);
		assertEquals(120, b.getPos().y, 0.01);
		assertEquals("160,60,320,120", b.getRect().toShortString());
		float[] outline = b.getOutlines();
		assertEquals(10, outline.length); //the first point repeated at the end
		assertEquals(320, outline[0], 0.01);
		assertEquals(60, outline[1], 0.01);
		assertEquals(480, outline[2], 0.01);
		assertEquals(outline[0], outline[8], 0);
		
		// An update with six floats moves the blob to 0.75,0.5, which is 480,240. With no outline
		// pairs, the blob's outline is dropped.
		out.write(message(1, 7, 0.75f, 0.5f, 0.5f, 0.25f, 0.5f, 0.5f));
		TestSketch.waitFor(() -> b.getPos().x == 480);
		assertEquals(240, b.getPos().y, 0.01);
		assertFalse(b.hasOutlines());
		
		// A destroy carries only the id. The update afterwards records the removal in the sketch's
		// removed list.
		out.write(message(2, 7));
		TestSketch.waitFor(() -> cvc.blobs.getBlob(7) == null);
		sketch.run(cvc::update);
		assertEquals(7, (int)sketch.removed.get(0));
	}
	
	@Test
	public void aMessageSplitOverTwoWritesArrivesWhole() throws Exception{
		listen(0);
		xmlServer(server.getLocalPort(), "connect='1'");
		OutputStream out = server.accept().getOutputStream();
		byte[] msg = message(0, 3, 0.5f, 0.5f, 0.25f, 0.25f, 0.5f, 0.5f);
		// The first 12 bytes stop inside the floats before the end marker, so no blob may appear
		// until the rest is written. The whole message then gives the rect 160,120,320,240.
		out.write(msg, 0, 12);
		out.flush();
		Thread.sleep(200);
		assertNull(cvc.blobs.getBlob(3));
		out.write(msg, 12, msg.length - 12);
		assertEquals("160,120,320,240", blob(3).getRect().toShortString());
		assertTrue(cvc.serversToString().startsWith("{Servers [0]:{127.0.0.1:" + server.getLocalPort() + ", conn=1 [33,33,"));
	}
	
	@Test
	public void theReconnectTimerReachesAServerThatStartsLater() throws Exception{
		int port = listen(0).getLocalPort();
		// The port is reserved and then closed, so the first connection attempt fails. The
		// reconnect timer keeps retrying until the second listen accepts.
		server.close();
		xmlServer(port, "connect='1' reconnect='1' reconnect_interval='0.2'");
		assertFalse(cvc.getServer(0).getConnected());
		listen(port).accept();
		TestSketch.waitFor(() -> cvc.getServer(0).getConnected());
	}
	
	@Test
	public void aServerThatClosesIsDisconnectedAndItsBlobsCleared() throws Exception{
		listen(0);
		xmlServer(server.getLocalPort(), "connect='1'");
		Socket client = server.accept();
		client.getOutputStream().write(message(0, 1, 0.5f, 0.5f, 0.25f, 0.25f, 0.5f, 0.5f));
		blob(1);
		client.close();
		TestSketch.waitFor(() -> !cvc.getServer(0).getConnected());
		assertEquals(0, cvc.blobs.getCount());
	}
	
	@Test
	public void stopDuringAReconnectAttemptLeavesTheConnectionClosed() throws Exception{
		// With a backlog of 1, the two extra connections fill the queue, so the reconnect attempt
		// waits. stop() is called during that wait. When the connect finishes, Client sees that
		// its count of stop() calls has changed and closes the socket, so the test reads -1.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		//two connections fill its queue: the next attempt waits until room is made
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort());
		try (Socket first = new Socket(); Socket second = new Socket()){
			first.connect(address);
			second.connect(address);
			xmlServer(server.getLocalPort(), "connect='0' reconnect='1' reconnect_interval='0.1'");
			Thread.sleep(500);
			sketch.run(cvc::stop);
			server.accept();
			server.accept();
			Socket attempt = server.accept();
			attempt.setSoTimeout(5000);
			assertEquals(-1, attempt.getInputStream().read());
		}
		// One more run lets pre() report any pending events before the connected flag is checked.
		sketch.run(() -> {});
		assertFalse(cvc.getServer(0).getConnected());
	}
	
	@Test
	public void disposingTheSketchStopsTheClientAndClosesItsConnections() throws Exception{
		listen(0);
		xmlServer(server.getLocalPort(), "connect='1'");
		Socket client = server.accept();
		client.setSoTimeout(5000);
		// After dispose, the server end reads -1, and the bin socket reports that it is no longer
		// connected.
		sketch.dispose(); //registered by CVClient: calls stop()
		assertEquals(-1, client.getInputStream().read());
		TestSketch.waitFor(() -> !cvc.getServer(0).bin_socket.isConnected());
	}
}
