/*
 * Drives the customer screens under Robolectric against the seeded server. Each test logs in
 * through logIn, starts an activity and taps its views, then checks the toast or dialog that
 * appears and the intent that starts next. Where the server's state matters, the test reads it
 * back directly with ask. launched runs before every test and sets the static config and user
 * position that screens read from MyApplication, so a test that clears the user calls it again to
 * restore them. Phones built by phone() carry a per-run suffix, so counts ignore records from
 * earlier runs. The helpers at the end pair each repeated tap with the wait it needs.
 */
package com.dorronor.ddlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.dorronor.ddlc.activity.ClientInfoActivity;
import com.dorronor.ddlc.activity.DoneBusinessActivity;
import com.dorronor.ddlc.activity.DoneBusinessDetailActivity;
import com.dorronor.ddlc.activity.GiftConvertActivity;
import com.dorronor.ddlc.activity.GiftConvertDetailActivity;
import com.dorronor.ddlc.activity.IWantMoneyActivity;
import com.dorronor.ddlc.activity.LineOrderActivity;
import com.dorronor.ddlc.activity.LoginActivity;
import com.dorronor.ddlc.activity.ManageCardActivity;
import com.dorronor.ddlc.activity.ManageCardMapActivity2;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.activity.RedFirdayDetailActivity;
import com.dorronor.ddlc.activity.RedFridayActivity;
import com.dorronor.ddlc.activity.ScoreDetailActivity;
import com.dorronor.ddlc.activity.ScoreRewardActivity;
import com.dorronor.ddlc.activity.WantBuyActivity;
import com.dorronor.ddlc.object.ConfigBean;
import com.dorronor.ddlc.object.UserBean;
import com.dorronor.ddlc.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer jobs C07 to C11, C14, C15 and C17 to C21, against the backend stand-in's seeded customers. */
public class CustomerJobsTest extends AppTest {

	/** The seeded customer with data, points, a gift and businesses. */
	static final String ZHANGSAN = "13800000001", LINA = "13900000002", ZHANGWEI = "13900000003";
	/** A valid resident ID whose sex digit is odd (male). */
	static final String MALE_ID = "330106198001011235";
	/**
	 * The last eight decimal digits of the current time in milliseconds, zero-padded, fixed once
	 * when the class loads; for example a time of 1700000001234 gives 1700000001234 % 100000000 =
	 * 1234, shown as "00001234". Every phone(job) in one run shares it.
	 */
	static final String RUN = String.format("%08d", System.currentTimeMillis() % 100000000);
	/**
	 * Tail appended to booking arguments: a street, the test position, then an empty tjPhone.
	 * Callers put their own fields first and may add more after it, as c20 does with
	 * employeePhone.
	 */
	static final String WHERE = ",useraddress:文三路,latitude:" + LATITUDE + ",longitude:" + LONGITUDE + ",tjPhone:";

	/**
	 * MyApplication holds the config and user statically and tests change them, so they are
	 * rebuilt before each test; c07 also calls this mid-test to put the position back after
	 * setting the user to null.
	 */
	@Before
	public void launched() {
		// What the launch records: the server's addresses and the device's position.
		ConfigBean bean = new ConfigBean();
		bean.setSocket("http://api.example/api/");
		bean.setImageUrl("http://api.example/static/");
		MyApplication.setBean(bean);
		// Longitude is passed before latitude in this constructor call, the same order
		// ShellJobsTest uses when it builds a UserBean.
		MyApplication.setUser(new UserBean(String.valueOf(LONGITUDE), String.valueOf(LATITUDE), "杭州市西湖区文三路100号"));
	}

