// Stand-in for a comment the end user adds to a Zendesk ticket.
package zendesk.support;

public class EndUserComment
{
	String value;

	public void setValue(String value)
	{
		this.value = value;
	}
}
