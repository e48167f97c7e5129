/*
 * Creates one application service per Vaadin UI, authenticates the OS user in it and stores it in
 * the session's UI buffer under the UI id. The service uses the shared persistence provider and
 * executor, plus the session's in-memory file system unless the archiveOnDisk system property is
 * "true". When a UI detaches, its entry is removed; if no remaining service has the same browser
 * window name, that window's folder in the in-memory file system is deleted.
 */
package com.calbetra.lujp.webtop.app;

import com.calbetra.persistence.PersistenceProvider;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.DefaultApplicationService;
import com.calbetra.services.config.AppConfiguration;
import com.calbetra.services.data.UserMetadata;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.page.ExtendedClientDetails;
import com.vaadin.flow.server.UIInitEvent;
import com.vaadin.flow.server.UIInitListener;
import com.vaadin.flow.server.VaadinService;
import com.vaadin.flow.server.VaadinSession;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.stream.Collectors;

public final class WebtopUIInitListener implements UIInitListener, Loggable {

	private static final long serialVersionUID = -909001279957201914L;

	/**
	 * Shared by every UI of every session; this listener never closes it.
	 */
	private final PersistenceProvider<?> persistenceProvider;

	private final AppConfiguration configService;

	private final ExecutorService executorService;

	public WebtopUIInitListener(final PersistenceProvider<?> persistenceProvider, final AppConfiguration configService,
			final ExecutorService executorService) {
		this.persistenceProvider = persistenceProvider;
		this.configService = configService;
		this.executorService = executorService;
	}

	protected PersistenceProvider<?> getPersistenceProvider() {
		return this.persistenceProvider;
	}

	protected AppConfiguration getConfigService() {
		return configService;
	}

	@Override
	public void uiInit(final UIInitEvent event) {
		getLogger().log(Level.INFO, String.format("%s#uiInit: initializing new UI: %s",
				this.getClass().getSimpleName(), event.getUI().getUIId()));

		// The request locale replaces the session locale; when it is null the session keeps its
		// current locale.
		Locale locale = VaadinService.getCurrentRequest().getLocale();
		if (locale != null) {
			event.getUI().getSession().setLocale(locale);
			getLogger().log(Level.INFO, String.format("%s#uiInit: locale switched to the one from request:%s",
					this.getClass().getSimpleName(), locale));
		}
		getLogger().log(Level.INFO, String.format("%s#uiInit: working with locale:%s", this.getClass().getSimpleName(),
				event.getUI().getSession().getLocale()));
		ApplicationService applicationService = null;
		// Disk mode leaves out the session file system, while in-memory mode passes the Jimfs
		// instance created at session init.
		if (isArchiveOnDisk()) {
			applicationService = new DefaultApplicationService(getPersistenceProvider(), event.getUI().getSession().getLocale(),
					getConfigService(), getExecutorService());
			getLogger().log(Level.INFO,
					String.format("%s#uiInit: working with archive on disk", this.getClass().getSimpleName()));
		} else {
			applicationService = new DefaultApplicationService(getPersistenceProvider(), event.getUI().getSession().getLocale(),
					getConfigService(), getExecutorService(), getSessionFileSystem(event.getUI().getSession()));
			getLogger().log(Level.INFO,
					String.format("%s#uiInit: working with archive in memory", this.getClass().getSimpleName()));
		}
		
		authenticateUser(applicationService);
		// putIfAbsent keeps an existing entry if the same UI id is already registered.
		getUiBuffer(event.getUI().getSession()).putIfAbsent(event.getUI().getUIId(), applicationService);

		getLogger().log(Level.INFO, String.format("%s#uiInit: registered new application service for UI:%s",
				this.getClass().getSimpleName(), event.getUI().getUIId()));

		event.getUI().addDetachListener((evt) -> {
			// This UI is removed first so that its own service is not counted in the scan below.
			getUiBuffer(evt.getSession()).remove(evt.getUI().getUIId());
			final ExtendedClientDetails extendedClientDetails = evt.getUI().getInternals()
					.getExtendedClientDetails();
			try {
				// files of a browser tab are only removed when no other UI still uses that tab
				boolean usedByOtherUi = false;
				for (Map.Entry<Integer, ApplicationService> entry : getUiBuffer(evt.getSession()).entrySet()) {
					// If any remaining service reports the same window name, the folder is kept
					// for that service.
					if (extendedClientDetails.getWindowName().equals(entry.getValue().getWindowName())) {
						usedByOtherUi = true;
						break;
					}
				}
				if (!usedByOtherUi && getSessionFileSystem(evt.getSession()) != null && Files
						.exists(getSessionFileSystem(evt.getSession()).getPath(extendedClientDetails.getWindowName()))) {
					final Path rootPath = getSessionFileSystem(evt.getSession())
							.getPath(extendedClientDetails.getWindowName());
					// Reverse path order puts children before their parent, for example "/w/a/f"
					// before "/w/a" before "/w", so each directory is empty when it is deleted.
					final List<Path> allPaths = Files.walk(rootPath).sorted(Comparator.reverseOrder())
							.collect(Collectors.toList());
					getLogger().log(Level.INFO, String.format("#onUIDetach: clean files for browser tab:%s",
							extendedClientDetails.getWindowName()));
					for (Path path : allPaths) {
						Files.deleteIfExists(path);
					}
				}
			} catch (Exception ex) {
				// The details are null when the UI never fetched them.
				getLogger().log(Level.WARNING, String.format("#onUIDetach: cannot clean files for browser tab:%s",
						extendedClientDetails != null ? extendedClientDetails.getWindowName() : null), ex);

			}
		});
		getLogger().log(Level.INFO,
				String.format("%s#uiInit: pushmode:%s , pushtransport:%s", this.getClass().getSimpleName(),
						event.getUI().getPushConfiguration().getPushMode(),
						event.getUI().getPushConfiguration().getTransport()));
		getLogger().log(Level.INFO, String.format("%s#uiInit: finished initializing UI with id: %s",
				this.getClass().getSimpleName(), event.getUI().getUIId()));

	}