	@Test
	public void c07_consultAsksLoginAndPositionThenOpensTheAdvisorsMap() throws Exception {
		// With two empty strings no customer is logged in, so the first tap on the consult layout
		// has to open the login screen.
		logIn("", "");
		RedFirdayDetailActivity detail = start(RedFirdayDetailActivity.class, new Intent(app, RedFirdayDetailActivity.class).putExtra("id", "1"));
		detail.findViewById(R.id.rf_phoneLayout).performClick();
		started(LoginActivity.class);
		// The same detail screen stays open across the login; it is not started again.
		logIn("0", phone(7));
		// With no user the position is gone, so the consult tap stops at the location-failure
		// dialog and does not open the map.
		MyApplication.setUser(null);
		detail.findViewById(R.id.rf_phoneLayout).performClick();
		assertEquals("亲，定位失败了。请您一定要打开定位功能哦！稍候重试！", message());
		// Restores the position so that the third tap reaches the map.
		launched();
		detail.findViewById(R.id.rf_phoneLayout).performClick();
		Intent map = started(ManageCardMapActivity2.class);
		assertEquals("true", map.getStringExtra("flag"));
		// The map's result extra must carry the same first advisor that wantConsulting returns for
		// the test position, so the server is asked with the same coordinates and the manager
		// fields are compared.
		JSONObject advisor = new JSONArray(ask("wantConsulting", "longitude:" + LONGITUDE + ",latitude:" + LATITUDE)).getJSONObject(0);
		assertEquals(advisor.getString("manager"), new JSONArray(map.getStringExtra("result")).getJSONObject(0).getString("manager"));
	}

	@Test
	public void c08_mapShowsTheBookedManagerAndCallsOrTexts() throws Exception {
		String phone = phone(8);
		// Booking a card appointment under a fresh phone gives checkAccepting a record for that
		// phone, and its raw reply is passed to the map as the result extra.
		ask("appointmentToDoCard", "phone:" + phone + ",name:韩梅梅,time:2026-12-18 08:30-12:00" + WHERE);
		String result = ask("checkAccepting", "phone:" + phone);
		JSONObject manager = new JSONArray(result).getJSONObject(0);
		ManageCardMapActivity2 map = start(ManageCardMapActivity2.class, new Intent(app, ManageCardMapActivity2.class)
				.putExtra("result", result).putExtra("flag", "false").putExtra("creditCard", "true"));
		// The title is the first character of employeeName followed by the manager suffix, so only
		// one character of the name is shown.
		assertEquals(manager.getString("employeeName").substring(0, 1) + "经理", text(map, R.id.addressOrName));
		assertEquals("正在受理中...", text(map, R.id.messageText));
		assertEquals(View.VISIBLE, map.findViewById(R.id.orderTimeLayout).getVisibility());
		assertEquals("2026-12-18 08:30-12:00", text(map, R.id.orderTimeText));
		map.findViewById(R.id.phoneImage).performClick();
		assertEquals("是否拨打客户经理电话？", message());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Intents are taken in the order the taps started them, so the call intent is read before
		// the SMS one.
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + manager.getString("acceptPhone"), call.getDataString());
		map.findViewById(R.id.smsImage).performClick();
		// The SMS intent carries the manager's phone in its address extra, the same acceptPhone
		// the call used.
		assertEquals(manager.getString("acceptPhone"), nextStarted().getStringExtra("address"));

