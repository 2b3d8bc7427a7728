package com.bigbrowncupboard.util;

/**
 * RectangleF - a float rectangle that can carry an id
 */
public class RectangleF{
	public float x, y, width, height;
	public int id;
	
	public RectangleF(){}
	
	public RectangleF(float x, float y, float w, float h){
		setRect(x, y, w, h);
	}
	
	public void setRect(float x, float y, float w, float h){
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	
	@Override
	public RectangleF clone(){
		RectangleF r = new RectangleF(x, y, width, height);
		r.id = id;
		return r;
	}
	
	/**
	 * Grows this rect to the bounding box of both
	 */
	public void unionSet(RectangleF r){
		float right = Math.max(getRight(), r.getRight()), bottom = Math.max(getBottom(), r.getBottom());
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = right - x;
		height = bottom - y;
	}
	
	public boolean intersects(RectangleF r){
		return x < r.getRight() && r.x < getRight() && y < r.getBottom() && r.y < getBottom();
	}
	
	/**
	 * Multiply and add: each part of o is a fraction of this rect's size
	 */
	public void multiplus(RectangleF o){
		x += o.x * width;
		y += o.y * height;
		width += o.width * width;
		height += o.height * height;
	}
	
	public float getArea(){ return width * height; }
	public float getRight(){ return x + width; }
	public float getBottom(){ return y + height; }
	
	/**
	 * @param s comma separated "x,y,w,h"
	 * @param def the value of a part that is missing or not a number
	 */
	public static RectangleF fromString(String s, int def){
		String[] parts = s.split(",");
		float[] v = {def, def, def, def};
		for (int i = 0; i < v.length && i < parts.length; i++){
			try{ v[i] = Float.parseFloat(parts[i].trim()); }
			catch (NumberFormatException e){}
		}
		return new RectangleF(v[0], v[1], v[2], v[3]);
	}
	
	public String toShortString(){
		return num(x) + "," + num(y) + "," + num(width) + "," + num(height);
	}
	
	private static String num(float f){
		return (f == (int)f) ? Integer.toString((int)f) : Float.toString(f);
	}
	
	@Override
	public String toString(){
		return "{RectangleF id=" + id + ", " + toShortString() + "}";
	}
}
