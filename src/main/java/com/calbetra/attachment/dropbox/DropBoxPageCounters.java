package com.calbetra.attachment.dropbox;

import java.io.Serializable;

/**
 * Walks the pages of a ticket's table of contents: the current page starts at 1, the page count is
 * 0 until a page has reported it, so that a loop
 * {@code do { fetch(getCurrentPage()) ... } while (incrementCurrentPage() <= getPageCount())} fetches
 * the first page once and then every further page.
 */
public class DropBoxPageCounters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Pages count from 1, the same as the service's page parameter.
	 */
	private int currentPage = 1;
	private int pageCount;

	public int getCurrentPage() {
		return currentPage;
	}

	/** Moves to the next page and returns its number. */
	public int incrementCurrentPage() {
		return ++currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		// A negative count is stored as 0, so the paging loop stops after the first page.
		this.pageCount = Math.max(0, pageCount);
	}
}
