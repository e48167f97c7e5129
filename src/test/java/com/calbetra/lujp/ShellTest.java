/*
 * Tests the shell around the wizard: the avatar menu's dialogs, logout, the update check, closing
 * from the desktop host, and error notifications. Each test starts the app itself, because one
 * test needs the user data folder that start returns and restarts on it, and others first point
 * the update check at a local HTTP server set up by feed. stop tears down both the app and that
 * server. menu opens the avatar's context menu by replaying the browser's before-open event. js
 * drains the JavaScript the server queued for the browser. await pumps the UI queue so that
 * results from background threads become visible.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.component.tabs.IFPaginatedTabs;
import com.calbetra.component.unloadobserver.IFBeforeUnload;
import com.calbetra.lujp.ui.layout.navigation.AppBar;
import com.calbetra.lujp.ui.views.About;
import com.calbetra.lujp.ui.views.ExitCaseView;
import com.calbetra.lujp.ui.views.LogoutView;
import com.calbetra.lujp.ui.views.Settings;
import com.calbetra.lujp.ui.views.Support;
import com.calbetra.lujp.update.UpdateApplicationView;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.UserPreferences;
import com.github.mvysny.kaributesting.v10.ContextMenuKt;
import com.github.mvysny.kaributesting.v10.ElementUtilsKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.internal.PendingJavaScriptInvocation;
import com.vaadin.flow.component.textfield.IntegerField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.server.ErrorEvent;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.server.WrappedSession;
import com.sun.net.httpserver.HttpServer;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The app bar's dialogs (About, Support, Settings), logout, the update check on entering the case
 * manager, closing the window through the desktop host and the error notification.
 */
class ShellTest {

	/**
	 * Set only by feed and stopped with a zero delay after each test. A test that stops the server
	 * itself sets this to null so that stop skips it.
	 */
	private HttpServer server;

	@AfterEach
	void stop() {
		AppTestSupport.stop();
		if (server != null) {
			server.stop(0);
		}
	}

	/** Opens the avatar's menu as the browser does on a click (the menu joins the UI) and clicks an item. */
	static void menu(String key) {
		final Component avatar = _get(AppBar.class).getAvatar();
		final JsonObject data = Json.createObject();
		data.put("event.detail", Json.createObject());
		ElementUtilsKt._fireDomEvent(avatar.getElement(), new DomEvent(avatar.getElement(), "vaadin-context-menu-before-open", data));
		MockVaadin.clientRoundtrip();
		// Only the menu whose target is the avatar is taken, since other context menus may exist
		// in the UI. The item caption is the translation of the given key.
		ContextMenuKt._clickItemWithCaption(_get(ContextMenu.class, spec -> spec.withPredicate(m -> m.getTarget() == avatar)),
				UI.getCurrent().getTranslation(key));
	}

	/** Whether the server asked the browser to run a script containing the given text since the last call. */
	static boolean js(String script) {
		// Runs the tasks scheduled before the client response first. Invocations queued from those
		// tasks are then included in the dump, which also clears the list.
		UI.getCurrent().getInternals().getStateTree().runExecutionsBeforeClientResponse();
		return UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations().stream()
				.anyMatch(i -> i.getInvocation().getExpression().contains(script));
	}

	static String texts(Component root) {
		// Joins the texts with "|", so a contains check can search all the lines at once.
		return _find(root, Span.class).stream().map(Span::getText).collect(Collectors.joining("|"));
	}

	/** Runs the UI's pending access tasks until the condition holds (background tasks report through them). */
	static void await(Supplier<Boolean> condition) throws InterruptedException {
		// Polls up to 200 times with 25 ms pauses, about five seconds. runUIQueue runs the tasks
		// that background threads handed to the UI. The final assertion fails if the condition
		// never held.
		for (int i = 0; i < 200 && !condition.get(); i++) {
			Thread.sleep(25);
			MockVaadin.runUIQueue();
		}
		assertTrue(condition.get());
	}

	@Test
	void aboutShowsBuildInfoWithSortableModulesAndOkCloses() throws Exception {
		AppTestSupport.start();
		menu("about.dialog.header");
		final About about = _get(About.class);
		final String lines = texts(about);
		// The lines are passed as the failure message, so a failing run shows what the dialog
		// printed.
		assertTrue(lines.contains("Version: 21.1.0") && lines.contains("Build-Nummer: 1")
				&& lines.contains("Steuerperiode: 2021") && lines.contains("Build-Datum: "), lines);
		@SuppressWarnings("unchecked")
		final Grid<Object> modules = _get(about, Grid.class);
		assertEquals(3, GridKt._size(modules));
		assertTrue(modules.getColumns().stream().allMatch(Grid.Column::isSortable));
		// After a descending sort on the first column, "003_app" is expected in the first of the
		// three rows.
		modules.sort(GridSortOrder.desc(modules.getColumns().get(0)).build());
		assertEquals(List.of("003_app", "lujp/2021/003_app", "1"), GridKt._getFormattedRow(modules, 0));
		_click(_get(about, Button.class, spec -> spec.withCaption("Schliessen")));
		assertFalse(about.isOpened());
	}

