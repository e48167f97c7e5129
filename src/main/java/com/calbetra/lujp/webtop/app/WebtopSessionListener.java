/*
 * Prepares per-session state when a Vaadin session starts and clears it when the session ends.
 * Each session gets a map from UI id to application service, an in-memory Unix file system, and
 * the product list from the previous year's database, which is opened, read and closed during
 * init. The attribute keys must match the ones read by the UI init listener: the "UI_BUFFER" name
 * and the FileSystem class key.
 */
package com.calbetra.lujp.webtop.app;

import com.google.common.jimfs.Configuration;
import com.google.common.jimfs.Jimfs;
import com.calbetra.persistence.FilePersistenceProvider;
import com.calbetra.persistence.PersistenceProvider;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.DefaultApplicationService;
import com.calbetra.services.config.AppConfiguration;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.User;
import com.calbetra.services.data.UserPreferences;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.server.ServiceException;
import com.vaadin.flow.server.SessionDestroyEvent;
import com.vaadin.flow.server.SessionDestroyListener;
import com.vaadin.flow.server.SessionInitEvent;
import com.vaadin.flow.server.SessionInitListener;
import com.vaadin.flow.server.VaadinSession;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

public final class WebtopSessionListener implements SessionInitListener, SessionDestroyListener, Loggable, DbPropertiesProvider {

	private static final long serialVersionUID = 8016267806560136995L;

	/**
	 * This literal must equal the string that WebtopUIInitListener uses in getUiBuffer, or that
	 * lookup returns null.
	 */
	final String uiBufferAttribute = "UI_BUFFER";
	
	private final AppConfiguration configService;
	

	public WebtopSessionListener(AppConfiguration configService) {
		this.configService = configService;
	}
	
	@Override
	public void sessionInit(final SessionInitEvent event) throws ServiceException {
		// The map is concurrent and keyed by UI id because UIs of one session are added and
		// removed as they attach and detach.
		event.getSession().setAttribute(uiBufferAttribute, new ConcurrentSkipListMap<Integer, ApplicationService>());
		// Because the working directory is "/", a relative path such as a browser window name
		// resolves against the root of this file system.
		event.getSession().setAttribute(FileSystem.class, Jimfs.newFileSystem(Configuration.unix().toBuilder()
				.setMaxCacheSize(0).setWorkingDirectory("/").build()));
		// A negative interval means the HTTP session never times out, which matches
		// closeIdleSessions=false on the servlet.
		event.getSession().getSession().setMaxInactiveInterval(-1);
		getLogger().log(Level.INFO,
				String.format("%s#sessionInit: session set never to expire", this.getClass().getSimpleName()));
		List<ProductMetadata> previousYearProducts = loadPreviousYearProducts (event.getSession());
		// The value stored under the List class key is null when no previous-year data could be
		// read.
		event.getSession().setAttribute(List.class, previousYearProducts);
	}

	@Override
	public void sessionDestroy(final SessionDestroyEvent event) {
		if(event.getSession()!=null) {
			// Clearing the attributes drops the references to the services and the in-memory file
			// system before the HTTP session is invalidated.
			event.getSession().setAttribute(uiBufferAttribute, null);
			event.getSession().setAttribute(FileSystem.class, null);
			event.getSession().setAttribute(List.class, null);
		}			
		if (event.getSession() != null && event.getSession().getSession() != null) {
			try {
				event.getSession().getSession().invalidate();
			} catch (IllegalStateException e) {
				// this happens when we call `event.getSession().getSession().invalidate()` on a session
				// that has already been invalidated
			}
		}
		getLogger().log(Level.INFO,
				String.format("%s#sessionDestroy: session destroyed", this.getClass().getSimpleName()));
	}
	
