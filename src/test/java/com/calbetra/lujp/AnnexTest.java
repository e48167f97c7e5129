/*
 * Drives the annex screens through Karibu's mocked Vaadin session. Each test starts the program,
 * then stores and opens a fresh case through openAnnexes. It acts on components found with _get
 * and _find and checks the grid rows, the model's per-category counters and the JavaScript calls
 * queued for refused files. The static helpers all work on the current UI, so they are valid only
 * after openAnnexes and before the @AfterEach teardown. Tests that reach the remote document
 * service start an HttpServer on port 0 and point the dropbox.rs.endpoint.url property at it. They
 * then wait for background results by polling, running the UI queue between tries.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.attachment.dropbox.DropBoxRestfulService;
import com.calbetra.attachment.dropbox.DropBoxRestfulServiceException;
import com.calbetra.component.imgviewer.IFImageViewer;
import com.calbetra.component.pdfviewer.IFPdfViewer;
import com.calbetra.lujp.ui.annexes.AnnexCategoryBean;
import com.calbetra.lujp.ui.annexes.AnnexDeleteConfirmDialog;
import com.calbetra.lujp.ui.annexes.AnnexFileData;
import com.calbetra.lujp.ui.annexes.AnnexMaxSizeValidator;
import com.calbetra.lujp.ui.annexes.AnnexMimeTypeValidator;
import com.calbetra.lujp.ui.annexes.AnnexMinSizeValidator;
import com.calbetra.lujp.ui.annexes.AnnexTotalNumberValidator;
import com.calbetra.lujp.ui.annexes.AnnexUniqueFileValidator;
import com.calbetra.lujp.ui.annexes.AnnexUpload;
import com.calbetra.lujp.ui.annexes.AnnexViewComponent;
import com.calbetra.lujp.ui.annexes.AnnexViewConfirmDialog;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.AnnexMetadata;
import com.calbetra.services.data.ProductMetadata;
import com.github.mvysny.kaributesting.v10.ContextMenuKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.UploadKt;
import com.vaadin.flow.component.BlurNotifier;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.html.H6;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.progressbar.ProgressBar;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.renderer.TemplateRenderer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Annexes of an open case, on the annexes step and in the footer's dialog: upload with its checks,
 * the grid (sort, filter, size footer, view, edit, delete) and documents sent from a phone.
 */
class AnnexTest {

	/**
	 * A minimal PDF text. Its leading %PDF header lets the content-based type check accept it as
	 * application/pdf, while the plain-text bodies used elsewhere are detected as text/plain. The
	 * text is pure ASCII, so the default charset does not change the bytes.
	 */
	static final byte[] PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes();

	/**
	 * The HttpServer of the document service, set only by the tests that need it. Left null, it
	 * tells stop() to skip the shutdown and the property reset.
	 */
	HttpServer standIn;

	@AfterEach
	void stop() {
		// Stopping with a delay of 0 closes the server at once. Clearing the endpoint property
		// keeps later tests from pointing at a closed port. The mocked session is torn down in
		// every case.
		if (standIn != null) {
			standIn.stop(0);
			System.clearProperty("dropbox.rs.endpoint.url");
		}
		AppTestSupport.stop();
	}

	/** Starts the program, stores and opens a case and shows its annexes step. */
	static ProductMetadata openAnnexes() throws Exception {
		// Each start gets a new temporary user.data folder, so every test begins with an empty
		// database.
		AppTestSupport.start();
		final ApplicationService service = Services.getInstance();
		// The model of a new case is serialized to bytes, because createProduct takes the model as
		// a byte array.
		final ByteArrayOutputStream model = new ByteArrayOutputStream();
		service.createModel().write(model);
		final ProductMetadata metadata = new ProductMetadata();
		metadata.setName("Beilagen AG");
		service.createProduct(metadata, model.toByteArray());
		// Opening through the stored binary artifact makes this the current product, whose model
		// count() reads.
		service.openProduct(metadata.getProductBinArtifact());
		// The case has to be open before navigating; the annexes route holds the upload and grid
		// that the helpers look up.
		UI.getCurrent().navigate("annexes");
		return metadata;
	}

