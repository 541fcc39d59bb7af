/*
 * Tests the merchant's lot list against the API stub after a merchant account login. It checks the
 * header and each lot's fields and status, opening a lot's home page and the settings screen, and
 * an answer that is not data. setUp waits until the list has an adapter, which marks the first
 * answer as shown.
 */
package com.torravia.wotingcheshangjia;

import static com.torravia.wotingcheshangjia.Screens.next;
import static com.torravia.wotingcheshangjia.Screens.row;
import static com.torravia.wotingcheshangjia.Screens.text;
import static com.torravia.wotingcheshangjia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingListActivityTest {
	ParkingListActivity list;

	@Before
	public void setUp() throws Exception {
		list = next(Screens.logIn(R.id.merchants_number_Btn, "shanghu", "123456"), ParkingListActivity.class);
		waitFor(() -> ((ListView) list.findViewById(R.id.parking_list)).getAdapter() != null);
	}

	@Test
	public void listsTheMerchantsLotsWithTheirStatus() {
		// The header is the merchant name, two spaces, then p and the lot count in brackets, so
		// five lots give p(5).
		assertEquals("华东停车管理  p(5)", text(list.getWindow().getDecorView(), R.id.shanghuName_TextView));
		View first = row(list, R.id.parking_list, 0);
		assertEquals("东门停车场", text(first, R.id.parking_name_textview));
		assertEquals("正在使用", text(first, R.id.status_textView));
		// Start and end dates are joined by a full-width dash.
		assertEquals("2025-01-01－2030-12-31", text(first, R.id.effective_data_textview));
		assertEquals("2024-12-20", text(first, R.id.registered_data_textview));
		assertEquals("中山路1号", text(first, R.id.address_textview));
		assertEquals("王经理", text(first, R.id.contact_people_textview));
		assertEquals("13900000001", text(first, R.id.contact_phone_textview));
		// not yet approved; approved but disabled; a lot whose end date has passed; neither
		assertEquals("正在审核", text(row(list, R.id.parking_list, 1), R.id.status_textView));
		assertEquals("审核通过", text(row(list, R.id.parking_list, 2), R.id.status_textView));
		assertEquals("已过期", text(row(list, R.id.parking_list, 3), R.id.status_textView));
		assertEquals("禁止使用", text(row(list, R.id.parking_list, 4), R.id.status_textView));
	}

	@Test
	public void aTappedLotOpensItsHomePageAndSetOpensSettings() {
		// Row 1 is the second lot, and tapping it stores p2 as parkingID and opens that lot's home
		// page.
		Screens.clickRow(list, R.id.parking_list, 1);
		HomePageActivity home = next(list, HomePageActivity.class);
		SharedPreferences pref = list.getSharedPreferences("userDataPref", Context.MODE_PRIVATE);
		assertEquals("p2", pref.getString("parkingID", null));
		assertEquals("西门停车场", text(home.getWindow().getDecorView(), R.id.home_title));

		list.findViewById(R.id.parking_list_set_btn).performClick();
		next(list, SetActivity.class);
	}

	@Test
	public void anAnswerThatDoesNotParseLeavesTheScreenAsItWas() {
		ListView lots = (ListView) list.findViewById(R.id.parking_list);
		// datastr reports false for text that is not the expected answer, and the five rows and
		// the header stay as they were.
		assertFalse(list.datastr("服务器错误"));
		assertEquals(5, lots.getAdapter().getCount());
		assertEquals("华东停车管理  p(5)", text(list.getWindow().getDecorView(), R.id.shanghuName_TextView));
	}
}
