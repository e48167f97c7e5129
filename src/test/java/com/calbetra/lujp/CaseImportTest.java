/*
 * Exercises the case manager's import paths against the running program. Each test starts it over
 * its own user.data folder in web or webtop mode and builds case models and case archives in code.
 * It then drives buttons, uploads and wizard steps by component id. Checks cover the stored
 * products, the opened model, notifications and the messages queued for upload rows. The
 * previous-year tests first write a database of the earlier tax period with
 * FilePersistenceProvider, so the new-case wizard can list its cases. Expected texts come from the
 * same translations the UI uses.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.component.tabs.IFPaginatedTabs;
import com.calbetra.fk.B.G.UnreadableImportException;
import com.calbetra.fk.B.G.Importer;
import com.calbetra.fk.impl.D.StoredModel;
import com.calbetra.fk.impl.G.ImportSource;
import com.calbetra.lujp.ui.csmngr.CaseManagerComponent;
import com.calbetra.lujp.ui.csmngr.csimport.ImportData;
import com.calbetra.lujp.ui.csmngr.csimport.ImportDataFileBuffer;
import com.calbetra.lujp.ui.csmngr.csimport.ImportDataValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportExtensionValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportMaxSizeValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportMimeTypeValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportMinSizeValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportUpload;
import com.calbetra.lujp.webtop.app.DbPropertiesProvider;
import com.calbetra.persistence.FilePersistenceProvider;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.CaseArchive;
import com.calbetra.services.data.Product;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.UserMetadata;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.github.mvysny.kaributesting.v10.UploadKt;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.internal.PendingJavaScriptInvocation;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.Query;
import com.vaadin.flow.data.renderer.TemplateRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Case imports from the case manager: web upload of a case file, webtop import from a path, and the
 * previous-year import of the new-case dialog.
 */
class CaseImportTest {

	@AfterEach
	void stop() {
		// Tears down the mocked Vaadin session after every test.
		AppTestSupport.stop();
	}

	/** A user.data folder whose path holds no "2021" (the previous year's database path replaces it). */
	static Path userData() throws Exception {
		Path folder;
		// Temporary names are random, so each retry normally gets a different folder.
		do {
			folder = Files.createTempDirectory("lujp-imp");
		} while (folder.toString().contains("2021"));
		return folder;
	}

	static ApplicationService startIn(Path userData, String mode) throws Exception {
		// Starting must come first, because the services and the page exist only afterwards.
		AppTestSupport.start(userData);
		// the servlet's temporary folder, which a servlet container makes
		Files.createDirectories(userData.resolve("tmp"));
		// Changes the mode on the running configuration, then reloads the page so the views are
		// built again under that mode.
		Services.getInstance().getAppConfiguration().getConfiguration().setProperty("app.mode", mode);
		UI.getCurrent().getPage().reload();
		return Services.getInstance();
	}

