package com.calbetra.services;

/**
 * A case file of another tax year or version was imported.
 */
public class J extends Exception {

	private static final long serialVersionUID = 1L;

	public J(String message) {
		super(message);
	}
}
