/*
 * Drives the case manager through Karibu's mock Vaadin UI against the real views and services. It
 * covers creating cases through the new-case wizard, listing, sorting and filtering them in the
 * grid, editing remarks, the details drawer, deletion, opening a case, the info view and the
 * background storage-path check. Each test calls AppTestSupport.start itself and the @AfterEach
 * method stops the app; tests that restart pass the same user data path back to start so they find
 * their cases again. Helpers locate components by id or by translated caption, so caption lookups
 * go through t() and the current UI.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.build.BuildInfo;
import com.calbetra.component.badge.Badge;
import com.calbetra.lujp.ui.csmngr.StatusBean;
import com.calbetra.lujp.ui.csmngr.csinfo.CaseManagerInfoMainView;
import com.calbetra.lujp.ui.layout.components.DetailsDrawer;
import com.calbetra.lujp.ui.layout.navigation.NaviItem;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductMetadataFilter;
import com.calbetra.services.data.UserMetadata;
import com.github.mvysny.kaributesting.v10.BasicUtilsKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.HasValidationUtilsKt;
import com.github.mvysny.kaributesting.v10.LocatorJ;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.renderer.TemplateRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The case manager's jobs, run from the case manager at "/" through its real views and services.
 */
class CaseManagerTest {

	/**
	 * Id of the current meta version, which new cases are expected to carry and which
	 * CaseManagerRulesTest reuses.
	 */
	static final String MV = com.calbetra.core.MetaVersions.getCurrent().getId();

	/**
	 * Runs even after a failed assertion, so a test that stops before reaching its end still
	 * leaves no app running.
	 */
	@AfterEach
	void stop() {
		AppTestSupport.stop();
	}

	/**
	 * Resolves a message key through the current UI, so it works only while a mock UI is active.
	 */
	static String t(String key, Object... args) {
		return UI.getCurrent().getTranslation(key, args);
	}

	/**
	 * The raw Grid class lookup is cast to the product grid, hence the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	static Grid<ProductMetadata> grid() {
		return _get(Grid.class, s -> s.withId("csmngr-grid"));
	}

	/**
	 * The name field's caption embeds the tax.period build property, so this lookup fails if
	 * either the message key or that property changes.
	 */
	static TextField nameField() {
		return _get(TextField.class, s -> s.withCaption(t("csmngr.editor.name", BuildInfo.getProperty("tax.period"))));
	}

	/** New case: category (preselected current version), import step "no import", then location and name. */
	@SuppressWarnings("unchecked")
	static void openLocationStep() {
		// Clicks new item, goes forward past the category step, chooses "no import" in the radio
		// group, then goes forward to the location and name step.
		_click(_get(Button.class, s -> s.withId("csmngr.newitem")));
		_click(_get(Button.class, s -> s.withId("naviCUForwardButton")));
		_setValue((RadioButtonGroup<Boolean>) _get(RadioButtonGroup.class, s -> s.withId("csmngr-newcase-import")), false);
		_click(_get(Button.class, s -> s.withId("naviCUForwardButton")));
	}

	/**
	 * Saving is also what runs validation; a rejected name leaves the editor open with the field
	 * marked invalid.
	 */
	static void save() {
		_click(_get(Button.class, s -> s.withId("saveProductButton")));
	}

	/**
	 * Walks the whole wizard and saves, leaving the editor open if the name is rejected.
	 */
	static void newCase(String name) {
		openLocationStep();
		_setValue(nameField(), name);
		save();
	}

	/** Runs a row action of the grid's action column (its template's on-click handlers). */
	@SuppressWarnings("unchecked")
	static void rowAction(String handler, int row) {
		((TemplateRenderer<ProductMetadata>) grid().getColumnByKey("actionColumn").getRenderer()).getEventHandlers()
				.get(handler).accept(GridKt._get(grid(), row));
	}

	/**
	 * Joins every span text in the drawer with line breaks, so tests can check labels and values
	 * by substring.
	 */
	static String drawerText(DetailsDrawer drawer) {
		return _find(drawer, Span.class).stream().map(Span::getText).collect(Collectors.joining("\n"));
	}

