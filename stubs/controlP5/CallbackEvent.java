// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

public class CallbackEvent{
	private int _action;
	
	public CallbackEvent(int action){
		_action = action;
	}
	
	/** @return 1 when pressed */
	public int getAction(){ return _action; }
}
