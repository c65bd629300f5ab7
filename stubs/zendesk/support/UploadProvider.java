// Stand-in for the Zendesk Support SDK's attachment upload: reads the file into the in-memory desk
// and answers with a token that a new request can name.
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import zendesk.core.Zendesk;

public class UploadProvider
{
	/** Uploaded attachments by token. */
	public final Map<String, Attachment> uploads = new LinkedHashMap<>();

	private final Zendesk zendesk;

	UploadProvider(Zendesk zendesk)
	{
		this.zendesk = zendesk;
	}

	public void uploadAttachment(String fileName, File file, String mimeType, ZendeskCallback<UploadResponse> callback)
	{
		byte[] data;
		try {
			data = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			ProviderStore.deliver(callback, null, "cannot read " + file + ": " + e);
			return;
		}
		String token = UUID.randomUUID().toString();
		Attachment attachment = new Attachment(zendesk.getUrl() + "/attachments/token/" + token + "/?name=" + fileName,
				fileName, mimeType, data);
		synchronized (uploads) {
			uploads.put(token, attachment);
		}
		ProviderStore.deliver(callback, new UploadResponse(token, attachment), null);
	}
}
