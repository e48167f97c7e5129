package com.calbetra.lujp.ui.annexes;

import com.calbetra.services.C.FileNameSanitizer;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.data.CurrentProduct;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

/**
 * A custom {@link AnnexFileValidator} that validates if the annex file already
 * exists in the metadata of the current product.
 */
public final class AnnexUniqueFileValidator implements AnnexFileValidator {

	private static final long serialVersionUID = -2729150082048152992L;

	private final SerializableFunction<String, String> messageProvider;

	public AnnexUniqueFileValidator(String message) {
		Objects.requireNonNull(message, "error message cannot be null");
		this.messageProvider = fileName -> {
			return message.replace("{0}", String.valueOf(fileName));
		};
	}

	@Override
	public final ValidationResult validate(AnnexFileData file){
		//Validation is done into the other validate(AnnexFileData, ApplicationService) method
		//where files are checked with services.
		return ValidationResult.ok();
	}

	@Override
	public final ValidationResult validate(AnnexFileData file, ApplicationService services){
		return toResult(file.getFileName(), isValid(file.getFileName(), services));
	}

	private final boolean isValid(String fileName, ApplicationService services) {
		boolean isValid = false;
		//invoke get() only after isPresent() since get() may throw java.util.NoSuchElementException
		Optional<CurrentProduct> currentProduct = services.getCurrentProduct();
		// Without a current product the file is rejected, because isValid stays false.
		if(currentProduct.isPresent()){
			try{
				// The file passes only when no metadata entry matches its name. Any exception
				// during the lookup is logged and counts as a rejection.
				if(!services.findAnnex(currentProduct.get().getMetadata(), FileNameSanitizer.sanitize(fileName)).isPresent()){
					isValid = true;
				}
			}catch(Exception e){
				getLogger().log(Level.INFO, 
						String.format("%s#isValid: error when verifying if annex already exists: %s", getClass().getSimpleName(), fileName));
			}
		}

		return isValid;
	}

	private final ValidationResult toResult(String fileName, boolean isValid) {
		return isValid ?
				ValidationResult.ok() :
					ValidationResult.error(getMessage(fileName));
	}

	private String getMessage(String fileName){
		return messageProvider.apply(fileName);
	}

}
