/*
 * Robolectric tests that drive the start screen as a user would and check the intent it sends.
 * launch() builds the activity from the package's launch intent, so the manifest's launcher entry
 * is tested too. Each test then clicks a shortcut, fires an editor action on the address box or
 * touches the screen, and reads the started intent back through the activity's shadow. resolved()
 * confirms that the intent's action reaches a declared activity. Network state is set on the
 * shadow ConnectivityManager before launch() in the tests that need it.
 */
package com.quadara.fbultrabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Starts the app as the launcher does, from the package's launch intent. */
	static Menu launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// A missing launch intent fails here with a NullPointerException; a launcher entry that
		// points at another class fails the assertion.
		assertEquals(Menu.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// views and listeners exist on return.
		return Robolectric.buildActivity(Menu.class, intent).setup().get();
	}

	/** The class that the package manager starts for an intent sent with startActivity. */
	static String resolved(Intent intent) {
		// MATCH_DEFAULT_ONLY keeps only activities with the DEFAULT category, which startActivity
		// needs for an implicit intent; when nothing matches, the result is null and this line
		// throws.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
	}

	@Test
	public void launchShowsShortcutsAddressBoxAndLightSlidingIn() {
		Menu menu = launch();
		assertEquals(R.anim.lefttoright, shadowOf(menu).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.righttoleft, shadowOf(menu).getPendingTransitionExitAnimationResourceId());
		ViewGroup shortcuts = (ViewGroup) menu.facebookButton.getParent();
		// The count ties the test to exactly 15 shortcuts sharing facebookButton's parent, so
		// adding or removing a shortcut means changing it here and in the loop bound.
		assertEquals(15, shortcuts.getChildCount());
		for (int i = 0; i < 15; i++) {
			Button button = (Button) shortcuts.getChildAt(i);
			assertFalse(button.getText().toString().isEmpty());
			assertTrue(button.hasOnClickListeners());
		}
		assertTrue(menu.urlbox.isShown());
		// Nothing here sets the network, so green is the light for the test environment's default
		// active network.
		assertEquals(R.drawable.green, shadowOf(menu.indi.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lightIsRedWithNoNetworkOrOneNotConnected() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null network and a network still CONNECTING both give red; each launch() builds a
		// fresh activity, so each check sees the state set just before it.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(R.drawable.red, shadowOf(launch().indi.getDrawable()).getCreatedFromResId());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertEquals(R.drawable.red, shadowOf(launch().indi.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shortcutOpensBrowserWithItsSiteAndCloses() {
		Menu menu = launch();
		menu.youtubeButton.performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		// The start screen names the browser by action only; resolved() then proves the manifest
		// routes that action to Webview.
		assertEquals("com.quadara.fbultrabrowser.WEBVIEW", next.getAction());
		assertEquals("https://www.youtube.com", next.getStringExtra("key"));
		assertEquals(Webview.class.getName(), resolved(next));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void goSendsTypedTextUnchangedAndOtherActionsNothing() {
		Menu menu = launch();
		menu.urlbox.setText("news today");
		// DONE starts nothing and leaves the activity running; only GO sends, and it sends "news
		// today" with no address rewriting, which happens on the browser screen instead.
		menu.urlbox.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
		menu.urlbox.onEditorAction(EditorInfo.IME_ACTION_GO);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals("com.quadara.fbultrabrowser.WEBVIEW", next.getAction());
		assertEquals("news today", next.getStringExtra("key"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void touchingTheScreenHidesTheKeyboard() {
		Menu menu = launch();
		InputMethodManager imm = menu.getSystemService(InputMethodManager.class);
		// The address box is made the focused view before the keyboard is shown, so the touch
		// starts from a visible keyboard on a focused field.
		shadowOf(menu).setCurrentFocus(menu.urlbox);
		imm.showSoftInput(menu.urlbox, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// The event is an ACTION_DOWN at (5, 5) with zero times and meta state; onTouchEvent must
		// report it as handled.
		assertTrue(menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
