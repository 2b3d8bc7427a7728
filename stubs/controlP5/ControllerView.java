// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

import processing.core.PGraphics;

/** Draws a controller, translated to its position */
public interface ControllerView<T>{
	void display(PGraphics g, T controller);
}
