package cvc.util;

import com.bigbrowncupboard.util.RectangleF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// used for intersected blob code
public class RectGroup extends ArrayList<RectangleF> implements List<RectangleF> {

	private static final long serialVersionUID = 1L;

	private RectangleF super_rect; // cache for blob generate

	public RectGroup(RectangleF rect) {
		super();
		add(rect);
	}

	public RectGroup() {
		super();
	}


	@Override
	public boolean addAll(Collection<? extends RectangleF> c) {
		return super.addAll(c);
	}

	@Override
	public boolean add(RectangleF r) {
		return super.add(r);
	}

	@Override
	public void clear() {
		super.clear();
	}

	/**
	 * Recomputed on every call, returning null for an empty group. The first rect is cloned so the
	 * union never changes a member.
	 */
	public RectangleF getSuperRect() {

		super_rect = null;
		for(RectangleF r : this) {
			if(super_rect == null) {
				super_rect = r.clone();
			} else {
				super_rect.unionSet(r);
			}
		}
		return super_rect;
	}

	/**
	 * Appends to the given list, or to a new one when ids is null.
	 */
	public ArrayList<Integer> getIds(ArrayList<Integer> ids){    
		if(ids == null) ids = new ArrayList<Integer>();      
		for(RectangleF r: this){
			ids.add(r.id);
		}
		return ids;
	}


	public boolean intersects(RectangleF rect) {
		// test if given rectangle intersects with any rect in group

		for(RectangleF r:this) {
			if(rect.intersects(r)) {
				return true;
			}
		}
		return false;
	}




	// uses brute force algorithm to classify rects into groups based on pairwise intersection testing
	public List<RectGroup> getGroups() {

		// Result is the connected components under pairwise intersection, with each rect in
		// exactly one group. A rect touching several groups merges them all. Cost is O(n²).
		List<RectGroup> groups = new ArrayList<RectGroup>(); // list of rects

		for(RectangleF r : this) {
			// find groups that intersect with this one

			List<RectGroup> newGroupings = new ArrayList<RectGroup>();    
			for(RectGroup group:groups) {
				if( group.intersects(r) ) {
					newGroupings.add(group);
				}
			}

			// create concat all the old lists and add the new rect
			RectGroup newGroup = new RectGroup(r);

			for(List<RectangleF> oldGroup : newGroupings) {              
				groups.remove(oldGroup);
				newGroup.addAll(oldGroup); 
			}
			groups.add(newGroup);
		}

		return groups;
	}
}
