/*
 * Lists the documents linked to one provider's care contexts and opens or downloads a document
 * when it is tapped. onCreateView reads the arguments, builds a request from the care contexts
 * AbhaDetailsFragment holds and asks the presenter for documents. onDocumentsLoaded either shows
 * them or, during a refetch, starts refetchDocuments again, and each onDocumentsFetchDone call
 * schedules refetchRunnable 6 s later until retryCount passes 10. A tap goes through
 * openOrDownloadDocument, which opens a cached PDF or chains requestDownloadToken,
 * requestAwsToken, downloadDocuments and handleDownloadResponse, with each server call made from
 * an AuthTokenManager refresh callback. pendingDocumentId carries the chosen document across those
 * asynchronous steps.
 */
package unnamed;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.model.FetchDocumentsRequest;
import apps.driefcase.com.model.LinkedDocumentByCareContextRequest;
import apps.driefcase.com.model.LinkedDocumentByCareContextResponse;
import apps.driefcase.com.model.PatientCareContextsModel;
import apps.driefcase.com.requestmodels.DownloadDocumentRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.responsemodels.DownloadDocumentResponseModel;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;
import apps.driefcase.com.service.DownloadFileService;
import apps.driefcase.com.service.DownloadResultReceiver;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinkedDocumentListFragment extends Fragment implements LinkedDocumentView, DownloadResultReceiver.Listener {
    Context context;
    LinkedDocumentPresenter documentPresenter;
    RecyclerView recyclerView;
    LinkedDocumentAdapter documentAdapter;
    /**
     * Filled from the arguments and sent as the user id in both the care-context request and the
     * download request.
     */
    String memberId = "";
    String hipId = "";
    /**
     * The document picked for download, read by requestAwsToken's success path when it calls
     * downloadDocuments; each new selection overwrites it.
     */
    String pendingDocumentId = "";
    /**
     * downloadStep is set to 1 by requestDownloadToken, and totalFileCount is set to the path
     * count of the first entry in the multi-file branch of handleDownloadResponse.
     */
    int totalFileCount, downloadStep;
    private String healthId = "";
    /**
     * Keeps the default until the arguments arrive, then holds the full title with its provider
     * prefix, which is reused in the refetch text and in the give-up toast.
     */
    private String hipName = "HIP";
    /**
     * True from a refetch tap until documents arrive or polling gives up; while it is set, an
     * empty result restarts refetchDocuments instead of showing the refetch prompt.
     */
    private boolean refetchRequested = false;
    private DownloadResultReceiver downloadReceiver;
    private LocalDocumentStore keyStore;
    /**
     * Incremented at the start of every refetchRunnable run.
     */
    private int retryCount = 0;
    private TextView refetchTextView, refetchHipNameView;
    private LinearLayout refetchLayout, refetchProgressLayout;
    private Button refetchCancelButton;
    /**
     * Built in onCreateView and rebuilt on each refetchRunnable run; it stays null when the
     * care-context list was empty, and then pull-to-refresh only stops its spinner.
     */
    LinkedDocumentByCareContextRequest linkedDocumentRequest;
    /**
     * Created on the first onDocumentsFetchDone call, so it posts to the looper of the thread that
     * made that call; onDestroy removes pending runs from it.
     */
    private Handler handler;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Taken from the arguments and passed as the third argument of presenter.fetchDocuments.
     */
    private String xAuthToken = "";
    /**
     * Rebuilds the care-context request from the current ids and asks the presenter again; with an
     * empty care-context list a run only increments retryCount.
     */
    Runnable refetchRunnable = new Runnable() {
        @Override
        public void run() {
            retryCount += 1;
            // Drops any other queued copy, so the only pending run is the one the next
            // onDocumentsFetchDone posts.
            handler.removeCallbacks(refetchRunnable);
            ArrayList<PatientCareContextsModel> careContexts = AbhaDetailsFragment.getHipList();
            if (!careContexts.isEmpty()) {
                // One reference number per care context, in list order; for example, three
                // contexts give a three-element array.
                String[] referenceNumbers = new String[careContexts.size()];
                for (int i = 0; i < careContexts.size(); i++) {
                    referenceNumbers[i] = careContexts.get(i).getReferenceNumber();
                }
                linkedDocumentRequest = new LinkedDocumentByCareContextRequest();
                linkedDocumentRequest.setUserId(memberId);
                linkedDocumentRequest.setHipId(hipId);
                // Uses the healthId field, whereas onCreateView reads the argument again and puts
                // an empty string in place of null.
                linkedDocumentRequest.setPHRID(healthId);
                linkedDocumentRequest.setCareContextReferenceNumber(referenceNumbers);
                documentPresenter.getLinkedDocuments(linkedDocumentRequest);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.document_list_activity, container, false);
        context = getContext();
        // Hands this context to the application object before any other setup.
        DriefCaseApplication.setHostContext(context);
        // A failure while applying fonts is only logged, so the rest of the view still gets set
        // up.
        try
        {
            ViewGroup vg = rootView.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(vg);
        }
        catch (Exception e)
        {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());}

        refetchLayout = rootView.findViewById(R.id.reFetchDocumentsLayout);
        refetchTextView = rootView.findViewById(R.id.tvRefetchDocuments);
        refetchProgressLayout = rootView.findViewById(R.id.refetchProgressLayout);
        refetchHipNameView = rootView.findViewById(R.id.tvRefetchWithHipName);
        refetchCancelButton = rootView.findViewById(R.id.btnRefetchCancel);
        // Cancel leaves the refetch screen by swapping in AbhaDetailsFragment with openProviders
        // set, the same target the back button and the back key use.
        refetchCancelButton.setOnClickListener((View v)->{
            Fragment frag = new AbhaDetailsFragment();
            Bundle bundleData = new Bundle();
            bundleData.putBoolean("openProviders",true);
            frag.setArguments(bundleData);
            AppNavigationActivity.getInstance().replaceFragment(frag);

        });

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.rv_DocumentList);
        // The presenter reports results back through this fragment in its role as
        // LinkedDocumentView.
        documentPresenter = new LinkedDocumentPresenterImpl(context, this);
        TextView healthIdText, titleText;

        ImageButton backBtn = rootView.findViewById(R.id.backBtn);

        healthIdText = rootView.findViewById(R.id.tvHealthId);
        titleText = rootView.findViewById(R.id.tvTitle);
        backBtn.setOnClickListener((View v)->{
            try {
                Fragment frag = new AbhaDetailsFragment();
                Bundle bundleData = new Bundle();
                bundleData.putBoolean("openProviders",true);
                frag.setArguments(bundleData);
                AppNavigationActivity.getInstance().replaceFragment(frag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Without arguments the ids stay empty strings and hipName keeps its default value.
        Bundle args = getArguments();
        if(args!=null) {
            String hipTitle = args.getString("hipName");
            memberId = args.getString("memberId");
            hipId = args.getString("hipId");
            // The localized provider label, a space, then the passed name; this string also feeds
            // the refetch progress text and the give-up toast.
            hipName = getString(R.string.provider_colon) + " " + hipTitle;
            titleText.setText(hipName);
            titleText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            healthId = args.getString("healthId");
            healthIdText.setText(getString(R.string.healthId_colon)+healthId);
            healthIdText.setVisibility(View.VISIBLE);
            xAuthToken = args.getString("xAuthToken");
        }
        // Shared application storage, used later to look up download secret keys and download
        // statuses.
        keyStore = DriefCaseApplication.getAppStorage();
        // The first load only happens when AbhaDetailsFragment's care-context list has entries;
        // otherwise the list starts empty and nothing is requested.
        ArrayList<PatientCareContextsModel> careContexts = AbhaDetailsFragment.getHipList();
        if (!careContexts.isEmpty()) {
            String[] referenceNumbers = new String[careContexts.size()];
            for (int i = 0; i < careContexts.size(); i++) {
                referenceNumbers[i] = careContexts.get(i).getReferenceNumber();
            }
            linkedDocumentRequest = new LinkedDocumentByCareContextRequest();
            linkedDocumentRequest.setUserId(memberId);
            linkedDocumentRequest.setHipId(hipId);
            linkedDocumentRequest.setPHRID(args.getString("healthId") != null ? args.getString("healthId") : "");
            linkedDocumentRequest.setCareContextReferenceNumber(referenceNumbers);
            documentPresenter.getLinkedDocuments(linkedDocumentRequest);

        }
        // Pull-to-refresh resends the last built request, so it uses the same ids and reference
        // numbers as the first load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(linkedDocumentRequest!=null) {
                    documentPresenter.getLinkedDocuments(linkedDocumentRequest);
                }
                else
                {
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Only the prompt text is clickable; a tap starts a fresh refetch cycle.
        refetchTextView.setOnClickListener((View view) -> onRefetchClick(view));
        return rootView;
    }

    /**
     * Marks the cycle so that empty results keep refetching, and restarts the retry count from 0
     * before the first refetch.
     */
    private void onRefetchClick(View view) {
        refetchRequested = true;
        retryCount = 0;
        refetchDocuments();
    }

    /**
     * Token callback target: only the refreshed token is used, while errorCode and errorMessage
     * are ignored, and the request and xAuthToken go to the presenter.
     */
    private void fetchDocuments(FetchDocumentsRequest request, String authToken, int errorCode, String errorMessage) {
        documentPresenter.fetchDocuments(authToken,request,xAuthToken);
    }

    /**
     * Swaps the list and the prompt for the progress view, then asks for documents for this hip
     * and health id after a token refresh. The progress view stays until documents load or
     * onDocumentsFetchDone gives up.
     */
    private void refetchDocuments() {
        refetchHipNameView.setText("Refetching Documents from " + hipName);
        swipeRefreshLayout.setVisibility(View.GONE);
        refetchLayout.setVisibility(View.GONE);
        refetchProgressLayout.setVisibility(View.VISIBLE);
        // The request names the hip by hipId and the patient by healthId.
        FetchDocumentsRequest request = new FetchDocumentsRequest();
        FetchDocumentsRequest.HipClass hipClass = new FetchDocumentsRequest.HipClass();
        hipClass.setId(this.hipId);
        FetchDocumentsRequest.PatientClass patientClass = new FetchDocumentsRequest.PatientClass();
        patientClass.setId(this.healthId);
        request.setHip(hipClass);
        request.setPatient(patientClass);
        // The fetch runs only after refreshToken hands a token back to this callback.
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
            fetchDocuments(request, authToken, errorCode, errorMessage);
        });
        authTokenManager.refreshToken();
    }

    /**
     * Acts only on the down event of the back key; the matching up event and all other keys are
     * returned as not consumed.
     */
    private boolean onBackKey(View view, int keyCode, KeyEvent keyEvent) {
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_BACK)
        ) {
            // When no navigation activity instance exists, the user gets an error toast and a new
            // AppNavigationActivity instead.
            if(AppNavigationActivity.getInstance()!=null) {
                Fragment frag = new AbhaDetailsFragment();
                Bundle bundleData = new Bundle();
                bundleData.putBoolean("openProviders", true);
                frag.setArguments(bundleData);
                AppNavigationActivity.getInstance().replaceFragment(frag);
            }
            else
            {
                ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.something_went_wrong));
                context.startActivity(new Intent(context, AppNavigationActivity.class));
            }
            return true; // Consumed
        }
        return false; // Not consumed
    }

    /**
     * Registers the key listener on every start; the root view has to be focusable in touch mode
     * and focused, or it receives no key events.
     */
    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        // Key handling needs a view
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((view_, keyCode, keyEvent) -> {
                return onBackKey(view_, keyCode, keyEvent);
            });
        }
    }

    /**
     * Replaces the adapter with the new list every time, then picks the screen from the list and
     * the refetch flag.
     */
    @Override
    public void onDocumentsLoaded(LinkedDocumentByCareContextResponse responseModel) {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        documentAdapter = new LinkedDocumentAdapter(context, responseModel.getDocumentIdList(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(documentAdapter);
        // The prompt is hidden first, so only an empty list with no refetch pending shows it
        // again.
        refetchLayout.setVisibility(View.GONE);
        if (responseModel.getDocumentIdList().isEmpty() && !refetchRequested) {
            refetchLayout.setVisibility(View.VISIBLE);
        } else if (responseModel.getDocumentIdList().isEmpty()) {
            // retryCount is not reset here, so repeated refetch rounds share one count toward the
            // limit of 10.
            refetchDocuments();
        } else {
            // Any document ends the refetch: the progress view is hidden, the list is shown and
            // the flag is cleared.
            refetchProgressLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            refetchRequested = false;
        }
    }

    @Override
    public void onDocumentsFetchDone(boolean fetchProcessCompleted) {
        // Polls every 6000 ms while retryCount is 0 to 10, which gives 11 polls, about 66 s. The
        // next completion gives up. The count belongs to the fragment instance, and a new refetch
        // request resets it.
        if (retryCount <= 10) {
            // The handler is made once and reused, so onDestroy can cancel a pending run on it.
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(refetchRunnable, 6000);
        } else {
            // Giving up restores the list and the prompt and clears the flag, so the next empty
            // load shows the prompt instead of refetching.
            ToastHelper.getInstance().showMessage((Activity) context, "No Linked Documents are available from " + hipName);
            refetchProgressLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            refetchLayout.setVisibility(View.VISIBLE);
            refetchRequested = false;
        }
    }

    /**
     * Adapter callback; each tap goes straight to the open-or-download decision.
     */
    @Override
    public void onDocumentSelected(LinkedDocumentByCareContextResponse.DocumentDetail document) {
        openOrDownloadDocument(document);
    }

    /**
     * Posts the download request with the refreshed token. The loader hides on any outcome, and
     * only a successful response with a non-null body reaches handleDownloadResponse; errorCode
     * and errorMessage are not used.
     */
    private void downloadDocument(DownloadDocumentRequestModel model, String authToken, int errorCode, String errorMessage) {
        Call<String> call = ApiClient.getClient("").getApiService("").downloadDocument(authToken,model);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hideLoader();
            }
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LoaderManager.getInstance().hideLoader();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        handleDownloadResponse(response.body());
                    }
                }
            }
        });
    }

    /**
     * Callback from DownloadFileService through DownloadResultReceiver. Only a result code of 13
     * for a path containing "pdf" opens PdfViewerActivity, with the secret key stored for this
     * user and document; any other result only hides the loader.
     */
    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {

        String docid = resultData.getString("DocumentID");
        // Requires the pdfFile extra, since File throws NullPointerException for a null path.
        File file = new File(resultData.getString("pdfFile"));
        resultData.getInt("TotalFileCount");
        resultData.getInt("ImageDownloadCount");
        LoaderManager.getInstance().hideLoader();
        if (file.getPath().contains("pdf")) {
            if (resultCode == 13) {
                Intent pdfIntent = new Intent(context, PdfViewerActivity.class);
                pdfIntent.putExtra("pdfFilePath", file.getPath());
                pdfIntent.putExtra("pdfSecretKey", keyStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), docid));
                context.startActivity(pdfIntent);
            }
        }
    }

    /**
     * Wraps one document id into the list the download endpoint expects, with memberId as the
     * user, then shows the loader and sends the request after a token refresh.
     */
    public void downloadDocuments(String documentId) {
        ArrayList<DownloadDocumentRequestModel.DocumentWrapper> documentWrapperList = new ArrayList<DownloadDocumentRequestModel.DocumentWrapper>();
        DownloadDocumentRequestModel downloadDocumentRequestModel = new DownloadDocumentRequestModel();
        // DocumentWrapper is an inner class, so an outer instance is needed to create it; the
        // request actually sent is the separate model built below.
        DownloadDocumentRequestModel.DocumentWrapper downloadDocument = downloadDocumentRequestModel.new DocumentWrapper();
        downloadDocument.DocumentId = documentId;
        documentWrapperList.add(downloadDocument);
        DownloadDocumentRequestModel downloadDocumentReq = new DownloadDocumentRequestModel();
        downloadDocumentReq.UserId = this.memberId;
        downloadDocumentReq.DocumentList = documentWrapperList;
        AppUtils.logMessage("user id is", DriefCaseApplication.getAppUserId());
        AppUtils.logMessage("download Document Req", ValueRegistry.getInstance().toJson(downloadDocumentReq));
        LoaderManager.getInstance().showLoader();
        AuthTokenManager authTokenManager = new AuthTokenManager(getContext(), (authToken, errorCode, errorMessage) -> {
            downloadDocument(downloadDocumentReq, authToken, errorCode, errorMessage);
        });
        authTokenManager.refreshToken();
    }

    /**
     * Parses the JSON reply and starts DownloadFileService for the returned paths. An error flag,
     * a null result or low storage each end in a toast, and an empty link list does nothing. A
     * parse failure or an index failure is logged, not shown.
     */
    @SuppressLint("LongLogTag")
    public void handleDownloadResponse(String res) {
        AppUtils.logMessage("DownloadmultipleDoc Res", res);
        try {
            DownloadDocumentResponseModel downloadDocumentRes = new DownloadDocumentResponseModel();
            downloadDocumentRes = new Gson().fromJson(res, DownloadDocumentResponseModel.class);

            if (!downloadDocumentRes.isError()) {
                if (downloadDocumentRes.Result != null) {
                    if (AppUtils.isFreeSpaceAvailable(getContext())) {
                        if (downloadDocumentRes.Result.documentDownloadLinkList.size() > 0) {
                            // Only the first path of the first entry decides the branch; an entry
                            // with no paths throws here and ends in the catch.
                            if (downloadDocumentRes.Result.documentDownloadLinkList.get(0).DocumentPath.get(0).contains("pdf")) {
                                downloadReceiver = new DownloadResultReceiver(new Handler());
                                downloadReceiver.setListener(this);
                                Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DownloadFileService.class);
                                intent.putExtra("DocumentPath", downloadDocumentRes.Result.documentDownloadLinkList.get(0).DocumentPath.get(0));
                                intent.putExtra("receiver", downloadReceiver);
                                intent.putExtra("DocumentID", downloadDocumentRes.Result.documentDownloadLinkList.get(0).DocumentId);
                                intent.putExtra("BucketName", downloadDocumentRes.Result.documentDownloadLinkList.get(0).BucketName);
                                // The number of paths in that first entry; for example, 3 paths
                                // give 3, with TotalFileDownloadCount fixed at 1.
                                intent.putExtra("TotalFileCount", downloadDocumentRes.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                                intent.putExtra("TotalFileDownloadCount", 1);
                                context.startService(intent);
                                LoaderManager.getInstance().showLoader();
                            } else {
                                int totalFileNumber = 0;
                                for (int i = 0; i < downloadDocumentRes.Result.documentDownloadLinkList.size(); i++) {
                                    for (int j = 0; j < downloadDocumentRes.Result.documentDownloadLinkList.get(i).DocumentPath.size(); j++) {
                                        // Each file gets its own receiver, and all of them are set
                                        // to call back this fragment.
                                        downloadReceiver = new DownloadResultReceiver(new Handler());
                                        downloadReceiver.setListener(this);
                                        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DownloadFileService.class);
                                        intent.putExtra("DocumentPath", downloadDocumentRes.Result.documentDownloadLinkList.get(i).DocumentPath.get(j));
                                        intent.putExtra("receiver", downloadReceiver);
                                        intent.putExtra("DocumentID", downloadDocumentRes.Result.documentDownloadLinkList.get(i).DocumentId);
                                        intent.putExtra("BucketName", downloadDocumentRes.Result.documentDownloadLinkList.get(i).BucketName);
                                        // TotalFileCount always uses entry 0's path count, even
                                        // for later entries, while TotalFileDownloadCount is a
                                        // running index across all entries; for example, entries
                                        // with 2 and 1 paths are numbered 0, 1 and 2.
                                        intent.putExtra("TotalFileCount", downloadDocumentRes.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                                        intent.putExtra("TotalFileDownloadCount", totalFileNumber);
                                        totalFileNumber++;
                                        context.startService(intent);
                                    }
                                }
                                totalFileCount = downloadDocumentRes.Result.documentDownloadLinkList.get(0).DocumentPath.size();
                                LoaderManager.getInstance().showLoader();
                            }
                        }
                    } else {
                        ToastHelper.getInstance().showMessage(getActivity(), "Storage Space Running Out!");
                    }
                } else {
                    ToastHelper.getInstance().showMessage(getActivity(), getString(R.string.Invalid));
                }
            } else {
                ToastHelper.getInstance().showMessage(getActivity(), downloadDocumentRes.getMessage());
            }


        } catch (Exception ex) {
            AppUtils.logError(this.getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
        }

    }

    public void openOrDownloadDocument(LinkedDocumentByCareContextResponse.DocumentDetail document) {

        if (AppUtils.isFreeSpaceAvailable(getActivity())) {
            AppUtils.logMessage("ProviderLinkedDocumentListFragment", "Download Doc Id = " + document.getDocumentId());
            String appDir = getActivity().getFilesDir().getAbsolutePath();
            File file = new File(appDir, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + document.getDocumentId());
            if (file.exists()) {
                // A missing or empty secret key makes the cached copy unusable, so it is removed
                // and the document is fetched again, but only when the network is available.
                if (keyStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), document.getDocumentId()) == null || keyStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), document.getDocumentId()).isEmpty()) {
                    AppUtils.logMessage("DocumentListFragment", "Secrect key** null***");
                    if (NetworkUtils.isNetworkAvailable()) {
                        // Children are deleted first because File.delete does not remove a
                        // non-empty directory; only direct children are removed.
                        if (file.isDirectory()) {
                            String[] children = file.list();
                            for (int i = 0; i < children.length; i++) {
                                new File(file, children[i]).delete();
                            }
                            file.delete();
                        }
                        pendingDocumentId = document.getDocumentId();
                        requestDownloadToken();
                    } else {
                        ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.alert_network_error));
                    }
                } else if (file.length() > 0) {

                    File[] fileList = file.listFiles();
                    AppUtils.logMessage("DocumentListFragment", "else file.length: " + fileList.length);
                    if (fileList.length > 0) {
                        for (int i = 0; i < fileList.length; i++) {

                            // Files whose path contains "-dec" are deleted rather than opened.
                            if (fileList[i].getAbsolutePath().contains("-dec")) {
                                fileList[i].delete();
                            } else {
                                // A stored status of 13 is what allows opening, the same code
                                // onResultReceived checks.
                                if (keyStore.getDownloadStatus(document.getDocumentId(), DriefCaseApplication.getAppUserId()) == 13) {
                                    // Each file that is not "-dec" and whose path contains "pdf"
                                    // starts its own viewer with the stored key.
                                    if (fileList[i].getAbsolutePath().contains("pdf")) {
                                        try {
                                            Intent pdfIntent = new Intent(context, PdfViewerActivity.class);
                                            pdfIntent.putExtra("pdfFilePath", fileList[i].getAbsolutePath());
                                            pdfIntent.putExtra("pdfSecretKey", keyStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), document.getDocumentId()));
                                            startActivity(pdfIntent);
                                        } catch (ActivityNotFoundException ex) {
                                            AppUtils.logError(this.getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
                                        }
                                    }
                                } else {
                                    // Any other status starts a download, once for each file that
                                    // is not "-dec" in this loop.
                                    if (NetworkUtils.isNetworkAvailable()) {
                                        pendingDocumentId = document.getDocumentId();
                                        requestDownloadToken();
                                    } else {
                                        ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.alert_network_error));
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty listing also starts a download, without a network check.
                        AppUtils.logMessage("File lenght", "File Lenth");
                        pendingDocumentId = document.getDocumentId();
                        requestDownloadToken();
                    }
                } else {
                    AppUtils.logMessage("Folder", "Folder Lenth");
                    pendingDocumentId = document.getDocumentId();
                    requestDownloadToken();
                }
            } else {
                // Nothing is cached: download when online, otherwise show a network-error toast.
                if (NetworkUtils.isNetworkAvailable()) {
                    pendingDocumentId = document.getDocumentId();
                    requestDownloadToken();
                } else {
                    ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.alert_network_error));
                }
            }
        } else {
            ToastHelper.getInstance().showMessage(getActivity(), getString(R.string.Insufficient_space));
        }
    }

    /**
     * First step of the download chain: builds the AWS token request, refreshes the auth token and
     * hands both to requestAwsToken. When offline it only shows a toast.
     */
    public void requestDownloadToken() {
        if (NetworkUtils.isNetworkAvailable()) {
            downloadStep = 1;
            GetAWSTokenId awsTokenId = new GetAWSTokenId();
            // Uses the app-wide user id, whereas downloadDocuments sends memberId.
            awsTokenId.UserId = DriefCaseApplication.getAppUserId();

            AuthTokenManager authTokenManager = new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
                requestAwsToken(awsTokenId, authToken, errorCode, errorMessage);
            });
            authTokenManager.refreshToken();
        } else {
            ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.alert_network_error));
        }
    }

    /**
     * A failed call shows the network error message. On success, the returned identity id, region, endpoint, bucket
     * and token go into application-wide state before the download starts. An error body shows its
     * message.
     */
    private void requestAwsToken(GetAWSTokenId awsTokenId, String authToken, int errorCode, String errorMessage) {
        Call<String> call = ApiClient.getClient("").getApiService("").getAwsOpenIdToken(authToken,awsTokenId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.alert_network_error));
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        try {
                            GetAWSTokenResponseModel getAWSTokenResponseModel = new GetAWSTokenResponseModel();
                            getAWSTokenResponseModel = new Gson().fromJson(response.body(), GetAWSTokenResponseModel.class);
                            if (!getAWSTokenResponseModel.isError()) {
                                GetAWSTokenResponseModel.CheckAccessResponseModelWrapper result = getAWSTokenResponseModel.Result;
                                // A null Result ends the chain without any message.
                                if (result != null) {
                                    DriefCaseApplication.setIdentityId(result.CognitoIdentityId);
                                    // These assignments overwrite static application fields, so
                                    // every later read elsewhere in the app sees the values from
                                    // this response.
                                    DriefCaseApplication.lastPassId = getAWSTokenResponseModel.Result.AwsCognitoRegion;
                                    DriefCaseApplication.lastPassSerial = getAWSTokenResponseModel.Result.AwsS3Endpoint;
                                    AppConstants.dataDirName = getAWSTokenResponseModel.Result.AwsBucket;

                                    final String Key = getAWSTokenResponseModel.Result.CognitoToken;
                                    DriefCaseApplication.setAuthToken(Key);
                                    // Continues with the id saved before the token round trips; a
                                    // second tap in between replaces it.
                                    downloadDocuments(pendingDocumentId);
                                }
                            } else {
                                ToastHelper.getInstance().showMessage(getActivity(), getAWSTokenResponseModel.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtils.logError(this.getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels any queued refetch, so the runnable never calls the presenter after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(refetchRunnable);
        }
    }

}
