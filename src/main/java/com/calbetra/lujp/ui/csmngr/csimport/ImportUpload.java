/*
 * Vaadin Upload set up with the given receiver, a fixed id, translated UI texts that follow locale
 * changes, and a maximum file size taken from configuration. It holds an ordered list of
 * validators, which validate runs over a finished ImportData in two passes: first without and then
 * with the application service. The error messages of both passes are merged into one optional
 * string.
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.calbetra.services.logging.Loggable;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.dependency.JavaScript;
import com.vaadin.flow.component.upload.Receiver;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.component.upload.UploadI18N;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.i18n.LocaleChangeEvent;
import com.vaadin.flow.i18n.LocaleChangeObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

@JavaScript("./lujp-frontend/js/csmngr-import-upload.js")
public final class ImportUpload extends Upload implements Loggable, LocaleChangeObserver {

	private static final long serialVersionUID = 1974801587409661266L;

	/**
	 * Messages come out in insertion order; getValidators returns this same mutable list, so
	 * callers can change it directly.
	 */
	private final List<ImportDataValidator> validators = new ArrayList<>();

	/**
	 * Import upload component based on file receiver
	 * <p>
	 * allows to upload of files via drag'n'drop or button<br>
	 * for more information see {@link ImportDataFileBuffer}
	 *
	 * @param receiver
	 */
	public ImportUpload(final Receiver receiver) {
		super(receiver);
		setId("importUpload");
		// The texts are built for the locale at construction time; localeChange rebuilds them for
		// the new locale.
		setI18n(getI18nProperties(getLocale()));
		// Uses the configured key, defaulting to 110100480 bytes; the Upload component enforces
		// this limit on its own, apart from any ImportMaxSizeValidator.
		setMaxFileSize(Services.getInstance().getAppConfiguration().getInt("taxcase.import.upload.maxSize",
				110100480));
	}

	@Override
	public void localeChange(LocaleChangeEvent event) {
		setI18n(getI18nProperties(event.getLocale()));
	}

	public final ImportUpload addValidator(final ImportDataValidator validator) {
		// Duplicates are kept, so the same validator added twice runs twice and can repeat its
		// message.
		validators.add(validator);
		return this;
	}

	public final List<ImportDataValidator> getValidators() {
		return validators;
	}

	public final Optional<String> validate(final ImportData importData, final ApplicationService services) {
		Optional<String> result = Optional.empty();
		// First pass: the one-argument validate of each validator; error messages are joined with
		// "; ".
		String standaloneErrorMessages = getValidators().stream()
				.map(validator -> validator.validate(importData))
				.filter(ValidationResult::isError)
				.map(ValidationResult::getErrorMessage)
				.filter(Objects::nonNull)
				.collect(Collectors.joining("; "));

		// Second pass: the two-argument validate, which returns ok through the interface default
		// for any validator that does not override it, so here only validators such as the unique
		// file check can report.
		String dataErrorMessages = getValidators().stream()
				.map(validator -> validator.validate(importData, services))
				.filter(ValidationResult::isError)
				.map(ValidationResult::getErrorMessage)
				.filter(Objects::nonNull)
				.collect(Collectors.joining("; "));

		// Collectors.joining never returns null, so only emptiness matters here: first-pass "A"
		// and second-pass "B" give "A; B", only "B" gives "B", and no errors give an empty
		// Optional.
		if(standaloneErrorMessages != null && !standaloneErrorMessages.isEmpty()) {
			if(dataErrorMessages != null && !dataErrorMessages.isEmpty()) {
				// The two message groups are joined with the same "; " separator as within a group.
				standaloneErrorMessages = standaloneErrorMessages.concat("; ").concat(dataErrorMessages);
			}
			result = Optional.of(standaloneErrorMessages);
		} else if(dataErrorMessages != null && !dataErrorMessages.isEmpty()) {
			result = Optional.of(dataErrorMessages);
		}
		return result;
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
	}

	private final UploadI18N getI18nProperties(final Locale locale) {
		// All texts except the units use getTranslation without a locale argument, so they follow
		// the component's locale; the units use the passed locale and are one comma-separated
		// translation split with optional spaces around each comma, e.g. "B, kB,MB" gives [B, kB,
		// MB].
		final UploadI18N i18n = new UploadI18N();
		i18n.setDropFiles(new UploadI18N.DropFiles()
				.setOne(getTranslation("import.upload.i18n.dropFiles.one"))
				.setMany(getTranslation("import.upload.i18n.dropFiles.many")))
		.setAddFiles(new UploadI18N.AddFiles()
				.setOne(getTranslation("import.upload.i18n.addFiles.one"))
				.setMany(getTranslation("import.upload.i18n.addFiles.many")))
		.setCancel(getTranslation("import.upload.i18n.cancel"))
		.setError(new UploadI18N.Error()
				.setTooManyFiles(getTranslation("import.upload.i18n.error.tooManyFiles"))
				.setFileIsTooBig(getTranslation("import.upload.i18n.error.fileIsTooBig"))
				.setIncorrectFileType(getTranslation("import.upload.i18n.error.incorrectFileType")))
		.setUploading(new UploadI18N.Uploading()
				.setStatus(new UploadI18N.Uploading.Status()
						.setConnecting(getTranslation("import.upload.i18n.uploading.status.connecting"))
						.setStalled(getTranslation("import.upload.i18n.uploading.status.stalled"))
						.setProcessing(getTranslation("import.upload.i18n.uploading.status.processing"))
						.setHeld(getTranslation("import.upload.i18n.uploading.status.held")))
				.setRemainingTime(new UploadI18N.Uploading.RemainingTime()
						.setPrefix(getTranslation("import.upload.i18n.uploading.remainingTime.prefix"))
						.setUnknown(getTranslation("import.upload.i18n.uploading.remainingTime.unknown")))
				.setError(new UploadI18N.Uploading.Error()
						.setServerUnavailable(getTranslation("import.upload.i18n.uploading.error.serverUnavailable"))
						.setUnexpectedServerError(getTranslation("import.upload.i18n.uploading.error.unexpectedServerError"))
						.setForbidden(getTranslation("import.upload.i18n.uploading.error.forbidden"))))
		.setUnits(new UploadI18N.Units(Arrays.asList(getTranslation("import.upload.i18n.units.size", locale).split("\\s*,\\s*"))));
		return i18n;
	}
}
