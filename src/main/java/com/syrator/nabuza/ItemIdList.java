package com.syrator.nabuza;

import java.util.ArrayList;

/**
 * Records the most recently added id in index alongside the full list.
 */
public final class ItemIdList {
	
	private int index = 0;
	
	final ArrayList<Integer> ids = new ArrayList<Integer>();

	public final void add(final int _id) {
		index = _id;
		ids.add(index);
	}
	
	/**
	 * Removes every occurrence of the id, not just the first.
	 */
	public final void remove(final int _id) {
		// Walking backwards keeps the remaining indices valid after each removal.
		for ( int i = ids.size() - 1; i >= 0; --i ) {
			// remove(int) removes by position, not by value.
			if ( ids.get(i) == _id ) ids.remove(i);
		}
	}
}
