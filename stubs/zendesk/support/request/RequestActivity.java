// Stand-in for the Zendesk ticket form screen; its builder starts it with the form settings.
package zendesk.support.request;

import android.app.Activity;

public class RequestActivity extends Activity
{
	public static RequestConfiguration.Builder builder()
	{
		return new RequestConfiguration.Builder();
	}
}
