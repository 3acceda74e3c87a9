/*
 * Shows a paged list of money products from the "getMoneyProducts" request and lets the user
 * re-sort it through three tabs, each of which flips between two levels. onResume, the tab clicks
 * and pull-down all go through onRefresh, which resets page to 1 and runs GetMoneyList to replace
 * the list. onLoadMore raises page and runs the same task to append to it. The task reads the
 * shared fields category, level and page when it runs in the background, so they are set before
 * execute is called. isExit, set in onDestroy, keeps late task results from touching the UI once
 * the fragment is destroyed.
 */
package com.dorronor.ddlc.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.LoginActivity;
import com.dorronor.ddlc.activity.MainActivity;
import com.dorronor.ddlc.activity.ManageCardMapActivity2;
import com.dorronor.ddlc.activity.MoneyFragmentDetail;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.activity.WantBuyActivity;
import com.dorronor.ddlc.adapter.MoneyListAdapter;
import com.dorronor.ddlc.object.MoneyBean;
import com.dorronor.ddlc.util.Constants;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.LoadListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * @Description:理财界面（Fragment形式）
 */
public class MoneyFragment extends Fragment implements LoadListView.IXListViewListener, View.OnClickListener
{
	// 控件
	private View rootView;
	/**
	 * Rebuilt by init each time the view is created, and used only by GetData to show progress.
	 */
	private ProgressDialog loadingDialog;
	private TextView tabText1, tabText2, tabText3, topTextView;
	private ImageView topLeftImage, upAndDownImage1, upAndDownImage2,upAndDownImage3;
	private LinearLayout moneyButtomText2, moneyButtomText3, tabLayout1, tabLayout2, tabLayout3,loadingContainer;

	private LoadListView listView;
	/**
	 * Replaced by a new instance on every refresh that returns rows, and only notified when
	 * load-more appends rows.
	 */
	private MoneyListAdapter adapter;

	/**
	 * Created in onCreate, and read by moneyConsult for the stored user id.
	 */
	private PreferenceUtil preUtil;

	// 变量
	List<Map<String, Object>> data;
	/**
	 * 1-based page sent with each list request. A refresh sets it to 1 and load-more raises it
	 * first, then lowers it again when nothing comes back. For example, page 3 becomes 4 for the
	 * request, and an empty reply sets it back to 3.
	 */
	int page = 1;
	/**
	 * Tab number "1" to "3", sent as the request's category and set in onClick before the refresh.
	 */
	private String category = "1";
	/**
	 * Sort level sent with each request. A tab's first tap gives "1" and the next tap gives "2".
	 */
	private String level = "1";

	/** 保存当前显示用的数据 */
	private List<MoneyBean> showingMoneyList = new ArrayList<MoneyBean>();
	/** 判断Fragment是否已被销毁 */
	private boolean isExit = false;
	// 区分升序还是降序
	private boolean isClickFirst = true;
	/**
	 * Each tab keeps its own toggle, so switching tabs does not reset the direction another tab
	 * last used.
	 */
	private boolean isClickSecond = true;
	private boolean isClickThree = true;

	/**
	 * The last tapped item, used to build the detail intent and to clear its push id.
	 */
	private MoneyBean clickBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		preUtil = new PreferenceUtil(getActivity());

		// Registers the host activity with MyApplication.
		MyApplication.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 如果Fragment界面初始化完毕，将刷新标志置为1
		Constants.refreshTime = "1";

		// rootView is kept across view re-creation, so the layout is inflated only once per
		// fragment instance.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.moneyfragment_view, null);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除掉，否则会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}

		// Runs even for a reused rootView, so the views are looked up again and the listeners and
		// loadingDialog are set again.
		init(rootView);

