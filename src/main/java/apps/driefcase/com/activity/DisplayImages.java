/*
 * Displays the pages of one document in a pager and removes the decrypted copies when the screen
 * is left. Each file in the document's folder becomes a page, paired by index with a sibling path
 * that has "-dec" inserted before the extension, and both lists go to ImagePagerAdapter. onPause
 * deletes those copies and sets the static reloadOnResume flag. The permission callbacks then
 * either notify the current adapter or, when the flag is set, rebuild the lists and a new adapter.
 * onResume hides the arrow buttons at either end of the list DocumentNavigator walks.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.ProgressDialogManager;
import unnamed.ProgressLoader;
import unnamed.ArrowClickListener;
import unnamed.DocumentNavigator;
import unnamed.AppLogger;
import unnamed.AlertHelper;
import unnamed.ImagePagerAdapter;
import unnamed.AppConstants;
import unnamed.DocumentListFragment;

/**
 * Shows the pages of one document in a ViewPager. The files live under
 * filesDir/.DocVault/userId/documentId (where DownloadFileService puts them). Copies whose names contain "-dec" are deleted from that
 * folder on pause and on the back key.
 */
public class DisplayImages extends AppBaseAppCompatActivity {
    private ViewPager viewPager;
    /**
     * Paired by position with imagePaths: entry i is the expected decrypted copy of file i.
     */
    ArrayList decryptedPaths;
    ArrayList imagePaths;
    ImagePagerAdapter adapter;
    /**
     * Static, so one value is shared by every DisplayImages instance and outlives each of them.
     * onPause sets it, and only the reload branches of the permission callbacks clear it.
     */
    public static Boolean reloadOnResume =false;
    String documentId;
    private String documentName;


    private static final String[] storagePermissions=
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    ImageView leftArrowButton;
    ImageView rightArrowButton;


    /**
     * Expects both lists to exist and be empty, as onCreate leaves them, because it only appends.
     * When the folder is missing or empty no adapter is built and the pager has none.
     */
    public void loadImages(){

        // get all images from file
        String path = getApplicationContext().getFilesDir().getAbsolutePath();


        String filepath =".DocVault"+File.separator+DriefCaseApplication.getAppUserId()+File.separator+documentId;


        File file = new File(path,filepath);


        // listFiles returns null for a missing folder; the exists check below keeps the loop from
        // reading it in that case.
        File[] filesInDocID = file.listFiles();

        if(file.exists()) {

            for (int i = 0; i < filesInDocID.length; i++) {
                imagePaths.add(filesInDocID[i].getPath());


                String originalFilePath = filesInDocID[i].getPath();

                // The last dot is used, so for a file named page1.jpg the new path ends in
                // page1-dec.jpg, and dots earlier in the path are kept.
                int idx = originalFilePath.lastIndexOf('.');
                String newFilePath = originalFilePath.substring(0, idx) + "-dec." + originalFilePath.substring(idx + 1);

                // Index i equals the current size of decryptedPaths, so add(i, ...) appends and
                // keeps it aligned with imagePaths.
                decryptedPaths.add(i,newFilePath);
            }


        }



        if(imagePaths.size()>0 && decryptedPaths.size()>0)
        {
            adapter = new ImagePagerAdapter(this, imagePaths,decryptedPaths,documentId);


            viewPager = findViewById(R.id.pager);
            viewPager.setAdapter(adapter);
        }



    }


