// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

import java.util.ArrayList;

import processing.core.PConstants;
import processing.core.PGraphics;

/** A caption bar that opens or closes a background with controllers on it, and moves when dragged */
public class ControlGroup<T>{
	
	public static final int BAR_HEIGHT = 12;
	
	protected ArrayList<Controller<?>> controllers = new ArrayList<Controller<?>>();
	private float _x, _y;
	private int _width = 100, _background_height = 0, _background_color = 0x99000000;
	private boolean _visible = true, _open = true, _moveable = false;
	private String _caption;
	
	public ControlGroup(String name, float x, float y){
		_caption = name;
		setPosition(x, y);
	}
	
	public void setPosition(float x, float y){
		_x = x;
		_y = y;
	}
	
	public void setBackgroundColor(int color){ _background_color = color; }
	public void setBackgroundHeight(int h){ _background_height = h; }
	public void setWidth(int w){ _width = w; }
	public void setMoveable(boolean b){ _moveable = b; }
	public boolean isMoveable(){ return _moveable; }
	public void setVisible(boolean b){ _visible = b; }
	public boolean isVisible(){ return _visible; }
	public boolean isOpen(){ return _open; }
	public void open(){ _open = true; }
	public void close(){ _open = false; }
	public void setCaptionLabel(String caption){ _caption = caption; }
	
	/** the origin of the controllers, below the bar */
	public float getContentX(){ return _x; }
	public float getContentY(){ return _y + BAR_HEIGHT; }
	
	public boolean insideBar(int mx, int my){
		return mx >= _x && mx < _x + _width && my >= _y && my < _y + BAR_HEIGHT;
	}
	
	protected void draw(PGraphics g){
		g.pushMatrix();
		g.pushStyle();
		g.translate(_x, _y);
		g.noStroke();
		g.fill(0xff111111);
		g.rect(0, 0, _width, BAR_HEIGHT);
		g.fill(0xffffffff);
		g.textAlign(PConstants.LEFT, PConstants.TOP);
		g.text(_caption, 3, 0);
		if (_open){
			g.translate(0, BAR_HEIGHT);
			g.fill(_background_color);
			g.rect(0, 0, _width, _background_height);
			for (Controller<?> c : controllers) c.draw(g);
		}
		g.popStyle();
		g.popMatrix();
	}
}
