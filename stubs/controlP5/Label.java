// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

import processing.core.PConstants;
import processing.core.PGraphics;

/** A controller's caption text, drawn at its style's margins */
public class Label{
	
	public static class Style{
		public int marginTop = 0, marginLeft = 0;
	}
	
	private String _text;
	private Style _style = new Style();
	private int _color = 0xffffffff;
	
	public Label(String text){
		_text = text;
	}
	
	public Style getStyle(){ return _style; }
	public String getText(){ return _text; }
	public void setText(String text){ _text = text; }
	public void setColor(int color){ _color = color; }
	
	public void draw(PGraphics g){
		g.fill(_color);
		g.textAlign(PConstants.LEFT, PConstants.TOP);
		g.text(_text, _style.marginLeft, _style.marginTop);
	}
}
