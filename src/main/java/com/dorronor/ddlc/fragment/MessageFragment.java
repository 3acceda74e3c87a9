/*
 * Shows the user's messages in one list with three tabs, all, new and system, which send the codes
 * "0", "1" and "2" to the messageInfo request. A tap that changes the tab restyles the three
 * buttons and starts GetMessageList, which hides the list behind a loading view, fetches in the
 * background and installs a new adapter over the parsed list. showingList holds that same list, so
 * a row tap reads the bean at the tapped position, opens its detail screen and removes its id from
 * the application's pending push ids. A broadcast receiver redraws the list whenever a notice
 * message arrives.
 */
package com.dorronor.ddlc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.MessageDetailActivity;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.adapter.MessageListAdapter;
import com.dorronor.ddlc.object.MessageBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import java.util.List;

import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * <p>
 * Title:MessageFragment.java
 * </p>
 * <p>
 * Description:消息
 * </p>
 */

public class MessageFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private TextView topTextView;
	private LinearLayout loadingContainer;
	private ListView listView;
	private MessageListAdapter adapter;

	private Button allMessageBtn;
	private Button newMessageBtn;
	private Button systemMessageBtn;

	/**
	 * Id of the tab button whose list is shown, or 0 before any tap; onClick compares against it
	 * to skip reloading the current tab.
	 */
	private int showingWhich;
	private List<MessageBean> showingList;
	/**
	 * Code of the selected tab passed to the request: "0" all, "1" new, "2" system.
	 */
	private String clickWhich = "0";
	/**
	 * Set in onDestroy; replies that arrive afterwards skip their toasts.
	 */
	private boolean isExit = false;
	/**
	 * Last tapped message, kept in a field so the push-id bookkeeping after startActivity can read
	 * it.
	 */
	private MessageBean clickBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused; a reused view still attached to an old container is detached,
		// since a view with a parent cannot be added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.message_view, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		init(rootView);

		return rootView;
	}

	private void init(View view) {
		// The receiver is registered on the hosting activity each time init runs and unregistered
		// in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getString(R.string.noticeMessage));
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		topTextView = (TextView) view.findViewById(R.id.topTextView);
		topTextView.setText("消息");
		loadingContainer = (LinearLayout) view
				.findViewById(R.id.loadingContainer);
		listView = (ListView) view.findViewById(R.id.listView);
		allMessageBtn = (Button) view.findViewById(R.id.allMessageBtn);
		newMessageBtn = (Button) view.findViewById(R.id.newMessageBtn);
		systemMessageBtn = (Button) view.findViewById(R.id.systemMessageBtn);

		allMessageBtn.setOnClickListener(this);
		newMessageBtn.setOnClickListener(this);
		systemMessageBtn.setOnClickListener(this);

		allMessageBtn.setSelected(true);
		newMessageBtn.setSelected(false);
		systemMessageBtn.setSelected(false);
		// The selected tab gets message_top_color and the others get message_top_color_selected;
		// onClick repeats this pattern for whichever tab is chosen.
		allMessageBtn.setTextColor(getResources().getColorStateList(
				R.color.message_top_color));
		newMessageBtn.setTextColor(getResources().getColorStateList(
				R.color.message_top_color_selected));
		systemMessageBtn.setTextColor(getResources().getColorStateList(
				R.color.message_top_color_selected));
		// 0 equals none of the tab button ids, so the first tap on any tab, including the
		// preselected all tab, fetches again. The list loaded below is the all tab's.
		showingWhich = 0;
		clickWhich = "0";

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position indexes showingList, the same list that was handed to the current
				// adapter.
				clickBean = showingList.get(position);
				String new_id = clickBean.getMessageId();
				Intent intent = new Intent(getActivity(),
						MessageDetailActivity.class);
				intent.putExtra("id", new_id);
				// A push id equal to the text "null" is treated as absent and is not passed on.
				if (!"null".equals(clickBean.getMessagePushId())) {
					intent.putExtra("pushId", clickBean.getMessagePushId());
				}
				startActivity(intent);
				// Only a message whose id is still listed in pushType3Id is removed from it; the
				// adapter is then notified so the rows are redrawn after the change.
				if (MyApplication.pushType3Id != null
						&& PublicFunction.pushInArray(
								MyApplication.pushType3Id,
								clickBean.getMessageId())) {
					PublicFunction.pushDeleteArray(MyApplication.pushType3Id,
							clickBean.getMessageId());
					// The push flag is cleared once no id of the array is left unread.
					if (PublicFunction.pushArrayCleared(MyApplication.pushType3Id)) {
						MyApplication.pushType3 = false;
					}
					adapter.notifyDataSetChanged();
				}

			}
		});

		// The first load uses clickWhich "0" and runs only when a connection is reported;
		// otherwise a toast is shown and the list stays empty.
		if (WebUtil.isConnected(getActivity())) {
			new GetMessageList().execute(new String[] { clickWhich });
		} else {
			PublicFunction.showMsg(getActivity(), "网络不给力！");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allMessageBtn:
			// Tapping the tab already shown does nothing, so no duplicate request is sent.
			if (showingWhich != R.id.allMessageBtn) {
				clickWhich = "0";
				showingWhich = R.id.allMessageBtn;

				allMessageBtn.setSelected(true);
				newMessageBtn.setSelected(false);
				systemMessageBtn.setSelected(false);
				allMessageBtn
						.setTextColor(getResources().getColorStateList(
								R.color.message_top_color));
				newMessageBtn.setTextColor(getResources().getColorStateList(
						R.color.message_top_color_selected));
				systemMessageBtn.setTextColor(getResources().getColorStateList(
						R.color.message_top_color_selected));

				if (WebUtil.isConnected(getActivity())) {
					new GetMessageList().execute(new String[] { clickWhich });
				} else {
					PublicFunction.showMsg(getActivity(), "网络不给力！");
				}
			}
			break;
		case R.id.newMessageBtn:
			if (showingWhich != R.id.newMessageBtn) {
				clickWhich = "1";
				showingWhich = R.id.newMessageBtn;

				allMessageBtn.setSelected(false);
				newMessageBtn.setSelected(true);
				systemMessageBtn.setSelected(false);
				allMessageBtn.setTextColor(getResources().getColorStateList(
						R.color.message_top_color_selected));
				newMessageBtn.setTextColor(getResources().getColorStateList(
						R.color.message_top_color));
				systemMessageBtn.setTextColor(getResources().getColorStateList(
						R.color.message_top_color_selected));

				if (WebUtil.isConnected(getActivity())) {
					new GetMessageList().execute(new String[] { clickWhich });
				} else {
					PublicFunction.showMsg(getActivity(), "网络不给力！");
				}
			}
			break;
		case R.id.systemMessageBtn:
			if (showingWhich != R.id.systemMessageBtn) {
				clickWhich = "2";
				showingWhich = R.id.systemMessageBtn;
				allMessageBtn.setSelected(false);
				newMessageBtn.setSelected(false);
				systemMessageBtn.setSelected(true);
				allMessageBtn.setTextColor(getResources().getColorStateList(
						R.color.message_top_color_selected));
				newMessageBtn.setTextColor(getResources().getColorStateList(
						R.color.message_top_color_selected));
				systemMessageBtn.setTextColor(getResources().getColorStateList(
						R.color.message_top_color));

				if (WebUtil.isConnected(getActivity())) {
					new GetMessageList().execute(new String[] { clickWhich });
				} else {
					PublicFunction.showMsg(getActivity(), "网络不给力！");
				}
			}
			break;
		default:
			break;
		}
	}

	class GetMessageList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays hidden behind the loading view until onPostExecute swaps them back.
			listView.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// The request body is the tab code followed by the device token, for example
			// "1,deviceToken:" plus the token for the new tab.
			String result = SocketUtil.getDataFromUrlString("messageInfo",
					params[0] + ",deviceToken:" + MyApplication.getPhoneToken());
			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			// Views are restored first, so the loader is hidden on every outcome, including a
			// failed request.
			listView.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.GONE);
			// A null or empty reply leaves the previous list and adapter in place, and isExit
			// blocks toasts once the fragment is destroyed.
			if (response != null && response.length() > 0 && !isExit) {
				showingList = JsonUtil.getMessageList(response);
				if (showingList != null && showingList.size() > 0 && !isExit) {
					adapter = new MessageListAdapter(getActivity(),
							showingList);
					listView.setAdapter(adapter);
				} else {
					// When the parsed list is empty, a new adapter still replaces the previous
					// tab's rows before the no-messages toast is shown.
					adapter = new MessageListAdapter(getActivity(),
							showingList);
					listView.setAdapter(adapter);
					if (!isExit) {
						PublicFunction.showMsg(getActivity(), "亲，该消息栏暂无消息哦！");
					}
				}
			} else {
				if (!isExit) {
					PublicFunction.showMsg(getActivity(), "网络不给力！");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in init.
		getActivity().unregisterReceiver(broadcastReceiver);
		isExit = true;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the noticeMessage action triggers a redraw, and only after a list has been
			// loaded, since adapter stays null until then.
			if (getString(R.string.noticeMessage).equals(action)
					&& adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};
}