    /**
     * Handles the result of the all-files access request (request code 2002).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // run this code on Android 11 or higher
        if(requestCode == DocumentListFragment.STORAGE_PERMISSION_R && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){

            // A refusal only shows the alert below and leaves the pager as it was.
            if (Environment.isExternalStorageManager()) {

                AppLogger.logMessage("DisplayImages","requestCode : 2001");


                // While the flag is false there has been no pause since the last rebuild, so the
                // current adapter just continues. When it is true, onPause has deleted the -dec
                // copies, so the flag is cleared and the paths and adapter are rebuilt.
                if (!reloadOnResume) {
                    adapter.onPermissionGranted();
                } else {
                    reloadOnResume = false;


                    // get all images from file

                    String path = getApplicationContext().getFilesDir().getAbsolutePath();
                    String filepath = ".DocVault" + File.separator + DriefCaseApplication.getAppUserId() + File.separator + documentId;

                    File file = new File(path, filepath);


                    File[] filesInDocID = file.listFiles();

                    // Cleared before refilling, which drops stale paths and makes add(i, ...)
                    // start from index 0.
                    imagePaths.clear();
                    decryptedPaths.clear();
                    if (file.exists()) {

                        for (int i = 0; i < filesInDocID.length; i++) {
                            imagePaths.add(filesInDocID[i].getPath());


                            String originalFilePath = filesInDocID[i].getPath();

                            int idx = originalFilePath.lastIndexOf('.');
                            String newFilePath = originalFilePath.substring(0, idx) + "-dec." + originalFilePath.substring(idx + 1);

                            decryptedPaths.add(i, newFilePath);
                        }


                    }


                    if (imagePaths.size() > 0 && decryptedPaths.size() > 0) {
                        // A new adapter replaces the old one. If the folder is now empty, the old
                        // adapter stays on the pager.
                        adapter = new ImagePagerAdapter(this, imagePaths, decryptedPaths, documentId);


                        viewPager = findViewById(R.id.pager);
                        viewPager.setAdapter(adapter);
                    }
                }


            }

            else {

                AlertHelper.getInstance().showMessage(DisplayImages.this,getString(R.string.Please_grant_permission_to_proceed));
            }

            }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



            // Called before the layout is inflated by setContentView.
            AppConstants.applyAppLocale(this);

        setContentView(R.layout.activity_display_images);

        ViewGroup vg = findViewById(R.id.parent);

        // Needs the inflated parent view, so it must follow setContentView.
        AppConstants.applyFontRecursively(vg);

        documentId = getIntent().getStringExtra("DocumentID");

        // Falls back to the label "Document" when the extra is absent.
        documentName = getIntent().getStringExtra("DocumentName")!=null?getIntent().getStringExtra("DocumentName"):"Document" ;

        AppLogger.logMessage("OnCreate-->","Document Name = " + documentName );

        AppLogger.logMessage("OnCreate-->","ONCReate--->");
        imagePaths = new ArrayList<>();
        DriefCaseApplication.setHostContext(DisplayImages.this);

           decryptedPaths=new ArrayList<>();


            ImageView backButton = findViewById(R.id.back_btn);


            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  finish();

                }
            });

            TextView docNameTv = findViewById(R.id.documentTitle);
            docNameTv.setText(documentName);


            leftArrowButton = findViewById(R.id.left_arrow_btn);
            rightArrowButton = findViewById(R.id.right_arrow_btn);


            // Each arrow gets its own ArrowClickListener bound to this activity; moving between
            // documents is left to that listener.
            leftArrowButton.setOnClickListener(new ArrowClickListener(DisplayImages.this));

            rightArrowButton.setOnClickListener(new ArrowClickListener(DisplayImages.this));


            // Runs last, after the lists are created and the views are found.
            loadImages();

        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses through the shared instance, and only when a dialog is registered for this
        // activity.
        if (ProgressDialogManager.forContext(this) != null)
        {
            ProgressDialogManager.getInstance().dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


            // Delete the decrypted copies when leaving with the back key
            switch (keyCode) {
                // The back key deletes the decrypted copies here and then breaks to the default
                // handling via super, so leaving still happens.
                case KeyEvent.KEYCODE_BACK:


                String path = getFilesDir().getAbsolutePath();

                String filepath =".DocVault"+File.separator+DriefCaseApplication.getAppUserId()+File.separator+documentId;


                File file = new File(path,filepath);
                File[] files = file.listFiles();


                // Unlike onPause, a missing folder is checked for explicitly here.
                if(files!=null) {
                    for (File f : files) {
                        if (f.getName().contains("-dec")) {
                            f.delete();

                        }
                    }
                }
                break;

            default:
                break;
        }

        // Returning super's result keeps the normal handling for back and every other key.
        return super.onKeyDown(keyCode, event);
        }

    @Override
    protected void onPause() {
        AppLogger.logMessage("onPause--","onPause###");
        String path = getApplicationContext().getFilesDir().getAbsolutePath();

        String filepath =".DocVault"+File.separator+DriefCaseApplication.getAppUserId()+File.separator+documentId;
        File file = new File(path,filepath);
        // A missing folder gives null here, so iterating it throws NullPointerException. The catch
        // logs it, so onPause still reaches super.
        File[] files = file.listFiles();

        try {

            for (File f : files) {
                if (f.getName().contains("-dec")) {
                    f.delete();

                }
            }
        }

        catch (Exception e)
        {
            AppLogger.logMessage("Exception","Exception: "+ e.getMessage());
        }
        // Set after the copies are deleted, so the next permission result knows the decrypted
        // files are gone and rebuilds.
        reloadOnResume = true;
        super.onPause();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Reached only for request code 2 with a granted first result. An empty result array,
            // as on cancellation, does nothing.
            if (!reloadOnResume) {
                // Flag false: there has been no pause since the last rebuild, so the current
                // adapter carries on with the granted permission.
                adapter.onPermissionGranted();
            } else {
                // The same rebuild as the all-files access path in onActivityResult, here for the
                // runtime permission request.
                reloadOnResume = false;

                // get all images from file

                String path = getFilesDir().getAbsolutePath();

                String filepath =".DocVault"+File.separator+DriefCaseApplication.getAppUserId()+File.separator+documentId;


                File file = new File(path,filepath);


                File[] filesInDocID = file.listFiles();

                imagePaths.clear();
                decryptedPaths.clear();
                if(file.exists()) {

                    for (int i = 0; i < filesInDocID.length; i++) {
                        imagePaths.add(filesInDocID[i].getPath());


                        String originalFilePath = filesInDocID[i].getPath();

                        int idx = originalFilePath.lastIndexOf('.');
                        String newFilePath = originalFilePath.substring(0, idx) + "-dec." + originalFilePath.substring(idx + 1);

                        decryptedPaths.add(i,newFilePath);
                    }


                }



                if(imagePaths.size()>0 && decryptedPaths.size()>0)
                {
                    adapter = new ImagePagerAdapter(this, imagePaths,decryptedPaths,documentId);


                    viewPager = findViewById(R.id.pager);
                    viewPager.setAdapter(adapter);
                }

            }

        }
    }




    @Override
    protected void onResume() {
        AppLogger.logMessage("onResume--","onResume******");
        super.onResume();

        AppLogger.logMessage("DisplayImages","onResume()");
        AppLogger.logMessage("DocumentNavigator.getFlag()===>",""+DocumentNavigator.getFlag());


        if (ProgressDialogManager.forContext(this) != null) {
            ProgressDialogManager.forContext(this).dismiss();
            AppLogger.logMessage("DisplayImages","LOADER DIALOG");

        }

        // Stays 0 when none of the three listeners is set, so at index 0 both arrows are hidden.
        int maxIndex = 0;

        AppLogger.logMessage("DisplayImages","INDEX = " + DocumentNavigator.getCurrentIndex());

        // This condition is used for hide back button when no left item is there
        if(DocumentNavigator.getCurrentIndex()==0)
        {
            leftArrowButton.setVisibility(View.INVISIBLE);
        }

        // Getting corresponding Active class to get Doc_Navigator_List array

        if (DriefCaseApplication.getAnalyticsListener() != null)
        {
            // Listeners are tried in this order and only the first non-null one counts. maxIndex
            // is its item count minus one, so 4 items give 3, and an empty list gives -1, which no
            // index matches.
            maxIndex = DriefCaseApplication.getAnalyticsListener().getSharedItems().size()-1;
            AppLogger.logMessage("DisplayImages","getSharedWithMeInstance: MAX ARRAY SIZE 2 = " + maxIndex);
        }

        else if (DriefCaseApplication.getSessionListener() != null)
        {
            maxIndex = DriefCaseApplication.getSessionListener().getSearchResultCount()-1;
            AppLogger.logMessage("DisplayImages","getSearchResultInstance: MAX ARRAY SIZE 3 = " + maxIndex);
        }
        else if (DriefCaseApplication.getDataRequester() != null) {
            maxIndex = DriefCaseApplication.getDataRequester().getSelectedCount()-1;
            AppLogger.logMessage("DisplayImages","getDocumentListFragment: MAX ARRAY SIZE 5 = " + maxIndex);
        }


        // Hide the progress indicator, if any

        if (ProgressLoader.getInstance()!= null)
            ProgressLoader.getInstance().hide();



        // This condition is to check Index and max index value
        if( DocumentNavigator.getCurrentIndex()== maxIndex)
        {
            // Visibility is only ever set to INVISIBLE in this class, so an arrow hidden here
            // stays hidden while this instance lives.
            rightArrowButton.setVisibility(View.INVISIBLE);
        }

        if(DocumentNavigator.getCurrentIndex() == 0) {
            leftArrowButton.setVisibility(View.INVISIBLE);
        }


        // This condition is used for fixing opening of multiple activity of display image
        if(DocumentNavigator.getFlag()!=null)
        {

            // Runs on every resume, not just the first, and finishes whatever activity
            // DocumentNavigator holds at that moment.
            DocumentNavigator.getFlag().finish();
        }

    }
}
