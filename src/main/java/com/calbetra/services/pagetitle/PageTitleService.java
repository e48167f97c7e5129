package com.calbetra.services.pagetitle;

/**
 * A provider of the browser page title, found through {@link java.util.ServiceLoader}; the one
 * with the highest priority ({@code getPriority()}) gives the title ({@code getPageTitle()}).
 */
public interface PageTitleService {

	/**
	 * Compared by HasProvidedPageTitle; the highest wins. Must not be null.
	 */
	Integer getPriority();

	String getPageTitle();
}
