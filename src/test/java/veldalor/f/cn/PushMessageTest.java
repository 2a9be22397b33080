/*
 * Tests push handling. PushService.send delivers a raw JSON message to the app, which posts a
 * notification; push() idles the main looper and reads that notification back by id. open() fires
 * the notification's content intent and returns the HomeActivity intent it starts. The f field
 * picks the kind: 1 for a subscription item, 2 for a stock and 3 for a link. Cache.myOrderCode,
 * myStockCode and myDetailCode track each kind's notification ids and are checked by the tests, so
 * @Before clears them through Notifications.ClearCache.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.Notifications;
import stubserver.PushService;

/** Push messages through PushMessageReceiver, Notifications and HomeActivity's tab routing. */
public class PushMessageTest extends AppTestBase {
	/**
	 * f becomes fCode and the home tab's mFId; t, m and i become mTypeId, mModeId and mItemId;
	 * title and info become the notification's title and text.
	 */
	static final String SUB = "{\"f\":\"1\",\"t\":\"3\",\"m\":\"1\",\"i\":\"11\",\"title\":\"宏观周报\",\"info\":\"宏观周报有新文章\"}";
	/**
	 * c is the stock code, passed on as cCode and then as the stock tab's mCodeId.
	 */
	static final String STOCK = "{\"f\":\"2\",\"c\":\"600000\",\"title\":\"浦发银行\",\"info\":\"浦发银行有新资讯\"}";
	/**
	 * u is the page the link kind opens in DetailLinkActivity as fileUrl.
	 */
	static final String LINK = "{\"f\":\"3\",\"u\":\"http://127.0.0.1/files/pages/article.html\",\"title\":\"公告\",\"info\":\"点击查看\"}";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetCounters() {
		// Resets the id counters so the first message of each kind is posted under the id the
		// tests read: 0 for subscriptions and -1 for links.
		Notifications.ClearCache();
	}

	private ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Delivers the message as the push service does and returns the notification it posted under id. */
	private Notification push(String message, int id) {
		PushService.send(app, message);
		// idle() lets any main-thread work from the delivery run before the notification is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		return notices().getNotification(id);
	}

	/** Opens the notification as the system does and returns the activity intent it starts. */
	private Intent open(Notification notification) throws Exception {
		// Sending the PendingIntent records the started activity in the shadow application rather
		// than launching it.
		notification.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void subscriptionMessageOpensTheHomeTabOnThatItem() throws Exception {
		login("zhangsan", "123456");
		Notification n = push(SUB, 0);
		assertEquals("宏观周报", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("宏观周报有新文章", n.extras.getString(Notification.EXTRA_TEXT));
		Intent opened = open(n);
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("fCode", 0));

		// The controller is kept so the second message can later be delivered to the running tabs
		// through newIntent.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, opened).setup();
		HomeActivity home = controller.get();
		assertEquals("首页", home.getTabHost().getCurrentTabTag());
		Intent tab = home.getLocalActivityManager().getActivity("首页").getIntent();
		assertEquals(1, tab.getIntExtra("mFId", 0));
		assertEquals(3, tab.getIntExtra("mTypeId", 0));
		assertEquals(1, tab.getIntExtra("mModeId", 0));
		assertEquals(11, tab.getIntExtra("mItemId", 0));
		assertEquals("宏观周报", tab.getStringExtra("mTitle"));
		final HomePageActivity page = (HomePageActivity) home.getLocalActivityManager().getActivity("首页");
		waitFor(() -> HomePageTest.inner(page, R.id.homepage_third_Listview) != null
				&& "宏观周报".equals(HomePageTest.text(page.findViewById(R.id.homepage_third_Listview), R.id.order_head_title)));
		assertEquals(1, HomePageTest.shownChild(page));

		// With the tabs already running, the next one reaches the home tab as the "myhomepage" broadcast.
		click(home, R.id.radio_button2);
		// Item 11 is swapped for 12 to tell the two messages apart; the second is posted under id
		// 1 because the subscription counter has moved on.
		Intent again = open(push(SUB.replace("\"11\"", "\"12\""), 1));
		controller.newIntent(again);
		assertEquals("首页", home.getTabHost().getCurrentTabTag());
		Intent sent = null;
		// Keeps the last myhomepage broadcast, the one caused by the second message.
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			sent = "myhomepage".equals(b.getAction()) ? b : sent;
		}
		assertEquals(1, sent.getIntExtra("mFId", 0));
		assertEquals(12, sent.getIntExtra("mItemId", 0));
		assertEquals(3, sent.getIntExtra("mTypeId", 0));
	}

	@Test
	public void subscriptionMessageMarksTheHomeTab() throws Exception {
		HomeActivity home = loginToHome();
		HomePageActivity page = HomePageTest.page(home);
		assertFalse(shown(home.findViewById(R.id.order_has_new)));
		// A stock message must not set the subscriptions marker on the home tab; only the
		// subscription message below does.
		push(STOCK, PushMessageReceiver.STOCK_IDS);
		assertFalse(shown(home.findViewById(R.id.order_has_new)));
		push(SUB, 0);
		assertTrue(shown(home.findViewById(R.id.order_has_new)));
		// The home tab showing its subscriptions again hides the marker ("0").
		click(page, R.id.homepage_mark_refresh);
		waitFor(() -> !shown(home.findViewById(R.id.order_has_new)));
	}

