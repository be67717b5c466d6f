/*
 * Shows an image that arrives as encoded bytes in the launching Intent, and lets the user share or
 * delete the matching file in testFolder. onCreate calls initView first, which finds the views and
 * also sets targetPath. The two click listeners later join targetPath with the "FileName" extra to
 * locate the file, so that extra must be a bare name inside that folder. A successful delete opens
 * the history screen.
 */
package com.scanlibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class DetailActivity extends AppCompatActivity {

    ImageView imageView;
    Button buttonDelete, buttonShare;
    Intent intent;
    Bitmap bitmap;
    String targetPath, fileName;
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        initView();

        // "Image" should hold encoded image bytes, such as the JPEG that
        // History_Activity.onImageClick sends. The picture shown here is that copy and not the
        // file on disk.
        byte[] byteArray = getIntent().getByteArrayExtra("Image");
        fileName = getIntent().getStringExtra("FileName");
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        imageView.setImageBitmap(bitmap);


        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                File file = new File(targetPath + fileName);
                // FileProvider turns the file path into a content URI under this authority, so the
                // app the user picks can read the file. The authority has to match a provider the
                // app declares.
                Uri uri = FileProvider.getUriForFile(DetailActivity.this,
                        "com.elsner.iDocScanner.provider",
                        file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(intent, "Share Image!"));

            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens when the file is already gone or cannot be deleted.
                filePath = targetPath + fileName;
                File file = new File(filePath);
                // Both checks must pass before the toast and the screen change run. exists() comes
                // first, so delete() is only tried on a file that is present.
                if (file.exists() && file.delete()) {
                    Toast.makeText(getApplicationContext(), "Image deleted ", Toast.LENGTH_LONG).show();
                    // The shown image is cleared before the history screen starts, and that screen
                    // lists the folder without this file.
                    imageView.setImageBitmap(null);
                    startActivity(new Intent(getApplicationContext(), History_Activity.class));

                }

            }
        });

    }

    private void initView() {

        imageView = (ImageView) findViewById(R.id.imageView);
        buttonDelete = (Button) findViewById(R.id.btnDelete);
        buttonShare = (Button) findViewById(R.id.btnShare);
        // The trailing slash lets a bare file name be appended directly. This is the same folder
        // that CustomGallery and the image tab of History_Activity read.
        targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/testFolder/";

    }
}