	@Test
	void supportShowsSupportTextAndOkCloses() throws Exception {
		AppTestSupport.start();
		menu("support.dialog.header");
		final Support support = _get(Support.class);
		assertTrue(_get(support, Html.class).getInnerHtml().contains("Dienststelle Steuern des Kantons Luzern"));
		_click(_get(support, Button.class, spec -> spec.withCaption("Schliessen")));
		assertFalse(support.isOpened());
	}

	@Test
	void settingsStoreFolderAndProxyForTheNextStartAndCancelDropsChanges() throws Exception {
		// start returns the user data folder, which is reused below to restart the same
		// installation.
		final Path userData = AppTestSupport.start();
		final Path folder = Files.createDirectories(userData.resolve("Fälle"));
		menu("settings.dialog.title");
		Settings settings = _get(Settings.class);
		final Button choose = _get(settings, Button.class, spec -> spec.withId("taxCasesPathBtn"));
		// Choosing a folder disables the button and asks the host to run selectTaxCasesPath. The
		// button stays disabled until the host answers.
		_click(choose);
		assertFalse(choose.isEnabled());
		assertTrue(js("selectTaxCasesPath($0, $1)"));
		// the host's folder dialog answers
		settings.setTaxCasesPath(folder.toString());
		assertTrue(choose.isEnabled());
		// The proxy settings are on the second tab, index 1.
		_get(settings, IFPaginatedTabs.class).setSelectedIndex(1);
		_setValue(_get(settings, Checkbox.class), true);
		_setValue(_get(settings, TextField.class, spec -> spec.withCaption("Adresse (Host)")), "proxy.example.test");
		_setValue(_get(settings, IntegerField.class), 3128);
		_click(_get(settings, Button.class, spec -> spec.withCaption("Speichern")));
		assertFalse(settings.isOpened());

		// Restarting on the same user data shows that Speichern wrote the preferences to disk.
		AppTestSupport.stop();
		AppTestSupport.start(userData);
		final UserPreferences saved = Services.getInstance().getCurrentUser().get().getUser().getUserPreferences();
		assertEquals(folder.toString(), saved.getProductStorageLocation());
		assertTrue(saved.isUseProxy());
		assertEquals("proxy.example.test", saved.getProxyHost());
		assertEquals(3128, saved.getProxyPort());

		menu("settings.dialog.title");
		settings = _get(Settings.class);
		_get(settings, IFPaginatedTabs.class).setSelectedIndex(1);
		_setValue(_get(settings, Checkbox.class), false);
		// Cancelling drops the unchecked box, so the preferences read after the restart keep the
		// proxy on.
		_click(_get(settings, Button.class, spec -> spec.withCaption("Abbrechen")));
		assertFalse(settings.isOpened());
		assertTrue(saved.isUseProxy());
		assertEquals("proxy.example.test", saved.getProxyHost());
	}

	@Test
	void proxyHostAndPortAreRequiredWhileOnAndClearedWhenOff() throws Exception {
		AppTestSupport.start();
		menu("settings.dialog.title");
		final Settings settings = _get(Settings.class);
		_get(settings, IFPaginatedTabs.class).setSelectedIndex(1);
		final Checkbox useProxy = _get(settings, Checkbox.class);
		final TextField host = _get(settings, TextField.class, spec -> spec.withCaption("Adresse (Host)"));
		final IntegerField port = _get(settings, IntegerField.class);
		_setValue(useProxy, true);
		// Turning the proxy on makes host and port required.
		assertTrue(host.isRequired() && port.isRequiredIndicatorVisible());
		_setValue(host, "proxy.example.test");
		_setValue(port, 8080);
		_setValue(useProxy, false);
		// Turning the proxy off removes the requirement and clears both fields: the host to an
		// empty string and the port to null.
		assertFalse(host.isRequired() || port.isRequiredIndicatorVisible());
		assertEquals("", host.getValue());
		assertEquals(null, port.getValue());
	}

	@Test
	void logoutEndsTheSessionAndGoesToTheSignInServicesLogout() throws Exception {
		AppTestSupport.start();
		// with a case open, the main layout keeps the UI's services as it detaches
		WizardTestSupport.openCase("Abmelde AG", java.util.Map.of());
		final WrappedSession httpSession = VaadinSession.getCurrent().getSession();
		final String target = Services.getInstance().getAppConfiguration().getString("external.sso.logout.path");
		UI.getCurrent().navigate("logout");
		_get(LogoutView.class);
		// The wrapped session is cast down to Karibu's mock HTTP session to read whether it was
		// invalidated.
		assertFalse(((com.github.mvysny.kaributesting.mockhttp.MockHttpSession) ((com.vaadin.flow.server.WrappedHttpSession) httpSession)
				.getHttpSession()).isValid());
		// The logout path from the configuration must appear as a parameter of a queued browser
		// script.
		assertTrue(UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations().stream()
				.map(PendingJavaScriptInvocation::getInvocation).anyMatch(i -> i.getParameters().contains(target)));
	}

