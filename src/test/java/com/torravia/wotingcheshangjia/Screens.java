package com.torravia.wotingcheshangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;

import stubs.ApiStub;

/** Shared steps of the screen tests: the API stub, waiting for answers, and moving between screens. */
final class Screens {
	static ApiStub stub;

	private Screens() {
	}

	/** Starts the stub once and points the app's HTTPS traffic at it, trusting its certificate. */
	static void startStub() throws Exception {
		if (stub == null) {
			stub = ApiStub.start("stubs/api-data.txt", 0);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(stub.port()));
			HttpsURLConnection.setDefaultSSLSocketFactory(stub.clientContext().getSocketFactory());
		}
	}

	/** Runs the main looper until the condition holds; Volley answers on its own threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Opens the screen that {@code from} started last, with the intent it was started with. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/** The label and value of each row of a detail list; separator rows hold neither. */
	static Map<String, String> labelValues(Activity activity, int listId) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) row;
				map.put(((TextView) group.getChildAt(0)).getText().toString(),
						((TextView) group.getChildAt(1)).getText().toString());
			}
		}
		return map;
	}

	/** The resource a view's background image was loaded from. */
	static int background(Activity activity, int id) {
		return shadowOf(((BitmapDrawable) activity.findViewById(id).getBackground()).getBitmap()).getCreatedFromResId();
	}

	static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(row(activity, listId, position), position, position);
	}

	/** Logs in through LoginActivity with an account and password on the given tab. */
	static LoginActivity logIn(int tabId, String name, String password) throws Exception {
		startStub();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(tabId).performClick();
		type(login, R.id.login_user_name, name);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_btn1).performClick();
		waitFor(() -> login.isFinishing());
		return login;
	}

	/** A lot's account login, which opens the lot's home page. */
	static HomePageActivity lotHomePage() throws Exception {
		HomePageActivity home = next(logIn(R.id.parking_number_Btn, "dongmen", "123456"), HomePageActivity.class);
		waitFor(() -> text(home.getWindow().getDecorView(), R.id.zonggong_textView).length() > 0);
		return home;
	}
}