	/**
	 * Looks up the user named by the user.name system property in the previous-year service and,
	 * if found, passes it to addUser with false. The caller then checks getCurrentUser itself,
	 * because any exception here is only logged.
	 */
	private final void addUserToPreviousYear(final ApplicationService previousYearApplicationService) {
		try {
			String user = System.getProperty("user.name");
			if (user != null && previousYearApplicationService != null) {
				Optional<User> previousYearUser = previousYearApplicationService.findUser(user);
				if (previousYearUser.isPresent()) {
					previousYearApplicationService.addUser(previousYearUser.get(), false);
				}
			} else {
				getLogger().log(Level.WARNING,
						String.format(
								"%s#addUserToPreviousYearApplicationService: user not present in the environment => cannot add user to previous year application service",
								this.getClass().getSimpleName()));
			}
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, String.format(
					"%s#addUserToPreviousYearApplicationService: failed to add an user to the previous year application service",
					this.getClass().getSimpleName()), e);
		}

	}
	
	/**
	 * Returns the previous year's products, with missing locations filled from that year's user
	 * preferences. It returns null when the database is missing, no user is current or an error
	 * occurs. The finally block closes the database whenever it was opened, so it is held only
	 * during session init.
	 */
	@SuppressWarnings("unchecked")
	private List<ProductMetadata> loadPreviousYearProducts(final VaadinSession session) {
		
		List<ProductMetadata> products = null;
		PersistenceProvider<?> previousYearProvider  = openPreviousYearDatabase();
		try {
		
		  if (previousYearProvider != null) {
		  	getLogger()
		  			.log(Level.INFO, String.format("%s#sessionInit: previous year database found", this.getClass().getSimpleName()));
		  	// No executor is passed here, unlike the services built for each UI.
		  	final ApplicationService previousYearService = new DefaultApplicationService(previousYearProvider, session.getLocale(), this.configService, null);
		  	addUserToPreviousYear(previousYearService);
		  	if (previousYearService.getCurrentUser().isPresent()) {
		  		getLogger()
		  				.log(Level.INFO, String.format("%s#sessionInit: previous year user found", this.getClass().getSimpleName()));
					// Offset 0 with a limit of Integer.MAX_VALUE requests all products in one
					// list.
					products = previousYearService.getProducts(0, Integer.MAX_VALUE,
							null, null).collect(Collectors.toList());
					UserPreferences userPreferences = previousYearService.getCurrentUser().get().getUser()
							.getUserPreferences();
		  		// The list is assigned before this loop, so an exception here still returns it
		  		// with only some of the locations set.
		  		products.forEach(product-> {
		  			//Set Previous year default location when the product metadata has no stored location
		  			if (!product.getLocation().isPresent()) {
		  				product.setLocation(userPreferences.getProductStorageLocation());
		  			}
		  		});
		  	} else {
					getLogger().log(Level.WARNING,
							String.format("%s#sessionInit: no user found for previous year", this.getClass().getSimpleName()));
				}
		  } else {
		  	getLogger()
		  			.log(Level.WARNING, String.format("%s#sessionInit: previous year database not found", this.getClass().getSimpleName()));
		  }	
		} catch (Exception e) {
			getLogger().log(Level.SEVERE,
					String.format("%s#sessionInit: error when trying to obtain previous year data",
							this.getClass().getSimpleName()), e);
		} finally {
			if (previousYearProvider != null) {
				getLogger().log(Level.WARNING,
						String.format("%s#sessionInit: closing previous year database", this.getClass().getSimpleName()));
				previousYearProvider.close();
				previousYearProvider = null;
			}
		}
		return products;
		
	}
	
	/**
	 * Returns an open read-only provider for the previous-year file, or null when the file is
	 * absent or init throws; checking that the file exists first keeps init from being called on a
	 * missing path.
	 */
	private final PersistenceProvider<?> openPreviousYearDatabase() {
		PersistenceProvider<?> previousYearProvider  = null;
		try {
			Properties appProperties = getPreviousYearProperties();
			Path prevYearDbFile = Paths.get(appProperties.getProperty("filePath"));
			if (Files.exists(prevYearDbFile)) {
				previousYearProvider = new FilePersistenceProvider();
				previousYearProvider.init(appProperties);
			} else {
				getLogger().log(Level.WARNING,
						String.format(
								"%s#initPersistenceProviderForPreviousYear: previous year database file not found => cannot initialize the persistence provider for previous year:%s",
								this.getClass().getSimpleName(), appProperties.getProperty("filePath")));
			}
		} catch (Exception e) {
			getLogger().log(Level.SEVERE,
					String.format(
							"%s#initPersistenceProviderForPreviousYear: error when trying to initialize the persistence provider for previous year",
							this.getClass().getSimpleName()),
					e);
		}
		return previousYearProvider;
	}
	
	

}
