package com.calbetra.lujp.ui.views.wizard.submission;

import com.calbetra.lujp.ui.UIPresenter;
import com.calbetra.lujp2021.B.C;
import com.calbetra.lujp2021.B.E;
import com.calbetra.lujp2021.B.F;
import com.calbetra.lujp2021.B.G;
import com.calbetra.lujp2021.B.H;
import com.calbetra.lujp2021.B.J;
import com.calbetra.lujp2021.B.K;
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

/**
 * Submits the declaration online and on success stores the receipt and a fresh PDF, then marks the
 * product as submitted online.
 */
final public class SubmissionPresenter implements Loggable, UIPresenter {

	final void transfer(int taxYear, String invocationId,
									String personId, char[] accessCode) throws TransferException {

		try {
			// The collection is built as a raw list because its element type F is passed to K
			// without generic typing.
			List annexes = new ArrayList<>();
			for (AnnexContent content : Services.getInstance().i()) {
				var annex = new F(
						(content.getAnnexMetadata().getName()),
						content.getContent(),
						content.getAnnexMetadata().getType());
				annexes.add(annex);
			}
			var annexContainer = new K(annexes);
			var request = new J(annexContainer);
			var operator = new H(
					((com.calbetra.fk.impl.D.H) getTransientModel()).F());
			var response = operator.A(
					(com.calbetra.fk.B.D.A) getTransientModel(), request, // report data
					taxYear, // tax year
					personId, accessCode);
			// A null response or a null payload brings no receipt: nothing is stored and the
			// transfer fails.
			if (response != null && response.A() != null) {
				// store receipt in repository
				var payload = (E) response.A();
				Services.getInstance().A(new ReceiptArtifactMetadata(),
						payload.A());
				// store latest created pdf in repository
				var pdfBuilder = new com.calbetra.lujp2021.C.A();
				Services.getInstance().A(new ProductPdfArtifactMetadata(),
						pdfBuilder.B((com.calbetra.fk.B.D.A) getTransientModel(), Services.getInstance().s()));
				var optionalProduct = Services.getInstance().w();
				if (optionalProduct.isPresent()) {
					optionalProduct.get().getMetadata().setSubmissionDate(OffsetDateTime.now());
					optionalProduct.get().getMetadata().setProductStatus(ProductStatus.SUBMITTED_ONLINE.name());
				}
				getTransientModel().setValue("inETaxFU_UploadFinished", Boolean.TRUE); // saved below with the case
			} else {
				throw new TransferException(TransferException.ACTION_ERROR, "no receipt received");
			}
		} catch (C sx) {
			this.getLogger().log(Level.SEVERE, "Service exception", sx);
			// A service failure keeps the service's own code; action and other failures are all
			// reported as ACTION_EXCEPTION.
			throw new TransferException(sx.A(), sx.getMessage());
		} catch (G sx) {
			this.getLogger().log(Level.SEVERE, "Action exception", sx);
			throw new TransferException(TransferException.ACTION_ERROR, sx.getMessage());
		} catch (Exception e) {
			this.getLogger().log(Level.SEVERE,
					String.format("%s#transfer: error submitting tax declaration", this.getClass().getSimpleName()), e);
			throw new TransferException(TransferException.ACTION_ERROR, e.getMessage());
		} finally {
			// The product is saved even after a failed transfer; if this save throws, its
			// TransferException replaces any exception from the try block.
			try {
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
	final com.calbetra.fk.B.D.C getTransientModel() {
		return Services.getInstance().n();
	}

	final String getTaxCalculationHref() {
		com.calbetra.lujp2021.A.A calc = new com.calbetra.lujp2021.A.A();
		var model = (com.calbetra.fk.B.D.A) Services.getInstance().n();
		if (calc.B(model)) {
			return calc.A(model);
		} else {
			return "";
		}
	}
}
