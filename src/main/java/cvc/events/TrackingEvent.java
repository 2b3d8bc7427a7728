package cvc.events;

import cvc.blobs.TrackingBlob;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @internal
 * @ingroup events
 * Stores the data for the most recent batch of BlobEvents sent by a SocketServer.
 */
public class TrackingEvent 
{

	/** Used to keep track of the blobs that have been updated */
	public ConcurrentHashMap<Integer, TrackingBlob> updated_blobs;
	/** Used to id any blobs that have been deleted */
	public ArrayList<Integer> removed_blob_ids;

}
