// Stand-in for a Zendesk ticket as the in-memory desk keeps it.
package zendesk.support;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Request
{
	public final List<String> tags;
	public final List<CustomField> customFields;
	public final List<String> attachments;
	public final List<Comment> comments = new ArrayList<>();
	int readComments;

	private final String id;
	private final Long requesterId;
	private final String subject;
	private final String description;
	private final Date createdAt;
	private RequestStatus status = RequestStatus.New;
	private Date updatedAt;

	Request(String id, Long requesterId, CreateRequest request, Date now)
	{
		this.id = id;
		this.requesterId = requesterId;
		subject = request.subject;
		description = request.description;
		tags = request.tags == null ? new ArrayList<>() : new ArrayList<>(request.tags);
		customFields = request.customFields == null ? new ArrayList<>() : new ArrayList<>(request.customFields);
		attachments = request.attachments == null ? new ArrayList<>() : new ArrayList<>(request.attachments);
		createdAt = now;
		updatedAt = now;
	}

	void addComment(Comment comment, Date now)
	{
		comments.add(comment);
		updatedAt = now;
		if (comment.byAgent)
			status = RequestStatus.Open;
		else
			readComments = comments.size();
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The status changes only to Open, on an agent comment; Zendesk tickets can also become
	 * pending, solved or closed.
	 */
	public RequestStatus getStatus()
	{
		return status;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getDescription()
	{
		return description;
	}

	/** No ticket type is ever set through this desk. */
	public String getType()
	{
		return null;
	}

	public Integer getCommentCount()
	{
		return comments.size();
	}

	public Long getRequesterId()
	{
		return requesterId;
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public Date getUpdatedAt()
	{
		return updatedAt;
	}

	public Date getPublicUpdatedAt()
	{
		// Returns the same time as getUpdatedAt here.
		return updatedAt;
	}
}
