// Stand-in for the Zendesk Support SDK: once Zendesk core is initialized it gives the providers of
// one support desk kept in memory for the process.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support
{
	INSTANCE;

	private ProviderStore store;

	public void init(Zendesk zendesk)
	{
		if (store == null && zendesk.getUrl() != null)
			store = new ProviderStore(zendesk);
	}

	public ProviderStore provider()
	{
		return store;
	}
}