	@Test
	void newCaseStoresFreshModelAndShowsInGridAtOnce() throws Exception {
		// An empty name is rejected and nothing is stored; the accepted name is stored with the
		// suffix ".lujp2021".
		AppTestSupport.start();
		newCase("");
		HasValidationUtilsKt._expectInvalid(nameField(), t("csmngr.editor.name.empty"));
		assertEquals(0, GridKt._size(grid()));
		_setValue(nameField(), "Alpha AG");
		save();

		assertEquals(1, GridKt._size(grid()));
		final ProductMetadata stored = GridKt._get(grid(), 0);
		assertEquals("Alpha AG.lujp2021", stored.getName());
		// With no location chosen, the case lands in the user's preferred product storage folder,
		// with the current meta version and year "2021".
		assertEquals(Services.getInstance().getCurrentUser().get().getUser().getUserPreferences().getProductStorageLocation(),
				stored.getLocation().get());
		assertEquals(MV, stored.getMetaVersion());
		assertEquals("2021", stored.getProductYear());
		// The stored binary artifact reads back as a form model of the same meta version.
		final byte[] model = Services.getInstance().readArtifactContent(stored.getProductBinArtifact()).getContent();
		assertEquals(MV, com.calbetra.fk.impl.D.DefaultFormModel.read(new ByteArrayInputStream(model)).getMetaVersion());

		// A second case with the same name is rejected, and the service still counts one case.
		newCase("Alpha AG");
		HasValidationUtilsKt._expectInvalid(nameField(), t("csmngr.editor.name.duplicate"));
		assertEquals(1, Services.getInstance().countProducts(0, 100, (ProductMetadataFilter) null));
	}

	@Test
	void webModeNewCaseHasNoLocation() throws Exception {
		AppTestSupport.start();
		// Switching app.mode to web on the live configuration before the wizard opens hides the
		// path field, and the stored case has no location.
		Services.getInstance().getAppConfiguration().getConfiguration().setProperty("app.mode", "web");
		openLocationStep();
		assertTrue(_find(TextField.class, s -> s.withId("taxCasesPath")).isEmpty());
		_setValue(nameField(), "Web AG");
		save();
		assertFalse(GridKt._get(grid(), 0).getLocation().isPresent());
		// Duplicate names are still caught when cases have no location.
		newCase("Web AG");
		HasValidationUtilsKt._expectInvalid(nameField(), t("csmngr.editor.name.duplicate"));
	}

	/**
	 * Stores a case straight through the service, bypassing the wizard, with no location and a
	 * fresh model from the service's own createModel.
	 */
	static void store(String name, String owner, String id, String subtype, String status) throws Exception {
		final ProductMetadata pm = new ProductMetadata();
		pm.setName(name);
		pm.setMetaVersion(MV);
		pm.setProductYear(2021);
		pm.setProductOwner(owner);
		pm.setProductIdentifier(id);
		pm.setProductSubtype(subtype);
		pm.setProductStatus(status);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Services.getInstance().createModel(MV).write(out);
		Services.getInstance().createProduct(pm, out.toByteArray());
	}