	private final ExecutorService getExecutorService() {
		return this.executorService;
	}
	
	/**
	 * Builds user metadata for the OS user with creation and access times set to now,
	 * authenticates it, then reads back the current user. It sets that user's default storage
	 * location name from "taxcase.default.locationname", initializes the tax case locations and
	 * saves the user. Exceptions are caught and logged, so the UI still starts without an
	 * authenticated user.
	 */
	private final void authenticateUser(final ApplicationService appService) {
		try {
			String user = getEnvironmentUser();
			if (user != null) {
				UserMetadata userMetadata = new UserMetadata();
				userMetadata.setCreationDate(OffsetDateTime.now());
				userMetadata.setLastAccessDate(OffsetDateTime.now());
				userMetadata.setUserName(user);
				if (appService != null) {
					appService.authenticate(userMetadata);
					//Set current defaultProductStorageLocationName to user preferences
					userMetadata = (UserMetadata) appService.getCurrentUser().get().getUser();
					userMetadata.getUserPreferences().setDefaultProductStorageLocationName(
							this.configService.getConfiguration().getString("taxcase.default.locationname"));
					userMetadata.getUserPreferences().initTaxCasesLocation();							
					appService.updateUser(userMetadata);					
				}				
				getLogger().log(Level.INFO, String.format("%s#uiInit: authenticated user:%s",
						this.getClass().getSimpleName(), userMetadata.getUserName()));
			} else {
				getLogger().log(Level.SEVERE, String.format("%s#uiInit: failed to obtain environment user",
						this.getClass().getSimpleName()));
			}
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, String.format("%s#uiInit: failed to determine current user",
					this.getClass().getSimpleName()), e);
		}
	}

	private final String getEnvironmentUser() {
		return System.getProperty("user.name");
	}

	private final Map<Integer, ApplicationService> getUiBuffer(final VaadinSession session) {
		// Reads the map stored at session init under "UI_BUFFER"; it is null if that attribute was
		// never set or has already been cleared.
		return (Map<Integer, ApplicationService>) session.getAttribute("UI_BUFFER");

	}
	
	/**
	 * Only a value equal to "true", ignoring case, turns on disk mode: "TRUE" does, while "yes" or
	 * an unset property does not.
	 */
	private final boolean isArchiveOnDisk() {
		boolean archiveOnDisk = false;
		String archiveOnDiskParam = System.getProperty("archiveOnDisk");
		if (archiveOnDiskParam != null && !archiveOnDiskParam.isEmpty() && "true".equalsIgnoreCase(archiveOnDiskParam)) {
			archiveOnDisk = true;
		}
		return archiveOnDisk;
	}
	
	private final FileSystem getSessionFileSystem(final VaadinSession session) {
		// Returns null after session destroy clears the attribute, and the detach listener checks
		// for that before use.
		return session.getAttribute(FileSystem.class);
	}

}
