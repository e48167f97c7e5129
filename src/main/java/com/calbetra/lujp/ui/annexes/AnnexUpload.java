package com.calbetra.lujp.ui.annexes;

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

/**
 * An {@link Upload} component custom made for managing annexes uploads in LUJP.
 * Uploaded files are checked by the registered {@link AnnexFileValidator}s,
 * while size limits are also enforced on the client side.
 */
@JavaScript("./lujp-frontend/js/annex-upload.js")
public final class AnnexUpload extends Upload implements Loggable, LocaleChangeObserver  {

	private static final long serialVersionUID = -4697205248397150702L;

	private final List<AnnexFileValidator> validators = new ArrayList<>();

	public AnnexUpload(Receiver receiver) {
		super(receiver);
		setId("annexes-upload");
		ApplicationService services = Services.getInstance();
		// A missing total-number property yields 0 as the maximum file count.
		setMaxFiles(services.getAppConfiguration().getInt("annex.upload.total.number", 0));
		setI18n(getI18nProperties(getLocale()));
		setAcceptedFileTypes(services.getAppConfiguration().getList("annex.upload.acceptedTypes", ",").toArray(new String[] {}));
		// The same 5000000 default is repeated in onAttach; keep the two in step so the client and
		// server limits agree.
		setMaxFileSize(services.getAppConfiguration().getInt("annex.upload.maxSize", 5000000));
	}

	@Override
	public void localeChange(LocaleChangeEvent event) {
		setI18n(getI18nProperties(event.getLocale()));
	}

	/**
	 * Adds a new validator to this {@link AnnexUpload} object.
	 *
	 * @param validator the validator to apply to annex validation
	 *
	 * @return this instance for method chaining
	 */
	public final AnnexUpload addValidator(AnnexFileValidator validator){
		this.validators.add(validator);
		return this;
	}

	/**
	 * Gets validators applied to this {@link AnnexUpload} object.
	 *
	 * @return the list of current validators.
	 */
	public final List<AnnexFileValidator> getValidators(){
		return validators;
	}

	public final Optional<String> validate(AnnexFileData fileData, ApplicationService services){
		Optional<String> error = Optional.empty();

		// First pass: the single-argument validate of every validator.
		String stringErrors = getValidators().stream()
				.map(validator -> validator.validate(fileData))
				.filter(result -> result.isError())
				.map(ValidationResult::getErrorMessage)
				.filter( Objects::nonNull )
				.collect(Collectors.joining("; "));

		// Second pass: the overload that receives the services. Every validator runs in both
		// passes.
		String secondStringErrors = getValidators().stream()
				.map(validator -> validator.validate(fileData, services))
				.filter(result -> result.isError())
				.map(ValidationResult::getErrorMessage)
				.filter( Objects::nonNull )
				.collect(Collectors.joining("; "));

		//append properly validation errors
		if(stringErrors != null && !stringErrors.isEmpty()){
			if(secondStringErrors != null && !secondStringErrors.isEmpty()){
				// The two groups are joined with the same "; " separator as within a pass.
				stringErrors = stringErrors.concat("; ").concat(secondStringErrors);
			}
			error = Optional.of(stringErrors);
		}else if(secondStringErrors != null && !secondStringErrors.isEmpty()){
			error = Optional.of(secondStringErrors);
		}
		return error;
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		// The script call needs the element attached to the page, which is why it runs here rather
		// than in the constructor; it runs again on every attach.
		super.onAttach(attachEvent);
		//configures the client side rejection of files exceeding the maximum size or the total size
		attachEvent.getUI().getPage()
		.executeJs("annexUploadRejectWithMaxSize($0, $1, $2, $3)",
				getElement(),
				//annexes document maximum size
				Services.getInstance().getAppConfiguration().getDouble("annex.upload.maxSize", 5000000),  
				//total annexes maximum size
				Services.getInstance().getAppConfiguration().getDouble("annex.upload.totalSize"),  
				//message key
				getTranslation("annex.upload.validation.totalSize"));
	}

	private final UploadI18N getI18nProperties(Locale locale) {
		// The getTranslation calls in this chain use the component's current locale; only the size
		// units below use the passed locale. On a locale change the other texts may therefore not
		// follow the new locale.
		return new UploadI18N()
				//starting message to display for selecting and uploading annexes 
				.setDropFiles(new UploadI18N.DropFiles()
						//message in case of a single file allowed
						.setOne(getTranslation("annex.upload.i18n.dropFiles.one"))
						//message in case of multiple files allowed
						.setMany(getTranslation("annex.upload.i18n.dropFiles.many")))
				.setAddFiles(new UploadI18N.AddFiles()
						//button used to add a single file
						.setOne(getTranslation("annex.upload.i18n.addFiles.one"))
						//button used to add multiple files
						.setMany(getTranslation("annex.upload.i18n.addFiles.many")))
				//default text for the annexes upload cancel button
				.setCancel(getTranslation("annex.upload.i18n.cancel"))
				//custom error messages that override the original ones
				.setError(new UploadI18N.Error()
						//used when trying to upload more files than declared in the "maxFiles" property
						.setTooManyFiles(getTranslation("annex.upload.i18n.error.tooManyFiles"))
						//used when trying to upload a file that extends the size limit specified in the "maxFileSize" property
						.setFileIsTooBig(getTranslation("annex.upload.i18n.error.fileIsTooBig"))
						//used when trying to upload a file with an extension not included in the "accept" property 
						.setIncorrectFileType(getTranslation("annex.upload.i18n.error.incorrectFileType")))
				//customize status texts and error messages displayed by each "file upload" component
				.setUploading(new UploadI18N.Uploading()
						//"status" property correspond to the text displayed at the bottom bar of a single file upload component
						.setStatus(new UploadI18N.Uploading.Status()
								//when the user is in the process of starting the upload
								.setConnecting(getTranslation("annex.upload.i18n.uploading.status.connecting"))
								//when the upload is stalled
								.setStalled(getTranslation("annex.upload.i18n.uploading.status.stalled"))
								//when finishing uploading a file and it is being processed on the server
								.setProcessing(getTranslation("annex.upload.i18n.uploading.status.processing"))
								//when the upload is held
								.setHeld(getTranslation("annex.upload.i18n.uploading.status.held")))
						//the property "remainingTime" correspond to the text displayed below the status text at the bottom bar of a single file upload component
						.setRemainingTime(new UploadI18N.Uploading.RemainingTime()
								//prefix is the current remaining time property
								.setPrefix(getTranslation("annex.upload.i18n.uploading.remainingTime.prefix"))
								//displayed when the remaining time is unknown
								.setUnknown(getTranslation("annex.upload.i18n.uploading.remainingTime.unknown")))
						//error messages displayed while uploading a file
						.setError(new UploadI18N.Uploading.Error()
								//while uploading a file, when the server is unavailable
								.setServerUnavailable(getTranslation("annex.upload.i18n.uploading.error.serverUnavailable"))
								//while uploading a file, on server error
								.setUnexpectedServerError(getTranslation("annex.upload.i18n.uploading.error.unexpectedServerError"))
								//while uploading a file, on forbidden error
								.setForbidden(getTranslation("annex.upload.i18n.uploading.error.forbidden"))))
				.setUnits(new UploadI18N.Units(Arrays.asList(getTranslation("annex.upload.i18n.units.size", locale).split("\\s*,\\s*"))));
	}

}
