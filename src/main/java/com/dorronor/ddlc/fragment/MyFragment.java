/*
 * Builds the account tab: a cached layout shows either a masked stored account with a logout
 * button or the logged-out state, as decided by the account string kept in PreferenceUtil (null or
 * empty means logged out). The login button opens LoginActivity or asks to log out, which clears
 * that account and the user id. The other rows start an update check or open AboutUsActivity. The
 * static isLoginOk flag lets onResume refresh the view once after a login, then resets it.
 */
package com.dorronor.ddlc.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.AboutUsActivity;
import com.dorronor.ddlc.activity.LoginActivity;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class MyFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private LinearLayout changeNewLayout, aboutUsLayout;
	private Button loginBtn;
	private TextView loginAccountText, topTextView;
	/**
	 * Static, so every instance shares it; onResume acts only when it is true and sets it back to
	 * false, so each time it is raised the view refreshes once.
	 */
	public static boolean isLoginOk = false;
	private String loginAccout;
	private PreferenceUtil preUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the host activity to MyApplication.addActivity when the fragment is created,
		// before any view exists.
		MyApplication.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.myfragment_view, null);
		}
		// A reused rootView may still be attached to a container from an earlier pass, and Android
		// throws IllegalStateException when a view that has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// init runs on every onCreateView, so listeners are rebound and the account is reread from
		// preferences even for the cached view.
		init(rootView);
		return rootView;
	}

	private void init(View view) {
		preUtil = new PreferenceUtil(getActivity());
		topTextView = (TextView) view.findViewById(R.id.topTextView);
		topTextView.setText("我的");
		changeNewLayout = (LinearLayout) view
				.findViewById(R.id.changeNewLayout);
		aboutUsLayout = (LinearLayout) view.findViewById(R.id.aboutUsLayout);
		changeNewLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		loginBtn = (Button) view.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		loginAccountText = (TextView) view.findViewById(R.id.loginAccountText);
		loginAccout = preUtil.getPreferenceStr(getString(R.string.user_accout));
		if (loginAccout != null && !"".equals(loginAccout)) {
			loginAccountText.setText(getUserPhone(loginAccout));
			loginBtn.setBackgroundResource(R.drawable.loginout_selected);
			loginBtn.setText("退出");
		}
	}

	private void loginOut() {
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("是否退出账号登录？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Empty strings are enough to log out, because both init and
								// onClick treat an empty account as logged out.
								preUtil.savePreferenceStr(
										getString(R.string.user_accout), "");
								preUtil.savePreferenceStr(
										getString(R.string.user_id), "");
								loginAccountText.setText("未登录");
								loginBtn.setBackgroundResource(R.drawable.login_selected);
								loginBtn.setText("登录");
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLoginOk) {
			loginAccout = preUtil
					.getPreferenceStr(getString(R.string.user_accout));
			loginAccountText.setText(getUserPhone(loginAccout));
			loginBtn.setBackgroundResource(R.drawable.loginout_selected);
			loginBtn.setText("退出");
			isLoginOk = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			loginAccout = preUtil
					.getPreferenceStr(getString(R.string.user_accout));
			// The stored account, not the button label, decides whether to log in or log out.
			if (loginAccout == null || "".equals(loginAccout)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				loginOut();
			}
			break;
		case R.id.changeNewLayout:
			PublicFunction.showMsg(getActivity(), "正在检测是否有新的版本");
			// With the automatic popup off, the listener below decides what the user sees: the
			// update dialog or a toast.
			UmengUpdateAgent.setUpdateCheckConfig(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case UpdateStatus.Yes: // has update
						UmengUpdateAgent.showUpdateDialog(getActivity(),
								updateInfo);
						break;
					case UpdateStatus.No: // has no update
						Toast.makeText(getActivity(), "当前已经是最新版本", Toast.LENGTH_SHORT)
								.show();
						break;
					case UpdateStatus.NoneWifi: // none wifi
						Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case UpdateStatus.Timeout: // time out
						Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(getActivity());
			break;
		case R.id.aboutUsLayout:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Keeps the first three characters, drops the next five in favour of five asterisks and
	 * appends the rest, so 12345678901 becomes 123*****901. Input shorter than eight characters
	 * makes substring throw StringIndexOutOfBoundsException.
	 */
	private String getUserPhone(String phoneNumber) {
		return phoneNumber.substring(0, 3) + "*****"
				+ phoneNumber.substring(8, phoneNumber.length());
	}
}