	/** Starts the stand-in server with a descriptor offering the given version and points the setting at it. */
	void feed(String newVersion) throws Exception {
		final Path data = Files.createTempDirectory("standin");
		// Copies the descriptor template with its version replaced. If the template lacks the
		// exact text newVersion="21.1.0", replace leaves it unchanged and the served version stays
		// as it was.
		Files.writeString(data.resolve("update-descriptor.xml"), Files.readString(Path.of("stubs/server/data/update-descriptor.xml"))
				.replace("newVersion=\"21.1.0\"", "newVersion=\"" + newVersion + "\""));
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		server = stubs.server.StandInServer.start(0, data);
		uri("http://localhost:" + server.getAddress().getPort() + "/update/2021/descriptor.xml");
	}

	static void uri(String uri) {
		// Overrides the update check's URI in the loaded configuration of the running app.
		Services.getInstance().getAppConfiguration().getConfiguration().setProperty("external.update.check.uri.2021", uri);
	}

	@Test
	void newerVersionOffersTheUpdateWhichAsksTheHostToCloseAndUpdate() throws Exception {
		AppTestSupport.start();
		feed("21.2.0");
		// entering the case manager (a new UI) checks for an update
		UI.getCurrent().getPage().reload();
		// The check runs in the background, so the test waits until its result reaches the UI.
		await(() -> !_find(UpdateApplicationView.class).isEmpty());
		final UpdateApplicationView update = _get(UpdateApplicationView.class);
		assertTrue(Services.getInstance().isNewVersionNotified());
		_click(_get(update, Button.class, spec -> spec.withCaption("Jetzt aktualisieren")));
		// Updating asks the host to close the window and update.
		assertTrue(js("window.electron.sendCloseWindowAndUpdate()"));
		assertFalse(update.isOpened());
	}

	@Test
	void unreachableUpdateServerShowsTheError() throws Exception {
		AppTestSupport.start();
		feed("21.2.0");
		// The port is kept while the server is stopped, so the URI points at a closed port and the
		// check fails to connect.
		final int port = server.getAddress().getPort();
		server.stop(0);
		server = null;
		uri("http://localhost:" + port + "/update/2021/descriptor.xml");
		UI.getCurrent().getPage().reload();
		final String error = UI.getCurrent().getTranslation("csmngr.view.checkforupdate.error");
		// The failure must be shown as a notification with the translated error text, and no
		// update dialog may open.
		await(() -> NotificationsKt.getNotifications().stream().anyMatch(n -> texts(n).contains(error)));
		assertTrue(_find(UpdateApplicationView.class).isEmpty());
	}

	@Test
	void closingFromTheHostWithNoCaseOrASavedCaseClosesAtOnceAndADirtyCaseAsksFirst() throws Exception {
		AppTestSupport.start();
		final ApplicationService services = Services.getInstance();
		// With no case open, the close request is answered at once with the script that closes the
		// window.
		closeFromHost();
		assertTrue(js("window.ifBeforeUnload.closeWindow(this)"));

		final ProductMetadata metadata = new ProductMetadata();
		// The case is created in the folder given by the user.data system property.
		metadata.setName("Muster AG.lujp2021");
		metadata.setLocation(System.getProperty("user.data"));
		final ByteArrayOutputStream model = new ByteArrayOutputStream();
		services.createModel().write(model);
		services.createProduct(metadata, model.toByteArray());
		services.openProduct(metadata.getProductBinArtifact());
		assertFalse(services.isCurrentProductDirty());
		closeFromHost();
		assertTrue(js("window.ifBeforeUnload.closeWindow(this)"));
		// A case that is open but saved also closes at once, without the exit view.
		assertTrue(_find(ExitCaseView.class).isEmpty());

		// Marking the case dirty makes the close request ask first. No close script is queued, and
		// ExitCaseView appears instead.
		services.getCurrentProduct().get().setDirty(true);
		closeFromHost();
		assertFalse(js("window.ifBeforeUnload.closeWindow(this)"));
		_get(ExitCaseView.class);
	}

	static void closeFromHost() {
		final IFBeforeUnload observer = _get(IFBeforeUnload.class);
		// Fires the same before-unload event with both flags true, which is the case in which a
		// dirty case brings up the exit view.
		ComponentUtil.fireEvent(observer, new IFBeforeUnload.BeforeUnloadEvent(observer, true, true));
	}

	@Test
	void uncaughtErrorShowsTheErrorNotification() throws Exception {
		AppTestSupport.start();
		// Hands an exception straight to the session's error handler. Running the UI queue then
		// lets any notification it scheduled be shown before the check.
		VaadinSession.getCurrent().getErrorHandler().error(new ErrorEvent(new IllegalStateException("test")));
		MockVaadin.runUIQueue();
		NotificationsKt.expectNotifications("We are sorry, but an internal error occurred");
	}
}
