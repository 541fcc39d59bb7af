package com.torravia.wotingcheshangjia;

import static com.torravia.wotingcheshangjia.Screens.clickRow;
import static com.torravia.wotingcheshangjia.Screens.next;
import static com.torravia.wotingcheshangjia.Screens.row;
import static com.torravia.wotingcheshangjia.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	SetActivity set;

	@Before
	public void setUp() throws Exception {
		ParkingListActivity list = next(Screens.logIn(R.id.merchants_number_Btn, "shanghu", "123456"),
				ParkingListActivity.class);
		list.findViewById(R.id.parking_list_set_btn).performClick();
		set = next(list, SetActivity.class);
	}

	Intent started(int position) {
		clickRow(set, R.id.set_list, position);
		return shadowOf(set).getNextStartedActivity();
	}

	void grantCalls() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
	}

	@Test
	public void settingsRowsCallHelpRateAndShowTheVersion() {
		// with no call permission granted, the dialer opens on the number
		row(set, R.id.set_list, 0).findViewById(R.id.set_tel_imageBtn).performClick();
		Intent dial = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		grantCalls();
		row(set, R.id.set_list, 0).findViewById(R.id.set_tel_imageBtn).performClick();
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		clickRow(set, R.id.set_list, 1);
		assertEquals("开发中，敬请期待！", ShadowToast.getTextOfLatestToast());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000001", started(2).getDataString());
		assertEquals("market://details?id=com.torravia.wotingcheshangjia", started(3).getDataString());
		assertEquals("当前版本", text(row(set, R.id.set_list, 4), R.id.set_item_three_title_textView));
		assertEquals("沃停车商家 v1.0", text(row(set, R.id.set_list, 4), R.id.set_item_three_tishi_textView));

		// a device with no app market or QQ: a toast, and the screen stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickRow(set, R.id.set_list, 3);
		assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
		clickRow(set, R.id.set_list, 2);
		assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
	}

	@Test
	public void logOutAsksFirstThenRemovesTheLoginWay() {
		SharedPreferences pref = set.getSharedPreferences("userDataPref", Context.MODE_PRIVATE);
		row(set, R.id.set_list, 6).findViewById(R.id.set_item_four_exit_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("group", pref.getString("loginWay", null));
		assertFalse(set.isFinishing());

		row(set, R.id.set_list, 6).findViewById(R.id.set_item_four_exit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(pref.getString("loginWay", null));
		next(set, LoginActivity.class);
		assertTrue(set.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionCallsAndOpensTheSite() {
		clickRow(set, R.id.set_list, 5);
		AboutAppActivity about = next(set, AboutAppActivity.class);
		assertEquals("沃停车商家 v1.0",
				text(row(about, R.id.about_application_list, 0), R.id.about_application_one_item_textView1));
		clickRow(about, R.id.about_application_list, 1);
		assertEquals(Intent.ACTION_DIAL, shadowOf(about).getNextStartedActivity().getAction());
		grantCalls();
		clickRow(about, R.id.about_application_list, 1);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4005550100", call.getDataString());
		clickRow(about, R.id.about_application_list, 2);
		assertEquals("http://www.parking-service.example", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.activity_about_application_back_Btn).performClick();
		assertTrue(about.isFinishing());
	}
}
