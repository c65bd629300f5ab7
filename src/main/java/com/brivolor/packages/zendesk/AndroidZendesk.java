/*
 * Wraps the Zendesk Support SDK for an SDL-hosted app. InitializeZendesk sets up the SDK with an
 * anonymous identity and sets mEnabled, which the launch, request, comment and polling methods
 * check before doing anything. The screen-launching methods build a RequestConfiguration through
 * GetConfig and open help center, ticket or request-list screens. The headless methods take a
 * RequestProvider from Support's ProviderStore, re-initializing once if it is missing, and report
 * results asynchronously through AndroidZendeskCallbacks. The config and mCustomFields fields are
 * shared: each GetConfig call replaces both, and ShowOpenRequests reuses whatever config was built
 * last.
 */
package com.brivolor.packages.zendesk;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.brivolor.packages.helpers.CustomActivity;
import com.zendesk.logger.Logger;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.libsdl.app.SDLActivity;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Comment;
import zendesk.support.CreateRequest;
import zendesk.support.CustomField;
import zendesk.support.EndUserComment;
import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;
import zendesk.support.UploadProvider;
import zendesk.support.UploadResponse;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestConfiguration;
import zendesk.support.requestlist.RequestListActivity;

public class AndroidZendesk {
    private static final String TAG = "AndroidZendesk";
    private static final long HELP_CENTER_CATEGORY_ID = 200095512;
    /**
     * Custom ticket field that GetConfig fills with the description text; the resulting list is
     * also attached to headless requests.
     */
    private static final long DESCRIPTION_TICKET_FIELD_ID = 360004604154L;

    /**
     * Set true before an upload in getUploadedFiles and cleared by either upload callback; the
     * calling thread polls it to wait for completion.
     */
    private boolean isUploading = false;
    /**
     * Guards GetNumNewAnswers so at most one device-updates fetch is started per flag cycle;
     * cleared by the fetch callbacks or when no provider is available.
     */
    private boolean isGettingNumUpdates = false;
    /**
     * Running sum built inside the fetch callback; lastNumAnswers is what callers see, and it
     * changes only when a fetch finishes, so a half-summed total is never returned.
     */
    private int numAnswers = 0;
    private int lastNumAnswers = 0;
    private List<CustomField> mCustomFields;
    /**
     * Null until GetConfig or ShowOpenRequests first assigns it; every GetConfig call replaces it
     * with a new builder.
     */
    private RequestConfiguration.Builder config = null;
    private boolean mEnabled = false;
    /**
     * Kept so the provider-retry paths can re-apply the same anonymous identity before
     * re-initializing Support.
     */
    private Identity m_identity;

    /**
     * Returns true only if every SDK setup call finishes without throwing. Both Exception and
     * Error are caught, so a failure during setup leaves mEnabled false instead of propagating; a
     * failed re-initialization also disables a wrapper that was enabled earlier.
     */
    public boolean InitializeZendesk(String zendeskUrl, String applicationID, String applicationKey,
            boolean enableDebug) {
        try {
            Log.v(TAG, "InitializeZendesk");

            Logger.setLoggable(false);
            /******* Initialize Zendesk Settings *********/
            Zendesk.INSTANCE.init(CustomActivity.getContext(), zendeskUrl, applicationID, applicationKey);
            m_identity = new AnonymousIdentity();
            Zendesk.INSTANCE.setIdentity(m_identity);

            // Support is initialized after Zendesk has its URL, keys and identity;
            // Support.INSTANCE.provider(), used by the headless methods, depends on this.
            Support.INSTANCE.init(Zendesk.INSTANCE);
        }
        catch (Exception e) {
            mEnabled = false;
            return mEnabled;
        }
        catch (Error er) {
            mEnabled = false;
            return mEnabled;
        }

        mEnabled = true;
        return mEnabled;
    }

