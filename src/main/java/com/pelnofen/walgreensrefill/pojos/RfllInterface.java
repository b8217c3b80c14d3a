package com.pelnofen.walgreensrefill.pojos;

public interface RfllInterface {
	public String getToken();
	public void setToken(String token);
	public String getAffId();
	public void setAffId(String affId);
}
