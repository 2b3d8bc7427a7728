package cvc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;

/** Starts a sketch with a client before each test and closes it after */
public abstract class SketchTest{
	
	protected TestSketch sketch;
	protected CVClient cvc;
	
	@Before
	public void startSketch(){
		sketch = TestSketch.launch();
		cvc = sketch.cvc;
	}
	
	@After
	public void closeSketch(){
		sketch.close();
	}
	
	/** one server in manual mode: blobs are handed to it in code */
	protected void manualServer(){
		sketch.config("<servers use_multiple='0'><row><server ip='#manual'/></row></servers>");
	}
	
	/** runs on the sketch's thread and returns what the logger printed meanwhile */
	protected String log(Runnable runnable){
		// Both streams are captured. The finally block restores them even when the task throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(bytes, true);
		System.setOut(capture);
		System.setErr(capture);
		try{
			sketch.run(runnable);
		}
		finally{
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString();
	}
}