	static void chooseCategory(String code) {
		// Fetches every category from the combo box's data provider and selects the one with the
		// given code, firing a value change as a user pick would. An unknown code makes get()
		// throw NoSuchElementException.
		final ComboBox<AnnexCategoryBean> categories = _get(ComboBox.class, spec -> spec.withId("annex-categories"));
		_setValue(categories, ((List<AnnexCategoryBean>) categories.getDataProvider().fetch(new com.vaadin.flow.data.provider.Query<>())
				.collect(Collectors.toList())).stream().filter(c -> c.getCode().equals(code)).findFirst().get());
	}

	/** A PNG of noise: about 3 bytes a pixel. */
	static byte[] png(int size) throws Exception {
		// Random pixel colours leave PNG compression little to remove. The generator is seeded
		// with the size, so two calls with the same size give the same bytes, which the grid test
		// relies on to recompute the total.
		final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
		final java.util.Random random = new java.util.Random(size);
		for (int i = 0; i < size * size; i++) {
			// i % size is the column and i / size the row. For example, with size 2, i = 3 sets
			// pixel (1, 1).
			image.setRGB(i % size, i / size, random.nextInt());
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static Grid<AnnexMetadata> grid() {
		// Karibu's _get fails unless exactly one AnnexViewComponent is present, so this also
		// checks that the screen is shown.
		return _get(AnnexViewComponent.class).getAnnexMngr().getGrid();
	}

	static List<String> names() {
		final Grid<AnnexMetadata> grid = grid();
		// Names come back in the grid's current order, so they reflect any sort or filter applied,
		// read row by row through Karibu's grid access.
		return java.util.stream.IntStream.range(0, GridKt._size(grid)).mapToObj(i -> GridKt._get(grid, i).getName())
				.collect(Collectors.toList());
	}

	/** The JS calls that mark a refused file on its upload row. */
	static List<String> marks() {
		// Dumping drains the UI's pending JavaScript calls, so each call returns only those queued
		// since the previous one. Parameter 1 is the file name and parameter 2 the message, joined
		// as "name: message".
		return UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations().stream()
				.filter(i -> i.getInvocation().getExpression().startsWith("annexUploadMarkFileWithError"))
				.map(i -> i.getInvocation().getParameters().get(1) + ": " + i.getInvocation().getParameters().get(2))
				.collect(Collectors.toList());
	}

	static Object count(String category) {
		// Builds the model key from the category. For example, "AnnualAccounts" reads
		// attachedDocumentsAnnualAccounts_count. The edit step shows that the value is null rather
		// than 0 once a category holds no annex.
		return Services.getInstance().getCurrentModel().getValue("attachedDocuments" + category + "_count");
	}

	static void action(String handler, String name) {
		final Grid<AnnexMetadata> grid = grid();
		// Finds the row by name and calls the action column's template event handler directly, the
		// same callback a click on its icon reaches. With duplicate names the first match wins,
		// and an absent name makes get() throw.
		final AnnexMetadata item = java.util.stream.IntStream.range(0, GridKt._size(grid)).mapToObj(i -> GridKt._get(grid, i))
				.filter(a -> a.getName().equals(name)).findFirst().get();
		((TemplateRenderer<AnnexMetadata>) grid.getColumnByKey("actionColumn").getRenderer()).getEventHandlers().get(handler).accept(item);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Makes up to 200 tries 50 ms apart, about 10 seconds. Running the UI queue each time lets
		// work handed to the UI from background threads take effect. The final assertion fails the
		// test if the condition never came true.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			MockVaadin.runUIQueue();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	void uploadChecksStoresRenamesCountsAndLists() throws Exception {
		openAnnexes();
		chooseCategory("annualAccounts");
		final AnnexUpload upload = _get(AnnexUpload.class);
		// The first bilanz.pdf is stored under its own name.
		UploadKt._upload(upload, "bilanz.pdf", "application/pdf", PDF);
		// Declared as PDF but holding plain text, so the content-detected type refuses it.
		UploadKt._upload(upload, "notiz.pdf", "application/pdf", "nur Text".getBytes());
		// Zero bytes are refused by the size minimum, with "(0 Bytes)" in the message.
		UploadKt._upload(upload, "leer.pdf", "application/pdf", new byte[0]);
		// A repeated name is stored under a numbered name: the second copy becomes bilanz_1_.pdf
		// and the third bilanz_2_.pdf.
		UploadKt._upload(upload, "bilanz.pdf", "application/pdf", PDF);
		UploadKt._upload(upload, "bilanz.pdf", "application/pdf", PDF);
		UploadKt._upload(upload, "foto.png", "image/png", png(2));
		// The four accepted files appear without the two refused ones, and the category counter
		// agrees with 4.
		assertEquals(List.of("bilanz.pdf", "bilanz_1_.pdf", "bilanz_2_.pdf", "foto.png"), names());
		assertEquals(4L, count("AnnualAccounts"));
		// Only the refused files queued a mark; the accepted ones queued no error call.
		final List<String> marks = marks();
		assertEquals(2, marks.size(), marks.toString());
		assertTrue(marks.get(0).startsWith("notiz.pdf: ") && marks.get(0).contains("text/plain"), marks.get(0));
		assertTrue(marks.get(1).startsWith("leer.pdf: ") && marks.get(1).contains("(0 Bytes)"), marks.get(1));
	}

	/**
	 * Builds upload data for the validators without the upload component. The length is set from
	 * the array so the size checks see it.
	 */
	static AnnexFileData file(String name, byte[] content) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(content);
		final AnnexFileData data = new AnnexFileData(name, "application/pdf", out);
		data.setContentLength(content.length);
		return data;
	}

	@Test
	void checksRefuseAtTheirEdges() throws Exception {
		openAnnexes();
		chooseCategory("other");
		final AnnexUpload upload = _get(AnnexUpload.class);
		// Zero-pads the PDF to one byte past 10 MiB, 10,485,761 bytes, while the %PDF header stays
		// at the start.
		final byte[] tooBig = java.util.Arrays.copyOf(PDF, 10 * 1024 * 1024 + 1);
		UploadKt._upload(upload, "gross.pdf", "application/pdf", tooBig);
		// The size refusal comes from the upload component's own translated message, and nothing
		// is stored.
		assertEquals(List.of("gross.pdf: " + upload.getTranslation("annex.upload.i18n.error.fileIsTooBig")), marks());
		assertEquals(List.of(), names());

		// With a limit of 10 bytes, 10 passes and 11 fails. {0} is filled with the actual size,
		// giving "11 zu gross".
		final AnnexMaxSizeValidator max = new AnnexMaxSizeValidator("{0} zu gross", 10L);
		assertFalse(max.validate(file("a.pdf", new byte[10])).isError());
		assertEquals("11 zu gross", max.validate(file("a.pdf", new byte[11])).getErrorMessage());
		final AnnexMinSizeValidator min = new AnnexMinSizeValidator("leer");
		assertTrue(min.validate(file("a.pdf", new byte[0])).isError());
		assertFalse(min.validate(file("a.pdf", new byte[1])).isError());
		// The type comes from the content, not the name. A .pdf holding PNG bytes passes because
		// image/png is allowed, while text gives "text/plain falsch".
		final AnnexMimeTypeValidator type = new AnnexMimeTypeValidator("{0} falsch", List.of("application/pdf", "image/png"));
		assertFalse(type.validate(file("x.pdf", png(2))).isError());
		assertEquals("text/plain falsch", type.validate(file("x.pdf", "Text".getBytes())).getErrorMessage());

		// The count limit looks at the annexes already stored in the open case. With one stored
		// there is room; with two the limit of 2 is reached and "höchstens 2" is returned.
		final AnnexTotalNumberValidator number = new AnnexTotalNumberValidator("höchstens {0}", 2);
		UploadKt._upload(upload, "eins.pdf", "application/pdf", PDF);
		assertFalse(number.validate(file("a.pdf", PDF)).isError());
		UploadKt._upload(upload, "zwei.pdf", "application/pdf", PDF);
		assertEquals("höchstens 2", number.validate(file("a.pdf", PDF)).getErrorMessage());
		// The check compares against names stored in the case that the passed service holds open,
		// so zwei.pdf, uploaded above, is refused.
		final AnnexUniqueFileValidator unique = new AnnexUniqueFileValidator("{0} gibt es schon");
		assertEquals("zwei.pdf gibt es schon", unique.validate(file("zwei.pdf", PDF), Services.getInstance()).getErrorMessage());
		assertFalse(unique.validate(file("drei.pdf", PDF), Services.getInstance()).isError());
	}

	@Test
	void gridSortsFiltersSumsViewsEditsAndDeletes() throws Exception {
		openAnnexes();
		chooseCategory("annualAccounts");
		final AnnexUpload upload = _get(AnnexUpload.class);
		// A zero-padded 700,000-byte PDF gives the size footer a known part of its sum.
		final byte[] big = java.util.Arrays.copyOf(PDF, 700_000);
		UploadKt._upload(upload, "bilanz.pdf", "application/pdf", big);
		// Switching category before the second upload puts the two files in different categories
		// for the filter and edit steps.
		chooseCategory("powerOfAttorney");
		UploadKt._upload(upload, "vollmacht.png", "image/png", png(300));
		final Grid<AnnexMetadata> grid = grid();
		// A descending sort by name puts vollmacht.png before bilanz.pdf.
		grid.sort(List.of(new GridSortOrder<>(grid.getColumnByKey("name"), SortDirection.DESCENDING)));
		assertEquals(List.of("vollmacht.png", "bilanz.pdf"), names());
		// Formats megabytes with the UI locale and at most three fraction digits. For example,
		// 1,572,864 bytes is 1.5 MB, shown as 1.5 in an English locale.
		final NumberFormat mb = NumberFormat.getInstance(UI.getCurrent().getLocale());
		mb.setMaximumFractionDigits(3);
		// png(300) is built again; the seeded generator gives it the same length as the uploaded
		// image.
		final long total = big.length + png(300).length;
		// The round trip lets the footer render before its spans are read.
		MockVaadin.clientRoundtrip();
		final List<String> footer = new java.util.ArrayList<>();
		spans(grid.getColumnByKey("size").getElement(), footer);
		// The footer total is taken as the last span found under the size column.
		assertEquals(mb.format(total / 1024.0 / 1024.0), footer.get(footer.size() - 1), footer.toString());

		final TextField byName = _get(grid, TextField.class);
		// The name filter acts on blur, so setting the value alone does not filter; the blur event
		// is fired as if it came from the client.
		_setValue(byName, "voll");
		ComponentUtil.fireEvent(byName, new BlurNotifier.BlurEvent<>(byName, true));
		assertEquals(List.of("vollmacht.png"), names());
		// Clearing the text and blurring again brings back both rows before the category filter is
		// tried.
		_setValue(byName, "");
		ComponentUtil.fireEvent(byName, new BlurNotifier.BlurEvent<>(byName, true));
		final ComboBox<AnnexCategoryBean> byCategory = _get(ComboBox.class, spec -> spec.withId("annex-categories-filter"));
		// Picking annualAccounts in the category filter leaves only bilanz.pdf.
		_setValue(byCategory, byCategory.getDataProvider().fetch(new com.vaadin.flow.data.provider.Query<>())
				.filter(c -> c.getCode().equals("annualAccounts")).findFirst().get());
		assertEquals(List.of("bilanz.pdf"), names());
		// Clearing the category filter restores all rows for the actions below.
		_setValue(byCategory, null);

		// A PDF opens the PDF viewer and a PNG the image viewer. Each viewer is closed so the next
		// _get finds exactly one.
		action("viewAnnex", "bilanz.pdf");
		_get(IFPdfViewer.class).close();
		action("viewAnnex", "vollmacht.png");
		_get(IFImageViewer.class).close();

		// Editing moves the image to annualAccounts. Its counter rises to 2, and the
		// power-of-attorney counter becomes null rather than 0.
		action("editAnnex", "vollmacht.png");
		final ComboBox<AnnexCategoryBean> editCategory = _get(ComboBox.class, spec -> spec.withId("annex-categories-edit"));
		_setValue(editCategory, editCategory.getDataProvider().fetch(new com.vaadin.flow.data.provider.Query<>())
				.filter(c -> c.getCode().equals("annualAccounts")).findFirst().get());
		_click(_get(Button.class, spec -> spec.withText(grid.getTranslation("annexcrud.i18n.saveitem"))));
		assertEquals(2L, count("AnnualAccounts"));
		assertEquals(null, count("PowerOfAttorney"));

		// Deleting goes through the confirm dialog. Afterwards the grid, the counter and the
		// service's annex count all show one annex left.
		action("deleteAnnex", "bilanz.pdf");
		final AnnexDeleteConfirmDialog confirm = _get(AnnexDeleteConfirmDialog.class);
		_click(_get(confirm, Button.class, spec -> spec.withText(grid.getTranslation("annexcrud.i18n.confirm.delete.button.confirm"))));
		assertEquals(List.of("vollmacht.png"), names());
		assertEquals(1L, count("AnnualAccounts"));
		assertEquals(1, Services.getInstance().getAnnexCount());
	}

	@Test
	void footerDialogPreselectsTheCategoryOfTheStep() throws Exception {
		openAnnexes();
		// On the legal entity data step, the footer's annex dialog should open with that step's
		// category, annualAccounts, already chosen.
		UI.getCurrent().navigate("legalEntityData");
		// what the browser sends when the footer's menu icon is clicked: the menu then joins the UI
		final com.vaadin.flow.dom.Element icon = _find(com.vaadin.flow.component.icon.Icon.class).stream().map(Component::getElement)
				.filter(e -> UI.getCurrent().getTranslation("menu.actions.button").equals(e.getAttribute("aria-label"))).findFirst().get();
		// Fires the context menu's before-open DOM event on the icon with an empty detail, as the
		// browser does, so the menu opens without a real click.
		icon.getNode().getFeature(com.vaadin.flow.internal.nodefeature.ElementListenerMap.class).fireEvent(new com.vaadin.flow.dom.DomEvent(
				icon, "vaadin-context-menu-before-open", elemental.json.Json.parse("{\"event.detail\":{}}")));
		// The round trip attaches the opened menu and its items before one is clicked.
		MockVaadin.clientRoundtrip();
		ContextMenuKt._clickItemWithCaption(_get(ContextMenu.class, spec -> spec.withId("actions-menu")),
				UI.getCurrent().getTranslation("menu.actions.annexes"));
		final AnnexViewConfirmDialog dialog = _get(AnnexViewConfirmDialog.class);
		final ComboBox<AnnexCategoryBean> categories = _get(dialog, ComboBox.class, spec -> spec.withId("annex-categories"));
		assertEquals("annualAccounts", categories.getValue().getCode());
		// An upload from the dialog is counted in the preselected category.
		UploadKt._upload(_get(dialog, AnnexUpload.class), "bilanz.pdf", "application/pdf", PDF);
		assertEquals(1L, count("AnnualAccounts"));
	}

	@Test
	void documentsSentFromAPhoneAreDownloadedWithTheirChecks() throws Exception {
		// Port 0 lets the server bind a free port, which is read back from its address to build
		// the endpoint URL.
		standIn = stubs.server.StandInServer.start(0, Path.of("stubs/server/data"));
		final String endpoint = "http://localhost:" + standIn.getAddress().getPort() + "/dropbox";
		// The property is set before the program starts, so the program contacts this server.
		System.setProperty("dropbox.rs.endpoint.url", endpoint);
		final ProductMetadata product = openAnnexes();
		chooseCategory("auditReport");
		// Choosing a category requests a ticket in the background. Waiting for the image ensures
		// the ticket exists before findTicket is called.
		await(() -> !_find(Image.class).isEmpty());
		final String ticket = Services.getInstance().findTicket(product, "auditReport").get().getTicket();
		// Four documents go on the ticket: a PDF, the same name again, a PNG, and text named as a
		// PDF.
		send(endpoint, ticket, "revision.pdf", PDF);
		send(endpoint, ticket, "revision.pdf", PDF);
		send(endpoint, ticket, "foto.png", png(2));
		send(endpoint, ticket, "notiz.pdf", "nur Text".getBytes());

		_click(_get(Button.class, spec -> spec.withText(grid().getTranslation("annex.dropbox.download.button"))));
		final ConfirmDialog dialog = _get(ConfirmDialog.class, spec -> spec.withId("dropBoxDownloadDialog"));
		assertTrue(dialog.isOpened());
		// Waits for the background download until two annexes are counted; the repeated name and
		// the text file are refused.
		await(() -> Long.valueOf(2).equals(count("AuditReport")));
		assertEquals(List.of("revision.pdf", "foto.png"), names());
		final List<String> rows = _find(HorizontalLayout.class, spec -> spec.withId("upload-warningrow-container")).stream()
				.map(Component::getElement).map(e -> e.getTextRecursively()).collect(Collectors.toList());
		assertEquals(2, rows.size(), rows.toString());
		// Each refused file gets a warning row. The repeated file is named in guillemets, and the
		// text file is shown with its detected type.
		assertTrue(rows.get(0).startsWith("revision.pdf") && rows.get(0).contains("«revision.pdf»"), rows.get(0));
		assertTrue(rows.get(1).startsWith("notiz.pdf") && rows.get(1).contains("text/plain"), rows.get(1));
		// The progress bar reaches full even though some files were refused.
		assertEquals(1.0, _get(dialog, ProgressBar.class).getValue(), 0.001);
		// not all documents could be taken: the ticket stays for another try
		assertTrue(Services.getInstance().findTicket(product, "auditReport").isPresent());
		assertFalse(_get(dialog, H6.class).getText().isEmpty());
		// Asking for a document name the ticket does not hold raises
		// DropBoxRestfulServiceException.
		assertThrows(DropBoxRestfulServiceException.class, () -> new DropBoxRestfulService(endpoint).getDropBoxDocument(ticket, "nix"));
		// another category starts with an empty list of refused files
		chooseCategory("other");
		// The warning rows are emptied when another category is chosen.
		assertTrue(_find(HorizontalLayout.class, spec -> spec.withId("upload-warningrow-container")).isEmpty());
	}

	@Test
	void downloadTakesAllAndDropsTheTicketThenReportsUnknownEmptyAndUnreachable() throws Exception {
		standIn = stubs.server.StandInServer.start(0, Path.of("stubs/server/data"));
		final String endpoint = "http://localhost:" + standIn.getAddress().getPort() + "/dropbox";
		System.setProperty("dropbox.rs.endpoint.url", endpoint);
		final ProductMetadata product = openAnnexes();
		chooseCategory("auditReport");
		send(endpoint, Services.getInstance().findTicket(product, "auditReport").get().getTicket(), "revision.pdf", PDF);
		final Button download = _get(Button.class, spec -> spec.withText(grid().getTranslation("annex.dropbox.download.button")));
		_click(download);
		final ConfirmDialog dialog = _get(ConfirmDialog.class, spec -> spec.withId("dropBoxDownloadDialog"));
		final H6 header = _get(dialog, H6.class);
		// The header changes to the success text once every document is taken.
		await(() -> header.getText().equals(header.getTranslation("annex.dropbox.downloadAnnexes.successful")));
		// the last progress step may come after the header
		await(() -> _get(dialog, ProgressBar.class).getValue() == 1.0);
		// With every document taken, the ticket is dropped and the category choice is reset to
		// null.
		assertTrue(Services.getInstance().findTicket(product, "auditReport").isEmpty());
		assertEquals(null, _get(ComboBox.class, spec -> spec.withId("annex-categories")).getValue());

		chooseCategory("auditReport");
		// Choosing the category again requests a new ticket.
		assertTrue(Services.getInstance().findTicket(product, "auditReport").isPresent());
		// the service forgot the ticket (a new start of it)
		standIn.stop(0);
		// The port argument is read from the old server before the field is reassigned, so the new
		// one binds the same port and the endpoint URL stays valid. The new server knows none of
		// the earlier tickets.
		standIn = stubs.server.StandInServer.start(standIn.getAddress().getPort(), Path.of("stubs/server/data"));
		_click(download);
		// The unknown ticket gives the no-documents message with the category's display name, and
		// the ticket is dropped.
		await(() -> header.getText().equals(header.getTranslation("annex.dropbox.nodocsforcategory", "Revisionsbericht")));
		assertTrue(Services.getInstance().findTicket(product, "auditReport").isEmpty());
		_click(download);
		// With no ticket, the same button reports nothing to download, and the grid keeps its one
		// annex.
		await(() -> header.getText().equals(header.getTranslation("annex.dropbox.nothingtodownload")));
		assertEquals(List.of("revision.pdf"), names());
		// the service is gone: a category shows the failure instead of a QR code
		standIn.stop(0);
		chooseCategory("annualAccounts");
		// With the server stopped, choosing a category shows a label containing "not reachable".
		await(() -> _find(Label.class).stream().anyMatch(l -> l.getText().contains("not reachable")));
		// A service built with a null endpoint also fails with this exception when asked for a
		// ticket.
		assertThrows(DropBoxRestfulServiceException.class, () -> new DropBoxRestfulService(null).requestTicket());
	}

	static void spans(com.vaadin.flow.dom.Element e, List<String> texts) {
		// Collects the text of every Span under the element, depth first, in document order. It
		// also walks virtual children, which getChildren does not return.
		e.getComponent().filter(Span.class::isInstance).ifPresent(c -> texts.add(((Span) c).getText()));
		e.getChildren().forEach(c -> spans(c, texts));
		if (e.getNode().hasFeature(com.vaadin.flow.internal.nodefeature.VirtualChildrenList.class))
			e.getNode().getFeature(com.vaadin.flow.internal.nodefeature.VirtualChildrenList.class).iterator().forEachRemaining(n -> spans(com.vaadin.flow.dom.Element.get(n), texts));
	}

	static void send(String endpoint, String ticket, String name, byte[] content) throws Exception {
		// The JSON body carries the name and the Base64 content; for example, 3 content bytes
		// become 4 Base64 characters. The name is inserted unescaped.
		final String json = String.format("{\"name\":\"%s\",\"content\":\"%s\"}", name, Base64.getEncoder().encodeToString(content));
		final HttpResponse<String> resp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(endpoint + "/tickets/" + ticket + "/documents"))
				.POST(HttpRequest.BodyPublishers.ofString(json)).header("Content-Type", "application/json").build(),
				HttpResponse.BodyHandlers.ofString());
		// A 201 status means the server accepted the document; otherwise the response body is
		// shown in the failure.
		assertEquals(201, resp.statusCode(), resp.body());
	}
}
