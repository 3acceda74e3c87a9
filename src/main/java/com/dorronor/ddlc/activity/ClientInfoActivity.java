/*
 * Lets the signed-in user view and edit their customer profile. On creation it loads the stored
 * profile in the background and fills the form, and the submit button sends the edited fields
 * back. Sex is picked from a bottom popup holding a wheel, and the ID expiry date from a separate
 * time popup whose callback writes into the date field. Before submitting, a non-empty ID number
 * must pass IDcard.validatePersonalId and the parity of its second-to-last digit must match the
 * chosen sex. Both server calls share one progress dialog and are keyed on the account stored in
 * preferences.
 */
package com.dorronor.ddlc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.ClientInfoBean;
import com.dorronor.ddlc.util.IDcard;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.ChooseTimePopuView;
import com.dorronor.ddlc.view.OnWheelChangedListener;
import com.dorronor.ddlc.view.StrericWheelAdapter;
import com.dorronor.ddlc.view.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit, professionalEdit, codeEdit, addressEdit;
	private TextView topTextView, chooseSexText, chooseDateText, chooseText;
	private ImageView topLeftImage, cancelImage, okImage;
	private RelativeLayout chooseSexLayout, duetoLayout, allLayout;
	private Button submitBtn;
	/**
	 * Wheel entries for the sex popup; onClick compares the chosen sex against these same two
	 * strings, so they must stay in step.
	 */
	private String[] sexType = { "男", "女" };
	private ProgressDialog dialog;
	private ClientInfoBean bean = null;
	private LayoutInflater mInflater;
	private View view;
	private PopupWindow mPopupWindowDialog;
	/**
	 * Last sex picked on the wheel, used to place the wheel on that entry when the popup opens
	 * again; it starts null, which puts the wheel on index 0.
	 */
	private String showingType;
	private ChooseTimePopuView timePopuView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientinfo_view);
		init();
	}

	private void init() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("飞快加载中，请稍候・・・");
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("客户信息");
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		professionalEdit = (EditText) findViewById(R.id.professionalEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		addressEdit = (EditText) findViewById(R.id.addressEdit);
		chooseSexText = (TextView) findViewById(R.id.chooseSexText);
		chooseDateText = (TextView) findViewById(R.id.chooseDateText);
		chooseSexLayout = (RelativeLayout) findViewById(R.id.chooseSexLayout);
		chooseSexLayout.setOnClickListener(this);
		duetoLayout = (RelativeLayout) findViewById(R.id.duetoLayout);
		duetoLayout.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The sex popup's content is inflated once here and reused; setPopupWindowDialog wraps
		// this same view in a new PopupWindow on each opening.
		view = mInflater.inflate(R.layout.choose_dialog2, null);
		timePopuView = new ChooseTimePopuView(this, new ChooseTimePopuView.PopuwindowListener() {
			@Override
			public void chooseOk(String timeStr) {
				chooseDateText.setText(timeStr);
			}
		});
		// The profile load starts only after all views are bound, because onPostExecute writes
		// straight into them.
		new GetClientInfo().execute(new Void[] { null });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.chooseSexLayout:
			((InputMethodManager) getSystemService(ClientInfoActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The wheel is set up before the popup is built so that it opens on the last chosen
			// sex.
			initWheel(R.id.typeNameText, sexType, showingType);
			setPopupWindowDialog();
			if (null != mPopupWindowDialog && !mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.showAtLocation(chooseSexLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		case R.id.duetoLayout:
			((InputMethodManager) getSystemService(ClientInfoActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The date popup reports its choice through the chooseOk callback set in init, which
			// fills chooseDateText.
			timePopuView.showWindow(duetoLayout);
			break;

		case R.id.submitBtn:
			String codeStr = codeEdit.getText().toString();
			if (codeStr.length() > 0) {
				if (IDcard.validatePersonalId(codeStr)) {
					// Takes the second-to-last character as a digit: an ID ending in "31" gives 3,
					// odd, so 男 is required; one ending in "42" gives 4, even, so 女 is required.
					int num = Integer.parseInt(codeStr.substring(codeStr.length() - 2, codeStr.length() - 1));
					if (num % 2 == 0) {
						// 女
						if ("女".equals(chooseSexText.getText().toString())) {
							new SubmitInfoToServer().execute(new Void[] { null });
						} else {
							// On a mismatch only an alert is shown, its button does nothing, and
							// nothing is submitted.
							new AlertDialog.Builder(this).setTitle("提示").setMessage("亲，您选择的性别不对哦！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}
					} else {
						// 男
						if ("男".equals(chooseSexText.getText().toString())) {
							new SubmitInfoToServer().execute(new Void[] { null });
						} else {
							new AlertDialog.Builder(this).setTitle("提示").setMessage("亲，您选择的性别不对哦！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}
					}
				} else {
					// An ID number that fails validation blocks the submit and shows a hint.
					PublicFunction.showMsg(this, "给个真实的身份证号码吧！");
				}
			} else {
				// An empty ID number skips both checks and submits the form as it stands.
				new SubmitInfoToServer().execute(new Void[] { null });
			}
			break;
		case R.id.topLeftImage:
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new full-width, wrap-height PopupWindow around the shared view on every call. It is
	 * made focusable and outside-touchable with a background drawable, so a tap outside closes it.
	 * It then wires the popup's buttons through clickBtn.
	 */
	protected void setPopupWindowDialog() {
		cancelImage = (ImageView) view.findViewById(R.id.cancelImage);
		okImage = (ImageView) view.findViewById(R.id.okImage);
		chooseText = (TextView) view.findViewById(R.id.chooseText);
		allLayout = (RelativeLayout) view.findViewById(R.id.allLayout);
		mPopupWindowDialog = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		mPopupWindowDialog.setAnimationStyle(R.style.choose_show_and_hide2);
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
		clickBtn();
	}

	/**
	 * Looks the wheel up inside the popup view inflated in init, so every opening gets the same
	 * wheel instance.
	 */
	private WheelView getWheel(int id) {
		return (WheelView) view.findViewById(id);
	}

	/**
	 * The change listener indexes sexType directly, so strContents must be sexType for the picked
	 * text to match the wheel. Each change writes the picked sex into showingType, the popup label
	 * and the form field.
	 */
	private void initWheel(int id, String[] strContents, String chooseStr) {
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setCurrentItem(getIndextFromTime(strContents, chooseStr));
		// 是否可循环滑动
		wheel.setCyclic(false);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				showingType = sexType[newValue];
				chooseText.setText(sexType[newValue]);
				chooseSexText.setText(sexType[newValue]);
			}
		});
	}

	/**
	 * Returns the index of the first entry equal to chooseStr, or 0 when none matches or chooseStr
	 * is null; for example "女" gives 1 and null gives 0.
	 */
	private int getIndextFromTime(String[] strContents, String chooseStr) {
		int index = 0;
		for (int i = 0; i < strContents.length; i++) {
			if (strContents[i].equals(chooseStr)) {
				index = i;
				return index;
			}
		}
		return index;
	}

	protected void clickBtn() {
		okImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming without moving the wheel leaves the field empty, since only wheel
				// changes write it, so the first entry is filled in then.
				if (chooseSexText.getText().toString().length() == 0) {
					chooseSexText.setText(sexType[0]);
				}
				if (null != mPopupWindowDialog && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		// Cancel only closes the popup; any sex already written by wheel changes stays in the
		// form.
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != mPopupWindowDialog && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		// A tap on the popup's outer layout also closes it, the same as cancel.
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != mPopupWindowDialog && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 获取客户信息
	 */
	class GetClientInfo extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != dialog) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The request is a single "phone:" pair built from the stored account and sent to the
			// getCustomerData call.
			String resultStr = SocketUtil.getDataFromUrlString("getCustomerData", "phone:" + new PreferenceUtil(ClientInfoActivity.this).getPreferenceStr(getString(R.string.user_accout)));
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			// A null or empty reply, or one that parses to a null bean, leaves the form as it was.
			// Otherwise every field, sex and expiry date included, is overwritten from the bean.
			if (null != result && !"".equals(result)) {
				bean = JsonUtil.getClientBean(result);
				if (bean != null) {
					nameEdit.setText(bean.getClientName());
					chooseSexText.setText(bean.getClientSex());
					professionalEdit.setText(bean.getClientProfessional());
					codeEdit.setText(bean.getClientCode());
					chooseDateText.setText(bean.getCodeOutDate());
					addressEdit.setText(bean.getClientAddress());
				}
			}
		}
	}

	/**
	 * 提交信息
	 */
	class SubmitInfoToServer extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != dialog) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The request body is comma-separated key:value pairs in a fixed order, with the typed
			// values' commas made full-width so that they stay inside their field.
			StringBuffer sb = new StringBuffer();
			sb.append("phone:").append(new PreferenceUtil(ClientInfoActivity.this).getPreferenceStr(getString(R.string.user_accout)));
			sb.append(",Name:").append(PublicFunction.paramValue(nameEdit.getText().toString())).append(",Sex:").append(chooseSexText.getText().toString());
			sb.append(",Professional:").append(PublicFunction.paramValue(professionalEdit.getText().toString()));
			// The ID number and the sex are appended as they are, without paramValue, unlike the
			// name, profession and address.
			sb.append(",idNO:").append(codeEdit.getText()).append(",id_DueDate:");
			sb.append(chooseDateText.getText().toString()).append(",Place:").append(PublicFunction.paramValue(addressEdit.getText().toString()));
			// The call name and the joined pairs go to SocketUtil, and its reply string is handed
			// to onPostExecute.
			String resultStr = SocketUtil.getDataFromUrlString("addOrUpdateCustomerData", sb.toString());
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if (null != result && !"".equals(result)) {
				try {
					// Success means a JSON array whose first object has returnResult equal to
					// "true". Anything else, a reply that does not parse too, shows the busy
					// message.
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					if ("true".equals(jsonObject.get("returnResult").toString())) {
						PublicFunction.showMsg(ClientInfoActivity.this, "您提交信息成功！");
						// The screen closes only after a confirmed success; on any failure the
						// form stays open so it can be sent again.
						finish();
					} else {
						PublicFunction.showMsg(ClientInfoActivity.this, "糟糕！系统繁忙，请稍候再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PublicFunction.showMsg(ClientInfoActivity.this, "糟糕！系统繁忙，请稍候再试！");
				}
			} else {
				// A null or empty reply from the submit call gets a separate message from a reply
				// that is not a success.
				PublicFunction.showMsg(ClientInfoActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}
}
