/*
 * Builds the page title from the configured application name and appends the current product's
 * name when a product is present. It returns an empty string when the name is null.
 */
package com.calbetra.lujp.pagetitle;

import com.calbetra.services.logging.Loggable;
import com.calbetra.services.Services;
import com.calbetra.services.pagetitle.PageTitleService;

public final class ApplicationPageTitleServiceProvider implements PageTitleService, Loggable {

	@Override
	public String getPageTitle() {
		var i18nProperties = Services.getInstance().getAppConfiguration();
		var applicationName = i18nProperties.getString("application.name");
		var services = Services.getInstance();
		var currentProduct = services.getCurrentProduct();
		if (currentProduct.isPresent()) {
			// For example, name "App" and product "X" give "App- X", because the separator has no
			// leading space.
			applicationName = applicationName.concat("- ").concat(currentProduct.get().getMetadata().getName());
		}
		return applicationName != null ? applicationName : "";
	}

	@Override
	public Integer getPriority() {
		return 0;
	}
	
}
