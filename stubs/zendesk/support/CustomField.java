// Stand-in for a Zendesk ticket custom field (field id and value).
package zendesk.support;

import java.io.Serializable;

public class CustomField implements Serializable
{
	public final Long id;
	public final String value;

	public CustomField(Long id, String value)
	{
		this.id = id;
		this.value = value;
	}
}
