/*
 * Lists the documents of one consent and opens a chosen one, downloading it first when needed.
 * onCreateView reads consentId and, when it is non-blank, refreshes the auth token so that
 * onTokenReceived asks the presenter for the list, which arrives in onConsentDocListReceived or
 * onConsentDocListError. Selecting a document stores selectedDocumentId and runs
 * openDownloadedDocument. That method either opens a local copy or starts a chain: an AWS token
 * request through AwsTokenCallback, then sendDownloadRequest, whose DownloadCallback passes the
 * response to handleDownloadResponse, which starts DownloadFileService once per file path. The
 * service reports back through DownloadResultReceiver to onResultReceived, which opens the PDF
 * viewer or, after the last image, DisplayImages.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.DisplayImages;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.model.ConsentDocumentDetail;
import apps.driefcase.com.requestmodels.DownloadDocumentRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.responsemodels.DownloadDocumentResponseModel;
import apps.driefcase.com.service.DownloadFileService;
import apps.driefcase.com.service.DownloadResultReceiver;

import java.io.File;
import java.util.ArrayList;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConsentDocListFragment extends Fragment implements ConsentDocListView, AuthCallback, DownloadResultReceiver.Listener {
    private Context context;
    TextView messageView;
    TextView moduleNameView;
    RecyclerView documentList;
    /**
     * Stays empty until onCreateView reads the "consentId" argument; a blank value skips the list
     * fetch entirely.
     */
    String consentId = "";
    ConsentDocListApi presenter;
    /**
     * Set to the path count of the first link after image downloads are dispatched;
     * onResultReceived uses the count from the result bundle instead.
     */
    int totalFileCount;
    private LocalDocumentStore dbHelper;
    ConsentDocAdapter adapter;
    /**
     * Replaced by the list the presenter delivers, whose elements are read as
     * ConsentDocumentDetail.
     */
    ArrayList documents = new ArrayList<>();
    /**
     * Set by onDocumentSelected and read later by openDownloadedDocument, AwsTokenCallback and
     * onResultReceived, so it must still name the chosen document when those asynchronous steps
     * run.
     */
    String selectedDocumentId = "";
    /**
     * Recreated for each service start; each instance reports back to this fragment through
     * setListener.
     */
    private DownloadResultReceiver mReceiver;
    private static final String[] storagePermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public ConsentDocListFragment() {
    }

    /**
     * Sends the download request with the refreshed token; DownloadCallback handles the reply and
     * hands a successful body to handleDownloadResponse.
     */
    private void postDownloadRequest(DownloadDocumentRequestModel request, String token, int statusCode, String errorMessage) {
        ApiClient.getClient("").getService("").downloadDocument(token, request).enqueue(new DownloadCallback(this));
    }

    /**
     * Sends the AWS token request in the same way; AwsTokenCallback handles the reply.
     */
    private void postAwsTokenRequest(GetAWSTokenId request, String token, int statusCode, String errorMessage) {
        ApiClient.getClient("").getService("").getAwsOpenIdToken(token, request).enqueue(new AwsTokenCallback(this));
    }

    /**
     * Wraps one document id in the list form the download endpoint takes, logs the request as JSON
     * and shows the loader, then posts the request once a fresh auth token arrives;
     * DownloadCallback later dismisses the loader.
     */
    void sendDownloadRequest(String documentId) {
        ArrayList<DownloadDocumentRequestModel.DocumentWrapper> documentList = new ArrayList<>();
        // DocumentWrapper is an inner class, so it needs an enclosing DownloadDocumentRequestModel
        // instance; that instance is not the request that gets sent.
        DownloadDocumentRequestModel.DocumentWrapper documentWrapper = new DownloadDocumentRequestModel().new DocumentWrapper();
        documentWrapper.DocumentId = documentId;
        documentList.add(documentWrapper);
        DownloadDocumentRequestModel downloadDocumentRequestModel = new DownloadDocumentRequestModel();
        downloadDocumentRequestModel.UserId = DriefCaseApplication.getAppUserId();
        downloadDocumentRequestModel.DocumentList = documentList;
        AppUtils.logMessage("download Document Req", ValueRegistry.getInstance().toJson(downloadDocumentRequestModel));
        LoaderManager.getInstance().show();

        AuthTokenManager tokenManager = new AuthTokenManager(this.context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int statusCode, String errorMessage) {
                postDownloadRequest(downloadDocumentRequestModel, token, statusCode, errorMessage);
            }
        });
        // Nothing is posted until refreshToken reports back, because the request is sent only from
        // the token callback.
        tokenManager.refreshToken();
    }

    /**
     * Delegates to openDownloadedDocument, which starts the download chain itself when no usable
     * local copy exists.
     */
    public void startDocumentDownload() {
        openDownloadedDocument();
    }

    /**
     * Parses the download response and starts DownloadFileService. If the first path of the first
     * link contains "pdf", one service start fetches that path alone; otherwise every path of
     * every link gets its own start and its own DownloadResultReceiver. Any exception during
     * parsing or dispatch is logged and dropped.
     */
    public void handleDownloadResponse(String response) {
        AppUtils.logMessage("DownloadmultipleDoc Res", response);
        try {
            DownloadDocumentResponseModel downloadResponseModel = new DownloadDocumentResponseModel();
            downloadResponseModel = new Gson().fromJson(response, DownloadDocumentResponseModel.class);
            // An error response only shows its message, and no download starts.
            if (downloadResponseModel.isError()) {
                ToastHelper.getInstance().show(this.getActivity(), downloadResponseModel.getMessage());
            } else {

                if (downloadResponseModel.Result != null) {
                    Intent intent;
                    DownloadDocumentResponseModel.CheckAccessResponseModelWrapper mContent = downloadResponseModel.Result;
                    // An empty link list ends here with no message, and the loader stays dismissed
                    // as DownloadCallback left it.
                    if (!mContent.documentDownloadLinkList.isEmpty()) {
                        // This is a substring test on the path, so any path that contains "pdf"
                        // anywhere takes this branch.
                        if (downloadResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.get(0).contains("pdf")) {
                            mReceiver = new DownloadResultReceiver(new Handler());
                            mReceiver.setListener(this);
                            intent = new Intent(Intent.ACTION_SYNC, null, this.context, DownloadFileService.class);
                            intent.putExtra("DocumentPath", downloadResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.get(0));
                            intent.putExtra("receiver", mReceiver);
                            intent.putExtra("DocumentID", downloadResponseModel.Result.documentDownloadLinkList.get(0).DocumentId);
                            intent.putExtra("BucketName", downloadResponseModel.Result.documentDownloadLinkList.get(0).BucketName);
                            intent.putExtra("TotalFileCount", downloadResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                            // The single PDF path is passed as number 1, while the image branch
                            // numbers its files from 0.
                            intent.putExtra("TotalFileDownloadCount", 1);
                            this.getActivity().startService(intent);
                            LoaderManager.getInstance().show();
                        } else {
                            // x counts every dispatched file across all links, starting at 0, and
                            // travels with each intent as TotalFileDownloadCount.
                            int x = 0;
                            // The labeled continue leaves the inner while once i reaches the
                            // current link's path count and moves on to the next link; links with
                            // 3 and 2 paths give five service starts numbered 0 to 4.
                            documentLoop:

                            for (int counter = 0; counter < downloadResponseModel.Result.documentDownloadLinkList.size(); ++counter) {
                                int i = 0;

                                while (true) {
                                    if (i >= downloadResponseModel.Result.documentDownloadLinkList.get(counter).DocumentPath.size()) {
                                        continue documentLoop;
                                    }

                                    this.mReceiver = new DownloadResultReceiver(new Handler());
                                    this.mReceiver.setListener(this);
                                    Intent pathIntent = new Intent(Intent.ACTION_SYNC, null, this.context, DownloadFileService.class);

                                    String documentPath = downloadResponseModel.Result.documentDownloadLinkList.get(counter).DocumentPath.get(i);
                                    pathIntent.putExtra("DocumentPath", documentPath);
                                    pathIntent.putExtra("receiver", this.mReceiver);
                                    pathIntent.putExtra("DocumentID", downloadResponseModel.Result.documentDownloadLinkList.get(counter).DocumentId);
                                    pathIntent.putExtra("BucketName", downloadResponseModel.Result.documentDownloadLinkList.get(counter).BucketName);
                                    // Every intent carries the path count of the first link, not
                                    // the count of its own link.
                                    pathIntent.putExtra("TotalFileCount", downloadResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                                    pathIntent.putExtra("TotalFileDownloadCount", x);
                                    ++x;
                                    this.getActivity().startService(pathIntent);
                                    ++i;
                                }
                            }


                            this.totalFileCount = downloadResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.size();
                            LoaderManager.getInstance().show();
                        }
                    }
                } else {
                    ToastHelper.getInstance().show(this.getActivity(), this.getString(R.string.Invalid));
                }
            }
        } catch (Exception e) {
            String tag = this.getClass().getSimpleName();
            AppUtils.logError(tag, "Msg==", e.fillInStackTrace());
        }
    }

    /**
     * When the list is non-empty, shows "<user name> Documents" from the first entry. It then
     * builds a new adapter on every call and passes this fragment to it as the listener.
     */
    @Override
    public void onConsentDocListReceived(ArrayList documentList) {
        documents = documentList;
        if (documents.size() > 0) {
            moduleNameView.setText(((ConsentDocumentDetail) documents.get(0)).getUserName() + " Documents");
        }

        adapter = new ConsentDocAdapter(this.context, this.documents, this);
        this.documentList.setLayoutManager(new LinearLayoutManager(this.context));
        this.documentList.setAdapter(this.adapter);
    }

    public void openDownloadedDocument() {
        try {
            AppUtils.logMessage("ConsentDocListFragment", "Download Doc Id = " + selectedDocumentId);
            String filesDir = context.getFilesDir().getAbsolutePath();
            File imagesDir = new File(filesDir, ".DocVault" + "/" + DriefCaseApplication.getAppUserId() + "/" + selectedDocumentId);
            if (imagesDir.exists()) {
                // The key is looked up twice with the same arguments, and a null key and an empty
                // key both count as missing.
                if (dbHelper.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), selectedDocumentId) != null && !dbHelper.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), selectedDocumentId).isEmpty()) {

                    if (imagesDir.length() > 0) {
                        File[] listFile = imagesDir.listFiles();
                        if (listFile.length > 0) {
                            boolean fetchStarted = false;
                            for (int j = 0; j < listFile.length; j++) {
                                //Deleting -dec files
                                if (!listFile[j].getAbsolutePath().contains("-dec")) {
                                    // Only status 13 opens the viewer, the same value
                                    // onResultReceived requires. Any other status starts a single
                                    // fetch, however many non -dec files the loop meets.
                                    if (dbHelper.getDownloadStatus(selectedDocumentId, DriefCaseApplication.getAppUserId()) == 13) {
                                        if (listFile[j].getAbsolutePath().contains("pdf")) {
                                            try {
                                                Intent intent = new Intent(context, PdfViewerActivity.class);
                                                intent.putExtra("pdfFilePath", listFile[j].getAbsolutePath());
                                                intent.putExtra("pdfSecretKey", dbHelper.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), selectedDocumentId));
                                                context.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                                            }
                                        }
                                    } else if (!fetchStarted) {
                                        fetchStarted = true;
                                        if (NetworkUtils.isConnected()) {
                                            startAwsTokenRequest();
                                        } else {
                                            ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
                                        }
                                    }
                                } else {
                                    listFile[j].delete();
                                }
                            }
                        } else {
                            AppUtils.logMessage("File lenght", "File Lenth");
                            // This branch calls startAwsTokenRequest without the connectivity
                            // check used elsewhere, relying on the check inside that method.
                            startAwsTokenRequest();
                        }
                    } else {
                        AppUtils.logMessage("Folder", "Folder Lenth");
                        startAwsTokenRequest();
                    }
                } else {
                    AppUtils.logMessage("Secrect key**", "null***");
                    if (NetworkUtils.isConnected()) {
                        // With no key, the folder's direct children and then the folder itself are
                        // deleted before a fresh download, and this happens only while the device
                        // is online.
                        if (imagesDir.isDirectory()) {
                            String[] children = imagesDir.list();
                            for (int i = 0; i < children.length; i++) {
                                new File(imagesDir, children[i]).delete();
                            }
                            imagesDir.delete();
                        }
                        startAwsTokenRequest();
                    } else {
                        ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
                    }
                }
            } else {
                if (NetworkUtils.isConnected()) {
                    startAwsTokenRequest();
                } else {
                    ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
                }
            }
        } catch (Exception e) {
            // Any exception is logged and ends the open attempt, with no message to the user.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }


    /**
     * Checks connectivity first, then refreshes the auth token and sends the AWS token request for
     * the current user; AwsTokenCallback continues the chain to sendDownloadRequest.
     */
    public void startAwsTokenRequest() {
        if (!NetworkUtils.isConnected()) {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
        } else {
            GetAWSTokenId tokenRequest = new GetAWSTokenId();
            tokenRequest.UserId = DriefCaseApplication.getAppUserId();

            AuthTokenManager tokenManager = new AuthTokenManager(this.context, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int statusCode, String errorMessage) {
                    postAwsTokenRequest(tokenRequest, token, statusCode, errorMessage);
                }
            });
            tokenManager.refreshToken();
        }
    }



    /**
     * Called for each file the service reports. A path containing "pdf" opens PdfViewerActivity
     * only when docStatus is 13, and the secret key comes from selectedDocumentId rather than the
     * bundle's document id. For other files, DisplayImages opens only once TotalFileCount equals
     * ImageDownloadCount, after the document is marked downloaded and docStatus is stored; earlier
     * reports only log the counts.
     */
    @Override
    public void onResultReceived(int docStatus, Bundle bundle) {
        String documentId = bundle.getString("DocumentID");
        // The service must put "pdfFile" in the bundle, because a missing key yields null and the
        // File constructor throws on null.
        File imageFile = new File(bundle.getString("pdfFile"));
        int totalFiles = bundle.getInt("TotalFileCount");
        int totalDownloadedFile = bundle.getInt("ImageDownloadCount");
        // The loader is dismissed on every report, including reports for intermediate image files.
        LoaderManager.getInstance().dismiss();
        if (imageFile.getPath().contains("pdf")) {
            if (docStatus == 13) {
                try {
                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    intent.putExtra("pdfFilePath", imageFile.getPath());
                    intent.putExtra("pdfSecretKey", dbHelper.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), selectedDocumentId));
                    context.startActivity(intent);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        } else {
            AppUtils.logMessage("TotalCount", " " + totalFiles + " Download Count " + totalDownloadedFile);
            if (totalFiles == totalDownloadedFile) {
                dbHelper.markDocumentDownloaded(documentId);
                dbHelper.updateDownloadStatus(documentId, DriefCaseApplication.getAppUserId(), docStatus);
                Intent intent = new Intent(context, DisplayImages.class);
                intent.putExtra("DocumentID", documentId);
                intent.putExtra("Groupname", "");
                intent.putExtra("mMemberName", "");
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onDocumentSelected(String docId) {
        selectedDocumentId = docId;
        startDocumentDownload();
    }

    @Override
    public void onConsentDocListError(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Sets up the views, the back button and the presenter; the list fetch waits until the auth
     * token reaches this fragment's onTokenReceived.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = this.getContext();
        DriefCaseApplication.setHostContext(context);
        View view = inflater.inflate(R.layout.consent_doc_list_view, container, false);
        try {
            AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }
        ImageButton backButton = view.findViewById(R.id.backBtn);
        moduleNameView = view.findViewById(R.id.modulename);
        messageView = view.findViewById(R.id.tvDisplayMsg);
        documentList = view.findViewById(R.id.rvDocList);
        messageView.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigationActivity.getInstance().replaceFragment(new ConsentListFragment());
            }
        });
        dbHelper = DriefCaseApplication.getAppStorage();
        // The fragment must be created with an arguments bundle, or getArguments() returns null
        // and this line throws.
        consentId = getArguments().getString("consentId", "");
        presenter = new ConsentDocListApiImpl(context, this);
        AppUtils.logMessage("ConsentDocListFragment", "ConsentId: " + consentId);
        if (!consentId.trim().isEmpty()) {
            // This fragment is passed as the callback, so its onTokenReceived performs the fetch;
            // a blank consentId means no fetch happens.
            new AuthTokenManager(this.context, this).refreshToken();
        }
        return view;
    }

    /**
     * A granted first result retries openDownloadedDocument, and a denied or empty result does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openDownloadedDocument();
        }
    }

    /**
     * Serves only the initial list fetch; the download steps register their own anonymous
     * callbacks.
     */
    @Override
    public void onTokenReceived(String token, int statusCode, String errorMessage) {
        presenter.fetchConsentDocList(consentId);
    }

    /**
     * Handles the AWS token reply. A successful body is parsed into GetAWSTokenResponseModel, its
     * result fields are copied into application-wide settings, and then the download request for
     * the selected document is sent.
     */
    static class AwsTokenCallback implements Callback {
        final ConsentDocListFragment fragment;

        @Override
        public void onResponse(Call call, Response response) {
            // An unsuccessful or empty response ends silently.
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }

            try {
                GetAWSTokenResponseModel awsResponse = new GetAWSTokenResponseModel();
                // The body is cast to String, so the service call must return a string body.
                awsResponse = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);
                if (awsResponse.isError()) {
                    ToastHelper.getInstance().show(fragment.getActivity(), awsResponse.getMessage());
                    return;
                }
                GetAWSTokenResponseModel.CheckAccessResponseModelWrapper result = awsResponse.Result;
                // A null result stops the chain with no message to the user.
                if (result != null) {
                    DriefCaseApplication.setIdentityId(result.CognitoIdentityId);
                    DriefCaseApplication.lastPassId = result.AwsCognitoRegion;
                    DriefCaseApplication.lastPassSerial = result.AwsS3Endpoint;
                    AppConstants.dataDirName = result.AwsBucket;
                    DriefCaseApplication.setSessionToken(result.CognitoToken);
                    // selectedDocumentId is read at this point, not at the moment the token
                    // request was sent.
                    fragment.sendDownloadRequest(fragment.selectedDocumentId);
                }
            } catch (Exception e) {
                AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }

        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // getActivity() is null once the fragment is detached, so the toast is skipped in that
            // case.
            if (fragment.getActivity() != null) {
                ToastHelper.getInstance().show(fragment.getActivity(), fragment.getString(R.string.alert_network_error));
            }
        }

        AwsTokenCallback(ConsentDocListFragment fragment) {
            super();
            this.fragment = fragment;
        }
    }
}
