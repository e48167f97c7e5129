/*
 * Drives the wizard frame through Karibu Testing's mocked Vaadin UI, with no browser. Before each
 * test, openCase starts the app, writes a fresh model into a new case named "Frame AG" and opens
 * it, so every test begins inside the wizard on legalEntityTypeSelection. The helpers find
 * components the way a user sees them: a badge by its text, a menu item by its caption component,
 * and a button by its caption. They also replay client-side events, firing the context menu's
 * before-open event and firing value changes as if they came from the browser. After each test,
 * AppTestSupport.stop tears the app down.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.component.badge.Badge;
import com.calbetra.component.dialog.IFAlertDescriptorConfirmDialog;
import com.calbetra.component.help.IFHelp;
import com.calbetra.component.note.IFNote;
import com.calbetra.component.pdfviewer.IFPdfViewer;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.component.unloadobserver.IFBeforeUnload;
import com.calbetra.fk.C.A.GoToDialogRequest;
import com.calbetra.fk.C.DialogTree;
import com.calbetra.lujp.ui.annexes.AnnexViewConfirmDialog;
import com.calbetra.lujp.ui.csmngr.CaseManagerView;
import com.calbetra.lujp.ui.layout.components.DetailsDrawer;
import com.calbetra.lujp.ui.layout.navigation.NaviItem;
import com.calbetra.lujp.ui.support.SupportDialog;
import com.calbetra.lujp.ui.support.SupportView;
import com.calbetra.lujp.ui.views.EGPItem;
import com.calbetra.lujp.ui.views.EgpDrawerContent;
import com.calbetra.lujp.ui.views.ExitCaseView;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;
import com.github.mvysny.kaributesting.v10.ContextMenuKt;
import com.github.mvysny.kaributesting.v10.ElementUtilsKt;
import com.github.mvysny.kaributesting.v10.HasValueUtilsKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.contextmenu.MenuItem;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H6;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.dom.Element;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The wizard frame around an open case: checks with their badge, menu marks and drawer, the info
 * drawer, the footer's actions, leaving the case and closing the window.
 */
class FrameTest {

	@BeforeEach
	void openCase() throws Exception {
		// The app must be started before UI.getCurrent() is used in the next line.
		AppTestSupport.start();
		UI.getCurrent().navigate("");
		final ProductMetadata metadata = new ProductMetadata();
		metadata.setName("Frame AG");
		// The new model is serialized to bytes, and those bytes become the stored content of the
		// case.
		final ByteArrayOutputStream model = new ByteArrayOutputStream();
		Services.getInstance().createModel().write(model);
		Services.getInstance().createProduct(metadata, model.toByteArray());
		Services.getInstance().openProduct(metadata.getProductBinArtifact());
	}

	@AfterEach
	void stop() {
		AppTestSupport.stop();
	}

	/**
	 * Returns the model of the open case. A test casts it to AbstractFormModel when it needs
	 * markVisited.
	 */
	private static com.calbetra.fk.B.D.TransientModel model() {
		return Services.getInstance().getCurrentModel();
	}

	/**
	 * Gives the path of the active view, for example "legalEntityData/X_FIRMA" after jumping to a
	 * field from the checks drawer.
	 */
	private static String location() {
		return UI.getCurrent().getInternals().getActiveViewLocation().getPath();
	}

	/**
	 * Karibu's _get fails unless exactly one component matches, so calling this also asserts that
	 * the badge shows that text.
	 */
	private static Badge badge(String text) {
		return _get(Badge.class, spec -> spec.withText(text));
	}

	/**
	 * Reads the icon attribute of the first Icon inside the navigation item with that text, for
	 * example "vaadin:close-circle" for a step with errors.
	 */
	private static String icon(String naviText) {
		final NaviItem item = _get(NaviItem.class, spec -> spec.withPredicate(i -> naviText.equals(i.getText())));
		return _find(item, Icon.class).get(0).getElement().getAttribute("icon");
	}

