/*
 * Runs a camera-based QR scanner that hands a scanned link back to the calling activity as the
 * "qrCodeResult" extra with RESULT_OK, then finishes. Each onResume calls startCamera, which waits
 * for a camera provider from a view model and, once camera permission is granted, binds a preview
 * and then an image-analysis use case whose frames pass through analyzeImage to handleBarcodes.
 * The ML Kit scanner is built on a single-thread executor, plain on tablets or with zoom
 * suggestions otherwise, and frames that arrive before it exists are released unread. A local
 * broadcast switches to decoding an image picked from the gallery, and another returns a link
 * built from hip and counter ids. Back navigation opens AppNavigationActivity and finishes.
 */
package apps.driefcase.com.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import apps.driefcase.com.DriefCaseApplication
import apps.driefcase.com.R
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AppConstants
import unnamed.AppUtils
import unnamed.CameraProviderViewModel
import unnamed.MessageHelper
import unnamed.ProgressLoader

/**
 * Activity class responsible for scanning QR codes.
 *
 * This activity extends AppBaseAppCompatActivity and is used to scan QR codes using the ML Kit barcode scanner library.
 * It allows the user to scan QR codes and retrieve the scanned value.
 *
 * @property barcodeScanner The ML Kit barcode scanner object used for scanning QR codes.
 */
class QRCodeScannerMLActivity : AppBaseAppCompatActivity() {
    /**
     * Limits the invalid-code message to once per resume: handleBarcodes sets it on the first
     * invalid frame and onResume clears it, so a camera held on a wrong code does not repeat the
     * message for every frame.
     */
    private var invalidQrWarned = false

    /**
     * Written on scannerExecutor by initBarcodeScanner or bindCamera and read on the analysis
     * thread and in the gallery callback. It stays null until the first build finishes, so readers
     * copy it to a local or use safe calls.
     */
    private var barcodeScanner: BarcodeScanner? = null
    private var previewView: PreviewView? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var cameraSelector: CameraSelector? = null
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Receives camera frames one at a time. scannerExecutor below orders scanner creation and
     * closing so two builds never overlap. onDestroy shuts down both.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    private val scannerExecutor = Executors.newSingleThreadExecutor()

    private var abhaAddress: String? = null
    private lateinit var pickMedia: ActivityResultLauncher<String>
    /**
     * Set only after a scanner has been assigned. The gallery path decodes a picked image only
     * when this is true; otherwise the selection is dropped without a message.
     */
    private var scannerReady = false

    companion object {
        private val TAG = QRCodeScannerMLActivity::class.java.simpleName
        var sharedAddress: String? = null
    }

    /**
     * Counts delayed bind retries in bindPreview. It is never reset, so the limit applies across
     * the whole life of the activity.
     */
    private var retryCount = 0

