// Stand-in for the status of a Zendesk ticket.
package zendesk.support;

public enum RequestStatus
{
	New,
	Open
}