	/** Opens the footer's actions menu as the browser does (the menu joins the UI when opened). */
	private static ContextMenu actionsMenu() {
		// The actions icon has no id, so it is found by its title attribute.
		final Element target = _get(Icon.class, spec -> spec.withPredicate(i -> "Weitere Aktionen".equals(i.getElement().getAttribute("title")))).getElement();
		final JsonObject data = Json.createObject();
		data.put("event.detail", Json.createObject());
		ElementUtilsKt._fireDomEvent(target, new DomEvent(target, "vaadin-context-menu-before-open", data));
		// The round trip lets the server handle the before-open event, so the menu is attached
		// before it is looked up by id.
		MockVaadin.clientRoundtrip();
		return _get(ContextMenu.class, spec -> spec.withId("actions-menu"));
	}

	private static MenuItem item(ContextMenu menu, Class<? extends Component> caption) {
		// Items are matched by the type of component in their caption rather than by text. get()
		// throws NoSuchElementException if no item holds that type.
		return menu.getItems().stream().filter(i -> i.getChildren().anyMatch(caption::isInstance)).findFirst().get();
	}

	/** Types a value into a field as the user does. */
	private static <F extends com.vaadin.flow.component.AbstractField<F, V>, V> void type(F field, V value) {
		_setValue(field, value);
		// The value change is fired with fromClient true, so listeners that react only to user
		// input run as well.
		HasValueUtilsKt._fireValueChange(field, true);
	}

	private static void click(Component in, String caption) {
		_click(_get(in, Button.class, spec -> spec.withCaption(caption)));
	}

	@Test
	void checksAreCountedMarkedListedAndLeadToTheirField() {
		// Sums all three kinds of checks. The total is the number the badge must show and the
		// number of items the drawer must list.
		final DialogTree tree = new DialogTree();
		final int count = tree.getErrorCount() + tree.getDialogErrorCount() + tree.getWarningCount();
		badge(String.valueOf(count));
		// The model's hasNoError value is false while any check is open.
		assertEquals(Boolean.FALSE, model().getValue("hasNoError"));
		assertEquals("vaadin:close-circle", icon("Angaben zur juristischen Person"));

		_click(badge(String.valueOf(count)));
		final EgpDrawerContent drawer = _get(EgpDrawerContent.class);
		assertEquals(count, _find(drawer, EGPItem.class).size());
		// The drawer groups its items under one H6 heading per category, in the navigation order.
		assertEquals(List.of("Allgemeines", "Angaben zur juristischen Person", "Einreichung"),
				_find(drawer, H6.class).stream().map(h -> h.getElement().getTextRecursively()).collect(Collectors.toList()));

		// Clicking a check navigates to its step with the field id appended to the path.
		_click(_get(EGPItem.class, spec -> spec.withPredicate(i -> i.getElement().getTextRecursively().startsWith("Firma / Name:"))));
		assertEquals("legalEntityData/X_FIRMA", location());
		final IFTextField firm = _get(IFTextField.class, spec -> spec.withId("X_FIRMA"));
		assertTrue(firm.getElement().getProperty("invalid", false));

		type(firm, "Frame AG");
		assertEquals("Frame AG", model().getValue("X_FIRMA"));
		// Fixing one field lowers the badge by exactly one, while the drawer stays open and drops
		// that item.
		assertEquals(String.valueOf(count - 1), _find(Badge.class).get(0).getText());
		assertTrue(_get(DetailsDrawer.class).getElement().hasAttribute("open"));
		assertTrue(_find(EGPItem.class, spec -> spec.withPredicate(i -> i.getElement().getTextRecursively().startsWith("Firma / Name:"))).isEmpty());

		// a step set complete and visited turns its category green
		final com.calbetra.fk.impl.D.AbstractFormModel impl = (com.calbetra.fk.impl.D.AbstractFormModel) model();
		List.of("legalEntityTypeSelection", "statement", "taxType").forEach(impl::markVisited);
		model().setValue("X_ModelType", "taxexempt");
		model().setValue("X_Hat_OptionDatas", false);
		assertEquals("vaadin:check-circle", icon("Allgemeines"));
	}

