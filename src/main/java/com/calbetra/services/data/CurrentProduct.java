package com.calbetra.services.data;

import com.google.common.eventbus.EventBus;
import com.vaadin.flow.function.SerializableSupplier;

import java.io.Serializable;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The case open in a UI: its metadata, its live form model, whether the model has unsaved
 * changes, and the wizard controllers working on the model.
 */
public class CurrentProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id of the main wizard of the form. */
	public static final String MAIN_WIZARD = "wizard.main";

	private final ProductMetadata metadata;

	private final com.calbetra.fk.B.D.FormModel model;

	/**
	 * Transient, so the bus is not serialised; a deserialised instance holds null here and passes
	 * it to controllers made after that.
	 */
	private final transient EventBus eventBus;

	private final SerializableSupplier<ZoneOffset> zoneOffset;

	/**
	 * Keeps creation order, so close() disposes controllers in the order they were made. Only used
	 * inside synchronized methods.
	 */
	private final Map<String, com.calbetra.fk.B.K.WizardController> wizardControllers = new LinkedHashMap<>();

	/**
	 * Volatile so a flag set on one thread is seen on another without taking the lock.
	 */
	private volatile boolean dirty;

	/**
	 * @param metadata   the stored metadata of the case
	 * @param model      the form model read from the case's binary artifact
	 * @param eventBus   the event bus of the UI, on which wizard controllers are registered
	 * @param zoneOffset the offset of the browser, for dates in generated PDFs
	 */
	public CurrentProduct(ProductMetadata metadata, com.calbetra.fk.B.D.FormModel model, EventBus eventBus,
			SerializableSupplier<ZoneOffset> zoneOffset) {
		this.metadata = metadata;
		this.model = model;
		this.eventBus = eventBus;
		this.zoneOffset = zoneOffset;
	}

	public ProductMetadata getMetadata() {
		return metadata;
	}

	/**
	 * Same object as getFormModel(), seen through its TransientModel type.
	 */
	public com.calbetra.fk.B.D.TransientModel getModel() {
		return model;
	}

	/** The model with its serialisation ({@code write(OutputStream)}). */
	public com.calbetra.fk.B.D.FormModel getFormModel() {
		return model;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * The wizard controller with the given id on this case's model; it is made and registered on
	 * the UI's event bus the first time it is asked for.
	 */
	public synchronized com.calbetra.fk.B.K.WizardController getWizardController(String wizardId) {
		// the controller registers itself on the bus
		return wizardControllers.computeIfAbsent(wizardId, id -> new com.calbetra.fk.B.K.WizardController(model, eventBus));
	}

	/** Makes a PDF of the tax declaration from the current model. */
	public CurrentProductPdf generatePdf() {
		try {
			// The supplier is asked on every call, so each PDF uses the browser offset current at
			// that moment.
			return new CurrentProductPdf(new com.calbetra.lujp2021.C.DeclarationPdfBuilder().buildDeclaration(model, zoneOffset.get()));
		} catch (Exception e) {
			// Any failure, checked or not, is rethrown with the case name.
			throw new IllegalStateException(String.format("cannot generate the PDF of case %s", metadata.getName()), e);
		}
	}

	/** Unregisters the wizard controllers from the UI's event bus (the case is closed). */
	public synchronized void close() {
		// Dispose first, then forget; a later getWizardController call makes and registers a new
		// controller.
		wizardControllers.values().forEach(com.calbetra.fk.B.K.WizardController::dispose);
		wizardControllers.clear();
	}
}
