// Stand-in for the Zendesk answer about unread agent comments: count per ticket id.
package zendesk.support;

import java.util.Map;

public class RequestUpdates
{
	private final Map<String, Integer> updates;

	RequestUpdates(Map<String, Integer> updates)
	{
		this.updates = updates;
	}

	public boolean hasUpdatedRequests()
	{
		return !updates.isEmpty();
	}

	public Map<String, Integer> getRequestUpdates()
	{
		return updates;
	}
}
