/*
 * Tests the login screen against the API stub across its merchant and lot tabs and its account and
 * phone methods. It covers the local checks that toast before any request, the server's answers
 * and the SMS code countdown. Results are read from the userDataPref preferences and from the
 * activity started once login finishes. waitFor advances both the main looper and real time,
 * because answers arrive on other threads.
 */
package com.torravia.wotingcheshangjia;

import static com.torravia.wotingcheshangjia.Screens.next;
import static com.torravia.wotingcheshangjia.Screens.text;
import static com.torravia.wotingcheshangjia.Screens.type;
import static com.torravia.wotingcheshangjia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	LoginActivity login;

	@Before
	public void setUp() throws Exception {
		Screens.startStub();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * These are the preferences where the login stores the account's details.
	 */
	SharedPreferences pref() {
		return login.getSharedPreferences("userDataPref", Context.MODE_PRIVATE);
	}

	void click(int id) {
		login.findViewById(id).performClick();
	}

	void waitForToast() throws InterruptedException {
		// Any earlier toast satisfies this at once, so callers clear ShadowToast before the step
		// they wait on.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	int background(int id) {
		return Screens.background(login, id);
	}

	@Test
	public void tabsAndMethodsSwapViewsColoursAndClearFields() {
		View accountView = login.findViewById(R.id.user_name_view);
		View phoneView = login.findViewById(R.id.phone_view);
		assertEquals(View.VISIBLE, accountView.getVisibility());
		assertEquals(View.INVISIBLE, phoneView.getVisibility());

		// Text typed before a tab switch is cleared by the switch.
		type(login, R.id.login_user_name, "someone");
		click(R.id.parking_number_Btn);
		assertEquals(R.drawable.parking_number_number, background(R.id.parking_number_Btn));
		assertEquals(R.drawable.bg_merchants_number, background(R.id.merchants_number_Btn));
		// The selected tab gets opaque white text, and the other tab takes the title_background
		// colour.
		assertEquals(0xFFFFFFFF, ((Button) login.findViewById(R.id.parking_number_Btn)).getCurrentTextColor());
		assertEquals(login.getColor(R.color.title_background),
				((Button) login.findViewById(R.id.merchants_number_Btn)).getCurrentTextColor());
		assertEquals("", text(login.getWindow().getDecorView(), R.id.login_user_name));

		click(R.id.merchants_number_Btn);
		assertEquals(R.drawable.merchants_number, background(R.id.merchants_number_Btn));
		assertEquals(R.drawable.bg_merchants_number, background(R.id.parking_number_Btn));

		type(login, R.id.login_password, "secret");
		// Switching to the phone method also clears the password and shows the button that
		// switches back.
		click(R.id.user_name_method_Btn);
		assertEquals(View.INVISIBLE, accountView.getVisibility());
		assertEquals(View.VISIBLE, phoneView.getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.tel_method_Btn).getVisibility());
		assertEquals("", text(login.getWindow().getDecorView(), R.id.login_password));

		type(login, R.id.login_phone_number, "13900000001");
		click(R.id.tel_method_Btn);
		assertEquals(View.VISIBLE, accountView.getVisibility());
		assertEquals(View.INVISIBLE, phoneView.getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.user_name_method_Btn).getVisibility());
		assertEquals("", text(login.getWindow().getDecorView(), R.id.login_phone_number));
	}

	@Test
	public void merchantAccountLoginOpensTheLotList() throws Exception {
		// No tab is clicked, so this runs on the merchants tab the screen opens with.
		type(login, R.id.login_user_name, "shanghu");
		type(login, R.id.login_password, "123456");
		click(R.id.login_btn1);
		waitFor(() -> login.isFinishing());
		next(login, ParkingListActivity.class);
		assertEquals("m1", pref().getString("merchantsID", null));
		assertEquals("华东停车管理", pref().getString("merchantsName", null));
		// loginWay records the kind of account that logged in: group for a merchant, park for a
		// lot.
		assertEquals("group", pref().getString("loginWay", null));
	}

	@Test
	public void lotAccountLoginOpensItsHomePage() throws Exception {
		click(R.id.parking_number_Btn);
		type(login, R.id.login_user_name, "dongmen");
		type(login, R.id.login_password, "123456");
		click(R.id.login_btn1);
		waitFor(() -> login.isFinishing());
		next(login, HomePageActivity.class);
		assertEquals("p1", pref().getString("parkingID", null));
		assertEquals("东门停车场", pref().getString("parkingName", null));
		assertEquals("park", pref().getString("loginWay", null));
	}

	@Test
	public void accountLoginMistakes() throws Exception {
		click(R.id.login_btn1);
		// Empty fields are refused with a toast before any request, which is why no progress
		// dialog is shown.
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_user_name, "shanghu");
		click(R.id.login_btn1);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// The reset makes waitForToast wait for the server's answer rather than the earlier toast.
		ShadowToast.reset();
		type(login, R.id.login_password, "wrong");
		click(R.id.login_btn1);
		waitForToast();
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
		// A failed login keeps the screen open.
		assertFalse(login.isFinishing());
		// a merchant's account does not log in on the lot tab
		ShadowToast.reset();
		click(R.id.parking_number_Btn);
		type(login, R.id.login_user_name, "shanghu");
		type(login, R.id.login_password, "123456");
		click(R.id.login_btn1);
		waitForToast();
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsCodeFromTheServerCountsDownAndLogsInByPhone() throws Exception {
		click(R.id.parking_number_Btn);
		click(R.id.user_name_method_Btn);
		type(login, R.id.login_phone_number, "13900000001");
		// Unlike 13800000000 below, this number gets its code from the stub, which records the
		// code it sent.
		click(R.id.login_obtain_btn);
		waitForToast();
		assertEquals("验证码已发送，3分钟内有效", ShadowToast.getTextOfLatestToast());
		// the code goes to the phone only, and the server checks it at the login
		String sms = Screens.stub.codes.get("13900000001");
		assertTrue(sms.matches("\\d{6}"));

		Button obtain = (Button) login.findViewById(R.id.login_obtain_btn);
		// One simulated second into the countdown the button reads 59 and stays disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送(59)", obtain.getText().toString());
		assertFalse(obtain.isEnabled());

		type(login, R.id.login_verification, sms);
		click(R.id.login_btn1);
		waitFor(() -> login.isFinishing());
		next(login, HomePageActivity.class);
		assertEquals("p1", pref().getString("parkingID", null));
	}

	@Test
	public void theAppsOwnNumberTakesItsOwnCodeWithNoRequest() throws Exception {
		click(R.id.user_name_method_Btn);
		type(login, R.id.login_phone_number, "13800000000");
		click(R.id.login_obtain_btn);
		// The toast appears without any waiting and no dialog opens, so no request was made.
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// That number's own code, 123456, logs in as merchant m1.
		type(login, R.id.login_verification, "123456");
		click(R.id.login_btn1);
		waitFor(() -> login.isFinishing());
		next(login, ParkingListActivity.class);
		assertEquals("m1", pref().getString("merchantsID", null));
	}

	@Test
	public void phoneLoginMistakes() throws Exception {
		click(R.id.user_name_method_Btn);
		click(R.id.login_obtain_btn);
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone_number, "12345678901");
		click(R.id.login_obtain_btn);
		// 12345678901 is refused locally, like the empty number above.
		assertEquals("您输入的手机号码不合法！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_phone_number, "13800000000");
		click(R.id.login_btn1);
		// With the code field empty, login is refused before anything else is checked.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		click(R.id.login_obtain_btn);
		type(login, R.id.login_verification, "654321");
		click(R.id.login_btn1);
		// A code other than 123456 is rejected for this number.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		// the code lapses once its 180 s have run on the timer
		login.count1 = 180;
		// Afterwards verificationCode holds the expiry message itself, so even 123456 is refused
		// and no request starts.
		waitFor(() -> "验证码已过期".equals(login.verificationCode));
		type(login, R.id.login_verification, "123456");
		click(R.id.login_btn1);
		assertEquals("验证码已过期", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aCodeAskedForAgainLastsItsFullTime() throws Exception {
		click(R.id.user_name_method_Btn);
		type(login, R.id.login_phone_number, "13800000000");
		click(R.id.login_obtain_btn);
		// count1 moves on real time, as the measurement at the end relies on, so the sleep lets it
		// tick before 61 simulated seconds run out the button's countdown.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Once the countdown ends the button is enabled again.
		assertTrue(login.findViewById(R.id.login_obtain_btn).isEnabled());
		click(R.id.login_obtain_btn);
		// one timer counts one a second: four counts take four seconds
		long asked = System.currentTimeMillis();
		waitFor(() -> login.count1 >= 4);
		assertTrue(System.currentTimeMillis() - asked > 3000);
	}
}
