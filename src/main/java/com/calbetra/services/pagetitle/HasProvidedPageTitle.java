package com.calbetra.services.pagetitle;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.router.HasDynamicTitle;

import java.util.Comparator;
import java.util.ServiceLoader;
import java.util.stream.StreamSupport;

/**
 * A route whose page title comes from the {@link PageTitleService} provider of highest priority.
 */
public interface HasProvidedPageTitle extends HasDynamicTitle, Loggable {

	@Override
	default String getPageTitle() {
		// Loads the providers anew on each call. With no provider the title is empty. A null
		// priority makes the comparison throw.
		return StreamSupport.stream(ServiceLoader.load(PageTitleService.class).spliterator(), false)
				.max(Comparator.comparing(PageTitleService::getPriority)).map(PageTitleService::getPageTitle).orElse("");
	}
}
