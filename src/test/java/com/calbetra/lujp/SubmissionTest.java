/*
 * End-to-end tests of the last wizard steps of a case. Before each test, a local HTTP server
 * starts on a free port, the e-filing and tax calculator URLs are pointed at it through system
 * properties, and then the application boots. Helpers create and open a case with preset model
 * values and one annex, enter values the way the client does, submit an access code and read back
 * the alert text. The tests then check the product status, the stored artifacts, the route reached
 * and links built from the model. stop shuts down the application and server and clears the
 * properties so nothing carries over to later tests.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._fireValueChange;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.component.button.IFEntityButton;
import com.calbetra.component.button.IFKeyButton;
import com.calbetra.component.button.IFWizardNextButton;
import com.calbetra.component.combobox.IFComboBox;
import com.calbetra.component.dialog.IFAlertDescriptorConfirmDialog;
import com.calbetra.component.dialog.IFContextConfirmDialog;
import com.calbetra.component.html.IFHyperlinkAnchor;
import com.calbetra.component.pdfviewer.IFPdfViewer;
import com.calbetra.component.radiobutton.IFRadioButton;
import com.calbetra.component.radiobutton.IFRadioButtonGroup;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.lujp.ui.csmngr.CaseManagerComponent;
import com.calbetra.lujp.ui.views.wizard.submission.taxcalculation.TaxCalculator;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.AnnexMetadata;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductStatus;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.sun.net.httpserver.HttpServer;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.data.provider.Query;
import com.vaadin.flow.data.renderer.TemplateRenderer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The submission steps of an open case: the choice online/offline, the online transfer to the
 * e-filing stand-in (refused, accepted, unreachable), printing, the receipt, the tax calculator
 * link, and the artifacts in the case manager's details drawer.
 */
class SubmissionTest {