	@Test
	void infoDrawerShowsThePageInfoClosesAndComesBackAfterRebuild() {
		// The Info badge opens the drawer with the help text of the current step.
		_click(badge("Info"));
		assertTrue(_get(DetailsDrawer.class).getElement().hasAttribute("open"));
		assertTrue(_get(Html.class).getInnerHtml().contains("Wählen Sie die Rechtsform"));
		// A legal form has to be chosen before "Weiter" leaves the first step.
		model().setValue("X_ModelType", "capital");

		_click(_get(Button.class, spec -> spec.withCaption("Weiter")));
		assertEquals("statement", location());
		final DetailsDrawer drawer = _get(DetailsDrawer.class);
		assertTrue(drawer.getElement().hasAttribute("open"));
		final String capitalInfo = UI.getCurrent().getTranslation("capital.statement");
		// Strips the tags, trims, and compares the first 40 characters with the statement text for
		// the capital form. The drawer therefore follows both the step and the model type.
		// substring throws if the info text is shorter than 40 characters.
		assertTrue(capitalInfo.contains(_get(Html.class).getInnerHtml().replaceAll("<[^>]+>", "").trim().substring(0, 40)));

		click(drawer, "Schliessen");
		assertFalse(drawer.getElement().hasAttribute("open"));
	}

	@Test
	void footerActionsPreviewNoteHelpSaveAsSupportAndAnnexes() throws Exception {
		// The menu is opened once and reused for every action below.
		final ContextMenu menu = actionsMenu();
		ContextMenuKt._clickItemWithCaption(menu, "Vorschau (PDF)");
		assertTrue(_get(IFPdfViewer.class).isOpened());
		// The viewer is closed so that the next lookup of a confirm dialog matches only one.
		_get(IFPdfViewer.class).close();

		ContextMenuKt._click(menu, item(menu, IFNote.class));
		_setValue(_get(TextArea.class, spec -> spec.withId("if-note-text")), "Rückfrage Treuhänder");
		click(_get(Div.class, spec -> spec.withClasses("if-confirm-dialog")), "Speichern");
		// The note is stored in the model under "note." plus the current step's id.
		assertEquals("Rückfrage Treuhänder", model().getValue("note.legalEntityTypeSelection"));

		ContextMenuKt._click(menu, item(menu, IFHelp.class));
		// The help dialog shows the translation "help." plus the current step's id as raw HTML.
		assertEquals(UI.getCurrent().getTranslation("help.legalEntityTypeSelection"),
				_get(Div.class, spec -> spec.withClasses("if-help-text")).getElement().getProperty("innerHTML"));
		click(_get(Div.class, spec -> spec.withClasses("if-confirm-dialog")), "Schliessen");

		final Path folder = Files.createTempDirectory("frame-saveas");
		ContextMenuKt._clickItemWithCaption(menu, "Speichern unter …");
		_setValue(_get(TextField.class, spec -> spec.withId("saveAsFolder")), folder.toString());
		_setValue(_get(TextField.class, spec -> spec.withId("saveAsFileName")), "kopie.lujp2021");
		_click(_get(Button.class, spec -> spec.withId("saveAsSaveBtn")));
		// A non-empty file at the chosen folder and name shows that the copy was written.
		// Files.size throws if the file does not exist.
		assertTrue(Files.size(folder.resolve("kopie.lujp2021")) > 0);

		ContextMenuKt._clickItemWithCaption(menu, "Support");
		final SupportDialog support = _get(SupportDialog.class);
		// The support view embeds the iframe source configured under "support.iframe.src".
		assertTrue(_get(SupportView.class).getElement().getOuterHTML().contains(Services.getInstance().getAppConfiguration().getString("support.iframe.src")));
		click(support, "Schliessen");
		assertTrue(_find(SupportDialog.class).isEmpty());

		ContextMenuKt._clickItemWithCaption(menu, "Beilagen");
		assertTrue(_get(AnnexViewConfirmDialog.class).isOpened());
	}

