package com.calbetra.attachment.dropbox;

import com.calbetra.attachment.dropbox.json.DropBoxDocument;
import com.calbetra.attachment.dropbox.json.DropBoxError;
import com.calbetra.attachment.dropbox.json.DropBoxPage;
import com.calbetra.services.logging.Loggable;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * JAX-RS client of the drop-box REST service, which keeps the documents that a phone sends under a
 * ticket until the program fetches them.
 * <ul>
 * <li>{@code POST <endpoint>/tickets}: a new ticket, in the response header {@code Drop-Box-Ticket}
 * (status 201 or 200);</li>
 * <li>{@code GET <endpoint>/tickets/<ticket>/toc?page=<n>}: page n (from 1) of the documents of the
 * ticket as a {@link DropBoxPage}; an expired ticket gives status 410 and the error code
 * {@value #TICKET_EXPIRED}, an unknown or damaged one status 404 and {@value #TICKET_CORRUPTED};</li>
 * <li>{@code GET <endpoint>/tickets/<ticket>/documents/<id>}: one document as a {@link DropBoxDocument}
 * with its content in base64.</li>
 * </ul>
 * The client is made on first use and closed by {@link #releaseResources()}.
 */
public class DropBoxRestfulService implements Serializable, Loggable {

	private static final long serialVersionUID = 1L;

	/** The response header that carries a new ticket. */
	public static final String TICKET_HEADER = "Drop-Box-Ticket";

	/** Error code of an expired ticket. */
	public static final String TICKET_EXPIRED = "TICKET_EXPIRED";

	/** Error code of an unknown or damaged ticket. */
	public static final String TICKET_CORRUPTED = "TICKET_CORRUPTED";

	/** JSON-B (Yasson); unknown properties are ignored. */
	private static final Jsonb JSON = JsonbBuilder.create();

	private final String endpointUrl;

	/**
	 * Not serialized. After deserialization it is null, and target() makes a new client.
	 */
	private transient Client client;

	public DropBoxRestfulService(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}

	/**
	 * Asks the service for a new ticket. The caller reads the header {@value #TICKET_HEADER} and
	 * closes the response.
	 */
	public Response requestTicket() throws DropBoxRestfulServiceException {
		final Response resp;
		try {
			// JAX-RS reports connection failures as RuntimeExceptions. These are turned into the
			// checked exception.
			resp = target().path("tickets").request(MediaType.APPLICATION_JSON).post(Entity.json("{}"));
		} catch (RuntimeException e) {
			throw new DropBoxRestfulServiceException(String.format("drop-box service %s not reachable: %s", endpointUrl, e.getMessage()), e);
		}
		// The response is closed before throwing, as the caller never gets it. On success the
		// caller owns it and must close it.
		if (resp.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
			final int status = resp.getStatus();
			resp.close();
			throw new DropBoxRestfulServiceException(String.format("drop-box service %s refused a new ticket (HTTP %s)", endpointUrl, status));
		}
		return resp;
	}

	/**
	 * Page {@code page} (from 1) of the documents of a ticket. An expired or damaged ticket gives a
	 * page whose {@link DropBoxPage#getError() error} holds {@link #getTicketExpiredCode()} or
	 * {@link #getTicketCorruptedCode()}; any other failure is thrown.
	 */
	public DropBoxPage getTocPage(String ticket, int page) throws DropBoxRestfulServiceException {
		checkTicket(ticket);
		final String body = get(target().path("tickets").path("{ticket}").path("toc").resolveTemplate("ticket", ticket)
				.queryParam("page", Math.max(1, page)), ticket, true);
		final DropBoxPage result = read(body, DropBoxPage.class);
		// Ticket errors come back inside the page for the caller to act on. Any other error code
		// is thrown.
		if (result.getError() != null && !isTicketError(result.getError())) {
			throw new DropBoxRestfulServiceException(String.format("drop-box service error for ticket %s: %s", ticket, result.getError()));
		}
		return result;
	}

	/** One document of a ticket, its content base64 encoded. */
	public DropBoxDocument getDropBoxDocument(String ticket, String id) throws DropBoxRestfulServiceException {
		checkTicket(ticket);
		if (id == null || id.isEmpty()) {
			throw new DropBoxRestfulServiceException("no document id");
		}
		final String body = get(target().path("tickets").path("{ticket}").path("documents").path("{id}")
				.resolveTemplate("ticket", ticket).resolveTemplate("id", id), ticket, false);
		final DropBoxDocument doc = read(body, DropBoxDocument.class);
		if (doc.getError() != null) {
			throw new DropBoxRestfulServiceException(String.format("drop-box service error for document %s of ticket %s: %s", id, ticket, doc.getError()));
		}
		if (doc.getContent() == null) {
			throw new DropBoxRestfulServiceException(String.format("document %s of ticket %s has no content", id, ticket));
		}
		return doc;
	}

	public String getTicketExpiredCode() {
		return TICKET_EXPIRED;
	}

	public String getTicketCorruptedCode() {
		return TICKET_CORRUPTED;
	}

	/** Closes the HTTP client; a later call makes a new one. */
	public synchronized void releaseResources() {
		if (client != null) {
			try {
				client.close();
			} catch (RuntimeException e) {
				// A failed close is only logged. The client is dropped either way.
				getLogger().log(Level.WARNING, String.format("%s#releaseResources: %s", getClass().getSimpleName(), e));
			}
			client = null;
		}
	}

	private synchronized WebTarget target() throws DropBoxRestfulServiceException {
		// Checked on every call; the URL is trimmed before use.
		if (endpointUrl == null || endpointUrl.trim().isEmpty()) {
			throw new DropBoxRestfulServiceException("no drop-box end-point configured (dropbox.rs.endpoint.url)");
		}
		if (client == null) {
			// Connect timeout 10 seconds, read timeout 60 seconds.
			client = ClientBuilder.newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
		}
		try {
			return client.target(endpointUrl.trim());
		} catch (RuntimeException e) {
			throw new DropBoxRestfulServiceException(String.format("bad drop-box end-point %s", endpointUrl), e);
		}
	}

	/**
	 * GETs a JSON body. A ticket error (expired, corrupted) is handed back as the body when
	 * {@code ticketErrorsAsBody}; any other unsuccessful answer is thrown.
	 */
	private String get(WebTarget target, String ticket, boolean ticketErrorsAsBody) throws DropBoxRestfulServiceException {
		final Response resp;
		try {
			resp = target.request(MediaType.APPLICATION_JSON).get();
		} catch (RuntimeException e) {
			throw new DropBoxRestfulServiceException(String.format("drop-box service %s not reachable: %s", endpointUrl, e.getMessage()), e);
		}
		try {
			// The body is read before the status is checked, so an error body can be handed back
			// or put into the message. Without an entity it is "".
			final String body = resp.hasEntity() ? resp.readEntity(String.class) : "";
			if (resp.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
				return body;
			}
			// Ticket errors arrive with status 410 or 404, so only the body's error code tells
			// them apart from other failures.
			if (ticketErrorsAsBody && !body.isEmpty()) {
				final DropBoxPage errorPage = readQuietly(body);
				if (errorPage != null && errorPage.getError() != null && isTicketError(errorPage.getError())) {
					return body;
				}
			}
			// This checked exception is not caught by the RuntimeException handler below and
			// reaches the caller as is.
			throw new DropBoxRestfulServiceException(String.format("drop-box service answered HTTP %s for ticket %s: %s", resp.getStatus(), ticket, body));
		} catch (RuntimeException e) {
			throw new DropBoxRestfulServiceException(String.format("drop-box service answer for ticket %s unreadable", ticket), e);
		} finally {
			// Closing in finally releases the connection on every path, including the returns
			// above.
			resp.close();
		}
	}

	private boolean isTicketError(DropBoxError error) {
		// The codes are compared ignoring case. A null code matches neither.
		return getTicketExpiredCode().equalsIgnoreCase(error.getCode()) || getTicketCorruptedCode().equalsIgnoreCase(error.getCode());
	}

	private static void checkTicket(String ticket) throws DropBoxRestfulServiceException {
		if (ticket == null || ticket.trim().isEmpty()) {
			throw new DropBoxRestfulServiceException("no drop-box ticket");
		}
	}

	private static <T> T read(String body, Class<T> type) throws DropBoxRestfulServiceException {
		try {
			final T value = JSON.fromJson(body, type);
			if (value == null) {
				// A body that binds to null counts as a failure, so callers never get null.
				throw new DropBoxRestfulServiceException(String.format("empty %s from drop-box service", type.getSimpleName()));
			}
			return value;
		} catch (DropBoxRestfulServiceException e) {
			// Rethrown as is, so its own message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new DropBoxRestfulServiceException(String.format("%s from drop-box service unreadable: %s", type.getSimpleName(), e.getMessage()), e);
		}
	}

	private static DropBoxPage readQuietly(String body) {
		// Bodies that are not JSON objects, such as HTML or plain text error pages, are not
		// parsed. Null means the HTTP error is thrown.
		if (!body.trim().startsWith("{")) {
			return null;
		}
		try {
			return JSON.fromJson(body, DropBoxPage.class);
		} catch (Exception e) {
			return null;
		}
	}
}
