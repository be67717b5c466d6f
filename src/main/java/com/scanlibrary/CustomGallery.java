/*
 * Shows each file in the testFolder directory on external storage as an image in a two-column
 * staggered grid. onCreate sets the layout and has initView build the RecyclerView and its
 * adapter. It then lists the folder and appends each absolute path to the adapter. Each cell that
 * gets bound decodes its file at full size into its ImageView.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class CustomGallery extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gallery);

        // initView has to run before the listing loop, because myAdapter stays null until initView
        // creates it.
        initView();

        String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/testFolder/";
        File targetDirectory = new File(targetPath);
        File[] files = targetDirectory.listFiles();
        // listFiles() returns null when the folder does not exist yet
        if (files != null) {
            for (File file : files) {
                // No notify call follows these adds, since the list is filled inside onCreate,
                // before the grid first reads the item count.
                myAdapter.add(file.getAbsolutePath());
            }
        }


    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcView);
        // The grid has two spans and scrolls vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        myAdapter = new MyAdapter(this);
        recyclerView.setAdapter(myAdapter);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        /**
         * These paths are kept in listing order, and a cell's adapter position is its index in
         * this list.
         */
        private ArrayList<String> filePaths = new ArrayList<>();
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        public void add(String filePath) {
            filePaths.add(filePath);
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.custom_image, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // The file is decoded on the UI thread each time a cell binds. A file that cannot be
            // decoded gives null, which leaves the ImageView empty.
            Bitmap bitmap = decodeBitmap(filePaths.get(position));
            holder.imageView.setImageBitmap(bitmap);
        }

        public Bitmap decodeBitmap(String filePath){
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds false, decodeFile returns the pixels and not just the size.
            // No inSampleSize is set, so the bitmap is full resolution.
            bitmapOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, bitmapOptions);
        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        protected class MyHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;

            public MyHolder(View itemView) {
                super(itemView);

                // The ImageView is looked up once per holder and reused on every bind.
                imageView = (ImageView) itemView.findViewById(R.id.imageView);

            }

        }

    }
}
