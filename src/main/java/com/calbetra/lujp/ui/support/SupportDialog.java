package com.calbetra.lujp.ui.support;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;

/**
 * Modal support dialog that hosts a SupportMainView beginning at the target view, and takes itself
 * out of the DOM when closed.
 */
public class SupportDialog extends Dialog implements Loggable
{
	private static final long serialVersionUID = 1652727235206644439L;
	/**
	 * must be an heir of the SupportComponent and it will be used
	 * as the first screen 
	 * 
	 */
	private final Class<? extends SupportComponent> target;
	/**
	 * A list of the registrations to make it possible to unregister
	 * listeners
	 */
	private final List<Registration> dialogRegistrations;
	/**
	 * ctor. will set the target for the dialog
	 * 
	 * @param target the target class for the support view, target must extend SupportComponent
	 */
	public SupportDialog(
			final Class<? extends SupportComponent> target){
		super();
		// A null target is rejected here, because the main view would otherwise fail when it
		// builds the first view by reflection.
		if(target == null) {
			throw new IllegalArgumentException("Target and parent should not be null");
		}
		this.dialogRegistrations = new ArrayList<>();
		this.target = target;
		// set the default configuration
		/*
		 * make it modal
		 */
		this.setModal(true);
		/*
		 * disable closing on esc and outside click
		 */
		this.setCloseOnEsc(false);
		// Escape and outside click are disabled, so the dialog closes only through the cancel
		// event.
		this.setCloseOnOutsideClick(false);
		/*
		 * enable dragging and resize
		 */
		this.setDraggable(true);
		this.setResizable(true);
		/*
		 * set the theme
		 */
		this.getElement().setAttribute("theme", "support-dialog-theme");
	}
	
	/**
	 * Overridden to add the wrapper component and adds close mechanisms
	 * to the dialog. 
	 */	
	@Override
	protected void onAttach(AttachEvent attachEvent)
	{
		super.onAttach(attachEvent);
		// A new main view is added on every attach; onDetach calls removeAll so the views do not
		// pile up.
		this.add(new SupportMainView(this.getTarget()));
		
		/*
		 * add some listeners
		 */
		/*
		 * To remove the entire dialog from the UI. This will also 
		 * remove any children, that means any SupportComponents.
		 */
		this.getDialogRegistrations().add(ComponentUtil.addListener(
				attachEvent.getUI(), SupportCancelEvent.class, 
				given -> {
					this.close();
				}));
		
		this.getDialogRegistrations().add(this.addOpenedChangeListener(
				event -> {
					// Closing only hides the dialog; removing the element from its parent causes
					// the detach, which then clears listeners and children.
					if(!this.isOpened()) {
						this.getElement().removeFromParent();
					}
				}));
		
		
	}
	/**
	 * Overridden to unregister listeners and remove the children.
	 * 
	 * @param detachEvent The detach event.
	 */
	@Override
	protected void onDetach(DetachEvent detachEvent) 
	{
		// Listeners are registered on the UI, so without removing them they would outlive the
		// dialog and close it again later.
		this.getDialogRegistrations().forEach(rg -> rg.remove());
		this.getDialogRegistrations().clear();
		this.removeAll();
		super.onDetach(detachEvent);
	}
	/**
	 * Returns the active dialog registrations
	 * 
	 * @return dialogRegistrations
	 */
	private final List<Registration> getDialogRegistrations(){
		return this.dialogRegistrations;
	}

	/**
	 * the target
	 */
	private final Class<? extends SupportComponent> getTarget(){
		return this.target;
	}
	
	
	
}
