package cvc;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;

/** Blobs as strings and bytes, and the client's own strings */
public class BlobDataTest extends SketchTest{
	
	@Before
	public void configure(){
		manualServer();
		//at 320,240 in a box of 160,120,320,240, with a diamond outline
		sketch.run(() -> cvc.getServer(0).createBlob(1, 0.5f, 0.5f, 0.25f, 0.25f, 0.5f, 0.5f, new float[]{0.5f, 0.25f, 0.75f, 0.5f, 0.5f, 0.75f, 0.25f, 0.5f}));
	}
	
	@Test
	public void blobsSerialiseAsTextOrAsOneCharacterAValue(){
		assertEquals("1,160,120,320,240", cvc.getBlobRectsStringSerialised(0, false));
		assertEquals("1,160,120", cvc.getBlobRectPositionsStringSerialised(false));
		assertEquals("1,320,240", cvc.getBlobPositionsStringSerialised(false));
		assertEquals("\u0001,\u00a0,\u0078,\u0140,\u00f0", cvc.getBlobRectsStringSerialised(0, true));
		assertEquals("\u0001,\u0140,\u00f0", cvc.getBlobPositionsStringSerialised(true));
	}
	
	@Test
	public void theClientDescribesItselfItsServersAndBlobs(){
		assertEquals("{CVClient v2.0.1, queued=0, sweep=1, multi=0, overlap=0, join=0, smooth=0, dims=[0,0,640,480]}", cvc.toString());
		assertEquals("{Servers [0]:{SocketServer}}", cvc.serversToString());
		String full = cvc.toFullString();
		assertTrue(full, full.contains("blobs={TrackingBlobManager blobs=1,"));
		assertTrue(full, full.contains("visualisations=[VisualisationManager total=1, loaded=0:'DefaultVisualisation']"));
		assertTrue(cvc.blobs.getBlob(1).toString().startsWith("{TrackingBlob id=1, pos=320.0,240.0, rect={RectangleF id=0, 160,120,320,240}, outlines=8,"));
	}
	
	@Test
	public void theVTMessageHoldsTheBlobAsFractionsOfTheGivenSize(){
		byte[] bytes = cvc.blobs.getBlob(1).getAsVTMessageBytes(640, 480, true);
		assertEquals(24 + 8 * 4, bytes.length);
		ByteBuffer in = ByteBuffer.wrap(bytes);
		float[] expected = {0.5f, 0.5f, 0.25f, 0.25f, 0.5f, 0.5f, 0.5f, 0.25f, 0.75f, 0.5f, 0.5f, 0.75f, 0.25f, 0.5f};
		for (float f : expected) assertEquals(f, in.getFloat(), 0.0001);
	}
}
