/*
 * Covers the launch path and the main shell: the splash fetching or caching config, push handling,
 * the home, money, notices, more and my tabs, login, back-key exit and the crash handler.
 * resetState installs a config parsed from CONFIG and clears the static push flags and ids in
 * MyApplication before each test, since those statics otherwise carry over between tests. launch
 * runs the splash with an optional push payload and returns the next started intent, which many
 * tests use to reach a known state. exitStatus installs a SecurityManager that turns System.exit
 * into a recorded status, so exit paths can run inside the test JVM.
 */
package com.dorronor.ddlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorronor.ddlc.activity.AboutUsActivity;
import com.dorronor.ddlc.activity.BankSellWokerActivity;
import com.dorronor.ddlc.activity.ClientInfoActivity;
import com.dorronor.ddlc.activity.DoneBusinessActivity;
import com.dorronor.ddlc.activity.LoginActivity;
import com.dorronor.ddlc.activity.MainActivity;
import com.dorronor.ddlc.activity.ManageCardActivity;
import com.dorronor.ddlc.activity.ManageCardMapActivity2;
import com.dorronor.ddlc.activity.MessageDetailActivity;
import com.dorronor.ddlc.activity.MoneyFragmentDetail;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.activity.PhoneBankActivity;
import com.dorronor.ddlc.activity.RedFridayActivity;
import com.dorronor.ddlc.activity.ScoreRewardActivity;
import com.dorronor.ddlc.activity.StartActivity;
import com.dorronor.ddlc.fragment.MyFragment;
import com.dorronor.ddlc.object.UserBean;
import com.dorronor.ddlc.service.PointService;
import com.dorronor.ddlc.service.RunningService;
import com.dorronor.ddlc.util.CrashReporter;
import com.dorronor.ddlc.util.FileIOUtil;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

/** The start path and the customer shell: C01 to C06, C12, C13, C16, C22 to C25. */
public class ShellJobsTest extends AppTest {

	/**
	 * The offline tests also save this JSON as the cached config file, so its socket and static
	 * fields are what a launch without a fetched config falls back to.
	 */
	static final String CONFIG = "{\"socket\":\"http://api.example/api/\",\"static\":\"http://api.example/static/\"}";

	@Before
	public void resetState() {
		MyApplication.setBean(JsonUtil.getConfigData(CONFIG));
		MyApplication.clickByXgInfo = null;
		MyApplication.pushType0 = MyApplication.pushType1 = MyApplication.pushType2 = false;
		MyApplication.pushType3 = MyApplication.pushType4 = MyApplication.pushType5 = false;
		MyApplication.pushType1Id = MyApplication.pushType2Id = MyApplication.pushType3Id = null;
	}

	@Test
	public void c01_launchFetchesConfigLoadsPushesLocatesAndOpensTheHomeOnce() throws Exception {
		// With no config and no user, the splash has to fetch config.php and locate the device
		// itself.
		MyApplication.setBean(null);
		MyApplication.setUser(null);
		// a garbage collection between config.php's reply and its handling loses nothing
		ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, launcher(null)).create();
		// The paused main looper's queue is read to tell when the config request has posted work.
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		// the request has begun once a message of it waits on the main looper; a second later its reply is in
		int pending = queue.internalGetSize();
		// Polls every 20 ms until the queue size differs from its size right after create; still
		// unchanged after 15 s, the test fails.
		for (long end = System.currentTimeMillis() + 15000; queue.internalGetSize() == pending; Thread.sleep(20)) {
			assertTrue("no reply to config.php", System.currentTimeMillis() < end);
		}
		// Waits a further second for the reply, then forces a collection before the splash goes
		// on.
		Thread.sleep(1000);
		System.gc();
		splash.start().postCreate(null).resume().visible();
		waitFor(splash.get()::isFinishing);
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// the unread pushes were in before the home opened, and it opens once
		assertTrue(MyApplication.pushType1 && MyApplication.pushType3);
		// Gives a second start time to be posted, then drains the looper; no further intent may
		// appear.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		assertEquals("http://api.example/api/", MyApplication.getBean().getSocket());
		// The fetched config is also written to the file named by the app's config resource.
		assertTrue(new FileIOUtil(app).loadLocalFile(app.getString(R.string.app_config_file_name)).contains("api.example"));
		assertEquals(String.valueOf(LATITUDE), MyApplication.getUserBean().getUserLatitude());

