/*
 * Error view for NoActiveCaseException raised during navigation, shown inside MainLayout. It logs
 * the requested path at SEVERE and reroutes to the empty root route. The status it returns is HTTP
 * 403.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.fk.A.NoActiveCaseException;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.ErrorParameter;
import com.vaadin.flow.router.HasErrorParameter;
import com.vaadin.flow.router.ParentLayout;

import java.util.logging.Level;

import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
@ParentLayout(MainLayout.class)
@Tag(Tag.DIV)
public final class NoActiveCaseErrorView extends Component
		implements HasErrorParameter<NoActiveCaseException>, Loggable {

	private static final long serialVersionUID = -2430951330760859764L;

	@Override
	public int setErrorParameter(BeforeEnterEvent event,
			ErrorParameter<NoActiveCaseException> parameter) {
		// Runs when navigation raises NoActiveCaseException, which the log text treats as no case being open.
		getLogger().log(Level.SEVERE,
				String.format(
						"%s#setErrorParameter: error when trying to navigate to:%s. No current case available. Re-routing to home.",
						getClass().getSimpleName(), event.getLocation().getPath()));

		// The empty string is the root route. The returned SC_FORBIDDEN is the status code this
		// handler reports for the failed navigation.
		event.rerouteTo("");
		return HttpServletResponse.SC_FORBIDDEN;
	}
}
