/*
 * holds the state of one blob update in public mutable fields, so one instance can be filled and
 * emptied many times; init and update both overwrite every field at once, while release and clear
 * reset every field to -1 and outlines to null.
 */
package cvc.blobs;

// an event to make adjustments to a single blob
public class TrackingBlobUpdateEvent {

    public int event_id;
    public int id;
    public float x, y;
    public float rect_x, rect_y;
    public float rect_width, rect_height;
    /**
     * stored by reference in update, so later changes the caller makes to this array show through
     * here.
     */
    public float[] outlines;
    public float dx;
    public float dy;

    public void init(int event_id,
            int id,
            float x, float y,
            float rect_x, float rect_y, float rect_width, float rect_height,
            float[] outlines,
            float dx, float dy) {
        // init adds nothing beyond update.
        update(event_id, id, x, y, rect_x, rect_y, rect_width, rect_height, outlines, dx, dy);
    }

    public void update(int event_id, int id,
            float x, float y,
            float rect_x, float rect_y, float rect_width, float rect_height,
            float[] outlines,
            float dx, float dy) {
        this.event_id = event_id;
        this.id = id;
        this.x = x; this.y = y;
        this.rect_x = rect_x; this.rect_y = rect_y;
        this.rect_width = rect_width; this.rect_height = rect_height;
        this.outlines = outlines;
        this.dx = dx; this.dy = dy;
    }

    public void release() {
        clear();
    }

    public void clear() {
        // a field set to -1 by update cannot be told apart from a cleared one.
        this.event_id = -1;
        this.id = -1;
        this.x = -1; this.y = -1;
        this.rect_x = -1; this.rect_y = -1;
        this.rect_width = -1; this.rect_height = -1;
        this.outlines = null;
        this.dx = -1; this.dy = -1;
    }
}
