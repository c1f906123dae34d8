/*
 * Binds a list of ChatMessageRequestModel items to chat rows, picking one of six row layouts from
 * each message's type, sender and content URI suffix. getItemViewType computes a code,
 * onCreateViewHolder inflates the matching holder for that code, and onBindViewHolder casts the
 * holder back and calls its bind. Image rows load a thumbnail with Glide and open a bottom-sheet
 * preview; its share button downloads the image on a worker thread into the cache dir and passes
 * it to shareFile. PDF rows open a bottom sheet that downloads the file on one executor, renders
 * its pages to bitmaps on a second executor, and posts each page to the main thread for a
 * PageAdapter. Every row's time label comes from formatTimestamp.
 */
package unnamed;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ChatMessageRequestModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The inner holder classes are non-static, so they share this adapter's context and call its
 * formatTimestamp and shareFile.
 */
public class MessageAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Stored as given and read by index; every element is cast to ChatMessageRequestModel, so any
     * other element type fails with ClassCastException in getItemViewType or onBindViewHolder.
     */
    private final ArrayList messages;

    public MessageAdapter(Context context, ArrayList messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside 1 to 6; getItemViewType only returns codes in that
        // range.
        RecyclerView.ViewHolder holder = null;
        View view;
        // Codes: 1 sent text, 2 received text, 3 sent image, 4 received image, 5 sent PDF, 6
        // received PDF. They must stay in step with getItemViewType and with the switch in
        // onBindViewHolder.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sent_message_layout, parent, false);
            holder = new SentTextHolder(view);
        }
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.received_message_layout, parent, false);
            holder = new ReceivedTextHolder(view);
        }
        if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sent_image_layout, parent, false);
            holder = new SentImageHolder(view);
        }
        if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.received_image_layout, parent, false);
            holder = new ReceivedImageHolder(view);
        }
        if (viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sent_pdf_layout, parent, false);
            holder = new SentPdfHolder(view);
        }
        if (viewType == 6) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.received_pdf_layout, parent, false);
            holder = new ReceivedPdfHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // getMessageType and getMessageFrom must be non-null, and so must getContent_uri for any
        // non-text message, or this method throws NullPointerException.
        ChatMessageRequestModel chatMessageRequestModel = (ChatMessageRequestModel) messages.get(position);
        // Text rows test for sender "client", while media rows test for "server", so an unknown
        // sender splits differently. For example, sender "bot" gives 2 (received) for a text
        // message but 3 (sent) for an image.
        if (chatMessageRequestModel.getMessageType().equalsIgnoreCase("text")) {
            if (chatMessageRequestModel.getMessageFrom().equalsIgnoreCase("client")) {
                return 1;
            } else {
                return 2;
            }
        } else {
            // Only the exact suffixes .pdf and .PDF count as PDF. A URI ending in .Pdf falls
            // through to the image branch and is loaded with Glide.
            if (chatMessageRequestModel.getContent_uri().endsWith(".pdf") || chatMessageRequestModel.getContent_uri().endsWith(".PDF")) {
                if (chatMessageRequestModel.getMessageFrom().equalsIgnoreCase("server")) {
                    return 6;
                } else {
                    return 5;
                }
            } else {
                if (chatMessageRequestModel.getMessageFrom().equalsIgnoreCase("server")) {
                    return 4;
                } else {
                    return 3;
                }
            }
        }
    }

    /**
     * Falls back to the current time as hh:mm aa when the timestamp is null, empty or has no
     * space. Otherwise it works on the second space-separated token, which is the only part ever
     * reformatted.
     */
    private String formatTimestamp(ChatMessageRequestModel chatMessageRequestModel) {
        String time;
        if (chatMessageRequestModel.getTimeStamp() != null) {
            if (chatMessageRequestModel.getTimeStamp().isEmpty() || !chatMessageRequestModel.getTimeStamp().contains(" ")) {
                time = DateUtils.formatNow("hh:mm aa");
            } else {
                // Takes the token after the first space. For a timestamp whose second token is
                // 14:05:09, time becomes 14:05:09 here.
                time = chatMessageRequestModel.getTimeStamp().split(" ")[1];
                // A token of exactly eight characters with no am/pm marker is treated as 24-hour
                // HH:mm:ss. Any other token is kept as it is. If the token is a bare am or pm (as
                // in "10:30 am"), the whole timestamp string "10:30 am" is used instead.
                if (time.contains("am") || time.contains("AM") || time.contains("pm") || time.contains("PM") || time.length() != 8) {
                    if (time.equalsIgnoreCase("am") || time.equalsIgnoreCase("pm")) {
                        time = chatMessageRequestModel.getTimeStamp();
                    }
                } else {
                    String prefix = "Exception: ";
                    try {
                        // Converts a 24-hour token such as 14:05:09 to the 12-hour hh:mm aa
                        // pattern. If parsing fails, the raw token is kept and only a log line is
                        // written.
                        time = DateUtils.reformatDate(time, "HH:mm:ss", "hh:mm aa");
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", prefix + e.getMessage());
                    }
                }
            }
        } else {
            time = DateUtils.formatNow("hh:mm aa");
        }

        return time;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessageRequestModel chatMessageRequestModel = (ChatMessageRequestModel) messages.get(position);
        // Uses the type the holder was created with instead of recomputing it from the model, so
        // each cast matches the class built in onCreateViewHolder.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 1:
                ((SentTextHolder) holder).bind(chatMessageRequestModel);
                return;
            case 2:
                ((ReceivedTextHolder) holder).bind(chatMessageRequestModel);
                return;
            case 3:
                ((SentImageHolder) holder).bind(chatMessageRequestModel);
                return;
            case 4:
                ((ReceivedImageHolder) holder).bind(chatMessageRequestModel);
                return;
            case 5:
                ((SentPdfHolder) holder).bind(chatMessageRequestModel, holder);
                return;
            case 6:
                ((ReceivedPdfHolder) holder).bind(chatMessageRequestModel, holder);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Text rows only set the message text and the formatted time. They have no click handling.
     */
    private class SentTextHolder extends RecyclerView.ViewHolder {
        TextView messageView;
        TextView timeView;

        SentTextHolder(View itemView) {
            super(itemView);
            this.messageView = itemView.findViewById(R.id.sentMessage);
            this.timeView = itemView.findViewById(R.id.sentMessageTime);
        }

        void bind(ChatMessageRequestModel chatMessageRequestModel) {
            messageView.setText(chatMessageRequestModel.getMessage());
            this.timeView.setText(formatTimestamp(chatMessageRequestModel));
        }
    }

    private class ReceivedTextHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView messageView;

        ReceivedTextHolder(View itemView) {
            super(itemView);
            this.timeView = itemView.findViewById(R.id.receivedMessageTime);
            messageView = itemView.findViewById(R.id.receivedMessage);
        }

        void bind(ChatMessageRequestModel chatMessageRequestModel) {
            this.messageView.setText(chatMessageRequestModel.getMessage());
            this.timeView.setText(formatTimestamp(chatMessageRequestModel));
        }
    }

    private class SentImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView timeView;

        SentImageHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.sentImage);
            this.timeView = itemView.findViewById(R.id.sentImageTime);
        }

        void bind(ChatMessageRequestModel chatMessageRequestModel) {
            // Circle-crops the thumbnail; the preview sheet loads the same URI with the same
            // transform.
            Glide.with(context).load(chatMessageRequestModel.getContent_uri()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(this.imageView);
            this.timeView.setText(formatTimestamp(chatMessageRequestModel));
            // Setting a new listener replaces the old one, so a recycled holder always opens the
            // preview for the message it is currently bound to.
            this.imageView.setOnClickListener(v -> showPreview(chatMessageRequestModel, v));
        }

        private void showPreview(ChatMessageRequestModel model, View view) {
            // Each tap builds a new sheet from preview_image_layout. That layout must contain
            // previewImage, icShare and okBtn, because their listeners are set without null
            // checks.
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(R.layout.preview_image_layout);
            ImageView previewImage = bottomSheetDialog.findViewById(R.id.previewImage);
            ImageView shareBtn = bottomSheetDialog.findViewById(R.id.icShare);
            Button okBtn = bottomSheetDialog.findViewById(R.id.okBtn);
            okBtn.setOnClickListener(v -> bottomSheetDialog.dismiss());
            Glide.with(context).load(model.getContent_uri()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(previewImage);
            bottomSheetDialog.show();
            shareBtn.setOnClickListener(v -> downloadAndShare(bottomSheetDialog, model, v));
        }

        private void downloadAndShare(BottomSheetDialog bottomSheetDialog, ChatMessageRequestModel chatMessageRequestModel, View v) {
            // The sheet is dismissed before the download starts. Calling shutdown right after
            // execute still lets the queued download run, and the thread ends once it finishes.
            bottomSheetDialog.dismiss();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> downloadImage(chatMessageRequestModel));
            executor.shutdown();
        }

        /**
         * Runs on the worker thread. It opens the URL through Firebase Performance
         * instrumentation, decodes the response into a Bitmap and writes it as PNG to a fixed
         * cache file, so each share overwrites the previous SentImage.png.
         */
        private void downloadImage(ChatMessageRequestModel chatMessageRequestModel) {
            try {
                URL url = new URL(chatMessageRequestModel.getContent_uri());
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                InputStream inputStream = connection.getInputStream();
                // decodeStream returns null for data it cannot decode. bitmap.compress then
                // throws, and the catch below only logs the failure.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                File sharedFile = new File(context.getCacheDir(), "SentImage" + ".png");
                FileOutputStream outputStream = new FileOutputStream(sharedFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // Makes the file readable by every user, not just the owner.
                sharedFile.setReadable(true, false);
                shareFile(sharedFile);
            } catch (Exception e) {
                // Network, decode and write failures are only logged; the user sees no message.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Same flow as SentImageHolder, but with the received-image view ids and a ReceivedImage.png
     * cache file. Sent and received shares therefore never overwrite each other's file.
     */
    private class ReceivedImageHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        ImageView imageView;

        ReceivedImageHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.receivedImageTime);
            imageView = itemView.findViewById(R.id.receivedImage);
        }

        void bind(ChatMessageRequestModel chatMessageRequestModel) {
            Glide.with(context).load(chatMessageRequestModel.getContent_uri()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
            timeView.setText(formatTimestamp(chatMessageRequestModel));
            imageView.setOnClickListener(view -> showPreview(chatMessageRequestModel, view));
        }

        private void showPreview(ChatMessageRequestModel model, View v) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(R.layout.preview_image_layout);
            ImageView previewImage = bottomSheetDialog.findViewById(R.id.previewImage);
            ImageView shareBtn = bottomSheetDialog.findViewById(R.id.icShare);
            Button okBtn = bottomSheetDialog.findViewById(R.id.okBtn);
            okBtn.setOnClickListener(view -> bottomSheetDialog.dismiss());
            Glide.with(context).load(model.getContent_uri()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(previewImage);
            bottomSheetDialog.show();
            shareBtn.setOnClickListener(view -> downloadAndShare(bottomSheetDialog, model, view));
        }

        private void downloadAndShare(BottomSheetDialog bottomSheetDialog, ChatMessageRequestModel chatMessageRequestModel, View view) {
            bottomSheetDialog.dismiss();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> downloadImage(chatMessageRequestModel));
            executor.shutdown();
        }

        private void downloadImage(ChatMessageRequestModel chatMessageRequestModel) {
            String tag = "Exception";
            try {
                URL url = new URL(chatMessageRequestModel.getContent_uri());
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                File sharedFile = new File(context.getCacheDir(), "ReceivedImage" + ".png");
                FileOutputStream outputStream = new FileOutputStream(sharedFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                sharedFile.setReadable(true, false);
                shareFile(sharedFile);
            } catch (Exception e) {
                AppUtils.logMessage(tag, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * The row shows no page preview. bind sets only the time and a click listener that opens the
     * full PDF sheet.
     */
    private class SentPdfHolder extends RecyclerView.ViewHolder {
        ImageView pdfView;
        TextView timeView;

        SentPdfHolder(View itemView) {
            super(itemView);
            this.pdfView = itemView.findViewById(R.id.sentPdf);
            this.timeView = itemView.findViewById(R.id.sentPdfTime);
        }

        void bind(ChatMessageRequestModel chatMessageRequestModel, RecyclerView.ViewHolder holder) {
            this.timeView.setText(formatTimestamp(chatMessageRequestModel));
            this.pdfView.setOnClickListener(view -> showPdfPreview(chatMessageRequestModel, holder, view));
        }

        /**
         * Each tap creates its own page list, PageAdapter and two executors: executor downloads
         * the file and executorSingle renders it. The pages list is only appended to from
         * runnables posted to the main thread.
         */
        private void showPdfPreview(ChatMessageRequestModel model, RecyclerView.ViewHolder holder, View v) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(R.layout.preview_pdf_webview_layout);
            RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.previewPdf);
            List pages = new ArrayList();
            PageAdapter adapter = new PageAdapter(pages);
            ExecutorService executorSingle = Executors.newSingleThreadExecutor();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            ActivityHelper.configure(context);
            ImageView shareBtn = bottomSheetDialog.findViewById(R.id.icShare);
            // A one-element array lets the download lambda hand the saved File to the share
            // listener. It holds null until the download finishes, so sharing before then passes
            // null to shareFile.
            File[] file = new File[1];
            Button okBtn = bottomSheetDialog.findViewById(R.id.okBtn);
            okBtn.setOnClickListener(view -> bottomSheetDialog.dismiss());
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Starts the download off the main thread. shutdown lets that single task finish and
            // then retires the thread.
            executor.execute(() -> downloadPdf(model, file, executorSingle, holder, pages, adapter));
            executor.shutdown();
            shareBtn.setOnClickListener(view -> sharePdf(bottomSheetDialog, file, view));
            bottomSheetDialog.show();
            // The loader is shown again in downloadPdf and hidden in the finally block of
            // renderPdfPages, or in downloadPdf when the download fails.
            LoaderManager.getInstance().show();
        }

        /**
         * Shares whatever file the download has stored in file[0] so far.
         */
        private void sharePdf(BottomSheetDialog bottomSheetDialog, File[] file, View view) {
            bottomSheetDialog.dismiss();
            shareFile(file[0]);
        }

        /**
         * Streams the URI into filesDir/.DRiefcase/Chat/download, named by the text after the last
         * slash (a URI ending in /a/report.pdf gives report.pdf), then queues rendering on
         * executorSingle.
         */
        private void downloadPdf(ChatMessageRequestModel chatMessageRequestModel, File[] file, ExecutorService executorSingle, RecyclerView.ViewHolder holder, List pages, PageAdapter adapter) {
            String tag = "Exception";
            try {
                URL url_access = new URL(chatMessageRequestModel.getContent_uri());
                InputStream input = FirebasePerfUrlConnection.openStream(url_access);
                String folderpath = context.getFilesDir().getAbsolutePath();
                File fileDir = new File(folderpath + "/" + ".DRiefcase" + "/" + "Chat" + "/" + "download");
                // mkdirs creates any missing parent folders and does nothing harmful when they
                // already exist.
                fileDir.mkdirs();
                String fileName = chatMessageRequestModel.getContent_uri().substring(chatMessageRequestModel.getContent_uri().lastIndexOf("/") + 1);
                File downloadedFile = new File(fileDir, fileName);
                // Two messages whose URIs end in the same file name share this path. The newer
                // download deletes and replaces the older copy.
                if (downloadedFile.exists()) {
                    downloadedFile.delete();
                }
                // try-with-resources closes both the network stream and the file, even if the copy
                // fails partway. Each read copies up to 1024 bytes, until read returns -1 at end
                // of stream.
                try (InputStream source = input; FileOutputStream output = new FileOutputStream(downloadedFile)) {
                    byte[] buffer = new byte[1024];
                    int limit = 0;

                    while ((limit = input.read(buffer)) > -1) {
                        output.write(buffer, 0, limit);
                    }
                }
                // Set only after the whole copy has finished, so a share never gets a file that is
                // still being written.
                file[0] = downloadedFile;
                LoaderManager.getInstance().show();
                // Queues rendering on the second executor. The shutdown in finally still lets this
                // queued task run.
                executorSingle.execute(() -> renderPdfPages(downloadedFile, holder, pages, adapter));
            } catch (Exception e) {
                AppUtils.logMessage(tag, "Exception: " + e.getMessage());
                // No render task will run on this path, so the loader shown when the sheet opened
                // is hidden here, posted to the main thread.
                holder.itemView.post(() -> LoaderManager.getInstance().hide());
            } finally {
                executorSingle.shutdown();
            }
        }

        /**
         * Opens the file with PdfBox, closed by try-with-resources, and renders each page at 150
         * DPI on the render thread. Main-thread posts run in order, so a three-page PDF is
         * inserted at positions 0, 1 and 2 one page at a time.
         */
        private void renderPdfPages(File file, RecyclerView.ViewHolder holder, List pages, PageAdapter adapter) {
            try (PDDocument pdfDocument = PDDocument.load(file)) {
                PDFRenderer renderer = new PDFRenderer(pdfDocument);
                int pageCount = pdfDocument.getNumberOfPages();

                for (int i = 0; i < pageCount; ++i) {
                    Bitmap bitmap = renderer.renderImageWithDPI(i, 150.0F);
                    // Appending and notifying in the same main-thread runnable keeps pages.size()
                    // - 1 equal to the index of the page just added.
                    holder.itemView.post(() -> {
                        pages.add(bitmap);
                        adapter.notifyItemInserted(pages.size() - 1);
                    });
                }
            } catch (Exception e) {
                // Any exception, including runtime errors from PdfBox, shows a toast. Pages
                // already posted stay in the list.
                holder.itemView.post(this::showLoadError);
            } finally {
                // Runs after both success and failure, so the loader is always hidden.
                holder.itemView.post(() -> LoaderManager.getInstance().hide());
            }

        }

        private void showLoadError() {
            // Casts context to Activity, so this path needs the adapter to have been built with an
            // Activity context.
            ToastHelper.getInstance().showToast((Activity) context, "Failed to load PDF");
        }
    }

    /**
     * Same download and render flow as SentPdfHolder. Here the loader is first shown only after
     * the download succeeds, so a failed download has no loader to hide.
     */
    private class ReceivedPdfHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        ImageView pdfView;

        ReceivedPdfHolder(View itemView) {
            super(itemView);
            this.timeView = itemView.findViewById(R.id.receivedPdfTime);
            this.pdfView = itemView.findViewById(R.id.receivedPdf);
        }

        void bind(ChatMessageRequestModel chatMessageRequestModel, RecyclerView.ViewHolder holder) {
            this.timeView.setText(formatTimestamp(chatMessageRequestModel));
            this.pdfView.setOnClickListener(v -> showPdfPreview(chatMessageRequestModel, holder, v));
        }

        private void showPdfPreview(ChatMessageRequestModel chatMessage, RecyclerView.ViewHolder holder, View view) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(R.layout.preview_pdf_webview_layout);
            RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.previewPdf);
            List pages = new ArrayList();
            PageAdapter adapter = new PageAdapter(pages);
            ExecutorService executorSingle = Executors.newSingleThreadExecutor();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            ActivityHelper.configure(context);
            ImageView shareBtn = bottomSheetDialog.findViewById(R.id.icShare);
            File[] file = new File[1];
            Button okBtn = bottomSheetDialog.findViewById(R.id.okBtn);
            okBtn.setOnClickListener(v -> bottomSheetDialog.dismiss());
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> downloadPdf(chatMessage, file, executorSingle, holder, pages, adapter));
            executor.shutdown();
            bottomSheetDialog.show();
            shareBtn.setOnClickListener(v -> sharePdf(bottomSheetDialog, file, v));
        }

        private void sharePdf(BottomSheetDialog bottomSheetDialog, File[] file, View v) {
            bottomSheetDialog.dismiss();
            shareFile(file[0]);
        }

        private void downloadPdf(ChatMessageRequestModel chatMessage, File[] file, ExecutorService executorSingle, RecyclerView.ViewHolder holder, List pages, PageAdapter adapter) {
            String tag = "Exception";
            try {
                URL url_access = new URL(chatMessage.getContent_uri());
                InputStream input = FirebasePerfUrlConnection.openStream(url_access);
                String folderpath = context.getFilesDir().getAbsolutePath();
                File fileDir = new File(folderpath + "/" + ".DRiefcase" + "/" + "Chat" + "/" + "download");
                fileDir.mkdirs();
                String fileName = chatMessage.getContent_uri().substring(chatMessage.getContent_uri().lastIndexOf("/") + 1);
                File downloadedFile = new File(fileDir, fileName);
                if (downloadedFile.exists()) {
                    downloadedFile.delete();
                }
                try (InputStream source = input; FileOutputStream output = new FileOutputStream(downloadedFile)) {
                    byte[] buffer = new byte[1024];
                    int limit = 0;

                    while ((limit = input.read(buffer)) > -1) {
                        output.write(buffer, 0, limit);
                    }
                }
                file[0] = downloadedFile;
                // The loader appears only once the file is on disk; the finally block in
                // renderPdfPages hides it again.
                LoaderManager.getInstance().show();
                executorSingle.execute(() -> renderPdfPages(downloadedFile, holder, pages, adapter));
            } catch (Exception e) {
                AppUtils.logMessage(tag, "Exception: " + e.getMessage());
            } finally {
                executorSingle.shutdown();
            }
        }

        private void renderPdfPages(File file, RecyclerView.ViewHolder holder, List pages, PageAdapter adapter) {
            try (PDDocument pdfDocument = PDDocument.load(file)) {
                PDFRenderer renderer = new PDFRenderer(pdfDocument);
                int pageCount = pdfDocument.getNumberOfPages();

                for (int i = 0; i < pageCount; ++i) {
                    Bitmap bitmap = renderer.renderImageWithDPI(i, 150.0F);
                    holder.itemView.post(() -> {
                        pages.add(bitmap);
                        adapter.notifyItemInserted(pages.size() - 1);
                    });
                }
            } catch (IOException e) {
                holder.itemView.post(this::showLoadError);
            } finally {
                holder.itemView.post(() -> LoaderManager.getInstance().hide());
            }

        }

        private void showLoadError() {
            ToastHelper.getInstance().showToast((Activity) context, "Failed to load PDF");
        }
    }

    /**
     * Wraps the file in a content URI for the provider authority apps.driefcase.com.provider. If
     * the file lies outside the paths that provider exposes, getUriForFile throws and the share is
     * only logged.
     */
    private void shareFile(File file) {
        try {
            Uri photoUri = FileProvider.getUriForFile(context, "apps.driefcase.com.provider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the app picked in the chooser read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            if (!file.getAbsolutePath().endsWith(".pdf") && !file.getAbsolutePath().endsWith(".PDF")) {
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("application/pdf");
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}
