/*
 * Two free lists hand out reusable TrackingBlob and TrackingBlobUpdateEvent objects to save
 * allocations, each starting at 32 and growing by 16 when empty. Get methods take objects out,
 * recycle methods put them back, and counters track free and ever-created objects.
 */
package cvc.blobs;

import com.bigbrowncupboard.util.Logger;

import java.util.ArrayList;

/**
 * BlobPool.java
 * 
 * An object pool for the CVC.
 * 
 */

public class BlobPool 
{

	private ArrayList<TrackingBlob> _blobs;
	private int _blob_count = 0;
	private int _blob_available;
	
	private ArrayList<TrackingBlobUpdateEvent> _update_events;
	private int _event_count = 0;
	private int _event_available;

	/**
	 * Constructor
	 */
	public BlobPool()
	{
		_blobs			= new ArrayList<TrackingBlob>();
		initBlobs(32);
		_update_events 	= new ArrayList<TrackingBlobUpdateEvent>();
		initUpdateEvents(32);
	}

	/**
	 * initBlobs
	 * 
	 * @param count
	 */
	private void initBlobs(int count)
	{
		Logger.print("BlobPool:initBlobs:"+count);
		for(int i=0; i<count; i++)
			_blobs.add( new TrackingBlob() );
		
		// The created total grows only here, so recycling never changes it.
		_blob_count+=count;
		_blob_available = _blobs.size();
	}

	/**
	 * recycleBlob
	 * 
	 * @param p
	 */
	public void recycleBlob(TrackingBlob p)
	{		
		_blobs.add(p);
		_blob_available++;
	}


	/**
	 * getBlob
	 * 
	 * @return TrackingBlob
	 */
	public TrackingBlob getBlob()
	{
		if(_blob_available==0)
			initBlobs(16);

		// Pre-decrementing turns the free count into the last index: with 32 free, index 31 is
		// removed and 31 remain, so blobs leave from the tail.
		return _blobs.remove(--_blob_available);
	}


	/**
	 * initUpdateEvents
	 * 
	 * @param count
	 */
	private void initUpdateEvents( int count )
	{
		for(int i=0; i<count; i++)
			_update_events .add( new TrackingBlobUpdateEvent() );
		
		_event_count += count;
		_event_available = _update_events.size();
		Logger.print("BlobPool:initUpdateEvents:"+count+" new _event_count="+_event_count+", new _event_available="+_event_available);
	}
	
	/**
	 * recycleUpdateEvent
	 * 
	 * @param p
	 */
	public void recycleUpdateEvent(TrackingBlobUpdateEvent p)
	{		
		_update_events.add(p);
		_event_available++;
		// Ends with the free count equal to the list size.
		_event_available = _update_events.size();
	}
	
	/**
	 * getUpdateEvent
	 * 
	 * @return TrackingBlobUpdateEvent
	 */
	public TrackingBlobUpdateEvent getUpdateEvent()
	{
		if(_event_available<1)
			initUpdateEvents(16);

		_event_available--;
		// Events leave from the head while recycled ones join the tail, so a returned event is
		// reused after those already waiting.
		return _update_events.remove(0);		
	}
	
	
	public int getBlobAvailable() { return _blob_available; }
	public int getBlobCount() { return _blob_count; }
	public int getEventAvailable() { return _event_available; }
	public int getEventCount() { return _event_count; }
	
	public String toString()
	{
		// Shows free over created, e.g. [blobs=31/32, events=32/32].
		return "[blobs="+_blob_available+"/"+_blob_count+", events="+_event_available+"/"+_event_count+"]";
	}
}
