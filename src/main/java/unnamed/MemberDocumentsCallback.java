/*
 * Handles the reply to the member-documents request. It dismisses the loader and checks IsError in
 * the raw JSON and again in the parsed GetMemberDocDetailsResponseModel. It then replaces the
 * stored shared documents of the adapter's userId with the returned entries, dropping any with
 * CTStatus 6 or IsDeleted set. On a non-error reply the adapter's childItems is read back from the
 * store for the selected group and bound to childListView through a new SelectionHolder, so the
 * list shown comes from the store and not directly from the response.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.model.DocumentTitleGroupModel;
import apps.driefcase.com.responsemodels.GetMemberDocDetailsResponseModel;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MemberDocumentsCallback implements Callback
{
final MemberDocumentAdapter adapter;

MemberDocumentsCallback(MemberDocumentAdapter adapter)
{
	this.adapter = adapter;
}

public void onFailure(Call call, Throwable th)
{
	// A failed call only hides the loader, and the child list keeps its previous contents.
	LoaderManager.getInstance().dismiss();
}

public void onResponse(Call call, Response response)
{
	LoaderManager.getInstance().dismiss();
	if (response.isSuccessful() && response.body() != null)
	{
		try
		{
			JSONObject result = new JSONObject((String) response.body());
			// A body without an IsError key is ignored after the loader is hidden.
			if (result != null && result.has("IsError"))
			{
				if (result.getBoolean("IsError"))
				{
					if (result != null && result.has("Message"))
					{
						ToastHelper.getInstance().show(MemberDocumentAdapter.getActivity(adapter), result.getString("Message"));
					}
				}
				else
				{
					AppUtils.logMessage("DocumentListFragment", "Member doc details Response: " + (String) response.body());
					try
					{
						GetMemberDocDetailsResponseModel responseModel = new GetMemberDocDetailsResponseModel();
						responseModel = new Gson().fromJson((String) response.body(), GetMemberDocDetailsResponseModel.class);
						if (responseModel.isError())
						{
							ToastHelper.getInstance().show(MemberDocumentAdapter.getActivity(adapter), responseModel.getMessage());
						}
						else
						{
							// Reset first so the size checks below start from an empty list.
							MemberDocumentAdapter.setChildItems(adapter, new ArrayList());
							if (responseModel.Result != null)
							{
								// Stored documents are replaced only when the reply has entries.
								// An empty list leaves the store untouched, and the reload below
								// shows the old entries.
								if (responseModel.Result.MemberDocumentDetailsList != null && responseModel.Result.MemberDocumentDetailsList.size() > 0)
								{
									try
									{
										// Old entries for this owner are deleted only when some
										// exist. An exception here is logged and the insertion
										// below still runs.
										MemberDocumentAdapter.setChildItems(adapter, MemberDocumentAdapter.getDocumentStore(adapter).getSharedDocumentList(DriefCaseApplication.getAppUserId(), MemberDocumentAdapter.getUserId(adapter)));
										if (MemberDocumentAdapter.getChildItems(adapter).size() > 0)
										{
											MemberDocumentAdapter.getDocumentStore(adapter).
													deleteSharedDocuments(DriefCaseApplication.getAppUserId(), MemberDocumentAdapter.getUserId(adapter));
											MemberDocumentAdapter.getChildItems(adapter).clear();
										}
									}
									catch (Exception ex)
									{
										AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
									}
									if (MemberDocumentAdapter.getChildItems(adapter).size() > 0)
									{
										MemberDocumentAdapter.getChildItems(adapter).clear();
									}
									for (int j = 0; j < responseModel.Result.MemberDocumentDetailsList.size(); j++)
									{
										// Entries with CTStatus 6 are logged and never stored.
										if (responseModel.Result.MemberDocumentDetailsList.get(j).CTStatus != 6)
										{
											if (!responseModel.Result.MemberDocumentDetailsList.get(j).IsDeleted)
											{
												DocumentListChildModel child = new DocumentListChildModel();
												child.setDocumentId(responseModel.Result.MemberDocumentDetailsList.get(j).DocumentId);
												child.setPatientName(responseModel.Result.MemberDocumentDetailsList.get(j).PatientName);
												child.setCTStatus(responseModel.Result.MemberDocumentDetailsList.get(j).CTStatus);
												child.setIsEasyAccess(responseModel.Result.MemberDocumentDetailsList.get(j).IsEasyAccess);
												// "NA" or a missing date is stored as-is; other dates
												// are formatted.
												if (responseModel.Result.MemberDocumentDetailsList.get(j).DocumentDate == null || responseModel.Result.MemberDocumentDetailsList.get(j).DocumentDate.equalsIgnoreCase("NA"))
												{
													child.setDate(responseModel.Result.MemberDocumentDetailsList.get(j).DocumentDate);
												}
												else
												{
													child.setDate(AppConstants.formatApiDate(responseModel.Result.MemberDocumentDetailsList.get(j).DocumentDate));
												}
												child.setTags(responseModel.Result.MemberDocumentDetailsList.get(j).Tags);
												child.setDr_Name(responseModel.Result.MemberDocumentDetailsList.get(j).DoctorName);
												child.setLabName(responseModel.Result.MemberDocumentDetailsList.get(j).LabName);
												child.setDocumentType(responseModel.Result.MemberDocumentDetailsList.get(j).DocumentType);
												child.setShowCreatedDtmEpoch(responseModel.Result.MemberDocumentDetailsList.get(j).ShowCreatedDtmEpoch);
												// Easy-access entries get number 3. Otherwise
												// CTStatus 1 maps to 1, 2 to 4, and 3 or 4 to 5; any
												// other status leaves the number unset.
												if (responseModel.Result.MemberDocumentDetailsList.get(j).IsEasyAccess)
												{
													child.setDocumentNumber(3);
												}
												else
												{
													switch (responseModel.Result.MemberDocumentDetailsList.get(j).CTStatus)
													{
														case 1:
															child.setDocumentNumber(1);
															break;
														case 2:
															child.setDocumentNumber(4);
															break;
														case 3:
															child.setDocumentNumber(5);
															break;
														case 4:
															child.setDocumentNumber(5);
															break;
													}
												}
												child.setEditable(false);
												child.setIsChecked(false);
												if (!responseModel.Result.MemberDocumentDetailsList.get(j).IsDeleted)
												{
													// Stored under the app user and the adapter's
													// userId, the owner of the group last loaded.
													MemberDocumentAdapter.getDocumentStore(adapter).insertSharedDocument(child, DriefCaseApplication.getAppUserId(), MemberDocumentAdapter.getUserId(adapter));
												}
											}
										}
										else
										{
											AppUtils.logMessage(getClass().getSimpleName(), "CT STATUS 6");
										}
									}
								}
							}
							else
							{
								ToastHelper.getInstance().show(MemberDocumentAdapter.getActivity(adapter), MemberDocumentAdapter.getActivity(adapter).getString(R.string.Invalid));
							}

							if (MemberDocumentAdapter.getChildItems(adapter).size() > 0)
							{
								MemberDocumentAdapter.getChildItems(adapter).clear();
							}
							// Reloads by the selected group's user id. loadMemberDocuments set
							// both it and userId from the same group.
							MemberDocumentAdapter.setChildItems(adapter, MemberDocumentAdapter.getDocumentStore(adapter).
									getSharedDocumentList(DriefCaseApplication.getAppUserId(), ((DocumentTitleGroupModel)
											MemberDocumentAdapter.getGroups(adapter).get(MemberDocumentAdapter.getSelectedGroupIndex(adapter))).getUserId()));
							SelectionHolder adapterView = new SelectionHolder(MemberDocumentAdapter.getActivity(adapter), R.layout.item_search_result, MemberDocumentAdapter.getChildItems(adapter));
							// Binds to whichever child list view was bound last. If none has been
							// bound yet, the exception is caught and logged.
							MemberDocumentAdapter.getChildListView(adapter).setAdapter(adapterView);
						}

					}
					catch (Exception e)
					{
						AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
					}
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
		}
	}
}
}
