/*
 * Exercises the staff and leader screens under Robolectric against the backend's accounts. Each
 * test logs in with a role code and a staff phone, creates any records it needs through ask with
 * names ending in RUN, starts an activity, and then checks both the views and the server's
 * replies. Screens fill in only after replies arrive, so tests wait through waitFor on a visible
 * text before comparing figures, which are read back from the server rather than fixed. Rows are
 * found by building each adapter view afresh, so after any change that should redraw a row the
 * test fetches it again. config replaces the ConfigBean before every test.
 */
package com.dorronor.ddlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorronor.ddlc.activity.BankLeaderActivity;
import com.dorronor.ddlc.activity.BankSellWokerActivity;
import com.dorronor.ddlc.activity.BankWorkerWorkActivity;
import com.dorronor.ddlc.activity.ClientListActivity;
import com.dorronor.ddlc.activity.CompleteClientActivity;
import com.dorronor.ddlc.activity.CustomerManagerActivity;
import com.dorronor.ddlc.activity.LeaderNowCardActivity;
import com.dorronor.ddlc.activity.MainActivity;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.object.ConfigBean;
import com.dorronor.ddlc.service.PointService;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The staff jobs S01 to S06, L01 and L02, against the backend stand-in's seeded staff. */
public class StaffJobsTest extends AppTest {

	/**
	 * Staff accounts by phone number, passed to logIn and used as the phone argument of ask; the
	 * shared prefix and varying tail are what tell the accounts apart.
	 */
	static final String LEADER_XIHU = "13900000001", LINA = "13900000002", ZHANGWEI = "13900000003", CHENJING = "13900000004",
			LEADER_WULIN = "13900000005", SUNLEI = "13900000006", WUGANG = "13900000008";
	/** A valid resident ID whose sex digit is odd (male). */
	static final String MALE_ID = "330106199001010018";
	/** Names of this run's own records, so that a reused server's older records do not count. */
	static final String RUN = String.valueOf(System.currentTimeMillis() % 100000);

	/**
	 * Runs before every test, so no test depends on a ConfigBean left over from an earlier one.
	 */
	@Before
	public void config() {
		ConfigBean bean = new ConfigBean();
		bean.setSocket("http://api.example/api/");
		MyApplication.setBean(bean);
	}

