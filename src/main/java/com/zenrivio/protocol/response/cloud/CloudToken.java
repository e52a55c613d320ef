/*
 * Plain bean carrying an access token, a refresh token and a cloudTag string; each setter stores
 * the given value with no checks.
 */
package com.zenrivio.protocol.response.cloud;

public class CloudToken
{
	private String access_token;
	private String cloudTag;
	private String refresh_token;

	public void setAccess_token(String access_token)
	{
		this.access_token = access_token;
	}

	public String getAccess_token()
	{
		return access_token;
	}

	public String getCloudTag()
	{
		return cloudTag;
	}

	public void setCloudTag(String cloudTag)
	{
		this.cloudTag = cloudTag;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

}