		return rootView;
	}
	
	/**
	 * 方法描述：初始化界面
	 */
	private void init(View fragmentView)
	{
		loadingDialog = new ProgressDialog(getActivity());// 数据加载的等待条初始化
		// 最顶部控件初始化
		topLeftImage = (ImageView) fragmentView.findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView = (TextView) fragmentView.findViewById(R.id.topTextView);
		topTextView.setText("理财");

		// tab菜单栏控件
		loadingContainer=(LinearLayout) fragmentView.findViewById(R.id.loadingContainer);
		tabLayout1 = (LinearLayout) fragmentView.findViewById(R.id.tabLayout1);
		tabLayout2 = (LinearLayout) fragmentView.findViewById(R.id.tabLayout2);
		tabLayout3 = (LinearLayout) fragmentView.findViewById(R.id.tabLayout3);
		tabLayout1.setOnClickListener(this);// 三个按钮添加监听
		tabLayout2.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);
		// tab标签的文本及角标
		tabText1 = (TextView) fragmentView.findViewById(R.id.tabText1);
		tabText2 = (TextView) fragmentView.findViewById(R.id.tabText2);
		tabText3 = (TextView) fragmentView.findViewById(R.id.tabText3);

		upAndDownImage1 = (ImageView) fragmentView.findViewById(R.id.upAndDownImage1);
		upAndDownImage2 = (ImageView) fragmentView.findViewById(R.id.upAndDownImage2);
		upAndDownImage3= (ImageView) fragmentView.findViewById(R.id.upAndDownImage3);

		// 下方我要理财，咨询理财顾问
		moneyButtomText2 = (LinearLayout) fragmentView.findViewById(R.id.moneyButtomText2);
		moneyButtomText3 = (LinearLayout) fragmentView.findViewById(R.id.moneyButtomText3);
		moneyButtomText2.setOnClickListener(this);
		moneyButtomText3.setOnClickListener(this);

		// Marks the first tab as selected to match the starting category "1".
		tabLayout1.setSelected(true);

		listView = (LoadListView) fragmentView.findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// 列表有头部，位置需减1
				clickBean = showingMoneyList.get(position - 1);

				Intent intent = new Intent(getActivity(), MoneyFragmentDetail.class);
				intent.putExtra("id", clickBean.getId());
				// The push id is compared with the literal text "null", and the "pushId" extra is
				// added only when it differs.
				if (!"null".equals(clickBean.getMoneyPushId()))
				{
					intent.putExtra("pushId", clickBean.getMoneyPushId());
				}
				startActivity(intent);
				// 减少推送列表
				if (MyApplication.pushType1Id != null)
				{
					// When the tapped id is one of the pending push ids it is removed from them,
					// and the list is redrawn afterwards.
					if (PublicFunction.pushInArray(MyApplication.pushType1Id, clickBean.getId()))
					{
						PublicFunction.pushDeleteArray(MyApplication.pushType1Id, clickBean.getId());
						// pushType1 is cleared once no id of pushType1Id is left unread.
						if (PublicFunction.pushArrayCleared(MyApplication.pushType1Id))
						{
							MyApplication.pushType1 = false;
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads the first page every time the fragment resumes. Without a connection only the
		// toast is shown, and the list keeps what it had.
		if (WebUtil.isConnected(getActivity()))
		{
			onRefresh();// 默认刷新数据
		}
		else
		{
			PublicFunction.showMsg(getActivity(), "网络不给力！");
		}

	}

	/**
	 * 方法描述：停止刷新，设置相应控件状态
	 */
	private void afterRefreshOrLoad()
	{
		listView.stopRefresh();
		listView.stopLoadMore(false);
	}

	/**
	 * 方法描述：刷新数据
	 */
	@Override
	public void onRefresh()
	{
		// Must come before execute, because doInBackground reads page when it builds the request.
		page = 1;
		// true makes onPostExecute replace showingMoneyList instead of appending to it.
		new GetMoneyList().execute(true);
	}

	/**
	 * 方法描述：加载更多数据
	 */
	@Override
	public void onLoadMore()
	{
		// page is incremented before the request is sent, and lowered again when the response
		// brings nothing.
		page++;
		// false makes onPostExecute append the new page.
		new GetMoneyList().execute(false);
	}

	// Tab菜单栏的切换按钮的监听事件
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tabLayout1:
			// Set before onRefresh so the new request carries this tab's category.
			category = "1";
			if (isClickFirst)
			{
				level = "1";
				isClickFirst = false;
				upAndDownImage1.setBackgroundResource(R.drawable.fallinghl);
				upAndDownImage2.setBackgroundResource(R.drawable.falling);
				upAndDownImage3.setBackgroundResource(R.drawable.falling);

			}
			else
			{
				level = "2";
				isClickFirst = true;
				upAndDownImage1.setBackgroundResource(R.drawable.risinghl);
				upAndDownImage2.setBackgroundResource(R.drawable.falling);
				upAndDownImage3.setBackgroundResource(R.drawable.falling);
			}

			tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
			tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			listView.resetLoadMore();
			onRefresh();
			break;
		case R.id.tabLayout2:
			category = "2";
			if (isClickSecond)
			{
				level = "1";
				isClickSecond = false;
				upAndDownImage1.setBackgroundResource(R.drawable.falling);
				upAndDownImage2.setBackgroundResource(R.drawable.fallinghl);
				upAndDownImage3.setBackgroundResource(R.drawable.falling);

			}
			else
			{
				level = "2";
				isClickSecond = true;
				upAndDownImage1.setBackgroundResource(R.drawable.falling);
				upAndDownImage2.setBackgroundResource(R.drawable.risinghl);
				upAndDownImage3.setBackgroundResource(R.drawable.falling);
			}

			tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
			tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			listView.resetLoadMore();
			onRefresh();
			break;
		case R.id.tabLayout3:
			category = "3";
			if (isClickThree)
			{
				level = "1";
				isClickThree = false;
				upAndDownImage1.setBackgroundResource(R.drawable.falling);
				upAndDownImage2.setBackgroundResource(R.drawable.falling);
				upAndDownImage3.setBackgroundResource(R.drawable.fallinghl);
			}
			else
			{
				level = "2";
				isClickThree = true;
				upAndDownImage1.setBackgroundResource(R.drawable.falling);
				upAndDownImage2.setBackgroundResource(R.drawable.falling);
				upAndDownImage3.setBackgroundResource(R.drawable.risinghl);
			}

			tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
			listView.resetLoadMore();
			onRefresh();
			break;
		case R.id.topLeftImage:
			// Pops every fragment off the back stack, then shows MainActivity's static
			// frameLayout1 and line views again.
			getActivity().getSupportFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			MainActivity.frameLayout1.setVisibility(View.VISIBLE);
			MainActivity.line.setVisibility(View.VISIBLE);
			break;
		case R.id.moneyButtomText2:
			moneyConsult();
			break;
		case R.id.moneyButtomText3:
			// 跳转到WantBuyActivity
			Intent intent = new Intent(getActivity(), WantBuyActivity.class);
			intent.putExtra("type", "1");// 标明来源类型
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 方法描述：点击咨询理财顾问
	 */
	private void moneyConsult()
	{
		String userId = preUtil.getPreferenceStr(getString(R.string.user_id));
		// Any stored id other than "0" opens LoginActivity. Only "0" goes on to the consult
		// request.
		if (!"0".equals(userId))
		{
			// 界面跳转
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			// 需要已获取的客户端位置
			if (WebUtil.isConnected(getActivity()))
			{
				// doInBackground reads the coordinates from getUserBean, so the task is started only
				// when getUserBean is non-null.
				if (MyApplication.getUserBean() != null)
				{
					new GetData().execute();
				}
				else
				{
					// The button's handler is empty, so the dialog only tells the user and closes.
					new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("亲，定位失败了。请您一定要打开定位功能哦！稍候重试！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
								}
							}).show();
				}
			}
			else
			{
				PublicFunction.showMsg(getActivity(), "网络不给力！");
			}
		}
	}

	/**
	 * @Description:咨询理财顾问请求
	 */
	class GetData extends AsyncTask<Void, Integer, String>
	{
		// 做好准备工作，显示一个进度条
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// onPreExecute checks the dialog for null, while onPostExecute cancels it without a
			// check.
			if (loadingDialog != null)
			{
				loadingDialog.setMessage("拼命加载中，请稍候・・・");
				loadingDialog.show();
			}
		}

		// 此方法在后台执行
		@Override
		protected String doInBackground(Void... arg0)
		{
			String url = "wantConsulting";
			// Builds "longitude:<lon>,latitude:<lat>". For example, longitude 120.1 and latitude
			// 30.2 give "longitude:120.1,latitude:30.2".
			String param = "longitude:" + MyApplication.getUserBean().getUserLongitude() + ",latitude:"
					+ MyApplication.getUserBean().getUserLatitude();
			String resultData = SocketUtil.getDataFromUrlString(url, param);

			return resultData;
		}

		// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
		@Override
		protected void onPostExecute(String result)
		{
			// The dialog is closed before parsing so it goes away on every outcome. A reply that is
			// not a JSON array of objects shows the failure message.
			loadingDialog.cancel();
			if (result != null && !"".equals(result))
			{
				try
				{
					JSONArray array = new JSONArray(result);
					// Only the first object of the array is read.
					JSONObject json = array.getJSONObject(0);

					if (json.has("isWorkTime"))
					{
						// "n" shows the rest-time dialog. Any other value opens
						// ManageCardMapActivity2 with the whole raw reply.
						if ("n".equals(json.getString("isWorkTime")))
						{
							new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("亲，现在是休息时间，\n上班后再联系我们吧！\n(上班时间：工作日08:30-12:00，14:00-17:30。)")
									.setPositiveButton("确定", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
										}
									}).show();
						}
						else
						{
							// 客服等待页面跳转
							Intent intent = new Intent(getActivity(), ManageCardMapActivity2.class);
							intent.putExtra("result", result);
							// The flag is passed as the string "true", not as a boolean.
							intent.putExtra("flag", "true");
							startActivity(intent);
						}
					}
					else
					{
						PublicFunction.showMsg(getActivity(), "糟糕！暂时取不到数据哦，请稍候！");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					PublicFunction.showMsg(getActivity(), "糟糕！暂时取不到数据哦，请稍候！");
				}
			}
			else
			{
				PublicFunction.showMsg(getActivity(), "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}

	/**
	 * @Description: 从后台获取理财产品列表
	 */
	class GetMoneyList extends AsyncTask<Boolean, Void, String>
	{
		/**
		 * Set from the execute argument in doInBackground and read back in onPostExecute on the
		 * main thread.
		 */
		boolean isRefresh = false;// 判断是否是刷新操作

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Boolean... params)
		{
			isRefresh = params[0];
			// For example, category "2", level "1" and page 3 give
			// "category:2,level:1,page:3,deviceToken:" followed by the token from MyApplication.
			String urlString = "category:" + category + ",level:" + level+",page:"+page+",deviceToken:"+MyApplication.getPhoneToken();
			
			String response = SocketUtil.getDataFromUrlString("getMoneyProducts", urlString);
			return response;
		}

		@Override
		protected void onPostExecute(String response)
		{
			if (response != null && response.length() > 0)
			{
				List<MoneyBean> list = JsonUtil.getMoneyList(response);
				if (isRefresh)
				{
					// Rows from a refresh replace the old contents, and the list gets a new
					// adapter over the same showingMoneyList.
					if (list != null && list.size() > 0 && !isExit)
					{
						if (showingMoneyList != null)
						{
							showingMoneyList.clear();
						}

						for (int i = 0; i < list.size(); i++)
						{
							showingMoneyList.add(list.get(i));
						}

						adapter = new MoneyListAdapter(getActivity(), showingMoneyList);
						listView.setAdapter(adapter);
					}
					else if (!isExit)
					{
						// A refresh with no rows leaves the old contents on screen and only shows
						// the message.
						PublicFunction.showMsg(getActivity(), "暂无数据...");
						afterRefreshOrLoad();
					}
					
					// Runs for any non-empty reply to a refresh, so the loading area goes away
					// even when no rows came back.
					loadingContainer.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				else
				{
					if (list != null && list.size() > 0 && !isExit)
					{
						for (int i = 0; i < list.size(); i++)
						{
							showingMoneyList.add(list.get(i));
						}
						adapter.notifyDataSetChanged();
					}
					else if (!isExit)
					{
						// Undoes the raise made in onLoadMore, so the next load-more asks for the
						// same page again.
						page--;
						PublicFunction.showMsg(getActivity(), "亲，暂时只能加载这么多了！");
						afterRefreshOrLoad();
					}

				}
			}
			else if (!isExit)
			{
				if (!isRefresh)
				{
					// A refresh does not change page here, because onRefresh already set it to 1.
					page--;
				}
				PublicFunction.showMsg(getActivity(), "糟糕！暂时取不到数据哦，请稍候！");
			}

			if (!isExit)
			{
				// Stops both the refresh and load-more indicators after every outcome while the
				// fragment is alive.
				afterRefreshOrLoad();
				if (isRefresh)
				{
					// Only a refresh updates the shown refresh time, and it also saves that time
					// under the money_refreshtime key.
					listView.setRefreshTime(new Date().toLocaleString());
					PreferenceUtil pref = new PreferenceUtil(getActivity());
					pref.savePreferenceStr(getString(R.string.money_refreshtime), new Date().toLocaleString());
				}
			}
		}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Checked by GetMoneyList.onPostExecute, which skips its UI work once this is set.
		isExit = true;
	}

}
