package cvc.blobs;

import com.bigbrowncupboard.util.ByteUtil;
import com.bigbrowncupboard.util.Logger;
import com.bigbrowncupboard.util.RectangleF;

import cvc.CVClient;

import processing.core.PApplet;
import processing.core.PVector;

/**
 * 
 * TrackingBlob.java
 * 
 * Bag of information for a single tracking blob.
 * 
 *
 */


public class TrackingBlob 
{
	// vars
	private int _id;
	
	private PVector _centroid;	
	private PVector _prev_centroid;				// position on last update
	
	private RectangleF _rect;
	private PVector _decimal_centroid;

	private float[] _outlines;
	private int _outlines_count;

	private long _birth;
	private long _last_update;
	
	protected float x_speed;
	protected float y_speed;
	protected float motion_speed;				// float speed
	protected float motion_accel;
	
	public static final int ADDED 			= 0;
	public static final int ACCELERATING 	= 1;
	public static final int DECELERATING 	= 2;
	public static final int STOPPED 		= 3;
	public static final int REMOVED 		= 4;
	protected int state;
	
	/**
	 * update adds one on every call, so init leaves this at 0 and isBrandNew stays true until the
	 * first update after init.
	 */
	private int _updates = -1;	// starts at -1, so we can tell if this is a brand new blob

	private boolean _inited = false;

	/**
	 * init
	 * 
	 * Initializes a TrackingBlob
	 * 
	 * @param id
	 * @param cx
	 * @param cy
	 * @param rx
	 * @param ry
	 * @param rw
	 * @param rh
	 * @param o
	 * @param dx
	 * @param dy
	 */
	public void init( int id, float cx, float cy, float rx, float ry, float rw, float rh, float[] o, float dx, float dy )
	{
		_id = id;
		_updates = -1;
		
		// create these here to avoid null pointers
		if( _centroid == null )
		{
			_centroid = new PVector();
			_prev_centroid = new PVector();
		}
		else
		{
			// A reused instance is zeroed so values from its previous blob cannot carry over.
			_centroid.x 		= _centroid.y 		= 0;
			_prev_centroid.x 	= _prev_centroid.y 	= 0;
		}
		
		if( _decimal_centroid == null )
		{
			_decimal_centroid = new PVector();
		}
		else
		{
			_decimal_centroid.x = _decimal_centroid.y 		= 0;
		}
		
		if( _rect == null )
		{
			_rect = new RectangleF();
		}
		else
		{
			_rect.x = _rect.y = _rect.width = _rect.height = 0;
		}

		_birth = System.currentTimeMillis();
		_last_update = System.currentTimeMillis();
		
		x_speed = 0;
		y_speed = 0;
		motion_speed = 0;
		motion_accel = 0;

		state = ADDED;

		// Runs while _inited is still false, so there is no smoothing and no speed change, and the
		// state stays ADDED.
		update( cx, cy, rx, ry, rw, rh, o, dx, dy );	// put _properties in place

		// update copied the zeroed centroid into _prev_centroid, so it is set again here to avoid
		// a false jump from the origin.
		_prev_centroid.x = _centroid.x;
		_prev_centroid.y = _centroid.y;
		
		_inited = true;
	}

