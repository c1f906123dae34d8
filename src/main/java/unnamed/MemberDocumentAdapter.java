/*
 * Expandable list adapter with one header row per shared-document group. Expanding a group loads
 * that group's documents, from the server when online or from the local store after 200 ms when
 * offline, and shows them in the nested ListView of the child row. Every server call first
 * refreshes the auth token through AuthTokenManager; the request callbacks then reach back into
 * the adapter through its static accessors. Opening a document runs as a chain: onDocumentClicked
 * either opens local files or stores pendingDocumentId and calls fetchAwsToken, AwsTokenCallback
 * calls downloadDocument, DownloadDocumentCallback starts DownloadFileService, and
 * onResultReceived opens the viewer. The adapter also reads and writes fields of the active
 * SharedWithMeFragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.DisplayImages;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.model.DocumentTitleGroupModel;
import apps.driefcase.com.requestmodels.DownloadDocumentRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.requestmodels.GetMemberDocumentDetailsRequestModel;
import apps.driefcase.com.service.DownloadResultReceiver;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CleverTapInstanceConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import com.google.gson.Gson;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberDocumentAdapter  extends BaseExpandableListAdapter implements DownloadResultReceiver.Listener
{
	private final Activity activity;
	private ArrayList groups = new ArrayList();
	private ArrayList childItems;
	/**
	 * Owner id of the last loaded or offline-expanded group. It becomes the UserId of download
	 * requests and the key for shared-document store lookups.
	 */
	private String userId;
	private String patientName;
	private final int availableHeight;
	/**
	 * Must be set before fetchAwsToken, because AwsTokenCallback downloads whatever id this holds
	 * when the token reply arrives.
	 */
	public String pendingDocumentId;
	private final DocumentSelectListener apiService;
	private boolean loading = false;
	private boolean downloading = false;
	private DownloadResultReceiver downloadReceiver;
	/**
	 * Nested list of the most recently bound child row. Callbacks and the offline loader set their
	 * SelectionHolder on whichever view this holds at that moment.
	 */
	private ListView childListView;
	/**
	 * Header of the most recently bound group row. setupListLayout measures its height.
	 */
	private RelativeLayout groupContainer;
	private RelativeLayout childContainer;
	/**
	 * Written by DownloadDocumentCallback; downloadIndex and pendingCount are reset to 0 once all
	 * images of a document have arrived.
	 */
	int downloadIndex = 0;
	int totalDownloadCount = 0;
	int pendingCount = 0;
	String groupName = "";
	private final boolean isShared;
	private final boolean enabled = false;
	private final LocalDocumentStore documentStore;
	private CleverTapAPI analytics = null;
	/**
	 * Each construction overwrites this, so it refers to the newest adapter.
	 */
	public static MemberDocumentAdapter instance;
	/**
	 * Set by loadMemberDocuments. MemberDocumentsCallback uses it to pick the group whose stored
	 * documents it reloads.
	 */
	private int selectedGroupIndex;
	private ArrayList selectedChildren = new ArrayList();

	public MemberDocumentAdapter(Activity act, DocumentSelectListener apiService, ArrayList groupList, int height, boolean isShared)
	{
		activity = act;
		groups = groupList;

		this.apiService = apiService;

		availableHeight = height;

		this.isShared = isShared;

		// Assigned before the analytics setup, so the adapter is published even if the setup below
		// fails.
		instance = this;

		this.documentStore = DriefCaseApplication.getAppStorage();

		// If any setup step throws, the exception is logged and analytics stays null.
		try
		{
			final CleverTapInstanceConfig cleverTapDefaultInstance = CleverTapInstanceConfig
					.createInstance(activity, AppConstants.tenantCode, AppConstants.cipherSpec);
			cleverTapDefaultInstance.setDebugLevel(CleverTapAPI.LogLevel.DEBUG);
			cleverTapDefaultInstance.setAnalyticsOnly(true);
			cleverTapDefaultInstance.useGoogleAdId(true);
			cleverTapDefaultInstance.enablePersonalization(true);
			analytics = CleverTapAPI.instanceWithConfig(activity, cleverTapDefaultInstance);
			analytics.enablePersonalization();
		} catch (Exception e)
		{
			AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
		}
		try
		{
			for (String key : activity.getIntent().getExtras().keySet())
			{
			}
		} catch (Exception e)
		{

		}
	}

	// Accessors used by the network callbacks.
	static ArrayList getGroups(MemberDocumentAdapter adapter)
	{
		return adapter.groups;
	}

	static ListView getChildListView(MemberDocumentAdapter adapter)
	{
		return adapter.childListView;
	}

	static ArrayList getChildItems(MemberDocumentAdapter adapter)
	{
		return adapter.childItems;
	}

	static Activity getActivity(MemberDocumentAdapter adapter)
	{
		return adapter.activity;
	}

	static LocalDocumentStore getDocumentStore(MemberDocumentAdapter adapter)
	{
		return adapter.documentStore;
	}

	static String getUserId(MemberDocumentAdapter adapter)
	{
		return adapter.userId;
	}

	static int getSelectedGroupIndex(MemberDocumentAdapter adapter)
	{
		return adapter.selectedGroupIndex;
	}

	static DownloadResultReceiver getDownloadReceiver(MemberDocumentAdapter adapter)
	{
		return adapter.downloadReceiver;
	}

	static void setChildItems(MemberDocumentAdapter adapter, ArrayList items)
	{
		adapter.childItems = items;
	}

	static void setDownloadReceiver(MemberDocumentAdapter adapter, DownloadResultReceiver receiver)
	{
		adapter.downloadReceiver = receiver;
	}

	/**
	 * Touch handling lets the nested list scroll inside its scrolling parent. The global-layout
	 * listener sizes listView once, after the next layout pass.
	 */
	private void setupListLayout(final ListView listView, List childLists)
	{
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Disallow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}

				// Handle ListView touch events.
				v.onTouchEvent(event);
				// Every event is passed to the list and then reported as consumed.
				return true;
			}
		});
		groupContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself on its first call, so each call to setupListLayout
				// sizes the list only once.
				groupContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// Height is availableHeight minus one header height per group, counting at most 4
				// headers. With availableHeight 1200 and headers of 100, 2 groups give 1000 and 6
				// groups give 800.
				if (groups.size() == 1)
				{
					int containerHeight = groupContainer.getHeight();
					int listViewHeight = availableHeight - containerHeight;
					ViewGroup.LayoutParams params = listView.getLayoutParams();
					params.height = listViewHeight;
					listView.setLayoutParams(params);
					listView.requestLayout();
				}
				else if (groups.size() == 2)
				{
					int containerHeight = groupContainer.getHeight();
					int listViewHeight = availableHeight - containerHeight * 2;
					ViewGroup.LayoutParams params = listView.getLayoutParams();
					params.height = listViewHeight;
					listView.setLayoutParams(params);
					listView.requestLayout();
				}
				else if (groups.size() == 3)
				{
					int containerHeight = groupContainer.getHeight();
					int listViewHeight = availableHeight - containerHeight * 3;
					ViewGroup.LayoutParams params = listView.getLayoutParams();
					params.height = listViewHeight;
					listView.setLayoutParams(params);
					listView.requestLayout();
				}
				else
				{
					int containerHeight = groupContainer.getHeight();
					int listViewHeight = availableHeight - containerHeight * 4;
					ViewGroup.LayoutParams params = listView.getLayoutParams();
					params.height = listViewHeight;
					listView.setLayoutParams(params);
					listView.requestLayout();
				}
			}
		});
	}

	/**
	 * Returns 1 only when an active network exists and is both connected and available, otherwise
	 * 0. getGroupView compares the result with 1.
	 */
	private int isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	private void requestDownload(DownloadDocumentRequestModel request, String token, int statusCode, String message)
	{
		// The reply is handled by DownloadDocumentCallback, which dismisses the loader that
		// downloadDocument showed.
		ApiClient client = ApiClient.getClient("");
		ApiService service = client.getService("");
		Call call = service.downloadDocument(token, request);
		call.enqueue(new DownloadDocumentCallback(this));
	}

	private void requestMemberDocuments(GetMemberDocumentDetailsRequestModel request, String token, int statusCode, String message)
	{
		ApiClient client = ApiClient.getClient("");
		ApiService service = client.getService("");
		// The reply is handled by MemberDocumentsCallback, which dismisses the loader shown in
		// loadMemberDocuments and rebinds childListView.
		Call call = service.getMemberDocumentDetails(token, AppUtils.buildLogStreamName(), request);
		call.enqueue(new MemberDocumentsCallback(this));
	}

	private void requestAwsToken(GetAWSTokenId request, String token, int statusCode, String message)
	{
		ApiClient client = ApiClient.getClient("");
		ApiService service = client.getService("");
		Call call = service.getAwsOpenIdToken(token, request);
		call.enqueue(new AwsTokenCallback(this));
	}

	public void loadMemberDocuments(int groupPosition)
	{
		selectedGroupIndex = groupPosition;
		loading = true;

		GetMemberDocumentDetailsRequestModel request;
		request = new GetMemberDocumentDetailsRequestModel();
		// UserId is always the app user. SharedById is added only when the group carries a user
		// id.
		if (((DocumentTitleGroupModel) groups.get(groupPosition)).getUserId() == null)
		{
			request.UserId = DriefCaseApplication.getAppUserId();
		}
		else
		{
			request.UserId = DriefCaseApplication.getAppUserId();
			request.SharedById = ((DocumentTitleGroupModel) groups.get(groupPosition)).getUserId();
		}
		// Kept so that later downloads and the store refresh in MemberDocumentsCallback use this
		// group's owner id.
		userId = ((DocumentTitleGroupModel) groups.get(groupPosition)).getUserId();

		request.CTDocumentStatus = "2";
		LoaderManager.getInstance().show();
		// The token refresh runs first, and the request is sent from its callback with the token
		// it supplies.
		new AuthTokenManager(activity, (token, statusCode, message) ->
		{
			MemberDocumentAdapter.this.requestMemberDocuments(request, token, statusCode, message);
		}).refreshToken();
	}
	/**
	 * Requests the storage token for the app user. On success AwsTokenCallback downloads
	 * pendingDocumentId.
	 */
	public void fetchAwsToken()
	{
		GetAWSTokenId request = new GetAWSTokenId();
		request.UserId = DriefCaseApplication.getAppUserId();
		new AuthTokenManager(activity, (token, statusCode, message) ->
		{
			MemberDocumentAdapter.this.requestAwsToken(request, token, statusCode, message);
		}).refreshToken();
	}
	/**
	 * Sets the editable flag on every loaded child and rebinds childListView with a new
	 * SelectionHolder. When childItems is null or empty the list view is left as it is.
	 */
	public void setAllEditable(boolean editable)
	{
		List childList = new ArrayList();
		if (childItems != null)
		{
			for (int i = 0; i < childItems.size(); i++)
			{
				DocumentListChildModel child = (DocumentListChildModel) childItems.get(i);
				child.setEditable(editable);
				childList.add(child);
			}
			if (childList != null && childList.size() > 0)
			{
				SelectionHolder adapter = new SelectionHolder(activity, R.layout.item_search_result, childList);
				childListView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onResultReceived(int resultCode, Bundle resultData)
	{
		// Extras come from the bundle DownloadFileService sends through the receiver.
		String result = resultData.getString("DocumentID");
		File pdfFile = new File(resultData.getString("pdfFile"));
		int TotalFileCount = resultData.getInt("TotalFileCount");
		int TotalFileDownloadCount = resultData.getInt("ImageDownloadCount");
		try
		{
			// The fragment's spinner is dismissed on every result, pdf or image.
			if (SharedWithMeFragment.activeInstance.spinnerDialog != null && SharedWithMeFragment.activeInstance.spinnerDialog.isShowing())
			{
				SharedWithMeFragment.activeInstance.spinnerDialog.dismiss();
			}
		} catch (Exception e)
		{
			AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
		}
		if (pdfFile.getPath().contains("pdf"))
		{
			// The viewer opens only for result code 13, the same value getDownloadStatus is
			// compared with in onDocumentClicked.
			if (resultCode == 13)
			{
				analytics.pushEvent("View Documents");
				SharedWithMeFragment.activeInstance.resumeSkip = true;
				Intent pdfIntent = new Intent(activity, PdfViewerActivity.class);
				pdfIntent.putExtra("pdfFilePath", pdfFile.getPath());
				pdfIntent.putExtra("pdfSecretKey", documentStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), result));
				activity.startActivity(pdfIntent);
			}
		}
		else
		{
			// Image documents open only when the count reported in this result equals
			// TotalFileCount. Only then is the document marked downloaded, its status stored and
			// the counters reset.
			if (TotalFileCount == TotalFileDownloadCount)
			{
				documentStore.markDocumentDownloaded(result);
				documentStore.updateDownloadStatus(result, DriefCaseApplication.getAppUserId(), resultCode);
				analytics.pushEvent("View Documents");
				Intent imagesIntent = new Intent(activity, DisplayImages.class);
				imagesIntent.putExtra("DocumentID", result);
				imagesIntent.putExtra("Groupname", "Easy Access");
				imagesIntent.putExtra("mMemberName", patientName);
				SharedWithMeFragment.activeInstance.resumeSkip = true;
				activity.startActivity(imagesIntent);
				downloadIndex = 0;
				pendingCount = 0;
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Reads the group model's own item list, while getChildView shows childItems.
		ArrayList<DocumentListChildModel> chList = ((DocumentTitleGroupModel) groups.get(groupPosition)).getItems();
		return chList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions within the group.
		return childPosition;
	}

	/**
	 * Every group's child row shows this adapter's childItems, not the single child passed in.
	 * childListView is reassigned from the view being bound, whether it was inflated or recycled.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent)
	{
		final DocumentListChildModel child = (DocumentListChildModel) getChild(groupPosition, childPosition);
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_child_easy_access_list, null);
            AppConstants.applyFontRecursively((ViewGroup) convertView.findViewById(R.id.child_parent_container));
		}
		childContainer = convertView.findViewById(R.id.child_parent_container);
		childListView = convertView.findViewById(R.id.listChilds_documents);
		childListView.setDivider(null);

		// A click tells apiService about the item, passes a copy of childItems to the fragment and
		// records the clicked position in DocumentNavigator.
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				apiService.onItemSelected((DocumentListChildModel) MemberDocumentAdapter.this.childItems.get(position));

				selectedChildren = new ArrayList(childItems);
				AppUtils.logMessage(getClass().getSimpleName(), "SIZE = " + selectedChildren.size());
				SharedWithMeFragment.activeInstance.setSharedItems(selectedChildren);
				AppUtils.logMessage("SharedWithMeAdapter", "setOnItemClickListener NEW ARRAY LIST SIZE = " + selectedChildren.size());
				// The index stored is position, the clicked row, set once any entry in the copy
				// has the same id after trimming and ignoring case.
				for (int ind = 0; ind < selectedChildren.size(); ind++)
				{
					AppUtils.logMessage("SharedWithMeAdapter", "setOnItemClickListener ID index :" + ((DocumentListChildModel) selectedChildren.get(ind)).getDocumentId() + " = " + ((DocumentListChildModel) childItems.get(position)).getDocumentId());
					if (((DocumentListChildModel) selectedChildren.get(ind)).getDocumentId().trim().equalsIgnoreCase(((DocumentListChildModel) childItems.get(position)).getDocumentId()))
					{
						DocumentNavigator.setCurrentIndex(position);
						AppUtils.logMessage("SharedWithMeAdapter", "setOnItemClickListener INDEX = " + DocumentNavigator.getCurrentIndex());
						break;
					}
				}
				// The fragment receives the size of the list, not the clicked index.
				SharedWithMeFragment.activeInstance.setSelectedIndex(selectedChildren.size());
				AppUtils.logMessage("SharedWithMeAdapter", "Size = " + SharedWithMeFragment.activeInstance.getSelectedIndex());

			}
		});
		List childList = new ArrayList();
		childList.add(child);
		// Every bind adds a new touch listener and a new one-time layout listener to the bound
		// views.
		setupListLayout(childListView, childList);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		ArrayList<DocumentListChildModel> chList = ((DocumentTitleGroupModel) groups.get(groupPosition)).getItems();
		return chList.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		final DocumentTitleGroupModel group = (DocumentTitleGroupModel) getGroup(groupPosition);

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_group_member_documents_list, null);
			AppConstants.applyFontRecursively((ViewGroup) convertView.findViewById(R.id.ll_outer));
		}
		TextView groupTitle = convertView.findViewById(R.id.group_name);
		TextView groupIcon = convertView.findViewById(R.id.group_icon);
		TextView groupNavigation = convertView.findViewById(R.id.group_navigation);
		groupNavigation.setVisibility(View.INVISIBLE);
		groupNavigation.setTypeface(DriefCaseApplication.getIconTypeface());
		groupIcon.setText("");
		groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.theme_green));
		groupTitle.setText("");
		// Reassigned on every bind, so setupListLayout measures the header bound most recently.
		groupContainer = convertView.findViewById(R.id.group_parent_container);
		if (isExpanded)
		{
			groupContainer.setBackground(activity.getResources().getDrawable(R.drawable.bg_green_round_corner));
			groupTitle.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
			groupIcon.setText(R.string.icon_minusCircal);
			groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.theme_green));
			groupNavigation.setVisibility(View.INVISIBLE);
			groupName = group.getName();
			AppUtils.logMessage("mgroupname ", groupName);
			groupTitle.setText(groupName);
			// The icon turns white unless the name is null or a single space.
			if (groupName != null && !groupName.equals(" "))
			{
				groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
			}
			else
			{
				groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.theme_green));
			}
			// This runs on every bind of an expanded row, so each redraw while expanded starts
			// another load.
			if (isNetworkAvailable() == 1)
			{
				loadMemberDocuments(groupPosition);
			}
			else
			{
				// Offline, the cached list for the group's owner is read after 200 ms and set on
				// childListView. By then childListView must hold the child row's list view.
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						childItems = new ArrayList();
						childItems = documentStore.getSharedDocumentList(DriefCaseApplication.getAppUserId(), ((DocumentTitleGroupModel) groups.get(groupPosition)).getUserId());
						userId = ((DocumentTitleGroupModel) groups.get(groupPosition)).getUserId();
						SelectionHolder adapter = new SelectionHolder(activity, R.layout.item_search_result, childItems);
						childListView.setAdapter(adapter);
					}
				}, 200);
			}
		}
		else
		{
			groupContainer.setBackground(activity.getResources().getDrawable(R.drawable.round_corner_bg));
			groupTitle.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
			groupIcon.setText(R.string.icon_Adduser);
			groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
			groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
			groupTitle.setText(group.getName());
			groupIcon.setVisibility(View.VISIBLE);
			groupNavigation.setVisibility(View.INVISIBLE);
			groupNavigation.setText(R.string.icon_down_arrow);
		}
		switch (group.getDocumentType())
		{
			case 1:
				groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
				break;
			case 2:
				groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
				break;
			case 3:
				groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
				break;
			case 4:
				groupIcon.setTextColor(AppConstants.getColorCompat(activity, R.color.white));
				break;
		}
		groupIcon.setTypeface(DriefCaseApplication.getIconTypeface());
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Builds a request for the single given document id, using userId from the last group load,
	 * and sends it once a fresh token arrives.
	 */
	void downloadDocument(String result)
	{

		downloading = true;

		ArrayList<DownloadDocumentRequestModel.DocumentWrapper> documentWrapperList = new ArrayList<DownloadDocumentRequestModel.DocumentWrapper>();
		DownloadDocumentRequestModel.DocumentWrapper documentWrapper = (new DownloadDocumentRequestModel()).new DocumentWrapper();
		documentWrapper.DocumentId = result;
		documentWrapperList.add(documentWrapper);

		DownloadDocumentRequestModel request;
		request = new DownloadDocumentRequestModel();
		request.UserId = userId;
		request.DocumentList = documentWrapperList;
		LoaderManager.getInstance().show();
		new AuthTokenManager(activity, (token, statusCode, message) ->
		{
			MemberDocumentAdapter.this.requestDownload(request, token, statusCode, message);
		}).refreshToken();
	}

	/**
	 * Returns the items of the static selection held by SelectionHolder, not the items of this
	 * adapter.
	 */
	public ArrayList getSearchResults()
	{
		return SelectionHolder.selection.getItems();
	}

	public void onDocumentClicked(DocumentListChildModel document)
	{
		// The display name is the doctor name if it has text, otherwise the date, otherwise
		// "Document".
		String documentName = "Document";
		if (document != null)
		{
			if (document.getDr_Name() != null && !document.getDr_Name().trim().isEmpty())
			{
				documentName = document.getDr_Name();
			}
			else if (document.getDate() != null && !document.getDate().trim().isEmpty())
			{
				documentName = document.getDate();
			}
			DriefCaseApplication.setDefaultDocumentType(documentName);

		}
		if (DriefCaseApplication.getAnalyticsListener() != null)
		{
			SharedWithMeFragment.storageChecked = true;
			SearchResultFragment.documentOpened = false;
			DocumentListFragment.downloadPending = false;
			DriefCaseApplication.setSessionListener(null);
			DriefCaseApplication.setDataRequester(null);
			DocumentListFragment.downloadPending = false;
			AppUtils.logMessage("DocumentListAdapter", "onDocumentClicked() IS_FROM_SHARED_WITH_ME = " + SharedWithMeFragment.storageChecked);
		}
		else
		{
			SharedWithMeFragment.storageChecked = false;
		}
		document.getDocumentType();
		patientName = document.getPatientName();
		String filePath = activity.getFilesDir().getAbsolutePath();
		File outerFile = new File(filePath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + document.getDocumentId());
		// A new download, through fetchAwsToken and only when online, happens when this folder is
		// missing, when no secret key is stored, or when the stored status is not 13.
		if (outerFile.exists())
		{
			if(documentStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), document.getDocumentId()) == null || documentStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), document.getDocumentId()).isEmpty())
			{
				if (NetworkUtils.isConnected())
				{
					pendingDocumentId = document.getDocumentId();
					fetchAwsToken();
				}
				else
				{
					 ToastHelper.getInstance().show(activity, activity.getString(R.string.alert_network_error));
				}
			}
			else
			{
				// listFiles returns null when the path is not a readable directory. Only the first
				// file that is not a decrypted copy starts an action.
				File[] files = outerFile.listFiles();
				boolean opened = false;
				for (int j = 0; j < files.length; j++)
				{
					if (!files[j].getAbsolutePath().contains("-dec."))
					{
						if (opened)
						{
							continue;
						}
						opened = true;
						// 13 is the same result code onResultReceived requires before opening the
						// pdf viewer.
						if (documentStore.getDownloadStatus(document.getDocumentId(), DriefCaseApplication.getAppUserId()) == 13)
						{

							if (files[j].getAbsolutePath().contains("pdf"))
							{
								// A pdf opens in the viewer only when CTStatus is 1. For any other
								// status the stored record and the folder's files are deleted,
								// then the document is downloaded again if the device is online.
								if (document.getCTStatus() == 1)
								{
									analytics.pushEvent("View Documents");
									SharedWithMeFragment.activeInstance.resumeSkip = true;
									Intent pdfIntent = new Intent(activity, PdfViewerActivity.class);
									pdfIntent.putExtra("pdfFilePath", files[j].getAbsolutePath());
									pdfIntent.putExtra("pdfSecretKey", documentStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), document.getDocumentId()));
									activity.startActivity(pdfIntent);
								}
								else
								{
									documentStore.deleteDownloadDoc(document.getDocumentId(), DriefCaseApplication.getAppUserId());
									if (outerFile.isDirectory())
									{
										String[] children = outerFile.list();
										// Deletes only the files directly inside the folder, then
										// the folder itself.
										for (int i = 0; i < children.length; i++)
										{
											new File(outerFile, children[i]).delete();
										}
										outerFile.delete();
									}
									if (NetworkUtils.isConnected())
									{
										pendingDocumentId = document.getDocumentId();
										fetchAwsToken();
									}
									else
									{
										 ToastHelper.getInstance().show(activity, activity.getString(R.string.alert_network_error));
									}
								}
							}
							else
							{
								// A non-pdf file opens DisplayImages by document id, with the name
								// found above.
								analytics.pushEvent("View Documents");
								Intent imagesIntent = new Intent(activity, DisplayImages.class);
								imagesIntent.putExtra("DocumentName", documentName);
								imagesIntent.putExtra("DocumentID", document.getDocumentId());
								imagesIntent.putExtra("Groupname", "");
								imagesIntent.putExtra("mMemberName", "");
								SharedWithMeFragment.activeInstance.resumeSkip = true;
								activity.startActivity(imagesIntent);
							}
						}
						else
						{
							if (NetworkUtils.isConnected())
							{
								pendingDocumentId = document.getDocumentId();
								fetchAwsToken();
							}
							else
							{
								 ToastHelper.getInstance().show(activity, activity.getString(R.string.alert_network_error));
							}
						}
					}
					else
					{
						// Every "-dec." file met in the loop is deleted, even after a file has
						// been opened.
						files[j].delete();
					}
				}
			}
		}
		else
		{
			if (NetworkUtils.isConnected())
			{
				pendingDocumentId = document.getDocumentId();
				fetchAwsToken();
			}
			else
			{
				 ToastHelper.getInstance().show(activity, activity.getString(R.string.alert_network_error));
			}
		}
	}

    /**
     * Handles the storage-token reply. On success it requests the download of the adapter's
     * pendingDocumentId.
     */
    class AwsTokenCallback implements Callback
    {
    final MemberDocumentAdapter adapter;

    AwsTokenCallback(MemberDocumentAdapter adapter)
    {
    	this.adapter = adapter;
    }

    public void onFailure(Call call, Throwable th)
    {
    	// On failure a network-error toast is shown and no download is started.
    	ToastHelper.getInstance().show(MemberDocumentAdapter.getActivity(adapter), MemberDocumentAdapter.getActivity(adapter).getString(R.string.alert_network_error));
    }

    public void onResponse(Call call, Response response)
    {
    	if (response.isSuccessful() && response.body() != null)
    	{
    		try
    		{
    			GetAWSTokenResponseModel responseModel = new GetAWSTokenResponseModel();
    			responseModel = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);

    			if (responseModel.isError())
    			{
    				ToastHelper.getInstance().show(MemberDocumentAdapter.getActivity(adapter), responseModel.getMessage());
    			}
    			else
    			{
    				if (responseModel.Result != null)
    				{
    					// The returned identity, region, endpoint, bucket and token are stored in
    					// application-wide fields before the download request is made.
    					DriefCaseApplication.setIdentityId(responseModel.Result.CognitoIdentityId);
    					DriefCaseApplication.lastPassId = responseModel.Result.AwsCognitoRegion;
    					DriefCaseApplication.lastPassSerial = responseModel.Result.AwsS3Endpoint;
    					AppConstants.dataDirName = responseModel.Result.AwsBucket;
    					DriefCaseApplication.setAuthToken(responseModel.Result.CognitoToken);
    					// A reply without Result skips this, so no download starts and no message
    					// is shown.
    					adapter.downloadDocument(adapter.pendingDocumentId);
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
    		}
    	}
    }
    }
}
