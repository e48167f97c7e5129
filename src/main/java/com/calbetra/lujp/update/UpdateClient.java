/*
 * Fetches an update descriptor as XML over HTTP with JAX-RS and decides whether it lists a version
 * newer than the running one. Each instance creates one client and reuses it for every fetch until
 * close releases it. Callers fetch with getUpdateDescriptor, pass the result with the current
 * version to checkForUpdate, and read the returned UpdateStatus.
 */
package com.calbetra.lujp.update;

import com.calbetra.lujp.update.jaxb.Entry;
import com.calbetra.lujp.update.jaxb.UpdateDescriptor;
import com.calbetra.services.logging.Loggable;

import java.util.Comparator;
import java.util.logging.Level;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;

public final class UpdateClient implements Loggable {
	private final String url;
	private final Client client;

	public UpdateClient(String url) {
		this.url = url;
		client = ClientBuilder.newClient();
	}

	public final String getUrl() {
		return url;
	}

	public final UpdateDescriptor getUpdateDescriptor() throws UpdateException {
		try {
			// The anonymous CacheControl subclass sets every directive in an instance initializer;
			// together they ask caches not to store, reuse or alter the response, so a fresh
			// descriptor is read each time.
			return getClient().target(getUrl()).request().accept(MediaType.APPLICATION_XML).cacheControl(new CacheControl() {
				{
					setNoCache(true);
					setPrivate(true);
					setNoStore(true);
					setNoTransform(true);
				}
			}).get(UpdateDescriptor.class);
		} catch (Exception e) {
			// Any failure, whether transport, HTTP status or XML unmarshalling, is logged and
			// rethrown as UpdateException with the same message and the original cause.
			getLogger().log(Level.SEVERE,
					String.format("%s#getUpdateDescriptor: error in obtaining update descriptor from:%s", getClass().getSimpleName(), getUrl()), e);
			throw new UpdateException(
					String.format("%s#getUpdateDescriptor: error in obtaining update descriptor from:%s", getClass().getSimpleName(), getUrl()), e);
		}
	}

	public final UpdateStatus checkForUpdate(String version, UpdateDescriptor descriptor) {
		UpdateStatus updateStatus = new UpdateStatus(version);
		Comparator<String> comparator = new VersionComparator();
		// Entries are scanned in document order and the first newer one wins, not the highest:
		// with current 1.2 and entries 1.3 then 2.0, newVersion becomes 1.3.
		for (Entry entry:descriptor.getEntries()) {
			// Testing for exactly -1 works because VersionComparator returns BigInteger.compareTo,
			// which gives only -1, 0 or 1; a malformed version makes this throw
			// IllegalArgumentException.
			if(comparator.compare(updateStatus.getCurrentVersion(), entry.getNewVersion()) == -1){
				updateStatus.setUpdateAvailable(true);
				updateStatus.setNewVersion(entry.getNewVersion());
				break;
			}
		}
		return updateStatus;
	}
	
	public final void close() {
		if (client != null)
			client.close();
	}

	// ---------------------------------- Getters & Setters
	// ------------------------------------------------------------
	private final Client getClient() {
		return client;
	}
}
