/*
 * Shows the home screen: a carousel of three bundled ad images that advances on a timer or by
 * swipe, a row of dots marking the image on show, and one recommended product. The product's name
 * and rate digits come from a locally cached JSON file or, when none is cached, from a background
 * network fetch. The timer thread only posts message 0 to photoHandler, which moves the flipper on
 * the UI side and then updates the dots through changePointView. onResume builds the carousel
 * once, while mTimer is still null, and onDestroy cancels the timer. A tap on the detail button
 * opens the product detail screen with the id loaded alongside the rate.
 */
package com.dorronor.ddlc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.MoneyFragmentDetail;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.util.FileIOUtil;
import com.dorronor.ddlc.util.SocketUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 Fragment：广告图片轮播与推荐产品
 */

@SuppressLint("HandlerLeak")
public class MainFragment extends Fragment implements View.OnClickListener{

	public Context context;
	private View rootView;
	private TextView titleText;
	private Button number1;
	private Button number2;
	private Button number3;
	private FileIOUtil fileUtil;
	
	private Timer mTimer;
	private TimerTask photoTask;
	private RelativeLayout loadingContainer;
	private ViewFlipper photosFlipper;
	LinearLayout pointLinear;
	/**
	 * Slide animations: 0 and 1 are the in and out pair for moving forward, 2 and 3 for moving
	 * back. showNextPhoto and showPreviousPhoto swap the right pair in before each flip.
	 */
	private Animation[] animations = new Animation[4];
	public Integer[] adImages = { R.drawable.ad1, R.drawable.ad2,
			R.drawable.ad3 };
	private float mStartX = 0;
	private float mEndX = 0;
	private Button lookDetailImage;
	/**
	 * Index of the dot currently drawn as highlighted; changePointView dims this one before
	 * lighting the new one, and onResume resets it to 0 before rebuilding the dots.
	 */
	private int positon = 0;
	/**
	 * Product id sent to the detail screen; it stays null until the cached file or the network
	 * reply supplies one, and while null the detail button does nothing.
	 */
	private String rateId = null;
	public boolean isExit = false;
	