	@Test
	public void stockMessageOpensTheStockTabOnThatStock() throws Exception {
		login("zhangsan", "123456");
		// A subscription message first: the stock one must not take over its notification.
		push(SUB, 0);
		// The stock message is posted under STOCK_IDS, so the subscription notification under id 0
		// stays and two notifications are counted.
		Intent opened = open(push(STOCK, PushMessageReceiver.STOCK_IDS));
		assertEquals(2, notices().size());
		assertEquals(2, opened.getIntExtra("fCode", 0));
		assertEquals("600000", opened.getStringExtra("cCode"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
		assertEquals("股票", home.getTabHost().getCurrentTabTag());
		assertEquals("600000", home.getCurrentActivity().getIntent().getStringExtra("mCodeId"));
	}

	@Test
	public void linkMessageOpensTheLinkPage() throws Exception {
		login("zhangsan", "123456");
		// The first link message gets id -1, since link ids count down from -1.
		Intent opened = open(push(LINK, -1));
		assertEquals(3, opened.getIntExtra("fCode", 0));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
		assertEquals("首页", home.getTabHost().getCurrentTabTag());
		// Once its home tab is up, HomeActivity itself starts the link page.
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailLinkActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://127.0.0.1/files/pages/article.html", link.getStringExtra("fileUrl"));
	}

	@Test
	public void boundDeviceIdIsSentAtTheNextLogin() throws Exception {
		// Binding stores the device id under UUIDS in the UserUUID preferences, and the next login
		// sends it to the server.
		PushService.bind(app, "device-4711");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("device-4711", app.getSharedPreferences("UserUUID", 0).getString("UUIDS", ""));
		login("zhangsan", "123456");
		assertEquals("device-4711", server.accounts.deviceIds.get("zhangsan"));
	}

	@Test
	public void logoutClearsNotificationsAndCounters() throws Exception {
		HomeActivity home = loginToHome();
		push(SUB, 0);
		push(STOCK, PushMessageReceiver.STOCK_IDS);
		push(LINK, -1);
		// One link message has moved the link counter from -1 to -2.
		assertEquals(-2, Cache.myDetailCode);
		click(home, R.id.radio_button2);
		// Logging out from the more tab must cancel every notification and reset each counter to
		// its start value.
		click(home.getCurrentActivity(), R.id.more_login_out);
		waitFor(() -> notices().size() == 0);
		assertEquals(0, Cache.myOrderCode);
		assertEquals(0, Cache.myStockCode);
		assertEquals(-1, Cache.myDetailCode);
		// Switching to the more tab started its size loop, which is stopped here so it does not
		// outlive the test.
		MoreTest.stopSizeLoop((MoreActivity) home.getCurrentActivity());
	}

	@Test
	public void eachKindCountsItsOwnIds() throws Exception {
		assertEquals("宏观周报", push(SUB, 0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("宏观周报", push(SUB, 1).extras.getString(Notification.EXTRA_TITLE));
		push(LINK, -1);
		assertEquals("公告", push(LINK, -2).extras.getString(Notification.EXTRA_TITLE));
		// Two subscriptions took ids 0 and 1 and two links took -1 and -2, so each counter now
		// holds the next free id; no stock was sent, so its counter stays 0.
		assertEquals(2, Cache.myOrderCode);
		assertEquals(0, Cache.myStockCode);
		assertEquals(-3, Cache.myDetailCode);
		assertEquals(4, notices().size());
	}

	@Test
	public void malformedOrUnknownMessagesPostNothing() throws Exception {
		// Unparsable text, an unknown kind and a subscription without t, m and i must all be
		// dropped without posting a notification.
		PushService.send(app, "not json");
		PushService.send(app, "{\"f\":\"9\",\"title\":\"x\",\"info\":\"y\"}");
		PushService.send(app, "{\"f\":\"1\",\"title\":\"缺少代码\",\"info\":\"y\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notices().size());
	}

	@Test
	public void openingAServiceNotificationOpensTheListOnlyForASubscription() throws Exception {
		// PushService.open delivers a tap on the push service's own notification rather than on
		// one the app posted.
		PushService.open(app, STOCK);
		PushService.open(app, LINK);
		shadowOf(Looper.getMainLooper()).idle();
		// Stock and link taps start nothing; only a subscription tap opens OtherActivity, with the
		// raw message as its extra.
		assertNull(shadowOf(app).getNextStartedActivity());
		PushService.open(app, SUB);
		shadowOf(Looper.getMainLooper()).idle();
		Intent other = shadowOf(app).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(SUB, other.getStringExtra("message"));
	}
}
