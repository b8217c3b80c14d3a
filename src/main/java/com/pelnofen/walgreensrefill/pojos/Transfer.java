package com.pelnofen.walgreensrefill.pojos;

import android.os.Build;

import java.io.Serializable;

/** This model is used to make a Transfer request.
 *  
 * @param token Token provided during RefillURL call.
 * @param affId API Key that the partner provides us.
 * @param appId The type of transaction - always 'refillByScan'
 * @param appCallBackScheme For android must be 'http://handleControlFromTransfer'
 * @param appCallBackAction For our API, this must alway be 'callBackAction'
 * @param act Relates to called function
 * @param fname First name of patient
 * @param lname Last name of patient
 * @param phoneNbr Phone number of patient
 * @param dob Date of birth of the patient
 * @param pharmacyNbr Number of the pharmacy to service this user
 * @param rxImg Image Blob for the scrip being transfered
 * @param devinf Device information including what type of device it is.
 * @param appver Specific numeric code to detect if your app is out of date or if we need to invoke fault handling code.
 * @param trackingID Assign unique ids to track user across calls.
 * 
 */
public class Transfer implements Serializable, RefillInterface{
	private static final long serialVersionUID = 4655950196143291334L;
	/**
	 * Reached only through the RefillInterface accessors, like the token in Refill.
	 */
	private String token;
	public String affId;
	public String appId = "refillByScan";
	/**
	 * Differs from Refill's callback scheme, so the two flows return to different schemes.
	 */
	public String appCallBackScheme = "http://handleControlFromTransfer";
	public String appCallBackAction = "callBackAction";
	public String act = "transferRxHome";
	public String fname;
	public String lname;
	public String phoneNbr;
	public String dob;
	public String pharmacyNbr;
	public String rxImg;
	/**
	 * devinf and trackingID are evaluated when the object is built. trackingID is whole seconds
	 * since the epoch, for example 1700000000999 ms giving "1700000000". A request built later in
	 * the same second gets the same ID.
	 */
	public String devinf = "Android, " + Build.VERSION.RELEASE;
	public String appver = "1";
	public String trackingID = String.valueOf(System.currentTimeMillis() / 1000L);
	
	@Override
	public String getToken() {
		return this.token;
	}
	@Override
	public void setToken(String token) {
		this.token = token;
	}
	@Override
	public String getAffId() {
		return affId;
	}
	@Override
	public void setAffId(String affId) {
		this.affId = affId;
	}	
}
