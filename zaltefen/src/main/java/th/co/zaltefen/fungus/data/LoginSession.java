/*
 * A serializable record of one login: access token, id type and value, private id, expiry, a
 * new-private-id flag and a credential. Values come only from the constructor or from subclasses,
 * through the protected fields. getIdType and getIdValue return normalised forms, while toString
 * shows the raw fields.
 */
package th.co.zaltefen.fungus.data;

import java.io.Serializable;

public class LoginSession implements Serializable {

	private static final long serialVersionUID = 2433197306089123404L;
	
	protected String accessToken = "";
	protected String idType = "";
	protected String idValue = "";
	protected String privateId = "";
	/**
	 * The no-argument constructor leaves this at 0.
	 */
	protected int expireIn;
	protected boolean newPrivateIdFlag;
	protected String credential = "";

	public LoginSession() {

	}

	public LoginSession(String accessToken, String idValue, String idType, String privateId, int expireIn,
			boolean newPrivateIdFlag, String credential) {

		this.accessToken = accessToken;
		this.idValue = idValue;
		this.idType = idType;
		this.privateId = privateId;
		this.expireIn = expireIn;
		this.newPrivateIdFlag = newPrivateIdFlag;
		this.credential = credential;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getIdType() {
		// For "E.164", a value of at least 10 characters starting "66" maps to "0" and one
		// starting "88" maps to "3". Any other prefix, or a shorter value, gives "0". "fbbid" in
		// any letter case maps to "3", and every other type is returned unchanged.
		if (idType.equals("E.164")) {
			if (idValue.length() >= 10) {
				String prefix = idValue.substring(0, 2);
				if (prefix.equals("66")) {
					return "0";
				} else if (prefix.equals("88")) {
					return "3";
				}
			}
			return "0";

		} else if (idType.toLowerCase().equals("fbbid")) {
			return "3";
		}
		return idType;
	}

	public String getIdValue() {
		try {
			// The value is cut at the first "@playbox", so "abc@playbox" becomes "abc". A null
			// value throws inside the try, the trace is printed and null is returned.
			if (idValue.indexOf("@playbox") != -1) {
				return idValue.substring(0, idValue.indexOf("@playbox"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return idValue;
	}

	public String getPrivateId() {
		return privateId;
	}

	public int getExpireIn() {
		return expireIn;
	}

	public boolean newPrivateIdFlag() {
		return newPrivateIdFlag;
	}

	public String getCredential() {
		return credential;
	}

	@Override
	public String toString() {
		return String.format(
				"accessToken:%s, idType:%s, privateId:%s, idValue:%s, expireIn:%d, newPrivateIdFlag%b, credential:%s",
				accessToken, idType, privateId, idValue, expireIn, newPrivateIdFlag, credential);
	}
}
