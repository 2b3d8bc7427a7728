/*
 * Checks configuration of the client's static state: the defaults after init; loadConfig copying
 * each XML element into CVClient's flags, DebugRenderer and the control panel; logged errors that
 * leave no servers; and the refusal to mix setTrackingServer with XML. The log mask is static and
 * shared with later tests, so the test that changes it sets it back at the end.
 */
package cvc;

import static org.junit.Assert.*;

import com.bigbrowncupboard.util.Logger;

import cvc.util.DebugRenderer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigTest extends SketchTest{
	
	@Test
	public void initStartsTheDefaultVisualisationOverTheWholeWindow(){
		assertEquals("DefaultVisualisation", cvc.visualisations.getActiveName());
		assertEquals("0,0,640,480", cvc.getDimensions().toShortString());
		assertFalse(CVClient.control_panel.getVisible());
	}
	
	@Test
	public void loadConfigReadsEveryElement() throws Exception{
		File file = File.createTempFile("cvc", ".xml");
		file.deleteOnExit();
		// The file holds one of each element the loader reads, with flags written as 1 or 0. Each
		// value differs from the default, so the assertions below can see that it was read.
		Files.writeString(file.toPath(), "<cvc>"
			+ "<vis default='1' label='Test' classPath='cvc.visualisations.test.TestVisualisation'/>"
			+ "<ui visible='1' open='0' x='10' y='20' blobs='0' outlines='1' points='0' ids='1' regions='0'/>"
			+ "<servers use_multiple='0'><row><server ip='#manual'/></row></servers>"
			+ "<smoothing enabled='1' amount='0.5'/><joining enabled='1'/><queue_updates enabled='1'/><sweep enabled='0' age='500'/>"
			+ "</cvc>");
		sketch.run(() -> cvc.loadConfig(file.getAbsolutePath()));
		
		assertEquals("TestVisualisation", cvc.visualisations.getActiveName());
		assertEquals(1, cvc.getTotalServers());
		assertTrue(cvc.getServer(0).isInManualMode());
		assertTrue(CVClient.SMOOTH_UPDATES && CVClient.JOIN_INTERSECTED && CVClient.USE_QUEUED_UPDATES);
		assertEquals(0.5f, CVClient.UPDATE_INTERPOLATION, 0);
		assertFalse(CVClient.SWEEP_FOR_STAGNANTS);
		assertEquals(500, CVClient.BLOB_STAGNATION_KILL_AGE);
		//<ui>: the renderer and the panel's toggles
		assertFalse(DebugRenderer.draw_blobs || DebugRenderer.draw_points || DebugRenderer.draw_regions);
		assertTrue(DebugRenderer.draw_outlines && DebugRenderer.draw_ids);
		assertTrue(CVClient.control_panel.getVisible());
		assertFalse(CVClient.control_panel.getGroup().isOpen());
		assertFalse(CVClient.control_panel.show_blobs_toggle.getState());
		assertTrue(CVClient.control_panel.join_toggle.getState());
	}
	
	@Test
	public void configErrorsAreLoggedAndLeaveTheClientUnconfigured(){
		// The captured output is matched on Logger's "WARN: " and "ERROR: " prefixes. A file that
		// cannot be loaded is only a warning, and no server is made.
		String missing = log(() -> cvc.loadConfig("no_such_config.xml"));
		assertTrue(missing, missing.contains("WARN: CVClient: Failed to load and parse file no_such_config.xml"));
		assertEquals(0, cvc.getTotalServers());
		
		// XML without a servers node is an error, and none of the other elements make a server.
		String no_servers = log(() -> cvc.loadConfigAsXML(sketch.parseXML("<cvc><joining enabled='0'/></cvc>")));
		assertTrue(no_servers, no_servers.contains("ERROR: cvc config xml is missing a <servers /> node."));
		assertEquals(0, cvc.getTotalServers());
	}
	
	@Test
	public void setTrackingServerAndXmlCannotBeMixed(){
		// After setTrackingServer there is one server, shown as host:port. XML loaded later is
		// refused and the count stays at 1.
		sketch.run(() -> cvc.setTrackingServer("127.0.0.1", 1));
		assertEquals(1, cvc.getTotalServers());
		assertEquals("127.0.0.1:1", cvc.getServer(0).toReallyMinString());
		String refused = log(() -> cvc.loadConfigAsXML(sketch.parseXML("<cvc><servers><row><server ip='#manual'/></row></servers></cvc>")));
		assertTrue(refused, refused.contains("ERROR: CVClient already configured manually."));
		assertEquals(1, cvc.getTotalServers());
	}
	
	@Test
	public void setTrackingServerIsRefusedAfterXml(){
		manualServer();
		String refused = log(() -> cvc.setTrackingServer("127.0.0.1", 1));
		assertTrue(refused, refused.contains("ERROR: CVClient already configured from XML."));
		assertEquals(1, cvc.getTotalServers());
	}
	
	@Test
	public void onlyTheFirstServerIsMadeWhenNotMultiServing(){
		// With use_multiple='0', only the first of the two server entries becomes a server.
		sketch.config("<servers use_multiple='0'><row><server ip='#manual'/><server ip='#manual'/></row></servers>");
		assertEquals(1, cvc.getTotalServers());
	}
	
	@Test
	public void minimalLoggingHidesPrintLinesButNotWarnings(){
		// Minimal logging hides the print line that resize writes but still shows the warning. The
		// next line restores the full mask so later tests keep their output.
		String shown = log(() -> { cvc.setMinimalLogging(); cvc.resize(); cvc.loadConfig("no_such_config.xml"); });
		assertFalse(shown, shown.contains("CVClient.resize"));
		assertTrue(shown, shown.contains("WARN: CVClient: Failed to load"));
		Logger.setLogLevel(Logger.PRINT | Logger.WARN | Logger.ERROR);
	}
}
