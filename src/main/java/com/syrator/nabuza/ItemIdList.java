package com.syrator.nabuza;

import java.util.ArrayList;

/**
 * Records the most recently added id in index alongside the full list.
 */
public final class ItemIdList {
	
	private int index = 0;
	
	final ArrayList<Integer> items = new ArrayList<Integer>();

	public final void addItem(final int _id) {
		index = _id;
		items.add(index);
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
