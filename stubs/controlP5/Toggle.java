// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

/** A controller with an on/off state that a click flips */
public class Toggle extends Controller<Toggle>{
	
	public Toggle(ControlP5 cp5, String name, boolean state, float x, float y, int w, int h){
		super(cp5, name, x, y, w, h);
		value = state ? 1 : 0;
	}
	
	public void setValue(boolean state){
		value = state ? 1 : 0;
		broadcast();
	}
	
	public boolean getState(){ return value == 1; }
	
	@Override
	protected void mousePressed(){
		setValue(!getState());
	}
}
