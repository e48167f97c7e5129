/*
 * Starts the web application when the Vaadin service starts: it sets application-wide
 * configuration, initializes the FK registry, opens the current-year database and registers the
 * bootstrap, session and UI listeners that carry this state. One persistence provider and one
 * cached thread pool are created per service and handed to every UI, and both are released when
 * the service is destroyed.
 */
package com.calbetra.lujp.webtop.app;

import com.calbetra.build.BuildInfo;
import com.calbetra.build.jaxb.svn.SvnModule;
import com.calbetra.fk.registry.Registry;
import com.calbetra.fk.registry.RegistryKey;
import com.calbetra.persistence.FilePersistenceProvider;
import com.calbetra.persistence.PersistenceException;
import com.calbetra.persistence.PersistenceProvider;
import com.calbetra.platform.PlatformSettings;
import com.calbetra.services.config.AppConfiguration;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.server.ServiceDestroyEvent;
import com.vaadin.flow.server.ServiceDestroyListener;
import com.vaadin.flow.server.ServiceInitEvent;
import com.vaadin.flow.server.VaadinServiceInitListener;
import com.vaadin.flow.server.VaadinServlet;
import com.vaadin.flow.server.Version;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public final class WebtopServiceListener
		implements VaadinServiceInitListener, ServiceDestroyListener, DbPropertiesProvider, Loggable {

	private static final long serialVersionUID = 5688389851674920430L;

	/**
	 * Set in initPersistenceProvider and shared by every UI of every session; it stays null until
	 * serviceInit reaches that call.
	 */
	private PersistenceProvider<?> persistenceProvider;
	
	/**
	 * Created with the listener, so it exists even when serviceInit fails early; it is only shut
	 * down in serviceDestroy.
	 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();

	@Override
	public void serviceInit(final ServiceInitEvent event) {
		// Registering this instance for destroy events is what lets serviceDestroy release the
		// provider and pool set up below.
		event.getSource().addServiceDestroyListener(this);
		getLogger().log(Level.INFO, String.format("%s#serviceInit: vaadin flow server version:%s",
				this.getClass().getSimpleName(), Version.getFullVersion()));
		getLogger().log(Level.INFO, String.format("%s#serviceInit: vaadin athmosphere version:%s",
				this.getClass().getSimpleName(), org.atmosphere.util.Version.getDotedVersion()));
		// With tax.period "2023" the name is "steuern.lu.2023 jP"; it goes into both the
		// configuration and the registry.
		final String applicationName = String.format("steuern.lu.%s jP", BuildInfo.getProperty("tax.period"));
		final AppConfiguration configService = new AppConfiguration();
		configService.getConfiguration().setProperty("application.name", applicationName);
		configService.getConfiguration().setProperty("app.tmp.folder", getTempFolder());
		try {
			// Register application properties in fk
			final Map<RegistryKey, Object> fkProperties = new HashMap<>();
			fkProperties.put(RegistryKey.APPLICATION_CREATION_DATE, BuildInfo.getBuildDate());
			fkProperties.put(RegistryKey.APPLICATION_VERSION, BuildInfo.getVersion());
			fkProperties.put(RegistryKey.APPLICATION_NAME, applicationName);
			PlatformSettings.setDesktop(false);
			Registry.init(fkProperties);
			getLogger().log(Level.INFO, String.format("%s#serviceInit: FK Registry initialized for Web",
					this.getClass().getSimpleName()));
		} catch (Exception e) {
			// A registry failure aborts service startup, so none of the listeners below are
			// registered.
			throw new RuntimeException(String.format("%s#serviceInit: failed to initialize FK Registry for Web",
					this.getClass().getSimpleName()), e);
		}

		// Must run before the UI listener is built, because that listener copies the provider
		// reference in its constructor; an exception here leaves serviceInit uncaught.
		initPersistenceProvider();

		// Register meta tag listener
		event.addBootstrapListener(new BootstrapMetaListener());

		// One instance handles both session init and destroy, and it shares the same configuration
		// object as the UI listener.
		final WebtopSessionListener sessionListener = new WebtopSessionListener(configService);
		event.getSource().addSessionInitListener(sessionListener);
		event.getSource().addSessionDestroyListener(sessionListener);

		event.getSource().addUIInitListener(new WebtopUIInitListener(persistenceProvider, configService,
				getExecutorService()));

		getLogger().log(Level.INFO, String.format("%s", buildVersionInfo()));
		getLogger().log(Level.INFO,
				String.format("%s#serviceInit: finished initializing vaadin service", this.getClass().getSimpleName()));
	}

	@Override
	public void serviceDestroy(final ServiceDestroyEvent serviceDestroyEvent) {
		if (persistenceProvider != null) {
			persistenceProvider.close();
		}
		if (getExecutorService() != null) {
			// shutdownNow interrupts running tasks instead of waiting for them to finish.
			getExecutorService().shutdownNow();
		}
	}

	private final void initPersistenceProvider() throws PersistenceException {
		persistenceProvider = new FilePersistenceProvider();
		persistenceProvider.init(getCurrentYearProperties());
	}

	private final ExecutorService getExecutorService() {
		return executorService;
	}

	private final String getTempFolder() {
		// Reads the container's temporary directory from the standard servlet context attribute;
		// it needs a current servlet, and toString fails if the attribute is absent.
		return VaadinServlet.getCurrent().getServletContext().getAttribute("javax.servlet.context.tempdir").toString();
	}

	private final String buildVersionInfo() {
		final StringBuilder builder = new StringBuilder();
		builder.append("\nBuild Version=").append(BuildInfo.getVersion()).append("\n");
		builder.append("Build Number=").append(BuildInfo.getBuildNumber()).append("\n");
		builder.append("Build Application Year=").append(BuildInfo.getProperty("tax.period")).append("\n");
		builder.append("Build Date=").append(BuildInfo.getBuildDate()).append("\n");
		// Each module adds one line such as "Module [Name=core] [Path=trunk/core] [Revision=123]".
		for (final SvnModule module : BuildInfo.getSvnInfo().getModules()) {
			builder.append("Module [Name=").append(module.getName()).append("]").append(
					" [Path=").append(module.getPath()).append("]").append(" [Revision=").append(module.getRevision())
					.append("]").append("\n");
		}
		return builder.toString();
	}

}