	/**
	 * 图片轮播
	 */
	private Handler photoHandler = new Handler() {
		// Runs on the thread whose Looper the no-argument Handler bound to, so the timer thread
		// never touches views itself; 0 is the only code sent, by the TimerTask in startPhotoShow.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showNextPhoto();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate only once; later calls reuse the same view tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mainfragment_view, null);
		}
		// A reused view may still sit in its previous container, and adding a view that already
		// has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// init runs on every call, so listeners, animations and product text are set up again each
		// time the view is handed out.
		init(rootView);
		return rootView;
	}
	
	private void init(View view){
		context = getActivity();
		fileUtil = new FileIOUtil(getActivity());
		titleText = (TextView) view.findViewById(R.id.titleText);
		number1 = (Button) view.findViewById(R.id.number1);
		number2 = (Button) view.findViewById(R.id.number2);
		number3 = (Button) view.findViewById(R.id.number3);
		photosFlipper = (ViewFlipper) view.findViewById(R.id.photo_flipper);
		loadingContainer = (RelativeLayout) view
				.findViewById(R.id.photo_load_layout);
		lookDetailImage = (Button) view.findViewById(R.id.lookDetailImage);
		lookDetailImage.setOnClickListener(this);

		animations[0] = AnimationUtils.loadAnimation(getActivity(),
				R.anim.ad_next_in);
		animations[1] = AnimationUtils.loadAnimation(getActivity(),
				R.anim.ad_next_out);
		animations[2] = AnimationUtils.loadAnimation(getActivity(),
				R.anim.ad_previous_in);
		animations[3] = AnimationUtils.loadAnimation(getActivity(),
				R.anim.ad_previous_out);
		photosFlipper.setInAnimation(animations[0]);
		photosFlipper.setOutAnimation(animations[1]);
		/**
		 * 左右切换手动设置
		 */
		photosFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press stops the automatic advance; a cancelled Timer cannot be
					// rescheduled, so ACTION_UP builds a fresh one through startPhotoShow.
					photoTask.cancel();
					mTimer.purge();
					mTimer.cancel();
					mStartX = event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					startPhotoShow();
					mEndX = event.getRawX();
					// The swipe needs more than 50 pixels of horizontal travel: down at 300 and up
					// at 400 gives +100 and goes back one image, up at 200 gives -100 and goes
					// forward, and anything from -50 to 50 leaves the image as it is.
					if (mEndX - mStartX > 50) {
						showPreviousPhoto();
					} else if (mEndX - mStartX < -50) {
						showNextPhoto();
					} else {
						float moveLong = Math.abs(mEndX - mStartX);
					}
					break;
				}
				// Returning true keeps the flipper receiving the rest of the gesture, including
				// the ACTION_UP that reads the end point.
				return true;
			}
		});
		
		// A cached first-data file is used as is and skips the network; GetFirstData is started
		// only when loading returns null.
		String dataJsonStr = fileUtil.loadLocalFile(getString(R.string.app_first_data));
		if (dataJsonStr != null) {
			try {
				JSONObject jsonObject = (JSONObject) new JSONArray(dataJsonStr).get(0);
				if (jsonObject.has("id")) {
					this.rateId = jsonObject.getString("id");
				}
				if (jsonObject.has("name")) {
					titleText.setText(jsonObject.getString("name"));
				}
				// getString throws when maxRate is absent, which lands in the catch after id and
				// name have already been applied.
				String rateStr = jsonObject.getString("maxRate");
				// Only strings longer than three characters are split, and the character at index
				// 1 is skipped, so "9.85" shows 9, 8 and 5 on the three buttons.
				if (!"".equals(rateStr)&&rateStr.length()>3) {
					number1.setText(rateStr.substring(0, 1));
					number2.setText(rateStr.substring(2, 3));
					number3.setText(rateStr.substring(3, 4));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			new GetFirstData().execute((Void)null);
		}
	}

	private void showAd() {
		// Clearing first lets a rebuild replace the images instead of appending another set.
		photosFlipper.removeAllViews();
		for (int i = 0; i < adImages.length; i++) {
			ImageView imageview = new ImageView(getActivity());
			imageview.setBackgroundResource(adImages[i]);
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photosFlipper.addView(imageview);
		}
		photosFlipper.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);
		// 填入点
		final LinearLayout pointLinear = (LinearLayout) rootView
				.findViewById(R.id.gallery_point_linear);
		pointLinear.removeAllViews();
		// Three dots, one for each entry in adImages, with the first lit to match the flipper
		// showing child 0.
		for (int i = 0; i < 3; i++) {
			ImageView img = new ImageView(getActivity());
			if (i == 0) {
				img.setImageResource(R.drawable.point_up);
			} else {
				img.setImageResource(R.drawable.point_down);
			}
			img.setPadding(10, 0, 10, 0);
			pointLinear.addView(img);
		}
		// Starting the timer here sets mTimer, which stops onResume from rebuilding the carousel
		// on later resumes.
		startPhotoShow();
	}
	
	private void startPhotoShow() {
		photoTask = new TimerTask() {
			@Override
			public void run() {
				photoHandler.sendEmptyMessage(0);
			}
		};
		mTimer = new Timer();
		// The first advance comes after 2 seconds, then one every 3 seconds at a fixed rate.
		mTimer.scheduleAtFixedRate(photoTask, 2 * 1000, 3 * 1000);
	}
	
	private void showNextPhoto() {
		photosFlipper.setInAnimation(animations[0]);
		photosFlipper.setOutAnimation(animations[1]);
		photosFlipper.showNext();
		// getDisplayedChild is read after showNext, so the dot follows the image now shown,
		// including the wrap from the last image back to 0.
		changePointView(photosFlipper.getDisplayedChild());
	}
	
	private void showPreviousPhoto() {
		photosFlipper.setInAnimation(animations[2]);
		photosFlipper.setOutAnimation(animations[3]);
		photosFlipper.showPrevious();
		changePointView(photosFlipper.getDisplayedChild());
	}
	
	public void changePointView(int cur) {
		
		pointLinear = (LinearLayout) rootView
				.findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);
		// If either index has no dot, nothing changes and positon keeps its old value.
		if (view == null || curView == null) {
			return;
		}

		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;

		pointView.setImageResource(R.drawable.point_down);
		curPointView.setImageResource(R.drawable.point_up);
		positon = cur;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lookDetailImage:
			if (rateId != null) {
				Intent intent = new Intent(getActivity(),MoneyFragmentDetail.class);
				intent.putExtra("id", rateId);
				startActivity(intent);
			}
			break;

  		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mTimer == null) {
			positon = 0;
			showAd();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isExit = true;
		// The carousel stops with the fragment.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	class GetFirstData extends AsyncTask<Void, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Fetches the recommended product off the UI thread; the reply is handled in
			// onPostExecute on the UI thread.
			String result = SocketUtil.getDataFromUrlString("getRecommandentProduct", "");
			return result;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// A null or empty reply leaves the title, digits and rateId as they were; a non-empty
			// one is parsed the same way as the cached file in init.
			if (response!=null&&response.length()>0) {
				try {
					JSONObject jsonObject = (JSONObject) new JSONArray(response).get(0);
					if (jsonObject.has("id")) {
						rateId = jsonObject.getString("id");
					}
					if (jsonObject.has("name")) {
						titleText.setText(jsonObject.getString("name"));
					}
					String rateStr = jsonObject.getString("maxRate");
					if (!"".equals(rateStr)&&rateStr.length()>3) {
						number1.setText(rateStr.substring(0, 1));
						number2.setText(rateStr.substring(2, 3));
						number3.setText(rateStr.substring(3, 4));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
}
