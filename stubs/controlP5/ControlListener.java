// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

public interface ControlListener{
	void controlEvent(ControlEvent e);
}