	@Test
	@SuppressWarnings("unchecked")
	void gridListsSortsAndFiltersCasesOfTheYear() throws Exception {
		AppTestSupport.start();
		// The sleep makes A older than B by change time. Old is then moved to 2020, and after the
		// page reload the grid shows only the two 2021 cases, with total and version spans.
		store("A.lujp2021", "Alpha AG", "111111", "capital", "OPEN");
		Thread.sleep(5);
		store("B.lujp2021", "Beta GmbH", "222222", "association", "SUBMITTED_ONLINE");
		store("Old.lujp2021", "Old AG", "333333", "capital", null);
		final ProductMetadata old = Services.getInstance().findProduct("Old.lujp2021", null).get();
		old.setProductYear(2020);
		Services.getInstance().updateProduct(old);
		UI.getCurrent().getPage().reload();

		final Grid<ProductMetadata> grid = grid();
		assertEquals(2, GridKt._size(grid));
		_get(grid, Span.class, s -> s.withText(t("csmngr.grid.total", 2)));
		_get(grid, Span.class, s -> s.withText(t("csmngr.grid.version", BuildInfo.getVersion())));
		// For every key but productSubtype, A sorts before B ascending: "Alpha AG" before "Beta
		// GmbH", "111111" before "222222", "OPEN" before "SUBMITTED_ONLINE", older change date
		// first. For subtype, "association" sorts before "capital", so B leads.
		for (final String key : List.of("productOwner", "productIdentifier", "productSubtype", "productStatus", "lastChangeDate")) {
			final boolean alphaFirst = !"productSubtype".equals(key);
			GridKt._sortByKey(grid, key, SortDirection.ASCENDING);
			assertEquals(alphaFirst ? "A.lujp2021" : "B.lujp2021", GridKt._get(grid, 0).getName(), key);
			GridKt._sortByKey(grid, key, SortDirection.DESCENDING);
			assertEquals(alphaFirst ? "B.lujp2021" : "A.lujp2021", GridKt._get(grid, 0).getName(), key);
		}
		// Both shown cases share year 2021, so sorting by year keeps the same two rows.
		GridKt._sortByKey(grid, "productYear", SortDirection.ASCENDING);
		assertEquals(2, GridKt._size(grid));

		// The first three text fields serve as owner, identifier and subtype filters in that
		// order; "ASSOC" matching "association" shows the subtype filter ignores case.
		final List<TextField> filters = _find(grid, TextField.class);
		final String[] criteria = { "beta", "111", "ASSOC" };
		final String[] expected = { "B.lujp2021", "A.lujp2021", "B.lujp2021" };
		for (int i = 0; i < 3; i++) {
			_setValue(filters.get(i), criteria[i]);
			// The filter applies on blur; the clear icon then restores both rows and empties the
			// field.
			BasicUtilsKt._blur(filters.get(i));
			assertEquals(1, GridKt._size(grid));
			assertEquals(expected[i], GridKt._get(grid, 0).getName());
			_click(_get(com.vaadin.flow.component.icon.IronIcon.class, s -> s.withId("csmngr-clearfilter-icon")));
			assertEquals(2, GridKt._size(grid));
			assertEquals("", filters.get(i).getValue());
		}
		// Picks the status bean with code SUBMITTED_ONLINE and fires the change as coming from the
		// client, which narrows the grid to B.
		final ComboBox<StatusBean> status = _get(grid, ComboBox.class);
		status.setValue(((ListDataProvider<StatusBean>) status.getDataProvider()).getItems().stream()
				.filter(b -> b.getCode().equals("SUBMITTED_ONLINE")).findFirst().get());
		LocatorJ._fireValueChange(status, true);
		assertEquals("B.lujp2021", GridKt._get(grid, 0).getName());
		assertEquals(1, GridKt._size(grid));
		// C is stored through the service behind the grid; clicking the search icon reruns the
		// query, which now finds both submitted cases.
		store("C.lujp2021", "Gamma AG", "444444", "capital", "SUBMITTED_ONLINE");
		_click(_get(com.vaadin.flow.component.icon.IronIcon.class, s -> s.withId("csmngr-searchfilter-icon")));
		assertEquals(2, GridKt._size(grid));
	}

	@Test
	void remarksAreSavedAndShownAfterRestart() throws Exception {
		// Restarting with the same user data path shows that the remark is read back from storage,
		// both in the grid row and in the editor.
		final Path userData = AppTestSupport.start();
		newCase("Alpha AG");
		rowAction("editProduct", 0);
		_setValue(_get(TextArea.class), "Unterlagen fehlen");
		save();
		AppTestSupport.stop();

		AppTestSupport.start(userData);
		assertEquals("Unterlagen fehlen", GridKt._get(grid(), 0).getRemarks());
		rowAction("editProduct", 0);
		assertEquals("Unterlagen fehlen", _get(TextArea.class).getValue());
	}

	@Test
	void detailsDrawerShowsTheCaseAndOffersSaveAs() throws Exception {
		// The drawer lists name, path, the translated category for the meta version, the system
		// user name, empty remarks and both date labels.
		AppTestSupport.start();
		newCase("Alpha AG");
		rowAction("viewDetails", 0);
		final DetailsDrawer drawer = _get(DetailsDrawer.class);
		assertTrue(drawer.getElement().hasAttribute("open"));
		final ProductMetadata pm = GridKt._get(grid(), 0);
		final String text = drawerText(drawer);
		for (final String part : List.of(t("csmngr.view.name") + ": Alpha AG.lujp2021",
				t("csmngr.view.path") + ": " + pm.getLocation().get(),
				t("csmngr.view.category") + ": " + t("csmngr.metaVersion." + MV),
				t("csmngr.view.user") + ": " + System.getProperty("user.name"), t("csmngr.view.remarks") + ": ",
				t("csmngr.view.creation.date"), t("csmngr.view.lastchange.date"))) {
			assertTrue(text.contains(part), part);
		}
		// The receipts, artifacts and calculation sections appear in that order and are all
		// disabled for this new case; the download button opens a dialog.
		final List<Details> lists = _find(drawer, Details.class);
		assertEquals(List.of(t("csmngr.view.receipts"), t("csmngr.view.product.artifacts"),
				t("csmngr.view.product.artifacts.calculation")),
				lists.stream().map(Details::getSummaryText).collect(Collectors.toList()));
		assertTrue(lists.stream().noneMatch(Details::isEnabled));
		_click(_get(drawer, Button.class, s -> s.withId("csmngr-download-button")));
		assertTrue(_find(Dialog.class).stream().anyMatch(Dialog::isOpened));
	}

