/*
 * Backs a RecyclerView of document rows. The constructor moves red-flagged entries to the front,
 * inserts an ad placeholder into non-empty lists, and keeps a copy of the result as the filter
 * source. getItemViewType and onBindViewHolder choose one of four row kinds from the placeholder
 * type, the dummy flag and CTStatus, then bind texts, bookmark, checkbox and click handlers that
 * forward to actionHandler. Each row's more menu opens a bottom sheet for edit, share or delete;
 * delete asks for confirmation, sends an update request through AuthTokenManager and ApiClient
 * with DocumentUpdateCallback, and removes the row locally without waiting for the reply. The
 * displayed list, the filter source and secondaryDocuments are shared state changed by filtering,
 * deletion and ad failure.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.EditDocDialogActivity;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.requestmodels.UpdateDocumentDetailsRequestModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listener callbacks implemented below have empty bodies; row events are forwarded to
 * actionHandler and to the fragment in actionListener instead.
 */
public class DocumentsListAdapter extends RecyclerView.Adapter implements
        Filterable, DocumentActionListener, DocumentShareListener, DocumentListStateListener {
    /**
     * Both analytics handles are assigned in onCreateViewHolder, on the non-ad paths only, and
     * stay null until then; the more-actions, edit, share and delete handlers read them.
     */
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapApi;
    /**
     * Cast to Activity for toasts, the share screen and DocumentUpdateCallback, so it must be an
     * Activity when those paths run; it also inflates rows and starts EditDocDialogActivity.
     */
    Context context;
    String patientId;
    /**
     * Receives open, secondary-action, checkbox-toggle and bookmark events from the rows.
     */
    DocumentActionListener actionHandler;
    /**
     * Displayed rows, indexed by adapter position and holding the ad placeholder; publishResults
     * clears and refills this same list object, and deletion and ad failure remove from it.
     */
    private ArrayList documents = new ArrayList();
    /**
     * Filter source: every search starts from this list, so a row missing here cannot come back
     * through filtering.
     */
    private ArrayList allDocuments = new ArrayList();
    /**
     * View type ids returned by getItemViewType; the ad row uses 101, which must not collide with
     * these three.
     */
    int viewTypeChild = 1;
    int viewTypeInProcess = 2;
    int viewTypeDummy = 3;
    /**
     * Fragment called after each non-ad bind (showTooltipIfNeeded, logUploadStats), when checks
     * are cleared (clearSelection) and by DocumentUpdateCallback (handleTagResponse); it must be
     * set through setActionListener before rows are bound.
     */
    DocumentListFragment actionListener;
    /**
     * Second document list shared by reference: uncheckAllDocuments clears its checks, deleting an
     * easy-access document removes its entry with the same id, and a failed banner removes an Ad
     * placeholder at the same position.
     */
    private final ArrayList secondaryDocuments;


    /**
     * Becomes true in bindAd once an enabled banner config is found and is never reset.
     */
    private boolean adEnabled = false;

    public void setAllDocuments(ArrayList allDocuments) {
        // Replaces the filter source by reference and refreshes nothing; the next filter run with
        // an empty query shows this list.
        this.allDocuments = allDocuments;
    }

    /**
     * Shows documents in place of the current rows; the filter source is left as it is.
     */
    public void setDocuments(ArrayList documents) {
        // Later filtering clears and refills the passed list object itself, and no change
        // notification is sent here.
        this.documents = documents;
    }

    public void setActionListener(DocumentListFragment actionListener) {
        this.actionListener = actionListener;
    }


    public DocumentsListAdapter(Context context, ArrayList documents,
            DocumentActionListener actionHandler, String patientid, ArrayList
            secondaryDocuments) {
        this.context = context;
        this.documents = documents;
        // The first ad row bound after construction will therefore request a banner.
        adRequested = false;
        // Red-flagged documents (CTStatus 2) are listed first
        ArrayList tempList = new ArrayList();
        // Two passes give a stable split: status 2 rows first, then the rest, each group in its
        // original order. Example: statuses 1, 2, 3, 2 become 2, 2, 1, 3.
        for (int i = 0; i < this.documents.size(); i++) {
            if (((DocumentListChildModel) this.documents.get(i)).getCTStatus() == 2) {

                tempList.add((DocumentListChildModel) this.documents.get(i));
            }
        }
        for (int j = 0; j < this.documents.size(); j++) {
            if (((DocumentListChildModel) this.documents.get(j)).getCTStatus() != 2) {

                tempList.add((DocumentListChildModel) this.documents.get(j));
            }
        }

        this.documents = tempList;
        this.actionHandler = actionHandler;
        this.patientId = patientid;

        // Ad placeholder goes after the third item, or at the end of shorter lists
        DocumentListChildModel ad = new DocumentListChildModel();
        // Elsewhere the placeholder is recognised only by this document type.
        ad.setDocumentType("Ad");
        // An empty list gets no placeholder. With sizes 1 to 3 it is appended at the end; with
        // five documents it goes to index 3, leaving three rows before it and two after.
        if (this.documents.size() == 1) {
            this.documents.add(1, ad);
        } else if (this.documents.size() == 2) {
            this.documents.add(2, ad);
        } else if (this.documents.size() == 3) {
            this.documents.add(3, ad);
        } else if (this.documents.size() > 3) {
            this.documents.add(3, ad);
        }
        // Copied after sorting and ad insertion, so clearing a search restores this order,
        // placeholder included.
        this.allDocuments = new ArrayList(this.documents);
        this.secondaryDocuments = secondaryDocuments;
    }


    /**
     * These interface callbacks do nothing in this class.
     */
    @Override
    public void onDocumentOpened(DocumentListChildModel uploadModel) {

    }

    @Override
    public void onDataReset() {
    }

    @Override
    public void onCheckedToggled(DocumentListChildModel checkedModel) {
    }

    @Override
    public void onDocumentSecondaryAction(DocumentListChildModel documentModel) {

    }

    @Override
    public void onEmptyState() {
    }

    @Override
    public void onTextChanged(String text) {

    }

    @Override
    public void onBookmarkClicked(DocumentListChildModel uploadModel) {
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; as with Android's Filter, performFiltering runs on a
        // worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList filteredList = new ArrayList();
                // A null or blank query yields the whole source list.
                if (charSequence == null || charSequence.toString().trim().isEmpty()) {
                    filteredList.addAll(allDocuments);
                } else {
                    // The query is lowercased, trimmed and matched as a substring against seven
                    // fields, each lowercased; the else-if chain adds a document at most once,
                    // however many fields match. Example: the query a keeps the ad placeholder,
                    // since its type Ad lowercases to ad.
                    String filterString = charSequence.toString().toLowerCase().trim();
                    for (DocumentListChildModel document : (ArrayList<DocumentListChildModel>) allDocuments) {
                        if (document.getDr_Name() != null && document.getDr_Name()
                                .toLowerCase()
                                .contains(filterString)) {
                            filteredList.add(document);
                        } else if (document.getDocumentType() != null && document.getDocumentType()
                                .toLowerCase()
                                .contains(filterString)) {
                            filteredList.add(document);
                        } else if (document.getTags() != null && document.getTags()
                                .toLowerCase()
                                .contains(filterString)) {
                            filteredList.add(document);
                        } else if (document.getPatientName() != null && document.getPatientName()
                                .toLowerCase()
                                .contains(filterString)) {
                            filteredList.add(document);
                        } else if (document.getReport_Name() != null && document.getReport_Name()
                                .toLowerCase()
                                .contains(filterString)) {
                            filteredList.add(document);
                        } else if (document.getLabName() != null && document.getLabName()
                                .toLowerCase()
                                .contains(filterString)) {
                            filteredList.add(document);
                        } else if (document.getHospital_Name() != null && document.getHospital_Name()
                                .toLowerCase()
                                .contains(filterString)) {
                            filteredList.add(document);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The displayed list is cleared and refilled in place, so a caller holding it from
                // getDisplayedDocuments sees the filtered rows.
                documents.clear();
                documents.addAll((ArrayList) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts every displayed row, the ad placeholder included.
        return documents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order: the Ad placeholder; non-dummy rows with status 2, 3, 4 or 6 as
        // in-process; dummy rows; then every other row as a plain document. Example: a non-dummy
        // row with status 7 is a plain document, while one with status 6 is in-process.
        if (((DocumentListChildModel) documents.get(position)).getDocumentType().equals("Ad")) {
            return 101;
        } else if (!((DocumentListChildModel) documents.get(position)).isDummyData() && (((DocumentListChildModel) documents.get(
                position)).getCTStatus() == 3 || ((DocumentListChildModel) documents.get(position)).getCTStatus() == 4 || ((DocumentListChildModel) documents.get(
                position)).getCTStatus() == 6 || ((DocumentListChildModel) documents.get(position)).getCTStatus() == 2)) {
            return viewTypeInProcess;
        } else if (((DocumentListChildModel) documents.get(position)).isDummyData()) {
            return viewTypeDummy;
        } else {
            return viewTypeChild;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The ad layout is inflated from the parent's context and returned before the font and
        // analytics steps below.
        if (viewType == 101) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_ads, parent, false);
            return new AdViewHolder(view);
        } else if (viewType == viewTypeInProcess) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.inprocess_document_layout, parent, false);
            viewHolder = new InProcessViewHolder(itemView);
            // Fonts are applied only when the inflated layout contains a view with the parent id.
            itemView = itemView.findViewById(R.id.parent);
            if (itemView != null) {
                AppConstants.applyFontRecursively((ViewGroup) itemView);
            }
        } else if (viewType == viewTypeDummy) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.doc_dummy_layout, parent, false);
            viewHolder = new DummyViewHolder(itemView);
            itemView = itemView.findViewById(R.id.parent);
            if (itemView != null) {
                AppConstants.applyFontRecursively((ViewGroup) itemView);
            }
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.documents_list_child, parent, false);
            viewHolder = new DocumentViewHolder(itemView);
            itemView = itemView.findViewById(R.id.parent);
            if (itemView != null) {
                AppConstants.applyFontRecursively((ViewGroup) itemView);
            }
        }
        // Fetched on every non-ad holder creation. Click handlers that read them belong to holders
        // created here, so they are set by the time a click arrives.
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.clevertapApi = CleverTapAPI.getDefaultInstance(context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Rows are routed by CTStatus. Statuses 2, 3, 4 and 6 take the in-process branch and every
        // other status of a non-dummy row takes the DocumentViewHolder branch; dummy rows take the
        // last branch. This matches the split in getItemViewType.
        if (holder.getItemViewType() == 101) {
            ((AdViewHolder) holder).bindAd(this, position);
            // Returning here skips showTooltipIfNeeded and logUploadStats, which run after every
            // other bound row.
            return;
        } else if (!((DocumentListChildModel) documents.get(position)).isDummyData() && ((DocumentListChildModel) documents.get(position)).getCTStatus() != 3 && ((DocumentListChildModel) documents.get(
                position)).getCTStatus() != 2 && ((DocumentListChildModel) documents.get(position)).getCTStatus() != 4 && ((DocumentListChildModel) documents.get(
                position)).getCTStatus() != 6) {
            // Holders reaching this branch were created for viewTypeChild, since getItemViewType
            // applies the same status and dummy tests.
            final DocumentViewHolder documentHolder = (DocumentViewHolder) holder;
            if (((DocumentListChildModel) documents.get(position)).isDummyData()) {
                documentHolder.parentLayout.setVisibility(View.INVISIBLE);
                return;
            } else {
                String drName;
                documentHolder.parentLayout.setVisibility(View.VISIBLE);
                // The lab name goes into the hospitalName view and the document type into
                // reportName.
                documentHolder.doctorName.setText(
                        drName = ((DocumentListChildModel) documents.get(position)).getDr_Name());
                documentHolder.hospitalName.setText(((DocumentListChildModel) documents.get(
                        position)).getLabName());
                documentHolder.reportName.setText(((DocumentListChildModel) documents.get(position)).getDocumentType());

                AppUtils.logMessage("DocumentsListAdapter", "DrName: " + ((DocumentListChildModel) documents.get(
                        position)).getDr_Name() + " | CTStatus: " + ((DocumentListChildModel) documents.get(
                        position)).getCTStatus() + " | IsEasyAccess: " + ((DocumentListChildModel) documents.get(
                        position)).getIsEasyAccess() + " | " + ((DocumentListChildModel) documents.get(
                        position)).getDate());
                // Both visibilities are set because holders are reused for other documents.
                if (documents.get(position) != null && ((DocumentListChildModel) documents.get(
                        position)).isDocumentLinkedWithCareContext()) {
                    documentHolder.linkIcon.setVisibility(View.VISIBLE);
                } else {
                    documentHolder.linkIcon.setVisibility(View.GONE);
                }
                // Rows with status 1 have their date handled here. NA is shown as is, a value
                // containing am or pm becomes NA, and any other value is passed to
                // DateUtils.reformatDate from yyyy-MM-dd to dd-MMM-yyyy. If that throws, the
                // exception is logged and the date view keeps its earlier text. Other statuses
                // show the raw date.
                if (((DocumentListChildModel) documents.get(position)).getCTStatus() == 1 || ((DocumentListChildModel) documents.get(
                        position)).getCTStatus() == 2) {
                    if (((DocumentListChildModel) documents.get(position)).getDate()
                            .trim()
                            .equalsIgnoreCase("NA")) {
                        documentHolder.dateText.setText(((DocumentListChildModel) documents.get(
                                position)).getDate());
                    } else {
                        try {
                            String dateToSet = "NA";
                            if (((DocumentListChildModel) documents.get(position)).getDate()
                                    .toLowerCase()
                                    .indexOf("am") != -1 || ((DocumentListChildModel) documents.get(
                                    position)).getDate()
                                    .toLowerCase()
                                    .indexOf("pm") != -1) {
                                // Dates carrying a time of day are shown as NA
                            } else {
                                dateToSet = DateUtils.reformatDate(((DocumentListChildModel) documents.get(
                                        position)).getDate()
                                        .trim(), "yyyy-MM-dd", "dd-MMM-yyyy");
                            }
                            documentHolder.dateText.setText(dateToSet);
                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                        }
                    }
                } else {
                    documentHolder.dateText.setText(((DocumentListChildModel) documents.get(
                            position)).getDate());
                }
                // Easy-access rows get the blue bookmark and are made visible; other rows get the
                // grey icon and keep whatever visibility the view already had.
                if (((DocumentListChildModel) documents.get(position)).getIsEasyAccess()) {
                    documentHolder.bookmarkIcon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ic_blue_bookmark));
                    documentHolder.bookmarkIcon.setVisibility(View.VISIBLE);
                } else {
                    documentHolder.bookmarkIcon.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ic_bookmark_grey));
                }
                // Each model is stored as its view's tag, so the click listeners read the model
                // from the clicked view rather than capturing a position.
                documentHolder.bookmarkIcon.setTag(documents.get(position));
                documentHolder.bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DocumentListChildModel model = (DocumentListChildModel) v.getTag();
                        AppUtils.logMessage("DocumentsListAdapter", "model.getIsEasyAccess(): " + model.getIsEasyAccess());
                        AppUtils.logMessage("DocumentsListAdapter", "model.getIsEasyAccess(): " + model.getIsEasyAccess());
                        actionHandler.onBookmarkClicked(model);
                    }
                });
                documentHolder.detailLayout.setTag(documents.get(position));
                documentHolder.detailLayout.setOnClickListener((v) -> {
                    onItemClicked(v);
                });
                if (!((DocumentListChildModel) documents.get(position)).getDr_Name().trim().isEmpty() && ((DocumentListChildModel) documents.get(
                        position)).getDr_Name()
                        .trim()
                        .indexOf("_") != -1 && ((DocumentListChildModel) documents.get(position)).getCTStatus() == 2) {
                    String[] arrDr_Name = Pattern.compile("[" + "_" + "]").split(((DocumentListChildModel) documents.get(
                            position)).getDr_Name().trim());
                    documentHolder.doctorName.setText(arrDr_Name[0] + " | " + arrDr_Name[1]);
                }
                ((DocumentListChildModel) documents.get(position)).setIndex(position);
                documentHolder.checkBox.setTag(documents.get(position));
                // The old listener is detached before setChecked, so restoring the state of a
                // reused holder does not fire onCheckChanged and flip the model.
                documentHolder.checkBox.setOnCheckedChangeListener(null);
                documentHolder.checkBox.setChecked(((DocumentListChildModel) documents.get(position)).isChecked());
                // onCheckChanged inverts model.isChecked instead of reading isChecked, so the
                // model follows each user toggle.
                documentHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(
                        buttonView,
                        isChecked));

                documentHolder.moreIcon.setTag(documents.get(position));
                // The holder is passed so onMoreActionsClicked can uncheck this row's box.
                documentHolder.moreIcon.setOnClickListener((v) -> {
                    onMoreActionsClicked(documentHolder, v);
                });
            }
        } else if (!((DocumentListChildModel) documents.get(position)).isDummyData()) {
            AppUtils.logMessage(getClass().getSimpleName(), "Dr_Name: " + ((DocumentListChildModel) documents.get(
                    position)).getDr_Name() + " | CTStatus: " + ((DocumentListChildModel) documents.get(
                    position)).getCTStatus() + " | Date: " + ((DocumentListChildModel) documents.get(position)).getDate());
            AppUtils.logMessage(getClass().getSimpleName(), "isDummyData: " + ((DocumentListChildModel) documents.get(
                    position)).isDummyData() + " | position: " + position + " | IsEasyAccess: " + ((DocumentListChildModel) documents.get(
                    position)).getIsEasyAccess());
            // Status 2 rows show the red flag icon and the red_flag label; other in-process rows
            // hide the icon and show in_process.
            if (((DocumentListChildModel) documents.get(position)).getCTStatus() == 2) {
                ((InProcessViewHolder) holder).redFlagIcon.setVisibility(View.VISIBLE);
                ((InProcessViewHolder) holder).hospitalName.setText(context.getString(R.string.red_flag));
            } else {
                ((InProcessViewHolder) holder).redFlagIcon.setVisibility(View.GONE);
                ((InProcessViewHolder) holder).hospitalName.setText(context.getString(R.string.in_process));
            }
            // A Dr_Name containing an underscore is split on it, and its first part is parsed as
            // dd/MM/yyyy. It is then shown as dd MMM yyyy after the uploaded_on_colon text, with
            // the month abbreviated in the device's default locale. A ParseException is logged and
            // leaves the text unset. A Dr_Name without an underscore is shown whole.
            if (((DocumentListChildModel) documents.get(position)).getDr_Name().trim().contains("_")) {
                String[] arrDr_Name = Pattern.compile("[" + "_" + "]").split(((DocumentListChildModel) documents.get(
                        position)).getDr_Name().trim());
                Date date;
                try {
                    SimpleDateFormat originalFormat = new SimpleDateFormat("dd MMM yyyy");

                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                    date = targetFormat.parse(arrDr_Name[0]);
                    System.out.println();
                    String formattedDate = targetFormat.format(date);
                    formattedDate = originalFormat.format(date);
                    formattedDate = context.getString(R.string.uploaded_on_colon) + formattedDate;

                    ((InProcessViewHolder) holder).uploadedDate.setText(formattedDate);
                } catch (ParseException ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                }
            } else {
                ((InProcessViewHolder) holder).uploadedDate.setText(((DocumentListChildModel) documents.get(
                        position)).getDr_Name());
            }
            if (((DocumentListChildModel) documents.get(position)).getIsEasyAccess()) {
                ((InProcessViewHolder) holder).bookmarkIcon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_blue_bookmark));
                ((InProcessViewHolder) holder).bookmarkIcon.setVisibility(View.VISIBLE);
            } else {
                ((InProcessViewHolder) holder).bookmarkIcon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_bookmark_grey));
            }
            ((InProcessViewHolder) holder).detailLayout.setTag(documents.get(position));
            ((InProcessViewHolder) holder).detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocumentListChildModel model = (DocumentListChildModel) v.getTag();
                    // Here only status 6 goes to the secondary action; onItemClicked also sends
                    // status 7 there.
                    if (model.getCTStatus() == 6) {
                        actionHandler.onDocumentSecondaryAction(model);
                    } else {
                        actionHandler.onDocumentOpened(model);
                    }
                }
            });
            ((DocumentListChildModel) documents.get(position)).setIndex(position);
            ((InProcessViewHolder) holder).checkBox.setTag(documents.get(position));
            ((InProcessViewHolder) holder).checkBox.setChecked(((DocumentListChildModel) documents.get(position)).isChecked());
            ((InProcessViewHolder) holder).checkBox.setOnClickListener(new View.OnClickListener() {
                // The in-process checkbox uses a click listener, which setChecked during binding
                // does not trigger, so nothing is detached first; each click flips the model and
                // reports it.
                @Override
                public void onClick(View v) {
                    DocumentListChildModel model = (DocumentListChildModel) v.getTag();
                    AppUtils.logMessage("DocumentListAdapter", "isChecked: " + model.isChecked());
                    model.setIsChecked(!model.isChecked());
                    actionHandler.onCheckedToggled(model);
                }
            });
            ((InProcessViewHolder) holder).bookmarkIcon.setTag(documents.get(position));
            ((InProcessViewHolder) holder).bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocumentListChildModel model = (DocumentListChildModel) v.getTag();
                    actionHandler.onBookmarkClicked(model);
                }
            });
            ((InProcessViewHolder) holder).moreIcon.setTag(documents.get(position));
            ((InProcessViewHolder) holder).moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All checks in both lists and the fragment's selection are cleared before the
                    // sheet opens, then this row's box is unchecked.
                    uncheckAllDocuments();
                    ((InProcessViewHolder) holder).checkBox.setChecked(false);
                    final DocumentListChildModel model = (DocumentListChildModel) v.getTag();
                    final BottomSheetDialog simpleDialog = new BottomSheetDialog(context);
                    simpleDialog.setContentView(R.layout.document_action);
                    ViewGroup parentLayout = simpleDialog.findViewById(R.id.parent);
                    AppConstants.applyFontRecursively(parentLayout);
                    LinearLayout editDocument = simpleDialog.findViewById(R.id.edit_document);
                    LinearLayout shareDocument = simpleDialog.findViewById(R.id.share_document);
                    LinearLayout deleteDocument = simpleDialog.findViewById(R.id.delete_document);
                    simpleDialog.show();
                    // In-process documents cannot be edited
                    if (editDocument != null) {
                        editDocument.setVisibility(View.GONE);
                    }
                    if (shareDocument != null) {
                        // Each action dismisses the sheet before sharing or asking to confirm the
                        // delete.
                        shareDocument.setOnClickListener((sdv) -> {
                            simpleDialog.dismiss();
                            shareDocument(model);
                        });
                    }
                    if (deleteDocument != null) {
                        deleteDocument.setOnClickListener((ddv) -> {
                            simpleDialog.dismiss();
                            confirmDelete(model);
                        });
                    }
                }
            });
        } else if (((DocumentListChildModel) documents.get(position)).isDummyData()) {
            ((DummyViewHolder) holder).parentLayout.setVisibility(View.INVISIBLE);
        }
        // Both calls dereference actionListener, so it must be set before any non-ad row is bound.
        this.actionListener.showTooltipIfNeeded();
        this.actionListener.logUploadStats();
    }

    /**
     * Returns the live displayed list; changes made through it alter the rows without a
     * notification.
     */
    public ArrayList getDisplayedDocuments() {
        return documents;
    }

    /**
     * Views of a plain document row, looked up once per holder and filled in onBindViewHolder.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        TextView doctorName;
        TextView hospitalName;
        TextView reportName;
        TextView dateText;
        CheckBox checkBox;
        ImageView bookmarkIcon;
        LinearLayout parentLayout;
        LinearLayout detailLayout;
        ImageView moreIcon;
        ImageView linkIcon;

        public DocumentViewHolder(View view) {
            super(view);
            this.doctorName = view.findViewById(R.id.doctor_name);
            this.hospitalName = view.findViewById(R.id.hospital_name);
            this.reportName = view.findViewById(R.id.report_name);
            this.dateText = view.findViewById(R.id.date);
            this.checkBox = view.findViewById(R.id.checkbox_documents);
            this.bookmarkIcon = view.findViewById(R.id.iconBookmark);
            this.parentLayout = (LinearLayout) view.findViewById(R.id.parentlayout);
            this.detailLayout = view.findViewById(R.id.llDocumentDetail);
            this.moreIcon = view.findViewById(R.id.iconMore);
            this.linkIcon = view.findViewById(R.id.iconLink);
        }
    }

    /**
     * Holds a dummy row's only bound view; binding hides it with INVISIBLE, which keeps its space
     * in the list.
     */
    public class DummyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;

        public DummyViewHolder(View view) {
            super(view);
            this.parentLayout = (LinearLayout) view.findViewById(R.id.parentlayout);
        }
    }

    /**
     * Views of an in-process row: it shows an uploaded date and a status label instead of doctor,
     * report and date texts.
     */
    public class InProcessViewHolder extends RecyclerView.ViewHolder {
        TextView uploadedDate;
        ImageView bookmarkIcon;
        CheckBox checkBox;
        ImageView moreIcon;
        LinearLayout detailLayout;
        LinearLayout parentLayout;
        ImageView redFlagIcon;
        TextView hospitalName;

        public InProcessViewHolder(View view) {
            super(view);
            this.checkBox = view.findViewById(R.id.checkbox_documents);
            this.uploadedDate = view.findViewById(R.id.tvDocumentUploadedDate);
            this.detailLayout = view.findViewById(R.id.llDocumentDetail);
            this.parentLayout = (LinearLayout) view.findViewById(R.id.parentlayout);
            this.bookmarkIcon = view.findViewById(R.id.iconBookmark);
            this.moreIcon = view.findViewById(R.id.iconMore);
            this.redFlagIcon = view.findViewById(R.id.icRedFlag);
            this.hospitalName = view.findViewById(R.id.hospital_name);
        }
    }

    /**
     * Clears the checked flag on every model in both lists, skipping a null list, then tells the
     * fragment to clear its selection so its state matches the models.
     */
    private void uncheckAllDocuments() {
        if (documents != null) {
            for (int i = 0; i < documents.size(); i++) {
                if (((DocumentListChildModel) documents.get(i)).isChecked()) {
                    ((DocumentListChildModel) documents.get(i)).setIsChecked(false);
                }
            }
        }
        if (secondaryDocuments != null) {
            for (int j = 0; j < secondaryDocuments.size(); j++) {
                if (((DocumentListChildModel) secondaryDocuments.get(j)).isChecked()) {
                    ((DocumentListChildModel) secondaryDocuments.get(j)).setIsChecked(false);
                }
            }
        }
        actionListener.clearSelection();
    }

    private void confirmDelete(DocumentListChildModel model) {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // The delete request is sent first, and the row is removed locally right away
                // without waiting for the server reply.
                deleteDocument(model);
                try {
                    // The model is looked up by the index stored at bind. For an easy-access
                    // document, an entry in secondaryDocuments with the same id is removed along
                    // with the row at that index; e.g. index 4 and a match at k 1 remove
                    // documents[4] and secondaryDocuments[1]. Otherwise only the row at the index
                    // is removed. An exception here is logged, and the removal from allDocuments
                    // below still runs.
                    if (((DocumentListChildModel) documents.get(model.getIndex())).getIsEasyAccess()) {
                        String docId = ((DocumentListChildModel) documents.get(model.getIndex())).getDocumentId();

                        for (int k = 0; k < secondaryDocuments.size(); k++) {
                            if (((DocumentListChildModel) secondaryDocuments.get(k)).getDocumentId().equals(docId)) {
                                documents.remove(model.getIndex());
                                secondaryDocuments.remove(k);
                            }
                        }
                    } else {
                        documents.remove(model.getIndex());
                    }
                } catch (Exception ex) {
                    AppUtils.logMessage("DeleteDocument", "Error while deleting document");
                }
                // Removal from the filter source uses ArrayList.remove(Object), which matches by
                // equals; all rows are then redrawn.
                allDocuments.remove(model);
                notifyDataSetChanged();
            }
        };

        ConfirmDialog confirmDialog = new ConfirmDialog(context,
                callback,
                context.getString(R.string.are_you_sure_you_want_to_delete));
        confirmDialog.setConfirmButtonText(context.getString(R.string.delete));
        confirmDialog.setTitle(context.getString(R.string.delete));
        confirmDialog.show();
    }

    private void deleteDocument(DocumentListChildModel model) {
        UpdateDocumentDetailsRequestModel updateDocumentRequest = new UpdateDocumentDetailsRequestModel();
        updateDocumentRequest.UserId = DriefCaseApplication.getAppUserId();
        updateDocumentRequest.MemberId = patientId;
        updateDocumentRequest.OperationId = "3";
        updateDocumentRequest.Tags = "";
        updateDocumentRequest.ErrorText = "";

        // The request's document list holds one wrapper carrying this document's id.
        ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> documents = new ArrayList<>();
        UpdateDocumentDetailsRequestModel
                .DocumentWrapper wrapper = updateDocumentRequest.new DocumentWrapper();
        wrapper.DocumentId = model.getDocumentId();
        documents.add(wrapper);
        updateDocumentRequest.DocumentList = documents;

        AppUtils.logMessage(getClass().getSimpleName(),
                "updateDocumentRequest: " + ValueRegistry.getInstance().toJson(updateDocumentRequest));
        if (documents.size() > 0) {
            // DocumentUpdateCallback hides this loader on success or failure. The request itself
            // is sent from the lambda that AuthTokenManager calls with a token after refreshToken.
            LoaderManager.getInstance().show();
            AuthTokenManager authTokenManager = new AuthTokenManager(context,
                    (authToken, errorCode, errorMessage) -> submitDocumentUpdate(updateDocumentRequest,
                            authToken,
                            errorCode,
                            errorMessage));
            authTokenManager.refreshToken();
        } else {
            ToastHelper.getInstance()
                    .showMessage((Activity) context, context.getString(R.string.Please_select_atleast_one_document));
        }
    }

    private void submitDocumentUpdate(
            UpdateDocumentDetailsRequestModel updateDocumentRequest,
            String authToken,
            int errorCode,
            String errorMessage
    ) {
        // The call is enqueued asynchronously; DocumentUpdateCallback gets this adapter to reach
        // its context and fragment.
        ApiClient.getClient("")
                .getService("")
                .updateDocumentDetails(authToken, updateDocumentRequest)
                .enqueue(new DocumentUpdateCallback(this));
    }

    /**
     * Rows with status 6 or 7 go to onDocumentSecondaryAction, all others to onDocumentOpened.
     */
    private void onItemClicked(View view) {
        DocumentListChildModel model = (DocumentListChildModel) view.getTag();
        AppUtils.logMessage("DocumentsListAdapter", "mMyDoucumentsList.size(): " + documents.size());

        if (model.getCTStatus() == 6 || model.getCTStatus() == 7) {
            actionHandler.onDocumentSecondaryAction(model);
        } else {
            actionHandler.onDocumentOpened(model);
        }
    }

    private void onCheckChanged(
            CompoundButton buttonView,
            boolean isChecked
    ) {
        DocumentListChildModel model = (DocumentListChildModel) buttonView.getTag();
        AppUtils.logMessage("DocumentListAdapter", "isChecked: " + model.isChecked());
        model.setIsChecked(!model.isChecked());
        actionHandler.onCheckedToggled(model);
    }

    private void onMoreActionsClicked(
            DocumentsListAdapter.DocumentViewHolder holder, View v
    ) {

        this.analytics.logEvent("document_more_actions_clicked", new Bundle());
        this.clevertapApi.pushEvent("Document More Actions Clicked");
        // If the box was checked, this fires the listener set in onBindViewHolder, which flips the
        // model and reports the toggle to actionHandler; an unchecked box fires nothing.
        holder.checkBox.setChecked(false);
        DocumentListChildModel model = (DocumentListChildModel) v.getTag();
        final BottomSheetDialog simpleDialog = new BottomSheetDialog(context);
        simpleDialog.setContentView(R.layout.document_action);

        ViewGroup parentLayout = simpleDialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentLayout);

        // Each action view is looked up in the sheet and wired only when present.
        LinearLayout editDocument = simpleDialog.findViewById(R.id.edit_document);
        LinearLayout shareDocument = simpleDialog.findViewById(R.id.share_document);
        LinearLayout deleteDocument = simpleDialog.findViewById(R.id.delete_document);
        simpleDialog.show();

        if (editDocument != null) {
            editDocument.setOnClickListener((actionView) -> {
                onEditClicked(simpleDialog, model, actionView);
            });
        }

        if (shareDocument != null) {
            shareDocument.setOnClickListener((actionView) -> {
                onShareClicked(simpleDialog, model, actionView);
            });
        }

        if (deleteDocument != null) {
            deleteDocument.setOnClickListener((actionView) -> {
                onDeleteClicked(simpleDialog, model, actionView);
            });
        }
    }

    private void onEditClicked(
            BottomSheetDialog simpleDialog, DocumentListChildModel model, View actionView
    ) {

        this.analytics.logEvent("document_action_edit_clicked", new Bundle());
        this.clevertapApi.pushEvent("Document Action Edit Clicked");
        simpleDialog.dismiss();
        AppUtils.logMessage("LabName", model.getLabName());
        AppUtils.logMessage("DocumentType", model.getDocumentType());
        // The intent carries the document's fields and its link state for EditDocDialogActivity.
        Intent i = new Intent(context, EditDocDialogActivity.class);
        i.putExtra("PatientId", patientId);
        i.putExtra("DocumentDate", model.getDate());
        i.putExtra("DoctorName", model.getDr_Name());
        i.putExtra("LabName", model.getLabName());
        i.putExtra("DocumentType", model.getDocumentType());
        i.putExtra("DocumentID", model.getDocumentId());
        i.putExtra("isDocumentLinked", model.isDocumentLinkedWithCareContext());

        DialogCallback dialogCallback = new LaunchIntentAction(this, i);

        // The dialog is built for every edit but shown only for a linked document, where
        // confirming starts the same intent through LaunchIntentAction.
        PermissionDialog permissionDialog = new PermissionDialog(context,
                dialogCallback,
                context.getString(R.string.warning),
                context.getString(R.string.link_document_delink_warning),
                context.getString(R.string.proceed),
                context.getString(R.string.cancel));
        // Linked documents need a confirmation before editing
        if (model.isDocumentLinkedWithCareContext()) {
            permissionDialog.show();
            return;
        }

        context.startActivity(i);
    }

    private void onShareClicked(
            BottomSheetDialog simpleDialog, DocumentListChildModel model, View actionView
    ) {

        this.analytics.logEvent("document_action_share_clicked", new Bundle());
        this.clevertapApi.pushEvent("Document Action Share Clicked");
        simpleDialog.dismiss();
        shareDocument(model);
    }

    /**
     * Public so the in-process menu can share as well. The document is wrapped in a one-item list
     * with a callback that ignores both outcomes, and this adapter is passed to TaskScreen.
     */
    public void shareDocument(DocumentListChildModel model) {
        DialogCallback clearDialogCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        };

        ArrayList models = new ArrayList();
        models.add(model);
        TaskScreen TaskScreen = new TaskScreen((Activity) context,
                clearDialogCallback,
                models,
                patientId,
                this);
        TaskScreen.showShareDialog();
    }

    /**
     * Set false in the constructor and true on the first banner request, so later binds of the ad
     * row, even after filtering, do not load another banner.
     */
    private boolean adRequested;

    private void onDeleteClicked(
            BottomSheetDialog simpleDialog, DocumentListChildModel model, View actionView
    ) {
        this.analytics.logEvent("document_action_delete_clicked", new Bundle());
        this.clevertapApi.pushEvent("Document Action Delete Clicked");
        simpleDialog.dismiss();
        confirmDelete(model);
    }

    /**
     * An inner class, so bindAd reads the adapter's documents, secondaryDocuments, context and ad
     * flags directly; the adapter parameter is used only for removal notifications.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.adViewParent);
        }

        void bindAd(DocumentsListAdapter adapter, int
                position) {
            AdView adView;
            String ad_unit_id = "";

            try {
                // Scans the configs for the first enabled entry of the document-list banner type
                // and takes its ad_unit_id. Disabled entries of that type are passed over, and a
                // JSON error is printed and leaves adEnabled as it was.
                if (DriefCaseApplication.getInAppAdConfigs() != null) {
                    JSONArray adConfigs = DriefCaseApplication.getInAppAdConfigs();
                    for (int i = 0; i < adConfigs.length(); i++) {
                        JSONObject model = adConfigs.getJSONObject(i);
                        String type = model.getString("ad_banner_unit_type");
                        if (type.equalsIgnoreCase("adbanner.document.list.banner.size50")) {
                            boolean isEnabled = model.getBoolean("is_enabled");
                            if (isEnabled) {
                                ad_unit_id = model.getString("ad_unit_id");
                                adEnabled = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The banner is requested only once per adapter
            if (adEnabled && !adRequested) {
                try {
                    // The flag is set before the view is built, so an exception below still blocks
                    // further attempts.
                    adRequested = true;
                    adView = new AdView(context);
                    adView.setAdUnitId(ad_unit_id);
                    adView.setAdSize(AdSize.BANNER);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    // On load failure, the placeholder at the bound position is removed from
                    // documents if that row is still an Ad. It is also removed from
                    // secondaryDocuments when that list has an Ad at the same index, each with
                    // notifyItemRemoved. Example: a placeholder bound at 3 that fails removes row
                    // 3, and the row below moves up.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(
                                LoadAdError loadAdError
                        ) {
                            if (((DocumentListChildModel) documents.get(position)).getDocumentType()
                                    .equals("Ad")) {
                                documents.remove(position);
                                adapter.notifyItemRemoved(position);
                            }
                            if (position < secondaryDocuments.size() && ((DocumentListChildModel) secondaryDocuments.get(position)).getDocumentType()
                                    .equals("Ad")) {
                                secondaryDocuments.remove(position);
                                adapter.notifyItemRemoved(position);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
