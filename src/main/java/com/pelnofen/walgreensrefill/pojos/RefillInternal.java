package com.pelnofen.walgreensrefill.pojos;

import java.io.Serializable;

/** This model is used to generate the url string needed for refill.
 *  
 * @param rxNumber Prescription Number
 * @param pharmacyNbr Number of the pharmacy to serve this scrip.
 * @param phoneNbr Phone number of the nearest pharmacy. Needed to directly dial from url.
 * @param pharmacy Human readable name of the pharmacy
 * @param imageTop top half image of scrip
 * @param imageBottom bottom half image of scrip
 * @param fname First Name of the patient
 * @param lname Last Name of the patient
 * @param dob Date of Birth of the patient
 * @param url Partner defined URL. The partner defined api key can be passed in here as well.
 * @param action Relates to called function.
 * @param affId Your API Key.
 * 
 */
public class RefillInternal implements Serializable{
	/**
	 * This is the same number used by Refill and Transfer. Each class is checked on its own, so
	 * the match has no effect, but changing it breaks reading previously serialized instances.
	 */
	private static final long serialVersionUID = 4655950196143291334L;
	/**
	 * There are no defaults, so every field is null until the caller assigns it.
	 */
	public String rxNumber;
	public String pharmacyNbr;
	public String phoneNbr;
	public String pharmacy;
	public String imageTop;
	public String imageBottom;
	public String fname;
	public String lname;
	public String dob;
	public String url;
	public String action;
	public String affId;
	public String apiKey;
}
