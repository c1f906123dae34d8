/*
 * Scans QR codes for a scan-and-pay flow, either from live CameraX frames or from a picked gallery
 * image, and decodes both with ML Kit barcode scanners. A local broadcast starts the gallery path,
 * which checks permissions before opening the picker. Camera frames go from an ImageAnalysis
 * analyzer on a single-thread executor to processCameraBarcodes. Both paths pass a code to
 * handleQrResponse, which pulls a HIP id and code from a fixed-host URL or a JSON object, then
 * refreshes a token and asks the server for the HIP's scan-pay version. The reply opens the V3 or
 * V2 pay screen, and onResume resets the shared flags and rebinds the camera that onPause and
 * onStop unbind.
 */
package apps.driefcase.com.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.OptIn
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import apps.driefcase.com.DriefCaseApplication
import apps.driefcase.com.R
import apps.driefcase.com.model.GetHipApiVersionRequest
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.clevertap.android.sdk.CleverTapAPI
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.AlertHelper
import unnamed.AppConstants
import unnamed.AppLogger
import unnamed.AuthTokenManager
import unnamed.CameraProviderViewModel
import unnamed.ConfirmDialog
import unnamed.DialogCallback
import unnamed.ApiClient
import unnamed.DateUtils
import com.google.gson.Gson
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.core.content.PermissionChecker
import unnamed.ProgressDialogManager

class ScanAndPayQRCodeScannerMLActivity : AppBaseAppCompatActivity() {

    /**
     * Reset in onResume and when a code is rejected. Once true, camera barcodes no longer set a result.
     */
    private var resultHandled = false

    /**
     * Scanner for gallery images only; galleryReceiver builds it and closes any previous instance
     * first, and onMediaPicked does nothing while it is still null.
     */
    private var barcodeScanner: BarcodeScanner? = null
    private var barcodeScannerOptions: BarcodeScannerOptions? = null

    /**
     * Guard that keeps a second code from starting another version request while one is in flight.
     */
    private var processing = false

    /**
     * The last camera code that was rejected. It is not handled again until a frame without codes.
     */
    private var rejectedQr: String? = null

    /**
     * Scanner and executor behind camera analysis; setupImageAnalysis replaces both on each camera
     * start, closing or shutting down the old ones, and onDestroy releases the last pair.
     */
    private var analysisScanner: BarcodeScanner? = null
    private var analysisExecutor: ExecutorService? = null

    /**
     * Permissions the gallery path needs below Android 13; from TIRAMISU on,
     * requestGalleryPermissions asks for cameraPermissions instead.
     */
    private val legacyPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    /**
     * Request code for the gallery permission request; onRequestPermissionsResult acts only on
     * this code, not on the code 1 used for the camera request in initCameraProvider.
     */
    private val permissionRequestCode = 1001

    private var previewView: PreviewView? = null
    private var cameraProvider : ProcessCameraProvider? = null
    private var cameraSelector: CameraSelector? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null


    private lateinit var mFirebaseAnalytics : FirebaseAnalytics
    private lateinit var cleverTapAPI : CleverTapAPI

    /**
     * Launcher for the system content picker; it is registered in onCreate because the Activity
     * Result API requires registration before the activity is started.
     */
    private lateinit var pickMedia: ActivityResultLauncher<String>

    /**
     * Starts as the app's stored referral code and is overwritten by each parsed QR code;
     * ApiVersionCallback reads it to name the preferences file.
     */
    private var hipId: String = DriefCaseApplication.getReferralCode()
    private var qrCode: String = ""

    companion object

    /**
     * Preview must be bound first, because setupImageAnalysis binds preview again to obtain the
     * Camera it needs for zoom control.
     */
    private fun startCamera(){
        bindPreview()
        setupImageAnalysis()
    }

    /**
     * Rebuilds the preview use case, unbinding the old one first so the same lifecycle never holds
     * two previews. On any failure it shows a progress dialog, unbinds everything and retries
     * initCameraProvider 2000 ms later, and that method dismisses the dialog.
     */
    private fun bindPreview() {
        try {
            val cameraProvider = cameraProvider ?: return
            if (preview != null) {
                cameraProvider.unbind(preview!!)
            }
            // previewView is set by initCameraProvider, so this step relies on that method having
            // run before.
            preview = Preview.Builder().setTargetRotation(previewView!!.display.rotation).build()

            preview!!.setSurfaceProvider(previewView!!.surfaceProvider)

            cameraProvider.bindToLifecycle(this, cameraSelector!!, preview!!)
        }catch (exception: Exception){
            ProgressDialogManager.getInstance().show()
            try {
                cameraProvider?.unbindAll()
            }catch (ex: Exception){
                AppLogger.logMessage("Exception","Error: "+ex.message)
            }

            Handler().postDelayed({
                initCameraProvider()
            }, 2000)
            AppLogger.logMessage("Exception","Error: "+exception.message)
        }

    }

