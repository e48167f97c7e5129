package com.calbetra.lujp.ui.csmngr;

/**
 * Event to trigger/post an event for the Case manager overview component to
 * refresh
 *
 */
public class CaseManagerRefreshEvent {

}