	/**
	 * An access code that the server accepts in these tests; the refusal test uses the same prefix
	 * ending in 0000.
	 */
	private static final String CODE = "ABCD1234EFGH5678";
	private HttpServer server;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the operating system choose a free port; the actual port is read back from
		// the server address.
		server = stubs.server.StandInServer.start(0, Path.of("stubs/server/data"));
		pointAt(server.getAddress().getPort());
		// The properties are set first so they are already in place when the application starts.
		AppTestSupport.start();
	}

	@AfterEach
	void stop() {
		AppTestSupport.stop();
		server.stop(0);
		// Clearing the properties keeps a later test that does not set them from inheriting this
		// test's port.
		System.clearProperty("submission.rs.endpoint.url");
		System.clearProperty("taxcalculator.url");
	}

	private static void pointAt(int port) {
		// Both URLs go to the one server and are told apart by path; pointAt(1) later aims them at
		// port 1 so that the transfer fails.
		System.setProperty("submission.rs.endpoint.url", "http://localhost:" + port + "/efiling");
		System.setProperty("taxcalculator.url", "http://localhost:" + port + "/taxcalculator");
	}

	/** A new case with a declaration without errors (when complete) and one annex, opened. */
	private static ProductMetadata openCase(String name, Boolean online, boolean complete) throws Exception {
		// Writes an empty model to bytes, stores those bytes as the new product's content and
		// opens it, so the values set below go into that product's current model.
		final ApplicationService s = Services.getInstance();
		final ProductMetadata product = new ProductMetadata();
		product.setName(name);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.createModel().write(out);
		s.createProduct(product, out.toByteArray());
		s.openProduct(product.getProductBinArtifact());
		// Flat list of key, value pairs; the last three pairs are onlineSubmit, X_SIGNDATUM and
		// X_SIGNORT.
		final Object[] values = { "X_ModelType", "capital", "X_Hat_OptionDatas", false, "receivedCovidCompensation", false,
				"X_FIRMA", name, "X_PersID", "123456789", "X_REFERENZ", "R-1", "X_STRASSE", "Seestrasse 1", "X_PLZ", "6003",
				"X_ORT", "Luzern", "X_HAUPTSITZKANTON", "LU", "X_BEGINN", LocalDate.of(2021, 1, 1), "X_ENDE",
				LocalDate.of(2021, 12, 31), "X_Hat_Zweigniederlassungen", false, "X_QMAccepted", true, "onlineSubmit", online,
				"X_SIGNDATUM", LocalDate.of(2022, 3, 1), "X_SIGNORT", "Luzern" };
		// Steps two entries at a time. With 17 pairs (34 entries), complete false starts at 34 - 6
		// = 28, which is onlineSubmit, so only the last three pairs are set and the company data
		// stays empty.
		for (int i = complete ? 0 : values.length - 6; i < values.length; i += 2) {
			s.getCurrentModel().setValue((String) values[i], values[i + 1]);
		}
		final AnnexMetadata annex = new AnnexMetadata(s.getTimeZoneOffset());
		annex.setName("bilanz.pdf");
		annex.setType("annualAccounts");
		// The bytes only start like a PDF header; the online test later looks for the annex name
		// bilanz.pdf inside the receipt.
		s.addAnnex(annex, "%PDF-1.4 bilanz".getBytes(StandardCharsets.US_ASCII));
		return product;
	}

	private static String submit(String code) {
		// Types the code the way a user does, clicks the upload button and returns the alert
		// message. The alert is closed afterwards, so the next _get for a dialog finds only one.
		enter(_get(IFTextField.class, spec -> spec.withId("firmData_accessCode")), code);
		_click(_get(IFEntityButton.class, spec -> spec.withId("action.uploadAttachments.btn")));
		return closeAlert();
	}

	/** The message of the open alert dialog, which is then confirmed. */
	private static String closeAlert() {
		final IFAlertDescriptorConfirmDialog alert = _get(IFAlertDescriptorConfirmDialog.class);
		// Joins the innerHTML of every Span in the dialog, so callers can search the message with
		// contains no matter how it is split into spans.
		final String text = _find(alert, Span.class).stream().map(m -> m.getElement().getProperty("innerHTML", ""))
				.collect(java.util.stream.Collectors.joining());
		// reduce((a, b) -> b) keeps the last visible button, which these tests click as the
		// confirm button.
		_click(_find(alert, Button.class).stream().filter(Component::isVisible).reduce((a, b) -> b).get());
		return text;
	}

	/** A value entered by the user (a change from the client, which the model binding takes). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void enter(HasValue field, Object value) {
		// _setValue alone is a change made on the server; firing the change with fromClient true
		// reaches listeners that react only to user input, such as the model binding.
		_setValue(field, value);
		_fireValueChange((AbstractField) field, true);
	}

	private static ProductMetadata current() {
		return Services.getInstance().getCurrentProduct().get().getMetadata();
	}

	private static String t(String key) {
		return UI.getCurrent().getTranslation(key);
	}

	@Test
	void questionsChooseTheStepsOfOnlineOrOfflineSubmission() throws Exception {
		// onlineSubmit is null, so no choice has been made yet and the next button starts
		// disabled.
		openCase("Wahl AG", null, true);
		UI.getCurrent().navigate("attachmentsQuestions");
		final com.calbetra.fk.impl.D.AbstractFormModel model = (com.calbetra.fk.impl.D.AbstractFormModel) Services.getInstance().getCurrentModel();
		assertFalse(_get(IFWizardNextButton.class).isEnabled());
		@SuppressWarnings("unchecked")
		final IFRadioButtonGroup<Boolean> group = _get(IFRadioButtonGroup.class, spec -> spec.withId("onlineSubmit"));
		// Goes through each option of the group in turn: the model takes its value, and the choice
		// decides which of the two following steps is visible.
		for (IFRadioButton<Boolean> option : group.getDataProvider().fetch(new Query<>()).collect(java.util.stream.Collectors.toList())) {
			enter(group, option);
			assertEquals(option.getValue(), model.getValue("onlineSubmit"));
			// true shows attachmentsAuthorisation, false shows attachmentsOffline; each choice
			// hides the other step.
			assertEquals(option.getValue(), model.isDialogVisible("attachmentsAuthorisation"));
			assertEquals(!option.getValue(), model.isDialogVisible("attachmentsOffline"));
			assertTrue(_get(IFWizardNextButton.class).isEnabled());
		}
	}

	@Test
	void onlineSubmissionRefusedForAWrongCodeThenAcceptedWithReceipt() throws Exception {
		openCase("Online AG", true, true);
		UI.getCurrent().navigate("attachmentsAuthorisation");
		// The authorisation page shows copies of the identification fields that openCase set.
		assertEquals("123456789", _get(IFTextField.class, spec -> spec.withId("STES1_PersID_Copy")).getValue());
		assertEquals("Online AG", _get(IFTextField.class, spec -> spec.withId("STES1_Firma_Copy")).getValue());
		assertEquals("R-1", _get(IFTextField.class, spec -> spec.withId("STES1_Referenz_Copy")).getValue());

		// A refused code leaves the case as it was: the button stays enabled, the status stays
		// OPEN and no receipt is stored.
		final String refused = submit("ABCD1234EFGH0000");
		assertTrue(refused.contains(t("submissionError.invalid_credentials")), refused);
		assertTrue(_get(IFEntityButton.class, spec -> spec.withId("action.uploadAttachments.btn")).isEnabled());
		assertEquals(ProductStatus.OPEN.name(), current().getProductStatus());
		assertTrue(current().getReceiptArtifacts().isEmpty());

		// An accepted code sets the status and submission date and stores exactly one receipt and
		// one PDF of the declaration.
		assertTrue(submit(CODE).contains(t("submissionFinished")));
		assertEquals(ProductStatus.SUBMITTED_ONLINE.name(), current().getProductStatus());
		assertNotNull(current().getSubmissionDate());
		assertEquals(1, current().getReceiptArtifacts().size());
		assertEquals(1, current().getProductPdfArtifacts().size());
		// ISO-8859-1 maps each byte to one char, so the PDF bytes become a String without decoding
		// errors and its plain text can be searched.
		final String receipt = new String(Services.getInstance().getLastReceipt().get().getRight().getContent(), StandardCharsets.ISO_8859_1);
		assertTrue(receipt.startsWith("%PDF") && receipt.contains("bilanz.pdf"), receipt);
		assertEquals(Boolean.TRUE, Services.getInstance().getCurrentModel().getValue("inETaxFU_UploadFinished"));
		// findProduct reads the stored product, so these checks show that the status and receipt
		// were saved and not only set on the open case.
		final ProductMetadata stored = Services.getInstance().findProduct("Online AG", null).get();
		assertEquals(ProductStatus.SUBMITTED_ONLINE.name(), stored.getProductStatus());
		assertEquals(1, stored.getReceiptArtifacts().size());
		assertEquals("attachmentsReceipt", UI.getCurrent().getInternals().getActiveViewLocation().getPath());
	}

	@Test
	void submissionErrorsIncompleteAndUnreachableLetTheUserTryAgain() throws Exception {
		// complete false leaves everything but the last three values empty, so the alert carries
		// the incomplete message.
		openCase("Fehler AG", true, false);
		UI.getCurrent().navigate("attachmentsAuthorisation");
		final String incomplete = submit(CODE);
		assertTrue(incomplete.contains(t("subissionError.incomplete")), incomplete);
		// A second case is opened in the same UI and then replaces the first as the current
		// product.
		openCase("Offline Server AG", true, true);
		// Nothing is expected to listen on port 1, so the transfer fails with the action_exception
		// message and the case stays open.
		pointAt(1);
		UI.getCurrent().navigate("attachmentsAuthorisation");
		assertTrue(submit(CODE).contains(t("submissionError.action_exception")));
		assertTrue(_get(IFEntityButton.class, spec -> spec.withId("action.uploadAttachments.btn")).isEnabled());
		assertEquals(ProductStatus.OPEN.name(), current().getProductStatus());
		assertTrue(current().getReceiptArtifacts().isEmpty());
	}

	@Test
	void offlinePrintStoresThePdfAndKeepsAnOnlineStatus() throws Exception {
		openCase("Papier AG", false, true);
		UI.getCurrent().navigate("attachmentsOffline");
		// Printing opens a PDF viewer, which is closed so later lookups do not find it.
		_click(_get(IFKeyButton.class, spec -> spec.withCaption(t("action.printTaxDeclaration"))));
		_get(IFPdfViewer.class).close();
		assertEquals(ProductStatus.SUBMITTED_OFFLINE.name(), current().getProductStatus());
		assertEquals(1, current().getProductPdfArtifacts().size());
		assertEquals(ProductStatus.SUBMITTED_OFFLINE.name(), Services.getInstance().findProduct("Papier AG", null).get().getProductStatus());

		// A case already submitted online and then printed keeps SUBMITTED_ONLINE: printing adds a
		// second PDF artifact but does not change the status.
		openCase("Beides AG", true, true);
		UI.getCurrent().navigate("attachmentsAuthorisation");
		assertTrue(submit(CODE).contains(t("submissionFinished")));
		Services.getInstance().getCurrentModel().setValue("onlineSubmit", false);
		UI.getCurrent().navigate("attachmentsOffline");
		_click(_get(IFKeyButton.class, spec -> spec.withCaption(t("action.printTaxDeclaration"))));
		assertEquals(ProductStatus.SUBMITTED_ONLINE.name(), current().getProductStatus());
		assertEquals(2, current().getProductPdfArtifacts().size());
	}

	@Test
	void receiptViewOpensTheReceiptOrSaysThereIsNone() throws Exception {
		// entering the case manager checks for an update and warns when the feed does not answer: a new UI checks
		// this test's feed, which offers no newer version, so the first UI's check ends in that UI, early or late
		ShellTest.uri("http://localhost:" + server.getAddress().getPort() + "/update/2021/descriptor.xml");
		UI.getCurrent().getPage().reload();
		openCase("Quittung AG", true, true);
		// The upload is marked as finished while no receipt is stored, so the receipt page opens
		// but the open-PDF action finds nothing and shows the error notification.
		Services.getInstance().getCurrentModel().setValue("inETaxFU_UploadFinished", true);
		Services.getInstance().getCurrentModel().setValue("F0152_S701", 120000L);
		UI.getCurrent().navigate("attachmentsReceipt");
		// \D removes every non-digit, so the check ignores the separators of the displayed amount;
		// for example 120'000 becomes 120000.
		assertTrue(_get(IFTextField.class, spec -> spec.withId("FinalTaxableIncome")).getValue().replaceAll("\\D", "").equals("120000"));
		_click(_get(IFKeyButton.class, spec -> spec.withCaption(t("action.openTaxPDF"))));
		NotificationsKt.expectNotifications(t("submission.view.receipt.error"));
		// After a real submission a receipt exists, so the same action now opens the PDF viewer.
		UI.getCurrent().navigate("attachmentsAuthorisation");
		assertTrue(submit(CODE).contains(t("submissionFinished")));
		_click(_get(IFKeyButton.class, spec -> spec.withCaption(t("action.openTaxPDF"))));
		_get(IFPdfViewer.class);
	}

	@Test
	void taxCalculatorLinksOnlyWhenItsFormIsFilled() throws Exception {
		openCase("Rechner AG", false, true);
		// The same calculator behaviour is checked on both submission routes.
		for (String route : new String[] { "attachmentsOffline", "attachmentsAuthorisation" }) {
			UI.getCurrent().navigate(route);
			// Takes the last anchor on the page as the calculator link. It is captured before the
			// dialog opens, so the same component is checked after each confirm.
			final IFHyperlinkAnchor anchor = _find(IFHyperlinkAnchor.class).stream().reduce((a, b) -> b).get();
			_click(_get(IFEntityButton.class, spec -> spec.withId("tcButton")));
			final IFContextConfirmDialog dialog = _get(IFContextConfirmDialog.class);
			_get(dialog, TaxCalculator.class);
			// Confirming the empty form leaves the link without an href.
			_click(_find(dialog, Button.class).stream().filter(Component::isVisible).reduce((a, b) -> b).get());
			assertEquals("", anchor.getHref());
			_click(_get(IFEntityButton.class, spec -> spec.withId("tcButton")));
			final IFContextConfirmDialog filled = _get(IFContextConfirmDialog.class);
			setCombo(filled, "tcTaxation", "ordinary");
			setCombo(filled, "tcMunicipality", "adligenswil");
			_click(_find(filled, Button.class).stream().filter(Component::isVisible).reduce((a, b) -> b).get());
			// The href is the configured URL plus parameters from the model: the year, the company
			// name URL-encoded (the space becomes %20), begin and end dates, the variant from
			// X_ModelType, and the two combo choices.
			assertEquals("http://localhost:" + server.getAddress().getPort() + "/taxcalculator?year=2021&name=Rechner%20AG"
					+ "&begin=2021-01-01&end=2021-12-31&variant=capital&taxation=ordinary&municipality=adligenswil", anchor.getHref());
			// Clearing the municipality makes the form incomplete again, so on the next route the
			// link is expected to start empty.
			Services.getInstance().getCurrentModel().setValue("tcMunicipality", null);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setCombo(Component dialog, String id, String code) {
		final IFComboBox combo = _get(dialog, IFComboBox.class, spec -> spec.withId(id));
		// findItem turns the code into the combo's item, which is then entered as a client change.
		enter(combo, combo.findItem(code));
	}

	@Test
	void caseManagerDrawerListsAndOpensReceiptAndPdf() throws Exception {
		openCase("Drawer AG", true, true);
		UI.getCurrent().navigate("attachmentsAuthorisation");
		submit(CODE);
		UI.getCurrent().navigate("");
		final Grid<ProductMetadata> grid = _get(Grid.class, spec -> spec.withId("csmngr-grid"));
		// Finds this case's row by its name among all rows the grid's data provider returns.
		final ProductMetadata item = grid.getDataProvider().fetch(new Query<>()).filter(p -> p.getName().startsWith("Drawer AG"))
				.findFirst().get();
		// Calls the viewDetails event handler of the first template column that has one, passing
		// the row item, as a click in that column would; this opens the details drawer.
		grid.getColumns().stream().map(Grid.Column::getRenderer).filter(r -> r instanceof TemplateRenderer)
				.map(r -> ((TemplateRenderer<ProductMetadata>) r).getEventHandlers()).filter(m -> m.containsKey("viewDetails"))
				.findFirst().get().get("viewDetails").accept(item);
		// After the online submission both a receipt and a PDF artifact exist, so each preview
		// icon opens a viewer, which is closed before the next icon is clicked.
		for (String icon : new String[] { "csmngr-preview-receipt-icon", "csmngr-preview-artifact-icon" }) {
			_click(_get(IronIcon.class, spec -> spec.withId(icon)));
			_get(IFPdfViewer.class).close();
		}
	}
}
