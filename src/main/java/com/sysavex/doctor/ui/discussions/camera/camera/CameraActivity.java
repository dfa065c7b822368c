/*
 * Runs a full-screen custom camera screen that collects a list of photos and hands it back to the
 * calling activity. The camera view calls back after each shot, and the current shot becomes the
 * previewed photoInfo. "Next" or "Finish" moves that shot into photoInfos, and "Retake" drops it.
 * The album can also add paths to the list. Every exit goes through selectImagesFinish, which
 * returns the list under "images" or reports that nothing was chosen.
 */
package com.sysavex.doctor.ui.discussions.camera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.Config;
import com.sysavex.doctor.R;
import com.sysavex.doctor.model.PhotoInfo;
import com.sysavex.doctor.ui.discover.CustomDialog;
import com.sysavex.doctor.ui.discussions.camera.album.AlbumActivity;
import com.sysavex.doctor.utils.VibratorUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 自定义相机点击摄影
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements OnClickListener {

    /**
     * Result codes for the caller: 1 comes with an "images" extra holding at least one photo, and
     * 2 means the list was empty.
     */
    public static final int RESULT_CODE_SELECT_IMAGE = 1;
    public static final int RESULT_CODE_NO_SELECT_IMAGE = 2;
    /**
     * Intent extra key for the photo limit. It is read in onCreate, defaulting to 10, and passed
     * on to the album screen.
     */
    public static final String MAX_TAKEPHOTO = "MAX_TAKEPHOTO";
    private ImageView btn_paizhao;
    private ImageView btn_flash;
    private ImageView btn_cancel;
    private TextView btn_rephotograph;
    private ImageView btn_album;
    private TextView btn_finish;
    private TextView btn_next_pic; // 下一张照片

    private CustomCameraView cameraView = null;
    private boolean isFlashOn = false;

    private ImageView iv_preImg; // 拍照后的图片预览

    private File photo_file; // 拍照后的文件
    /**
     * The shot shown in the preview. It is null before the first shot and after a retake, and it
     * is not part of photoInfos until "next" or "finish" adds it.
     */
    private PhotoInfo photoInfo;
    /**
     * Photos kept so far, in the order they were added; the contains checks stop the same
     * previewed shot from being added twice.
     */
    private ArrayList<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
    // 照片保存的文件夹
    public static final String CUSTOMECAMERA_PHOTO_PATH = "picture/";
    private File folder;
    private int max_tacke_photo;

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);

        // Views must be bound before cameraView is used on the following lines, because the fields
        // stay null until findViewById runs.
        initView();
        // 指定照相存放的文件夹
        folder = new File(Config.CACHE_DIR + CUSTOMECAMERA_PHOTO_PATH);
        //初始化图片保存路径
        cameraView.setImageSaveFile(folder);

        // Defaults to 10 when the caller passes no limit.
        this.max_tacke_photo = getIntent().getIntExtra(MAX_TAKEPHOTO,10);

        cameraView.setOnTakePictureInfo(new CustomCameraView.OnTakePictureInfo() {

            @Override
            public void onTakePictureInofo(boolean _success, File _file) {
                // After each capture the phone vibrates for 100 ms, the file is wrapped in
                // photoInfo and shown for review, and "finish" becomes visible so a single shot
                // can be returned at once.
                VibratorUtil.Vibrate(CameraActivity.this, 100L);
                photo_file = _file;
                photoInfo = new PhotoInfo(_success,photo_file.toString());
                startPreImageView();
                btn_finish.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_shanguangdeng://闪光灯
                // Each tap flips the flag, then the icon and the camera's flash setting follow the
                // new value.
                if (isFlashOn) {
                    isFlashOn = false;
                    btn_flash.setImageResource(R.drawable.btn_flash_off);
                    cameraView.setFlashOn(isFlashOn);
                } else {
                    isFlashOn = true;
                    btn_flash.setImageResource(R.drawable.btn_flash_on);
                    cameraView.setFlashOn(isFlashOn);
                }
                break;
            case R.id.btn_cancel://退出
                selectImagesFinish();
                break;
            case R.id.btn_album://打开相册
                Intent itJumpToAlbum = new Intent(CameraActivity.this, AlbumActivity.class);
                // The album receives how many photos are already kept and the overall limit.
                itJumpToAlbum.putExtra("photo_finish", photoInfos.size());
                itJumpToAlbum.putExtra(MAX_TAKEPHOTO,max_tacke_photo);
                startActivityForResult(itJumpToAlbum, REQUEST_ALBUM);
                break;
            case R.id.btn_rephotograph://重拍
                rephotograph();
                break;
            case R.id.btn_showcamera://拍照
                // The count covers kept photos only. With a limit of 10 and 10 kept, a dialog
                // appears instead of a capture. The capture button is hidden during preview, so no
                // unkept shot is pending here.
                if (photoInfos.size() >= max_tacke_photo){
                    CustomDialog dialog = new CustomDialog(CameraActivity.this);
                    dialog.setMessage("最多上传十张图片");
                    dialog.setMakeSureButton("我知道了",null);
                    dialog.show();
                }else {
                    cameraView.takePicture();
                }

                break;
            case R.id.btn_next_pic://下一张(把当前图片加入列表)
                // This is reached only from the preview, where photoInfo has just been set by the
                // capture callback.
                if (!photoInfos.contains(photoInfo)) {
                    photoInfos.add(photoInfo);
                }
                btn_cancel.setVisibility(View.GONE);
                stopPreImageView();
                // The label shows the kept count, for example "完成(3)" after three photos.
                btn_finish.setText("完成(" + photoInfos.size() + ")");
                break;
            case R.id.tv_finish://完成(判断是否把当前图片添加进去)
                // The previewed shot, if any, is kept before returning, so a photo still on screen
                // is not lost.
                if (photoInfo != null && !photoInfos.contains(photoInfo))
                    photoInfos.add(photoInfo);
                selectImagesFinish();
                break;
        }
    }

    // 重拍
    private void rephotograph() {
        // Retaking discards the current shot. "Finish" is hidden only when nothing is kept, since
        // it would then return no photos.
        stopPreImageView();
        if (photoInfos.size() == 0)
            btn_finish.setVisibility(View.GONE);
        photoInfo = null;
    }

    /**
     * Request code for the album. The album must answer with 12 and a string array extra named
     * "RESULT_ALBUM".
     */
    public static final int REQUEST_ALBUM = 11;
    public static final int RESULT_ALBUM = 12;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ALBUM:
                switch (resultCode) {
                    case RESULT_ALBUM:
                        if (data != null) {
                            // Each returned path is appended as a successful PhotoInfo, and the
                            // screen closes at once with camera and album photos combined. Any
                            // other result code leaves the user on the camera.
                            String[] result_album = data.getStringArrayExtra("RESULT_ALBUM");
                            for (int i = 0; i < result_album.length; i++) {
                                photoInfos.add(new PhotoInfo(true,result_album[i]));
                            }
                            selectImagesFinish();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * The single exit path: the result code depends only on whether the list is empty.
     */
    private void selectImagesFinish() {
        Intent intent = new Intent();
        if (photoInfos != null && photoInfos.size() > 0) {
            intent.putExtra("images", photoInfos);
            setResult(RESULT_CODE_SELECT_IMAGE, intent);
        } else {
            setResult(RESULT_CODE_NO_SELECT_IMAGE);// 没有拍照或选择相册
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns the kept photos instead of cancelling.
        selectImagesFinish();
    }

    /**
     * 加载本地图片
     */
    public Bitmap getLoacalBitmap(String url) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // BitmapFactory treats any inSampleSize of 1 or less as 1, so the file is decoded at full
        // size.
        opts.inSampleSize = 0;
        return BitmapFactory.decodeFile(url, opts);
    }

    // 开始进行图片的预览(拍摄完毕后)
    public void startPreImageView() {
        // Relies on photo_file having been set by the capture callback.
        iv_preImg.setImageBitmap(getLoacalBitmap(photo_file.toString()));
        iv_preImg.setVisibility(View.VISIBLE);
        btn_next_pic.setVisibility(View.VISIBLE);
        btn_rephotograph.setVisibility(View.VISIBLE);
        // 预览时隐藏
        btn_paizhao.setVisibility(View.GONE);
        btn_album.setVisibility(View.GONE);
        btn_flash.setVisibility(View.GONE);
    }

    // 结束图片的预览(继续拍摄)
    public void stopPreImageView() {
        iv_preImg.setVisibility(View.GONE);
        btn_next_pic.setVisibility(View.GONE);
        btn_rephotograph.setVisibility(View.GONE);

        btn_paizhao.setVisibility(View.VISIBLE);
        btn_album.setVisibility(View.VISIBLE);
        btn_flash.setVisibility(View.VISIBLE);
    }

    private void initView() {
        cameraView = (CustomCameraView) findViewById(R.id.cc_camera);
        btn_paizhao = (ImageView) findViewById(R.id.btn_showcamera);
        btn_flash = (ImageView) findViewById(R.id.btn_shanguangdeng);
        btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
        btn_album = (ImageView) findViewById(R.id.btn_album);

        btn_finish = (TextView) findViewById(R.id.tv_finish);

        iv_preImg = (ImageView) findViewById(R.id.iv_preImg);
        btn_next_pic = (TextView) findViewById(R.id.btn_next_pic);
        btn_rephotograph = (TextView) findViewById(R.id.btn_rephotograph);
        // All seven controls share onClick, which tells them apart by view id.
        btn_next_pic.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_rephotograph.setOnClickListener(this);
        btn_paizhao.setOnClickListener(this);
        btn_flash.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_album.setOnClickListener(this);
    }
}
