/*
 * UI tests of the kinds of wizard pages, running the real views, model and services through
 * Karibu. Each test opens a case with preset model values, enters values as client changes, and
 * checks both the fields and the current model. Several tests then save through the save icon and
 * reopen the product from its stored artifact, which shows that the values were stored and not
 * only kept in memory. The pages covered are a plain form, a grid of table rows, context columns
 * with one column per row, and the type selection that reshapes menu and footer.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.component.button.IFWizardNextButton;
import com.calbetra.component.button.IFWizardPreviousButton;
import com.calbetra.component.combobox.IFComboBox;
import com.calbetra.component.datepicker.IFDatePicker;
import com.calbetra.component.radiobutton.IFKeyRadioButtonGroupString;
import com.calbetra.component.textfield.IFEmailField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.fk.B.D.TransientModel;
import com.calbetra.lujp.ui.layout.navigation.NaviItem;
import com.calbetra.lujp.ui.views.wizard.additional.amortization.AmortisationView;
import com.calbetra.lujp.ui.views.wizard.common.branches.Branches;
import com.calbetra.lujp.ui.views.wizard.common.data.LegalEntityView;
import com.calbetra.lujp.ui.views.wizard.participator.ParticipatorView;
import com.calbetra.lujp.ui.views.wizard.profit.CollectiveView;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.data.provider.Query;
import com.github.mvysny.kaributesting.v10.LocatorJ;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The kinds of wizard pages, through the real views, model and services. */
class WizardPagesTest {

	@BeforeEach
	void start() throws Exception {
		// Each test starts on the case manager route, with a fresh application.
		AppTestSupport.start();
		UI.getCurrent().navigate("");
	}

	@AfterEach
	void stop() {
		AppTestSupport.stop();
	}

	private static TransientModel model() {
		return Services.getInstance().getCurrentModel();
	}

