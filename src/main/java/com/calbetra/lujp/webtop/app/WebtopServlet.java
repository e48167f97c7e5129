/*
 * Maps the Vaadin servlet to every URL, loads it at startup and allows asynchronous requests so
 * automatic server push can work. The init parameters keep idle sessions open, turn compatibility
 * mode off, set a negative heartbeat interval and name the i18n provider class.
 */
package com.calbetra.lujp.webtop.app;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.server.VaadinServlet;

import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;

@WebServlet(urlPatterns = "/*", name = "LUjPWebtopServlet", asyncSupported = true, loadOnStartup = 1, initParams = {
		@WebInitParam(name = "i18n.provider", value = "com.calbetra.services.i18n.A"),
		@WebInitParam(name = "compatibilityMode", value = "false"),
		@WebInitParam(name = "closeIdleSessions", value = "false"),
		@WebInitParam(name = "heartbeatInterval", value = "-1"),
		@WebInitParam(name = "pushMode", value = "automatic")
		})
public class WebtopServlet extends VaadinServlet implements Loggable {
		
		private static final long serialVersionUID = 2710161516604475811L;
	
}
