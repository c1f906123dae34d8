package apps.driefcase.com.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.R;

/**
 * Stands in for the document scanner/editor screen. Shows the image named by the "image-path"
 * extra; Done returns that same path under "image-path" with RESULT_OK, back cancels.
 */
public class ScanActivity extends AppCompatActivity
{
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        imagePath = getIntent().getStringExtra("image-path");
        if (imagePath != null)
        {
            ((ImageView) findViewById(R.id.scanImage)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        ((Button) findViewById(R.id.scanDone)).setOnClickListener(v ->
        {
            Intent result = new Intent();
            result.putExtra("image-path", imagePath);
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
