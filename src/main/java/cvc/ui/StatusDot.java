/*
 * Draws a ControlP5 controller as a borderless filled circle centred on its position. Its custom
 * view reads the color field on every display call, so setColour takes effect on the next frame.
 */
package cvc.ui;

import controlP5.ControlP5;
import controlP5.Controller;
import controlP5.ControllerView;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;

public class StatusDot extends Controller<StatusDot>{
	
	private static int INCREMENTOR = 0;
	
	private int index;

	public int diameter = 10;
	public int color = 0xFFCCCCCC;

	public StatusDot(PApplet applet, ControlP5 cP5, String theName, int theX, int theY, int diameter) {
		super(cP5, theName, theX, theY, diameter, diameter);
		this.diameter = diameter;
		// Each instance takes the shared static counter's next value, so indices run from 0 in
		// construction order.
		index = INCREMENTOR++;
		setView(new ControllerView(){
			public void display(PGraphics p, Object b) {
				p.fill(color);
				p.noStroke();
				p.ellipseMode(PConstants.CENTER);
				p.ellipse(0, 0, diameter, diameter);
			}
		});
	}
	public Controller<StatusDot> setColour(int c){
		this.color = c;
		return this;
	}

	public Controller<StatusDot> setDiamater(int d){
		this.diameter = d;
		return this;
	}

}
