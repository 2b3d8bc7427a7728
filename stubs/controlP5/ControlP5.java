// Stand-in for ControlP5 (the GUI library for Processing, not served by any registry here):
// only the members that cvc.ui calls, written from those callers.
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Draws its visible groups after the sketch's draw() and hands them the mouse:
 * a click on a bar opens or closes the group, a drag moves it, a click on a controller presses it
 */
public class ControlP5{
	
	public PApplet papplet;
	private ArrayList<ControlGroup<?>> _groups = new ArrayList<ControlGroup<?>>();
	private ArrayList<ControlListener> _listeners = new ArrayList<ControlListener>();
	private ControlGroup<?> _current_group; //set between begin and end
	private ControlGroup<?> _pressed_group;
	private int _press_x, _press_y;
	private boolean _dragged;
	
	public ControlP5(PApplet applet){
		papplet = applet;
		applet.registerMethod("draw", this);
		applet.registerMethod("mouseEvent", this);
	}
	
	public ControlGroup<?> addGroup(String name, int x, int y){
		ControlGroup<?> group = new ControlGroup<Object>(name, x, y);
		_groups.add(group);
		return group;
	}
	
	public Toggle addToggle(String name, boolean state, int x, int y, int w, int h){
		return new Toggle(this, name, state, x, y, w, h);
	}
	
	public Button addButton(String name, float value, int x, int y, int w, int h){
		return new Button(this, name, value, x, y, w, h);
	}
	
	public Textlabel addTextlabel(String name, String text, int x, int y){
		return new Textlabel(this, name, text, x, y);
	}
	
	public void begin(ControlGroup<?> group, int x, int y){ _current_group = group; }
	public void begin(ControlGroup<?> group){ _current_group = group; }
	public void end(ControlGroup<?> group){ _current_group = null; }
	
	public void addListener(ControlListener listener){ _listeners.add(listener); }
	
	/** a new controller belongs to the group opened by begin */
	protected void register(Controller<?> c){
		if (_current_group != null) c.moveTo(_current_group);
	}
	
	protected void broadcast(ControlEvent e){
		for (ControlListener listener : _listeners) listener.controlEvent(e);
	}
	
	public void draw(){
		for (ControlGroup<?> group : _groups) if (group.isVisible()) group.draw(papplet.g);
	}
	
	public void mouseEvent(MouseEvent e){
		int mx = e.getX(), my = e.getY();
		switch (e.getAction()){
			case MouseEvent.PRESS:
				for (int i = _groups.size() - 1; i >= 0; i--){
					ControlGroup<?> group = _groups.get(i);
					if (!group.isVisible()) continue;
					if (group.insideBar(mx, my)){
						_pressed_group = group;
						_press_x = mx;
						_press_y = my;
						_dragged = false;
						return;
					}
					if (group.isOpen()) for (int j = group.controllers.size() - 1; j >= 0; j--){ //the last drawn is on top
						Controller<?> c = group.controllers.get(j);
						if (c.inside(mx, my)){
							c.mousePressed();
							return;
						}
					}
				}
				break;
			case MouseEvent.DRAG:
				if (_pressed_group != null && _pressed_group.isMoveable()){
					_pressed_group.setPosition(_pressed_group.getContentX() + mx - _press_x, _pressed_group.getContentY() - ControlGroup.BAR_HEIGHT + my - _press_y);
					_press_x = mx;
					_press_y = my;
					_dragged = true;
				}
				break;
			case MouseEvent.RELEASE:
				if (_pressed_group != null && !_dragged){
					if (_pressed_group.isOpen()) _pressed_group.close();
					else _pressed_group.open();
				}
				_pressed_group = null;
				break;
		}
	}
}
