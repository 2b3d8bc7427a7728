/*
 * Renders a ControlP5 toggle as a filled rectangle, with its caption below and a white X drawn
 * while it is on. Matrix and style are pushed first and popped last, so its changes stay local.
 */
package cvc.ui;

import controlP5.ControllerView;
import controlP5.Toggle;

import processing.core.PGraphics;

/*
 * A cP5 toggle view class that looks like the xLib
 */
public class cP5XToggleView implements ControllerView<Toggle>{

	@Override
	public void display(PGraphics g, Toggle t){
		
		g.pushMatrix();
		g.pushStyle();

		// An on toggle is always filled with the active color; an off one uses foreground when
		// active, otherwise background.
		if (t.isActive()) 	g.fill(t.getState() ? t.getColor().getActive() 		: t.getColor().getForeground());
		else 				g.fill(t.getState() ? t.getColor().getActive() 	: t.getColor().getBackground());
		g.rect(0, 0, t.getWidth(), t.getHeight());
		
		if (t.isLabelVisible()){
			g.pushMatrix();
			g.translate(0, t.getHeight() + 4);
			t.getCaptionLabel().draw(g);
			g.popMatrix();
		}

		if (t.getState()){
			g.stroke(0xffFFFFFF);
			g.strokeWeight(1);
			float h = t.getHeight();
			float w = t.getWidth();
			// For a 14x14 toggle, the lines run (3,3)–(11,11) and (3,11)–(11,3).
			int buf = 3;
			g.line(buf, 		buf, 		w - buf, 	h - buf);
			g.line(buf, 		h - buf, 	w - buf, 	buf);
		}	
		
		g.popStyle();
		g.popMatrix();
	}
	
}