		// a reply that names nobody yet
		ManageCardMapActivity2 nobody = start(ManageCardMapActivity2.class, new Intent(app, ManageCardMapActivity2.class)
				.putExtra("result", ask("checkAccepting", "phone:" + phone(80))).putExtra("flag", "false").putExtra("creditCard", "true"));
		// phone(80) has no booking in this run; the title then falls back to the bare suffix with
		// no leading character.
		assertEquals("经理", text(nobody, R.id.addressOrName));
	}

	@Test
	public void c09_buyChooserBooksOnlineDownloadsOrHandlesBusiness() throws Exception {
		logIn("", "");
		WantBuyActivity buy = start(WantBuyActivity.class, new Intent(app, WantBuyActivity.class).putExtra("type", "1")
				.putExtra("needShowName", "蓝宝石稳健2号").putExtra("needShowId", "2"));
		assertEquals("我要购买", text(buy, R.id.topTextView));
		// Still logged out, so online booking is gated by the login screen.
		buy.findViewById(R.id.lineOrderBtn).performClick();
		started(LoginActivity.class);
		String phone = phone(9);
		logIn("0", phone);
		buy.findViewById(R.id.lineOrderBtn).performClick();
		// The product id given in needShowId is forwarded unchanged to the booking screen.
		assertEquals("2", started(LineOrderActivity.class).getStringExtra("needShowId"));
		buy.findViewById(R.id.loadCardBtn).performClick();
		// The download button wraps a view intent in a chooser; the inner intent's data is the
		// client download address.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://download.example/client/android_2g/client.apk",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		// With no finance request on record this opens the request form. After SecDoMoney records
		// one for this phone, the same tap opens the map with flag "false".
		buy.findViewById(R.id.manageCardBtn).performClick();
		started(IWantMoneyActivity.class);
		ask("SecDoMoney", "phone:" + phone + ",name:王芳" + WHERE);
		buy.findViewById(R.id.manageCardBtn).performClick();
		assertEquals("false", started(ManageCardMapActivity2.class).getStringExtra("flag"));
	}

	@Test
	public void c10_quotaBookingChecksItsFormAndBooksWithAnOnlineManager() throws Exception {
		// ZHANGWEI gets null coordinates and LINA a real position. The manager wheel later lists
		// ZHANGWEI marked offline and LINA marked online, so the choices below depend on these two
		// calls.
		ask("workerPoint", "phone:" + ZHANGWEI + ",latitude:null,longitude:null");
		ask("workerPoint", "phone:" + LINA + ",latitude:30.2600,longitude:120.1310");
		logIn("0", ZHANGSAN);
		JSONObject customer = new JSONArray(ask("getCustomerData", "phone:" + ZHANGSAN)).getJSONObject(0);
		// Existing quota bookings are counted before the form is sent, so the later check is
		// relative and bookings from earlier runs do not matter.
		int booked = count(ask("myBusiness", "phone:" + ZHANGSAN), "预约额度");
		final LineOrderActivity order = start(LineOrderActivity.class, null);
		// The form fills in from separate replies, so the wait covers both the customer name and
		// the recommended product before any field is read.
		waitFor(() -> text(order, R.id.nameText).equals(customer.getString("name")) && text(order, R.id.chooseProductText).equals("蓝宝石稳健1号"));
		assertEquals(customer.getString("idNo"), text(order, R.id.codeText));
		// Each submit expects only the first check that fails, in a fixed order: a three-digit ID
		// is refused, then with MALE_ID an amount of 3 is refused, then 10 passes and the missing
		// branch is reported.
		type(order, R.id.codeText, "123");
		submit(order, "给个真实的身份证号码吧！");
		type(order, R.id.codeText, MALE_ID);
		type(order, R.id.orderMoneyText, "3");
		submit(order, "亲，预约额度不能小于5万元哦！");
		type(order, R.id.orderMoneyText, "10");
		submit(order, "亲，请选择开户支行！");
		order.findViewById(R.id.openBankLayout).performClick();
		choose(popup(null), "西湖支行");
		assertEquals("西湖支行", text(order, R.id.chooseOpenBankText));
		order.findViewById(R.id.clientManagerLayout).performClick();
		// Passing the branch popup as the one before makes popup wait for the newly opened manager
		// wheel, not the branch wheel still recorded as latest.
		PopupWindow managers = popup(shadowOf(app).getLatestPopupWindow());
		choose(managers, "张伟(离线)");
		// An offline manager cannot be chosen: the wheel stays open and the manager field stays
		// empty.
		assertTrue(managers.isShowing());
		assertEquals("", text(order, R.id.chooseClientManagerText));
		choose(managers, "李娜(在线)");
		assertEquals("李娜(在线)", text(order, R.id.chooseClientManagerText));
		submit(order, "您提交预约额度成功！");
		assertTrue(order.isFinishing());
		String mine = ask("myBusiness", "phone:" + ZHANGSAN);
		// Exactly one new quota booking must appear for ZHANGSAN after the successful submit.
		assertEquals(booked + 1, count(mine, "预约额度"));
		// the recommended product that the form showed is the one booked
		String id = new JSONArray(mine).getJSONObject(0).getString("id");
		assertEquals("蓝宝石稳健1号", new JSONArray(ask("queryMoneyInfoById", "id:" + id)).getJSONObject(0).getString("produceName"));

		// a product passed in stays shown once the products are in (they come before the customer)
		final LineOrderActivity chosen = start(LineOrderActivity.class, new Intent(app, LineOrderActivity.class)
				.putExtra("needShowName", "蓝宝石稳健5号").putExtra("needShowId", "5"));
		waitFor(() -> text(chosen, R.id.nameText).equals(customer.getString("name")));
		assertEquals("蓝宝石稳健5号", text(chosen, R.id.chooseProductText));
	}

	@Test
	public void c11_financeRequestChecksItsFormAndSendsTheChosenStaff() throws Exception {
		String phone = phone(11);
		logIn("0", phone);
		IWantMoneyActivity money = start(IWantMoneyActivity.class, null);
		// The form prefills its phone field with the logged-in phone.
		assertEquals(phone, text(money, R.id.cardPhoneEdit));
		submit(money, "亲，资料要填写完整哦！");
		type(money, R.id.cardNameEdit, "王小二");
		// The second radio option hides the first optional section and shows the manager chooser;
		// submitting still fails until a branch and a staff member are chosen.
		money.findViewById(R.id.radioButton2).performClick();
		assertEquals(View.GONE, money.findViewById(R.id.needHiddenLayout1).getVisibility());
		assertEquals(View.VISIBLE, money.findViewById(R.id.chooseManagerLayout).getVisibility());
		submit(money, "亲，资料要填写完整哦！");
		money.findViewById(R.id.chooseBankLayout).performClick();
		choose(popup(null), "西湖支行");
		money.findViewById(R.id.choosePersonLayout).performClick();
		choose(popup(shadowOf(app).getLatestPopupWindow()), "李娜");
		// The chosen staff member's field shows the name with the online marker added.
		assertEquals("李娜(在线)", text(money, R.id.writeManagerText));
		// opening the branch chooser again, even cancelled, asks for the staff again
		money.findViewById(R.id.chooseBankLayout).performClick();
		// The second branch popup is closed by its cancel image, with no branch picked.
		popup(shadowOf(app).getLatestPopupWindow()).getContentView().findViewById(R.id.cancelImage).performClick();
		submit(money, "亲，资料要填写完整哦！");
		money.findViewById(R.id.choosePersonLayout).performClick();
		choose(popup(shadowOf(app).getLatestPopupWindow()), "李娜");
		// a reply without the working hours shows a message, and the form can be sent again
		try (AutoCloseable noHours = serverAnswers("/api/SecDoMoney", "[{}]")) {
			// Inside the block SecDoMoney answers with one empty object. The form must show the
			// fetch-failure toast and, as checked next, leave its submit button clickable.
			submit(money, "糟糕！暂时取不到数据哦，请稍候！");
		}
		assertTrue(money.findViewById(R.id.submitBtn).isClickable());
		money.findViewById(R.id.submitBtn).performClick();
		// With the normal reply back, the same button sends the request, opens the map with the
		// chosen staff as manager and finishes the form.
		Intent map = started(ManageCardMapActivity2.class);
		assertEquals("李娜", new JSONArray(map.getStringExtra("result")).getJSONObject(0).getString("manager"));
		assertTrue(money.isFinishing());
		// The server's own record names the chosen staff member as the accepting employee.
		assertEquals("李娜", new JSONArray(ask("SecCheckMoneyAccepting", "phone:" + phone)).getJSONObject(0).getString("employeeName"));
	}

	@Test
	public void c14_redFridayListsLoadsMoreAndCallsAShop() throws Exception {
		RedFridayActivity friday = start(RedFridayActivity.class, null);
		ListView list = friday.findViewById(R.id.ListView);
		// The list turns visible only after its first page is in; the second offer is not on that
		// page, which the next assertion pins down.
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list).contains("红色星期五：餐饮八折"));
		assertFalse(rows(list).contains("红色星期五：书店九折"));
		loadMore(list);
		waitFor(() -> rows(list).contains("红色星期五：书店九折"));
		// A second load-more past the last page must give the end-of-list toast and add no rows.
		loadMore(list);
		toast("亲，暂时只能加载这么多了！");
		list.performItemClick(null, 1, 1);
		assertEquals("1", started(RedFirdayDetailActivity.class).getStringExtra("id"));

		RedFirdayDetailActivity detail = start(RedFirdayDetailActivity.class, new Intent(app, RedFirdayDetailActivity.class).putExtra("id", "1"));
		waitFor(() -> text(detail, R.id.detailTitleText).equals("红色星期五：餐饮八折"));
		assertEquals("2026-12-04至2026-12-31", text(detail, R.id.detailDateText));
		ListView shops = detail.findViewById(R.id.listView);
		// A shop row's text holds name, address and phone, each followed by a newline.
		assertTrue(rows(shops).contains("湖畔餐厅\n杭州市西湖区北山街10号\n057187001001"));
		// Tapping a shop asks for confirmation first; only the positive button starts the call
		// intent.
		shops.performItemClick(null, 0, 0);
		assertEquals("是否拨打商家电话？", message());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("tel:057187001001", nextStarted().getDataString());

		// a shop without a picture, drawn into a row that showed one, shows the default
		String noPicture = ask("getMostRedFridayInfoById", "id:1").replaceFirst("\"imgURL\":\"shop.png\"", "\"imgURL\":\"\"");
		try (AutoCloseable reply = serverAnswers("/api/getMostRedFridayInfoById", noPicture)) {
			RedFirdayDetailActivity plain = start(RedFirdayDetailActivity.class, new Intent(app, RedFirdayDetailActivity.class).putExtra("id", "1"));
			ListView list2 = plain.findViewById(R.id.listView);
			waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
			// Row 1 is drawn into a fresh view; the wait ends once its image is no longer the
			// default drawable, so its picture has been set.
			View pictured = list2.getAdapter().getView(1, null, list2);
			ImageView image = pictured.findViewById(R.id.shopImage);
			waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.convert_def_bg);
			// Row 0 is drawn into that same view; the adapter must reset the image to the default
			// and not keep the picture left there.
			list2.getAdapter().getView(0, pictured, list2);
			assertEquals(R.drawable.convert_def_bg, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void c15_cardApplicationBooksADayAndSlotThenShowsItsManager() throws Exception {
		logIn("", "");
		RedFridayActivity friday = start(RedFridayActivity.class, null);
		friday.findViewById(R.id.rf_cardLayout).performClick();
		started(LoginActivity.class);
		String phone = phone(15);
		logIn("0", phone);
		friday.findViewById(R.id.rf_cardLayout).performClick();
		started(ManageCardActivity.class);

		ManageCardActivity card = start(ManageCardActivity.class, null);
		assertEquals(phone, text(card, R.id.cardPhoneEdit));
		((RadioGroup) card.findViewById(R.id.subHead_content)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.cardChooseDate).getVisibility());
		submit(card, "亲，资料要填写完整哦！");
		type(card, R.id.cardNameEdit, "李雷");
		submit(card, "您什么时候有空？定个时间吧！");
		card.findViewById(R.id.cardChooseDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 11 is December, giving the 2026-12-18 checked
		// next.
		date.updateDate(2026, 11, 18);
		confirm(date);
		assertEquals("2026-12-18", text(card, R.id.cardChooseDate));
		card.findViewById(R.id.cardChooseTime).performClick();
		// Item 1 of the slot list is the afternoon slot, 14:00-17:30.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("14:00-17:30", text(card, R.id.cardChooseTime));
		// after an empty reply the form can be sent again
		try (AutoCloseable empty = serverAnswers("/api/appointmentToDoCard", "")) {
			// An empty reply from appointmentToDoCard gives the submit-failure toast; the button
			// must be clickable again afterwards.
			submit(card, "糟糕！暂时提交不了数据哦，请稍候！");
		}
		assertTrue(card.findViewById(R.id.submitBtn).isClickable());
		card.findViewById(R.id.submitBtn).performClick();
		Intent map = started(ManageCardMapActivity2.class);
		assertEquals("true", map.getStringExtra("creditCard"));
		// reserveTime is the chosen date and slot joined by a space.
		assertEquals("2026-12-18 14:00-17:30", new JSONArray(map.getStringExtra("result")).getJSONObject(0).getString("reserveTime"));
		assertTrue(card.isFinishing());

		JSONObject accepting = new JSONArray(ask("checkAccepting", "phone:" + phone)).getJSONObject(0);
		assertFalse(accepting.getString("employeeName").isEmpty());
		// With a booking on record, the card entry on the Red Friday screen skips the form and
		// opens the map with exactly the server's checkAccepting record.
		friday.findViewById(R.id.rf_cardLayout).performClick();
		assertEquals(accepting.toString(), new JSONArray(started(ManageCardMapActivity2.class).getStringExtra("result")).getJSONObject(0).toString());
	}

	@Test
	public void c17_shareScreenShowsCodePointsRulesAndShares() throws Exception {
		logIn("0", ZHANGSAN);
		String points = points(ZHANGSAN);
		ScoreRewardActivity share = start(ScoreRewardActivity.class, null);
		// The points total and the first rule text load separately, so the wait covers both.
		waitFor(() -> text(share, R.id.scoreText).equals(points) && text(share, R.id.ruleText1).equals("每成功推荐一位好友登录，奖励100积分。"));
		assertEquals("好友成功理财，再奖励150积分。", text(share, R.id.ruleText2));
		assertNotNull(((ImageView) share.findViewById(R.id.mycode_image)).getDrawable());
		type(share, R.id.shareContentEdit, "一起来理财");
		// Sharing by the first channel clears the typed content.
		share.findViewById(R.id.shareWeixinText).performClick();
		assertEquals("", text(share, R.id.shareContentEdit));
		share.findViewById(R.id.shareWeiboText).performClick();
		toast("取消下载");
		// The last two entries open the points history and the gift list.
		share.findViewById(R.id.lookScoreLayout).performClick();
		started(ScoreDetailActivity.class);
		share.findViewById(R.id.duihuanImage).performClick();
		started(GiftConvertActivity.class);
	}

	@Test
	public void c18_pointsHistoryShowsEachTypeWithMaskedPhones() throws Exception {
		logIn("0", ZHANGSAN);
		ScoreDetailActivity detail = start(ScoreDetailActivity.class, null);
		ListView list = detail.findViewById(R.id.myintgList);
		waitFor(() -> list.getAdapter() != null);
		String rows = rows(list);
		// Each row's text is its views' texts ending in newlines; a recommended phone shows only
		// its first three and last four digits, with spaced asterisks between.
		assertTrue(rows, rows.contains("推荐 138 **** 0009 成功登录\n+100\n2026-11-02\n"));
		assertTrue(rows, rows.contains("推荐 138 **** 0009 成功理财\n+150\n"));
		assertTrue(rows, rows.contains("资产提升奖励\n+100\n"));
		assertTrue(rows, rows.contains("您成功兑换礼品雨伞\n-50\n2026-11-20\n已消费\n"));

		// an entry of another type, drawn into a row that showed a reward, shows no description
		String entry = "{\"score\":\"100\",\"scoreType\":\"%s\",\"getScoreDate\":\"2026-12-01\",\"tjPhone\":\"null\",\"terminal\":\"N\"}";
		// Serves two entries, type 5 then type 3; row 1 (type 3) is the one expected to carry the
		// asset reward description.
		try (AutoCloseable other = serverAnswers("/api/myPointsDetail", "[" + String.format(entry, "5") + "," + String.format(entry, "3") + "]")) {
			ScoreDetailActivity others = start(ScoreDetailActivity.class, null);
			ListView list2 = others.findViewById(R.id.myintgList);
			waitFor(() -> list2.getAdapter() != null);
			assertTrue(texts(list2.getAdapter().getView(1, null, list2)).contains("资产提升奖励"));
			// Row 1 is drawn first, then row 0 (type 5) into the same view; the description left
			// behind must be cleared.
			assertFalse(texts(recycled(list2, 1, 0)).contains("资产提升奖励"));
		}

		// A fresh phone has no points history, so the empty-state layout shows and the list is
		// hidden.
		logIn("0", phone(18));
		ScoreDetailActivity none = start(ScoreDetailActivity.class, null);
		waitFor(() -> none.findViewById(R.id.notScoredLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.myintgList).getVisibility());
	}

	@Test
	public void c19_giftsLoadTwoToARowAndOneIsRedeemedWithACardNumber() throws Exception {
		logIn("0", ZHANGSAN);
		String points = points(ZHANGSAN);
		GiftConvertActivity gifts = start(GiftConvertActivity.class, null);
		ListView list = gifts.findViewById(R.id.listView);
		// The user's points are shown in a separate text above the gifts and must match the
		// server's total.
		waitFor(() -> rows(list).contains("保温杯") && text(gifts, R.id.text2).equals(points));
		loadMore(list);
		waitFor(() -> rows(list).contains("咖啡券"));
		// A row holds two gifts, so the bag (30) and the top-up card (500) must appear together
		// within one row's text.
		assertTrue(rows(list).contains("购物袋\n30\n话费充值卡\n500\n"));
		// The left photo in adapter row 1 opens the detail of gift 1.
		list.getAdapter().getView(1, null, list).findViewById(R.id.giftPhoto1).performClick();
		assertEquals("1", started(GiftConvertDetailActivity.class).getStringExtra("id"));

		GiftConvertDetailActivity bag = gift("5");
		waitFor(() -> text(bag, R.id.giftTitle).equals("购物袋") && text(bag, R.id.scoreNumberText).equals(points));
		assertEquals("30", text(bag, R.id.convertScore));
		// An empty card number gives the missing-number toast.
		redeem(bag, "");
		toast("亲，您还没有输入卡号哦！");
		redeem(bag, "6222000011112222");
		toast("亲，礼品已经为您预留好了，请于5个工作日后到商户处刷卡领取和消费。");
		// The expected balance after the 30-point bag: for example 1000 points leave 970. The
		// screen and the server must both show it.
		String left = String.valueOf(Integer.parseInt(points) - 30);
		waitFor(() -> text(bag, R.id.scoreNumberText).equals(left));
		assertEquals(left, points(ZHANGSAN));
	}

	@Test
	public void c19_giftRefusalsAndEmptyRepliesAreHandled() throws Exception {
		logIn("0", ZHANGSAN);
		// Each pair is a gift id and the refusal toast that redeeming it must show; ids 4, 3 and 2
		// are seeded to hit three different refusals.
		String[][] refusals = { { "4", "哎呀，积分不够了，去赚多点再来吧。" }, { "3", "亲，此商品已被抢空了，换点别的吧。" }, { "2", "亲，此商品兑换已达上限，换点别的吧。" } };
		for (String[] refusal : refusals) {
			redeem(gift(refusal[0]), "6222000011112222");
			toast(refusal[1]);
		}
		// a reply with no result is a busy system
		try (AutoCloseable empty = serverAnswers("/api/convertGift", "[]")) {
			redeem(gift("5"), "6222000011112222");
			toast("糟糕！系统繁忙，请稍候再试！");
		}
		// a gift that is not there
		try (AutoCloseable none = serverAnswers("/api/getGiftsInfoById", "[]")) {
			GiftConvertDetailActivity missing = gift("99");
			// For a missing gift the loading overlay must still end up hidden once the empty reply
			// is handled.
			waitFor(() -> missing.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
		}
	}

	@Test
	public void c20_doneBusinessDeletesOnlyClosedOnesAndShowsTheTimeline() throws Exception {
		String phone = phone(20);
		// Two finance requests for one fresh phone, both sent to LINA. The first is closed with an
		// end time before the second is made, so the list holds one closed and one open business.
		ask("SecDoMoney", "phone:" + phone + ",name:刘洋" + WHERE + ",employeePhone:" + LINA);
		// Right after the first request, the first myBusiness entry is that request.
		String closed = new JSONArray(ask("myBusiness", "phone:" + phone)).getJSONObject(0).getString("id");
		ask("submitMoneyResult", "id:" + closed + ",endTime:12-16 10:30");
		ask("SecDoMoney", "phone:" + phone + ",name:刘洋" + WHERE + ",employeePhone:" + LINA);
		logIn("0", phone);
		DoneBusinessActivity done = start(DoneBusinessActivity.class, null);
		ListView list = done.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		// The open business is listed first and the closed one second. Each row's text is the
		// delete label, the business type and its state.
		assertEquals("删除\n我要理财\n未完成\n删除\n我要理财\n已终止\n", rows(list));
		// Deleting the open business is refused with a dialog; deleting the closed one succeeds
		// and removes its row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteBtn).performClick();
		assertEquals("亲，您的业务还没完成或终止，暂不能删除哦！", message());
		list.getAdapter().getView(1, null, list).findViewById(R.id.deleteBtn).performClick();
		toast("删除成功！");
		assertEquals("删除\n我要理财\n未完成\n", rows(list));
		assertFalse(ask("myBusiness", "phone:" + phone).contains("\"" + closed + "\""));
		// The list is measured and laid out at 480x800 so that getChildAt(0) returns a real row
		// whose front view can be clicked.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).findViewById(R.id.front).performClick();
		assertEquals("我要理财", started(DoneBusinessDetailActivity.class).getStringExtra("workflag"));

		DoneBusinessDetailActivity detail = start(DoneBusinessDetailActivity.class,
				new Intent(app, DoneBusinessDetailActivity.class).putExtra("id", closed).putExtra("workflag", "我要理财"));
		// The manager title is built from LINA's record; the third timeline step shows the stopped
		// state and the end time given to submitMoneyResult.
		waitFor(() -> text(detail, R.id.managerName).equals("李经理"));
		assertEquals("终止", text(detail, R.id.stateText3));
		assertEquals("12-16 10:30", text(detail, R.id.dealTime3));
		detail.findViewById(R.id.callPhoneImage).performClick();
		assertEquals("tel:" + LINA, nextStarted().getDataString());
	}

	@Test
	public void c21_customerInfoChecksIdAndSexThenSaves() throws Exception {
		logIn("0", ZHANGSAN);
		ClientInfoActivity info = start(ClientInfoActivity.class, null);
		waitFor(() -> text(info, R.id.nameEdit).equals("张三"));
		shadowOf(info).setCurrentFocus(info.findViewById(R.id.nameEdit));
		// The seeded sex is male; wheel index 1 switches it to female.
		assertEquals("男", text(info, R.id.chooseSexText));
		info.findViewById(R.id.chooseSexLayout).performClick();
		sex(1);
		assertEquals("女", text(info, R.id.chooseSexText));
		info.findViewById(R.id.duetoLayout).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.okImage).performClick();
		String due = text(info, R.id.chooseDateText);
		assertTrue(due, due.matches("\\d{4}-\\d{2}-\\d{2}"));
		type(info, R.id.codeEdit, "123");
		submit(info, "给个真实的身份证号码吧！");
		// The seventeenth digit of MALE_ID (330106198001011235) is 3, odd, so it conflicts with
		// the female choice and the submit stops at the sex dialog.
		type(info, R.id.codeEdit, MALE_ID);
		info.findViewById(R.id.submitBtn).performClick();
		assertEquals("亲，您选择的性别不对哦！", message());
		info.findViewById(R.id.chooseSexLayout).performClick();
		sex(0);
		// a comma typed in a field stays in that field
		type(info, R.id.professionalEdit, "医生,教师");
		submit(info, "您提交信息成功！");
		assertTrue(info.isFinishing());
		JSONObject saved = new JSONArray(ask("getCustomerData", "phone:" + ZHANGSAN)).getJSONObject(0);
		// The four saved fields are joined by '|' into one string, so a single assertion shows
		// every mismatch.
		assertEquals("医生，教师|男|" + MALE_ID + "|" + due, saved.getString("professional") + "|" + saved.getString("sex") + "|"
				+ saved.getString("idNo") + "|" + saved.getString("id_due_date"));
	}

	// ---- helpers

	/** A phone number of this run's own, so that records of earlier runs do not count. */
	static String phone(int job) {
		// For example, job 9 and RUN "00001234" give "1" + "09" + "00001234" = 10900001234, an
		// eleven-digit number.
		return "1" + String.format("%02d", job) + RUN;
	}

	static String points(String phone) throws Exception {
		// Reads totalScore of the first myPoints record as a string, the form the screens show it
		// in.
		return new JSONArray(ask("myPoints", "phone:" + phone)).getJSONObject(0).getString("totalScore");
	}

	static int count(String text, String word) {
		// A limit of -1 keeps trailing empty pieces, so n occurrences always give n+1 pieces; for
		// example "xWxW" split on W gives ["x","x",""], counting 2.
		return text.split(word, -1).length - 1;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the screen's submit button and waits for the message that it shows. */
	static void submit(Activity a, String message) throws Exception {
		a.findViewById(R.id.submitBtn).performClick();
		toast(message);
	}

	static void toast(String message) throws Exception {
		// Polls until the latest toast equals the message. A toast with the same text left by an
		// earlier step satisfies it at once.
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the dialog's positive button; its handler runs on the main looper. */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		// Reads the message of the latest alert dialog; if none has been shown, the call on null
		// throws.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the list's load-more footer. */
	static void loadMore(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the adapter's last position, so drawing that position and clicking its
		// footer content triggers load-more without scrolling.
		adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** The wheel popup that shows next, after the one given. */
	PopupWindow popup(PopupWindow before) throws Exception {
		// Null accepts any showing popup; passing the previous popup makes it wait for a different
		// one that is showing.
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != before && shadowOf(app).getLatestPopupWindow().isShowing());
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Picks the sex at that index on the shown sex wheel and taps OK. */
	void sex(int index) {
		View wheels = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.typeNameText)).setCurrentItem(index);
		wheels.findViewById(R.id.okImage).performClick();
	}

	GiftConvertDetailActivity gift(String id) {
		return start(GiftConvertDetailActivity.class, new Intent(app, GiftConvertDetailActivity.class).putExtra("id", id));
	}

	/** Taps the convert button and confirms the card number dialog with that number. */
	static void redeem(GiftConvertDetailActivity gift, String card) {
		gift.findViewById(R.id.convertClickImage).performClick();
		// The card dialog opened by the tap is the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.cardNumberEdit)).setText(card);
		dialog.findViewById(R.id.okImage).performClick();
	}
}