    /**
     * Runs when a local "scanAndPayFromGallery" broadcast arrives, only between onStart and
     * onStop. It rebuilds the gallery scanner for all barcode formats, logs the tap to both
     * analytics services and starts the permission check that leads to the picker.
     */
    private val galleryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            barcodeScannerOptions = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .build()
            barcodeScanner?.close()
            barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions!!)
            mFirebaseAnalytics.logEvent("scan_pay_upload_from_gallery_btn_clicked", Bundle())
            cleverTapAPI.pushEvent("Scan Pay Upload From Gallery Button Clicked")
            requestGalleryPermissions()

        }
    }

    /**
     * Inner class, so hipId below is the activity's current hipId, not a copy. Only a successful
     * reply with scanPayVersion "V3" or "V2" (any case) opens a screen. Any other status only
     * dismisses the progress dialog shown by fetchHipApiVersion. A failure or an unreadable reply
     * also shows an alert and lets the code be scanned again.
     */
    private inner class ApiVersionCallback(
        private var activity: ScanAndPayQRCodeScannerMLActivity,
        private var qrCode: String
    ) : Callback<String> {
        /**
         * The progress dialog is dismissed first so every branch below, including an unsuccessful
         * HTTP status, leaves no dialog on screen.
         */
        override fun onResponse(call: Call<String>, response: Response<String>) {
                ProgressDialogManager.getInstance().dismiss()
                if (response.isSuccessful) {
                    AppLogger.logMessage("ScanAndPayQRCodeScannerMLActivity", "Get hip API version response: " + response.body())
                    if (response.body() != null)    {
                        try {
                            val responseBody = response.body()
                            var responseObject : JSONObject?=null
                            if (responseBody != null) {
                               responseObject = JSONObject(responseBody)
                            }
                            if (responseObject != null) {
                                // optString returns "" when the key is absent, so a reply without
                                // scanPayVersion falls through to the "not available" alert.
                                if (responseObject.optString("scanPayVersion").equals("V3", true)) {
                                    // Caches the version and a "dd-MM-yyyy HH:mm" timestamp in a
                                    // preferences file named after the HIP id, so each HIP keeps
                                    // its own entry.
                                    activity.applicationContext.getSharedPreferences(hipId, Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("api_version", "V3")
                                        .putString("date", DateUtils.formatNow("dd-MM-yyyy HH:mm"))
                                        .apply()
                                    AppLogger.logMessage("ScanAndPayQRCodeScannerMLActivity", "HIP API Version is V3 from API")
                                    val intent = Intent(activity, ScanAndPayV3Activity::class.java)
                                    // qrCode here is the constructor parameter, which shadows the
                                    // activity field and holds the whole scanned string, not only
                                    // the parsed code.
                                    intent.putExtra("qrCodeResult", qrCode)
                                    activity.startActivity(intent)
                                } else if (responseObject.optString("scanPayVersion").equals("V2", true)) {
                                    activity.applicationContext.getSharedPreferences(hipId, Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("api_version", "V2")
                                        .putString("date", DateUtils.formatNow("dd-MM-yyyy HH:mm"))
                                        .apply()
                                    AppLogger.logMessage("ScanAndPayQRCodeScannerMLActivity", "HIP API Version is V2 from API")
                                    val intent = Intent(activity, ScanAndPayActivity::class.java)
                                    intent.putExtra("qrCodeResult", qrCode)
                                    activity.startActivity(intent)
                                } else {
                                AlertHelper.getInstance().show(activity, "Hip API version not available")
                                }
                            }
                        } catch (ex: Exception){
                            ex.printStackTrace()
                            AlertHelper.getInstance().show(activity, "Failed to get HIP version.")
                            // Passing the full string to rejectQr lets the camera skip this same
                            // code until a frame shows no codes, while still allowing a new scan.
                            rejectQr(qrCode)
                        }
                    }
            }
        }

        /**
         * Network or conversion failure: the same alert as an unreadable reply, and the code is
         * released so scanning can continue.
         */
        override fun onFailure(call: Call<String>, t: Throwable) {
            ProgressDialogManager.getInstance().dismiss()
            AlertHelper.getInstance().show(activity, "Failed to get HIP version.")
            rejectQr(qrCode)
        }

    }

    private fun handleQrResponse(qrCodeResponse: String?) {
        // processing is set here and cleared when the code is rejected, when the version request
        // fails, in onResume and in onMediaPicked. Camera results are ignored while it is set.
        if (!processing) {
            processing = true
            checkNotNull(qrCodeResponse)
            try {
                if (qrCodeResponse.startsWith("https://phr.abdm.gov.in/")) {
                    val query = qrCodeResponse.substring(qrCodeResponse.indexOf('?') + 1)
                    val hipParam = query.substring(0, query.indexOf('&'))
                    val counterParam = query.substring(query.indexOf("counter"))
                    hipId = hipParam.substring(hipParam.indexOf('=') + 1)
                    qrCode = counterParam.substring(counterParam.indexOf('=') + 1)

                    AppLogger.logMessage(
                        "ScanAndPayQRCodeScannerMLActivity",
                        "Hip: $hipId CODE: $qrCode"
                    )
                } else {
                    try {
                        // A JSON key that is missing leaves hipId or qrCode at its earlier value,
                        // which for hipId can be the stored referral code.
                        val qrCodeResultObject = JSONObject(qrCodeResponse)
                        if (qrCodeResultObject.has("hipId")) {
                            hipId = qrCodeResultObject.optString("hipId")
                        }
                        if (qrCodeResultObject.has("code")) {
                            qrCode = qrCodeResultObject.optString("code")
                        }
                        // The "null" comparison catches JSON nulls, because org.json optString
                        // turns JSONObject.NULL into the text "null".
                        if (hipId.isEmpty() || hipId.equals("null", true) || qrCode.isEmpty() || qrCode.equals("null", true)) {
                            AlertHelper.getInstance().show(this, getString(R.string.invalid_qr_code_please_scan_using_camera))
                            rejectQr(qrCodeResponse)
                            return
                        }
                        // Only the JSON form stores the parsed values back into the application;
                        // the URL form keeps them in this activity alone.
                        DriefCaseApplication.setReferralCode(hipId)
                        DriefCaseApplication.setAppStoreLink(qrCode)
                        AppLogger.logMessage(
                            "ScanAndPayQRCodeScannerMLActivity",
                            "HIP: $hipId Code: $qrCode"
                        )

                    }catch (ex: Exception){
                        AppLogger.logMessage("Exception","Exception: "+ex.message)
                        AlertHelper.getInstance().show(this, getString(R.string.invalid_qr_code_please_scan_using_camera))
                        rejectQr(qrCodeResponse)
                        return
                    }
                }
                // The original scanned string, not the parsed parts, travels on to the callback
                // and becomes the pay screen's extra.
                fetchHipApiVersion(qrCodeResponse)
            }catch (ex: Exception){
                AlertHelper.getInstance().show(this, "Failed to get HIP version.")
                rejectQr(qrCodeResponse)
            }
        }
    }

    /**
     * Clearing both flags makes the camera accept the next valid code, while rejectedQr keeps this
     * one from being handled again at once.
     */
    private fun rejectQr(qrCodeResponse: String?) {
        rejectedQr = qrCodeResponse
        resultHandled = false
        processing = false
    }

    /**
     * Collects only the permissions not yet granted; if none are missing the picker opens at once,
     * otherwise the choice comes back through onRequestPermissionsResult with
     * permissionRequestCode.
     */
    private fun requestGalleryPermissions() {
        try {
            val requiredForGallery = ArrayList<String>()

            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                cameraPermissions
            else
                legacyPermissions

            for (permission in permissions) {
                if (PermissionChecker.checkSelfPermission(
                        this,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requiredForGallery.add(permission)
                }
            }

            if (requiredForGallery.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    this,
                    requiredForGallery.toTypedArray(),
                    permissionRequestCode
                )
            } else {
                launchMediaPicker()
            }
        }catch (ex: Exception){

        }
    }

    /**
     * Shows a progress dialog that ApiVersionCallback dismisses. The request is built now, but it
     * is only sent inside the AuthTokenManager callback, after refreshToken returns an access
     * token, which goes with the session token and the fixed version "V3".
     */
    private fun fetchHipApiVersion(qrCodeResponse: String) {
        val getHipApiVersionRequest = GetHipApiVersionRequest()
        getHipApiVersionRequest.setHipId(hipId)

        ProgressDialogManager.getInstance().show()

        AppLogger.logMessage(
            "ScanAndPayQRCodeScannerMLActivity",
            "Get hip API version request: " + Gson().toJson(getHipApiVersionRequest)
        )

        val activity = this

        AuthTokenManager(this) { accessToken, errorCode, errorMsg ->
            val service = ApiClient.getInstance("").getService("")
            val credentials = AppLogger.getSessionToken()

            val call = service.getHipApiVersion(accessToken, credentials, "V3", getHipApiVersionRequest)

            val callback = ApiVersionCallback(activity, qrCodeResponse)
            call.enqueue(callback)

        }.refreshToken()
    }

    private fun hasCameraPermission(): Boolean {
        return PermissionChecker.checkSelfPermission(
            baseContext,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Opens the content picker for any image type; the chosen Uri, or null on cancel, arrives in
     * onMediaPicked through the callback registered in onCreate.
     */
    private fun launchMediaPicker() {
        val newImgLauncher = this.pickMedia
        newImgLauncher.launch("image/*")
    }

    /**
     * Runs on the analysis executor for each frame. ML Kit delivers Task listeners on the main
     * thread, so processCameraBarcodes and the flags it touches run there. The frame is closed in
     * the complete listener, after success or failure, because CameraX sends no new frame to the
     * analyzer until the current one is closed.
     */
    @OptIn(ExperimentalGetImage::class)
    private fun scanImageProxy(barcodeScanner: BarcodeScanner, imageProxy: ImageProxy) {
        try {
            val mediaImage = imageProxy.image

            val image = InputImage.fromMediaImage(mediaImage!!, imageProxy.imageInfo.rotationDegrees)

            barcodeScanner.process(image)
                .addOnSuccessListener { barcodes ->
                    processCameraBarcodes(this, barcodes)
                }
                .addOnFailureListener {
                    // Task failed with an exception
                }
                .addOnCompleteListener { closeImageProxy(imageProxy, it) }
        }catch (ex: Exception){

        }
    }

    /**
     * A non-null Uri clears processing first, so a picked image is handled even if an earlier code
     * left the flag set. A null Uri means the picker was cancelled and is only logged.
     */
    private fun onMediaPicked(activity:ScanAndPayQRCodeScannerMLActivity, it: Uri?) {
        if (it != null) {
            Log.d("PhotoPicker", "Selected URI: $it")
            processing = false
            try {
                val image = InputImage.fromFilePath(activity, it)
                barcodeScanner?.process(image)
                    ?.addOnSuccessListener { barcodes ->
                        processGalleryBarcodes(activity, barcodes)
                    }
                    ?.addOnFailureListener {
                        // Task failed with an exception
                        ignoreFailure(it)
                    }
                    ?.addOnCompleteListener {
                        ignoreComplete(it)
                    }

            }catch (ex: Exception){
                AppLogger.logMessage("Exception","Error: "+ex.message)
            }

        } else {
            Log.d("PhotoPicker", "No media selected")
        }
    }

    /**
     * Validity is judged by the raw value's prefix, while the value passed on comes from the
     * barcode type: raw text for TEXT, the URL field for URL. Each valid barcode calls
     * handleQrResponse, but only the first gets past processing. Each invalid barcode shows its
     * own alert, and an image with no barcodes shows one alert.
     */
    private fun processGalleryBarcodes(activity: ScanAndPayQRCodeScannerMLActivity, barcodes: MutableList<Barcode>) {
        var result: String? = ""

        for (barcode in barcodes) {
            when (barcode.valueType) {

                Barcode.TYPE_TEXT -> {
                    result = barcode.rawValue
                }

                Barcode.TYPE_URL -> {
                    result = barcode.url!!.url
                }
            }

            val rawValue = barcode.rawValue ?: ""
            val isValidQr = rawValue.startsWith("https://phr.abdm.gov.in/share-profile?hip-id") ||
                    rawValue.startsWith("{\"hipId\"")

            if (isValidQr) {
                handleQrResponse(result)
            } else {
                AlertHelper.getInstance().show(
                    activity,
                    activity.getString(R.string.invalid_qr_code_please_scan_using_camera)
                )
            }
        }

        if (barcodes.isEmpty()) {
            AlertHelper.getInstance().show(
                activity,
                activity.getString(R.string.invalid_qr_code_please_scan_using_camera)
            )
        }
    }

    /**
     * resultHandled lets only the first valid TEXT or URL barcode since onResume, or since the last
     * rejected code, set result. Later barcodes keep result as "", and processing already blocks a
     * second handleQrResponse call. A rejected code is skipped, and alerts only once, while it stays
     * in view. An empty frame clears it and shows nothing, unlike the gallery path.
     */
    private fun processCameraBarcodes(activity: ScanAndPayQRCodeScannerMLActivity,barcodes: MutableList<Barcode>) {
        var result: String? = ""

        // A frame with no codes means the rejected code has left the view, so it may trigger again
        // if it comes back.
        if (barcodes.isEmpty()) {
            rejectedQr = null
        }
        for (barcode in barcodes) {
            val rawValue = barcode.rawValue ?: ""
            val isValidQr = rawValue.startsWith("https://phr.abdm.gov.in/share-profile?hip-id") ||
                    rawValue.startsWith("{\"hipId\"")
            if (rawValue == rejectedQr) {
                continue
            }
            when (barcode.valueType) {

                Barcode.TYPE_TEXT -> {
                    if (!resultHandled && isValidQr) {
                        resultHandled = true
                        result = barcode.rawValue
                    }
                }

                Barcode.TYPE_URL -> {
                    if (!resultHandled && isValidQr) {
                        resultHandled = true
                        result = barcode.url!!.url
                    }
                }
            }

            // An invalid code is remembered so its alert is not raised again on every following
            // frame while it stays in view.
            if (isValidQr) {
                handleQrResponse(result)
            } else {
                rejectedQr = rawValue
                AlertHelper.getInstance().show(
                    activity,
                    activity.getString(R.string.invalid_qr_code_please_scan_using_camera)
                )
            }
        }
    }
    private fun ignoreFailure(it: Exception) {

    }

    private fun ignoreComplete(it: Task<MutableList<Barcode>?>?) {

    }

    /**
     * Closing the proxy is what lets the analyzer receive the next frame; the task result is not
     * needed here.
     */
    private fun closeImageProxy(imageProxy: ImageProxy, it: Task<MutableList<Barcode>?>?) {
        imageProxy.close()
    }

    /**
     * Dismisses any progress dialog left by a failed bindPreview, then observes the provider from
     * a view model tied to this activity's lifecycle. Each delivered provider starts the camera if
     * permission is held, or requests CAMERA with request code 1 if it is not.
     */
    private fun initCameraProvider() {
        ProgressDialogManager.getInstance().dismiss()
        try {
            previewView = findViewById(R.id.preview_view)

            cameraSelector = CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build()
            val viewModel = ViewModelProvider( this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)).get(CameraProviderViewModel::class.java)
            viewModel.getCameraProvider().observe(
                this,
            ) { provider: ProcessCameraProvider? ->
                cameraProvider = provider
                if (hasCameraPermission()) { //check if permission if available or not
                    startCamera()//start camera if permission is available
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),1)
                }

            }

        }catch (ex: Exception){

        }
    }

    /**
     * Binding preview again to the same lifecycle returns the Camera, which supplies the zoom
     * controls and the maximum zoom ratio. Tablets scan all formats without zoom suggestions.
     */
    private fun setupImageAnalysis() {
        try {
            val cameraProvider1 = cameraProvider
            var camera: Camera? = null
            if (cameraSelector != null) {
                if (cameraProvider1 != null) {
                    camera = cameraProvider1.bindToLifecycle(this, cameraSelector!!, preview!!)
                }
            }

            if (resources.getBoolean(R.bool.isTablet)) {
                barcodeScannerOptions = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                    .build()
            } else {
                // The scanner asks for zoom on small codes; the camera is always set to 3x
                val setZoom = ZoomSuggestionOptions.ZoomCallback {
                    camera?.cameraControl?.setZoomRatio(3.0f)
                    true
                }
                val optionsBuilder = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                val zoomOptionsBuilder = ZoomSuggestionOptions.Builder(setZoom)
                val maxZoomRatio = camera?.cameraInfo?.zoomState?.value?.maxZoomRatio

                barcodeScannerOptions = optionsBuilder
                    .setZoomSuggestionOptions(zoomOptionsBuilder.setMaxSupportedZoomRatio(maxZoomRatio!!).build())
                    .build()
            }
            // The previous analysis scanner is closed before the new one replaces it, so repeated
            // camera starts do not keep old scanners open.
            analysisScanner?.close()
            val barcodeScanner: BarcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions!!)
            analysisScanner = barcodeScanner

            val cameraProvider2 = cameraProvider
            if (cameraProvider2 != null) {
                // The old analysis use case is unbound before a new one is built, and the old
                // executor is shut down; a single-thread executor analyzes one frame at a time.
                if (imageAnalysis != null) {
                    cameraProvider2.unbind(imageAnalysis!!)
                }
                imageAnalysis = ImageAnalysis.Builder()
                    .setTargetRotation(previewView!!.display.rotation)
                    .build()
                analysisExecutor?.shutdown()
                val cameraExecutor = Executors.newSingleThreadExecutor()
                analysisExecutor = cameraExecutor
                imageAnalysis?.setAnalyzer(
                    cameraExecutor,
                ) { imageProxy: ImageProxy ->
                    scanImageProxy(barcodeScanner, imageProxy)
                }
                try {
                    cameraProvider!!.bindToLifecycle(
                        this,
                        cameraSelector!!,
                        imageAnalysis!!
                    )
                } catch (ex: Exception) {

                }
            }

        }catch (ex: Exception){

        }
    }

    /**
     * Applies locale and fonts to the layout and sets up analytics. pickMedia is registered here,
     * and every step sits in one try, so a failure skips the steps after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            AppConstants.applyAppLocale(this)
            setContentView(R.layout.activity_qr_code_scanner_scan_pay)
            DriefCaseApplication.setHostContext(this)
            val parentView = findViewById<View>(R.id.parent) as ViewGroup
            AppConstants.applyFontRecursively(parentView)

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            cleverTapAPI = CleverTapAPI.getDefaultInstance(this)!!

            pickMedia = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                onMediaPicked(this, uri)
            }

        }catch (ex: Exception){

        }
    }

    /**
     * Releases the camera while paused; onResume binds it again through initCameraProvider.
     */
    override fun onPause() {
        super.onPause()
        cameraProvider?.unbindAll()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            if (requestCode == permissionRequestCode) {

                // The picker opens only if every requested permission was granted.
                val granted = grantResults.all {
                    it == PackageManager.PERMISSION_GRANTED
                }

                if (granted) {
                    launchMediaPicker()
                } else {

                    val message = getString(R.string.upload_doc_camera_permission_warning)
                    // From Android 13 a different warning text is used, matching the different
                    // permission set requested there.
                    val audioVideoPermissionMessage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        getString(R.string.upload_doc_camera_audio_video_permission_warning)
                    else
                        message
                    // The positive button opens this app's system details page, where the user can
                    // grant the permission by hand.
                    val confirmDialog = ConfirmDialog(this@ScanAndPayQRCodeScannerMLActivity, object : DialogCallback {
                        override fun onPositiveClick() {
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            val uri = Uri.fromParts("package", this@ScanAndPayQRCodeScannerMLActivity.packageName, null
                            )
                            intent.data = uri
                            startActivity(intent)
                        }

                        override fun onNegativeClick() = Unit

                    }, getString(R.string.missing_permission),audioVideoPermissionMessage,getString(R.string.settings),getString(R.string.not_now)
                    )
                    confirmDialog.show()
                    return
                }
            }
        }catch (ex: Exception){
            AppLogger.logMessage("Exception","Error: "+ex.message)
        }
    }

    /**
     * Each return to the screen starts clean: no code pending, none rejected, and the camera is
     * set up again.
     */
    override fun onResume() {
        super.onResume()
        resultHandled = false
        processing = false
        rejectedQr = null
        initCameraProvider()
    }

    /**
     * Registered here and unregistered in onStop, so gallery broadcasts are handled only while the
     * activity is visible.
     */
    override fun onStart() {
        super.onStart()
        try {
        LocalBroadcastManager.getInstance(this).registerReceiver(
            galleryReceiver,
            IntentFilter("scanAndPayFromGallery")
        )
        }catch (ex: Exception){

        }
    }

    override fun onStop() {
        super.onStop()
        try {
            cameraProvider?.unbindAll()
        }catch (exception: Exception){
            AppLogger.logMessage("Exception","Error: "+exception.message)
        }
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(galleryReceiver)
    }

    /**
     * Shuts down the last analysis executor and closes both scanners, the only cleanup of those
     * objects before the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        analysisExecutor?.shutdown()
        analysisScanner?.close()
        barcodeScanner?.close()
    }
}
