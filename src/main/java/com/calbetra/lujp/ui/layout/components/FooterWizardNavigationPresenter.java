package com.calbetra.lujp.ui.layout.components;

import com.calbetra.lujp.ui.UIPresenter;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.Services;
import com.calbetra.build.BuildInfo;
import com.calbetra.services.data.CurrentProduct;
import com.calbetra.services.data.CurrentProductPdf;
import com.calbetra.services.data.ProductMetadata;

import java.util.Optional;
import java.util.logging.Level;

/**
 * Presenter for Wizard Navigation Footer
 * 
 *
 */
public final class FooterWizardNavigationPresenter implements Loggable, UIPresenter {

	/**
	 * Wizard Navigation footer View
	 */
	private FooterWizardNavigation view;
	
	
	// ###############################################
	// #			Lifecycle & Bindings			 #
	// ###############################################
	
	/**
	 * FooterWizardNavigation View post construct initialization
	 * @param view the footer view
	 */
	public final void init(FooterWizardNavigation view) {
		this.view = view;
		
		
	}
	
	// ###############################################
	// #					Methods					     #
	// ###############################################
	
	/**
	 * Action to save current product
	 */
	final void save() {
		try {
			updateCurrentProduct(Services.getInstance());
			UIUtils.showSuccessNotification(getView().getUI(), // ui
	                "menu.actions.save.notification.success");
		} catch (Exception e) {
			getLogger().log(Level.SEVERE,
					String.format("%s#save: error saving current case", this.getClass().getSimpleName()), e);
			Optional<CurrentProduct> currentProduct = Services.getInstance().getCurrentProduct();
			if (!currentProduct.isPresent()) {
				// Without a current product there is nothing to offer for download.
				UIUtils.showErrorNotification(getView().getUI(), "menu.actions.save.notification.error", "");
				return;
			}
			ProductMetadata currentProductMetadata = currentProduct.get().getMetadata();
			getView().getUI().ifPresent(ui -> UIUtils.showErrorNotificationWithDownloadOption(
					getView().getTranslation("menu.actions.save.notification.error", currentProductMetadata.getName()), // msg
					currentProductMetadata));
		}
	}
	
	
	/**
	 * The name is the translated draft prefix plus the product name, or BuildInfo.getProperty("tax.period") when there is no
	 * current product; e.g. prefix "Draft_" and name "Case1" give "Draft_Case1.pdf".
	 */
	final String getPdfName() {
		String pdfName;
		Optional<CurrentProduct> optionalCurrentProduct = Services.getInstance().getCurrentProduct();
		if (optionalCurrentProduct.isPresent()) {
			pdfName = String.format("%s%s.pdf", getView().getTranslation("filename.prefix.draft"), optionalCurrentProduct.get().getMetadata().getName());
		} else {
			pdfName = String.format("%s%s.pdf", getView().getTranslation("filename.prefix.draft"), BuildInfo.getProperty("tax.period"));
		}
		return pdfName;
	}

	/**
	 * Return the footer view
	 * @return the view
	 */
	private final FooterWizardNavigation getView() {
		return this.view;
	}
	
	/**
	 * Return Pdf representation of current product
	 * @return pdf of the current product, or an empty one if there is none
	 */
	final CurrentProductPdf getPdfRepresentation(){
		// With no current product, an empty CurrentProductPdf is returned instead of a generated
		// one.
		CurrentProductPdf currentProductPdf = new CurrentProductPdf();
		Optional<CurrentProduct> optionalCurrentProduct = Services.getInstance().getCurrentProduct();
		if (optionalCurrentProduct.isPresent()) {
			currentProductPdf = optionalCurrentProduct.get().generatePdf();
		}
		return currentProductPdf;
	}
}
