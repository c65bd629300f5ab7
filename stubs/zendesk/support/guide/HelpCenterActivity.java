// Stand-in for the Zendesk help centre screen; its builder starts it with the article categories,
// the contact-us button flag and the settings of the form that opens from there.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import zendesk.support.request.RequestConfiguration;

public class HelpCenterActivity extends Activity
{
	public static final String EXTRA_CATEGORY_IDS = "zendesk.category_ids";
	public static final String EXTRA_CONTACT_US = "zendesk.contact_us";

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private final Intent intent = new Intent();

		public Builder withArticlesForCategoryIds(long... categoryIds)
		{
			intent.putExtra(EXTRA_CATEGORY_IDS, categoryIds);
			return this;
		}

		public Builder withContactUsButtonVisible(boolean visible)
		{
			intent.putExtra(EXTRA_CONTACT_US, visible);
			return this;
		}

		public void show(Context context, RequestConfiguration config)
		{
			RequestConfiguration.show(context, HelpCenterActivity.class, config, intent);
		}
	}
}
