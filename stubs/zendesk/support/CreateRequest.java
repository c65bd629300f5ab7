// Stand-in for a new Zendesk ticket as the app fills it.
package zendesk.support;

import java.util.List;

public class CreateRequest
{
	List<String> tags;
	String subject;
	String description;
	List<CustomField> customFields;
	List<String> attachments;

	public void setTags(List<String> tags)
	{
		this.tags = tags;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setCustomFields(List<CustomField> customFields)
	{
		this.customFields = customFields;
	}

	public void setAttachments(List<String> attachments)
	{
		this.attachments = attachments;
	}
}
