// Stand-in for the Zendesk SDK's user identity.
package zendesk.core;

public interface Identity
{
}
