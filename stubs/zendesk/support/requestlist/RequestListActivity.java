// Stand-in for the Zendesk screen listing the user's tickets; its builder starts it with the
// settings of the form that opens from there.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import zendesk.support.request.RequestConfiguration;

public class RequestListActivity extends Activity
{
	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		public void show(Context context, RequestConfiguration config)
		{
			RequestConfiguration.show(context, RequestListActivity.class, config, new Intent());
		}
	}
}
