package com.pelnofen.walgreensrefill.pojos;

import java.io.Serializable;

/** POJO for internal article format.
 *  
 * 
 * @param title Title of article
 * @param survey If you want to direct the user to a survey or PC article.
 * @param content Contents of the article.
 * @param subject Subject line for the share email.
 * @param emailCopy Content include with the email if the user shares the article.
 * @param brand Your brand as it appears on our website.
 */
public class ArticleInternal implements Serializable{
	/**
	 * The serialized form is tied to this value, so changing it stops previously serialized
	 * instances from being read back.
	 */
	private static final long serialVersionUID = -2667702096844955971L;
	public String title;
	public String survey;
	public String subject;
	/**
	 * Plain public String, null until a caller sets it, like every field here.
	 */
	public String action;
	public String content;
	public String emailCopy;
	public String brand;
}
