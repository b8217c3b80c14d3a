/*
 * Lets Refill and Transfer requests have their token and affId set alike.
 */
package com.pelnofen.walgreensrefill.pojos;

public interface RefillInterface {
	public String getToken();
	public void setToken(String token);
	public String getAffId();
	public void setAffId(String affId);
}
