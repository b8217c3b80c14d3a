package com.pelnofen.walgreensrefill.pojos;

import android.os.Build;

import java.io.Serializable;

/** POJO used to represent the set of data we send to the webservice
 * 
 * 
 * @param transaction The type of transaction - always 'refillByScan'
 * @param affId API Key that he partner provides us.
 * @param devinf Device information including what type of device it is.
 * @param act Relates to called function
 * @param view Relates to called function
 * @param appver Not used by RefillURL request.
 * 
 */
public class LandingPageRequest implements Serializable{
	/**
	 * Keep this value fixed, or stored serialized requests will fail to load.
	 */
	private static final long serialVersionUID = 8576447785550485885L;
	public String transaction;
	public String affId;
	public String devinf;
	public String act;
	public String view;
	public String appver;
	public String apiKey;
	
	/** Constructor. */
	public LandingPageRequest() {
		super();
		this.transaction = "refillByScan";
		// Read once at construction, so the text is "Android, " plus the OS release string.
		this.devinf = "Android, " + Build.VERSION.RELEASE;
		// act and view are fixed here, while affId and apiKey stay null until the caller fills
		// them in.
		this.act = "mweb5Url";
		this.view = "mweb5UrlJSON";
		this.appver = "1";
	}
}
