package apps.driefcase.com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import apps.driefcase.com.R;

/**
 * Shows a captured image before it joins the upload list (CameraViewActivity, request code 3).
 * Rotate turns it a quarter turn and writes it back to its file; Done returns the file under
 * "image-path"; Back returns nothing.
 */
public class ScanActivity extends AppBaseAppCompatActivity {

    private String imagePath;
    private Bitmap image;
    private ImageView scanImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        scanImage = findViewById(R.id.scanImage);
        imagePath = getIntent().getStringExtra("image-path");
        if (imagePath != null) {
            image = BitmapFactory.decodeFile(imagePath);
        }
        if (image == null && getIntent().getStringExtra("imageUri") != null) {
            scanImage.setImageURI(Uri.parse(getIntent().getStringExtra("imageUri")));
        } else {
            scanImage.setImageBitmap(image);
        }

        Button rotate = findViewById(R.id.scanRotate);
        rotate.setOnClickListener(v -> rotateImage());
        Button done = findViewById(R.id.scanDone);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
            finish();
        });
        Button back = findViewById(R.id.scanBack);
        back.setOnClickListener(v -> finish());
    }

    private void rotateImage() {
        if (image == null || imagePath == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        try (FileOutputStream out = new FileOutputStream(new File(imagePath))) {
            image.compress(imagePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scanImage.setImageBitmap(image);
    }
}
