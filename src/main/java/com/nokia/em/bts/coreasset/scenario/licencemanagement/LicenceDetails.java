/*
 * Mutable holder of one licence's name, dates, capacity and numeric state, filled only through
 * setters. No code here reads the fields back or checks a value, so any date, capacity or state
 * the caller sets is kept as given.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import java.util.Date;

/**
 * The details of a licence: name, dates, capacity and state.
 */
public class LicenceDetails {

	private String name;
	private Date startDate;
	private Date endDate;
	private Date expiryDate;
	private long capacity;
	private int state;

	public void setName(String name) {
		this.name = name;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	public void setState(int state) {
		this.state = state;
	}
}
