/*
 * Builds and draws polygon outlines held as flat float arrays of alternating x and y. The make
 * methods produce arrays whose last point repeats the first. offset and getOffset shift these
 * arrays by a vector, in place or into a new array. drawPath sends the pairs to a Processing
 * PGraphics as one closed shape.
 */
package cvc.util;

import com.bigbrowncupboard.util.RectangleF;

import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PVector;

public class BlobDrawing {
	
	public static float[] empty_outline = {};
	
	public float[] star_outline = {
		40, 5,
		75, 40,
		40, 75,
		5, 40
	};
	
	// returns an array of {x,y,x,y, etc}
	// static method to create this array from a given rect
	public static float[] makeDiamond(RectangleF in_rect) {
		// Five points at the rectangle's edge midpoints, in the order top, right, bottom, left,
		// then top again; a 10 by 20 rect at the origin gives (5,0),(10,10),(5,20),(0,10),(5,0).
		float[] out = new float[10];
		float a = in_rect.x + in_rect.width * .5f;
		float b = in_rect.y;
		out[0] = a;
		out[1] = b;
		out[2] = in_rect.x + in_rect.width;
		out[3] = in_rect.y + in_rect.height * .5f;
		out[4] = in_rect.x + in_rect.width * .5f;
		out[5] = in_rect.y + in_rect.height;
		out[6] = in_rect.x;
		out[7] = in_rect.y + in_rect.height * .5f;
		out[8] = a;
		out[9] = b;
		return out;
	}
	
	public static float[] makeStar(RectangleF r) {
		// Eleven points; the final pair copies the first, so the path ends where it starts.
		float[] out = new float[22];
		float x = r.x;
		float y = r.y;
		float w = r.width;
		float h = r.height;
		
		out[0] = x + w*.5f;
		out[1] = y;
		out[2] = x + w*.55f;
		out[3] = y + h*.25f;
		out[4] = out[2];
		out[5] = y + h*.25f;
		out[6] = x + w*.75f;
		out[7] = y + h*.75f;
		out[8] = x;
		out[9] = y;
		
		out[10] =  x;
		out[11] =  y;
		out[12] = x;
		out[13] = y;
		out[14] = x;
		out[15] = y;
		out[16] = x;
		out[17] = y;
		out[18] = out[2];
		out[19] = y;
		out[20] = out[0];
		out[21] = out[1];
		
				
		return out;
	}
	
		
	
	
	public static float[] makeOutlines(String[] str_array, float w, float h, float x_offset, float y_offset) {
		int n = str_array.length + 2;
		float[] out = new float[n];
		
		// The post-decrement test runs c from n-3 down to 0, covering every parsed value; even
		// indices scale by w and add x_offset, odd ones scale by h and add y_offset, so
		// {"0.5","1"} with w=10, h=20 and zero offsets gives 5, 20.
		for(int c = n-2;c--!=0;) {
			out[c] = Float.parseFloat(str_array[c]) * ((c%2==0)?w:h) + ((c%2==0)?x_offset:y_offset);
		}
		
		out[n-2] = out[0];  // loop point for canvas
		out[n-1] = out[1];
		
		return out;
	}
	
	public static void offset(float[] outlines, PVector point) {
		int l = outlines.length;
		int e = l/2;
		// Walks the pairs from last to first and changes the caller's array.
		for(int d=e;d--!=0;) {
			int c = d*2;
			outlines[c+0] = outlines[c+0] + point.x;
			outlines[c+1] = outlines[c+1] + point.y;
		}
	}
	
	// use this to affect copy while originals should not be messed with
	public static float[] getOffset(float[] outlines, PVector point) {
		int l = outlines.length;
		int e = l/2;
		float[] out = new float[l];
		for(int d=e;d--!=0;) {
			int c = d*2;
			out[c+0] = outlines[c+0] + point.x;
			out[c+1] = outlines[c+1] + point.y;
		}
		return out;
	}
	
	public static boolean drawPath(PGraphics g, float[] outlines, int color, float alpha) {
		int oc = outlines.length;
		if(oc < 8) return false; // need at least 4 vertices
		
		// alpha is a 0 to 1 fraction scaled to Processing's 0 to 255 range.
		g.fill(color, (int) (255 * alpha));
		g.beginShape();
		for(int i=0;i<oc;i+=2) {
			g.vertex(outlines[i], outlines[i+1]);
		}
		g.endShape(PConstants.CLOSE);
		return true;
	}
	
	/**
	 * Sets no fill, unlike the other overload, so the shape keeps the graphics' current style;
	 * each x is multiplied by sx and each y by sy.
	 */
	public static boolean drawPath(PGraphics g, float[] outlines, float sx, float sy) {
		int oc = outlines.length;
		if(oc < 8) return false; // need at least 4 vertices
		
		g.beginShape();
		for(int i=0;i<oc;i+=2) {
			g.vertex(outlines[i] * sx, outlines[i+1] * sy);
		}
		g.endShape(PConstants.CLOSE);
		return true;
	}
	
}
