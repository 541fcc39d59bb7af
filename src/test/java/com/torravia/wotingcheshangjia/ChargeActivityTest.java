/*
 * Drives the charge records screen against the API stub, reaching it through shake_Btn on the home
 * page of a lot account. After each query the test waits for progressDialog1 to close, so counts
 * and rows are read only once the answer is shown. The first test walks the range buttons, a
 * custom day, the card type panel and the begin dates counted back from timeStr. The second opens
 * record details.
 */
package com.torravia.wotingcheshangjia;

import static com.torravia.wotingcheshangjia.Screens.background;
import static com.torravia.wotingcheshangjia.Screens.next;
import static com.torravia.wotingcheshangjia.Screens.row;
import static com.torravia.wotingcheshangjia.Screens.text;
import static com.torravia.wotingcheshangjia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
	ChargeActivity charge;

	@Before
	public void setUp() throws Exception {
		HomePageActivity home = Screens.lotHomePage();
		home.findViewById(R.id.shake_Btn).performClick();
		charge = next(home, ChargeActivity.class);
		// The assertions need the first list loaded, and the closed dialog is what signals that.
		waitFor(() -> !charge.progressDialog1.isShowing());
	}

	void click(int id) throws InterruptedException {
		charge.findViewById(id).performClick();
		// A click that shows no dialog passes after one idle of the looper, because waitFor idles
		// before it checks.
		waitFor(() -> !charge.progressDialog1.isShowing());
	}

	void assertCountAndTotal(String count, String total) {
		View screen = charge.getWindow().getDecorView();
		assertEquals(count, text(screen, R.id.charge_jilu_textView));
		assertEquals(total, text(screen, R.id.charge_jine_textView));
	}

	/**
	 * The month is Calendar's 0-based one, as updateDate takes it; idle() then runs what the
	 * confirm click posted, so the button holds the new date before the query.
	 */
	void pickDate(int buttonId, Calendar date) {
		charge.findViewById(buttonId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rangesAndCardTypesListTheLotsCharges() throws Exception {
		// Each value carries its unit, so 3 records totalling 17 yuan read 3条 and 17元.
		assertCountAndTotal("3条", "17元");
		assertEquals(R.drawable.selector_btn_background, background(charge, R.id.charge_today_Btn));
		View first = row(charge, R.id.charge_list, 0);
		assertEquals("粤B12345", text(first, R.id.car_number_textview));
		assertEquals("￥ 12.50", text(first, R.id.charge_jine_textView));
		assertEquals("L000128", text(first, R.id.charge_card_number_textview));
		assertEquals("临时卡", text(first, R.id.charge_card_type_textview));
		assertEquals("2小时35分钟", text(first, R.id.charge_time_textview));
		// A duration under an hour keeps a zero hour part, and one past a day adds a day count.
		assertEquals("0小时45分钟", text(row(charge, R.id.charge_list, 1), R.id.charge_time_textview));
		assertEquals("2天3小时10分钟", text(row(charge, R.id.charge_list, 2), R.id.charge_time_textview));

		click(R.id.charge_sevenday_Btn);
		assertCountAndTotal("4条", "25元");
		assertEquals(R.drawable.selector_btn_background, background(charge, R.id.charge_sevenday_Btn));
		// The chosen range button gets the selected drawable, and the one chosen before goes back
		// to the normal drawable.
		assertEquals(R.drawable.normalr_btn_background, background(charge, R.id.charge_today_Btn));

		click(R.id.charge_custom_Btn);
		assertEquals(View.VISIBLE, charge.findViewById(R.id.charge_custom_view).getVisibility());
		assertEquals(View.INVISIBLE, charge.findViewById(R.id.charge_default_view).getVisibility());
		// Begin and end on the same day, three days before the test's clock, select that single
		// day.
		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DATE, -3);
		pickDate(R.id.charge_bagein_Btn, threeDaysAgo);
		pickDate(R.id.charge_end_Btn, threeDaysAgo);
		click(R.id.charge_chaxun_Btn);
		assertCountAndTotal("1条", "8元");
		assertEquals("储蓄卡", text(row(charge, R.id.charge_list, 0), R.id.charge_card_type_textview));

		click(R.id.charge_list_kalei_btn);
		View panel = charge.findViewById(R.id.charge_kalei_view);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(R.id.charge_linshi_btn);
		// Choosing a type closes the panel and labels its button; an empty result shows
		// charge_check_imageView, which hides again once rows return.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals("临时卡", text(charge.getWindow().getDecorView(), R.id.charge_list_kalei_btn));
		assertCountAndTotal("0条", "0元");
		assertEquals(View.VISIBLE, charge.findViewById(R.id.charge_check_imageView).getVisibility());

		click(R.id.charge_back_Btn);
		assertEquals(View.VISIBLE, charge.findViewById(R.id.charge_default_view).getVisibility());
		click(R.id.charge_month_Btn);
		// The month range comes back with two records, and the free card type then leaves one at 0
		// yuan.
		assertCountAndTotal("2条", "17元");
		assertEquals(View.INVISIBLE, charge.findViewById(R.id.charge_check_imageView).getVisibility());
		click(R.id.charge_list_kalei_btn);
		click(R.id.charge_mianfei_btn);
		assertCountAndTotal("1条", "0元");

		// seven days before the 7th, and a month before a day the month before lacks
		Button begin = (Button) charge.findViewById(R.id.charge_bagein_Btn);
		// timeStr is the date the ranges count back from: 2027-03-07 less seven days is
		// 2027-02-28, since 2027 is not a leap year.
		charge.timeStr = "2027-03-07";
		click(R.id.charge_sevenday_Btn);
		assertEquals("2027-02-28", begin.getText().toString());
		// 2027-03-31 less a month would be 31 February, so the begin date is the last day of
		// February.
		charge.timeStr = "2027-03-31";
		click(R.id.charge_month_Btn);
		assertEquals("2027-02-28", begin.getText().toString());
	}

	@Test
	public void aRowOpensItsDetailWithEachLabelBesideItsValue() throws Exception {
		Screens.clickRow(charge, R.id.charge_list, 0);
		ChargeDetailActivity detail = next(charge, ChargeDetailActivity.class);
		// labelValues keeps only rows that are ViewGroups, so 19 rows yielding 15 pairs means four
		// rows carry no label.
		assertEquals(19, ((ListView) detail.findViewById(R.id.charge_detail_list)).getAdapter().getCount());
		Map<String, String> rows = Screens.labelValues(detail, R.id.charge_detail_list);
		assertEquals(15, rows.size());
		assertEquals("￥ 15.00", rows.get("应收金额"));
		assertEquals("￥ 12.50", rows.get("实收金额"));
		assertEquals("会员九折", rows.get("优惠原因"));
		assertEquals("L000128", rows.get("卡片号码"));
		assertEquals("临时卡", rows.get("卡片类型"));
		assertEquals("粤B12345", rows.get("车牌号码"));
		// Only the clock part of the entry time is pinned.
		assertTrue(rows.get("入场时间").endsWith(" 08:00:00"));
		assertEquals("2小时35分钟", rows.get("停车时长"));
		assertEquals("P001", rows.get("车场编码"));
		assertEquals("东入口", rows.get("入场名称"));
		assertEquals("张敏", rows.get("入场操作员"));
		assertEquals("东出口", rows.get("出场名称"));
		assertEquals("刘强", rows.get("出场操作员"));
		detail.findViewById(R.id.charge_detail_back_btn).performClick();
		assertTrue(detail.isFinishing());

		Screens.clickRow(charge, R.id.charge_list, 1);
		detail = next(charge, ChargeDetailActivity.class);
		// The second record has no discount and shows 无优惠 as its reason.
		assertEquals("无优惠", Screens.labelValues(detail, R.id.charge_detail_list).get("优惠原因"));
	}
}