	/**
	 * update
	 * 
	 * Updates a blobs properties.
	 * 
	 * cx, cy - present position
	 * rx, ry, rw, rh - present simplified bounding box
	 * o - present outlines
	 * dx, dy - decimal coords
	 * 
	 * @param cx
	 * @param cy
	 * @param rx
	 * @param ry
	 * @param rw
	 * @param rh
	 * @param o
	 * @param dx
	 * @param dy
	 */
	public void update( float cx, float cy, float rx, float ry, float rw, float rh, float[] o, float dx, float dy )
	{
		// Smoothing is skipped until init has finished, so the first values are taken as-is and
		// not blended with the zeroed fields.
		boolean smooth = ( CVClient.SMOOTH_UPDATES && _inited ) ? true : false;

		_outlines = o;
		_outlines_count = _outlines.length;
		
		_prev_centroid.x = _centroid.x;
		_prev_centroid.y = _centroid.y;
		
		// get difference in time from last update (millis)
		long diffTime = System.currentTimeMillis() - _last_update;
		float _dt = diffTime / 1000.0f;							// convert to sec

		float _dx = cx - _centroid.x;
		float _dy = cy - _centroid.y;
		float dist = (float)Math.sqrt(_dx * _dx + _dy * _dy);

		float last_motion_speed = motion_speed;

		// motion needs a previous position and some time since it: init's own update keeps the blob still and ADDED
		if( _inited && _dt > 0 )
		{
			x_speed = _dx / _dt;
			y_speed = _dy / _dt;
			motion_speed = dist / _dt;	// dist / time
			// Uses the speed from the previous update, so acceleration is the change between the
			// last two updates.
			motion_accel = ( motion_speed - last_motion_speed) / _dt;

			// update state
			updateState();
		}
		
		// update props
		if( smooth )
		{
			_centroid.x = PApplet.lerp( _centroid.x, cx, CVClient.UPDATE_INTERPOLATION );
			_centroid.y = PApplet.lerp( _centroid.y, cy, CVClient.UPDATE_INTERPOLATION );
			
			_rect.x 		= PApplet.lerp( _rect.x, 		rx, CVClient.UPDATE_INTERPOLATION );
			_rect.y 		= PApplet.lerp( _rect.y, 		ry, CVClient.UPDATE_INTERPOLATION );
			_rect.width 	= PApplet.lerp( _rect.width, 	rw, CVClient.UPDATE_INTERPOLATION );
			_rect.height 	= PApplet.lerp( _rect.height, 	rh, CVClient.UPDATE_INTERPOLATION );

			_decimal_centroid.x = PApplet.lerp( _decimal_centroid.x, dx, CVClient.UPDATE_INTERPOLATION );
			_decimal_centroid.y = PApplet.lerp( _decimal_centroid.y, dy, CVClient.UPDATE_INTERPOLATION );

			// scale outlines

			if( _outlines_count > 1 )
			{		
				float nx = 0;
				float ny = 0;

				// Values are read as x,y pairs; the bound stops before a trailing odd value so i+1
				// stays in range. The array passed in is changed in place.
				for(int i=0; i<_outlines_count-1; i+=2) 
				{
					// Maps each outline point from the incoming rect into the smoothed rect, e.g.
					// rx=10, rw=20, x=20 gives nx=0.5; with a smoothed rect x=12, width=16 the
					// point becomes 12+8=20.
					nx = (_outlines[i] - rx) / rw;
					_outlines[i] = _rect.x + _rect.width * nx;
                    
                    ny = (_outlines[i + 1] - ry) / rh;
                    _outlines[i+1] = _rect.y + _rect.height * ny;
                }
			}
			
		}
		else		// completely replace props
		{
			_centroid.x = cx;
			_centroid.y = cy;

			_rect.x 		= rx;
			_rect.y 		= ry;
			_rect.width 	= rw;
			_rect.height 	= rh;

			_decimal_centroid.x = dx;
			_decimal_centroid.y = dy;
		}


		// increment update
		_updates++;
		
		_last_update = System.currentTimeMillis();
	}

	/**
	 * release
	 * 
	 * Cleanup
	 */
	public void release()
	{
		state = REMOVED;
		
		// With _inited false, a later update neither smooths nor derives speeds.
		_inited = false;
		
		// set to 0
		_centroid.set(0,0,0);
		_decimal_centroid.set(0,0,0);
		_rect.setRect(0,0,0,0);
	}


	/**
	 * updateState
	 * 
	 */
	private void updateState()
	{
		// update state
		if( motion_accel > 0 )
		{
			state = ACCELERATING;
		}
		else if( motion_accel < 0 )
		{
			state = DECELERATING;
		}
		else // motion_accel == 0
		{
			// An acceleration of exactly zero counts as stopped, even when the blob keeps moving
			// at a constant speed.
			state = STOPPED;
		}
	}


	/**
	 * sum
	 * 
	 * Increase this TrackingBlob's rect and speed with the input TrackingBlob's.
	 * 
	 * @param b
	 */
	public void sum( TrackingBlob b )
	{
		// The state is not recalculated here; div does that once the sums are complete.
		_rect.unionSet( b.getRect() );

		x_speed += b.getXSpeed();
		y_speed += b.getYSpeed();
		motion_speed += b.getMotionSpeed();
		motion_accel += b.getMotionAccel();
	}

