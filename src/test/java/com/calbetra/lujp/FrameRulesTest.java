package com.calbetra.lujp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.fk.C.A_2;
import com.calbetra.fk.C.C;
import com.calbetra.fk.impl.D.H;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * The rules under the wizard frame: the checks the model's definition declares, their counts and
 * the completeness of steps in the dialog tree, and the content of the declaration PDF.
 */
class FrameRulesTest {

	private static C node(A_2 tree, String id) {
		return tree.C().stream().flatMap(c -> Stream.concat(Stream.of(c), c.A().stream()))
				.filter(c -> c.B().equals(id)).findFirst().orElse(null);
	}

	private static List<String> entries(A_2 tree, String id) {
		return node(tree, id).D().stream().map(e -> e.A() + " " + e.C().B() + ": " + e.getMessage()).collect(Collectors.toList());
	}

	@Test
	void requiredFieldsPatternsDatesRowsAndConditionsAreCheckedOnVisibleStepsOnly() {
		final H model = H.create();
		final A_2 fresh = new A_2(model);
		assertEquals(0, fresh.F() + fresh.D());
		assertTrue(entries(fresh, "legalEntityData").contains("ERROR X_FIRMA: Pflichtfeld: bitte ausfüllen."));
		assertEquals(null, node(fresh, "participator"));

		model.setValue("X_FIRMA", "Frame AG");
		model.setValue("X_PLZ", "60");
		model.setValue("X_BEGINN", LocalDate.of(2021, 12, 31));
		model.setValue("X_ENDE", LocalDate.of(2021, 1, 1));
		model.setValue("X_ModelType", "collection");
		model.setValue("onlineSubmit", false);
		final A_2 tree = new A_2(model);
		final List<String> data = entries(tree, "legalEntityData");
		assertFalse(data.stream().anyMatch(e -> e.contains("X_FIRMA")));
		assertTrue(data.contains("ERROR X_PLZ: Die Postleitzahl besteht aus 4 Ziffern."));
		assertTrue(data.contains("WARNING X_ENDE: Das Ende des Geschäftsjahres muss nach dessen Beginn liegen."));
		assertEquals(List.of("DIALOG_ERROR F0181_Teilhaber: Bitte mindestens eine Teilhaberin oder einen Teilhaber erfassen."),
				entries(tree, "participator"));
		assertTrue(entries(tree, "attachmentsOffline").contains("ERROR X_SIGNDATUM: Bitte das Datum der Unterschrift angeben."));
		assertEquals(1, tree.F());
		assertEquals(1, tree.D());
		final long errors = tree.C().stream().flatMap(c -> c.A().stream()).flatMap(c -> c.D().stream())
				.filter(e -> e.A() == com.calbetra.fk.B.H.A.ERROR).count();
		assertEquals(errors, tree.G());
	}

	@Test
	void aStepIsCompleteWhenVisitedWithoutErrorsAndACategoryWhenAllItsStepsAre() {
		final H model = H.create();
		model.setValue("X_ModelType", "taxexempt");
		model.setValue("X_Hat_OptionDatas", false);
		model.markVisited("legalEntityTypeSelection");
		model.markVisited("statement");
		A_2 tree = new A_2(model);
		assertTrue(node(tree, "statement").F());
		assertFalse(node(tree, "taxType").F());
		assertFalse(node(tree, "category.general").F());
		model.markVisited("taxType");
		tree = new A_2(model);
		assertTrue(node(tree, "category.general").F());
		assertFalse(node(tree, "legalEntityData").F());
	}

	@Test
	void declarationPdfHoldsTheFilledValuesWithTheirLabels() throws Exception {
		final H model = H.create();
		model.setValue("X_ModelType", "capital");
		model.setValue("X_FIRMA", "Frame AG");
		model.setValue("X_ORT", "Luzern");
		model.setValue("note.legalEntityData", "nur für mich");
		final String text;
		try (PDDocument pdf = PDDocument.load(new com.calbetra.lujp2021.C.A().A(model, ZoneOffset.UTC))) {
			text = new PDFTextStripper().getText(pdf);
		}
		assertTrue(text.contains("ENTWURF"));
		assertTrue(text.contains("Steuerperiode 2021"));
		assertTrue(text.contains("Firma / Name Frame AG"));
		assertTrue(text.contains("Ort Luzern"));
		assertTrue(text.contains("Kapitalgesellschaft / Genossenschaft"));
		assertFalse(text.contains("nur für mich"));
	}
}