	@Test
	void deleteAfterConfirmRemovesCaseAndClosesItsDrawer() throws Exception {
		// Beta, created last, is row 0 because the grid lists the last changed case first; its
		// file lies at location/name on disk.
		AppTestSupport.start();
		newCase("Alpha AG");
		newCase("Beta AG");
		final ProductMetadata beta = GridKt._get(grid(), 0);
		final Path file = Path.of(beta.getLocation().get(), beta.getName());
		assertTrue(Files.exists(file));
		// Opening the drawer before deleting lets the test check that deleting the shown case
		// closes it.
		rowAction("viewDetails", 0);
		rowAction("deleteItem", 0);
		_click(_get(Button.class, s -> s.withCaption(t("csmngr.i18n.confirm.delete.button.confirm"))));

		// After confirming, the case is gone from the grid, the service and the disk.
		assertEquals(1, GridKt._size(grid()));
		assertEquals("Alpha AG.lujp2021", GridKt._get(grid(), 0).getName());
		assertFalse(Services.getInstance().findProduct(beta.getName(), beta.getLocation().get()).isPresent());
		assertFalse(Files.exists(file));
		assertFalse(_get(DetailsDrawer.class).getElement().hasAttribute("open"));
	}

	@Test
	void openingACaseLandsOnItsFirstStep() throws Exception {
		AppTestSupport.start();
		newCase("Alpha AG");
		// Double-clicking a row makes it the current product and navigates to the
		// legalEntityTypeSelection route, with navigation items for that step and for the
		// statement step.
		GridKt._doubleClickItem(grid(), 0);
		assertEquals("Alpha AG.lujp2021", Services.getInstance().getCurrentProduct().get().getMetadata().getName());
		assertEquals("legalEntityTypeSelection", UI.getCurrent().getInternals().getActiveViewLocation().getPath());
		assertFalse(_find(NaviItem.class, s -> s.withId("legalEntityTypeSelection")).isEmpty());
		assertFalse(_find(NaviItem.class, s -> s.withId("statement")).isEmpty());
	}

	@Test
	void infoBadgeOpensInfoAndCloses() throws Exception {
		AppTestSupport.start();
		// The Info badge opens the info view, which holds a new-case button; its cancel button
		// removes the view again.
		_click(_get(Badge.class, s -> s.withText("Info")));
		final CaseManagerInfoMainView info = _get(CaseManagerInfoMainView.class);
		assertTrue(_find(info, Button.class).stream().anyMatch(b -> b.getText().equals(t("csmngr.newitem.button"))));
		_click(_get(Button.class, s -> s.withId("naviCMInfoCancelButton")));
		assertTrue(_find(CaseManagerInfoMainView.class).isEmpty());
	}

	/** The content the tax-cases-path check put into the app header, once it is in the given state. */
	static Component awaitAppHeader(Predicate<Component> state) throws InterruptedException {
		// Polls up to 1200 times at 25 ms apart, about 30 seconds. Each round runs the UI queue so
		// updates pushed from the background check reach the mock UI, and the header's first child
		// is returned once the predicate holds.
		for (int i = 0; i < 1200; i++) {
			MockVaadin.runUIQueue();
			final Optional<Component> header = _find(Div.class, s -> s.withClasses("app-header-outer")).stream()
					.flatMap(Div::getChildren).findFirst();
			if (header.isPresent() && state.test(header.get())) {
				return header.get();
			}
			Thread.sleep(25);
		}
		throw new AssertionError("the tax cases path check did not answer");
	}

	@Test
	void webtopPathCheckWarnsOnlyWhenStorageFolderIsMissing() throws Exception {
		final Path userData = AppTestSupport.start();
		// With the start-up storage folder the header stays hidden.
		assertFalse(awaitAppHeader(h -> true).isVisible());

		final UserMetadata user = (UserMetadata) Services.getInstance().getCurrentUser().get().getUser();
		// Points storage at a missing subfolder, saves the user and restarts with the same data,
		// after which the header turns visible with the path error message.
		user.getUserPreferences().setProductStorageLocation(userData.resolve("missing").toString());
		Services.getInstance().updateUser(user);
		AppTestSupport.stop();
		AppTestSupport.start(userData);
		final Component header = awaitAppHeader(Component::isVisible);
		assertTrue(_find(header, Span.class).stream()
				.anyMatch(s -> s.getText().equals(t("csmngr.view.checkfortaxcasepath.error"))));
	}
}
