package com.calbetra.attachment.dropbox.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the table of contents of a ticket:
 * {@code {"page": 1, "pageCount": 2, "documents": [...]}}, or {@code {"error": {...}}} when the
 * service rejects the ticket.
 */
public class DropBoxPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only when the service rejects the ticket. The page fields then stay 0.
	 */
	private DropBoxError error;
	/**
	 * 0 when the answer has no page.
	 */
	private int page;
	private int pageCount;
	/**
	 * Starts empty, so an answer without documents gives an empty list rather than null.
	 */
	private List<DropBoxTocPageEntry> documents = new ArrayList<>();

	public DropBoxError getError() {
		return error;
	}

	public void setError(DropBoxError error) {
		this.error = error;
	}

	/** The number of this page, counted from 1. */
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/** The number of pages of the ticket's table of contents. */
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<DropBoxTocPageEntry> getDocuments() {
		return documents;
	}

	public void setDocuments(List<DropBoxTocPageEntry> documents) {
		this.documents = documents;
	}
}
