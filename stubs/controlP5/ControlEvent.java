// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

/** Sent to the ControlListeners when a controller's value changes */
public class ControlEvent{
	private Controller<?> _controller;
	
	public ControlEvent(Controller<?> controller){
		_controller = controller;
	}
	
	public boolean isController(){ return _controller != null; }
	public boolean isGroup(){ return !isController(); }
	public Controller<?> getController(){ return _controller; }
}
