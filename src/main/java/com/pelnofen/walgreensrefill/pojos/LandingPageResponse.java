package com.pelnofen.walgreensrefill.pojos;

import java.io.Serializable;

/** POJO used to represent the set of data we expect to get back from the webservice
 * 
 * 
 * @param landingUrl The tiny url for the refill landing Page.
 * @param template Html template to display.
 * @param err Was an Error Present?
 * @param uploadLimit How many photos does user get to upload?
 * @param token The Token that is needed for all communication from the phone.
 * 
 */
public class LandingPageResponse implements Serializable{
	/**
	 * Keep this value fixed, or serialized responses saved earlier will no longer deserialize.
	 */
	private static final long serialVersionUID = 487715259108761870L;
	public String landingUrl;
	public String template;
	public String err;
	/**
	 * Arrives as text, so it must be parsed before any numeric use.
	 */
	public String uploadLimit;
	public String token;
}