    /**
     * Builds a new one-element custom-field list and a new builder, storing both in fields. tags
     * must be non-null because Arrays.asList on a null array throws NullPointerException. When
     * addFile is false, filename is ignored and may be anything; when true, the path is wrapped in
     * a File without checking that it exists.
     */
    RequestConfiguration.Builder GetConfig(String filename, boolean addFile, String[] tags, String description, String subject) {
        mCustomFields = new ArrayList<>(1);
        CustomField descriptionField = new CustomField(DESCRIPTION_TICKET_FIELD_ID, description);
        mCustomFields.add(descriptionField);

        config = new RequestConfiguration.Builder().withTags(Arrays.asList(tags)).withRequestSubject(subject)
                .withCustomFields(mCustomFields);

        //add file
        if (addFile) {
            List<File> files = new ArrayList<>();
            files.add(new File(filename));
            config.withFiles(files);
        }
        return config;
    }

    boolean LaunchHelpCenter(String directoryPath, String filename, boolean addFile, String[] tags, String description, String subject) {
        Log.v(TAG, "LaunchHelpCenter");
        if (!mEnabled)
            return false;
        // The help center lists articles for category HELP_CENTER_CATEGORY_ID, and its contact-us button
        // opens a request built from this config.
        config = GetConfig(filename, addFile, tags, description, subject);
        HelpCenterActivity.builder()
                .withArticlesForCategoryIds(HELP_CENTER_CATEGORY_ID)
                .withContactUsButtonVisible(true)
                .show(SDLActivity.getContext(), config.config());
        return true;
    }

    /**
     * Returns true once the ticket screen is launched, not when the user submits it; false only
     * when the SDK was not enabled.
     */
    boolean CreateRequest(String filename, boolean addFile, String[] tags, String description, String subject) {
        Log.v(TAG, "CreateRequest");
        if (!mEnabled)
            return false;
        config = GetConfig(filename, addFile, tags, description, subject);
        //Launch submit ticket screen
        RequestActivity.builder()
                .show(SDLActivity.getContext(), config.config());

        return true;
    }

