package com.calbetra.lujp;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.mock.MockVaadinServlet;
import com.vaadin.flow.component.UI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Starts the program's real routes, services and listeners without a browser, over a database in
 * a temporary user.data folder.
 */
final class AppTestSupport {

	/**
	 * Scanned once and shared by every start.
	 */
	static final Routes ROUTES = new Routes().autoDiscoverViews("com.calbetra");

	private AppTestSupport() {
	}

	/** Starts the program with a fresh user.data folder, which it returns. */
	static Path start() throws Exception {
		return start(Files.createTempDirectory("lujp-data"));
	}

	/** Starts the program over the given user.data folder (again, to simulate a restart). */
	static Path start(Path userData) throws Exception {
		// Set before MockVaadin.setup, so the starting program sees this folder.
		System.setProperty("user.data", userData.toString());
		MockVaadin.setup(UI::new, new MockVaadinServlet(ROUTES) {
			private static final long serialVersionUID = 1L;

			@Override
			public void init(ServletConfig config) throws ServletException {
				// A servlet container sets this attribute, and the mock servlet does not, so it
				// points into user.data. The tmp folder is not created here.
				config.getServletContext().setAttribute("javax.servlet.context.tempdir",
						userData.resolve("tmp").toFile());
				super.init(config);
			}

			@Override
			protected com.vaadin.flow.function.DeploymentConfiguration createDeploymentConfiguration(
					Properties initParameters) {
				// Makes Vaadin use A for translations, so getTranslation returns bundle texts in
				// tests.
				initParameters.setProperty("i18n.provider", "com.calbetra.services.i18n.A");
				return super.createDeploymentConfiguration(initParameters);
			}
		});
		return userData;
	}

	static void stop() {
		// Tears down the UI and session. The user.data folder stays, so start(Path) can resume
		// over it.
		MockVaadin.tearDown();
	}
}
