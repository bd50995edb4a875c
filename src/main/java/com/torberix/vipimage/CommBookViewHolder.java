/*
 * Wraps a CommBookView as a BookViewListener and adds no methods of its own.
 */
package com.torberix.vipimage;

class CommBookViewHolder implements BookViewListener {
	CommBookView view;

	CommBookViewHolder(CommBookView view) {
		this.view = view;
	}
}
