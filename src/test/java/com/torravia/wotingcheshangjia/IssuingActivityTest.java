/*
 * Exercises the issued cards screen against the API stub, opening it from pay_Btn on the lot home
 * page. Like the charge tests, each click waits for progressDialog1 to close before counts or rows
 * are read. The tests cover ranges and card types, the date the picker dialog starts on and the
 * date it writes back, and the detail of a row.
 */
package com.torravia.wotingcheshangjia;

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
import android.widget.DatePicker;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IssuingActivityTest {
	IssuingActivity issuing;

	@Before
	public void setUp() throws Exception {
		HomePageActivity home = Screens.lotHomePage();
		home.findViewById(R.id.pay_Btn).performClick();
		issuing = next(home, IssuingActivity.class);
		// The list and totals are read only after the dialog of the first query has closed.
		waitFor(() -> !issuing.progressDialog1.isShowing());
	}

	void click(int id) throws InterruptedException {
		issuing.findViewById(id).performClick();
		waitFor(() -> !issuing.progressDialog1.isShowing());
	}

	void assertCountAndTotal(String count, String total) {
		View screen = issuing.getWindow().getDecorView();
		assertEquals(count, text(screen, R.id.issuing_jilu_textView));
		assertEquals(total, text(screen, R.id.issuing_jine_textView));
	}

	@Test
	public void rangesAndCardTypesListTheIssuedCards() throws Exception {
		assertCountAndTotal("2条", "400元");
		View first = row(issuing, R.id.issuing_list, 0);
		assertEquals("Y000008", text(first, R.id.issuing_card_umber_textview));
		assertEquals("￥ 300.00", text(first, R.id.issuing_jine_textView));
		assertEquals("月租卡", text(first, R.id.issuing_card_type_textview));
		// The date part follows the test's clock, so only the time is pinned.
		assertTrue(text(first, R.id.issuing_time_textview).matches("\\d{4}-\\d\\d-\\d\\d 09:12:00"));

		click(R.id.ssuing_sevenday_Btn);
		// The seven-day range adds a third card but leaves the total at 400 yuan.
		assertCountAndTotal("3条", "400元");
		// each card type asks for its own cards
		click(R.id.issuing_list_kalei_btn);
		click(R.id.issuing_yuezu_btn);
		assertEquals("月租卡", text(issuing.getWindow().getDecorView(), R.id.issuing_list_kalei_btn));
		assertCountAndTotal("1条", "300元");
		click(R.id.issuing_list_kalei_btn);
		click(R.id.issuing_chuxu_btn);
		// 300 plus 100 makes up the 400 yuan of the whole range.
		assertCountAndTotal("1条", "100元");
		click(R.id.issuing_list_kalei_btn);
		click(R.id.issuing_mianfei_btn);
		assertCountAndTotal("0条", "0元");
		// An empty result shows issuing_check_imageView.
		assertEquals(View.VISIBLE, issuing.findViewById(R.id.issuing_check_imageView).getVisibility());

		// seven days before the 7th, and a month before a day the month before lacks
		Button begin = (Button) issuing.findViewById(R.id.ssuing_bagein_Btn);
		// From 2028-03-07, seven days back reaches 2028-02-29, since 2028 is a leap year.
		issuing.timeStr = "2028-03-07";
		click(R.id.ssuing_sevenday_Btn);
		assertEquals("2028-02-29", begin.getText().toString());
		// 2028-03-31 less a month has no 31 February and gives the 29th.
		issuing.timeStr = "2028-03-31";
		click(R.id.ssuing_month_Btn);
		assertEquals("2028-02-29", begin.getText().toString());
	}

	@Test
	public void theDateDialogStartsOnTheButtonsDateAndWritesTheChosenOne() throws Exception {
		click(R.id.ssuing_sevenday_Btn);
		// The custom view keeps the begin date set by the seven-day range, in yyyy-MM-dd form.
		click(R.id.ssuing_custom_Btn);
		Button begin = (Button) issuing.findViewById(R.id.ssuing_bagein_Btn);
		String sevenDaysAgo = begin.getText().toString();
		String[] ymd = sevenDaysAgo.split("-");

		begin.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		// The picker opens on the button's date, and because its month is 0-based the expected
		// month is one less.
		assertEquals(Integer.parseInt(ymd[0]), picker.getYear());
		assertEquals(Integer.parseInt(ymd[1]) - 1, picker.getMonth());
		assertEquals(Integer.parseInt(ymd[2]), picker.getDayOfMonth());
		dialog.updateDate(2026, 2, 5);
		// Cancelling after moving the picker leaves the button text unchanged.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sevenDaysAgo, begin.getText().toString());

		// a date written unpadded, such as 2026-3-5
		begin.setText("2026-3-5");
		begin.performClick();
		dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 2 is March, since the unpadded parts parse as 3 and 5.
		assertEquals(2, dialog.getDatePicker().getMonth());
		assertEquals(5, dialog.getDatePicker().getDayOfMonth());
		dialog.updateDate(2026, 0, 9);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming 2026, 0, 9 writes January as 01 and the day as 09.
		assertEquals("2026-01-09", begin.getText().toString());
	}

	@Test
	public void aRowOpensItsDetailWithTheCardNumberTheRowShowed() throws Exception {
		// Read before the click, so the detail is checked against what the row showed.
		String cardNumber = text(row(issuing, R.id.issuing_list, 0), R.id.issuing_card_umber_textview);
		Screens.clickRow(issuing, R.id.issuing_list, 0);
		IssuingDetailActivity detail = next(issuing, IssuingDetailActivity.class);
		Map<String, String> rows = Screens.labelValues(detail, R.id.issuing_detail_list);
		assertEquals(9, rows.size());
		assertEquals("￥ 300.00", rows.get("发卡金额"));
		assertEquals(cardNumber, rows.get("卡片号码"));
		assertEquals("粤B12345", rows.get("车牌号码"));
		assertEquals("月租卡", rows.get("车场卡类"));
		assertEquals("财务部", rows.get("部门名称"));
		assertEquals("张三", rows.get("人员姓名"));
		assertEquals("F0001", rows.get("操作编号"));
		assertEquals("发卡", rows.get("操作类型"));
		assertTrue(rows.get("操作时间").endsWith(" 09:12:00"));
		detail.findViewById(R.id.issuing_detail_back_btn).performClick();
		assertTrue(detail.isFinishing());
	}
}
