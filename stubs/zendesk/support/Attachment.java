// Stand-in for an uploaded Zendesk attachment, as the in-memory desk keeps it.
package zendesk.support;

public class Attachment
{
	public final String contentUrl;
	public final String fileName;
	public final String contentType;
	public final byte[] data;

	Attachment(String contentUrl, String fileName, String contentType, byte[] data)
	{
		this.contentUrl = contentUrl;
		this.fileName = fileName;
		this.contentType = contentType;
		this.data = data;
	}

	public String getContentUrl()
	{
		return contentUrl;
	}
}
