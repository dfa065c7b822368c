/*
 * Compose screen for a new discussion post with a title, a description and up to MAX_TAKEPHOTO
 * images. Picked images arrive from CameraActivity and are appended to datas, while
 * PostImageDetailActivity returns the paths still kept after a delete and datas is rebuilt from
 * them; each change is handed to the grid's adapter again. Send first checks the title length and
 * every image file's size, then calls sendPost, and only from its success calls uploadPostImage
 * with the string sendPost returned and the held images. When the upload succeeds the screen sets
 * RESULT_SEND_SUCCESS for its caller and finishes.
 */
package com.sysavex.doctor.ui.discussions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.widget.SystemBarTintManager;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.DiscussionsController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.PhotoInfo;
import com.sysavex.doctor.model.PostImage;
import com.sysavex.doctor.ui.discussions.adapter.PostImageAdapter;
import com.sysavex.doctor.ui.discussions.camera.camera.CameraActivity;
import com.sysavex.doctor.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostedActivity extends Activity implements PostImageAdapter.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Cap on images per post; onAddClick passes the camera what is left of it.
	 */
	public static final int MAX_TAKEPHOTO = 10;
	public static final int REQUEST_CODE_TAKE_PHOTO = 1;
	public static final int REQUEST_SEND_POSTED = 3;
	public static final int REQUEST_SHOW_IMAGE_DETAIL = 2;
	/**
	 * Result code handed back to the caller once post and images are both sent.
	 */
	public static final int RESULT_SEND_SUCCESS = 4;

	private DiscussionsController discussionsController = DiscussionsController
			.getInstance();
	private List<PhotoInfo> photoInfos;
	private EditText ed_title;
	private EditText ed_description;
	private GridView gv_post_image;
	private ScrollView parentScrollerView;
	private PostImageAdapter postImageAdapter;
	private ArrayList<PostImage> datas;
	private TextView tv_send;
	private ImageView iv_back;
	private InnerScollerView innerScrollerView;
	/**
	 * 1-based positions of images found too large by the last CheckImageSize run, read by the send
	 * handler to build its message.
	 */
	private List<Integer> outSizeImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posted);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.center);
		}
		parentScrollerView = (ScrollView) findViewById(R.id.parentScrollerView);
		innerScrollerView = (InnerScollerView) findViewById(R.id.innerScrollerView);
		innerScrollerView.setParentScrollView(parentScrollerView);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.btn_title_back);
		iv_back.setOnClickListener(this);

		gv_post_image = (GridView) findViewById(R.id.gv_post_image);
		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_description = (EditText) findViewById(R.id.ed_description);

		// Holds local file paths of the images in grid order; its size decides how many more
		// photos may be taken.
		datas = new ArrayList<PostImage>();
		postImageAdapter = new PostImageAdapter(this);
		postImageAdapter.setOnItemClickListener(this);
		postImageAdapter.setData(datas);
		gv_post_image.setAdapter(postImageAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			// Photos were chosen. They are appended to the images already held.
			if (resultCode == CameraActivity.RESULT_CODE_SELECT_IMAGE) {
				// Only each PhotoInfo's localFullFileName is kept, as the image path.
				photoInfos = (ArrayList<PhotoInfo>) data
						.getSerializableExtra("images");
				for (PhotoInfo photoInfo : photoInfos) {
					PostImage postImage = new PostImage(0);
					postImage.img = photoInfo.localFullFileName;
					datas.add(postImage);
				}
				postImageAdapter.setData(datas);
			}
		} else if (requestCode == REQUEST_SHOW_IMAGE_DETAIL) {
			if (resultCode == PostImageDetailActivity.RESULT_CODE_DELETE) {
				// The detail screen was handed every path in onImageClick, so the list it returns
				// is the full set left after its deletions and replaces datas outright.
				datas.clear();
				List<String> stringList = data
						.getStringArrayListExtra("postImages");
				for (String str : stringList) {
					PostImage postImage = new PostImage(0);
					postImage.img = str;
					datas.add(postImage);
				}
				postImageAdapter.setData(datas);
			}
		}
	}

	@Override
	public void onAddClick() {
		Intent itJumpToCamera = new Intent(this, CameraActivity.class);
		// Example: with 3 images held, the camera may take 7 more.
		itJumpToCamera.putExtra("MAX_TAKEPHOTO", MAX_TAKEPHOTO - datas.size());
		startActivityForResult(itJumpToCamera, REQUEST_CODE_TAKE_PHOTO);
	}

	@Override
	public void onImageClick(int position) {
		Intent intent = new Intent(this, PostImageDetailActivity.class);
		ArrayList<String> postImages = new ArrayList<String>();

		for (PostImage postImage : datas) {
			postImages.add(postImage.img);
		}

		intent.putStringArrayListExtra("postImages", postImages);
		intent.putExtra("currentIndex", position);
		startActivityForResult(intent, REQUEST_SHOW_IMAGE_DETAIL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.tv_send:
			String title = ed_title.getText().toString();
			String description = ed_description.getText().toString();

			// A title of more than 40 UTF-16 chars stops the send with a toast, and nothing is
			// posted.
			if (title.length() > 40) {
				UIUtils.toast("标题限制为40字以内");
				break;
			}

			if (!CheckImageSize()) {
				// CheckImageSize returns false only after adding at least one position, so the
				// message always ends in a separator that deleteCharAt then drops; e.g. images 2
				// and 5 too large give the positions 2 and 5 joined by one separator.
				StringBuilder sb = new StringBuilder();
				sb.append("第");
				for (Integer index : outSizeImages) {
					sb.append(index + "、");
				}

				sb.deleteCharAt(sb.length() - 1);

				sb.append("张图片大于2M，请删除后重新上传");
				UIUtils.toast(sb.toString());
				break;
			}

			// Images are uploaded only after the post text succeeds, using its result, so a failed
			// sendPost uploads nothing.
			discussionsController.sendPost(title, description,
					new TaskListener<String>() {
						@Override
						public void onTaskStart() {

						}

						@Override
						public void onTaskSuccess(String result) {
							discussionsController.uploadPostImage(result,
									datas, new TaskListener<String>() {
										// Made in onTaskStart; the dismiss calls in the success
										// and failure callbacks use this instance.
										ProgressDialog dialog;

										@Override
										public void onTaskStart() {
											dialog = ProgressDialog.show(
													PostedActivity.this, "",
													"正在上传中");
										}

										@Override
										public void onTaskSuccess(String message) {
											UIUtils.toast(message);
											dialog.dismiss();
											PostedActivity.this
													.setResult(RESULT_SEND_SUCCESS);
											PostedActivity.this.finish();
										}

										@Override
										public void onTaskFaild(int errorCode,
												String reason) {
											// On a failed upload the dialog closes but the screen
											// stays open with its inputs.
											UIUtils.toast(reason);
											dialog.dismiss();
										}

										@Override
										public void onTaskFinish() {

										}
									});
						}

						@Override
						public void onTaskFaild(int errorCode, String reason) {
							UIUtils.toast(reason);
						}

						@Override
						public void onTaskFinish() {

						}
					});
			break;
		}
	}

	/**
	 * Collects the 1-based position of every image whose file is at least 2 MB into a fresh
	 * outSizeImages and returns false if any was found.
	 */
	private boolean CheckImageSize() {
		boolean result = true;
		outSizeImages = new ArrayList<Integer>();
		int m = 1024 * 1024;
		int i = 1;

		for (PostImage postImage : datas) {
			File file = new File(postImage.img);
			// The limit is 2 * 1048576 = 2097152 bytes and is inclusive, so a file of exactly that
			// size is rejected; File.length() gives 0 for a path with no file, which passes.
			if (file.length() >= (2 * m)) {
				outSizeImages.add(i);
				result = false;
			}

			i++;
		}

		return result;
	}
}
