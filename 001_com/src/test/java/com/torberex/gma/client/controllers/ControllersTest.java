/*
 * Drives the client's controllers end to end under Robolectric: each test posts "om" order strings
 * through a test connection, runs the main looper so nodes and their widgets are built, then
 * checks the widgets and the user events the app writes back. Wire keeps the text of every AUI
 * chunk the app writes, and sent() drains those chunks joined by "|". setUp must build the
 * connectivity service, then the wire, then the main activity with connection id 4242, all before
 * any order is posted. tearDown restores the default locale that some tests change and destroys
 * the service. The tests under "Rules" call controller, watcher and style helpers directly on
 * nodes built the same way.
 */
package com.torberex.gma.client.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.MainActivity;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.webview.FWebView;
import com.torberex.gma.core.R;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.widgets.StackLayout;
import com.torberex.gma.client.widgets.TextWatcherPicture;
import com.torberex.gma.client.widgets.TextWatcherShift;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The controllers as the app joins them: orders build the nodes, the widgets are looked at, the
 * events the app sends are read from the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

	/** A connection that keeps the events the app writes. */
	static class Wire extends AbstractDvmConnection {
		/**
		 * Data of the AUI chunks in write order. sent() joins and clears it, so each assertion
		 * only sees what was written since the previous call.
		 */
		final List<String> mEvents = new ArrayList<>();

		Wire(ConnectivityService service) {
			// 4242 is the same number setUp passes to the activity as its connection id.
			super(service, 4242);
		}

		@Override
		protected void write(DvmChunk.Type type, String data, boolean isUserActivity) {
			// Any other chunk type is dropped, so assertions compare only user-interface event
			// text.
			if (type == DvmChunk.Type.AUI) {
				mEvents.add(data);
			}
		}
	}

	private ServiceController<ConnectivityService> mService;
	private Wire mWire;
	private MainActivity mActivity;
	private Application mApplication;
	/**
	 * Saved in setUp so tearDown can undo tests that switch the default locale to FRANCE.
	 */
	private Locale mLocale;

	@Before
	public void setUp() {
		mLocale = Locale.getDefault();
		// Created first because the Wire constructor takes the service.
		mService = Robolectric.buildService(ConnectivityService.class).create();
		mWire = new Wire(mService.get());
		// setup() runs the activity through its start-up lifecycle before the first order arrives.
		mActivity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(AbstractClientActivity.CONNECTION_ID, 4242L)).setup().get();
		// Read after setup; every node lookup in node() goes through this application.
		mApplication = mActivity.getCurrentApplication();
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
		mService.destroy();
	}

	/**
	 * Wraps the orders as "om 1 {} {...}" plus a newline and posts them as an AUI message, as if
	 * they came from the connection. The following idle applies them before om returns; without
	 * it, assertions would run before the nodes exist.
	 */
	private void om(String orders) {
		mWire.postMessage(Message.obtain(null, DvmChunk.Type.AUI.getByte(), "om 1 {} {" + orders + "}\n"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A window with a dialog holding the given children, and the given fields. */
	private void window(String uiAttributes, String dialogChildren, String fields) {
		// Builds node 0 with currentWindow "1" and decimal separator ".", window 1 holding Form 2
		// and Grid 3 with the fields, and the active Dialog 6 with the given children. Ids 0 to 3
		// and 6 are taken, so tests give fields ids like 4, 5, 8 and 9.
		om("{an 0 UserInterface 0 {{name \"t\"}{currentWindow \"1\"}{decimalSeparator \".\"}" + uiAttributes + "} {"
				+ "{Window 1 {{name \"w1\"}} {{Form 2 {} {{Grid 3 {} {" + fields + "}}}}"
				+ "{Dialog 6 {{active \"1\"}} {" + dialogChildren + "}}}}}}");
	}

	private static String field(int id, String fieldAttributes, String widget) {
		// fieldAttributes follow the defaults, so a test can repeat varType, as the first test
		// does with DECIMAL(10,2).
		return "{FormField " + id + " {{dialogType \"Input\"}{active \"1\"}{varType \"STRING\"}" + fieldAttributes + "} {" + widget + "}}";
	}

	private AbstractNode node(int idRef) {
		return mApplication.getNodesManager().getNode(idRef);
	}

	private String sent() {
		// Idles first so events queued on the main looper are written before reading. Returns ""
		// when nothing was written.
		shadowOf(Looper.getMainLooper()).idle();
		String events = String.join("|", mWire.mEvents);
		mWire.mEvents.clear();
		return events;
	}

	private static void tap(View view) {
		// A down and an up 50 ms later at (0,0), which the widget treats as a tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void editShowsTheValueAndSendsItBackOnAction() {
		// With the French locale, the field shows the value "1.5" as "1,5".
		Locale.setDefault(Locale.FRANCE);
		window("{focus \"4\"}", "{Action 7 {{name \"accept\"}{active \"1\"}} {}}",
				field(4, "{value \"1.5\"}{varType \"DECIMAL(10,2)\"}", "{Edit 5 {{placeholder \"Amount\"}{comment \"c\"}} {}}"));
		FEditText edit = (FEditText) node(5).getController().getView();

		assertEquals("1,5", edit.getText().toString());
		assertTrue(edit.isEnabled());
		assertEquals("Amount", edit.getHint().toString());

		// Typing "2,75" with the cursor at 4 and firing the action sends the value as "2.75" with
		// both cursors at 4. It goes in the same write as the ActionEvent, joined by a space and
		// not by "|".
		edit.setText("2,75");
		edit.setSelection(4);
		new ActionEvent((ActionNode) node(7)).fire();
		assertEquals("{ConfigureEvent 0 {{idRef \"4\"}{value \"2.75\"}{cursor \"4\"}{cursor2 \"4\"}}} {ActionEvent 0 {{idRef \"7\"}}}", sent());

		// A DisplayArray dialog type disables the edit.
		om("{un 4 {{dialogType \"DisplayArray\"}}}");
		assertFalse(edit.isEnabled());
		// Construct then inactive leaves it disabled and clears the placeholder hint.
		om("{un 4 {{dialogType \"Construct\"}}}{un 4 {{active \"0\"}}}");
		assertFalse(edit.isEnabled());
		assertEquals("", edit.getHint().toString());

		// Once the dialog holds an action named dialogtouched, a text change alone sends the
		// value, without cursors, followed by that action.
		om("{an 6 Action 8 {{name \"dialogtouched\"}{active \"1\"}} {}}");
		edit.setText("3");
		assertEquals("{ConfigureEvent 0 {{idRef \"4\"}{value \"3\"}}} {ActionEvent 0 {{idRef \"8\"}}}", sent());
	}

	@Test
	public void editAttributesShapeTheField() {
		// Field 4 has maxLength 3 with shift up and a password input. Field 8 is hidden, uses an
		// email keyboard and reverse, and its blue colour ends up as the background, not the text.
		window("", "", field(4, "", "{Edit 5 {{maxLength \"3\"}{shift \"up\"}{isPassword \"1\"}"
				+ "{justify \"right\"}{bold \"1\"}{underline \"1\"}{fontPitch \"fixed\"}{color \"red\"}} {}}")
				+ field(8, "{hidden \"1\"}", "{Edit 9 {{keyboardHint \"email\"}{maxLength \"2\"}{scroll \"1\"}{color \"blue\"}{reverse \"1\"}} {}}"));
		FEditText edit = (FEditText) node(5).getController().getView();
		FEditText other = (FEditText) node(9).getController().getView();

		edit.setText("abcdef");
		// "abcdef" is cut to the 3 allowed characters and upper-cased.
		assertEquals("ABC", edit.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertTrue((edit.getGravity() & android.view.Gravity.END) == android.view.Gravity.END);
		assertEquals(Typeface.BOLD, edit.getTypeface().getStyle() & Typeface.BOLD);
		assertTrue((edit.getPaintFlags() & android.graphics.Paint.UNDERLINE_TEXT_FLAG) != 0);
		assertEquals(Color.RED, edit.getCurrentTextColor());

		other.setText("abCD");
		assertEquals("abCD", other.getText().toString());
		assertEquals(View.GONE, other.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, other.getInputType());
		assertEquals(Color.BLUE, ((ColorDrawable) other.getBackground()).getColor());

		// With shift down and autoNext, filling all 3 characters ("AB" then "C") gives "abc". It
		// sends the value and then a Tab key event for field 4.
		om("{un 5 {{shift \"down\"}{autoNext \"1\"}}}");
		edit.setText("");
		edit.append("AB");
		edit.append("C");
		assertEquals("abc", edit.getText().toString());
		assertEquals("{ConfigureEvent 0 {{idRef \"4\"}{value \"abc\"}{cursor \"3\"}{cursor2 \"3\"}}} {KeyEvent 0 {{idRef \"4\"}{keyName \"Tab\"}}}", sent());
		om("{un 5 {{shift \"none\"}}}");
		// Switching shift back to none keeps the password input type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
	}

	@Test
	public void buttonEditButtonFiresItsActionAfterTheFocusMoves() {
		// Focus starts on field 4, so the ButtonEdit of field 8 is not focused when its button is
		// tapped.
		window("{focus \"4\"}", "",
				field(4, "", "{Edit 5 {} {}}") + field(8, "", "{ButtonEdit 9 {{action \"zoom\"}{actionActive \"1\"}} {}}"));
		ImageView button = (ImageView) ((ButtonEditController) node(9).getController()).getView("ButtonEdit_BUTTON", null);
		assertTrue(button.isEnabled());

		tap(button);
		// The tap only asks for focus on field 8; the ActionEvent is held back.
		assertEquals("{ConfigureEvent 0 {{idRef \"8\"}{cursor \"0\"}{cursor2 \"0\"}}}", sent());

		// Once the focus order moves to field 8, the held action of node 9 goes out after the 200
		// ms idle.
		om("{un 0 {{focus \"8\"}}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("{ActionEvent 0 {{idRef \"9\"}}}", sent());
		// With the field already focused, a click sends the action at once.
		button.performClick();
		assertEquals("{ActionEvent 0 {{idRef \"9\"}}}", sent());

		// Either actionActive 0 or an inactive field disables the button and dims its image to
		// alpha 100.
		om("{un 9 {{actionActive \"0\"}}}");
		assertFalse(button.isEnabled());
		assertEquals(100, button.getImageAlpha());
		om("{un 9 {{actionActive \"1\"}}}");
		om("{un 8 {{active \"0\"}}}");
		assertFalse(button.isEnabled());
		assertEquals(100, button.getImageAlpha());
		om("{un 8 {{active \"1\"}}}");
		// DisplayArray disables the edit part of the ButtonEdit.
		om("{un 8 {{dialogType \"DisplayArray\"}}}");
		assertFalse(((ButtonEditController) node(9).getController()).getEdit().isEnabled());
	}

	@Test
	public void buttonEditInterruptButtonOnlyWhileProcessing() {
		// An interrupt action on a notEditable field: the edit stays disabled and the button
		// follows runtimeStatus.
		window("", "", field(8, "", "{ButtonEdit 9 {{action \"interrupt\"}{notEditable \"1\"}} {}}"));
		ButtonEditController controller = (ButtonEditController) node(9).getController();
		View button = controller.getView("ButtonEdit_BUTTON", null);

		assertFalse(controller.getEdit().isEnabled());
		om("{un 0 {{runtimeStatus \"processing\"}}}");
		// Enabled only while the runtime status is processing; interactive disables it again.
		assertTrue(button.isEnabled());
		om("{un 0 {{runtimeStatus \"interactive\"}}}");
		assertFalse(button.isEnabled());
	}

	@Test
	public void messageToastsOnceAndAgainWhenItsCountGrows() {
		window("", "", "");
		// An error message shows one toast with a red background tag and bold text.
		om("{an 0 Message 20 {{text \"Saved\"}{type \"error\"}{count \"1\"}{bold \"1\"}} {}}");
		assertEquals(1, ShadowToast.shownToastCount());
		View layout = ShadowToast.getLatestToast().getView();
		assertEquals(Color.RED, layout.getTag(R.id.original_view_background_color));
		assertEquals(Typeface.BOLD, ((TextView) layout.findViewById(android.R.id.message)).getTypeface().getStyle());

		// Resending the same text shows no new toast; raising count from 1 to 2 shows another.
		om("{un 20 {{text \"Saved\"}}}");
		assertEquals(1, ShadowToast.shownToastCount());
		om("{un 20 {{count \"2\"}}}");
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void folderPagesAreTabsWithTextAndImage() throws Exception {
		// Writes a 4x4 PNG to the cache directory so page 3 can point at it with a file URL.
		File png = new File(mActivity.getCacheDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		om("{an 0 UserInterface 0 {} {{Window 1 {} {{Folder 2 {} {{Page 3 {{text \"One\"}{image \"file://" + png + "\"}} {}}"
				+ "{Page 4 {{text \"Two\"}} {}}}}}}}}");
		PageController one = (PageController) node(3).getController();
		PageController two = (PageController) node(4).getController();

		assertEquals("One", one.getTabView().getText().toString());
		assertEquals("Two", two.getTabView().getText().toString());
		// The tab image shows up later than the order, so this polls for up to 5 seconds, idling
		// the looper every 10 ms, until the left compound drawable is set.
		long end = System.currentTimeMillis() + 5000;
		while (one.getTabView().getCompoundDrawables()[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The tab icon is sized to the menu_icon_size dimension.
		int size = (int) mActivity.getResources().getDimension(R.dimen.menu_icon_size);
		assertEquals(size, one.getTabView().getCompoundDrawables()[0].getIntrinsicWidth());

		// Hiding page 4 disables its tab and hides its page view.
		om("{un 4 {{hidden \"1\"}}}");
		assertFalse(two.getTabView().isEnabled());
		assertEquals(View.GONE, two.getView().getVisibility());
	}

	@Test
	public void removingTheShownPageShowsTheNextEnabledPage() {
		// Page 4 is hidden, so removing the shown page 3 selects page 5 and makes its container
		// visible.
		om("{an 0 UserInterface 0 {} {{Window 1 {} {{Folder 2 {} {{Page 3 {{text \"One\"}} {}}"
				+ "{Page 4 {{text \"Two\"}{hidden \"1\"}} {}}{Page 5 {{text \"Three\"}} {}}}}}}}}");
		PageController three = (PageController) node(5).getController();
		om("{rn 3}");
		assertTrue(three.getTabView().isSelected());
		assertEquals(View.VISIBLE, ((View) three.getView().getParent()).getVisibility());
	}

	@Test
	public void navigatorDialogListsItsActionsInTheActionBar() {
		// Window 1 is a navigator whose dialog holds a hidden action 11 and actions 7 (w1) and 8
		// (w2). Window 2, named w2, is a left window and the current one.
		om("{an 0 UserInterface 0 {{currentWindow \"2\"}} {{Window 1 {{name \"nav\"}{windowType \"navigator\"}} {"
				+ "{Dialog 6 {{active \"1\"}} {{Action 11 {{name \"h\"}{active \"1\"}{hidden \"1\"}} {}}{Action 7 {{name \"w1\"}{active \"1\"}} {}}{Action 8 {{name \"w2\"}{active \"1\"}} {}}}}}}"
				+ "{Window 2 {{name \"w2\"}{windowType \"left\"}} {{Dialog 9 {{active \"1\"}} {{Action 10 {{name \"accept\"}{active \"1\"}} {}}}}}}}}");
		ActionBar actionBar = mActivity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		// The hidden action is not listed, which leaves 2 items.
		assertEquals(2, actionBar.getNavigationItemCount());

		// Selects w2 first and then w1, idling 100 ms before each so every selection is handled.
		for (int position : new int[] { 1, 0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			actionBar.setSelectedNavigationItem(position);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Only w1 fires (the spinner may report a selection more than once); w2 is in the left pane.
		String events = sent();
		assertTrue(events.startsWith("{ActionEvent 0 {{idRef \"7\"}}}"));
		assertEquals("", events.replace("{ActionEvent 0 {{idRef \"7\"}}}", "").replace("|", ""));

		// Deactivating the navigator dialog leaves list mode; reactivating it restores the list
		// with index 1 selected.
		om("{un 6 {{active \"0\"}}}");
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, actionBar.getNavigationMode());
		om("{un 6 {{active \"1\"}}}");
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(1, actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void idleActionRepeatsWhileItsDialogIsActive() {
		// The idle action is a timer with a 2 second timeout. The cordovacallback action is used
		// later with pending web component data.
		window("", "{IdleAction 7 {{name \"idle\"}{active \"1\"}{isTimer \"1\"}{timeout \"2\"}} {}}"
				+ "{Action 8 {{name \"cordovacallback\"}{active \"1\"}} {}}", "");
		String idle = "{ActionEvent 0 {{idRef \"7\"}}}";
		// Each 2 seconds with the dialog active sends one idle ActionEvent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(idle, sent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(idle, sent());

		// With the dialog inactive, 4 seconds pass without an event.
		om("{un 6 {{active \"0\"}}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("", sent());

		// With pending data, reactivating the dialog sends the cordovacallback action 8 at once.
		mApplication.getCordovaManager().addPendingData("x");
		om("{un 6 {{active \"1\"}}}");
		assertEquals("{ActionEvent 0 {{idRef \"8\"}}}", sent());
		// While user events are locked by the web component, the timer sends nothing; after
		// unlocking, the next 2 seconds send the idle event again.
		mApplication.setUserEventsLockedByWebComponent(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", sent());
		mApplication.setUserEventsLockedByWebComponent(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(idle, sent());
	}

	@Test
	public void touchAndKeysOfAnUnfocusedFieldAskForTheFocus() {
		// Field 4 in window 1 has the focus, and field 8 sits in window 2.
		om("{an 0 UserInterface 0 {{currentWindow \"1\"}{focus \"4\"}} {{Window 1 {} {" + field(4, "", "{Edit 5 {} {}}") + "}}"
				+ "{Window 2 {} {" + field(8, "{value \"x\"}", "{Edit 9 {} {}}") + "}}}}");
		FEditText first = (FEditText) node(5).getController().getView();
		FEditText second = (FEditText) node(9).getController().getView();

		first.setText("ab");
		// Tapping the other window's field sends, in one write, field 4's text, a switch of
		// currentWindow to 2, and a focus request on field 8 with cursor 0.
		tap(second);
		assertEquals("{ConfigureEvent 0 {{idRef \"4\"}{value \"ab\"}}} {ConfigureEvent 0 {{idRef \"0\"}{currentWindow \"2\"}}}"
				+ " {ConfigureEvent 0 {{idRef \"8\"}{cursor \"0\"}{cursor2 \"0\"}}}", sent());

		// The server confirms the value, so the next key sends no ConfigureEvent for it.
		om("{un 4 {{value \"ab\"}}}");
		// The F5 key down is consumed without sending; the KeyEvent goes out on key up.
		assertTrue(first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5)));
		assertEquals("", sent());
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5));
		assertEquals("{KeyEvent 0 {{idRef \"4\"}{keyName \"F5\"}}}", sent());
	}

	@Test
	public void styleListColorsAndSizesWidgetsUntilRemoved() {
		// Style Edit.big sets green text at 30px, and Edit:focus sets a yellow background. Field 8
		// also asks for blue, field 16 has no style.
		om("{an 0 UserInterface 0 {{currentWindow \"1\"}} {{StyleList 10 {} {"
				+ "{Style 11 {{name \"Edit.big\"}} {{StyleAttribute 12 {{name \"textColor\"}{value \"green\"}} {}}"
				+ "{StyleAttribute 13 {{name \"fontSize\"}{value \"30px\"}} {}}}}"
				+ "{Style 14 {{name \"Edit:focus\"}} {{StyleAttribute 15 {{name \"backgroundColor\"}{value \"yellow\"}} {}}}}}}"
				+ "{Window 1 {} {" + field(4, "", "{Edit 5 {{style \"big\"}} {}}") + field(8, "", "{Edit 9 {{style \"big\"}{color \"blue\"}} {}}")
				+ field(16, "", "{Edit 17 {} {}}") + "}}}}");
		FEditText edit = (FEditText) node(5).getController().getView();
		FEditText plain = (FEditText) node(17).getController().getView();

		assertEquals(AbstractNode.Color.GREEN.getColorId(), edit.getCurrentTextColor());
		assertEquals(30f, edit.getTextSize(), 0.1f);
		// The field's own colour wins over the style's textColor.
		assertEquals(Color.BLUE, ((FEditText) node(9).getController().getView()).getCurrentTextColor());

		// Focusing field 4 applies the :focus yellow background. Moving focus to 16 gives it back
		// the same kind of background as the unfocused field 9.
		om("{un 0 {{focus \"4\"}}}");
		assertEquals(Color.YELLOW, ((ColorDrawable) edit.getBackground()).getColor());
		om("{un 0 {{focus \"16\"}}}");
		assertEquals(node(9).getController().getView().getBackground().getClass(), edit.getBackground().getClass());

		// Clearing the style returns colour and size to those of the unstyled field.
		om("{un 5 {{style \"\"}}}");
		assertEquals(plain.getCurrentTextColor(), edit.getCurrentTextColor());
		assertEquals(plain.getTextSize(), edit.getTextSize(), 0.1f);
	}

	@Test
	public void webComponentShowsItsPageAndKeepsTheTouchUntilAnEdge() throws Exception {
		// The field value is the page URL, and the web view is placed in the StackLayout of the
		// Stack.
		om("{an 0 UserInterface 0 {} {{Window 1 {} {{Stack 2 {} {"
				+ field(4, "{value \"http://localhost/page.html\"}", "{WebComponent 5 {} {}}") + "}}}}}}");
		FWebView webView = ((WebComponentController) node(5).getController()).getView();
		assertTrue(webView.getParent() instanceof StackLayout);
		assertEquals("http://localhost/page.html", shadowOf(webView).getLastLoadedUrl());

		int contentHeight = mActivity.getWindow().findViewById(android.R.id.content).getMeasuredHeight();
		assertTrue(contentHeight > 0);
		// After measuring at height 0 and then an exact 5000, the measured height is the
		// activity's content height, not 5000.
		webView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
		webView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		assertEquals(contentHeight, webView.getMeasuredHeight());

		final List<Boolean> disallowed = new ArrayList<>();
		// Records each requestDisallowInterceptTouchEvent call the web view makes on its parent.
		FrameLayout parent = new FrameLayout(mActivity) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				disallowed.add(disallow);
			}
		};
		((ViewGroup) webView.getParent()).removeView(webView);
		parent.addView(webView);
		webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Called by reflection because onOverScrolled is protected; its arguments are scrollX,
		// scrollY, clampedX and clampedY.
		Method overScrolled = FWebView.class.getDeclaredMethod("onOverScrolled", int.class, int.class, boolean.class, boolean.class);
		overScrolled.setAccessible(true);
		// After a touch down, an over-scroll that is not clamped asks the parent not to intercept
		// (true).
		overScrolled.invoke(webView, 0, 0, false, false);
		assertEquals("[true]", disallowed.toString());
		// With clampedY true, the scroll hit a vertical edge and the web view lets the parent
		// intercept again (false).
		overScrolled.invoke(webView, 0, 0, false, true);
		assertEquals("[true, false]", disallowed.toString());
	}

	// Rules

	@Test
	public void numericSeparatorsCursorsAndEditability() {
		window("", "", field(4, "{value \"hello\"}", "{Edit 5 {} {}}") + field(8, "{dialogType \"DisplayArray\"}", "{Edit 9 {} {}}")
				+ "{FormField 10 {{active \"1\"}} {{Edit 11 {} {}}}}" + field(12, "{active \"0\"}", "{Edit 13 {} {}}"));
		EditController controller = (EditController) node(5).getController();
		FEditText edit = controller.getView();

		// DECIMAL with "," turns "." into ",", giving "1,234,5" from "1.234,5". FLOAT with "."
		// turns "3,5" into "3.5". INTEGER is left as is, and "" stays "".
		assertEquals("1,234,5", controller.replaceNumericSeparators("1.234,5", ",", AbstractNode.VarType.DECIMAL));
		assertEquals("3.5", controller.replaceNumericSeparators("3,5", ".", AbstractNode.VarType.FLOAT));
		assertEquals("1,5", controller.replaceNumericSeparators("1,5", ".", AbstractNode.VarType.INTEGER));
		assertEquals("", controller.replaceNumericSeparators("", ".", AbstractNode.VarType.DECIMAL));

		// The field holds "hello". An end of -1 selects the whole text, 0 to 5.
		controller.handleCursor(edit, 0, -1);
		assertEquals("0-5", edit.getSelectionStart() + "-" + edit.getSelectionEnd());
		controller.handleCursor(edit, 1, 3);
		assertEquals("1-3", edit.getSelectionStart() + "-" + edit.getSelectionEnd());
		// An end before the start (4, 2) collapses to the start; an end past length 5 (3, 6)
		// collapses to 3.
		controller.handleCursor(edit, 4, 2);
		assertEquals("4-4", edit.getSelectionStart() + "-" + edit.getSelectionEnd());
		controller.handleCursor(edit, 3, 6);
		assertEquals("3-3", edit.getSelectionStart() + "-" + edit.getSelectionEnd());

		// Active Input and active fields without dialogType are editable; DisplayArray and
		// inactive fields are not.
		assertTrue(controller.isEditable((IValueContainerNode) node(4)));
		assertFalse(controller.isEditable((IValueContainerNode) node(8)));
		assertTrue(controller.isEditable((IValueContainerNode) node(10)));
		assertFalse(controller.isEditable((IValueContainerNode) node(12)));
	}

	@Test
	public void inputTypeFollowsKeyboardHintThenVarType() {
		window("", "", field(4, "", "{Edit 5 {} {}}"));
		AbstractLayoutableController controller = (AbstractLayoutableController) node(5).getController();
		AbstractNode.VariableType text = new AbstractNode.VariableType("STRING");
		AbstractNode.VariableType integer = new AbstractNode.VariableType("INTEGER");

		// A keyboard hint decides before the var type: PHONE gives a phone input even for INTEGER,
		// and NUMBER gives a signed decimal input even for STRING.
		assertEquals(InputType.TYPE_CLASS_PHONE, controller.translateInputTypeFromKeyboardHintAndVarType(integer, AbstractNode.KeyboardHint.PHONE));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, controller.translateInputTypeFromKeyboardHintAndVarType(text, AbstractNode.KeyboardHint.URL));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				controller.translateInputTypeFromKeyboardHintAndVarType(text, AbstractNode.KeyboardHint.NUMBER));
		// With DEFAULT the var type decides: INTEGER is signed, DECIMAL signed and decimal, DATE a
		// date, STRING plain text.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, controller.translateInputTypeFromKeyboardHintAndVarType(integer, AbstractNode.KeyboardHint.DEFAULT));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				controller.translateInputTypeFromKeyboardHintAndVarType(new AbstractNode.VariableType("DECIMAL(10,2)"), AbstractNode.KeyboardHint.DEFAULT));
		assertEquals(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE,
				controller.translateInputTypeFromKeyboardHintAndVarType(new AbstractNode.VariableType("DATE"), AbstractNode.KeyboardHint.DEFAULT));
		assertEquals(InputType.TYPE_CLASS_TEXT, controller.translateInputTypeFromKeyboardHintAndVarType(text, AbstractNode.KeyboardHint.DEFAULT));
		// PHONE is not counted as numeric input, even for an INTEGER.
		assertFalse(controller.isInputNumeric(integer, AbstractNode.KeyboardHint.PHONE));
	}

	@Test
	public void shiftAndPictureWatchersRewriteTheText() {
		Editable text = new SpannableStringBuilder("aBc");
		TextWatcherShift shift = new TextWatcherShift();
		// A new shift watcher leaves the case unchanged until a shift is set.
		shift.afterTextChanged(text);
		assertEquals("aBc", text.toString());
		shift.setShift(TextWatcherShift.Shift.UP);
		shift.afterTextChanged(text);
		assertEquals("ABC", text.toString());
		shift.setShift(TextWatcherShift.Shift.DOWN);
		shift.afterTextChanged(text);
		assertEquals("abc", text.toString());

		// Picture "##-AA" means two digits, a literal dash and two letters.
		TextWatcherPicture picture = new TextWatcherPicture(null);
		picture.setPicture("##-AA");
		// "12ab" gets the dash inserted, "1x2" drops the letter in a digit slot, "12-ab99" drops
		// text past the picture, "12-" is kept, and "a1" keeps only "1".
		for (String[] pair : new String[][] { { "12ab", "12-ab" }, { "1x2", "12" }, { "12-ab99", "12-ab" }, { "12-", "12-" }, { "a1", "1" } }) {
			text = new SpannableStringBuilder(pair[0]);
			picture.afterTextChanged(text);
			assertEquals(pair[1], text.toString());
		}
	}

	@Test
	public void stylesManagerReportsChangesOnce() {
		// Style Edit sets a yellow background, green text and 12px font size.
		om("{an 0 UserInterface 0 {{currentWindow \"1\"}} {{StyleList 10 {} {{Style 11 {{name \"Edit\"}} {"
				+ "{StyleAttribute 12 {{name \"backgroundColor\"}{value \"yellow\"}} {}}{StyleAttribute 13 {{name \"textColor\"}{value \"green\"}} {}}"
				+ "{StyleAttribute 14 {{name \"fontSize\"}{value \"12px\"}} {}}}}}}"
				+ "{Window 1 {} {" + field(4, "", "{Edit 5 {} {}}") + "}}}}");
		final StringBuilder calls = new StringBuilder();
		OnStyleChangedListener listener = new OnStyleChangedListener() {
			@Override
			public void onBackgroundColorChanged(StylesManager.Status status, int color, StyleHelper.From from) {
				calls.append("bg ").append(status).append(' ').append(from).append(';');
			}

			@Override
			public void onTextColorChanged(StylesManager.Status status, int color, StyleHelper.From from) {
				// Green is checked as rgb(0,128,0).
				calls.append("text ").append(status).append(color == Color.rgb(0, 128, 0) ? " green;" : ";");
			}

			@Override
			public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
				calls.append("size ").append(status).append(' ').append(fontSize).append(';');
			}
		};
		StylesManager manager = new StylesManager(mActivity);
		AbstractNode edit = node(5);
		View view = new View(mActivity);

		// Applying a style reports a change only once per view: the same view and BACKGROUND again
		// report nothing.
		manager.apply(listener, edit, view, StylesManager.Style.BACKGROUND);
		assertEquals("bg OK STYLE;", calls.toString());
		calls.setLength(0);
		manager.apply(listener, edit, view, StylesManager.Style.BACKGROUND);
		assertEquals("", calls.toString());
		// TEXT on the same view reports text colour and font size; a new view with ALL reports all
		// three.
		manager.apply(listener, edit, view, StylesManager.Style.TEXT);
		assertEquals("text OK green;size OK 12.0;", calls.toString());
		calls.setLength(0);
		manager.apply(listener, edit, new View(mActivity), StylesManager.Style.ALL);
		assertEquals("bg OK STYLE;text OK green;size OK 12.0;", calls.toString());
		calls.setLength(0);

		// Removing attribute 12 (backgroundColor) and remapping reports a RESTORE for the
		// background only, as text and size are unchanged.
		om("{rn 12}");
		edit.updateStylesMapping();
		manager.apply(listener, edit, view, StylesManager.Style.ALL);
		assertEquals("bg RESTORE STYLE;", calls.toString());
	}

	@Test
	public void idleTimerKeepsOneRunAndStopsWhenCancelled() {
		// The idle action starts without a timeout; a timeout of 1 second is set before
		// scheduling.
		window("", "{IdleAction 7 {{name \"idle\"}{active \"1\"}} {}}", "");
		IdleActionController controller = (IdleActionController) node(7).getController();
		om("{un 7 {{timeout \"1\"}}}");
		controller.scheduleTimerTask();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("{ActionEvent 0 {{idRef \"7\"}}}", sent());

		// After cancelTimer, 3 seconds pass with no event.
		controller.cancelTimer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", sent());
		// After onRemoved, scheduling again sends nothing.
		controller.onRemoved();
		controller.scheduleTimerTask();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", sent());
	}
}
