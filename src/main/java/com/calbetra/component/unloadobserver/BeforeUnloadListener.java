package com.calbetra.component.unloadobserver;

import com.vaadin.flow.component.ComponentEventListener;

/**
 * Listens for the browser window (or the desktop host window) about to close.
 */
@FunctionalInterface
public interface BeforeUnloadListener extends ComponentEventListener<IFBeforeUnload.BeforeUnloadEvent> {
}