    /**
     * Handles the "scanFromGallery" local broadcast while the activity is between onStart and
     * onStop.
     */
    private val scanFromGalleryReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                // The scanner build runs asynchronously, so it can still be pending when the
                // picker returns; scannerReady covers that case. This plain scanner also replaces
                // any zoom-enabled one for camera frames.
                initBarcodeScanner()
                openPhotoPicker()
            }
        }

    private val previousVisitReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?,
            ) {
                // A null intent or a missing extra is inserted as the text "null", because Kotlin
                // string templates render null that way.
                val shareProfileLink =
                    "https://phr.abdm.gov.in/share-profile?hip-id=${intent?.getStringExtra("hipId")}&counter-id=${intent?.getStringExtra(
                        "counterId",
                    )}"

                val returnIntent = Intent()
                returnIntent.putExtra("qrCodeResult", shareProfileLink)
                // Uses the same result key as a scanned code, so the caller reads one extra
                // whatever the source.
                this@QRCodeScannerMLActivity.setResult(Activity.RESULT_OK, returnIntent)
                this@QRCodeScannerMLActivity.finish()
            }
        }

    /**
     * Passed to requireLensFacing in startCamera to choose which camera opens.
     */
    private var lensFacing = 1

    private val requiredPermissions =
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )

    private val CAMERA_PERMISSION_REQUEST_CODE = 1002
    private val PERMISSION_REQUEST_CODE = 1001

    /**
     * Only the camera permission is checked before opening the camera; startCamera requests it
     * when missing.
     */
    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            baseContext,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            AppConstants.applyAppLocale(this)
            setContentView(R.layout.activity_qr_code_scanner_ml)
            DriefCaseApplication.setHostContext(this)
            val parent = findViewById<View>(R.id.parent) as ViewGroup
            (findViewById<View>(R.id.backBtn) as ImageView).setOnClickListener {
                // The back button and the hardware back key navigate the same way: both open
                // AppNavigationActivity with "DontShowReview", add "isLaunchedFromAbhaProfile"
                // only when this activity was launched with it, then finish.
                if (intent.getBooleanExtra(
                        "isLaunchedFromAbhaProfile",
                        false,
                    )
                ) {
                    val intentQR =
                        Intent(
                            this,
                            AppNavigationActivity::class.java,
                        ).putExtra(
                            "DontShowReview",
                            true,
                        ).putExtra(
                            "isLaunchedFromAbhaProfile",
                            true,
                        )
                    startActivity(intentQR)
                    finish()
                } else {
                    val intentQR =
                        Intent(
                            this,
                            AppNavigationActivity::class.java,
                        ).putExtra(
                            "DontShowReview",
                            true,
                        )
                    startActivity(intentQR)
                    finish()
                }
            } // Back button logic
            AppConstants.applyFontRecursively(parent)
            // toString turns a missing extra into the text "null", so after this line the field is
            // never null.
            abhaAddress = intent.getStringExtra("abhaAddress").toString()
            // registerForActivityResult must run before the activity is started, which is why the
            // launcher is created here; openPhotoPicker only launches it.
            pickMedia =
                registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                    if (uri != null) {
                        Log.d("PhotoPicker", "Selected URI: $uri")
                        try {
                            if (scannerReady) {
                                // Decoding the picked image runs off the main thread.
                                lifecycleScope.launch(Dispatchers.IO) {
                                    try {
                                        // fromFilePath reads and decodes the image at the URI and
                                        // throws if it cannot be read; the inner catch logs that.
                                        val image = InputImage.fromFilePath(this@QRCodeScannerMLActivity, uri)
                                        val result = barcodeScanner?.process(image)
                                        // Each code must start with one of two accepted prefixes:
                                        // the share-profile URL or JSON text opening with a hipId
                                        // key. For example, a plain-text code reading
                                        // {"hipId":...} is returned unchanged.
                                        result?.addOnSuccessListener { barcodes ->
                                            for (barcode in barcodes) {
                                                val valid =
                                                    barcode.rawValue.toString().startsWith("https://phr.abdm.gov.in/") ||
                                                        barcode.rawValue.toString().startsWith("{\"hipId\"")
                                                if (valid) when (barcode.valueType) {
                                                    // plain text
                                                    7 -> {
                                                        val rawValue = barcode.rawValue
                                                        val intent = Intent()
                                                        intent.putExtra("qrCodeResult", rawValue)
                                                        setResult(RESULT_OK, intent)
                                                        finish()
                                                    }

                                                    // URL
                                                    8 -> {
                                                        // For URL-type codes the returned value is the url
                                                        // field of the parsed payload, not rawValue.
                                                        val urlBookmark = barcode.url!!
                                                        val rawValue = urlBookmark.url
                                                        val intent = Intent()
                                                        intent.putExtra("qrCodeResult", rawValue)
                                                        setResult(RESULT_OK, intent)
                                                        finish()
                                                    }
                                                }
                                                // finish() does not return, so this check still runs
                                                // after a plain-text or URL value has been returned.
                                                // A plain-text code such as "abc" is not returned and
                                                // draws the invalid-QR message.
                                                if (!barcode.rawValue.toString().startsWith(
                                                        "https://phr.abdm.gov.in/",
                                                    ) &&
                                                    !barcode.rawValue.toString().startsWith(
                                                        "{\"hipId\"",
                                                    )
                                                ) {
                                                    MessageHelper.getInstance().showMessage(
                                                        this@QRCodeScannerMLActivity,
                                                        getString(R.string.invalid_qr_code_please_scan_using_camera),
                                                    )
                                                }
                                            }
                                            // An image with no detectable code gets the same
                                            // message, because the loop above does nothing for an
                                            // empty list.
                                            if (barcodes.isEmpty()) {
                                                MessageHelper.getInstance().showMessage(
                                                    this@QRCodeScannerMLActivity,
                                                    getString(R.string.invalid_qr_code_please_scan_using_camera),
                                                )
                                            }
                                        }
                                        // A failed decode is reported to the user in the same way
                                        // as an invalid code.
                                        result?.addOnFailureListener {
                                            MessageHelper.getInstance().showMessage(
                                                this@QRCodeScannerMLActivity,
                                                getString(R.string.invalid_qr_code_please_scan_using_camera),
                                            )
                                        }?.addOnCompleteListener {
                                        }
                                    } catch (e: Exception) {
                                        AppUtils.logMessage("Exception", "Error: ${e.message}")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            AppUtils.logMessage("Exception", "Error: ${e.message}")
                        }
                    } else {
                        Log.d("PhotoPicker", "No media selected")
                    }
                }
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In a share-profile flow, the stored health id, member name and tracking id are
            // cleared before leaving.
            if (this.intent.hasExtra(
                    "ShareProfile",
                ) && this.intent.getBooleanExtra("ShareProfile", false)
            ) {
                DriefCaseApplication.setHealthIdOnDashboard("")
                DriefCaseApplication.setMemberFullName("")
                DriefCaseApplication.setTrackingId("")
            }
            if (intent.getBooleanExtra("isLaunchedFromAbhaProfile", false)
            ) {
                val intent =
                    Intent(
                        this,
                        AppNavigationActivity::class.java,
                    ).putExtra(
                        "DontShowReview",
                        true,
                    ).putExtra(
                        "isLaunchedFromAbhaProfile",
                        true,
                    )
                startActivity(intent)
                finish()
            } else {
                val intent =
                    Intent(
                        this,
                        AppNavigationActivity::class.java,
                    ).putExtra(
                        "DontShowReview",
                        true,
                    )
                startActivity(intent)
                finish()
            }
        }
        // Other keys get default handling. The back key also reaches this call, after finish has
        // already been requested.
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Camera setup runs again on every resume because onStop unbinds all use cases.
        startCamera()
        // Clears the flag so the first invalid code seen after returning is reported again.
        invalidQrWarned = false
    }

    override fun onStart() {
        super.onStart()
        try {
            // Receivers are registered here and removed in onStop, so both broadcasts are handled
            // only while the activity is visible.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                scanFromGalleryReceiver,
                IntentFilter("scanFromGallery"),
            )
            LocalBroadcastManager.getInstance(this).registerReceiver(previousVisitReceiver, IntentFilter("PreviousVisit"))
        } catch (e: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        // Releases the camera while the activity is hidden; onResume binds it again.
        cameraProvider?.unbindAll()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanFromGalleryReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(previousVisitReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued work finish but rejects new frames and scanner builds.
        analysisExecutor.shutdown()
        scannerExecutor.shutdown()
    }

    /**
     * Order matters: bindPreview creates the preview use case, and bindCamera binds it again to
     * obtain the Camera handle it uses for zoom.
     */
    private fun openCamera() {
        bindPreview()
        bindCamera()
    }

    private fun bindPreview() {
        try {
            if (cameraProvider != null) {
                // Unbinding the old preview first keeps repeated resumes from leaving two previews
                // bound.
                if (preview != null) cameraProvider?.unbind(preview)

                preview =
                    Preview
                        .Builder()
                        .setTargetRotation(previewView!!.display.rotation)
                        .build()

                preview?.setSurfaceProvider(previewView!!.surfaceProvider)
                // bindToLifecycle ties the preview to this activity's lifecycle, so CameraX stops
                // and restarts it along with the activity.
                cameraProvider!!.bindToLifecycle(this, cameraSelector!!, preview)
            }
        } catch (e: Exception) {
            // The loader stays visible while a retry is pending; startCamera hides it at the start
            // of each attempt.
            ProgressLoader.getInstance().showLoader()
            try {
                cameraProvider?.unbindAll()
            } catch (ex: Exception) {
                AppUtils.logMessage("Exception", "Error: ${ex.message}")
            }
            // With retryCount starting at 0, failures at counts 0, 1 and 2 each schedule another
            // startCamera 2000 ms later. A fourth failure, at count 3, shows the message and
            // finishes.
            if (retryCount <= 2) {
                retryCount++
                Handler().postDelayed(
                    {
                        startCamera()
                    },
                    2000,
                )
            } else {
                ProgressLoader.getInstance().hideLoader()
                MessageHelper.getInstance().showMessage(this, "Unable to open camera at the moment, please try again.")
                finish()
            }
        }
    }

    private fun bindCamera() {
        try {
            var cameraInfo: Camera? = null
            if (cameraSelector != null && cameraProvider != null) {
                // Binding the already bound preview again returns the Camera handle. cameraInfo
                // stays null when the selector or provider is missing, and no zoom is then
                // applied.
                cameraInfo =
                    cameraProvider!!.bindToLifecycle(
                        this,
                        cameraSelector!!,
                        preview,
                    )
            }

            if (resources.getBoolean(R.bool.isTablet)) {
                // Tablets get a scanner without zoom suggestions
                initBarcodeScanner()
            } else {
                // Copied to a val so both the local function and the executor lambda capture a
                // fixed reference.
                val cameraInfoFinal = cameraInfo

                // Applies a fixed zoom ratio whatever ratio is suggested
                fun setZoomRatio(zoomScale: Float): Boolean {
                    if (cameraInfoFinal != null) {
                        val cameraControl = cameraInfoFinal.cameraControl
                        cameraControl?.setZoomRatio(3.0f)
                    }
                    return true
                }

                // The zoom-enabled scanner is built on scannerExecutor, so it can appear after
                // analysis has started; until then the analyzer closes each frame unread.
                scannerExecutor.execute {
                    val barcodeScannerOptions =
                        BarcodeScannerOptions
                            .Builder()
                            .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                    // The maximum zoom comes from the bound camera's current zoom state and is
                    // passed to setMaxSupportedZoomRatio.
                    val maxZoomRatio =
                        cameraInfoFinal
                            ?.cameraInfo
                            ?.zoomState
                            ?.value
                            ?.maxZoomRatio
                    val previewDetectionConfig =
                        ZoomSuggestionOptions
                            .Builder { zoomScale ->
                                setZoomRatio(zoomScale)
                            }.setMaxSupportedZoomRatio(maxZoomRatio!!)
                            .build()
                    val customScanner = BarcodeScanning.getClient(barcodeScannerOptions.setZoomSuggestionOptions(previewDetectionConfig).build())
                    barcodeScanner = customScanner
                    // Setting scannerReady here also lets the gallery path use this scanner.
                    scannerReady = true
                }
            }

            if (cameraProvider != null) {
                // The previous analysis use case is unbound first, as with the preview, so it is
                // never bound twice.
                if (imageAnalysis != null) cameraProvider!!.unbind(imageAnalysis)
                // No backpressure strategy is set, so CameraX keeps only the latest frame, and
                // frames that arrive while one is being analysed are dropped rather than queued.
                imageAnalysis =
                    ImageAnalysis
                        .Builder()
                        .setTargetRotation(previewView!!.display.rotation)
                        .build()

                // The field is read once per frame, so a rebuild on another thread cannot swap the
                // scanner partway through a frame.
                imageAnalysis?.setAnalyzer(analysisExecutor) { imageProxy ->
                    val scanner = barcodeScanner
                    if (scanner != null) {
                        analyzeImage(scanner, imageProxy)
                    } else {
                        // Scanner is still being created; release the frame
                        imageProxy.close()
                    }
                }

                try {
                    // The analysis use case is bound to the same selector and lifecycle as the
                    // preview.
                    cameraProvider!!.bindToLifecycle(this, cameraSelector!!, imageAnalysis)
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * CameraX delivers no new frame until the current ImageProxy is closed. The close happens in
     * the completion listener, so it runs after success or failure.
     */
    private fun analyzeImage(
        barcodeScanner: BarcodeScanner,
        imageProxy: ImageProxy,
    ) {
        try {
            val mediaImage = imageProxy.image
            if (mediaImage != null) {
                // The rotation from the frame's metadata lets ML Kit read codes at any device
                // orientation.
                val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
                val result = barcodeScanner.process(image)
                result.addOnSuccessListener {
                    handleBarcodes(it)
                }.addOnFailureListener {
                }.addOnCompleteListener {
                    imageProxy.close()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Both supported types set the result and finish when the value is valid. Invalid values and
     * other types fall through to the validity check only.
     */
    private fun handleBarcodes(barcodes: List<Barcode>) {
        // For example, a frame holding one code whose text is "hello" is invalid: nothing is
        // returned, and the message appears only if this is the first invalid frame since resume.
        for (barcode in barcodes) {
            val valid =
                barcode.rawValue.toString().startsWith("https://phr.abdm.gov.in/") ||
                    barcode.rawValue.toString().startsWith("{\"hipId\"")
            // A valid value of any type other than these two is neither returned nor reported, so
            // scanning continues.
            if (valid) when (barcode.valueType) {
                // plain text
                7 -> {
                    val rawValue = barcode.rawValue
                    val intent = Intent()
                    intent.putExtra("qrCodeResult", rawValue)
                    setResult(RESULT_OK, intent)
                    finish()
                }

                // URL
                8 -> {
                    val urlBookmark = barcode.url!!
                    val rawValue = urlBookmark.url
                    val intent = Intent()
                    intent.putExtra("qrCodeResult", rawValue)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
            if (!valid && !invalidQrWarned) {
                invalidQrWarned = true
                MessageHelper.getInstance().showMessage(this, getString(R.string.invalid_qr_code_please_scan_using_camera))
            }
        }
    }

    /**
     * Closing the old client releases its resources before it is replaced. Running both steps on
     * scannerExecutor keeps them ordered with any zoom-scanner build.
     */
    private fun initBarcodeScanner() {
        scannerExecutor.execute {
            barcodeScanner?.close()
            barcodeScanner =
                BarcodeScanning.getClient(
                    BarcodeScannerOptions
                        .Builder()
                        .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                        .build(),
                )
            scannerReady = true
        }
    }

    private fun startCamera() {
        // Hiding the loader first ends any retry spinner shown by bindPreview.
        ProgressLoader.getInstance().hideLoader()
        try {
            previewView = findViewById(R.id.preview_view)
            cameraSelector =
                CameraSelector
                    .Builder()
                    .requireLensFacing(lensFacing)
                    .build()
            // The provider arrives asynchronously through LiveData from a view model, and
            // openCamera runs only inside the observer, once a provider is available.
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            val cameraProviderLiveData =
                ViewModelProvider(this, factory).get(CameraProviderViewModel::class.java).getCameraProvider()
            cameraProviderLiveData.observe(this) {
                cameraProvider = it
                // check camera permission
                if (hasCameraPermission()) {
                    openCamera()
                } else {
                    // Only the camera permission is requested here and openCamera is not called,
                    // so the camera opens on a later startCamera call once permission is granted.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        1,
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Logs the picker launch for diagnostics, then launches the picker for one image.
     */
    private fun openPhotoPicker() {
        AppUtils.logMessage(
            TAG,
            "Opening image picker",
        )
        pickMedia.launch("image/*")
    }
}