	/** Enters a value as the user does (a value change from the client). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void enter(Object field, Object value) {
		// Unlike the helper in the submission test, this sets the value directly on the field and
		// then fires the change as coming from the client, so the model binding takes it.
		final AbstractField f = (AbstractField) field;
		f.setValue(value);
		LocatorJ._fireValueChange(f, true);
	}

	private static void save() {
		// Clicks the first icon whose icon attribute is icons:save.
		_click(_find(IronIcon.class).stream().filter(i -> "icons:save".equals(i.getElement().getAttribute("icon")))
				.findFirst().get());
	}

	@Test
	void plainFormStoresTheInputRejectsWrongInputAndKeepsTheValuesAfterSaving() throws Exception {
		// Opens a new case whose model already has the listed values set.
		final ProductMetadata c = WizardTestSupport.openCase("Wald", Map.of("X_ModelType", "corporation"));
		UI.getCurrent().navigate("legalEntityData");
		_get(LegalEntityView.class);
		enter(_get(IFTextField.class, s -> s.withId("X_FIRMA")), "Korporation Wald");
		final IFComboBox<?> canton = _get(IFComboBox.class, s -> s.withId("X_HAUPTSITZKANTON"));
		enter(canton, canton.findItem("LU"));
		final IFEmailField mail = _get(IFEmailField.class, s -> s.withId("X_VORECHMAIL"));
		// An invalid email marks the field invalid and is not written to the model.
		enter(mail, "kein-mail");
		assertTrue(mail.isInvalid());
		assertNull(model().getValue("X_VORECHMAIL"));
		final IFDatePicker end = _get(IFDatePicker.class, s -> s.withId("X_ENDE"));
		enter(end, LocalDate.of(2021, 12, 31));
		// typed text that is no date (31.02.2021) reaches the server as an empty value
		end.getElement().setProperty("_hasInputValue", true);
		// With _hasInputValue true, the empty value counts as unparsable text: the field shows the
		// format error and the model keeps the last valid date.
		enter(end, null);
		assertEquals("Bitte ein Datum im Format TT.MM.JJJJ eingeben.", end.getErrorMessage());
		assertTrue(end.isInvalid());
		assertEquals(LocalDate.of(2021, 12, 31), model().getValue("X_ENDE"));
		end.getElement().setProperty("_hasInputValue", false);
		// Without typed text, the empty value is a real clear, so the model value becomes null.
		enter(end, null);
		assertNull(model().getValue("X_ENDE"));
		UI.getCurrent().navigate("profit.corporation");
		final IFIntegerField amount = _get(IFIntegerField.class, s -> s.withId("F0172_Barauszahlung"));
		// The field formats the entered number with the apostrophe separator, as the later check
		// for "12'000" shows.
		enter(amount, "12000");
		enter(_get(IFIntegerField.class, s -> s.withId("F0172_Holzbezug")), "abc");
		assertTrue(_get(IFIntegerField.class, s -> s.withId("F0172_Holzbezug")).isInvalid());
		assertEquals("12'000", amount.getValue());
		save();
		// Reopening from the stored artifact replaces the current model, so the checks below read
		// what was saved.
		Services.getInstance().openProduct(c.getProductBinArtifact());
		assertEquals(12000L, model().getValue("F0172_Barauszahlung"));
		// The invalid text "abc" was never stored, so the field is still empty after reopening.
		assertNull(model().getValue("F0172_Holzbezug"));
		assertEquals("LU", model().getValue("X_HAUPTSITZKANTON"));
		assertEquals("Korporation Wald", Services.getInstance().getCurrentProduct().get().getMetadata().getProductOwner());
	}

	@Test
	void gridAddsEditsAndDeletesRowsOfTheModelTable() throws Exception {
		final ProductMetadata c = WizardTestSupport.openCase("Wald", Map.of("X_ModelType", "capital"));
		UI.getCurrent().navigate("branchData");
		_get(Branches.class);
		final Button add = _get(Button.class, s -> s.withId("branches.add"));
		_click(add);
		_click(add);
		final Grid<?> grid = _get(Grid.class);
		assertEquals(2, GridKt._size(grid));
		// Grid cells are reached by row index and column key.
		enter((IFTextField) GridKt._getCellComponent(grid, 0, "branchCity"), "Bern");
		enter((IFTextField) GridKt._getCellComponent(grid, 1, "branchCity"), "Zug");
		// The if-action button of row 0 deletes the Bern row, leaving Zug as the only row, now at
		// index 0.
		_click((Button) GridKt._getCellComponent(grid, 0, "if-action"));
		save();
		Services.getInstance().openProduct(c.getProductBinArtifact());
		assertEquals(1, model().getRows("branches").size());
		assertEquals("Zug", model().getRows("branches").get(0).getValue("branchCity"));
		UI.getCurrent().navigate("branchData");
		assertEquals("Zug", ((IFTextField) GridKt._getCellComponent(_get(Grid.class), 0, "branchCity")).getValue());
	}

	@Test
	void contextColumnsShowOneColumnPerRow() throws Exception {
		WizardTestSupport.openCase("Wald", Map.of("X_ModelType", "capital", "X_QAmortisation", true));
		UI.getCurrent().navigate("amortisation");
		_get(AmortisationView.class);
		// Each click adds a row, shown as a new column; the text fields of all columns share the
		// id amortizationOBJEKT.
		_click(_get(Button.class, s -> s.withId("F3221.add")));
		_click(_get(Button.class, s -> s.withId("F3221.add")));
		final List<IFTextField> objects = _find(IFTextField.class, s -> s.withId("amortizationOBJEKT"));
		assertEquals(2, objects.size());
		enter(objects.get(1), "Fahrzeuge");
		final IFIntegerField value = _find(IFIntegerField.class, s -> s.withId("amortizationBILANZ")).get(0);
		// Invalid input marks the field invalid while it keeps its if-context-cell class.
		enter(value, "x1");
		assertTrue(value.isInvalid() && value.hasClassName("if-context-cell"));
		assertEquals("Fahrzeuge", model().getRows("F3221").get(1).getValue("amortizationOBJEKT"));
		// One remove click deletes one row, and the page drops the matching column.
		_click(_get(Button.class, s -> s.withId("F3221.remove")));
		assertEquals(1, model().getRows("F3221").size());
		assertEquals(1, _find(IFTextField.class, s -> s.withId("amortizationOBJEKT")).size());
	}

	@Test
	void theTypeSelectionChangesTheStepsOfMenuAndFooter() throws Exception {
		WizardTestSupport.openCase("Immo", Map.of());
		UI.getCurrent().navigate("legalEntityTypeSelection");
		final IFKeyRadioButtonGroupString type = _get(IFKeyRadioButtonGroupString.class);
		// Picks the option whose value is collection, as a client change.
		enter(type, type.getDataProvider().fetch(new Query<>()).filter(o -> "collection".equals(o.getValue())).findFirst().get());
		assertEquals("collection", model().getValue("X_ModelType"));
		// The collection type hides the certificate step from the menu.
		assertTrue(_find(NaviItem.class, s -> s.withId("certificate")).isEmpty());
		// The menu group is found by the start of its German label and expanded, so the
		// participator item can be clicked.
		_click(_find(NaviItem.class).stream().filter(i -> i.getText().startsWith("Angaben zur juristischen"))
				.findFirst().get().getExpandCollapse());
		_click(_get(NaviItem.class, s -> s.withId("participator")));
		_get(ParticipatorView.class);
		// Next and previous move between the steps visible for this type: participator to
		// collective and back.
		_click(_get(IFWizardNextButton.class));
		_get(CollectiveView.class);
		_click(_get(IFWizardPreviousButton.class));
		_get(ParticipatorView.class);
		assertFalse(_find(NaviItem.class, s -> s.withId("participator")).isEmpty());
	}
}
