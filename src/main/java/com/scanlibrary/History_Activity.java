/*
 * Lists saved scans in two tabs: images from testFolder and PDFs from DocScanPdf. initView loads
 * the image tab once. Each tab button clears the shared lists, sets isPdf and starts a getData
 * task for its folder. The task lists the folder off the UI thread, then on the UI thread replaces
 * filePaths and fileNames and installs a new MyAdapter built over them with the current isPdf.
 * Tapping an image sends a shrunken JPEG copy to DetailActivity. Tapping a PDF asks another app to
 * view it through a content URI.
 */
package com.scanlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class History_Activity extends AppCompatActivity {

    private RecyclerView recyclerViewHistory;
    private MyAdapter myAdapter;
    private Button buttonPdf, buttonJpg;
    /**
     * onPostExecute reads this flag when a task finishes, not when it starts, so the new adapter
     * takes whatever value the flag has at that moment.
     */
    private Boolean isPdf;
    private TextView tvNoHistory;

    String targetPath;
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<String> fileNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_);
        // This path has no trailing slash, so each folder name appended to it begins with "/".
        targetPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        initView();

    }

    /**
     * Appends the folder's entries to the shared lists on the calling thread. Only a folder that
     * cannot be listed shows the empty label; an empty folder does not.
     */
    public void openFiles(String dir) {
        File targetDirectory = new File(dir);
        File[] files = targetDirectory.listFiles();

        if (files != null) {
            for (File file : files) {
                filePaths.add(file.getAbsolutePath());
                fileNames.add(file.getName());
            }
        } else {
            tvNoHistory.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        buttonPdf = (Button) findViewById(R.id.buttonPdf);
        buttonJpg = (Button) findViewById(R.id.buttonJpg);
        recyclerViewHistory = (RecyclerView) findViewById(R.id.rcViewHistory);
        tvNoHistory = (TextView) findViewById(R.id.tvNoHistory);
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The lists are cleared before every load because the adapter is handed these same list
        // objects.
        filePaths.clear();
        fileNames.clear();
        // The first load is the image tab, which matches the buttons' starting state.
        isPdf = false;
        String folderPath = targetPath + "/testFolder/";
        getData gd = new getData(folderPath);
        // The task is started from the UI thread, so its onPostExecute also runs on the UI thread
        // and may touch the views.
        gd.execute();


        buttonJpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonJpg.setBackgroundResource(R.drawable.cylinder_shape);
                buttonPdf.setBackgroundResource(R.drawable.cylinder_shape_white);
                // Switching tabs clears the shared lists that the current adapter still uses, and
                // tells it, until the new task replaces that adapter.
                filePaths.clear();
                fileNames.clear();
                // myAdapter is null until the first task finishes, so the check skips the notify
                // on a very early tap.
                if (myAdapter != null) myAdapter.notifyDataSetChanged();
                isPdf = false;
                String folderPath = targetPath + "/testFolder/";
                getData gd = new getData(folderPath);
                gd.execute();


            }
        });


        buttonPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonJpg.setBackgroundResource(R.drawable.cylinder_shape_white);
                buttonPdf.setBackgroundResource(R.drawable.cylinder_shape);

                filePaths.clear();
                fileNames.clear();
                if (myAdapter != null) myAdapter.notifyDataSetChanged();

                // The flag is set before execute, so that task's onPostExecute builds an adapter
                // in PDF mode.
                isPdf = true;

                String folderPath = targetPath + "/DocScanPdf/";
                getData gd = new getData(folderPath);
                gd.execute();


            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started explicitly.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    void onImageClick(Bitmap bmp, String fileName) {

        // The bitmap is null when the row's file could not be decoded while binding.
        if (bmp == null) {
            Toast.makeText(getApplicationContext(), "Cannot open this image", Toast.LENGTH_LONG).show();
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A long side of at most 1024 pixels and quality 60 keep the byte array small enough to
        // send as an Intent extra; the detail screen receives this re-encoded copy, not the file.
        float scale = Math.min(1f, 1024f / Math.max(bmp.getWidth(), bmp.getHeight()));
        // For example, 3000×2000 gives scale = 1024/3000 ≈ 0.341, which makes it 1024×683. An
        // 800×600 image keeps scale 1 and its size. The true argument turns on filtering for
        // smoother downscaling.
        bmp = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale), Math.round(bmp.getHeight() * scale), true);
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        byte[] byteArray = stream.toByteArray();
        Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
        intent.putExtra("Image", byteArray);
        intent.putExtra("FileName", fileName);
        startActivity(intent);
    }

    void onImgPdfClick(String fileName) {

        // The path is rebuilt from the fixed PDF folder and the bare name, the same folder the PDF
        // tab lists.
        String targetPdf = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DocScanPdf/" + fileName;

        File pdfFile = new File(targetPdf);
        // A file removed since the listing ends in the "No such file" toast instead of the viewer.
        if (pdfFile.exists()) {
            Uri uri = FileProvider.getUriForFile(History_Activity.this,
                    "com.elsner.iDocScanner.provider",
                    pdfFile);
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // NO_HISTORY keeps the viewer off the back stack. The read grant lets the viewer
                // open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No app can open this PDF", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No such file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lists the folder into its own lists off the UI thread, hands them to the outer filePaths and
     * fileNames on the UI thread, and reports whether the folder could be listed.
     */
    public class getData extends AsyncTask<Void, Void, Boolean> {
        /**
         * This shadows the outer targetPath and holds the full folder path, with its trailing
         * slash.
         */
        String targetPath;
        /**
         * These lists belong to the task and are filled on the background thread, so the shared
         * lists are only replaced later, on the UI thread.
         */
        ArrayList<String> paths = new ArrayList<>(), names = new ArrayList<>();

        public getData(String targetPath) {
            this.targetPath = targetPath;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (targetPath != null) {
                File targetDirectory = new File(targetPath);
                File[] files = targetDirectory.listFiles();

                // A missing or unreadable folder lists as null; an existing but empty folder still
                // returns true and yields an empty list.
                if (files != null) {
                    for (File file : files) {
                        paths.add(file.getAbsolutePath());
                        names.add(file.getName());
                    }
                    return true;
                } else return false;

            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean listed) {
            // From here on, the outer fields point at the task's lists, and the adapter built
            // below shares them. That is why the tab buttons' clear() empties the adapter's data
            // directly.
            filePaths = paths;
            fileNames = names;
            // When listing failed, no adapter is created, and the one already attached stays, over
            // the lists the tab button cleared.
            if (listed) {
                myAdapter = new MyAdapter(History_Activity.this, isPdf, filePaths, fileNames);
                recyclerViewHistory.setAdapter(myAdapter);
            }
            // The label shows both for a folder that cannot be listed and for an empty one.
            tvNoHistory.setVisibility(filePaths.isEmpty() ? View.VISIBLE : View.GONE);
            super.onPostExecute(listed);
        }
    }


    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        private Context context;
        /**
         * This is the adapter's own copy of the tab flag, fixed when it is built and unaffected by
         * later tab switches.
         */
        private boolean isPdf = false;
        private ArrayList<String> filePaths;
        private ArrayList<String> fileNames;

        public MyAdapter(Context context, boolean isPdf, ArrayList<String> filePaths, ArrayList<String> fileNames) {
            this.context = context;
            this.isPdf = isPdf;
            this.filePaths = filePaths;
            this.fileNames = fileNames;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.custom_image, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Every row is decoded, PDF rows included, although the bitmap is only used in the
            // image branch.
            final Bitmap bitmap = decodeBitmap(filePaths.get(position));
            final String fileName = fileNames.get(position);


            if (!isPdf) {

                // Glide is handed the bitmap that was already decoded, not the file path.
                Glide.with(context).load(bitmap).into(holder.imageView);
                // The loop leaves the last piece as the text. For "scan1.jpg", split returns the
                // single piece "scan1", because trailing empty strings are dropped.
                for (String s : fileName.split(".jpg"))
                    holder.textViewName.setText(s);

                holder.textViewName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImageClick(bitmap, fileName);
                    }
                });

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImageClick(bitmap, fileName);

                    }
                });

            } else {


                for (String s : fileName.split(".pdf"))
                    holder.textViewName.setText(s);
                // The icon's layout params are set to 150 pixels square, changed in place.
                holder.imageView.getLayoutParams().height = 150;
                holder.imageView.getLayoutParams().width = 150;

                holder.imageView.setImageResource(R.drawable.pdf);

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onImgPdfClick(fileName);

                    }
                });

                holder.textViewName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImgPdfClick(fileName);
                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        /**
         * Decodes the whole file at full resolution with no sampling. The result is null when the
         * file is not a decodable image.
         */
        public Bitmap decodeBitmap(String filePath) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, bitmapOptions);
        }

        public class MyHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView textViewName;

            public MyHolder(View itemView) {
                super(itemView);
                // Both views are looked up once when the holder is created and reused on every
                // bind.
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            }
        }
    }
}
