// Stand-in for a comment stored on a Zendesk ticket.
package zendesk.support;

public class Comment
{
	public final String body;
	public final boolean byAgent;
	private final String url;

	Comment(String url, String body, boolean byAgent)
	{
		this.url = url;
		this.body = body;
		this.byAgent = byAgent;
	}

	public String getUrl()
	{
		return url;
	}
}
