/*
 * onCreate first works out how many photos may still be picked. It then reads every image path
 * from MediaStore into photos and sets the grid adapter, which reads photos and selected from the
 * activity on each bind. Each grid tap toggles a path in selected, and the tap is refused once the
 * limit is reached; after a toggle the grid and the counter are redrawn. Finish returns selected
 * in the order the photos were picked. Cancel finishes without calling setResult, so the caller
 * sees RESULT_CANCELED.
 */
package com.sysavex.doctor.ui.discussions.camera.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.discussions.camera.camera.CameraActivity;
import com.sysavex.doctor.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's photos (MediaStore, newest first) and lets the user pick some. The camera
 * passes the photos it already holds ("photo_finish") and its limit (MAX_TAKEPHOTO), so at most
 * the difference can be picked. "Finish" answers RESULT_ALBUM with the picked file paths as a
 * String[] under "RESULT_ALBUM"; back answers nothing.
 */
public class AlbumActivity extends Activity implements OnClickListener, AdapterView.OnItemClickListener {

    private GridView gridView;
    private TextView tv_finish;
    private List<String> photos = new ArrayList<String>();
    /**
     * Holds paths in the order they were picked, which is also the order of the result array.
     */
    private List<String> selected = new ArrayList<String>();
    private int maxSelect;
    private AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        int photoFinish = getIntent().getIntExtra("photo_finish", 0);
        int maxTakePhoto = getIntent().getIntExtra(CameraActivity.MAX_TAKEPHOTO, 10);
        // If the camera holds 3 photos and its limit is 10, this gives 7; with neither extra
        // present it is 10 - 0 = 10. If photo_finish exceeds the limit, the value is negative, and
        // onItemClick then refuses every new pick.
        maxSelect = maxTakePhoto - photoFinish;

        gridView = (GridView) findViewById(R.id.id_gridView);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        // Photos are loaded before the adapter is set, so the grid's first layout already sees
        // every photo without a notifyDataSetChanged.
        loadPhotos();
        adapter = new AlbumAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        showSelectedCount();
    }

    private void loadPhotos() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // The resolver answers null when no media provider is there.
        if (cursor == null) {
            return;
        }
        try {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // Rows with a null DATA path are skipped rather than shown as empty cells.
                if (path != null) {
                    photos.add(path);
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if the column lookup throws.
            cursor.close();
        }
    }

    private void showSelectedCount() {
        tv_finish.setText("完成(" + selected.size() + "/" + maxSelect + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position);
        // A path already picked is unpicked, and this works even at the limit. Because selection
        // is kept by path, not by position, two grid cells with the same path would share one
        // checked state.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxSelect) {
            // The refusal returns before the redraw, since nothing changed.
            UIUtils.toast("最多只能选择" + maxSelect + "张图片");
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        showSelectedCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                Intent data = new Intent();
                // toArray fills and returns an array of the right size. With nothing picked, the
                // array is empty, not null.
                data.putExtra("RESULT_ALBUM", selected.toArray(new String[selected.size()]));
                setResult(CameraActivity.RESULT_ALBUM, data);
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private class AlbumAdapter extends BaseAdapter {
        private ImageLoader imageLoader = ImageLoadHelper.getImageLoader();
        private DisplayImageOptions options = ImageLoadHelper.createCustomImageOptions(R.drawable.pictures_no);

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.item_album, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
                holder.select = (CheckBox) convertView.findViewById(R.id.id_item_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = photos.get(position);
            imageLoader.displayImage(ImageLoadHelper.packSDCardFileName(path), holder.image, options);
            // The check box only mirrors selected. Taps reach onItemClick through the grid, and
            // the redraw after each toggle updates the box.
            holder.select.setChecked(selected.contains(path));
            return convertView;
        }
    }

    /**
     * The holder is stored in each cell's tag by AlbumAdapter and read back when the cell is
     * reused.
     */
    private static class ViewHolder {
        ImageView image;
        CheckBox select;
    }
}
