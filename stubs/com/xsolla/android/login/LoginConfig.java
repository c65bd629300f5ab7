// Stand-in for the Xsolla Login SDK: the login settings (login project id, OAuth client id).
package com.xsolla.android.login;

public class LoginConfig
{
	final String projectId;
	final int oauthClientId;

	private LoginConfig(String projectId, int oauthClientId)
	{
		this.projectId = projectId;
		this.oauthClientId = oauthClientId;
	}

	public static class OauthBuilder
	{
		private String projectId;
		private int oauthClientId;

		public OauthBuilder setProjectId(String projectId)
		{
			this.projectId = projectId;
			return this;
		}

		public OauthBuilder setOauthClientId(int oauthClientId)
		{
			this.oauthClientId = oauthClientId;
			return this;
		}

		public LoginConfig build()
		{
			return new LoginConfig(projectId, oauthClientId);
		}
	}
}
