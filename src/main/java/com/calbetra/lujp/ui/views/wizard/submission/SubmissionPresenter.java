/*
 * Submits the current tax declaration online and records the result. transfer collects every
 * stored annex into a request and submits it with the current model, tax year, person id and
 * access code. When a receipt payload comes back, it stores the receipt and a submitted-copy PDF,
 * stamps the current product as submitted now, and sets the upload-finished flag on the model.
 * Every failure leaves as a TransferException, and updateCurrentProduct runs in every outcome.
 * getTaxCalculationHref builds the tax calculator link for the current model.
 */
package com.calbetra.lujp.ui.views.wizard.submission;

import com.calbetra.lujp.ui.UIPresenter;
import com.calbetra.lujp2021.B.SubmissionRefusedException;
import com.calbetra.lujp2021.B.SubmissionReceipt;
import com.calbetra.lujp2021.B.SubmissionAnnex;
import com.calbetra.lujp2021.B.SubmissionFailedException;
import com.calbetra.lujp2021.B.SubmissionOperator;
import com.calbetra.lujp2021.B.SubmissionRequest;
import com.calbetra.lujp2021.B.SubmissionAnnexes;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.Services;
import com.calbetra.services.data.AnnexContent;
import com.calbetra.services.data.ProductPdfArtifactMetadata;
import com.calbetra.services.data.ProductStatus;
import com.calbetra.services.data.ReceiptArtifactMetadata;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

final public class SubmissionPresenter implements Loggable, UIPresenter {

	final void transfer(int taxYear, String invocationId,
									String personId, char[] accessCode) throws TransferException {

		try {
			// The collection is built as a raw list because its element type SubmissionAnnex is passed to SubmissionAnnexes
			// without generic typing.
			List annexes = new ArrayList<>();
			// Each stored annex becomes one SubmissionAnnex of name, bytes and type, in the order
			// the service returns them.
			for (AnnexContent content : Services.getInstance().getAnnexContents()) {
				var annex = new SubmissionAnnex(
						(content.getAnnexMetadata().getName()),
						content.getContent(),
						content.getAnnexMetadata().getType());
				annexes.add(annex);
			}
			var annexContainer = new SubmissionAnnexes(annexes);
			var request = new SubmissionRequest(annexContainer);
			// The operator is configured from the model's properties, so the current model must be
			// a DefaultFormModel; otherwise the cast throws and the generic handler below reports
			// ACTION_ERROR.
			var operator = new SubmissionOperator(
					((com.calbetra.fk.impl.D.DefaultFormModel) getTransientModel()).getModelProperties());
			var response = operator.submit(
					(com.calbetra.fk.B.D.FormModel) getTransientModel(), request, // report data
					taxYear, // tax year
					personId, accessCode);
			// A null response or a null payload brings no receipt: nothing is stored and the
			// transfer fails.
			if (response != null && response.getPayload() != null) {
				// store receipt in repository
				var payload = (SubmissionReceipt) response.getPayload();
				Services.getInstance().addReceipt(new ReceiptArtifactMetadata(),
						payload.getReceipt());
				// store latest created pdf in repository
				var pdfBuilder = new com.calbetra.lujp2021.C.DeclarationPdfBuilder();
				// The stored copy is built from the same model, using the service's time zone
				// offset.
				Services.getInstance().addProductPdf(new ProductPdfArtifactMetadata(),
						pdfBuilder.buildSubmittedCopy((com.calbetra.fk.B.D.FormModel) getTransientModel(), Services.getInstance().getTimeZoneOffset()));
				var optionalProduct = Services.getInstance().getCurrentProduct();
				// Without a current product the receipt and PDF are still stored, but no
				// submission date or status is set.
				if (optionalProduct.isPresent()) {
					optionalProduct.get().getMetadata().setSubmissionDate(OffsetDateTime.now());
					optionalProduct.get().getMetadata().setProductStatus(ProductStatus.SUBMITTED_ONLINE.name());
				}
				getTransientModel().setValue("inETaxFU_UploadFinished", Boolean.TRUE); // saved below with the case
			} else {
				// Thrown inside the try, this is caught by the generic handler below, logged, and
				// thrown again as a new TransferException with the same code and message.
				throw new TransferException(TransferException.ACTION_ERROR, "no receipt received");
			}
		} catch (SubmissionRefusedException sx) {
			this.getLogger().log(Level.SEVERE, "Service exception", sx);
			// Refusals keep the code reported by the service; failed submissions and every other
			// exception use ACTION_ERROR.
			throw new TransferException(sx.getCode(), sx.getMessage());
		} catch (SubmissionFailedException sx) {
			this.getLogger().log(Level.SEVERE, "Action exception", sx);
			throw new TransferException(TransferException.ACTION_ERROR, sx.getMessage());
		} catch (Exception e) {
			this.getLogger().log(Level.SEVERE,
					String.format("%s#transfer: error submitting tax declaration", this.getClass().getSimpleName()), e);
			throw new TransferException(TransferException.ACTION_ERROR, e.getMessage());
		} finally {
			try {
				// Runs on success and failure alike. If it fails, the error is logged and thrown
				// as ACTION_ERROR, which replaces any TransferException already on its way out of
				// the catch blocks.
				updateCurrentProduct(Services.getInstance());
			} catch (Exception e) {
				this.getLogger().log(
						Level.SEVERE,
						String.format("%s#transfer: error saving product",
								this.getClass().getSimpleName()), e);
				throw new TransferException(TransferException.ACTION_ERROR, e.getMessage());
			}
		}
	}

	/**
	 * Access to transient model
	 *
	 * @return the transient model
	 */
	final com.calbetra.fk.B.D.TransientModel getTransientModel() {
		return Services.getInstance().getCurrentModel();
	}

	final String getTaxCalculationHref() {
		com.calbetra.lujp2021.A.TaxCalculatorLink calc = new com.calbetra.lujp2021.A.TaxCalculatorLink();
		var model = (com.calbetra.fk.B.D.FormModel) Services.getInstance().getCurrentModel();
		// An empty string comes back when the calculator reports that no link can be made for the
		// current model.
		if (calc.canCreateLink(model)) {
			return calc.createLink(model);
		} else {
			return "";
		}
	}
}
