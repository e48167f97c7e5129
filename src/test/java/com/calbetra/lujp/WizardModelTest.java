/*
 * Unit tests of the form model on its own, with no UI or services. They cover conversion of input
 * to field types, code lists, which steps are visible for a legal entity type and its answers,
 * table rows with their computed totals, and writing a model and reading it back.
 */
package com.calbetra.lujp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.fk.B.R.ModelEntity;
import com.calbetra.fk.impl.D.AbstractFormModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of the form model that the wizard pages rest on. */
class WizardModelTest {

	/**
	 * JUnit creates a new test instance for each method, so every test starts with a fresh model.
	 */
	private final AbstractFormModel model = com.calbetra.fk.impl.D.DefaultFormModel.create();

	@Test
	void valuesAreConvertedToTheFieldType() {
		// Text is parsed to the field's type: the apostrophe separator is dropped for a Long
		// ("1'234" becomes 1234), the decimal comma is read for a Double ("12,5" becomes 12.5),
		// and ISO text becomes a LocalDate.
		model.setValue("F0172_Barauszahlung", "1'234");
		model.setValue("F0154_2704R", "12,5");
		model.setValue("X_BEGINN", "2021-01-01");
		model.setValue("X_Steuerausscheidung", Boolean.TRUE);
		assertEquals(1234L, model.getValue("F0172_Barauszahlung"));
		assertEquals(12.5, model.getValue("F0154_2704R"));
		assertEquals(LocalDate.of(2021, 1, 1), model.getValue("X_BEGINN"));
		// taxPeriod is a Long and here equals the year of the X_BEGINN date set above.
		assertEquals(Long.class, model.getValueType("taxPeriod"));
		assertEquals(2021L, model.getValue("taxPeriod"));
		// Blank text clears the field to null rather than failing to parse.
		model.setValue("F0172_Barauszahlung", " ");
		assertNull(model.getValue("F0172_Barauszahlung"));
		// Both an unknown field name and text that is not a number throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> model.setValue("noSuchField", "1"));
		assertThrows(IllegalArgumentException.class, () -> model.setValue("F0172_Holzbezug", "abc"));
	}

	@Test
	void comboBoxesShowTheCodeListsOfTheirFields() {
		// The canton list has 26 entries keyed by code; branchCanton is expected to share exactly
		// the same list.
		assertEquals(26, model.getCodeList("X_HAUPTSITZKANTON").size());
		assertEquals("Luzern", model.getCodeList("X_HAUPTSITZKANTON").get("LU"));
		assertEquals("Schweizer Franken", model.getCodeList("F0152_101_SER").get("CHF"));
		assertEquals(model.getCodeList("X_HAUPTSITZKANTON"), model.getCodeList("branchCanton"));
	}

	@Test
	void theLegalEntityTypeAndTheAnswersDecideWhichStepsShow() {
		// A collection shows the participator step but not the certificate or additional steps;
		// the amortisation step appears only once its question is answered yes.
		model.setValue("X_ModelType", "collection");
		assertTrue(model.isDialogVisible("participator"));
		assertFalse(model.isDialogVisible("certificate"));
		assertFalse(model.isDialogVisible("category.additional"));
		model.setValue("X_ModelType", "capital");
		assertTrue(model.isDialogVisible("certificate"));
		assertFalse(model.isDialogVisible("amortisation"));
		model.setValue("X_QAmortisation", Boolean.TRUE);
		assertTrue(model.isDialogVisible("amortisation"));
		model.setValue("X_ModelType", "secondary");
		assertEquals(List.of("legalEntityTypeSelection", "statement", "covidCompensation", "legalEntityData",
				"representativeData", "quickDeclaration"), model.getVisibleSteps().subList(0, 6));
	}

	@Test
	void tableRowsAreAddedRemovedAndSummed() {
		final ModelEntity first = model.addRow("F0181_Teilhaber");
		final ModelEntity second = model.addRow("F0181_Teilhaber");
		// Text and Long input both count toward the total: 30'000 + 20000 = 50000; after the first
		// row is removed the total is 20000.
		first.setValue("partner9TOTLIST", "30'000");
		second.setValue("partner9TOTLIST", 20000L);
		first.setValue("partnerNAME", "Anna");
		assertEquals(50000L, model.getValue("F0183_9TOTAL"));
		assertEquals("Anna", first.getValue("partnerNAME_Display"));
		model.removeRow(first);
		assertEquals(1, model.getRows("F0181_Teilhaber").size());
		assertEquals(20000L, model.getValue("F0183_9TOTAL"));
	}

	@Test
	void totalsAddTheRowsOfTheirPageLessTheDeductions() {
		// Worked numbers: 100000 + 300 + 45 = 100345 for S300. Further down, 1000 - 50 - 100 = 850
		// for S1700, and 850 + 20 = 870 for S2100.
		model.setValue("F0152_S100", 100000L);
		model.setValue("edv3191", 300L);
		model.setValue("F0152_S224", 45L);
		assertEquals(100345L, model.getValue("F0152_S300"));
		model.setValue("F0163_LIEGSTW0", 500L);
		model.setValue("F0163_LIEGBUCH0", 300L);
		model.setValue("edv4851", 10L);
		model.setValue("edv4920", 5L);
		assertEquals(10L, model.getValue("edv4860"));
		assertEquals(210L, model.getValue("edv4901"));
		assertEquals(205L, model.getValue("edv4990"));
		model.setValue("F0153_S1300", 1000L);
		model.setValue("F0153_S6299", 50L);
		model.setValue("F0153_S1504", 100L);
		model.setValue("F0153_S2000", 20L);
		assertEquals(850L, model.getValue("F0153_S1700"));
		assertEquals(870L, model.getValue("F0153_S2100"));
	}

	@Test
	void aSavedModelReadsBackWithItsValuesAndRows() throws Exception {
		model.setValue("X_ModelType", "corporation");
		model.setValue("X_FIRMA", "Wald AG");
		model.setValue("X_BEGINN", LocalDate.of(2021, 1, 1));
		model.addRow("branches").setValue("branchCity", "Bern");
		model.addRow("branches").setValue("branchCanton", "ZH");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole model is written to bytes and read back as a new instance, so every check
		// below comes from the serialised form.
		model.write(out);
		final AbstractFormModel read = com.calbetra.fk.impl.D.DefaultFormModel.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("corporation", read.getValue("X_ModelType"));
		// The company name set in X_FIRMA is read back through caseMgrProductOwner, and the canton
		// set through branchCanton is read back through X_ZWEIG_KANTON.
		assertEquals("Wald AG", read.getValue("caseMgrProductOwner"));
		assertEquals(LocalDate.of(2021, 1, 1), read.getValue("X_BEGINN"));
		final List<ModelEntity> rows = read.getRows("branches");
		assertEquals(2, rows.size());
		assertEquals("Bern", rows.get(0).getValue("branchCity"));
		assertEquals("ZH", rows.get(1).getValue("X_ZWEIG_KANTON"));
	}
}
