package com.jalnovia.uspa.atom.service.interfaces;

import com.jalnovia.uspa.atom.ivalues.IBOSecUserValue;

/** Writes the users (SEC_USER). */
public interface ISecUserOperateSV {
	/** Inserts, updates or deletes the user as its state says. */
	void saveValue(IBOSecUserValue value) throws Exception;
}
