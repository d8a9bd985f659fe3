/*
 * Holds an account type, user name and password for service access and returns them through the
 * AccountInfo getters. Each construction also bumps the shared ServiceAccountSettings counter, but
 * only while CoreAssetFactory.snapshotEnabled is true.
 */
package com.nokia.em.bts.coreasset.scenario.serviceaccount;

import com.nokia.em.bts.coreasset.CoreAssetFactory;

public class ServiceAccount implements AccountInfo {

    private int accountType;				
    private String userName = "";
    private String password = "";	
    
    /** Create an account for service access.
     */
    public ServiceAccount(int accountType) {
        this(accountType, "", "");
    }

    /** Create an account for service access.
     */
    public ServiceAccount(int accountType, String userName, String password) {
        // The counter is read before the flag check and written back only when the flag is set, so
        // with snapshots off it stays unchanged.
        int counter = ServiceAccountSettings.counter;
        this.accountType = accountType;
        this.userName = userName;
        this.password = password;
        if (CoreAssetFactory.snapshotEnabled) {
            counter++;
            ServiceAccountSettings.counter = counter;
        }
    }

	@Override
	public int getAccountType() {
		return accountType;
	}

	@Override
	public String getUserName() {
		return userName;
	} 

	@Override
	public String getPassword() {
		return password;
	}
}
