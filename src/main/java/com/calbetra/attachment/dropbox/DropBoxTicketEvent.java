package com.calbetra.attachment.dropbox;

import java.io.Serializable;
import java.util.Optional;

/**
 * A drop-box ticket handed out by the service; kept with the view until it is paired with a
 * category, and fit to be posted on the event bus.
 */
public class DropBoxTicketEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String ticket;

	public DropBoxTicketEvent(String ticket) {
		// Stored as given. Only getTicket trims it and treats blank as absent.
		this.ticket = ticket;
	}

	/** The ticket, empty when none (or a blank one) was given. */
	public Optional<String> getTicket() {
		return ticket == null || ticket.trim().isEmpty() ? Optional.empty() : Optional.of(ticket.trim());
	}

	@Override
	public String toString() {
		// Shows the raw value, untrimmed and possibly null.
		return String.format("%s[%s]", getClass().getSimpleName(), ticket);
	}
}