    /**
     * Results reach native code only through OnRequestWithoutUIFinishedSafe: false from any early
     * failure or caught exception, otherwise true or false from the SDK callbacks once the network
     * work completes.
     */
    void CreateRequestWithoutUI(String filename, boolean addFile, String[] tags, String description, String subject) {
        Log.v(TAG, "CreateRequestWithoutUI");
        if (!mEnabled) {
            AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(false);
            return;
        }
        ProviderStore provider = Support.INSTANCE.provider();

        // If it is null, try once more to initialize provider
        if (provider == null) {
            // Single retry: re-applies the stored identity, re-initializes Support and asks again;
            // a second null is treated as failure.
            Zendesk.INSTANCE.setIdentity(m_identity);
            Support.INSTANCE.init(Zendesk.INSTANCE);
            provider = Support.INSTANCE.provider();
        }

        if (provider == null) {
            Log.e(TAG, "Failed to take provider");
            AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(false);
            return;
        }

        RequestProvider requestProvider = provider.requestProvider();

        if (requestProvider == null) {
            Log.e(TAG, "Failed to take requestProvider");
            AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(false);
            return;
        }

        // Called here for its side effect of rebuilding mCustomFields, which setCustomFields reads
        // below, so it has to run first; it also replaces config, which ShowOpenRequests will
        // reuse.
        config = GetConfig(filename, addFile, tags, description, subject);
        final CreateRequest request = new CreateRequest();
        // Copied into a modifiable ArrayList rather than passing the fixed-size Arrays.asList
        // view.
        request.setTags(new ArrayList<>(Arrays.asList(tags)));
        request.setSubject(subject);
        request.setCustomFields(mCustomFields);
        request.setDescription(description);

        try {
            if (addFile) {
                UploadProvider uploadProvider = provider.uploadProvider();

                if (uploadProvider == null) {
                    Log.e(TAG, "Failed to take uploadProvider");
                    AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(false);
                    return;
                }

                File attachmentFile = new File(filename);
                // The attachment is always uploaded under the fixed name "user_attachment.zip",
                // whatever the local file is called. The request is created only inside the
                // upload's success callback, so it carries the returned upload token.
                uploadProvider.uploadAttachment("user_attachment.zip", attachmentFile,
                        getMimeType(SDLActivity.getContext(), makeURI(attachmentFile)), new ZendeskCallback<UploadResponse>() {
                            @Override
                            public void onSuccess(UploadResponse result) {
                                List<String> attachments = new ArrayList<>();
                                attachments.add(result.getToken());
                                request.setAttachments(attachments);

                                // Uses the enclosing method's requestProvider local, which is
                                // effectively final and so can be captured by this anonymous
                                // callback.
                                requestProvider.createRequest(request, new ZendeskCallback<Request>() {
                                    @Override
                                    public void onSuccess(Request request) {
                                        AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(true);
                                    }

                                    @Override
                                    public void onError(ErrorResponse error) {
                                        Log.v(TAG, String.format("Failed to create Zendesk request (1) %s", error.getReason()));
                                        AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(ErrorResponse error) {
                                Log.e(TAG, String.format("Failed to upload zendesk attachment: %s", error.getReason()));
                                AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(false);
                            }
                        });
            } else {
                requestProvider.createRequest(request, new ZendeskCallback<Request>() {
                    @Override
                    public void onSuccess(Request request) {
                        AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(true);
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        Log.v(TAG, String.format("Failed to create Zendesk request (1) %s", error.getReason()));
                        AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(false);
                    }
                });
            }
        } catch (NullPointerException | IllegalArgumentException ex) {
            Log.v(TAG, "Zendesk request exception: " + ex.getMessage());
            AndroidZendeskCallbacks.OnRequestWithoutUIFinishedSafe(false);
        }

    }

    /**
     * Follows the same provider lookup and single retry as CreateRequestWithoutUI, reporting
     * through OnCommentAddedToRequestSafe. requestID is passed to the SDK unchanged.
     */
    void AddCommentToRequest(String requestID, String message) {
        Log.v(TAG, "AddCommentToRequest");
        if (!mEnabled) {
            AndroidZendeskCallbacks.OnCommentAddedToRequestSafe(false);
            return;
        }

        ProviderStore provider = Support.INSTANCE.provider();

        // If it is null, try once more to initialize provider
        if (provider == null) {
            Zendesk.INSTANCE.setIdentity(m_identity);
            Support.INSTANCE.init(Zendesk.INSTANCE);
            provider = Support.INSTANCE.provider();
        }

        if (provider == null) {
            Log.e(TAG, "Failed to take provider");
            AndroidZendeskCallbacks.OnCommentAddedToRequestSafe(false);
            return;
        }

        RequestProvider requestProvider = provider.requestProvider();

        if (requestProvider == null) {
            Log.e(TAG, "Failed to take requestProvider");
            AndroidZendeskCallbacks.OnCommentAddedToRequestSafe(false);
            return;
        }

        // The comment carries only the message text, with no attachments.
        EndUserComment comment = new EndUserComment();
        comment.setValue(message);

        requestProvider.addComment(requestID, comment, new ZendeskCallback<Comment>() {
            @Override
            public void onSuccess(Comment comment) {
                Log.i(TAG, String.format("AddCommentToRequest finished, comment at %s", comment.getUrl()));
                AndroidZendeskCallbacks.OnCommentAddedToRequestSafe(true);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Log.e(TAG, String.format("AddCommentToRequest failed with reason: %s", errorResponse.getReason()));
                AndroidZendeskCallbacks.OnCommentAddedToRequestSafe(false);
            }
        });
    }

    /**
     * Fetches every request visible to the current identity and hands native code a flattened
     * list; on failure the list argument is null.
     */
    void GetAllRequests() {
        Log.v(TAG, "GetAllRequests");
        if (!mEnabled) {
            AndroidZendeskCallbacks.OnDataAboutRequestsReceivedSafe(false, null);
            return;
        }

        ProviderStore provider = Support.INSTANCE.provider();

        // If it is null, try once more to initialize provider
        if (provider == null) {
            Zendesk.INSTANCE.setIdentity(m_identity);
            Support.INSTANCE.init(Zendesk.INSTANCE);
            provider = Support.INSTANCE.provider();
        }

        if (provider == null) {
            Log.e(TAG, "Failed to take provider");
            AndroidZendeskCallbacks.OnDataAboutRequestsReceivedSafe(false, null);
            return;
        }

        RequestProvider requestProvider = provider.requestProvider();

        if (requestProvider == null) {
            Log.e(TAG, "Failed to take requestProvider");
            AndroidZendeskCallbacks.OnDataAboutRequestsReceivedSafe(false,null);
            return;
        }

        requestProvider.getAllRequests(new ZendeskCallback<List<Request>>() {
            public void onSuccess(List<zendesk.support.Request> requests) {

                // Each null SDK value is replaced with "" or 0, so the records passed to native
                // code contain no null fields.
                List<ZendeskRequestInfo> requestsInfo = new ArrayList<>();

                for (Request request : requests) {
                    ZendeskRequestInfo info = new ZendeskRequestInfo();
                    info.id = request.getId() == null ? "" : request.getId();
                    info.status = request.getStatus() == null ? "" : request.getStatus().name();
                    info.subject = request.getSubject() == null ? "" : request.getSubject();
                    info.description = request.getDescription() == null ? "" : request.getDescription();
                    info.type = request.getType() == null ? "" : request.getType();
                    info.commentCount = request.getCommentCount() == null ? 0 : request.getCommentCount();
                    info.requestedId = request.getRequesterId() == null ? 0 : request.getRequesterId();
                    // Dates become seconds since the epoch as doubles: getTime() of 1500 ms gives
                    // 1.5, and a missing date gives 0.0.
                    info.createdAt = request.getCreatedAt() == null ? 0.0 : request.getCreatedAt().getTime()/1000.0;
                    info.updatedAt = request.getUpdatedAt() == null ? 0.0 : request.getUpdatedAt().getTime()/1000.0;
                    info.publicUpdatedAt = request.getPublicUpdatedAt() == null ? 0.0 : request.getPublicUpdatedAt().getTime()/1000.0;
                    requestsInfo.add(info);
                }

                Log.i(TAG, String.format("Found %d reactive requests", requests.size()));
                AndroidZendeskCallbacks.OnDataAboutRequestsReceivedSafe(true, requestsInfo);
            }

            public void onError(ErrorResponse errorResponse) {
                Log.e(TAG, String.format("Failed to get all zendesk requests: %s", errorResponse.getReason()));
                AndroidZendeskCallbacks.OnDataAboutRequestsReceivedSafe(false, null);
            }
        });
    }

    /**
     * Reuses the most recent config, so the request list inherits tags and fields from the last
     * GetConfig call; if none was built, an empty builder is used.
     */
    boolean ShowOpenRequests() {
        Log.v(TAG, "ShowOpenRequests");
        if (!mEnabled)
            return false;
        if (config == null)
            config = new RequestConfiguration.Builder();
        RequestListActivity.builder()
                .show(SDLActivity.getContext(), config.config());
        return true;
    }

    /**
     * Non-blocking poll. A call with no fetch in flight resets the sum and starts one, and every
     * call returns the last finished total. Example: the first call returns 0 and starts a fetch;
     * if updates come back as two requests with 2 and 1 new replies, numAnswers becomes 3 and
     * later calls return 3 until the next fetch finishes.
     */
    int GetNumNewAnswers() {
        if (!mEnabled)
            return 0;
        if (!isGettingNumUpdates) {
            // Reset before each fetch so counts from earlier fetches are not added again.
            numAnswers = 0;
            isGettingNumUpdates = true;
            ProviderStore provider = Support.INSTANCE.provider();
            // If it is null, try once more to initialize provider
            if (provider == null) {
                Zendesk.INSTANCE.setIdentity(m_identity);
                Support.INSTANCE.init(Zendesk.INSTANCE);
                provider = Support.INSTANCE.provider();
            }
            if (provider != null) {
                RequestProvider requestProvider = provider.requestProvider();

                requestProvider.getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
                    @Override
                    public void onSuccess(RequestUpdates result) {
                        Iterator<String> it;
                        if (result != null) {
                            if (result.hasUpdatedRequests()) {
                                it = result.getRequestUpdates().keySet().iterator();
                                while (it.hasNext()) {
                                    Integer updateCount = result.getRequestUpdates().get(it.next());
                                    if (updateCount != null)
                                        numAnswers += updateCount;
                                }
                            }
                        }
                        // Published only after the loop has summed every entry.
                        lastNumAnswers = numAnswers;
                        isGettingNumUpdates = false;
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        Log.d(TAG, "Error getting updates for device " + error);
                        // numAnswers is only added to on success, so after the reset above an
                        // error publishes 0.
                        lastNumAnswers = numAnswers;
                        isGettingNumUpdates = false;
                    }
                });
            } else {
                // Clears the flag so the next call tries again.
                isGettingNumUpdates = false;
            }
        }

        return lastNumAnswers;
    }

    /**
     * Uploads the file, then blocks the calling thread by polling isUploading every 5 ms until a
     * callback clears it. It returns a list holding the file if the upload produced an attachment,
     * an empty list if the upload failed or no provider exists, and null when the SDK is disabled.
     */
    private List<File> getUploadedFiles(String filename){
        if (!mEnabled)
            return null;
        final List<File> attachments = new ArrayList<>();

        ProviderStore provider = Support.INSTANCE.provider();
        if (provider != null) {
            UploadProvider uploadProvider = provider.uploadProvider();

            //We will make syncronous request to upload the attachment
            isUploading = true;

            final File attachmentFile = new File(filename);
            uploadProvider.uploadAttachment("user_attachment.zip", attachmentFile,
                    getMimeType(SDLActivity.getContext(), makeURI(attachmentFile)), new ZendeskCallback<UploadResponse>() {
                        @Override
                        public void onSuccess(UploadResponse result) {
                            if (result != null && result.getAttachment() != null) {
                                attachments.add(attachmentFile);
                                Log.d(TAG, String.format("onSuccess: File successfully attached: %s",
                                        result.getAttachment().getContentUrl()));
                            }
                            isUploading = false;
                        }

                        @Override
                        public void onError(ErrorResponse error) {
                            Log.d(TAG, String.format(
                                    "onError: Failed to attach file: %s", error.getReason()));
                            isUploading = false;
                        }
                    });
            // The loop exits only when a callback clears isUploading.
            while (isUploading)
                Wait();
        }

        return attachments;
    }

    /**
     * Builds a content URI through FileProvider with the authority given by
     * CustomActivity.GetFileProvider(); getUriForFile throws IllegalArgumentException for files
     * outside that provider's configured paths.
     */
    private Uri makeURI(File file) {
        return FileProvider.getUriForFile(
                CustomActivity.getActivity(),
                CustomActivity.GetFileProvider(),
                file);
    }

    /**
     * Returns the resolver's type for the URI when it has one; a null resolver, a null URI or an
     * unknown type all give "application/octet-stream".
     */
    private static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null && uri != null) {
            mimeType = resolver.getType(uri);
            if (mimeType != null)
                return mimeType;
        }
        return "application/octet-stream";
    }

    /**
     * Sleeps 5 ms; on interruption it restores the thread's interrupt flag rather than swallowing
     * it.
     */
    private static void Wait() {
        try {
            Thread.sleep(5);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
