/*
 * Keeps a table of tracked blobs keyed by id, creating and updating them either at once or, when
 * CVClient.USE_QUEUED_UPDATES is set, by holding one pending event per id that applyQueuedUpdates
 * later replays. Blob objects and update events are taken from and returned to a BlobPool. Each
 * destroyed id is added to a list that stays until flushDestroyedCache, and every applied create,
 * update or destroy raises a modification counter until resetModCount. joinIntersected merges
 * overlapping blobs, sweepForStagnants removes idle ones, and the serialising methods join
 * per-blob strings with commas.
 */
package cvc.blobs;

import com.bigbrowncupboard.util.Logger;
import com.bigbrowncupboard.util.RectangleF;

import cvc.CVClient;
import cvc.network.BinSocket;
import cvc.util.RectGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class TrackingBlobManager {

    private ConcurrentHashMap<Integer, TrackingBlob> _blob_table; // all blobs accesible via local id number
    /**
     * Raised in _createBlob and lowered in _destroyBlob; getCount and hasBlobs read this counter,
     * not the table's size.
     */
    private int _blob_total = 0;

    /**
     * Filled by _destroyBlob in the order blobs are removed, for every cause, and emptied only by
     * flushDestroyedCache.
     */
    public ArrayList<Integer> _destroyed_blobs; // ids of blobs that were just recently destroyed
    /**
     * Holds at most one pending event per blob id; a later event for the same id overwrites the
     * earlier one, except a pending destroy.
     */
    private ConcurrentHashMap<Integer, TrackingBlobUpdateEvent> _update_list;

    /**
     * Counts queueBlobEvent calls that found an event already pending for the id, including the
     * ones that were then rejected.
     */
    private long _overwrites = 0;

    /**
     * Zero-length outlines passed for the rect-state updates, which carry no outline data.
     */
    protected float[] _empty_outlines = new float[0];

    protected BlobPool _blob_pool;

    /**
     * Reason codes given as event_id to _destroyBlob; in the shown code they only appear in its
     * warning log.
     */
    public static final int TRACKING = 0;
    public static final int EVENT_QUEUE = 1;
    public static final int STAGNANT = 2;
    public static final int INTESECTION = 3;
    public static final int CLEAR = 4;
    public static final int OTHER = 5;

    // a counter of changes in status of this group
    protected int _modifications_count = 0;

    /**
     * threads sets the concurrency level of both maps, which start at capacity 16 with load factor
     * 0.9.
     */
    public TrackingBlobManager(int threads) {
        _update_list = new ConcurrentHashMap<Integer, TrackingBlobUpdateEvent>(16, 0.9f, threads);
        _blob_table = new ConcurrentHashMap<Integer, TrackingBlob>(16, 0.9f, threads);

        _destroyed_blobs = new ArrayList<Integer>();

        _blob_pool = new BlobPool();
    }

    /**
     * The duplicate check looks only at the table, so a create that is queued but not yet applied
     * does not block another call; queueBlobEvent then overwrites the pending event.
     */
    public boolean createBlob(int id, float x, float y, float rect_x, float rect_y, float rect_width, float rect_height, float[] outlines,
            float dx, float dy) {
        if (_blob_table.containsKey(id)) {
            System.out.println("Warning! TrackingBlobManager::createBlob - Blob of '" + id + "' already exists.");
            return false;
        }
        if (CVClient.USE_QUEUED_UPDATES) {
            queueBlobEvent(BinSocket.CREATE_BLOB, id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
        } else {
            _createBlob(id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
        }
        return true;
    }

    /**
     * Re-checked because a queued create is applied later, when the id may already exist.
     */
    private boolean _createBlob(int id, float x, float y, float rect_x, float rect_y, float rect_width, float rect_height, float[] outlines,
            float dx, float dy) {
        if (_blob_table.containsKey(id)) {
            System.out.println("Warning! TrackingBlobManager::createBlob - Blob of '" + id + "' already exists.");
            return false;
        }

        TrackingBlob b = _blob_pool.getBlob();
        _blob_table.put(id, b);

        _modifications_count++;
        b.init(id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
        _blob_total++;
        return true;
    }

    /**
     * An unknown id is routed to createBlob and false is returned even when that create succeeds
     * or is queued.
     */
    public boolean updateBlob(int id, float x, float y, float rect_x, float rect_y, float rect_width, float rect_height, float[] outlines, float dx,
            float dy) {
        if (!_blob_table.containsKey(id)) {
            createBlob(id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
            return false;
        }

        if (CVClient.USE_QUEUED_UPDATES) {
            queueBlobEvent(BinSocket.MOVE_BLOB, id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
        } else {
            _updateBlob(id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
        }
        return true;
    }

    /**
     * Replays can reach this warning when the blob was removed after its event was queued, for
     * example when joinIntersected merged it into another blob.
     */
    private boolean _updateBlob(int id, float x, float y, float rect_x, float rect_y, float rect_width, float rect_height, float[] outlines, float dx,
            float dy) {
        if (!_blob_table.containsKey(id)) {
            System.out.println("Warning! TrackingBlobManager::_updateBlob - Blob of '" + id + "' does not exists. Might have been deleted");
            return false;
        }
        _modifications_count++;
        _blob_table.get(id).update(x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
        return true;
    }

    /**
     * Destruction here is always immediate, whatever USE_QUEUED_UPDATES says.
     */
    public boolean destroyBlob(int id, int event_id) {
        if (!_blob_table.containsKey(id)) {
            Logger.print("Warning: TrackingBlobManager::destroyBlob - Blob of '" + id + "' does not exists. e=" + event_id);
            return false;
        }
        _destroyBlob(id, event_id);
        return true;
    }

    public boolean _destroyBlob(int id, int event_id) {
        if (!_blob_table.containsKey(id)) {
            Logger.print("Warning! TrackingBlobManager::_destroyBlob - Blob of '" + id + "' does not exists. e=" + event_id);
            return false;
        }
        _modifications_count++;
        _destroyed_blobs.add(id);

        // The blob is released and recycled while still in the table, and only then removed, so
        // get(id) still finds it in both calls.
        _blob_table.get(id).release();
        _blob_pool.recycleBlob(_blob_table.get(id));

        _blob_table.remove(id);
        _blob_total--;
        return true;
    }

    /**
     * Refilled by each joinIntersected call: this list holds copies of the rects of every blob in
     * a merged group, winner included, and intersected_rects2 holds one super rect per group.
     */
    public ArrayList<RectangleF> intersected_rects = new ArrayList<RectangleF>();
    private RectGroup rect_group = new RectGroup();
    public ArrayList<RectangleF> intersected_rects2 = new ArrayList<RectangleF>();

    // merges each group of intersecting blobs into the eldest blob of the group
    public void joinIntersected() {
        // Grouping is rebuilt from scratch on each call from the current table.
        rect_group.clear();

        for (Entry<Integer, TrackingBlob> entry : _blob_table.entrySet()) {
            TrackingBlob blob = entry.getValue();
            // A copy tagged with the blob id goes into the group, so grouping never changes the
            // blob's own rect.
            RectangleF r = blob.getRect().clone();
            r.id = blob.getID();
            rect_group.add(r);
        }

        intersected_rects.clear();
        intersected_rects2.clear();

        List<RectGroup> groups = rect_group.getGroups();

        ArrayList<Integer> ids = new ArrayList<Integer>();

        for (int i = 0; i < groups.size(); i++) {
            RectGroup group = groups.get(i);
            int sz = group.size();

            int biggest = -1;
            int eldest = -1;
            // Starting at -1 lets any blob win the first comparison; because the test is strict, a
            // tie keeps the earlier id in ids order.
            long highest_age = -1;
            float highest_area = -1;

            if (sz > 1) {
                int cur_id;
                RectangleF super_rct = group.getSuperRect();
                intersected_rects2.add(super_rct);

                ids.clear();
                group.getIds(ids);
                for (int j = 0; j < sz; j++) {
                    cur_id = ids.get(j);
                    TrackingBlob b = getBlob(cur_id);
                    // Ids whose blob is no longer in the table are skipped.
                    if (b == null)
                        continue;

                    if (b.getAge() > highest_age) {
                        highest_age = b.getAge();
                        eldest = cur_id;
                    }
                    if (b.getArea() > highest_area) {
                        highest_area = b.getArea();
                        biggest = cur_id;
                    }
                }

                // If every id in the group was missing, eldest stays -1, and the merge is skipped
                // unless a blob with id -1 exists.
                TrackingBlob winner_blob = getBlob(eldest);
                // adds counts the winner plus each merged blob; with the winner and two others,
                // sum runs twice and div receives 3.
                int adds = 1;
                if (winner_blob != null) {
                    for (int j = 0; j < sz; j++) {
                        cur_id = ids.get(j);
                        TrackingBlob b = getBlob(cur_id);
                        if (b == null) {
                            System.out.println("BLOB " + cur_id + " ALREADY DELETED YO");
                            continue;
                        }

                        if (cur_id == eldest) {
                            intersected_rects.add(b.getRect().clone());
                            continue;
                        }

                        adds++;

                        winner_blob.sum(b);

                        intersected_rects.add(b.getRect().clone());
                        b = null;
                        // Removed at once with the INTESECTION code, so the merged id appears in
                        // the destroyed list.
                        _destroyBlob(cur_id, INTESECTION);
                    }

                    if (adds > 1)
                        winner_blob.div(adds);
                }
            }
        }
    }

    /**
     * A blob is removed once its stagnation reaches the threshold; removing entries while
     * iterating a ConcurrentHashMap does not throw ConcurrentModificationException.
     */
    public void sweepForStagnants() {
        for (Entry<Integer, TrackingBlob> entry : _blob_table.entrySet()) {
            TrackingBlob blob = entry.getValue();
            if (blob.getStagnation() >= CVClient.BLOB_STAGNATION_KILL_AGE) {
                _destroyBlob(blob.getID(), STAGNANT);
            }
        }
    }

    // queued event ids: 0 = create, 1 = update, anything else = destroy
    public void applyQueuedUpdates() {
        // Events are replayed in map iteration order, not arrival order, and each event goes back
        // to the pool after it is applied.
        for (Entry<Integer, TrackingBlobUpdateEvent> entry : _update_list.entrySet()) {
            TrackingBlobUpdateEvent e = entry.getValue();
            if (e.event_id == BinSocket.MOVE_BLOB) {
                _updateBlob(e.id, e.x, e.y, e.rect_x, e.rect_y, e.rect_width, e.rect_height, e.outlines, e.dx, e.dy);
            } else if (e.event_id == BinSocket.CREATE_BLOB) {
                _createBlob(e.id, e.x, e.y, e.rect_x, e.rect_y, e.rect_width, e.rect_height, e.outlines, e.dx, e.dy);
            } else {
                _destroyBlob(e.id, EVENT_QUEUE);
            }
            _blob_pool.recycleUpdateEvent(e);
        }

        _update_list.clear();
    }

    private boolean queueBlobEvent(int event_id, int id, float x, float y, float rect_x, float rect_y, float rect_width, float rect_height,
            float[] outlines, float dx, float dy) {
        // The first event for an id takes a fresh event from the pool.
        if (!_update_list.containsKey(id)) {
            TrackingBlobUpdateEvent e = null;
            // Retries until the pool hands out a non-null event.
            while (e == null)
                e = _blob_pool.getUpdateEvent();
            e.init(event_id, id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
            _update_list.put(id, e);
            return true;
        }
        // Counted before the checks below, so rejected overwrites are included.
        _overwrites++;

        TrackingBlobUpdateEvent e = _update_list.get(id);
        if (e == null) {
            Logger.warn("TrackingBlobManager:queueBlobEvent Already existing id of '" + id + "' returned a null event");
            return false;
        }

        // a queued destroy event is never overwritten
        if (e.event_id == BinSocket.DESTROY_BLOB) {
            System.out.println("WARNING: Trying to overwrite blob event queue of event_id:DESTROY_BLOB with event_id#" + event_id + " on blob "
                    + id);
            return false;
        }
        // The new call replaces both the event type and the data, so two moves of one blob before
        // a replay leave only the second.
        e.update(event_id, id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
        return true;
    }

    // incoming format:  id, x, y, w, h
    // incoming format draws rect from centroid
    public void updateBlobsFromCentroidRectStates(int[] blob_values) {
        // Values are read in groups of five; a length that is not a multiple of five makes the
        // last partial group throw ArrayIndexOutOfBoundsException.
        int c = blob_values.length;

        for (int i = 0; i < c; i += 5) {
            // Centre values become the position and the corner is half the size back; id 7 at 100,
            // 50 with size 20 by 10 gives left 90 and top 45.
            updateBlob(
                blob_values[i], // id
                blob_values[i + 1], // cent_x
                blob_values[i + 2], // cent_y

                blob_values[i + 1] - (blob_values[i + 3] * 0.5f), // left
                blob_values[i + 2] - (blob_values[i + 4] * 0.5f), // top
                blob_values[i + 3], // w
                blob_values[i + 4], // h

                _empty_outlines, // outlines
                0f, 0f /*displacement by vectors*/
            );
        }
    }

    // incoming format:  id, x, y, w, h
    public void updateBlobsFromRectStates(int[] blob_values) {
        int c = blob_values.length;

        for (int i = 0; i < c; i += 5) {
            // Corner values become the rect and the centre is half the size forward; a rect at 90,
            // 45 with size 20 by 10 gives a centre of 100, 50.
            updateBlob(
                blob_values[i], // id
                blob_values[i + 1] + (blob_values[i + 3] * 0.5f), // cent_x
                blob_values[i + 2] + (blob_values[i + 4] * 0.5f), // cent_y
                blob_values[i + 1], // rect_x
                blob_values[i + 2], // reect_y
                blob_values[i + 3], // w
                blob_values[i + 4], // h
                _empty_outlines, // outlines
                0f, 0f /*displacement by vectors*/
            );
        }
    }

    public void flushDestroyedCache() {
        if (!_destroyed_blobs.isEmpty())
            _destroyed_blobs.clear();
    }

    /**
     * Returns the live list, so later destroys and flushDestroyedCache change what the caller
     * holds.
     */
    public ArrayList<Integer> getDestroyedBlobIds() {
        return _destroyed_blobs;
    }

    public boolean hasBlobs() {
        return (getCount() == 0) ? false : true;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a decimal integer.
     */
    public TrackingBlob getBlob(String id) {
        return getBlob(Integer.parseInt(id));
    }

    public TrackingBlob getBlob(Integer id) {
        return _blob_table.get(id);
    }

    public int getCount() {
        return _blob_total;
    }

    public void resetModCount() {
        _modifications_count = 0;
    }

    public int getModCount() {
        return _modifications_count;
    }

    /**
     * Returns the live table, so changes made by the caller change this manager's blobs.
     */
    public ConcurrentHashMap<Integer, TrackingBlob> getBlobs() {
        return _blob_table;
    }

    /**
     * Per-blob strings are joined with commas in table iteration order; with no blobs the result
     * is an empty string.
     */
    public String getBlobRectsStringSerialised(int fixed_places, boolean int_to_char_encode) {
        String out = "";
        int i = 0;
        for (Entry<Integer, TrackingBlob> entry : _blob_table.entrySet()) {
            TrackingBlob blob = entry.getValue();
            out += ((i == 0) ? "" : ",") + blob.getSerializeRect(fixed_places, int_to_char_encode);
            i++;
        }

        return out;
    }

    public String getBlobRectPositionsStringSerialised(boolean int_to_char_encode) {
        String out = "";
        int i = 0;
        for (Entry<Integer, TrackingBlob> entry : _blob_table.entrySet()) {
            TrackingBlob blob = entry.getValue();
            out += ((i == 0) ? "" : ",") + blob.getSerializedRectPosition(int_to_char_encode);
            i++;
        }

        return out;
    }

    public String getBlobPositionsStringSerialised(boolean int_to_char_encode) {
        String out = "";
        int i = 0;
        for (Entry<Integer, TrackingBlob> entry : _blob_table.entrySet()) {
            TrackingBlob blob = entry.getValue();
            out += ((i == 0) ? "" : ",") + blob.getSerializedPosition(int_to_char_encode);
            i++;
        }

        return out;
    }

    /**
     * Each blob is destroyed at once with the CLEAR code, so each id is added to the destroyed
     * list; queued events are left in place.
     */
    public void clear() {
        for (Entry<Integer, TrackingBlob> entry : _blob_table.entrySet()) {
            TrackingBlob blob = entry.getValue();
            destroyBlob(blob.getID(), CLEAR);
        }
    }

    public long getOverwrites() {
        return _overwrites;
    }

    @Override
    public String toString() {
        return "{TrackingBlobManager blobs=" + getCount() + ", overwrites=" + _overwrites + ", updates_awaiting=" + _update_list.size()
                + ", destroyed=" + _destroyed_blobs.size() + ", pool=" + _blob_pool.toString() + ", mods=" + _modifications_count + "}";
    }
}