	/**
	 * div
	 * 
	 * Divide TrackingBlob's speeds, presumably by the number of blobs it now encompasses.
	 * 
	 * @param i
	 */
	public void div( int i )
	{
		// With zero the summed speeds are left as they are and the state is not refreshed.
		if( i == 0 ){
			return;
		}
		
		x_speed /= i;
		y_speed /= i;
		motion_speed /= i;
		motion_accel /= i;

		updateState();
	}


	/**
	 * getSerializeRect
	 * 
	 * Returns a comma-separated string with the blob rectangle info as rounded pixel values, optionally encoded into a string character.
	 * 
	 * @return String
	 */
	public String getSerializeRect( int fixed_places, boolean int_to_char_encode )
	{
		int x = Math.round(_rect.x);
		int y = Math.round(_rect.y);
		int w = Math.round(_rect.width);
		int h = Math.round(_rect.height);

		// build serialization string, then print it
		if( int_to_char_encode )
		{
			// Character.toChars throws IllegalArgumentException for any value below 0 or above
			// MAX_CODE_POINT, and that includes negative x or y. This check only logs.
			if( _id > Character.MAX_CODE_POINT )
				Logger.warn("TrackingBlob getSerializeRect _id "+_id+" > Character.MAX_CODE_POINT "+Character.MAX_CODE_POINT+". Encoding will fail.");

			// each value encoded as a single code point
			return new String( Character.toChars(_id)) + "," + new String( Character.toChars(x) ) + "," + new String( Character.toChars(y) ) + "," + new String( Character.toChars(w) ) + "," + new String( Character.toChars(h) );
		}

		// original ASCII
		return _id+","+x+","+y+","+w+","+h;
	}

	/**
	 * getSerializedPosition
	 * 
	 * Retuns serialized string of blob centroid, optionally encoded into a string character.
	 * 
	 * @param int_to_char_encode
	 * @return String
	 */
	public String getSerializedPosition(boolean int_to_char_encode)
	{
		return getSerializedPoint( int_to_char_encode, _centroid.x, _centroid.y );
	}
	
	/**
	 * getSerializedRectPosition
	 * 
	 * Retuns serialized string of blob rect origin, optionally encoded into a string character.
	 * 
	 * @param int_to_char_encode
	 * @return
	 */
	public String getSerializedRectPosition(boolean int_to_char_encode)
	{
		return getSerializedPoint( int_to_char_encode, _rect.x, _rect.y );
	}	
	
	/**
	 * getSerializedPoint
	 * 
	 * Internal utility for encoding a point.
	 * 
	 * @param int_to_char_encode
	 * @param fx
	 * @param fy
	 * @return
	 */
	private String getSerializedPoint(boolean int_to_char_encode, float fx, float fy )
	{
		int x = Math.round(fx);
		int y = Math.round(fy);

		// build serialization string, then print it
		if( int_to_char_encode ){

			if( _id > Character.MAX_CODE_POINT )
				Logger.warn("TrackingBlob getSerializedPoint _id "+_id+" > Character.MAX_CODE_POINT "+Character.MAX_CODE_POINT+". Encoding will fail.");

			// each value encoded as a single code point
			return new String( Character.toChars(_id)) + "," + new String( Character.toChars(x) ) + "," + new String( Character.toChars(y) );
		}

		return _id+","+x+","+y;
	}


	/**
	 * toString
	 * 
	 */
	public String toString()
	{
		return "{TrackingBlob id="+Long.toString(_id)+", pos="+_centroid.x+","+_centroid.y+", rect="+_rect.toString()+", outlines="+_outlines_count+", age="+getAge()+", last_update="+getLastUpdate()+", stagnation="+getStagnation()+", x_speed="+x_speed+", y_speed="+y_speed+", motion_speed="+motion_speed+", motion_accel="+motion_accel+", state="+state+":"+getStateString()+"}";
	}

	/**
	 * isBrandNew
	 * 
	 * Returns true if this blob has not been updated since it was initialized.
	 * 
	 * @return boolean
	 */
	public boolean isBrandNew(){

		if( _updates < 1 ){
			return true;
		}

		return false;
	}

	/**
	 * getArea
	 * 
	 * Convenience method
	 * 
	 * @return float
	 */
	public float getArea(){	
		return _rect.getArea();
	}

	/**
	 * getRect
	 * 
	 * @return RectangleF
	 */
	public RectangleF getRect(){
		// Returns the live rect, so changes made by a caller change this blob.
		return _rect;
	}

