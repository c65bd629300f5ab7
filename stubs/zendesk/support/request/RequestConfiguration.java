// Stand-in for the Zendesk ticket form settings (tags, subject, custom fields, files), passed to
// the support screens in their intent.
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zendesk.support.CustomField;

public class RequestConfiguration implements Serializable
{
	public static final String EXTRA = "zendesk.request_configuration";

	public final ArrayList<String> tags = new ArrayList<>();
	public final ArrayList<CustomField> customFields = new ArrayList<>();
	public final ArrayList<File> files = new ArrayList<>();
	public String subject;

	/** Starts a support screen with the ticket form settings. */
	public static void show(Context context, Class<?> screen, RequestConfiguration config, Intent extras)
	{
		context.startActivity(extras.setClass(context, screen).putExtra(EXTRA, config));
	}

	public static class Builder
	{
		private final RequestConfiguration config = new RequestConfiguration();

		public Builder withTags(List<String> tags)
		{
			config.tags.addAll(tags);
			return this;
		}

		public Builder withRequestSubject(String subject)
		{
			config.subject = subject;
			return this;
		}

		public Builder withCustomFields(List<CustomField> fields)
		{
			config.customFields.addAll(fields);
			return this;
		}

		public Builder withFiles(List<File> files)
		{
			config.files.addAll(files);
			return this;
		}

		public RequestConfiguration config()
		{
			return config;
		}

		/**
		 * Shows only the passed config and ignores this builder's own settings, unlike the SDK
		 * builder, which applies them.
		 */
		public void show(Context context, RequestConfiguration config)
		{
			RequestConfiguration.show(context, RequestActivity.class, config, new Intent());
		}
	}
}
