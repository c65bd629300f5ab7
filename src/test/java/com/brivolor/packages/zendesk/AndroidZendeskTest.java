/*
 * Walks the support-desk wrapper through initialization, its three screens, and the ticket,
 * comment and answer calls made without UI, recording its callbacks in a shadow. One long test
 * shares state throughout. Tickets created early are listed, fetched again through the request
 * provider, commented on and answered later, so the steps depend on their order. The main looper
 * is idled after the async calls so their callbacks arrive before they are checked.
 */
package com.brivolor.packages.zendesk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.support.Attachment;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestConfiguration;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidZendeskTest.ShadowCallbacks.class)
public class AndroidZendeskTest
{
	@Implements(AndroidZendeskCallbacks.class)
	public static class ShadowCallbacks
	{
		static final List<String> calls = new ArrayList<>();
		/**
		 * Keeps only the last list of request info passed to the callback.
		 */
		static List<ZendeskRequestInfo> infos;

		@Implementation
		protected static void OnCreateRequestWithoutUIFinished(boolean isSuccess)
		{
			calls.add("created " + isSuccess);
		}

		@Implementation
		protected static void OnCommentAddedToRequest(boolean isSuccess)
		{
			calls.add("comment " + isSuccess);
		}

		@Implementation
		protected static void OnDataAboutRequestsReceived(boolean isSuccess, List<ZendeskRequestInfo> requestsInfo)
		{
			calls.add("requests " + isSuccess);
			infos = requestsInfo;
		}
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void supportDeskScreensTicketsCommentsAndAnswers() throws Exception
	{
		MainActivity activity = AppLaunch.start();
		ShadowActivity screens = shadowOf(activity);
		AndroidZendesk zendesk = new AndroidZendesk();
		String[] tags = {"android", "payment"};

		// With an empty URL, initialization fails, and the ticket attempted right after produces
		// the first "created false".
		assertFalse(zendesk.InitializeZendesk("", "app", "client", false));
		zendesk.CreateRequestWithoutUI("", false, tags, "text", "subject");
		assertTrue(zendesk.InitializeZendesk("https://desk.example", "app", "client", false));

		// the list opens before any other call made a form config
		assertTrue(zendesk.ShowOpenRequests());
		// The list screen is checked first, before any other call has built a form config.
		assertEquals(RequestListActivity.class.getName(), screens.getNextStartedActivity().getComponent().getClassName());

		assertTrue(zendesk.LaunchHelpCenter("", "", false, tags, "help text", "Help"));
		Intent help = screens.getNextStartedActivity();
		assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
		// The help centre gets a fixed array of category ids, and its form subject comes from the
		// last argument.
		assertArrayEquals(new long[] {200095512}, help.getLongArrayExtra(HelpCenterActivity.EXTRA_CATEGORY_IDS));
		assertEquals("Help", ((RequestConfiguration) help.getSerializableExtra(RequestConfiguration.EXTRA)).subject);

		File log = new File(activity.getFilesDir(), "log.zip");
		// The form opens with the tags and the log file in its config. The file is only written
		// afterwards, so it does not yet exist here.
		assertTrue(zendesk.CreateRequest(log.getPath(), true, tags, "form text", "Form"));
		Intent form = screens.getNextStartedActivity();
		RequestConfiguration config = (RequestConfiguration) form.getSerializableExtra(RequestConfiguration.EXTRA);
		assertEquals(RequestActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(Arrays.asList(tags), config.tags);
		assertEquals(Arrays.asList(log), config.files);

		try (FileOutputStream out = new FileOutputStream(log)) {
			// These bytes are the attachment content compared byte for byte further down.
			out.write(new byte[] {'P', 'K', 5, 6});
		}
		zendesk.CreateRequestWithoutUI(log.getPath(), true, tags, "It crashed", "Crash");
		idle();
		// This second ticket has no attachment, which is checked later through its empty
		// attachment list.
		zendesk.CreateRequestWithoutUI("", false, tags, "No gold", "Gold");
		idle();
		// a file outside the provider's folders is not sent, and that is reported
		zendesk.CreateRequestWithoutUI("/proc/version", true, tags, "Outside", "Outside");
		zendesk.GetAllRequests();
		idle();
		// The callbacks arrive in call order: the failure before initialization, the crash ticket,
		// the gold ticket, the refused outside file, and then the list.
		assertEquals(Arrays.asList("created false", "created true", "created true", "created false", "requests true"), ShadowCallbacks.calls);

		// Only the two successful tickets are listed, with the crash ticket first. It has status
		// "New", an empty type, one comment, and positive id and timestamps.
		assertEquals(2, ShadowCallbacks.infos.size());
		ZendeskRequestInfo info = ShadowCallbacks.infos.get(0);
		assertEquals("Crash", info.subject);
		assertEquals("It crashed", info.description);
		assertEquals("New", info.status);
		assertEquals("", info.type);
		assertEquals(1, info.commentCount);
		assertTrue(info.requestedId > 0 && info.createdAt > 0 && info.updatedAt >= info.createdAt);

		RequestProvider desk = Support.INSTANCE.provider().requestProvider();
		List<Request> tickets = new ArrayList<>();
		desk.getAllRequests(new com.zendesk.service.ZendeskCallback<List<Request>>() {
			public void onSuccess(List<Request> result) { tickets.addAll(result); }
			public void onError(com.zendesk.service.ErrorResponse error) { }
		});
		idle();
		Request ticket = tickets.get(0);
		assertEquals(Arrays.asList(tags), ticket.tags);
		// The description is also stored in the first custom field, under a fixed id. The upload
		// is renamed user_attachment.zip with a zip content type.
		assertEquals(Long.valueOf(360004604154L), ticket.customFields.get(0).id);
		assertEquals("It crashed", ticket.customFields.get(0).value);
		Attachment attachment = Support.INSTANCE.provider().uploadProvider().uploads.get(ticket.attachments.get(0));
		assertEquals("user_attachment.zip", attachment.fileName);
		assertEquals("application/zip", attachment.contentType);
		assertArrayEquals(new byte[] {'P', 'K', 5, 6}, attachment.data);
		assertTrue(tickets.get(1).attachments.isEmpty());

		ShadowCallbacks.calls.clear();
		zendesk.AddCommentToRequest(info.id, "Still broken");
		// A comment on an unknown id fails, and the crash ticket now shows two comments.
		zendesk.AddCommentToRequest("404", "lost");
		idle();
		assertEquals(Arrays.asList("comment true", "comment false"), ShadowCallbacks.calls);
		assertEquals(2, (int) ticket.getCommentCount());

		// The desk posts an answer. The count stays 0 until the looper idles, then becomes 1.
		desk.answer(info.id, "Please reinstall");
		assertEquals(0, zendesk.GetNumNewAnswers());
		idle();
		assertEquals(1, zendesk.GetNumNewAnswers());
	}
}