	/**
	 * getPos
	 * 
	 * @return PVector
	 */
	public PVector getPos(){
		return _centroid;
	}
	
	/**
	 * getPrevPos
	 * @return
	 */
	public PVector getPrevPos()
	{
		return _prev_centroid;
	}

	/**
	 * getDecPos
	 * 
	 * @return PVector
	 */
	public PVector getDecPos(){
		return _decimal_centroid;
	}

	/**
	 * getID
	 * 
	 * @return
	 */
	public int getID(){
		return _id;
	}


	/**
	 * hasOutlines
	 * 
	 * @return
	 */
	public boolean hasOutlines(){
		
		if( _outlines_count > 1 )
			return true;

		return false;
	}


	/**
	 * getOutlines
	 */
	public float[] getOutlines(){
		return _outlines;
	}
	
	public int getOutlinesCount(){
		return _outlines_count;
	}
	

	/**
	 * getAge
	 * 
	 * @return long
	 */
	public long getAge()
	{
		// get difference in time
		return System.currentTimeMillis() - _birth;
	}

	/**
	 * getStagnation
	 * 
	 * @return long
	 */
	public long getStagnation()
	{
		// get difference in time
		return System.currentTimeMillis() - _last_update;
	}
	
	
	/**
	 * getLastUpdate
	 * 
	 * @return long
	 */
	public long getLastUpdate()
	{
		return _last_update;
	}
	

	/**
	 * getAsVTMessageBytes
	 * 
	 * @param w
	 * @param h
	 * @param send_outline
	 * @return
	 */
	public byte[] getAsVTMessageBytes( float w, float h, boolean send_outline )
	{
		// validate _outlines_count
		_outlines_count = _outlines.length;
		
		// Outlines are sent as x,y pairs, so an odd trailing value is dropped. The stored count
		// changes too.
		if( _outlines_count % 2 != 0 )
		{
			_outlines_count--;
			System.out.println("CVC: TrackingBlob.getAsVTMessageBytes just modded outlnes_count - 1 to "+_outlines_count+" to make even. Did it help?");
		}
		
		// default message body: centroid and rect as six floats
		int length = 24;
		
		if( send_outline )
			length += _outlines_count * 4;
		
		byte[] msgArray = new byte[length];
		
		int i=0;
		
		// set centroid
		i = ByteUtil.addFloatToBytes(_centroid.x/w, msgArray, i);
		i = ByteUtil.addFloatToBytes(_centroid.y/h, msgArray, i);

		// set rect
		i = ByteUtil.addFloatToBytes(_rect.x/w, msgArray, i);
		i = ByteUtil.addFloatToBytes(_rect.y/h, msgArray, i);
		i = ByteUtil.addFloatToBytes(_rect.width/w, msgArray, i);
		i = ByteUtil.addFloatToBytes(_rect.height/h, msgArray, i);
		
		// add outline points
		if( send_outline && _outlines_count > 5 )
		{
			for(int f=0; f<_outlines_count; f+=2 )
			{
				i = ByteUtil.addFloatToBytes( (_outlines[f]/w), msgArray, i );
				i = ByteUtil.addFloatToBytes( (_outlines[f+1]/h), msgArray, i );
			}
		}
		
		return msgArray;
	}
	
	public void setRect( RectangleF r )
	{
		// Keeps the given reference, so later updates write into the caller's object.
		_rect = r;
	}
	
	public void setOutlines( float[] v )
	{
		_outlines = v;
	}
	
	public void setIdHack( int v )
	{
		_id = v;
	}
	
	
	
	
	public float getXSpeed()
	{
		return x_speed;
	}
	public float getYSpeed()
	{
		return y_speed;
	}
	
	public float getMotionSpeed() 
	{
		return motion_speed;
	};
	public float getMotionAccel()
	{
		return motion_accel;
	}
	public int getState()
	{
		return state;
	}
	public boolean isMoving()
	{
		// ADDED, STOPPED and REMOVED all count as not moving.
		if( state == ACCELERATING || state == DECELERATING )
			return true;
		
		return false;
	}
	public String getStateString()
	{
		switch( state )
		{
			case ADDED 			: return "ADD";
			case ACCELERATING 	: return "ACC";
			case DECELERATING 	: return "DEC";
			case STOPPED 		: return "STP";
			case REMOVED 		: return "REM";
			default 			: return "UKN";
		}
	}
}
