package com.calbetra.lujp.ui.annexes;

import com.calbetra.component.dialog.IFAbstractConfirmDialog;
import com.calbetra.component.dialog.IFConfirmDialogVariant;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;

/**
 * A specialized confirm dialog that displays an {@link AnnexViewComponent}.
 */
public class AnnexViewConfirmDialog extends IFAbstractConfirmDialog {

	private static final long serialVersionUID = 7221369587318260424L;
	
	/**
     * Creates a predefined confirm dialog instance.
     * @param dialogId a unique id passed to the dependent {@link AnnexViewComponent}
     */
    public AnnexViewConfirmDialog(String dialogId) {
    	super(dialogId);
        // The dialog cannot be rejected or cancelled, so its single confirm button, which closes
        // it, is the only exit.
        setRejectable(false);
    	setCancelable(false);
    	addThemeName(IFConfirmDialogVariant.WIDTH_LARGE.getVariantName());
    }
    
    @Override
	protected void onAttach(AttachEvent attachEvent) {
    	super.onAttach(attachEvent);
    	setHeader(getTranslation("annexviewconfirmdialog.title"));
    	setConfirmButton(getTranslation("annexdialog.i18n.close"),
    			ev -> close(),
    			"small primary");
    	// The content is rebuilt on each attach from the dialog id. onDetach removes it again, so
    	// repeated openings do not stack up components.
    	setText(new AnnexViewComponent(getDialogId()));
    }
    
    @Override
    protected void onDetach(DetachEvent detachEvent) {
    	// This must happen before the parent detach so that the component built in onAttach is
    	// gone before the dialog is opened again.
    	removeAll();
    	super.onDetach(detachEvent);
    }
    
    

}
