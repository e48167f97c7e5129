/*
 * Integration tests that boot the whole application through AppTestSupport and drive it with
 * Karibu's server-side locators, without a browser. One test checks the first screen, the
 * logged-in user, the database file and the meta tags of the bootstrap page. The other checks that
 * services are kept per UI id in the session and are replaced when the page reloads.
 * AppTestSupport.stop runs after each test so that the next start begins fresh.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.csmngr.CaseManagerView;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.BootstrapPageResponse;
import com.vaadin.flow.server.VaadinRequest;
import com.vaadin.flow.server.VaadinResponse;
import com.vaadin.flow.server.VaadinService;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.component.grid.Grid;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jsoup.nodes.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The program starts: the case manager shows its empty grid, the OS user is logged in, the
 * database file is created under user.data, and each UI has its own services.
 */
class StartTest {

	@AfterEach
	void stop() {
		// Runs after every test, failed ones included, so the next test finds no UI or session
		// left over.
		AppTestSupport.stop();
	}

	@Test
	void startShowsCaseManagerWithOsUserAndCreatesDatabase() throws Exception {
		// start returns the user.data directory the application was given; the database path
		// checked below is resolved against it.
		final Path userData = AppTestSupport.start();
		UI.getCurrent().navigate("");
		_get(MainLayout.class);
		_get(CaseManagerView.class);
		final Grid<?> grid = _get(Grid.class, spec -> spec.withId("csmngr-grid"));
		// An unfiltered Query counts all rows, so zero means the new database holds no cases.
		assertEquals(0, grid.getDataProvider().size(new com.vaadin.flow.data.provider.Query<>()));
		assertEquals(System.getProperty("user.name"),
				Services.getInstance().getCurrentUser().get().getUser().getUserName());
		assertTrue(Files.exists(userData.resolve(".lujp2021.db").resolve("lujp.mv.db")));
		// the page names the settings of a web app saved to a phone's home screen
		final Document page = Document.createShell("");
		// modifyBootstrapPage runs the registered bootstrap listeners on an empty shell, so the
		// meta tags asserted below can only have come from the application's listeners.
		VaadinService.getCurrent().modifyBootstrapPage(new BootstrapPageResponse(VaadinRequest.getCurrent(),
				VaadinSession.getCurrent(), VaadinResponse.getCurrent(), page, UI.getCurrent(), null));
		assertEquals("yes", page.head().select("meta[name=apple-mobile-web-app-capable]").attr("content"));
		assertEquals("black", page.head().select("meta[name=apple-mobile-web-app-status-bar-style]").attr("content"));
	}

	@Test
	void eachUiHasItsOwnServicesAndLosesThemOnDetach() throws Exception {
		AppTestSupport.start();
		final ApplicationService first = Services.getInstance();
		assertSame(first, Services.forUI(UI.getCurrent().getUIId()));
		// a tab that closes before it sent its client details
		UI.getCurrent().getInternals().setExtendedClientDetails(null);
		// The reload builds a new UI, which must get new services even though the old UI never
		// sent its client details.
		UI.getCurrent().getPage().reload();
		assertNotSame(first, Services.getInstance());
		// UI_BUFFER is the session attribute that maps UI ids to their services; after the reload
		// it must hold only the new UI, which means the detached UI's entry was removed.
		final java.util.Map<?, ?> buffer = (java.util.Map<?, ?>) VaadinSession.getCurrent().getAttribute("UI_BUFFER");
		assertEquals(java.util.Map.of(UI.getCurrent().getUIId(), Services.getInstance()), buffer);
		// An id with no entry throws rather than creating services on demand.
		assertThrows(IllegalStateException.class, () -> Services.forUI(UI.getCurrent().getUIId() + 1));
	}
}
