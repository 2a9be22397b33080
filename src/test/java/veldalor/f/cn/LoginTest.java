/*
 * Tests of the login screen: a successful login and what it stores in the UserData preferences, a
 * wrong password, an empty one, the register and find-password links that open server pages, and
 * the version label. Success is checked through the intent login returns; failures through toasts
 * and the server's login-request counter.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.meltatra.qimxsrcf.utils.Base64Util;

public class LoginTest extends AppTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loginWithRightPasswordOpensHomeAndSavesTheUser() throws Exception {
		// login returns the next started intent; a HomeActivity target means the server accepted
		// the credentials.
		Intent next = login("zhangsan", "123456");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences se = RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE);
		assertEquals("zhangsan", se.getString("loginName", ""));
		assertEquals("zhangsan", se.getString("nickName", ""));
		assertEquals("zhangsan@example.com", se.getString("Email", ""));
		// The password is stored Base64-encoded, so it is decoded with Base64Util before
		// comparing.
		assertEquals("123456", new String(Base64Util.decode(se.getString("password", ""))));
		assertTrue(se.getBoolean("AutoLogin", false));
		assertFalse(se.getString("sessionid", "").isEmpty());

		// Back on the login screen the saved name and password are filled in again.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("zhangsan", text(again, R.id.main_input_yourAcount));
		assertEquals("123456", text(again, R.id.main_input_yourScrect));
		click(again, R.id.login_edit_clear_yourAcount);
		click(again, R.id.login_edit_clear_yourScrect);
		assertEquals("", text(again, R.id.main_input_yourAcount));
		assertEquals("", text(again, R.id.main_input_yourScrect));
	}

	@Test
	public void wrongPasswordShowsTheServersReason() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.main_input_yourAcount, "zhangsan");
		type(main, R.id.main_input_yourScrect, "654321");
		click(main, R.id.main_login_in);
		// The toast text comes from the server's reply, so the test waits for it; the activity
		// stays open and the button shows its normal label.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.isFinishing());
		assertEquals("登 入", text(main, R.id.main_login_in));
	}

	@Test
	public void emptyNameOrPasswordSendsNothing() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.main_input_yourAcount, "zhangsan");
		// Only the name is typed, so the empty password fails on the client with an immediate
		// toast.
		click(main, R.id.main_login_in);
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
		// The pause gives any request time to reach the server before the counter is checked at
		// zero.
		Thread.sleep(200);
		assertEquals(0, server.accounts.loginRequests);
	}

	@Test
	public void registerLinkShowsTheRegistrationPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_newacount);
		// The link starts RegistActivity, which is then built from that intent to see which page
		// its WebView loads.
		Intent next = shadowOf(main).getNextStartedActivity();
		final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, next).setup().get();
		final ShadowWebView web = shadowOf((android.webkit.WebView) regist.findViewById(R.id.RegistWebView));
		waitFor(() -> web.getLastLoadedUrl() != null);
		assertEquals(server.baseUrl() + "files/pages/regist.html", web.getLastLoadedUrl());
	}

	@Test
	public void findPasswordLinkLoadsPageSeven() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_getpassord);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The find-password link passes info "7", which UserInfoActivity turns into the
		// find-password page and its title.
		assertEquals("7", next.getStringExtra("info"));
		final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
		waitFor(() -> info.findViewById(R.id.userinfo_WebView) != null
				&& shadowOf((android.webkit.WebView) info.findViewById(R.id.userinfo_WebView)).getLastLoadedUrl() != null);
		assertEquals(server.baseUrl() + "files/pages/findpassword.html",
				shadowOf((android.webkit.WebView) info.findViewById(R.id.userinfo_WebView)).getLastLoadedUrl());
		assertEquals("找回密码", text(info, R.id.userinfo_toptv));
	}

	@Test
	public void versionLabelShowsTheManifestsVersionName() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The label is built from the manifest's versionName.
		assertEquals("版本 V1.0.1", text(main, R.id.main_version_tv));
	}
}
