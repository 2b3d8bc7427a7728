// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

import java.util.ArrayList;

import processing.core.PGraphics;

/** A control drawn by its view inside its group, at a position relative to the group */
public class Controller<T>{
	
	public static class CColor{
		public int getBackground(){ return 0xff334455; }
		public int getForeground(){ return 0xff667788; }
		public int getActive(){ return 0xff2288dd; }
	}
	
	protected ControlP5 cp5;
	protected float x, y;
	protected int width, height;
	protected float value = 0;
	private int _id = -1;
	private boolean _broadcast = true;
	private Label _caption_label;
	private ControllerView<T> _view;
	private ControlGroup<?> _group;
	private CColor _color = new CColor();
	protected ArrayList<CallbackListener> callbacks = new ArrayList<CallbackListener>();
	
	public Controller(ControlP5 cp5, String name, float x, float y, int w, int h){
		this.cp5 = cp5;
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		_caption_label = new Label(name);
		cp5.register(this);
	}
	
	public void setId(int id){ _id = id; }
	public int getId(){ return _id; }
	public float getValue(){ return value; }
	public int getWidth(){ return width; }
	public int getHeight(){ return height; }
	public CColor getColor(){ return _color; }
	public boolean isLabelVisible(){ return true; }
	public boolean isBroadcast(){ return _broadcast; }
	public void setBroadcast(boolean b){ _broadcast = b; }
	public void setCaptionLabel(String label){ _caption_label.setText(label); }
	public Label getCaptionLabel(){ return _caption_label; }
	public String getLabel(){ return _caption_label.getText(); }
	public void setView(ControllerView<T> view){ _view = view; }
	public void addCallback(CallbackListener listener){ callbacks.add(listener); }
	
	public void moveTo(ControlGroup<?> group){
		if (_group != null) _group.controllers.remove(this);
		_group = group;
		group.controllers.add(this);
	}
	
	/** @return the mouse is over it */
	public boolean isActive(){
		return inside(cp5.papplet.mouseX, cp5.papplet.mouseY);
	}
	
	protected boolean inside(int mx, int my){
		if (_group == null) return false;
		float ax = _group.getContentX() + x, ay = _group.getContentY() + y;
		return mx >= ax && mx < ax + width && my >= ay && my < ay + height;
	}
	
	/** sends a ControlEvent to the listeners while broadcasting */
	protected void broadcast(){
		if (_broadcast) cp5.broadcast(new ControlEvent(this));
	}
	
	protected void mousePressed(){}
	
	@SuppressWarnings("unchecked")
	protected void draw(PGraphics g){
		g.pushMatrix();
		g.pushStyle();
		g.translate(x, y);
		if (_view != null) _view.display(g, (T)this);
		else display(g);
		g.popStyle();
		g.popMatrix();
	}
	
	/** the look without a view: a box with the caption */
	protected void display(PGraphics g){
		g.noStroke();
		g.fill(isActive() ? _color.getActive() : _color.getBackground());
		g.rect(0, 0, width, height);
		_caption_label.draw(g);
	}
}