		// Role "4" makes the launch open the staff screen instead of the home.
		logIn("4", "13900000004");
		assertEquals(BankSellWokerActivity.class.getName(), launch(null).getComponent().getClassName());
	}

	@Test
	public void launchOfflineUsesTheCachedConfigElseGivesUp() throws Exception {
		// No active network and no cached file yet: the splash gives up with the fetch-failure
		// toast and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StartActivity splash = start(StartActivity.class, null);
		waitFor(() -> "糟糕！暂时取不到数据哦，请稍候！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(splash.isFinishing());
		assertNull(nextStarted());

		// Once the config is cached, the same offline launch reaches the home and takes its image
		// address from the cache.
		new FileIOUtil(app).saveFileToLocal(CONFIG, app.getString(R.string.app_config_file_name));
		MyApplication.setBean(null);
		assertEquals(MainActivity.class.getName(), launch(null).getComponent().getClassName());
		assertEquals("http://api.example/static/", MyApplication.getBean().getImageUrl());
	}

	@Test
	public void launchWhoseConfigIsNotAnsweredUsesTheCachedConfig() throws Exception {
		new FileIOUtil(app).saveFileToLocal(CONFIG, app.getString(R.string.app_config_file_name));
		MyApplication.setBean(null);
		// With config.php answering null, the launch still reaches the home from the cached file.
		try (AutoCloseable fails = serverAnswers("/config.php", null)) {
			assertEquals(MainActivity.class.getName(), launch(null).getComponent().getClassName());
		}
		assertEquals("http://api.example/api/", MyApplication.getBean().getSocket());
	}

	@Test
	public void c02_pushClickOpensTheProductFromMainOnceAndReportsItRead() throws Exception {
		// A push payload naming product 7 makes MainActivity open that product's detail during
		// setup.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch("{\"products\":\"7\"}")).setup();
		Intent detail = nextStarted();
		assertEquals(MoneyFragmentDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("7", detail.getStringExtra("id"));
		// Once opened, the product's id is no longer in the unread ids.
		assertFalse(PublicFunction.pushInArray(MyApplication.pushType1Id, "7"));
		start(MoneyFragmentDetail.class, detail);
		assertNull(MyApplication.clickByXgInfo);
		waitFor(() -> !unread().contains("\"pushID\":\"3\""));
		// Pausing and resuming must not reopen the product, since the click flag was cleared.
		main.pause().resume();
		assertNull(nextStarted());
	}

	@Test
	public void pushClicksOfHomeAndPointsAreHandledOnce() throws Exception {
		// A homepage push selects the first tab, shows its frame and clears the click flag.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch("{\"homepage\":\"1\"}")).setup();
		assertNull(MyApplication.clickByXgInfo);
		assertTrue(main.get().findViewById(R.id.tabLayout1).isSelected());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.frameLayout1).getVisibility());
		// handled once: the tab that the user opens next stays on a return
		tab(main.get(), R.id.tabLayout4);
		main.pause().resume();
		assertTrue(main.get().findViewById(R.id.tabLayout4).isSelected());

		// logged out, a points push asks for the login once, not on every return to the home
		main = Robolectric.buildActivity(MainActivity.class, launch("{\"points\":\"1\"}")).setup();
		// Logged out, the points push opens the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		main.pause().resume();
		assertNull(nextStarted());

		logIn("0", "13800000001");
		Robolectric.buildActivity(MainActivity.class, launch("{\"points\":\"1\"}")).setup();
		assertEquals(ScoreRewardActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Logged in, the points push opens the rewards screen and leaves clickByXgInfo at "4".
		assertEquals("4", MyApplication.clickByXgInfo);
	}

	@Test
	public void c03_unreadPushesLightTheDotsAndOpeningAnItemClearsItsMark() throws Exception {
		// The launch loads the unread pushes that light the three dots.
		launch(null);
		final MainActivity main = start(MainActivity.class, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.unReadImage1).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.unReadImage2).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.unReadImage3).getVisibility());
		// the home tab is showing: its push is reported read at once
		assertFalse(MyApplication.pushType0);
		waitFor(() -> !unread().contains("\"pushType\":\"0\""));

		tab(main, R.id.tabLayout4);
		final ListView notices = main.findViewById(R.id.listView);
		// Six notices are expected in the all-notices view.
		waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 6);
		int row = indexOf(notices, "蓝宝石稳健1号今日开售");
		// An unread notice shows the highlighted icon; after the tap, the same row drawn again
		// shows the plain icon.
		assertEquals(R.drawable.prompt2hl, shadowOf(row(notices, row).findViewById(R.id.leftImage).getBackground()).getCreatedFromResId());
		notices.performItemClick(null, row, row);
		Intent detail = nextStarted();
		assertEquals("5", detail.getStringExtra("pushId"));
		assertEquals(R.drawable.prompt2, shadowOf(row(notices, row).findViewById(R.id.leftImage).getBackground()).getCreatedFromResId());
		start(MessageDetailActivity.class, detail);
		waitFor(() -> !unread().contains("\"pushID\":\"5\""));

		// the running service fetches the marks again and lights the dots
		MyApplication.pushType1 = false;
		main.findViewById(R.id.unReadImage1).setVisibility(View.GONE);
		Robolectric.buildService(RunningService.class).create();
		waitFor(() -> main.findViewById(R.id.unReadImage1).getVisibility() == View.VISIBLE);

		// an unread home push that carries no id
		try (AutoCloseable noIds = serverAnswers("/api/getUnreadPushMessage", "{\"message\":\"查询成功\",\"data\":[{\"pushType\":\"0\",\"IDs\":[]}]}")) {
			// Such a reply must not stop the launch from reaching the home.
			assertEquals(MainActivity.class.getName(), launch(null).getComponent().getClassName());
		}
	}

	@Test
	public void c04_homeShowsTheRecommendedProductFlipsTheAdsAndOpensIt() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		waitFor(() -> text(main, R.id.titleText).equals("蓝宝石稳健1号"));
		assertEquals("4", text(main, R.id.number1));
		assertEquals("5", text(main, R.id.number2));
		assertEquals("0", text(main, R.id.number3));
		final ViewFlipper ads = main.findViewById(R.id.photo_flipper);
		assertEquals(3, ads.getChildCount());
		// The flipper advances by itself; reaching child 1 shows the carousel is running.
		waitFor(() -> ads.getDisplayedChild() == 1);
		main.findViewById(R.id.lookDetailImage).performClick();
		assertEquals("1", nextStarted().getStringExtra("id"));

		// once the home tab is left, its carousel stops
		tab(main, R.id.tabLayout4);
		// Records the shown child, waits 3.5 s and drains the looper; an unchanged child means the
		// carousel stopped.
		int shown = ads.getDisplayedChild();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ads.getDisplayedChild());
	}

	@Test
	public void c05_moneyTabListsByCategorySortsLoadsMoreAndOpensAProduct() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		tab(main, R.id.tabLayout2);
		assertEquals(View.GONE, main.findViewById(R.id.frameLayout1).getVisibility());
		final ListView list = main.findViewById(R.id.listView);
		// highest rate first, five a page, between the list's header and footer
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		String first = texts(row(list, 1));
		assertTrue(first, first.contains("蓝宝石增利3号") && first.contains("180天") && first.contains("10万元") && first.contains("组团"));
		assertEquals("5", ((TextView) row(list, 1).findViewById(R.id.number1)).getText());
		assertFalse(new PreferenceUtil(app).getPreferenceStr(app.getString(R.string.money_refreshtime)).isEmpty());

		// Position 6 is the footer; one more product comes in, making eight positions.
		row(list, 6).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertTrue(texts(row(list, 6)).contains("蓝宝石灵活4号"));

		main.findViewById(R.id.tabLayout1).performClick();
		main.findViewById(R.id.tabLayout1).performClick();
		waitFor(() -> texts(row(list, 1)).contains("蓝宝石灵活4号"));
		main.findViewById(R.id.tabLayout2).performClick();
		waitFor(() -> texts(row(list, 1)).contains("黄金组团3号"));
		list.performItemClick(null, 1, 1);
		assertEquals("9", nextStarted().getStringExtra("id"));

		// a product without a rate, drawn into a row that showed one, shows no digits
		String noRate = ask("getMoneyProducts", "category:1,level:1,page:1").replace("\"maxRate\":\"4.60\"", "\"maxRate\":\"\"");
		try (AutoCloseable reply = serverAnswers("/api/getMoneyProducts", noRate)) {
			final MainActivity other = start(MainActivity.class, null);
			tab(other, R.id.tabLayout2);
			final ListView list2 = other.findViewById(R.id.listView);
			waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 7);
			// Row 1 is drawn first, then row 2, the product whose rate was blanked, into the same
			// view; no digit from row 1 may remain.
			assertEquals("", ((TextView) recycled(list2, 1, 2).findViewById(R.id.number1)).getText().toString());
		}
	}

	@Test
	public void c06_productDetailShowsTheProductAndTheBuyBarForCustomersOnly() throws Exception {
		final Activity group = start(MoneyFragmentDetail.class, new Intent(app, MoneyFragmentDetail.class).putExtra("id", "3"));
		waitFor(() -> text(group, R.id.topTextView).equals("蓝宝石增利3号"));
		assertEquals(View.VISIBLE, group.findViewById(R.id.rateLayout1).getVisibility());
		assertEquals(View.GONE, group.findViewById(R.id.rateLayout2).getVisibility());
		// The range 4.55~5.20 is split over six digit views that read 455520 when joined.
		assertEquals("455520", text(group, R.id.number1) + text(group, R.id.number2) + text(group, R.id.number22)
				+ text(group, R.id.number3) + text(group, R.id.number4) + text(group, R.id.number44));
		assertEquals("180天", text(group, R.id.limitDateText));
		assertEquals("10万", text(group, R.id.startMoneyText));
		assertEquals("2026-12-15", text(group, R.id.startBuyDateText));
		assertEquals("中风险", text(group, R.id.levelBtn));
		assertEquals(View.VISIBLE, group.findViewById(R.id.zutuanLayout).getVisibility());
		assertEquals("至少5人以上", text(group, R.id.requirePersonText));
		// Not logged in, the buy bar stays hidden.
		assertEquals(View.GONE, group.findViewById(R.id.buttomLayout).getVisibility());

		logIn("0", "13800000001");
		final Activity plain = start(MoneyFragmentDetail.class, new Intent(app, MoneyFragmentDetail.class).putExtra("id", "17"));
		waitFor(() -> text(plain, R.id.topTextView).equals("热卖美元5号"));
		// A single rate is spread over three views, here reading 320.
		assertEquals("320", text(plain, R.id.number5) + text(plain, R.id.number6) + text(plain, R.id.number7));
		assertEquals("5000", text(plain, R.id.startMoneyText));
		assertEquals(View.GONE, plain.findViewById(R.id.zutuanLayout).getVisibility());
		assertEquals(View.VISIBLE, plain.findViewById(R.id.buttomLayout).getVisibility());

		// a range with one-decimal bounds
		String shortBounds = ask("getMoneyProductsInfoById", "id:3").replace("4.55~5.20", "4.5~5.2");
		try (AutoCloseable range = serverAnswers("/api/getMoneyProductsInfoById", shortBounds)) {
			final Activity shown = start(MoneyFragmentDetail.class, new Intent(app, MoneyFragmentDetail.class).putExtra("id", "3"));
			waitFor(() -> text(shown, R.id.topTextView).equals("蓝宝石增利3号"));
		}
		// the buy button of a product that did not load
		try (AutoCloseable fails = serverAnswers("/api/getMoneyProductsInfoById", null)) {
			final Activity none = start(MoneyFragmentDetail.class, new Intent(app, MoneyFragmentDetail.class).putExtra("id", "17"));
			waitFor(() -> "糟糕！暂时取不到数据哦，请稍候！".equals(ShadowToast.getTextOfLatestToast()));
			none.findViewById(R.id.moneyButtomText3).performClick();
			// With no product loaded, the buy tap still starts a screen and passes an empty
			// product name.
			assertEquals("", nextStarted().getStringExtra("needShowName"));
		}
		// a product that is not there
		try (AutoCloseable empty = serverAnswers("/api/getMoneyProductsInfoById", "[]")) {
			start(MoneyFragmentDetail.class, new Intent(app, MoneyFragmentDetail.class).putExtra("id", "99"));
			// For a missing product the loading dialog must end up dismissed.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void c12_noticesListByTypeAndTheDetailConsultsOrChecksTheCard() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		tab(main, R.id.tabLayout4);
		final ListView list = main.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		main.findViewById(R.id.systemMessageBtn).performClick();
		// The system button filters the list to three notices, and the new-products button to a
		// different three.
		waitFor(() -> list.getAdapter().getCount() == 3 && texts(row(list, 0)).contains("系统升级公告"));
		main.findViewById(R.id.newMessageBtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3 && texts(row(list, 0)).contains("今日开售"));
		list.performItemClick(null, 2, 2);
		Intent intent = nextStarted();
		assertEquals("5", intent.getStringExtra("id"));
		// back from the money tab, the notices list the tab that they show selected
		tab(main, R.id.tabLayout2);
		// Back from the money tab returns false and shows the notices again, which must list all
		// six with the all button selected.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.allMessageBtn).isSelected());
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 6);
		// a notice that is not there
		try (AutoCloseable empty = serverAnswers("/api/messageInfoDetail", "[]")) {
			final Activity missing = start(MessageDetailActivity.class, new Intent(app, MessageDetailActivity.class).putExtra("id", "99"));
			waitFor(() -> missing.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
		}

		final Activity detail = start(MessageDetailActivity.class, intent);
		waitFor(() -> text(detail, R.id.detailTitle).equals("热卖优选系列上新"));
		assertEquals("2026-12-14", text(detail, R.id.detailTime));
		assertEquals("热卖优选1号至6号陆续开售。", text(detail, R.id.detailContent));
		detail.findViewById(R.id.buttomLayout1).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		detail.findViewById(R.id.buttomLayout2).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		logIn("0", "13800000071");
		MyApplication.setUser(new UserBean(String.valueOf(LONGITUDE), String.valueOf(LATITUDE), "上海"));
		// Logged in with a position, the two bottom actions open the card form and the map instead
		// of the login screen.
		detail.findViewById(R.id.buttomLayout1).performClick();
		started(ManageCardActivity.class);
		detail.findViewById(R.id.buttomLayout2).performClick();
		started(ManageCardMapActivity2.class);
	}

	@Test
	public void c13_morePopupOffersSixEntriesBehindTheLoginGateWithDots() throws Exception {
		// Flags 2 and 5 set before start decide which grid entries show their dot.
		MyApplication.pushType2 = MyApplication.pushType5 = true;
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.tabLayout3).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = popup.getContentView().findViewById(R.id.moreGrid);
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = row(grid, i);
			entries.append(texts(item)).append(item.findViewById(R.id.unReadImage4).getVisibility() == View.VISIBLE ? "*" : "");
		}
		// Entries joined with an asterisk after each one whose dot is visible: here the second and
		// the fourth.
		assertEquals("红五\n*办信用卡\n电话银行\n*积分商城\n办事记录\n客户资料\n", entries.toString());

		// Logged out, entries 1, 3, 4 and 5 require login; entries 0 and 2 open directly.
		for (int i : new int[] { 1, 3, 4, 5 }) {
			grid.performItemClick(null, i, i);
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
		grid.performItemClick(null, 0, 0);
		assertEquals(RedFridayActivity.class.getName(), nextStarted().getComponent().getClassName());
		grid.performItemClick(null, 2, 2);
		Intent bank = nextStarted();
		assertEquals(PhoneBankActivity.class.getName(), bank.getComponent().getClassName());
		assertTrue(bank.getBooleanExtra("hadRedPoint", false));
		// Opening the phone bank passes hadRedPoint true and clears flag 5.
		assertFalse(MyApplication.pushType5);

		logIn("0", "13800000072");
		grid.performItemClick(null, 4, 4);
		assertEquals(DoneBusinessActivity.class.getName(), nextStarted().getComponent().getClassName());
		grid.performItemClick(null, 5, 5);
		assertEquals(ClientInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		grid.performItemClick(null, 3, 3);
		assertEquals(ScoreRewardActivity.class.getName(), nextStarted().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		started(ManageCardActivity.class);
		popup.getContentView().findViewById(R.id.closeMore).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void c16_phoneBankReportsItsPushReadAndOffersTheDownload() throws Exception {
		launch(null);
		// The launch sets flag 5 from the unread pushes.
		assertTrue(MyApplication.pushType5);
		Activity bank = start(PhoneBankActivity.class, new Intent(app, PhoneBankActivity.class).putExtra("hadRedPoint", true));
		assertEquals("手机银行", text(bank, R.id.topTextView));
		// The phone bank reports its push read: the flag drops and type 5 leaves the server's
		// unread list.
		waitFor(() -> !MyApplication.pushType5);
		assertFalse(unread().contains("\"pushType\":\"5\""));
		bank.findViewById(R.id.downloadImage).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://wap.95559.com.cn/download/client/android_2g/jtyh2g.apk", view.getDataString());
	}

	@Test
	public void c22_myTabLogsInAndOutChecksForUpdatesAndShowsAbout() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		tab(main, R.id.tabLayout5);
		assertEquals("未登录", text(main, R.id.loginAccountText));
		main.findViewById(R.id.loginBtn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		logIn("0", "13800000001");
		main = start(MainActivity.class, null);
		tab(main, R.id.tabLayout5);
		// A logged-in phone is masked as its first three digits, five asterisks and its last
		// three: 13800000001 shows as 138*****001.
		assertEquals("138*****001", text(main, R.id.loginAccountText));
		assertEquals("退出", text(main, R.id.loginBtn));
		main.findViewById(R.id.loginBtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未登录", text(main, R.id.loginAccountText));
		// Logging out empties the stored user id.
		assertEquals("", new PreferenceUtil(app).getPreferenceStr(app.getString(R.string.user_id)));

		main.findViewById(R.id.changeNewLayout).performClick();
		// The update check must report the current version as the latest.
		waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.aboutUsLayout).performClick();
		Activity about = start(AboutUsActivity.class, nextStarted());
		assertEquals("快嘀理财 v1.0", text(about, R.id.versionText));
	}

	@Test
	public void c23_loginSendsTheCodeChecksTheInputAndOpensTheHomeByRole() throws Exception {
		final LoginActivity login = start(LoginActivity.class, null);
		EditText phone = login.findViewById(R.id.loginAccountEdit), code = login.findViewById(R.id.loginCodeEdit);
		// A seven-digit phone is refused: the field gets an animation and the code button keeps
		// its plain label.
		phone.setText("1380000");
		login.findViewById(R.id.getCodeText).performClick();
		assertNotNull(phone.getAnimation());
		assertEquals("获取验证码", text(login, R.id.getCodeText));

		phone.setText("13800000011");
		login.findViewById(R.id.getCodeText).performClick();
		waitFor(() -> "亲，验证码已发送到手机，请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
		// After a valid send, the code button counts down from a number starting with 5 and is not
		// clickable.
		assertTrue(text(login, R.id.getCodeText).startsWith("获取验证码(5"));
		assertFalse(login.findViewById(R.id.getCodeText).isClickable());
		// A two-digit code fails the format check.
		code.setText("12");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "验证码格式不正确！".equals(ShadowToast.getTextOfLatestToast()));
		// The real code is read from the server's codes map.
		code.setText(smsCode("13800000011"));
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		assertEquals("0", new PreferenceUtil(app).getPreferenceStr(app.getString(R.string.user_id)));
		assertTrue(MyFragment.isLoginOk);

		final LoginActivity staff = start(LoginActivity.class, null);
		((EditText) staff.findViewById(R.id.loginAccountEdit)).setText("13900000004");
		// Toasts are reset so the wait below sees only the toast from this second send.
		ShadowToast.reset();
		staff.findViewById(R.id.getCodeText).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		((EditText) staff.findViewById(R.id.loginCodeEdit)).setText(smsCode("13900000004"));
		staff.findViewById(R.id.loginBtn).performClick();
		waitFor(staff::isFinishing);
		assertEquals(BankSellWokerActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A staff login opens the staff screen, starts PointService and stores role "4".
		assertEquals(PointService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("4", new PreferenceUtil(app).getPreferenceStr(app.getString(R.string.user_id)));
	}

	@Test
	public void c24_backPopsTheMoneyTabAndADoublePressExits() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		tab(main, R.id.tabLayout2);
		// The first back pops the money tab's fragment and returns false, leaving the home frame
		// visible.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayout1).getVisibility());

		// presses more than two seconds apart do not exit
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Advances the looper clock by 2.1 s, past the two-second window, so the next press counts
		// as a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		// The immediate second press calls System.exit(0), which exitStatus records.
		assertEquals(Integer.valueOf(0), exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
		assertTrue(main.isFinishing());
		// Exiting also stops RunningService.
		assertEquals(RunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void c25_aCrashFinishesTheListedActivitiesAndEndsTheProcess() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Starting MainActivity installs CrashReporter as the default handler. Handling a crash
		// finishes the activity and exits with status 0.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashReporter);
		assertEquals(Integer.valueOf(0), exitStatus(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"))));
		assertTrue(main.isFinishing());
	}

	// ---- helpers

	/** Launches the app as the launcher does, with a push's custom content or none; the intent of the screen it opens. */
	Intent launch(String pushContent) throws Exception {
		// launcher builds the launcher intent with the push content; the splash finishes once it
		// has started the next screen.
		final StartActivity splash = start(StartActivity.class, launcher(pushContent));
		waitFor(splash::isFinishing);
		return nextStarted();
	}

	/** The server's unread pushes for this device. */
	static String unread() {
		// Asks the server directly with the device's push token, without going through any screen.
		return SocketUtil.getDataFromUrlString("getUnreadPushMessage", "deviceToken:" + MyApplication.getPhoneToken());
	}

	/** The code that the server sent by SMS to that phone (printed on its output). */
	@SuppressWarnings("unchecked")
	static String smsCode(String phone) throws Exception {
		// Reads the server's private static codes map by reflection; it is keyed by phone.
		Field codes = server.Server.class.getDeclaredField("codes");
		codes.setAccessible(true);
		return ((Map<String, String>) codes.get(null)).get(phone);
	}

	/** Runs the action with System.exit blocked; the status that exit was called with, null for none. */
	static Integer exitStatus(Runnable action) {
		// A one-element array, so the anonymous manager can store the status.
		final Integer[] status = { null };
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, so installing this manager does not block the test's
			// own code.
			@Override
			public void checkPermission(Permission permission) {
			}

			// Stores the status and throws, so exit never ends the JVM.
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit blocked");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the exit that was blocked
		} finally {
			// Removes the manager even if the action throws something else.
			System.setSecurityManager(null);
		}
		// Null if the action never called exit.
		return status[0];
	}

	static View row(android.widget.AdapterView<ListAdapter> list, int position) {
		// Draws a fresh view for the position, with no view to reuse.
		return list.getAdapter().getView(position, null, list);
	}

	static int indexOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(row(list, i)).contains(text)) return i;
		}
		// Fails the test with the text that no row contains.
		throw new AssertionError(text);
	}

	static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Drains the main looper so the work posted by the tab click is done before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
