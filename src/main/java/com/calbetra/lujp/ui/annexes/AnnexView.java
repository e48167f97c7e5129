/*
 * Route view at "annexes" that builds a fresh AnnexViewComponent from the optional route value on
 * each attach, and removes that component's element before the superclass detach runs.
 */
package com.calbetra.lujp.ui.annexes;

import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.router.Route;

/**
 * The view for annexes.<br>
 * Displays an {@link AnnexViewComponent} for the current route value.<br>
 */
@Route(value="annexes", layout = MainLayout.class)
public final class AnnexView extends SplitViewFrameWizard {

	private static final long serialVersionUID = -2372332997685671862L;
	
	private AnnexViewComponent annexComponent;
	
	public AnnexView() {
		super();
		
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// An absent route value passes null to the component constructor.
		String location = getRouteValue().isPresent() ? getRouteValue().get() : null;
		annexComponent = new AnnexViewComponent(location);
		setViewContent(annexComponent);
	}

	@Override
	protected void onDetach(DetachEvent detachEvent) {
		// The null check covers a detach when no component has been created yet.
		if(annexComponent != null) annexComponent.getElement().removeFromParent();
		super.onDetach(detachEvent);
	}

}
