// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

/** A controller whose click calls its callbacks with action 1 (pressed) */
public class Button extends Controller<Button>{
	
	public Button(ControlP5 cp5, String name, float value, float x, float y, int w, int h){
		super(cp5, name, x, y, w, h);
		this.value = value;
	}
	
	@Override
	protected void mousePressed(){
		for (CallbackListener listener : callbacks) listener.controlEvent(new CallbackEvent(1));
	}
}
