/*
 * Handles the reply to a document-download request. It dismisses the loader, parses the String
 * body into a DownloadDocumentResponseModel and starts DownloadFileService once for each file path
 * to fetch. Each intent carries the path, document id, bucket, file counts and a new
 * DownloadResultReceiver whose listener is the adapter, so results come back to
 * MemberDocumentAdapter.onResultReceived. When the first path contains "pdf" only that path is
 * started; otherwise every path of every document is started and the adapter's totalDownloadCount
 * is set to their number.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Intent;
import android.os.Handler;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.DownloadDocumentResponseModel;
import apps.driefcase.com.service.DownloadFileService;
import apps.driefcase.com.service.DownloadResultReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadDocumentCallback implements Callback
{
/**
 * Supplies the activity used to start services and show toasts, and receives every download
 * result.
 */
final MemberDocumentAdapter adapter;

DownloadDocumentCallback(MemberDocumentAdapter adapter)
{
	this.adapter = adapter;
}

public void onFailure(Call call, Throwable th)
{
	// A failed call only hides the loader. No message is shown and no service is started.
	LoaderManager.getInstance().dismiss();
}

public void onResponse(Call call, Response response)
{
	LoaderManager.getInstance().dismiss();
	if (response.isSuccessful() && response.body() != null)
	{
		try
		{
			DownloadDocumentResponseModel responseModel = new DownloadDocumentResponseModel();
			// The body is cast to String, so the call must deliver raw text. A cast failure or
			// malformed JSON ends in the outer catch and is only logged.
			responseModel = new Gson().fromJson((String) response.body(), DownloadDocumentResponseModel.class);
			if (!responseModel.isError())
			{
				try
				{
					// A null SharedWithMeFragment.activeInstance or a null link list throws here.
					// The inner catch logs it and the download steps below still run.
					if (responseModel.Result != null && responseModel.Result.documentDownloadLinkList.size() > 0
							&& SharedWithMeFragment.activeInstance.spinnerDialog != null && !SharedWithMeFragment.activeInstance.spinnerDialog
							.isShowing())
					{
						SharedWithMeFragment.activeInstance.spinnerDialog.show();
					}
				}
				catch (Exception e)
				{
					AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
				}

				if (responseModel.Result != null)
				{
					// documentDownloadLinkList must be non-null. An empty list starts nothing and
					// no spinner is shown for it.
					if (responseModel.Result.documentDownloadLinkList
							.size() > 0)
					{
						// Only the first path of the first document chooses the branch. For a pdf
						// one service starts, with TotalFileCount set to that document's path
						// count and TotalFileDownloadCount fixed at 1.
						if (responseModel.Result.documentDownloadLinkList.get(0).DocumentPath.get(0).contains("pdf"))
						{
							// The receiver field is replaced before the intent is built, so the
							// intent carries the receiver made for this download.
							MemberDocumentAdapter.setDownloadReceiver(adapter, new DownloadResultReceiver(new Handler()));
							MemberDocumentAdapter.getDownloadReceiver(adapter).setListener(adapter);
							Intent intent = new Intent(Intent.ACTION_SYNC, null, MemberDocumentAdapter.getActivity(adapter),
									DownloadFileService.class);
							intent.putExtra("DocumentPath", responseModel.Result.documentDownloadLinkList.get(0).DocumentPath.get(0));
							intent.putExtra("receiver", MemberDocumentAdapter.getDownloadReceiver(adapter));
							intent.putExtra("DocumentID", responseModel.Result.documentDownloadLinkList.get(0).DocumentId);
							intent.putExtra("BucketName", responseModel.Result.documentDownloadLinkList.get(0).BucketName);
							intent.putExtra("TotalFileCount", responseModel.Result.documentDownloadLinkList.get(0).DocumentPath.size());
							intent.putExtra("TotalFileDownloadCount", 1);
							MemberDocumentAdapter.getActivity(adapter).startService(intent);
						}
						else
						{
							// count numbers files 0, 1, 2… across all documents, and
							// TotalFileCount is the path count of all documents. With 3
							// pages the services receive counts 0, 1 and 2 with a total of 3.
							int count = 0;
							adapter.downloadIndex = 0;
							int totalFiles = 0;
							for (int j = 0; j < responseModel.Result.documentDownloadLinkList.size(); j++)
							{
								totalFiles += responseModel.Result.documentDownloadLinkList.get(j).DocumentPath.size();
							}
							for (int j = 0; j < responseModel.Result.documentDownloadLinkList.size(); j++)
							{
								for (int k = 0; k < responseModel.Result.documentDownloadLinkList.get(j).DocumentPath.size(); k++)
								{
									// A new receiver is made for each file. Each intent keeps its
									// own receiver, the field ends on the last one, and every
									// receiver reports to the adapter.
									MemberDocumentAdapter.setDownloadReceiver(adapter, new DownloadResultReceiver(new Handler()));
									MemberDocumentAdapter.getDownloadReceiver(adapter).setListener(adapter);
									Intent intent = new Intent(Intent.ACTION_SYNC, null, MemberDocumentAdapter.getActivity(adapter),
											DownloadFileService.class);
									intent.putExtra("DocumentPath", responseModel.Result.documentDownloadLinkList.get(j).DocumentPath.get(k));
									intent.putExtra("receiver", MemberDocumentAdapter.getDownloadReceiver(adapter));
									intent.putExtra("DocumentID", responseModel.Result.documentDownloadLinkList.get(j).DocumentId);
									intent.putExtra("BucketName", responseModel.Result.documentDownloadLinkList.get(j).BucketName);
									intent.putExtra("TotalFileCount", totalFiles);
									intent.putExtra("TotalFileDownloadCount", count);
									count += 1;
									MemberDocumentAdapter.getActivity(adapter).startService(intent);
								}
							}
							// The total is set only after all services have been started. For 2
							// documents with 2 and 1 paths it is 3.
							adapter.totalDownloadCount = totalFiles;
						}
					}
				}
				else
				{
					// A reply with no error but no Result shows the generic invalid-response
					// string.
					ToastHelper.getInstance().show(MemberDocumentAdapter.getActivity(adapter), MemberDocumentAdapter.getActivity(adapter).getString(R.string.Invalid));
				}

			}
			else
			{
				 ToastHelper.getInstance().show(MemberDocumentAdapter.getActivity(adapter), responseModel.getMessage());
			}
		}
		catch (Exception e)
		{
			AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
		}
	}
}
}
