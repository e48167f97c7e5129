/*
 * Turns a form model into the bytes of an A4 PDF. build reads the header values by fixed model
 * ids, groups the definition's fields under their dialogs in form order, and hands each group to
 * writeSection, which prints non-empty values and table rows through the inner Writer. Writer
 * holds the page state shared by every call: the open content stream, the vertical position y and
 * a pending category title. Page footers are written only after all content, because "Seite i von
 * n" needs the final page count. The two public methods differ only in a flag: the online copy
 * drops the draft notice and signature block and adds the submission time.
 */
package com.calbetra.lujp2021.C;

import com.calbetra.fk.impl.D.ModelDefinition;
import com.calbetra.fk.impl.D.ModelDefinition.Dialog;
import com.calbetra.fk.impl.D.ModelDefinition.Field;
import com.calbetra.services.logging.Loggable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Builds the declaration PDF of a model: a header with the company and the tax period, then the
 * filled values of the model with their labels, dialog by dialog in the order of the form, tables
 * row by row.
 * <ul>
 * <li>{@link #buildDeclaration(com.calbetra.fk.B.D.FormModel, ZoneOffset)}: the declaration to print, sign and send by
 * post (marked as a draft while the model has errors);</li>
 * <li>{@link #buildSubmittedCopy(com.calbetra.fk.B.D.FormModel, ZoneOffset)}: the copy kept after an online submission.</li>
 * </ul>
 * Uses PDFBox 2.0 with the standard Helvetica fonts (WinAnsi; other characters are replaced).
 */
public class DeclarationPdfBuilder implements Loggable {

	/**
	 * Model ids read directly through value() for the header and the signature block, whether or
	 * not any dialog shows them.
	 */
	private static final String FIRM = "X_FIRMA";
	/**
	 * Address parts in print order; empty parts are left out and the rest joined with single
	 * spaces, so a street and a town alone give "street town".
	 */
	private static final String[] ADDRESS = { "X_CO", "X_STRASSE", "X_NUMMER", "X_POSTFACH", "X_PLZ", "X_ORT" };
	private static final String PERSON_ID = "X_PersID";
	private static final String REFERENCE = "X_REFERENZ";
	private static final String BEGIN = "X_BEGINN";
	private static final String END = "X_ENDE";
	private static final String TAX_PERIOD = "taxPeriod";
	private static final String SIGN_PLACE = "X_SIGNORT";
	private static final String SIGN_DATE = "X_SIGNDATUM";
	/** Dialogs of the submission itself: their fields do not belong to the declaration. */
	private static final java.util.Set<String> SUBMISSION_DIALOGS = java.util.Set.of("attachmentsAuthorisation", "attachmentsOffline", "attachmentsReceipt");

	/**
	 * Both formatters format the offset date-time as given, so the submission time and the footer
	 * show the clock time of the caller's offset, not UTC.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

	/** The declaration to print (a draft while the model has errors). */
	public byte[] buildDeclaration(com.calbetra.fk.B.D.FormModel model, ZoneOffset offset) {
		return build(model, offset, false);
	}

	/** The copy of the declaration kept after an online submission. */
	public byte[] buildSubmittedCopy(com.calbetra.fk.B.D.FormModel model, ZoneOffset offset) {
		return build(model, offset, true);
	}

	/**
	 * A null offset falls back to UTC. The single 'now' taken here feeds the submission line, the
	 * footer and the document creation date, so all three match.
	 */
	private byte[] build(com.calbetra.fk.B.D.FormModel model, ZoneOffset offset, boolean submittedOnline) {
		final ZoneOffset zone = offset != null ? offset : ZoneOffset.UTC;
		final OffsetDateTime now = OffsetDateTime.now(zone);
		// The definition is chosen by the model's meta version; it supplies the dialog order, the
		// fields, their types, labels and table columns.
		final ModelDefinition def = com.calbetra.core.MetaVersions.definition(model.getMetaVersionInfo());
		final Object year = value(model, TAX_PERIOD);
		final String firm = text(value(model, FIRM));
		// The title is reused as the PDF title metadata and at the start of every footer.
		final String title = String.format("Steuererklärung %s für juristische Personen", year != null ? year : "");

		// The document is closed by try-with-resources after saving, and also when any step fails.
		try (PDDocument doc = new PDDocument()) {
			final Writer w = new Writer(doc);
			w.title(title);
			w.line("Kanton Luzern", w.regular, 10);
			w.space(8);
			// Only the printed declaration can be marked as a draft, and only when validation
			// reports errors; if validation cannot run, hasErrors answers false and no notice
			// appears.
			if (!submittedOnline && hasErrors(model)) {
				w.line("ENTWURF: die Erklärung ist noch unvollständig und kann so nicht eingereicht werden.", w.bold, 10);
				w.space(6);
			}
			// header: who and which period
			w.row("Firma", firm);
			// Example: only street "Seestrasse", number "4" and town "Luzern" set gives
			// "Seestrasse 4 Luzern".
			final List<String> address = new ArrayList<>();
			for (String id : ADDRESS) {
				final String t = text(value(model, id));
				if (!t.isEmpty()) {
					address.add(t);
				}
			}
			w.row("Adresse", String.join(" ", address));
			w.row("Personen-ID", text(value(model, PERSON_ID)));
			w.row("Referenz", text(value(model, REFERENCE)));
			final String begin = text(value(model, BEGIN));
			final String end = text(value(model, END));
			// With either date present the period reads "begin – end", one side possibly blank;
			// with neither it falls back to the tax year, and with no year the empty value makes
			// row() print nothing.
			w.row("Steuerperiode", begin.isEmpty() && end.isEmpty() ? (year != null ? year.toString() : "") : String.format("%s – %s", begin, end));
			if (submittedOnline) {
				w.row("Eingereicht", String.format("elektronisch am %s", DATE_TIME.format(now)));
			}
			w.space(10);

			// values, dialog by dialog
			final Map<String, List<Field>> byDialog = new LinkedHashMap<>();
			// Pre-filling the map in dialog order makes the LinkedHashMap keep form order whatever
			// order the fields come in; a field whose dialog is not a key is dropped.
			for (Dialog dialog : def.getDialogsInOrder()) {
				byDialog.put(dialog.getId(), new ArrayList<>());
			}
			for (Field field : def.getFields().values()) {
				if (skip(field)) {
					continue;
				}
				final String dialog = dialogOf(model, field);
				if (dialog != null && byDialog.containsKey(dialog)) {
					byDialog.get(dialog).add(field);
				}
			}
			// A top-level dialog only records its title as pending; the first later section that
			// has values prints it, and the next top-level dialog overwrites an unused one, so
			// categories without values never appear.
			for (Map.Entry<String, List<Field>> entry : byDialog.entrySet()) {
				final Dialog dialog = def.getDialog(entry.getKey());
				if (dialog.getParent() == null) {
					// a top-level node: its title goes above the first of its dialogs that has values
					w.pendingCategory = dialog.getTitle();
				}
				writeSection(w, model, def, dialog.getTitle(), entry.getValue());
			}

			// closing part
			w.space(12);
			// The online copy ends with a note instead of the signature block.
			if (submittedOnline) {
				w.paragraph("Diese Steuererklärung wurde elektronisch eingereicht. Die Quittung der Steuerverwaltung gilt als Bestätigung des Eingangs.", w.regular, 9);
			} else {
				w.heading("Unterschrift");
				w.paragraph("Die unterzeichnende Person bestätigt, dass die Angaben in dieser Steuererklärung vollständig und wahrheitsgetreu sind.", w.regular, 9);
				w.space(6);
				w.row("Ort", text(value(model, SIGN_PLACE)));
				w.row("Datum", text(value(model, SIGN_DATE)));
				w.space(24);
				w.row("Rechtsgültige Unterschrift", "______________________________");
			}
			// Closes the last page's content stream; footers then reopen each page in append mode.
			w.finish();

			final String footer = String.format("%s%s", title, firm.isEmpty() ? "" : " – " + firm);
			// Non-UTC offsets show as "(UTC+02:00)"; UTC has the id "Z" and shows just "(UTC)".
			final String created = String.format("erstellt am %s (UTC%s)", DATE_TIME.format(now), zone.getId().equals("Z") ? "" : zone.getId());
			w.footers(footer, created);

			doc.getDocumentInformation().setTitle(title);
			doc.getDocumentInformation().setSubject(firm);
			doc.getDocumentInformation().setCreator("lujp2021");
			doc.getDocumentInformation().setCreationDate(calendar(now));

			// The whole PDF is saved into memory and returned as one byte array.
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		} catch (IOException e) {
			// The IOException is logged and rethrown unchecked, so callers of both public methods
			// get an UncheckedIOException.
			getLogger().log(Level.SEVERE, String.format("%s#build: declaration PDF cannot be made", getClass().getSimpleName()), e);
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Plain values are collected first and tables second, so inside a section every label/value
	 * row comes before any table, whatever the field order. A section with nothing to print writes
	 * nothing at all, neither its heading nor a pending category.
	 */
	private void writeSection(Writer w, com.calbetra.fk.B.D.FormModel model, ModelDefinition def, String title, List<Field> fields)
			throws IOException {
		final List<String[]> rows = new ArrayList<>();
		final List<Object[]> tables = new ArrayList<>();
		for (Field field : fields) {
			final Object v = value(model, field.getId());
			if (field.getType() == ModelDefinition.Type.TABLE) {
				// Only a non-empty collection counts as table content; any other value of a table
				// field is skipped.
				if (v instanceof Collection && !((Collection<?>) v).isEmpty()) {
					tables.add(new Object[] { field, v });
				}
			} else {
				final String t = text(coded(model, field, v));
				if (!t.isEmpty()) {
					rows.add(new String[] { label(field), t });
				}
			}
		}
		if (rows.isEmpty() && tables.isEmpty()) {
			return;
		}
		// The pending category goes above the first section that prints and is cleared so it
		// appears only once.
		if (w.pendingCategory != null) {
			w.category(w.pendingCategory);
			w.pendingCategory = null;
		}
		w.heading(title);
		for (String[] row : rows) {
			w.row(row[0], row[1]);
		}
		for (Object[] table : tables) {
			final Field field = (Field) table[0];
			w.subheading(label(field));
			final Map<String, Field> columns = def.getTableFields(field.getId());
			// n counts every row, printed or not, so numbers follow the position in the
			// collection: if row 2 yields nothing, the next printed heading is "Zeile 3".
			int n = 0;
			for (Object row : (Collection<?>) table[1]) {
				n++;
				final List<String[]> cells = new ArrayList<>();
				for (Field column : columns.values()) {
					if (skip(column)) {
						continue;
					}
					final String t = text(coded(model, column, cell(row, column.getId())));
					if (!t.isEmpty()) {
						cells.add(new String[] { label(column), t });
					}
				}
				// A row that yields no cells and is not a ModelEntity is printed whole through
				// text() with an empty label; a ModelEntity without values prints nothing.
				if (cells.isEmpty() && !(row instanceof com.calbetra.fk.B.R.ModelEntity)) {
					cells.add(new String[] { "", text(row) });
				}
				if (!cells.isEmpty()) {
					w.line(String.format("Zeile %d", n), w.bold, 9);
					for (String[] cell : cells) {
						w.row(cell[0], cell[1]);
					}
				}
			}
		}
		w.space(6);
	}

	/**
	 * The dialog under which a field is printed: the one that shows it, or null when it is shown by
	 * no dialog that the model's answers make visible (its value then does not belong to the
	 * declaration).
	 */
	private static String dialogOf(com.calbetra.fk.B.D.FormModel model, Field field) {
		// With this model class the dialog comes from the model and must be visible under the
		// current answers; other models use the first dialog the definition lists, without a
		// visibility check. Both paths exclude the submission dialogs.
		if (model instanceof com.calbetra.fk.impl.D.AbstractFormModel) {
			final com.calbetra.fk.impl.D.AbstractFormModel impl = (com.calbetra.fk.impl.D.AbstractFormModel) model;
			final String dialog = impl.getDialogOf(field.getId());
			return dialog != null && impl.isDialogVisible(dialog) && !SUBMISSION_DIALOGS.contains(dialog) ? dialog : null;
		}
		final String dialog = field.getDialogs().isEmpty() ? null : field.getDialogs().get(0);
		return dialog != null && !SUBMISSION_DIALOGS.contains(dialog) ? dialog : null;
	}

	/**
	 * Labels never print; ids containing "accesscode" or "password" in any letter case, such as
	 * "X_AccessCode", are skipped both as fields and as table columns.
	 */
	private static boolean skip(Field field) {
		final String id = field.getId().toLowerCase(Locale.ROOT);
		// access codes and passwords never go on paper
		return field.getType() == ModelDefinition.Type.LABEL || id.contains("accesscode") || id.contains("password");
	}

	/** A code of a field with a code list is shown with its text. */
	private static Object coded(com.calbetra.fk.B.D.FormModel model, Field field, Object v) {
		// The code is looked up by its string form; a code missing from the list prints as the raw
		// value.
		if (v == null || field.getCodeList() == null) {
			return v;
		}
		final String text = model.getCodeList(field.getId()).get(v.toString());
		return text != null ? text : v;
	}

	private static String label(Field field) {
		// Falls back to the field id when the label is null or empty.
		return field.getLabel() == null || field.getLabel().isEmpty() ? field.getId() : field.getLabel();
	}

	/**
	 * Table rows may be model entities or maps; any other row has no cells, which sends it to the
	 * whole-row fallback in writeSection.
	 */
	private static Object cell(Object row, String id) {
		if (row instanceof com.calbetra.fk.B.R.ModelEntity) {
			return ((com.calbetra.fk.B.R.ModelEntity) row).getValue(id);
		}
		if (row instanceof Map) {
			return ((Map<?, ?>) row).get(id);
		}
		return null;
	}

	/**
	 * Any RuntimeException from the accessor is treated as no value and logged only at FINE, so an
	 * unknown id simply prints nothing.
	 */
	private Object value(com.calbetra.fk.B.D.FormModel model, String id) {
		try {
			return new com.calbetra.fk.A.ModelValueAccessor() {}.getModelValue(model, id);
		} catch (RuntimeException e) {
			getLogger().log(Level.FINE, String.format("%s: no value for %s (%s)", getClass().getSimpleName(), id, e));
			return null;
		}
	}

	private boolean hasErrors(com.calbetra.fk.B.D.FormModel model) {
		try {
			final var validation = model.getValidation();
			// Only entries of severity ERROR and DIALOG_ERROR are counted; other severities never
			// make the declaration a draft.
			final var entries = validation.validate(null).getEntries();
			return validation.countEntries(com.calbetra.fk.B.H.Severity.ERROR, entries) + validation.countEntries(com.calbetra.fk.B.H.Severity.DIALOG_ERROR, entries) > 0;
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING, String.format("%s: model validation not available (%s)", getClass().getSimpleName(), e));
			return false;
		}
	}

	/** A value as printed: numbers with ' grouping, dates dd.MM.yyyy, yes/no, "" for nothing. */
	static String text(Object v) {
		// Examples: Integer 1234567 gives "1'234'567", BigDecimal 2.5 gives "2.50", Double 3.14159
		// gives "3.1416", true gives "Ja"; collections are joined with ", " after dropping empty
		// elements, and other objects print trimmed.
		if (v == null) {
			return "";
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? "Ja" : "Nein";
		}
		if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof java.math.BigInteger) {
			return number("#,##0").format(v);
		}
		if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
			return number("#,##0.00##").format(v);
		}
		if (v instanceof LocalDate) {
			return DATE.format((LocalDate) v);
		}
		if (v instanceof LocalDateTime || v instanceof OffsetDateTime) {
			return DATE_TIME.format((TemporalAccessor) v);
		}
		if (v instanceof Collection) {
			final List<String> parts = new ArrayList<>();
			for (Object o : (Collection<?>) v) {
				final String t = text(o);
				if (!t.isEmpty()) {
					parts.add(t);
				}
			}
			return String.join(", ", parts);
		}
		return v.toString().trim();
	}

	/**
	 * Fixed symbols make the output independent of the default locale: apostrophe grouping, point
	 * as decimal separator, plain minus.
	 */
	private static DecimalFormat number(String pattern) {
		final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
		symbols.setGroupingSeparator('\'');
		symbols.setDecimalSeparator('.');
		symbols.setMinusSign('-');
		return new DecimalFormat(pattern, symbols);
	}

	/**
	 * Lays text out on A4 pages, top to bottom, starting a new page when one is full.
	 */
	private static final class Writer {
		/**
		 * MARGIN applies on all four sides; body text stops at MARGIN + FOOTER = 90 points from
		 * the bottom, above the footer rule at 72.
		 */
		static final float MARGIN = 50;
		static final float FOOTER = 40;
		/**
		 * The label column takes 55% of the text width less an 8-point gap; values start at the
		 * 55% mark.
		 */
		static final float LABEL_SHARE = 0.55f;

		final PDDocument doc;
		final PDType1Font regular = PDType1Font.HELVETICA;
		final PDType1Font bold = PDType1Font.HELVETICA_BOLD;
		/**
		 * The text width is the A4 width of about 595 points less both margins, about 495 points.
		 */
		final float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
		/**
		 * Cache of whether a character can be encoded, keyed only by character and shared by both
		 * fonts.
		 */
		final Map<Character, Boolean> encodable = new HashMap<>();
		/**
		 * Null when no page is open; need() then starts one.
		 */
		PDPageContentStream stream;
		/**
		 * Top of the next line in PDF coordinates (origin bottom left), decreasing as text is
		 * written.
		 */
		float y;
		/** The title of a top-level dialog node not yet written. */
		String pendingCategory;

		Writer(PDDocument doc) {
			this.doc = doc;
		}

		void title(String text) throws IOException {
			paragraph(text, bold, 15);
		}

		/**
		 * need(60) keeps a category title off the very bottom of a page; the rule is drawn 2
		 * points above the new y, just under the title's baseline.
		 */
		void category(String text) throws IOException {
			space(8);
			need(60);
			paragraph(text, bold, 12.5f);
			if (stream != null) {
				stream.setLineWidth(0.8f);
				stream.moveTo(MARGIN, y + 2);
				stream.lineTo(MARGIN + width, y + 2);
				stream.stroke();
			}
			space(4);
		}

		void heading(String text) throws IOException {
			space(6);
			need(40);
			paragraph(text, bold, 11);
			space(2);
		}

		void subheading(String text) throws IOException {
			space(3);
			need(30);
			paragraph(text, bold, 9.5f);
		}

		void line(String text, PDType1Font font, float size) throws IOException {
			paragraph(text, font, size);
		}

		/**
		 * Each line takes 1.35 times the font size, 13.5 points at size 10; checking need() per
		 * line lets a paragraph continue on a new page.
		 */
		void paragraph(String text, PDType1Font font, float size) throws IOException {
			for (String l : wrap(clean(text, font), font, size, width)) {
				need(size * 1.35f);
				show(l, font, size, MARGIN);
				y -= size * 1.35f;
			}
		}

		/** A label and its value side by side; each wraps within its column. */
		void row(String label, String value) throws IOException {
			// A null or empty value prints nothing, the label included, so rows for missing data
			// disappear.
			if (value == null || value.isEmpty()) {
				return;
			}
			final float size = 9;
			final float labelWidth = width * LABEL_SHARE - 8;
			final float valueWidth = width * (1 - LABEL_SHARE);
			final List<String> left = wrap(clean(label, regular), regular, size, labelWidth);
			final List<String> right = wrap(clean(value, bold), bold, size, valueWidth);
			// Label and value lines are laid out in pairs; the longer side sets the height, so a
			// three-line label beside a one-line value uses three lines.
			final int lines = Math.max(left.size(), right.size());
			for (int i = 0; i < lines; i++) {
				need(size * 1.35f);
				if (i < left.size()) {
					show(left.get(i), regular, size, MARGIN);
				}
				if (i < right.size()) {
					show(right.get(i), bold, size, MARGIN + width * LABEL_SHARE);
				}
				y -= size * 1.35f;
			}
			y -= 1.5f;
		}

		/**
		 * Only moves y and never starts a page; the next need() decides whether what follows still
		 * fits.
		 */
		void space(float points) {
			y -= points;
		}

		/**
		 * The first call always opens a page because stream is still null, so the document gets
		 * its first page only when something is written.
		 */
		void need(float height) throws IOException {
			if (stream == null || y - height < MARGIN + FOOTER) {
				newPage();
			}
		}

		/**
		 * Closes the previous page's stream before opening the next; y restarts at the top margin,
		 * about 792 points.
		 */
		void newPage() throws IOException {
			finish();
			final PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			stream = new PDPageContentStream(doc, page);
			y = PDRectangle.A4.getHeight() - MARGIN;
		}

		void finish() throws IOException {
			if (stream != null) {
				stream.close();
				stream = null;
			}
		}

		/** Writes the footer lines and "Seite i von n" on every page. */
		void footers(String left, String second) throws IOException {
			// A document with no written content still gets one blank page, so it has a footer and
			// can be saved.
			finish();
			if (doc.getNumberOfPages() == 0) {
				newPage();
				finish();
			}
			final int n = doc.getNumberOfPages();
			for (int i = 0; i < n; i++) {
				final PDPage page = doc.getPage(i);
				// Appends to the existing content with compression, resetting the graphics state
				// so the footer is unaffected by what the page stream left set.
				try (PDPageContentStream s = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
					final float size = 7.5f;
					final String pageText = String.format("Seite %d von %d", i + 1, n);
					// Glyph widths are in thousandths of the font size, hence the division by
					// 1000.
					final float pageWidth = regular.getStringWidth(pageText) / 1000 * size;
					// Only the first wrapped line is printed, so a long title and firm are cut at
					// a word boundary, leaving room for the page label and a 10-point gap.
					final List<String> l = wrap(clean(left, regular), regular, size, width - pageWidth - 10);
					s.setLineWidth(0.5f);
					s.moveTo(MARGIN, MARGIN + 22);
					s.lineTo(MARGIN + width, MARGIN + 22);
					s.stroke();
					text(s, l.isEmpty() ? "" : l.get(0), regular, size, MARGIN, MARGIN + 12);
					text(s, pageText, regular, size, MARGIN + width - pageWidth, MARGIN + 12);
					text(s, clean(second, regular), regular, size, MARGIN, MARGIN + 3);
				}
			}
		}

		private void show(String text, PDType1Font font, float size, float x) throws IOException {
			text(stream, text, font, size, x, y - size);
		}

		/**
		 * Empty strings are skipped without opening a text object.
		 */
		private static void text(PDPageContentStream s, String text, PDType1Font font, float size, float x, float y) throws IOException {
			if (text.isEmpty()) {
				return;
			}
			s.beginText();
			s.setFont(font, size);
			s.newLineAtOffset(x, y);
			s.showText(text);
			s.endText();
		}

		/** Replaces what the font cannot show; tabs and line ends become spaces or breaks. */
		String clean(String text, PDType1Font font) {
			// '\n' is kept for wrap to split on; tabs, '\r' and other whitespace or control
			// characters become spaces, and characters the font cannot encode become '?'.
			if (text == null) {
				return "";
			}
			final StringBuilder sb = new StringBuilder(text.length());
			for (char c : text.toCharArray()) {
				if (c == '\n') {
					sb.append('\n');
				} else if (Character.isWhitespace(c) || Character.isISOControl(c)) {
					sb.append(' ');
				} else if (encodable.computeIfAbsent(c, k -> canEncode(font, k))) {
					sb.append(c);
				} else {
					sb.append('?');
				}
			}
			return sb.toString();
		}

		/**
		 * Tries the encoding: a failure with IOException or IllegalArgumentException means the
		 * character is not in the font's encoding.
		 */
		private static boolean canEncode(PDType1Font font, char c) {
			try {
				font.encode(String.valueOf(c));
				return true;
			} catch (IOException | IllegalArgumentException e) {
				return false;
			}
		}

		/** Breaks text into lines that fit the width, at spaces where possible. */
		static List<String> wrap(String text, PDType1Font font, float size, float maxWidth) throws IOException {
			// Lines are split on '\n' and trimmed; blank lines vanish. Within a line, prefixes
			// grow until the next character would overflow; the cut goes to the last space after
			// the start, or else hard at the overflow, and at least one character is taken, so a
			// glyph wider than maxWidth still makes progress. Example: "Ja Nein" overflowing after
			// "Ja Ne" gives "Ja", then "Nein".
			final List<String> lines = new ArrayList<>();
			for (String paragraph : text.split("\n", -1)) {
				String rest = paragraph.trim();
				if (rest.isEmpty()) {
					continue;
				}
				while (!rest.isEmpty()) {
					if (width(rest, font, size) <= maxWidth) {
						lines.add(rest);
						break;
					}
					int cut = 0;
					int lastSpace = -1;
					while (cut < rest.length() && width(rest.substring(0, cut + 1), font, size) <= maxWidth) {
						if (rest.charAt(cut) == ' ') {
							lastSpace = cut;
						}
						cut++;
					}
					if (cut == 0) {
						cut = 1;
					} else if (lastSpace > 0) {
						cut = lastSpace;
					}
					lines.add(rest.substring(0, cut).trim());
					rest = rest.substring(cut).trim();
				}
			}
			return lines;
		}

		/**
		 * Width in points of the text at the given size.
		 */
		private static float width(String text, PDType1Font font, float size) throws IOException {
			return font.getStringWidth(text) / 1000 * size;
		}
	}

	/**
	 * Carries the same instant and offset into a Calendar, the type PDFBox takes for the creation
	 * date.
	 */
	static Calendar calendar(OffsetDateTime time) {
		final GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(time.getOffset()));
		cal.setTimeInMillis(time.toInstant().toEpochMilli());
		return cal;
	}
}