	/**
	 * Sales worker home: the card figures match the server, the queue figure opens the card queue
	 * list, the tabs switch layouts, and logging out stops the position service, clears the stored
	 * account and turns the worker offline.
	 */
	@Test
	public void s01_sellWorkerHomeShowsCardFiguresSharesProductsAndLogsOut() throws Exception {
		logIn("4", CHENJING);
		final BankSellWokerActivity home = start(BankSellWokerActivity.class, null);
		// Figures are compared only once the header name is shown, since before that the labels
		// still hold their initial text.
		waitFor(() -> text(home, R.id.customerManagerName).equals("销售专员:陈静"));
		// Each figure label is the server's count followed by "人", so the expected text is built
		// from the first element of the workerDoCard reply.
		JSONObject card = new JSONArray(ask("workerDoCard", "phone:" + CHENJING)).getJSONObject(0);
		assertEquals(card.getString("lineUp") + "人", text(home, R.id.queuePersonText));
		assertEquals(card.getString("yyNum") + "人", text(home, R.id.orderPersonText));
		assertEquals(card.getString("total") + "人", text(home, R.id.addHandlePersonText));
		assertEquals("示例金融西湖支行", text(home, R.id.bankNameText));
		home.findViewById(R.id.queuePersonText).performClick();
		Intent list = nextStarted();
		assertEquals(ClientListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("cardQueue", list.getStringExtra("workertype"));
		assertEquals("陈静", list.getStringExtra("managerName"));

		tab(home, 1);
		assertEquals(View.GONE, home.findViewById(R.id.cardLayout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.shareLayout).getVisibility());
		waitFor(() -> text(home, R.id.scoreText).equals("50"));
		tab(home, 2);
		assertEquals(View.GONE, home.findViewById(R.id.shareLayout).getVisibility());
		waitFor(() -> rows(home.findViewById(R.id.listView2)).contains("蓝宝石增利3号"));

		// Reporting a position first puts the worker online, so the "0" seen after logout shows
		// that logout changed it and not that it was offline already.
		ask("workerPoint", "phone:" + CHENJING + ",latitude:30.2620,longitude:120.1350");
		// Matches the raw reply text, which only works while the phone value is followed directly
		// by the isOnline key in that order.
		assertTrue(ask("SecBankLeaderDoCardNum", "phone:" + LEADER_XIHU).contains("\"" + CHENJING + "\",\"isOnline\":\"1\""));
		home.findViewById(R.id.topRightText).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(PointService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(home.isFinishing());
		final PreferenceUtil pref = new PreferenceUtil(app);
		// The cleared account is polled rather than checked once, and the user id is checked only
		// after it has gone.
		waitFor(() -> pref.getPreferenceStr(app.getString(R.string.user_accout)).isEmpty());
		assertEquals("", pref.getPreferenceStr(app.getString(R.string.user_id)));
		assertTrue(ask("SecBankLeaderDoCardNum", "phone:" + LEADER_XIHU).contains("\"" + CHENJING + "\",\"isOnline\":\"0\""));
	}

	/**
	 * Customer manager home: on the card tab the completed figure opens nothing; on the money tab
	 * the same labels show the money figures and open the completed list or the money queue.
	 */
	@Test
	public void s02_customerManagerHomeShowsCardAndMoneyFiguresAndCompletedClients() throws Exception {
		logIn("2", LINA);
		final CustomerManagerActivity home = start(CustomerManagerActivity.class, null);
		waitFor(() -> text(home, R.id.customerManagerName).equals("客户经理:李娜"));
		JSONObject card = new JSONArray(ask("workerDoCard", "phone:" + LINA)).getJSONObject(0);
		assertEquals(card.getString("lineUp") + "人", text(home, R.id.queuePersonText));
		assertEquals(card.getString("total") + "人", text(home, R.id.addHandlePersonText));
		assertEquals("交通银行西湖支行", text(home, R.id.bankNameText));
		home.findViewById(R.id.addHandlePersonText).performClick();
		assertNull(nextStarted());

		// After switching tabs the same label views are refilled from the money reply, so the test
		// waits for the new total before checking the queue figure.
		tab(home, 1);
		assertEquals(View.GONE, home.findViewById(R.id.needCloseLayout).getVisibility());
		final JSONObject money = new JSONArray(ask("workerDoMoney", "phone:" + LINA)).getJSONObject(0);
		waitFor(() -> text(home, R.id.addHandlePersonText).equals(money.getString("total") + "人"));
		assertEquals(money.getString("lineUp") + "人", text(home, R.id.queuePersonText));
		home.findViewById(R.id.addHandlePersonText).performClick();
		assertEquals(CompleteClientActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.queuePersonText).performClick();
		assertEquals("moneyQueue", nextStarted().getStringExtra("workertype"));
	}

	/**
	 * Client list for the money queue: a quota booking must be accepted before it opens a work
	 * record, its phone icon dials the client, and a queued money entry can be withdrawn.
	 */
	@Test
	public void s03_clientListAcceptsCancelsCallsAndOpensTheWorkRecord() throws Exception {
		logIn("2", WUGANG);
		final String quota = "甲" + RUN, money = "乙" + RUN;
		// The quota booking takes capitalised keys, unlike the other calls, and is tied to the
		// worker by ManagerPhone.
		ask("addOrderMoneyData", "Phone:13800000301,Name:" + quota + ",idNO:" + MALE_ID + ",ProductsID:1,Money:10,BranchID:3,ManagerPhone:" + WUGANG);
		ask("SecDoMoney", "phone:13800000302,name:" + money + ",employeePhone:" + WUGANG);
		final ClientListActivity screen = start(ClientListActivity.class,
				new Intent(app, ClientListActivity.class).putExtra("workertype", "moneyQueue").putExtra("managerName", "吴刚"));
		final ListView list = screen.findViewById(R.id.listView);
		waitFor(() -> rows(list).contains(quota) && rows(list).contains(money));
		View row = row(list, quota);
		assertTrue(texts(row).contains("未受理") && texts(row).contains("预约额度"));
		// A tap on a row that is not yet accepted starts nothing.
		list.performItemClick(row, position(list, quota), 0);
		assertNull(nextStarted());
		row.findViewById(R.id.handlImage).performClick();
		waitFor(() -> "受理成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row is rebuilt after accepting, because the earlier view was built before the status
		// changed and keeps the old text.
		row = row(list, quota);
		assertTrue(texts(row).contains("已受理") && texts(row).contains("预约额度"));
		// The server must record an accept time, and its id is what the work screen receives.
		JSONObject saved = record(ask("moneyLineupList", "phone:" + WUGANG), quota);
		assertFalse(saved.getString("acceptTime").isEmpty());
		list.performItemClick(row, position(list, quota), 0);
		Intent work = nextStarted();
		assertEquals(BankWorkerWorkActivity.class.getName(), work.getComponent().getClassName());
		assertEquals(saved.getString("id"), work.getStringExtra("id"));
		assertEquals("orderLine", work.getStringExtra("flag"));
		assertEquals("吴刚", work.getStringExtra("managerName"));
		row.findViewById(R.id.phoneImage).performClick();
		// The phone icon starts an intent whose data is a tel: address of the client's number.
		assertEquals("tel:13800000301", nextStarted().getDataString());

		// Withdrawal must remove the entry both from the shown list and from the server's queue.
		row(list, money).findViewById(R.id.backHandlImage).performClick();
		waitFor(() -> "退单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rows(list).contains(money));
		assertFalse(ask("moneyLineupList", "phone:" + WUGANG).contains(money));
	}

	/**
	 * Work record for an instant card visit: identity number, sex and detail address are checked
	 * before upload, a termination needs a reason, and only a complete submit saves.
	 */
	@Test
	public void s04_workRecordChecksInputAndSubmitsTheTermination() throws Exception {
		logIn("2", WUGANG);
		final String name = "丙" + RUN;
		ask("nowDoCard", "phone:13800000303,name:" + name + ",useraddress:滨江区江南大道1号,cardtype:信用卡,latitude:30.2100,longitude:120.2100,tjPhone:,cardManagerType:3");
		// The record id is read back from the worker's queue by the customer name made for this
		// run.
		String id = record(ask("lineupList", "phone:" + WUGANG), name).getString("id");
		final BankWorkerWorkActivity work = start(BankWorkerWorkActivity.class, workIntent(id, "nowCard"));
		waitFor(() -> text(work, R.id.worker_cname).equals(name));
		assertEquals("滨江区江南大道1号", text(work, R.id.worker_caddress));
		// For the nowCard flag the reservation time row is hidden.
		assertEquals(View.GONE, work.findViewById(R.id.orderTimeLayout).getVisibility());
		work.findViewById(R.id.wb1).performClick();
		assertEquals("已联系", text(work, R.id.wt3));

		View submit = work.findViewById(R.id.worker_submit);
		EditText code = work.findViewById(R.id.worker_ccodenum);
		shadowOf(work).setCurrentFocus(code);
		// Changing the last character of the valid number gives one the screen refuses with the
		// identity toast.
		code.setText(MALE_ID.substring(0, 17) + "9");
		submit.performClick();
		waitFor(() -> "给个真实的身份证号码吧！".equals(ShadowToast.getTextOfLatestToast()));
		// The valid male number then passes that check but meets the sex check, which answers with
		// an alert dialog instead of a toast.
		code.setText(MALE_ID);
		submit.performClick();
		assertEquals("亲，您选择的性别不对哦！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		work.findViewById(R.id.sexLayout).performClick();
		// The wheel updates the sex label while it turns: item 1 shows 女, item 0 shows 男, and the
		// ok image both keeps the choice and closes the popup.
		PopupWindow sex = shadowOf(app).getLatestPopupWindow();
		((WheelView) sex.getContentView().findViewById(R.id.typeNameText)).setCurrentItem(1);
		assertEquals("女", text(work, R.id.chooseSexText));
		((WheelView) sex.getContentView().findViewById(R.id.typeNameText)).setCurrentItem(0);
		sex.getContentView().findViewById(R.id.okImage).performClick();
		assertFalse(sex.isShowing());
		assertEquals("男", text(work, R.id.chooseSexText));
		// an emptied detail address is refused, and the upload dialog closes
		work.findViewById(R.id.bankworker_edit).performClick();
		// The detail address field is only reached after the edit button is pressed.
		EditText address = work.findViewById(R.id.worker_caddress_detail);
		address.setText("");
		submit.performClick();
		waitFor(() -> "亲，详细地址不能为空哦！".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		address.setText("8幢");

		// Choosing the refuse option shows the reason layout, and submitting without a reason is
		// refused.
		work.findViewById(R.id.wb2).performClick();
		assertEquals(View.VISIBLE, work.findViewById(R.id.workerlayout2).getVisibility());
		submit.performClick();
		waitFor(() -> "给个不选择我的理由吧！".equals(ShadowToast.getTextOfLatestToast()));
		// The end time still being empty shows that the refused submit saved nothing.
		assertEquals("", new JSONArray(ask("queryBusinessInfoById", "id:" + id)).getJSONObject(0).getString("endTime"));
		((EditText) work.findViewById(R.id.worker_result)).setText("客户暂不需要");
		submit.performClick();
		// A disabled submit button marks the end of the upload; only after that are the server's
		// fields read.
		waitFor(() -> !submit.isEnabled());
		// The saved record carries the entered number and chosen sex, plus the contact and end
		// times, and it has left the worker's queue.
		JSONObject saved = new JSONArray(ask("queryBusinessInfoById", "id:" + id)).getJSONObject(0);
		assertEquals(MALE_ID, saved.getString("idCard"));
		assertEquals("男", saved.getString("sex"));
		assertFalse(saved.getString("contactTime").isEmpty());
		assertFalse(saved.getString("endTime").isEmpty());
		assertFalse(ask("lineupList", "phone:" + WUGANG).contains(name));

		// a record terminated after the visit shows as terminated
		ask("submitResult", "id:" + id + ",doorOfTime:12-16 10:40");
		// A fresh activity is started so the status is loaded from the server after submitResult,
		// not kept from the first screen.
		final BankWorkerWorkActivity again = start(BankWorkerWorkActivity.class, workIntent(id, "nowCard"));
		waitFor(() -> text(again, R.id.worker_cname).equals(name));
		assertEquals("已终止", text(again, R.id.wt4));
		assertFalse(again.findViewById(R.id.wb5).isEnabled());
	}

	/**
	 * Completed clients: the list shows a client's name and identity number, and the loading
	 * container is hidden once rows are present.
	 */
	@Test
	public void s05_completedClientsAreListed() throws Exception {
		logIn("2", LINA);
		final CompleteClientActivity screen = start(CompleteClientActivity.class, null);
		waitFor(() -> rows(screen.findViewById(R.id.listView)).contains("钱七"));
		assertTrue(rows(screen.findViewById(R.id.listView)).contains("330106197703035675"));
		assertEquals(View.GONE, screen.findViewById(R.id.loadingContainer).getVisibility());
	}

	/**
	 * Position service: creating it puts the manager online at the test position, so that manager
	 * is nearest to that point, and destroying it after logout puts the manager offline.
	 */
	@Test
	public void s06_pointServiceReportsThePositionUntilLogOut() throws Exception {
		logIn("2", ZHANGWEI);
		// Null coordinates turn the manager offline first, so the later "1" can only come from the
		// service.
		ask("workerPoint", "phone:" + ZHANGWEI + ",latitude:null,longitude:null");
		assertTrue(ask("SecBankLeaderDoCardNum", "phone:" + LEADER_XIHU).contains("\"" + ZHANGWEI + "\",\"isOnline\":\"0\""));
		// The controller runs only create, so the service starts reporting without a start
		// command.
		ServiceController<PointService> service = Robolectric.buildService(PointService.class).create();
		waitFor(() -> ask("SecBankLeaderDoCardNum", "phone:" + LEADER_XIHU).contains("\"" + ZHANGWEI + "\",\"isOnline\":\"1\""));
		// The nearest manager's coordinates must match LATITUDE and LONGITUDE within 1e-6, which
		// shows the service reported exactly that position.
		JSONObject nearest = new JSONArray(ask("wantConsulting", "latitude:" + LATITUDE + ",longitude:" + LONGITUDE)).getJSONObject(0);
		assertEquals("张伟", nearest.getString("manager"));
		assertEquals(LATITUDE, Double.parseDouble(nearest.getString("la")), 1e-6);
		assertEquals(LONGITUDE, Double.parseDouble(nearest.getString("lo")), 1e-6);

		CustomerManagerActivity home = start(CustomerManagerActivity.class, null);
		home.findViewById(R.id.topRightText).performClick();
		// Logout only asks for the service to stop; destroy is then run by hand, because the
		// controller's service gets its teardown only through the controller.
		assertEquals(PointService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		waitFor(() -> ask("SecBankLeaderDoCardNum", "phone:" + LEADER_XIHU).contains("\"" + ZHANGWEI + "\",\"isOnline\":\"0\""));
	}

	/**
	 * Leader home: the queue figure and staff rows come from the server, the arrow shows the
	 * bottom layout, and tabs 3, 0, 4 and 2 switch between share, products and branch views before
	 * logout clears the account.
	 */
	@Test
	public void l01_leaderHomeShowsCountsResultsShareAndProductsAndLogsOut() throws Exception {
		logIn("1", LEADER_WULIN);
		final BankLeaderActivity home = start(BankLeaderActivity.class, null);
		waitFor(() -> text(home, R.id.customerManagerName).equals("行长:赵敏"));
		String reply = ask("bankLeaderDoCardNum", "phone:" + LEADER_WULIN);
		// The reply holds a second array after ",["; indexOf plus one points at its bracket, e.g.
		// "[a],[b]" gives index 3 and substring(4) "[b]".
		JSONObject sum = new JSONArray(reply.substring(reply.indexOf(",[") + 1)).getJSONObject(0);
		assertEquals(sum.getString("lineUp") + "人", text(home, R.id.queuePersonText));
		assertEquals("星海金融武林支行", text(home, R.id.bankNameText));
		assertTrue(rows(home.findViewById(R.id.listView)).contains("孙磊") && rows(home.findViewById(R.id.listView)).contains("周婷"));
		home.findViewById(R.id.upAndDownImage).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.buttomLayout).getVisibility());

		tab(home, 3);
		assertEquals(View.VISIBLE, home.findViewById(R.id.shareLayout).getVisibility());
		tab(home, 0);
		assertEquals(View.GONE, home.findViewById(R.id.shareLayout).getVisibility());
		tab(home, 4);
		waitFor(() -> rows(home.findViewById(R.id.listView2)).contains("蓝宝石增利3号"));
		tab(home, 2);
		assertEquals(View.GONE, home.findViewById(R.id.moneyLayout).getVisibility());
		waitFor(() -> rows(home.findViewById(R.id.listView)).contains("滨江支行"));

		home.findViewById(R.id.topRightText).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", new PreferenceUtil(app).getPreferenceStr(app.getString(R.string.user_accout)));
	}

	/**
	 * A leader can move a queued money entry only to an online manager; picking an offline one
	 * keeps the wheel open and marks the choice.
	 */
	@Test
	public void l02_leaderDispatchesToAnOnlineManagerOnly() throws Exception {
		logIn("1", LEADER_XIHU);
		// The entry's current manager is made offline and the other manager online, so each choice
		// has a known outcome.
		ask("workerPoint", "phone:" + ZHANGWEI + ",latitude:null,longitude:null");
		ask("workerPoint", "phone:" + LINA + ",latitude:30.2600,longitude:120.1310");
		final String name = "丁" + RUN;
		ask("SecDoMoney", "phone:13800000304,name:" + name + ",employeePhone:" + ZHANGWEI);
		final LeaderNowCardActivity screen = start(LeaderNowCardActivity.class,
				new Intent(app, LeaderNowCardActivity.class).putExtra("leaderfalg", "money"));
		final ListView list = screen.findViewById(R.id.nowcardList_leader);
		waitFor(() -> rows(list).contains(name));
		assertTrue(texts(row(list, name)).contains("张伟"));
		row(list, name).findViewById(R.id.switchBtn).performClick();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow wheel = shadowOf(app).getLatestPopupWindow();
		choose(wheel, "张伟");
		// The choice text carries 离线 for the offline manager, and the popup staying open shows no
		// dispatch happened.
		assertTrue(text(wheel.getContentView(), R.id.chooseText).contains("离线"));
		assertTrue(wheel.isShowing());
		choose(wheel, "李娜");
		assertFalse(wheel.isShowing());
		waitFor(() -> "调度成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The dispatched entry now sits in the chosen manager's money queue on the server.
		assertTrue(ask("moneyLineupList", "phone:" + LINA).contains(name));
		// a dispatched client leaves the leader's list
		waitFor(() -> !rows(list).contains(name));
	}

	/**
	 * Reservation rows bind the time only when the record has one, so a reused view must not keep
	 * a previous row's time.
	 */
	@Test
	public void leaderReservationRowWithoutATimeShowsNone() throws Exception {
		logIn("1", LEADER_WULIN);
		final String timed = "庚" + RUN, untimed = "辛" + RUN;
		String where = ",useraddress:武林路1号,cardtype:信用卡,latitude:30.2780,longitude:120.1650,tjPhone:,cardManagerType:3";
		ask("appointmentToDoCard", "phone:13800000306,name:" + timed + ",time:2026-12-18 08:30-12:00" + where);
		// The second booking leaves out the time key and so has no time on the server.
		ask("appointmentToDoCard", "phone:13800000307,name:" + untimed + where);
		final LeaderNowCardActivity screen = start(LeaderNowCardActivity.class,
				new Intent(app, LeaderNowCardActivity.class).putExtra("leaderfalg", "nowOrder"));
		final ListView list = screen.findViewById(R.id.nowcardList_leader);
		waitFor(() -> rows(list).contains(untimed));
		// The timed row built fresh shows its time, which makes the later absence meaningful.
		assertTrue(texts(row(list, timed)).contains("2026-12-18 08:30-12:00"));
		// the timed row's view, scrolled into the untimed row
		assertFalse(texts(recycled(list, position(list, timed), position(list, untimed))).contains("2026-12-18 08:30-12:00"));
	}

	/**
	 * After the last queued entry is dispatched, the server returns an empty array and the
	 * leader's list must show zero rows rather than keep the old ones.
	 */
	@Test
	public void leaderListEmptiesWhenTheLastClientIsDispatched() throws Exception {
		logIn("1", LEADER_WULIN);
		final String name = "己" + RUN;
		ask("SecDoMoney", "phone:13800000305,name:" + name + ",employeePhone:" + SUNLEI);
		// Every other entry in the leader's money queue is sent to the same manager first, so this
		// run's entry is the only one left.
		JSONArray others = new JSONArray(ask("viewMoneyLineup", "phone:" + LEADER_WULIN));
		for (int i = 0; i < others.length(); i++) {
			if (!name.equals(others.getJSONObject(i).getString("customerName"))) {
				ask("sendDoBusiness", "id:" + others.getJSONObject(i).getString("id") + ",phone:" + SUNLEI);
			}
		}
		final LeaderNowCardActivity screen = start(LeaderNowCardActivity.class,
				new Intent(app, LeaderNowCardActivity.class).putExtra("leaderfalg", "money"));
		final ListView list = screen.findViewById(R.id.nowcardList_leader);
		waitFor(() -> rows(list).contains(name));
		row(list, name).findViewById(R.id.switchBtn).performClick();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow wheel = shadowOf(app).getLatestPopupWindow();
		choose(wheel, "孙磊");
		waitFor(() -> "调度成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The server's empty reply is checked before the list, so a nonzero count can only come
		// from the screen.
		assertEquals("[]", ask("viewMoneyLineup", "phone:" + LEADER_WULIN));
		// the emptied reload shows the emptied list
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	/**
	 * An order-line work record shows the quota booking's product and amount, enables the last
	 * step once contact is marked, and after a submit reloads the record from the money side.
	 */
	@Test
	public void orderLineRecordReloadsFromTheMoneySideAfterASubmit() throws Exception {
		logIn("2", WUGANG);
		final String name = "戊" + RUN;
		ask("addOrderMoneyData", "Phone:13800000001,Name:" + name + ",idNO:" + MALE_ID + ",ProductsID:3,Money:20,BranchID:3,ManagerPhone:" + WUGANG);
		String id = record(ask("moneyLineupList", "phone:" + WUGANG), name).getString("id");
		final BankWorkerWorkActivity work = start(BankWorkerWorkActivity.class, workIntent(id, "orderLine"));
		waitFor(() -> text(work, R.id.worker_cname).equals(name));
		assertEquals("预约额度", text(work, R.id.topTextView));
		assertEquals("蓝宝石增利3号", text(work, R.id.productName));
		// The amount of 20 is shown with the unit 万 appended.
		assertEquals("20万", text(work, R.id.orderLineCount));
		work.findViewById(R.id.wb1).performClick();
		assertTrue(work.findViewById(R.id.wb5).isEnabled());
		((EditText) work.findViewById(R.id.worker_cname)).setText("");
		// The name field was cleared just before, so the name shown afterwards can only come from
		// the reload after the submit.
		work.findViewById(R.id.worker_submit).performClick();
		waitFor(() -> "可以继续前进啦！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> text(work, R.id.worker_cname).equals(name));
		// The contact time is read through the money query, the side this record belongs to.
		assertFalse(new JSONArray(ask("queryMoneyInfoById", "id:" + id)).getJSONObject(0).getString("contactTime").isEmpty());
	}

	// ---- helpers

	/** The record of a staff list reply whose customer has that name. */
	static JSONObject record(String reply, String name) throws Exception {
		// Linear search returning the first match; a miss fails with the whole reply so the
		// failure shows what the server sent.
		JSONArray rows = new JSONArray(reply);
		for (int i = 0; i < rows.length(); i++) {
			if (name.equals(rows.getJSONObject(i).getString("customerName"))) return rows.getJSONObject(i);
		}
		throw new AssertionError(name + " not in " + reply);
	}

	Intent workIntent(String id, String flag) {
		// The manager name extra is fixed, so these tests only hold while they are logged in as
		// the matching worker.
		return new Intent(app, BankWorkerWorkActivity.class).putExtra("id", id).putExtra("flag", flag).putExtra("managerName", "吴刚");
	}

	/**
	 * The index counts children of the tab group, and each child must be a RadioButton or the cast
	 * fails.
	 */
	static void tab(Activity a, int index) {
		((RadioButton) ((RadioGroup) a.findViewById(R.id.subHead_content)).getChildAt(index)).performClick();
	}

	/**
	 * Each row is built with a null convertView so it holds the current data; this costs a new
	 * view per row and returns the first row whose texts contain the name.
	 */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(name)) return i;
		}
		throw new AssertionError(name + " not listed");
	}

	static View row(ListView list, String name) {
		// The view returned is a new one, not the one on screen, so clicks on it reach the
		// listeners getView attaches and the test must call row again to see later changes.
		return list.getAdapter().getView(position(list, name), null, list);
	}
}
