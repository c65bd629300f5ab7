// Stand-in for the Zendesk SDK's anonymous user identity: each instance is one end user.
package zendesk.core;

public class AnonymousIdentity implements Identity
{
}