	@Test
	void leavingAChangedCaseAsksToSaveOrStay() throws Exception {
		// Changing a value makes the case dirty, so leaving through the root route shows
		// ExitCaseView instead of leaving at once.
		model().setValue("X_FIRMA", "Frame AG");
		UI.getCurrent().navigate("");
		click(_get(ExitCaseView.class), "Abbrechen");
		assertEquals("legalEntityTypeSelection", location());

		UI.getCurrent().navigate("");
		// Saving and leaving ends in the case manager with nothing dirty. The stored case's owner
		// is the value typed into X_FIRMA.
		click(_get(ExitCaseView.class), "Speichern und verlassen");
		_get(CaseManagerView.class);
		assertFalse(Services.getInstance().isCurrentProductDirty());
		assertEquals("Frame AG", Services.getInstance().findProduct("Frame AG", null).get().getProductOwner());
	}

	@Test
	void aFailedSaveOnLeavingShowsTheErrorAndStays() {
		model().setValue("X_FIRMA", "Frame AG");
		// the stored case is gone (deleted elsewhere)
		Services.getInstance().getCurrentProduct().get().getMetadata().setId(999L);
		UI.getCurrent().navigate("");
		click(_get(ExitCaseView.class), "Speichern und verlassen");
		// _get fails unless the translated error message is shown in a Span.
		_get(Span.class, spec -> spec.withText(UI.getCurrent().getTranslation("csmngr.exitcase.notification.error")));
		assertEquals("legalEntityTypeSelection", location());
	}

	@Test
	void closingTheWindowAsksInWebtopAndSavesSilentlyInABrowser() {
		final IFBeforeUnload unload = _get(IFBeforeUnload.class);
		model().setValue("X_FIRMA", "Frame AG");
		// With the last argument true, closing the window shows the exit view. With false, below,
		// no view appears and the case is saved without asking.
		ComponentUtil.fireEvent(unload, new IFBeforeUnload.BeforeUnloadEvent(unload, true, true));
		click(_get(ExitCaseView.class), "Speichern und verlassen");
		assertFalse(Services.getInstance().isCurrentProductDirty());

		model().setValue("X_FIRMA", "Frame GmbH");
		ComponentUtil.fireEvent(unload, new IFBeforeUnload.BeforeUnloadEvent(unload, true, false));
		assertTrue(_find(ExitCaseView.class).isEmpty());
		assertFalse(Services.getInstance().isCurrentProductDirty());
	}

	@Test
	void aWizardUrlWithoutOpenCaseGoesToTheCaseManager() {
		// Reloading gives a new UI, and a wizard URL opened in it leads to the case manager.
		UI.getCurrent().getPage().reload();
		UI.getCurrent().navigate("legalEntityData/X_FIRMA");
		_get(CaseManagerView.class);
	}

	@Test
	void anActiveStepHiddenByAChangeOffersTheFirstStep() {
		// Under "association", taxType is a visible step that the request can navigate to.
		model().setValue("X_ModelType", "association");
		Services.getInstance().getListenerRegistry().post(new GoToDialogRequest("taxType"));
		assertEquals("taxType", location());
		// Switching to "capital" while on taxType makes the frame offer the first step in a
		// confirm dialog. The round trip lets that dialog open before it is looked up.
		model().setValue("X_ModelType", "capital");
		MockVaadin.clientRoundtrip();
		click(_get(IFAlertDescriptorConfirmDialog.class), "OK");
		assertEquals("legalEntityTypeSelection", location());
	}
}
