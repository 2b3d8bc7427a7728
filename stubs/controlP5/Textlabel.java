// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

import processing.core.PGraphics;

/** A controller that only shows its text */
public class Textlabel extends Controller<Textlabel>{
	
	public Textlabel(ControlP5 cp5, String name, String text, float x, float y){
		super(cp5, name, x, y, 0, 12);
		setText(text);
	}
	
	public void setText(String text){ getCaptionLabel().setText(text); }
	public void setColor(int color){ getCaptionLabel().setColor(color); }
	public void setWidth(int w){ width = w; }
	public void setLetterSpacing(int spacing){}
	
	@Override
	protected void display(PGraphics g){
		getCaptionLabel().draw(g);
	}
}
