/*
 * Handles the logout route before any view renders. It invalidates the HTTP session behind the
 * current Vaadin session, then redirects the browser to the address stored under
 * external.sso.logout.path in the application configuration.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.services.Services;
import com.vaadin.flow.component.Composite;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.server.WrappedSession;

@SuppressWarnings("serial")
@Route(value = "logout")
public final class LogoutView extends Composite<Div>
        implements BeforeEnterObserver {

    private static final long serialVersionUID = -8487291982311186036L;

    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        final VaadinSession session = VaadinSession.getCurrent();
        final WrappedSession httpSession = session.getSession();
        // The session is invalidated first, and only after that is the browser sent to the
        // configured logout address.
        httpSession.invalidate();
        event.getUI().getPage().setLocation(Services.getInstance().getAppConfiguration()
                .getString("external.sso.logout.path"));
    }
}
