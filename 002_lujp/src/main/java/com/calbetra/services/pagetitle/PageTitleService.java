package com.calbetra.services.pagetitle;

/**
 * A provider of the browser page title, found through {@link java.util.ServiceLoader}; the one
 * with the highest priority ({@code A()}) gives the title ({@code B()}).
 */
public interface PageTitleService {

	Integer A();

	String B();
}
