/*
 * Translates between field values and model values in both directions. Each factory returns a
 * fresh converter. toModel reads what the user entered and throws Invalid for text it cannot read,
 * while toPresentation always returns something displayable. The shared static helpers do the
 * work: plainNumber strips grouping before the number patterns are checked, parseDate tries the
 * accepted date forms in turn, and format picks integer, decimal or date formatting by the value's
 * runtime type.
 */
package com.calbetra.component.context;

import com.vaadin.flow.function.SerializableSupplier;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Converts between what a component shows (P) and the value stored in the model (Long, Double,
 * Boolean, String, LocalDate). Numbers are shown the Swiss way: 1'234'567.50.
 *
 * @param <P> the component's value type
 */
public abstract class IFValueConverter<P> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Input the converter cannot read; the message is an i18n key with a German fallback. */
	public static final class Invalid extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * The caller looks up the message text by this key; getMessage() returns the German
		 * fallback that was passed to the constructor.
		 */
		private final String key;

		public Invalid(final String key, final String fallback) {
			super(fallback);
			this.key = key;
		}

		/** The i18n key of the message. */
		public String getKey() {
			return key;
		}
	}

	/**
	 * Accepts an optional sign and digits, optionally followed by a point alone, a point and a
	 * minus, or a point and only zeros. So "12.", "12.-" and "12.00" are whole numbers, but "12.5"
	 * is not.
	 */
	private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+(?:\\.-?|\\.0+)?");

	/**
	 * Accepts an optional sign with digits and an optional fraction, or a fraction with a leading
	 * point (".5"). There is no exponent, so "1e5" is rejected before Double.parseDouble ever sees
	 * it.
	 */
	private static final Pattern DECIMAL = Pattern.compile("[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)");

	/**
	 * Allows letters of any script in the local part and the domain labels, and requires a final
	 * label of at least two letters.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\p{L}0-9._%+'\\-]+@[\\p{L}0-9\\-]+(?:\\.[\\p{L}0-9\\-]+)*\\.\\p{L}{2,}$");

	/**
	 * Used only for output, so it needs no strict resolver; all parsing goes through DATE_INPUT.
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.uuuu");

	/**
	 * Tried in this order. A two-digit year fails the first pattern because uuuu needs at least
	 * four digits, then matches d.M.uu and is read as 20yy. STRICT rejects impossible days such as
	 * 31.02.
	 */
	private static final DateTimeFormatter[] DATE_INPUT = {
			DateTimeFormatter.ofPattern("d.M.uuuu").withResolverStyle(ResolverStyle.STRICT),
			DateTimeFormatter.ofPattern("d.M.uu").withResolverStyle(ResolverStyle.STRICT),
			DateTimeFormatter.ISO_LOCAL_DATE };

	/** The value to store for what the component shows. */
	public abstract Object toModel(P presentation) throws Invalid;

	/** What the component shows for a stored value (null for an empty one where the type allows). */
	public abstract P toPresentation(Object value);

	// ---------------------------------------------------------------- factories

	/** Plain text; blank is stored as null. */
	public static IFValueConverter<String> text() {
		return new Text();
	}

	/** Whole numbers (Long). */
	public static IFValueConverter<String> integer() {
		return new IntegerText();
	}

	/** Decimal numbers (Double). */
	public static IFValueConverter<String> decimal() {
		return new DecimalText();
	}

	/** An e-mail address (String). */
	public static IFValueConverter<String> email() {
		return new EmailText();
	}

	/** A date typed as text, dd.MM.yyyy (LocalDate). */
	public static IFValueConverter<String> dateText() {
		return new DateText();
	}

	/** A date from a date picker; badInput tells whether the picker holds text that is no date. */
	public static IFValueConverter<LocalDate> date(final SerializableSupplier<Boolean> badInput) {
		return new Date(badInput);
	}

	/** Yes/no (a checkbox: empty shows as not ticked). */
	public static IFValueConverter<Boolean> bool() {
		return new Bool();
	}

	// ---------------------------------------------------------------- formatting helpers

	/** A whole number with Swiss grouping: 1'234'567. */
	public static String formatInteger(final Number value) {
		if (value == null) {
			return "";
		}
		final DecimalFormat format = new DecimalFormat("#,##0", symbols());
		// Floating values are rounded before grouping. Math.round rounds half up, so 1234567.5
		// gives 1'234'568 and -2.5 gives -2.
		if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
			return format.format(Math.round(value.doubleValue()));
		}
		return format.format(value.longValue());
	}

	/** A decimal number with Swiss grouping and up to eight decimals: 1'234.5. */
	public static String formatDecimal(final Number value) {
		if (value == null) {
			return "";
		}
		// Drops trailing zeros and prints at most eight fraction digits, rounding half even:
		// 1234.50 gives "1'234.5", and 2.0 gives "2".
		final DecimalFormat format = new DecimalFormat("#,##0.########", symbols());
		// A BigDecimal is formatted with its exact digits; every other Number goes through
		// doubleValue first.
		return format.format(value instanceof BigDecimal ? value : value.doubleValue());
	}

	/** A date as dd.MM.yyyy. */
	public static String formatDate(final LocalDate date) {
		return date == null ? "" : DATE_FORMAT.format(date);
	}

	/** Any model value as text (numbers and dates formatted, null as ""). */
	public static String format(final Object value) {
		if (value == null) {
			return "";
		}
		// This has to come before the plain Number check, or decimals would reach formatInteger
		// and be rounded to whole numbers.
		if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
			return formatDecimal((Number) value);
		}
		if (value instanceof Number) {
			return formatInteger((Number) value);
		}
		if (value instanceof LocalDate) {
			return formatDate((LocalDate) value);
		}
		// The time part is dropped, so a LocalDateTime shows only its date.
		if (value instanceof LocalDateTime) {
			return formatDate(((LocalDateTime) value).toLocalDate());
		}
		return value.toString();
	}

	/** A date typed as dd.MM.yyyy, d.M.yy or yyyy-MM-dd; null if it is none. */
	public static LocalDate parseDate(final String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		// Returns the first pattern that parses the trimmed text. A DateTimeParseException just
		// moves on to the next pattern, and null means none matched.
		for (final DateTimeFormatter formatter : DATE_INPUT) {
			try {
				return LocalDate.parse(text.trim(), formatter);
			} catch (DateTimeParseException e) {
				// next pattern
			}
		}
		return null;
	}

	private static DecimalFormatSymbols symbols() {
		// Builds fresh symbols and a fresh DecimalFormat on each call, so no format instance is
		// shared between threads. The apostrophe grouping and point decimal do not depend on the
		// JVM locale.
		final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
		symbols.setGroupingSeparator('\'');
		symbols.setDecimalSeparator('.');
		symbols.setMinusSign('-');
		return symbols;
	}

	/** Number text without grouping (' ’ and spaces), a decimal comma made a point. */
	private static String plainNumber(final String text) {
		// Removes every usual grouping mark (straight and typographic apostrophes, space, no-break
		// space, narrow no-break space) and turns a comma into a point, so "1 234,5" becomes
		// "1234.5".
		String plain = text.trim().replace("'", "").replace("’", "").replace(" ", "").replace("\u00a0", "")
				.replace("\u202f", "").replace(',', '.');
		// Only one trailing percent sign is removed, and the number is not scaled: "12,5 %"
		// becomes "12.5".
		if (plain.endsWith("%")) {
			plain = plain.substring(0, plain.length() - 1);
		}
		return plain;
	}

	private static Invalid invalidDate() {
		return new Invalid("validation.date", "Bitte ein Datum im Format TT.MM.JJJJ eingeben.");
	}

	private static boolean blank(final String text) {
		return text == null || text.trim().isEmpty();
	}

	// ---------------------------------------------------------------- converters

	private static class Text extends IFValueConverter<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public Object toModel(final String presentation) throws Invalid {
			// Blank text, even just spaces, is stored as null. Other text is stored untrimmed.
			return blank(presentation) ? null : presentation;
		}

		@Override
		public String toPresentation(final Object value) {
			// A non-String model value is shown formatted, e.g. a Double 1234.5 as "1'234.5". Null
			// shows as "".
			return value instanceof String ? (String) value : format(value);
		}
	}

	private static final class IntegerText extends IFValueConverter<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public Object toModel(final String presentation) throws Invalid {
			if (blank(presentation)) {
				return null;
			}
			String plain = plainNumber(presentation);
			// Grouping is already gone at this point, so "1'234.-" is checked as "1234.-" and
			// passes.
			if (!INTEGER.matcher(plain).matches()) {
				throw new Invalid("validation.integer", "Bitte eine ganze Zahl eingeben.");
			}
			// Keeps only the digits before the point. The pattern guarantees nothing but a minus
			// or zeros follows it, so "1234.-" becomes 1234 and nothing is lost.
			final int point = plain.indexOf('.');
			if (point >= 0) {
				plain = plain.substring(0, point);
			}
			try {
				return Long.valueOf(plain.startsWith("+") ? plain.substring(1) : plain);
			} catch (NumberFormatException e) {
				throw new Invalid("validation.integer.range", "Die Zahl ist zu gross.");
			}
		}

		@Override
		public String toPresentation(final Object value) {
			if (value instanceof Number) {
				return formatInteger((Number) value);
			}
			return value == null ? "" : value.toString();
		}
	}

	private static final class DecimalText extends IFValueConverter<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public Object toModel(final String presentation) throws Invalid {
			if (blank(presentation)) {
				return null;
			}
			final String plain = plainNumber(presentation);
			if (!DECIMAL.matcher(plain).matches()) {
				throw new Invalid("validation.decimal", "Bitte eine Zahl eingeben.");
			}
			final double value = Double.parseDouble(plain.startsWith("+") ? plain.substring(1) : plain);
			// Digit strings too long for a double parse to infinity and are rejected with the same
			// range key the integer converter uses.
			if (Double.isInfinite(value)) {
				throw new Invalid("validation.integer.range", "Die Zahl ist zu gross.");
			}
			return value;
		}

		@Override
		public String toPresentation(final Object value) {
			if (value instanceof Number) {
				return formatDecimal((Number) value);
			}
			return value == null ? "" : value.toString();
		}
	}

	private static final class EmailText extends Text {

		private static final long serialVersionUID = 1L;

		@Override
		public Object toModel(final String presentation) throws Invalid {
			if (blank(presentation)) {
				return null;
			}
			// Unlike Text, the address is stored trimmed.
			final String address = presentation.trim();
			if (!EMAIL.matcher(address).matches()) {
				throw new Invalid("validation.email", "Bitte eine gültige E-Mail-Adresse eingeben.");
			}
			return address;
		}
	}

	private static final class DateText extends IFValueConverter<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public Object toModel(final String presentation) throws Invalid {
			if (blank(presentation)) {
				return null;
			}
			final LocalDate date = parseDate(presentation);
			if (date == null) {
				throw invalidDate();
			}
			return date;
		}

		@Override
		public String toPresentation(final Object value) {
			// String model values are re-parsed and shown in dd.MM.yyyy, so ISO text is displayed
			// in Swiss form. Text that is no date is shown unchanged.
			if (value instanceof String) {
				final LocalDate date = parseDate((String) value);
				return date != null ? formatDate(date) : (String) value;
			}
			return format(value);
		}
	}

	private static final class Date extends IFValueConverter<LocalDate> {

		private static final long serialVersionUID = 1L;

		private final SerializableSupplier<Boolean> badInput;

		Date(final SerializableSupplier<Boolean> badInput) {
			this.badInput = badInput;
		}

		@Override
		public Object toModel(final LocalDate presentation) throws Invalid {
			// The picker reports null both when it is empty and when it holds unreadable text. The
			// badInput supplier tells the two apart, so only unreadable text is rejected and a
			// cleared picker stores null.
			if (presentation == null && badInput.get()) {
				throw invalidDate();
			}
			return presentation;
		}

		@Override
		public LocalDate toPresentation(final Object value) {
			if (value instanceof LocalDate) {
				return (LocalDate) value;
			}
			if (value instanceof LocalDateTime) {
				return ((LocalDateTime) value).toLocalDate();
			}
			if (value instanceof String) {
				return parseDate((String) value);
			}
			return null;
		}
	}

	private static final class Bool extends IFValueConverter<Boolean> {

		private static final long serialVersionUID = 1L;

		@Override
		public Object toModel(final Boolean presentation) throws Invalid {
			return presentation;
		}

		@Override
		public Boolean toPresentation(final Object value) {
			if (value instanceof Boolean) {
				return (Boolean) value;
			}
			// Never returns null: null or any value other than a Boolean or the text "true" (any
			// case) shows as not ticked. toModel passes null through as it is.
			return value != null && "true".equalsIgnoreCase(value.toString());
		}
	}
}
