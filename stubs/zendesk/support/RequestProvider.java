// Stand-in for the Zendesk Support SDK's ticket provider: an in-memory desk. Tickets belong to the
// identity set in Zendesk core; the description is the first comment; an agent's reply (answer)
// stays unread until the user comments on the ticket.
package zendesk.support;

import android.text.TextUtils;

import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zendesk.core.Identity;
import zendesk.core.Zendesk;

public class RequestProvider
{
	private final Zendesk zendesk;
	private final UploadProvider uploads;
	private final Map<String, Request> requests = new LinkedHashMap<>();
	private final Map<Identity, Long> requesters = new HashMap<>();

	RequestProvider(Zendesk zendesk, UploadProvider uploads)
	{
		this.zendesk = zendesk;
		this.uploads = uploads;
	}

	private Long requesterId()
	{
		// Requester ids are counted per identity in this process (1 for the first seen, 2 for the
		// next), unlike the ids Zendesk assigns.
		return requesters.computeIfAbsent(zendesk.getIdentity(), identity -> requesters.size() + 1L);
	}

	private List<Request> ownRequests()
	{
		List<Request> own = new ArrayList<>();
		for (Request request : requests.values())
			if (request.getRequesterId().equals(requesterId()))
				own.add(request);
		return own;
	}

	private Comment comment(Request request, String body, boolean byAgent)
	{
		String url = zendesk.getUrl() + "/requests/" + request.getId() + "/comments/" + (request.comments.size() + 1);
		Comment comment = new Comment(url, body, byAgent);
		request.addComment(comment, new Date());
		return comment;
	}

	public synchronized void createRequest(CreateRequest create, ZendeskCallback<Request> callback)
	{
		if (TextUtils.isEmpty(create.description)) {
			ProviderStore.deliver(callback, null, "description is required");
			return;
		}
		if (create.attachments != null)
			for (String token : create.attachments)
				if (!uploads.uploads.containsKey(token)) {
					ProviderStore.deliver(callback, null, "unknown upload token " + token);
					return;
				}
		Request request = new Request(String.valueOf(requests.size() + 1), requesterId(), create, new Date());
		comment(request, create.description, false);
		requests.put(request.getId(), request);
		ProviderStore.deliver(callback, request, null);
	}

	public synchronized void addComment(String requestId, EndUserComment endUserComment, ZendeskCallback<Comment> callback)
	{
		Request request = requests.get(requestId);
		if (request == null || !ownRequests().contains(request)) {
			ProviderStore.deliver(callback, null, "request " + requestId + " not found");
			return;
		}
		ProviderStore.deliver(callback, comment(request, endUserComment.value, false), null);
	}

	public synchronized void getAllRequests(ZendeskCallback<List<Request>> callback)
	{
		ProviderStore.deliver(callback, ownRequests(), null);
	}

	public synchronized void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback)
	{
		Map<String, Integer> updates = new HashMap<>();
		// The unread count resets only when the user comments, since this stub has no
		// markRequestAsRead as in the SDK.
		for (Request request : ownRequests())
			if (request.getCommentCount() > request.readComments)
				updates.put(request.getId(), request.getCommentCount() - request.readComments);
		ProviderStore.deliver(callback, new RequestUpdates(updates), null);
	}

	/** The agent's side of the desk: replies to a ticket. */
	public synchronized void answer(String requestId, String body)
	{
		// The SDK's RequestProvider has no method like this one.
		comment(requests.get(requestId), body, true);
	}
}
