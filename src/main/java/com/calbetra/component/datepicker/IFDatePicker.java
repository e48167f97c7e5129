package com.calbetra.component.datepicker;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFModelBinding;
import com.calbetra.component.context.IFValueConverter;
import com.vaadin.flow.component.datepicker.DatePicker;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Locale;

/**
 * A date of the form model (LocalDate), picked or typed the Swiss way (dd.MM.yyyy). Its component
 * id is the model id; with the one-argument constructor it shows the model's label as caption.
 */
public class IFDatePicker extends DatePicker implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The picker's locale governs its own display and parsing of typed dates.
	 */
	private static final Locale SWISS_GERMAN = new Locale("de", "CH");

	private final String modelId;

	private final IFModelBinding<LocalDate> binding;

	public IFDatePicker(String modelId) {
		this(modelId, true);
	}

	/**
	 * @param modelId     the model id
	 * @param showCaption false when a caption stands beside the field: the field shows none
	 */
	public IFDatePicker(String modelId, boolean showCaption) {
		this.modelId = modelId;
		setId(modelId);
		addClassName("if-field");
		setLocale(SWISS_GERMAN);
		setI18n(germanI18n());
		setPlaceholder("TT.MM.JJJJ");
		// text typed by the user that is no date comes as an empty value: it is not stored
		binding = new IFModelBinding<>(this, this, modelId,
				IFValueConverter.date(() -> getElement().getProperty("_hasInputValue", false)),
				showCaption ? this::setLabel : null, this);
		binding.init();
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	@Override
	protected void validate() {
		super.validate();
		// The binding is still null if validation runs before the constructor assigns it.
		if (binding != null) {
			// Reapplied so the picker's own validation does not replace the binding's conversion
			// error.
			binding.reapplyError();
		}
	}

	private static DatePickerI18n germanI18n() {
		final DatePickerI18n i18n = new DatePickerI18n();
		i18n.setMonthNames(Arrays.asList("Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August",
				"September", "Oktober", "November", "Dezember"));
		i18n.setWeekdays(Arrays.asList("Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag",
				"Samstag"));
		i18n.setWeekdaysShort(Arrays.asList("So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"));
		// 1 is Monday, an index into the weekday lists, which start with Sunday.
		i18n.setFirstDayOfWeek(1);
		i18n.setWeek("Woche");
		i18n.setCalendar("Kalender");
		i18n.setClear("Löschen");
		i18n.setToday("Heute");
		i18n.setCancel("Abbrechen");
		return i18n;
	}
}