	/** The model of a case of the firm, tax period 2021, as the program writes it. */
	static byte[] model(String firm) throws Exception {
		// A new default model with the firm name, and the identifier that metadata() also sets,
		// written in the program's own format.
		final com.calbetra.fk.B.D.FormModel model = com.calbetra.fk.impl.D.DefaultFormModel.create();
		model.setValue("X_FIRMA", firm);
		model.setValue("X_PersID", "CHE-101.202.303");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out);
		return out.toByteArray();
	}

	/** The same values as a model of another tax period (2020: meta version lujp2020.1). */
	static byte[] model(String firm, long taxPeriod) throws Exception {
		// Rewrites the stored form of the same model. The meta version becomes "lujp" + period +
		// ".1" and taxPeriod is set; for example, 2019 gives lujp2019.1. Firm and identifier stay
		// unchanged.
		final StoredModel stored = StoredModel.read(new ByteArrayInputStream(model(firm)));
		stored.metaVersion = "lujp" + taxPeriod + ".1";
		stored.values.put("taxPeriod", taxPeriod);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		stored.write(out);
		return out.toByteArray();
	}

	static ProductMetadata metadata(String name, String metaVersion, int year) {
		final ProductMetadata pm = new ProductMetadata();
		pm.setName(name);
		pm.setMetaVersion(metaVersion);
		pm.setProductYear(year);
		// The owner is the name up to its first dot; for example, "Muster AG.lujp2021" gives
		// "Muster AG". A name without a dot makes substring throw.
		pm.setProductOwner(name.substring(0, name.indexOf('.')));
		// Matches the X_PersID written by model(), so metadata and model agree.
		pm.setProductIdentifier("CHE-101.202.303");
		return pm;
	}

	/** A case file as the program of that tax period saves it. */
	static byte[] caseFile(String name, int year) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes an archive with the year as text, matching metadata and a model. For any year but
		// 2021, the model is the converted one of firm Vorjahr AG, whatever name is passed.
		CaseArchive.write(out, String.valueOf(year), metadata(name, "lujp" + year + ".1", year),
				year == 2021 ? model("Muster AG") : model("Vorjahr AG", year), null, null);
		return out.toByteArray();
	}

	/** The messages the server put on upload file rows since the last call. */
	static List<String> fileRowErrors() {
		// Draining the pending calls means one call also discards what was queued before. Only
		// importUploadMarkFileWithError calls count, and parameter 2, the message, is kept.
		return UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations().stream()
				.map(PendingJavaScriptInvocation::getInvocation)
				.filter(i -> i.getExpression().contains("importUploadMarkFileWithError"))
				.map(i -> String.valueOf(i.getParameters().get(2))).collect(Collectors.toList());
	}

	/** The text of the error row that the previous-year import shows: file name and message. */
	static String importRowText() {
		// _get requires exactly one warning row, so this fails when none or several are shown.
		return _get(HorizontalLayout.class, spec -> spec.withId("upload-warningrow-container")).getElement().getTextRecursively();
	}

	static String tr(String key, Object... args) {
		return UI.getCurrent().getTranslation(key, args);
	}

	@SuppressWarnings("unchecked")
	static List<ProductMetadata> gridRows() {
		// Fetches every row from the grid's data provider, not only the rendered ones.
		return ((Grid<ProductMetadata>) _get(Grid.class, spec -> spec.withId("csmngr-grid"))).getDataProvider()
				.fetch(new Query<>()).collect(Collectors.toList());
	}

	@Test
	void webUploadOfCaseFileBecomesCaseAndBadFilesAreRefused() throws Exception {
		final ApplicationService services = startIn(userData(), "web");
		services.createProduct(metadata("Muster AG.lujp2021", "lujp2021.1", 2021), model("Muster AG"));
		// Exports the stored case as a case file, which is then used as upload content.
		final byte[] file = CaseArchive.write(services, services.findProduct("Muster AG.lujp2021", null).get());
		_click(_get(Button.class, spec -> spec.withId("csmngr-importweb-button")));
		final ImportUpload upload = _get(ImportUpload.class);
		// Discards the calls queued while the dialog opened, so only upload errors are compared.
		fileRowErrors();
		// An empty file fails two checks, reported in one message joined by "; ".
		UploadKt._upload(upload, "leer.lujp2021", "application/octet-stream", new byte[0]);
		// Content that starts with a PDF header is detected as application/pdf, even though the
		// upload said octet-stream.
		UploadKt._upload(upload, "text.lujp2021", "application/octet-stream", "%PDF-1.4\n".getBytes());
		// A valid file whose name matches a stored case is refused as already existing.
		UploadKt._upload(upload, "Muster AG.lujp2021", "application/octet-stream", file);
		assertEquals(List.of(tr("import.upload.validation.minsize").replace("{0}", "0") + "; "
				+ tr("import.upload.validation.incorrectFileType").replace("{0}", "application/octet-stream"),
				tr("import.upload.validation.incorrectFileType").replace("{0}", "application/pdf"),
				tr("import.upload.validation.fileExists").replace("{0}", "Muster AG.lujp2021")), fileRowErrors());
		// The same content under a new name passes every check and becomes a case carrying the
		// archive's owner and meta version.
		UploadKt._upload(upload, "Kopie.lujp2021", "application/octet-stream", file);
		assertEquals(List.of(), fileRowErrors());
		assertTrue(gridRows().stream().anyMatch(p -> p.getName().equals("Kopie.lujp2021")
				&& "Muster AG".equals(p.getProductOwner()) && "lujp2021.1".equals(p.getMetaVersion())));
		// the dialog's file buffer reads back what it received
		final ImportDataFileBuffer buffer = new ImportDataFileBuffer();
		// Closing the stream through try-with-resources completes the write before the buffer is
		// read back.
		try (java.io.OutputStream out = buffer.receiveUpload("Kopie.lujp2021", "application/octet-stream")) {
			out.write(file);
		}
		assertArrayEquals(file, buffer.getInputStream().readAllBytes());
		buffer.clean();
	}

	@Test
	void webtopImportFromPathStoresAndOpensCaseOrNamesTheProblem() throws Exception {
		final Path userData = userData();
		final ApplicationService services = startIn(userData, "webtop");
		final Path folder = Files.createDirectories(userData.resolve("export"));
		// The file name differs from the archived case name; the stored case takes the file name.
		final Path good = Files.write(folder.resolve("Kopie AG.lujp2021"), caseFile("Muster AG.lujp2021", 2021));
		_click(_get(Button.class, spec -> spec.withId("csmngr-importwebtop-button")));
		// The click asks the host through JavaScript to pick a file. Parameter 3 carries the
		// extension filter.
		assertTrue(UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations().stream()
				.map(PendingJavaScriptInvocation::getInvocation).anyMatch(i -> i.getExpression().startsWith("selectCaseForImport")
						&& i.getParameters().get(3).equals("lujp2021")));
		// the host's file dialog answers with the chosen path
		final CaseManagerComponent component = _get(CaseManagerComponent.class);
		// An archive of the earlier period is refused with the invalid-version notification.
		component.importCaseFromPath(Files.write(folder.resolve("Alt.lujp2021"), caseFile("Alt AG.lujp2020", 2020)).toString());
		// Three bytes form no archive, which gives the generic error naming the path.
		component.importCaseFromPath(Files.write(folder.resolve("Kaputt.lujp2021"), new byte[] { 1, 2, 3 }).toString());
		// (the background update check may add its own notification)
		assertTrue(NotificationsKt.getNotifications().stream().map(n -> _get(n, Span.class).getText())
				.collect(Collectors.toList()).containsAll(List.of(tr("csmngr.import.webtop.product.error.invalidversion"),
						tr("csmngr.import.webtop.product.error.generic", folder.resolve("Kaputt.lujp2021")))));
		// Neither refused file became a case.
		assertEquals(0, GridKt._size(_get(Grid.class, spec -> spec.withId("csmngr-grid"))));
		component.importCaseFromPath(good.toString());
		// stored, and opened in the wizard
		assertEquals(1, services.countProducts(0, 10, (com.calbetra.services.data.ProductMetadataFilter) null));
		assertTrue(UI.getCurrent().getInternals().getActiveViewLocation().getPath().startsWith("legalEntity"));
		assertEquals("Kopie AG.lujp2021", services.getCurrentProduct().get().getMetadata().getName());
		// The stored location is the folder the file came from.
		assertEquals(folder.toString(), services.getCurrentProduct().get().getMetadata().getLocation().get());
		assertEquals("Muster AG", services.getCurrentModel().getValue("X_FIRMA"));
	}

	@Test
	void newCaseTakesValuesOfPreviousYearCaseFromPreviousYearDatabase() throws Exception {
		final Path userData = userData();
		// Set before the properties are read, since the previous year's database path is derived
		// from the user.data path.
		System.setProperty("user.data", userData.toString());
		// the 2020 program's database and case file
		final Path cases2020 = Files.createDirectories(userData.resolve("cases2020"));
		Files.write(cases2020.resolve("Vorjahr AG.lujp2020"), caseFile("Vorjahr AG.lujp2020", 2020));
		// An empty anonymous subclass, used only to read the previous year's database properties.
		final Properties properties = new DbPropertiesProvider() {
		}.getPreviousYearProperties();
		// Removing readOnly lets this setup write into that database.
		properties.remove("readOnly");
		final FilePersistenceProvider db = new FilePersistenceProvider();
		db.init(properties);
		final UserMetadata user = new UserMetadata();
		user.setUserName(System.getProperty("user.name"));
		final ProductMetadata pm = metadata("Vorjahr AG.lujp2020", "lujp2020.1", 2020);
		// Points at the folder holding the case file. The case added later without a location
		// fails on import.
		pm.setLocation(cases2020.toString());
		// insertUser returns the user with its id, which the product row needs.
		db.insertProduct(db.insertUser(user).getId(), pm, model("Vorjahr AG", 2020), null, null);
		// The database is closed before the program starts and opens the same files.
		db.close();

		final ApplicationService services = startIn(userData, "webtop");
		_click(_get(Button.class, spec -> spec.withId("csmngr.newitem")));
		_setValue(_get(RadioButtonGroup.class, spec -> spec.withId("csmngr-newcase-modeltype")), "lujp2021.1");
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		// Choosing the import option shows the grid of previous-year cases.
		_setValue(_get(RadioButtonGroup.class, spec -> spec.withId("csmngr-newcase-import")), Boolean.TRUE);
		final Grid<?> previous = _get(Grid.class, spec -> spec.withId("previous-year-data-grid"));
		assertEquals(1, GridKt._size(previous));
		// Double-clicking row 0 selects the single listed case.
		GridKt._doubleClickItem(previous, 0, 0, false, false, false, false);
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		// The next page shows the firm taken from the previous year's case in a text field.
		assertEquals("Vorjahr AG", _get(TextField.class, spec -> spec.withValue("Vorjahr AG")).getValue());
		_click(_get(Button.class, spec -> spec.withId("saveProductButton")));
		// a case chosen again and the dialog closed with Esc
		_click(_get(Button.class, spec -> spec.withId("csmngr.newitem")));
		_setValue(_get(RadioButtonGroup.class, spec -> spec.withId("csmngr-newcase-modeltype")), "lujp2021.1");
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		GridKt._doubleClickItem(_get(Grid.class, spec -> spec.withId("previous-year-data-grid")), 0, 0, false, false, false, false);
		// Closing the dialog here stands for the Esc key.
		_get(Dialog.class).close();
		// the next new case does not take the previous year's case again
		_click(_get(Button.class, spec -> spec.withId("csmngr.newitem")));
		_setValue(_get(RadioButtonGroup.class, spec -> spec.withId("csmngr-newcase-modeltype")), "lujp2021.1");
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		// Two forward clicks without an import choice do not reach the save button; the dialog is
		// then cancelled.
		assertTrue(_find(Button.class, spec -> spec.withId("saveProductButton")).isEmpty());
		_click(_get(Button.class, spec -> spec.withId("naviCUCancelButton")));

		// a stored case of the previous year without a location names the problem
		services.createProduct(metadata("Zweite AG.lujp2020", "lujp2020.1", 2020), model("Zweite AG", 2020));
		_click(_get(Button.class, spec -> spec.withId("csmngr.newitem")));
		_setValue(_get(RadioButtonGroup.class, spec -> spec.withId("csmngr-newcase-modeltype")), "lujp2021.1");
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		_setValue(_get(RadioButtonGroup.class, spec -> spec.withId("csmngr-newcase-import")), Boolean.TRUE);
		GridKt._doubleClickItem(_get(Grid.class, spec -> spec.withId("previous-year-data-grid")), 1, 0, false, false, false, false);
		assertTrue(importRowText().endsWith(tr("import.problem.internalerror")));

		// The created case is looked up under the storage location from the current user's
		// preferences.
		final ProductMetadata created = services.findProduct("Vorjahr AG.lujp2021", services.getCurrentUser().get().getUser()
				.getUserPreferences().getProductStorageLocation()).get();
		assertEquals("Vorjahr AG", created.getProductOwner());
		services.openProduct(created.getProductBinArtifact());
		assertEquals("CHE-101.202.303", services.getCurrentModel().getValue("X_PersID"));
		// The imported values carry over, but taxPeriod becomes that of the new case even though
		// the source model held an earlier period.
		assertEquals(2021L, services.getCurrentModel().getValue("taxPeriod"));
	}

	@Test
	void webNewCaseTakesStoredPreviousYearCaseAndNamesProblemsOfUploadedFiles() throws Exception {
		final ApplicationService services = startIn(userData(), "web");
		final ProductMetadata gone = metadata("Vorjahr AG.lujp2020", "lujp2020.1", 2020);
		services.createProduct(gone, model("Vorjahr AG", 2020));
		final ProductMetadata other = metadata("Andere AG.lujp2020", "lujp2020.1", 2020);
		other.setProductIdentifier("CHE-999.888.777");
		services.createProduct(other, model("Andere AG", 2020));
		_click(_get(Button.class, spec -> spec.withId("csmngr.newitem")));
		// In web mode the first forward click leads straight to the import choice.
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		_setValue(_get(RadioButtonGroup.class, spec -> spec.withId("csmngr-newcase-import")), Boolean.TRUE);
		final Grid<?> previous = _get(Grid.class, spec -> spec.withId("previous-year-data-grid"));
		assertEquals(2, GridKt._size(previous));
		// The filter text matches only Andere AG's identifier, CHE-999.888.777, leaving one row.
		_setValue(_get(previous, TextField.class), "999");
		assertEquals(1, GridKt._size(previous));
		// a case deleted meanwhile (in another tab) is not taken
		services.deleteProduct((Product) gone);
		((TemplateRenderer<ProductMetadata>) previous.getColumnByKey("actionColumn").getRenderer()).getEventHandlers()
				.get("importItem").accept(gone);
		assertTrue(importRowText().endsWith(tr("import.problem.internalerror")));

		// Tab 1 holds the upload of previous-year files.
		_get(IFPaginatedTabs.class).setSelectedIndex(1);
		final ImportUpload upload = _get(ImportUpload.class);
		// Discards earlier queued calls so only the two upload messages are compared.
		fileRowErrors();
		// A raw model of period 2019 is refused as the wrong year, with the year in the message.
		UploadKt._upload(upload, "Alt AG.lujp2020", "application/octet-stream", model("Alt AG", 2019));
		// Bytes that are no model give the internal error.
		UploadKt._upload(upload, "Kaputt.lujp2020", "application/octet-stream", "x=1".getBytes());
		assertEquals(List.of(tr("import.problem.wrongyear", "2019"), tr("import.problem.internalerror")), fileRowErrors());
		// Going forward without a selected import marks the import choice with a validation error.
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		assertEquals(tr("csmngr.editor.import.validation"),
				_get(RadioButtonGroup.class, spec -> spec.withId("csmngr-newcase-import")).getErrorMessage());

		_get(IFPaginatedTabs.class).setSelectedIndex(0);
		// Row 0 is Andere AG, because the "999" filter is still active.
		GridKt._doubleClickItem(previous, 0, 0, false, false, false, false);
		_click(_get(Button.class, spec -> spec.withId("naviCUForwardButton")));
		assertEquals("Andere AG", _get(TextField.class, spec -> spec.withValue("Andere AG")).getValue());
		_click(_get(Button.class, spec -> spec.withId("saveProductButton")));
		// The saved case is found as Andere AG.lujp2021 with the owner taken from the previous
		// year's case.
		assertEquals("Andere AG", services.findProduct("Andere AG.lujp2021", null).get().getProductOwner());
	}

	@Test
	void previousYearImporterDecryptsWithThePasswordOfItsSettingsAndTellsAWrongOne() throws Exception {
		final com.calbetra.fk.impl.D.DefaultFormModel model = com.calbetra.fk.impl.D.DefaultFormModel.create();
		// The importer and its password both come from the LOCAL_PREVIOUS_YEAR definition of a
		// default model.
		final Importer importer = model.getModelTools().getImporterFactory().getImporter(ImportSource.LOCAL_PREVIOUS_YEAR);
		final String password = model.getImportDefinitions().getImportDefinition(ImportSource.LOCAL_PREVIOUS_YEAR.getDefinitionName()).getPassword();
		// The stream from a cipher built without a password is handed to the importer. The import
		// succeeds when the data was encrypted with the definition's password.
		importer.importData(model, new com.calbetra.P.ImportFileCipher().decrypt(new ByteArrayInputStream(encrypted(password))), null, null);
		assertEquals("Vorjahr AG", model.getValue("X_FIRMA"));
		// The import leaves the model's own tax period, so the value is 2021 even though the
		// encrypted model held 2020.
		assertEquals(2021L, model.getValue("taxPeriod"));
		final UnreadableImportException wrong = assertThrows(UnreadableImportException.class, () -> importer.importData(model,
				new com.calbetra.P.ImportFileCipher().decrypt(new ByteArrayInputStream(encrypted("other"))), null, null));
		// Data encrypted with another password is reported as a wrong password.
		assertTrue(wrong.isWrongPassword());
		// Two plain bytes fail too, but not as a wrong password.
		assertFalse(assertThrows(UnreadableImportException.class, () -> importer.importData(model, new ByteArrayInputStream(new byte[] { 1, 2 }), null, null)).isWrongPassword());
	}

	static byte[] encrypted(String password) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the encrypting stream before toByteArray ensures every encrypted byte has
		// reached out.
		try (java.io.OutputStream encrypting = new com.calbetra.P.ImportFileCipher(password.toCharArray()).encrypt(out)) {
			encrypting.write(model("Vorjahr AG", 2020));
		}
		return out.toByteArray();
	}

	@Test
	void importValidatorsRefuseAtTheirEdges() throws Exception {
		// The content is empty, while the length is set apart from it, so the size checks and the
		// type check see different inputs.
		final ImportData data = new ImportData("Fall.lujp2021", "text/plain", new ByteArrayOutputStream());
		data.setContentLength(10);
		// With a maximum of 10, length 10 passes and 11 fails, with the size as the message.
		assertFalse(new ImportMaxSizeValidator("{0}", 10L).validate(data).isError());
		assertEquals("11", error(new ImportMaxSizeValidator("{0}", 10L), data, 11));
		// A minimum of 0 still refuses an empty file: length 0 gives the message "0", while length
		// 1 passes.
		assertEquals("0", error(new ImportMinSizeValidator("{0}", 0L), data, 0));
		assertFalse(new ImportMinSizeValidator("{0}", 0L).validate(withLength(data, 1)).isError());
		assertFalse(new ImportExtensionValidator("{0}", List.of(".lujp2021")).validate(data).isError());
		assertEquals("lujp2020", new ImportExtensionValidator("{0}", List.of(".lujp2021"))
				.validate(new ImportData("Fall.lujp2020", null, null)).getErrorMessage());
		assertEquals("", new ImportExtensionValidator("{0}", List.of(".lujp2021"))
				.validate(new ImportData("Fall", null, null)).getErrorMessage());
		// the type is detected from the content, whatever the browser said
		final ImportMimeTypeValidator mime = new ImportMimeTypeValidator("{0}", List.of("application/zip"));
		// The empty buffer is detected as application/octet-stream, whatever type was declared.
		assertEquals("application/octet-stream", mime.validate(data).getErrorMessage());
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		zip.write(caseFile("Fall.lujp2021", 2021));
		final ImportData caseData = new ImportData("Fall.lujp2021", "text/plain", zip);
		assertFalse(mime.validate(caseData).isError());
		// The detected type is kept on the data after validation.
		assertEquals("application/zip", caseData.getDeterminedMimeType());
	}

	static ImportData withLength(ImportData data, long length) {
		// Mutates and returns the same object, so the last length set carries over to later checks
		// on that data.
		data.setContentLength(length);
		return data;
	}

	static String error(ImportDataValidator validator, ImportData data, long length) {
		// Sets the length, validates, and returns the error message.
		return validator.validate(withLength(data, length)).getErrorMessage();
	}
}
