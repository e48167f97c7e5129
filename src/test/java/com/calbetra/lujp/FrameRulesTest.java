/*
 * Checks the form rules on a DefaultFormModel with no UI around it. Each test sets values or marks
 * steps as visited on the model, then builds a new DialogTree from that model and reads the
 * checks, counts and completeness from it. The last test renders the declaration PDF and reads its
 * text back with PDFBox. Node lookups go through node, and entries turns a node's checks into
 * plain strings so tests can compare them.
 */
package com.calbetra.lujp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.fk.C.DialogTree;
import com.calbetra.fk.C.DialogNode;
import com.calbetra.fk.impl.D.DefaultFormModel;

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

	/**
	 * Searches only the roots and their direct children, so deeper nodes are never found. Returns
	 * null when no node has the id, which lets a test show that a step is not in the tree.
	 */
	private static DialogNode node(DialogTree tree, String id) {
		return tree.getRoots().stream().flatMap(c -> Stream.concat(Stream.of(c), c.getChildren().stream()))
				.filter(c -> c.getId().equals(id)).findFirst().orElse(null);
	}

	/**
	 * Renders each check as "SEVERITY target: message", for example "ERROR X_FIRMA: Pflichtfeld:
	 * bitte ausfüllen.". A missing node makes node return null, so this throws
	 * NullPointerException rather than returning an empty list.
	 */
	private static List<String> entries(DialogTree tree, String id) {
		return node(tree, id).getEntries().stream().map(e -> e.getSeverity() + " " + e.getLink().getTarget() + ": " + e.getMessage()).collect(Collectors.toList());
	}

	@Test
	void requiredFieldsPatternsDatesRowsAndConditionsAreCheckedOnVisibleStepsOnly() {
		final DefaultFormModel model = DefaultFormModel.create();
		final DialogTree fresh = new DialogTree(model);
		// A fresh model has no dialog errors and no warnings, even though the next line finds an
		// ERROR entry for X_FIRMA, so getErrorCount counts field errors separately.
		assertEquals(0, fresh.getDialogErrorCount() + fresh.getWarningCount());
		assertTrue(entries(fresh, "legalEntityData").contains("ERROR X_FIRMA: Pflichtfeld: bitte ausfüllen."));
		// The participator step does not exist in the tree for the fresh model. It only appears
		// below, once X_ModelType is "collection".
		assertEquals(null, node(fresh, "participator"));

		model.setValue("X_FIRMA", "Frame AG");
		// "60" has two digits, so it fails the four-digit postcode rule.
		model.setValue("X_PLZ", "60");
		model.setValue("X_BEGINN", LocalDate.of(2021, 12, 31));
		// An end date before the start date is reported only as a WARNING, not an ERROR.
		model.setValue("X_ENDE", LocalDate.of(2021, 1, 1));
		model.setValue("X_ModelType", "collection");
		// With offline submission, the attachmentsOffline step joins the tree and asks for the
		// signature date.
		model.setValue("onlineSubmit", false);
		final DialogTree tree = new DialogTree(model);
		final List<String> data = entries(tree, "legalEntityData");
		assertFalse(data.stream().anyMatch(e -> e.contains("X_FIRMA")));
		assertTrue(data.contains("ERROR X_PLZ: Die Postleitzahl besteht aus 4 Ziffern."));
		assertTrue(data.contains("WARNING X_ENDE: Das Ende des Geschäftsjahres muss nach dessen Beginn liegen."));
		assertEquals(List.of("DIALOG_ERROR F0181_Teilhaber: Bitte mindestens eine Teilhaberin oder einen Teilhaber erfassen."),
				entries(tree, "participator"));
		assertTrue(entries(tree, "attachmentsOffline").contains("ERROR X_SIGNDATUM: Bitte das Datum der Unterschrift angeben."));
		// The one dialog error is the missing participator and the one warning is X_ENDE, as
		// asserted above.
		assertEquals(1, tree.getDialogErrorCount());
		assertEquals(1, tree.getWarningCount());
		// Counts ERROR entries on the children of the roots only, to show that getErrorCount sums
		// exactly those.
		final long errors = tree.getRoots().stream().flatMap(c -> c.getChildren().stream()).flatMap(c -> c.getEntries().stream())
				.filter(e -> e.getSeverity() == com.calbetra.fk.B.H.Severity.ERROR).count();
		assertEquals(errors, tree.getErrorCount());
	}

	@Test
	void aStepIsCompleteWhenVisitedWithoutErrorsAndACategoryWhenAllItsStepsAre() {
		final DefaultFormModel model = DefaultFormModel.create();
		// These values plus the two visited steps leave taxType as the only open step in its
		// category.
		model.setValue("X_ModelType", "taxexempt");
		model.setValue("X_Hat_OptionDatas", false);
		model.markVisited("legalEntityTypeSelection");
		model.markVisited("statement");
		DialogTree tree = new DialogTree(model);
		assertTrue(node(tree, "statement").isComplete());
		assertFalse(node(tree, "taxType").isComplete());
		// A category stays incomplete while any of its steps, here taxType, is not complete.
		assertFalse(node(tree, "category.general").isComplete());
		model.markVisited("taxType");
		tree = new DialogTree(model);
		assertTrue(node(tree, "category.general").isComplete());
		// legalEntityData was never visited and still lacks X_FIRMA, so it stays incomplete.
		assertFalse(node(tree, "legalEntityData").isComplete());
	}

	@Test
	void declarationPdfHoldsTheFilledValuesWithTheirLabels() throws Exception {
		final DefaultFormModel model = DefaultFormModel.create();
		model.setValue("X_ModelType", "capital");
		model.setValue("X_FIRMA", "Frame AG");
		model.setValue("X_ORT", "Luzern");
		model.setValue("note.legalEntityData", "nur für mich");
		final String text;
		// try-with-resources closes the loaded PDDocument once its text has been extracted.
		try (PDDocument pdf = PDDocument.load(new com.calbetra.lujp2021.C.DeclarationPdfBuilder().buildDeclaration(model, ZoneOffset.UTC))) {
			text = new PDFTextStripper().getText(pdf);
		}
		assertTrue(text.contains("ENTWURF"));
		assertTrue(text.contains("Steuerperiode 2021"));
		// The label and its value are extracted on one line, separated by a space.
		assertTrue(text.contains("Firma / Name Frame AG"));
		assertTrue(text.contains("Ort Luzern"));
		// The model type "capital" is printed as its readable label, not as the key.
		assertTrue(text.contains("Kapitalgesellschaft / Genossenschaft"));
		// The text entered as the step's note is kept out of the declaration.
		assertFalse(text.contains("nur für mich"));
	}
}
