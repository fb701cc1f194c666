package com.syrator.nabuza;

import java.util.ArrayList;

/**
 * Records the most recently added id in lastAddedId alongside the full list.
 */
public final class ItemIdList {
	
	private int lastAddedId = 0;
	
	final ArrayList<Integer> items = new ArrayList<Integer>();

	public final void addItem(final int _id) {
		lastAddedId = _id;
		items.add(lastAddedId);
	}
	
	/**
	 * Removes every occurrence of the id, not just the first.
	 */
	public final void removeItem(final int _id) {
		// Walking backwards keeps the remaining indices valid after each removal.
		for ( int i = items.size() - 1; i >= 0; --i ) {
			// remove(int) removes by position, not by value.
			if ( items.get(i) == _id ) items.remove(i);
		}
	}
}
