/*
 * Base controller for focusable widgets that hold a value; it turns Android key and touch input
 * into DVM events. registerListeners forwards function keys, Tab, Enter and Ctrl or Alt
 * combinations as key events. It handles a touch on a node that is not focused in three steps: the
 * focused widget's edited value is sent, the touch is stored in mMotionEventData, and focus is
 * requested through configure events. setFocus later retries requestFocus on the DVM input handler
 * and replays the stored touch on the view. mMoveEvent and mUpEvent carry gesture state from the
 * touch listener to that runnable. Subclasses supply the node and widget values and how a value is
 * sent.
 */
package com.torberex.gma.client.controllers;

import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractMultipleValuesContainerNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.ButtonEditNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.TextEditNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.FRadioButton;
import com.torberex.gma.client.widgets.FSpinnerEditText;
import com.torberex.gma.client.widgets.GeneroListView;
import com.torberex.gma.client.widgets.RadioGroup;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

public abstract class AbstractFocusableController extends AbstractLayoutableController {

	/**
	 * These two delays bound the focus retries. 10000 / 200 = 50, so the setFocus runnable posts
	 * itself again every 200 ms while its counter is at most 50, and it gives up after about ten
	 * seconds.
	 */
	private static final int VIEW_FOCUS_DELAY_MS = 10000;
	private static final int VIEW_FOCUS_ASK_DELAY_MS = 200;

	/**
	 * mMoveEvent marks a scroll gesture on a scrollable view, and touches are left to Android
	 * while it is set. mUpEvent tells the setFocus runnable that the stored touch ended with a
	 * tap, so it replays an ACTION_UP after the ACTION_DOWN.
	 */
	private boolean mMoveEvent = false;
	private boolean mUpEvent = false;

	static final String SELECTION_START = "SELECTION_START";
	static final String SELECTION_END = "SELECTION_END";
	static final String WIDGET_VALUE = "WIDGET_VALUE";

	public AbstractFocusableController(AbstractNode node) {
		super(node);

		Log.v("public AbstractFocusableController(node='", node, "')");
	}

	/**
	 * sendValueIfModified compares the model's value from getNodeValue with the value shown by
	 * getWidgetValue and passes the widget value to sendValue when they differ.
	 */
	protected abstract String getNodeValue();
	protected abstract String getWidgetValue();

	public abstract void registerDialogTouchedListener();
	protected abstract void sendValue(String value);

	/**
	 * Both listeners close over node and view, so each view must be registered with the node it
	 * shows.
	 */
	protected final void registerListeners(final AbstractNode node, final View view) {
		Log.v("protected void registerListeners(node='", node, "', view='", view, "')");

		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.v("public boolean onKey(v='", v, "', keyCode='", keyCode, "', event='", event, "')");

				// A text edit that wants returns keeps Enter for itself: returning false lets the
				// widget insert the newline instead of the key being sent to the DVM.
				if (node instanceof FormFieldNode) {
					TextEditNode editNode = ((FormFieldNode) node).getFirstChild(TextEditNode.class);

					if (editNode != null) {
						if (editNode.isAuiWantReturns() && keyCode == KeyEvent.KEYCODE_ENTER) {
							return false;
						}
					}
				}

				// Every matching key is consumed on both down and up, but only ACTION_UP or
				// ACTION_MULTIPLE is forwarded, so one press sends one key event.
				if ((keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12)
						|| keyCode == KeyEvent.KEYCODE_TAB || keyCode == KeyEvent.KEYCODE_ENTER
						|| event.isCtrlPressed() || event.isAltPressed()) {
					if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
						sendKeyEvent(node, event);
					}

					return true;
				}

				return false;
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// The node must have a UserInterfaceNode ancestor, because getFocusedNode is
				// called on it without a check.
				Log.v("public boolean onTouch(widget='", v, "', motionEvent='", motionEvent, "')");

				// Get UI node
				UserInterfaceNode uiNode = node.getAncestor(UserInterfaceNode.class);

				// Get focused node
				AbstractNode focusedNode = uiNode.getFocusedNode();

				// Widgets outside of any dialog leave the touch to android
				if (node instanceof IValueContainerNode
						&& ((IValueContainerNode) node).getAuiDialogType() == AbstractNode.DialogType.NONE) {
					return false;
				}

				// Grids (multiple-values containers) return false at the end, which leaves the
				// touch to Android so that it can still scroll and select rows there.
				boolean isMultipleValuesContainerNode = node instanceof AbstractMultipleValuesContainerNode;

				// Focus handling only runs for a node that is not already focused and a view that
				// is not a RadioGroup. Otherwise the move flag is cleared and Android handles the
				// touch.
				if (focusedNode != node
						&& !(view instanceof RadioGroup)) {

					// canScrollVertically(-1) tests whether the view can scroll up and (1) whether
					// it can scroll down. Only scrollable views turn a move into a scroll gesture.
					boolean canScrollUpOrDown = view.canScrollVertically(-1) || view.canScrollVertically(1);

					boolean isWebView = view instanceof WebView;

					boolean eventOnRadioButton = view instanceof FRadioButton;

					boolean eventOnButonImage, eventOnButonText, eventOnMultiValueImage;

					// On a button edit, a touch on the ImageView means the button and a touch
					// anywhere else means the text part.
					if (node.getFirstChild(ButtonEditNode.class) != null){
						eventOnButonImage = v instanceof ImageView;
						eventOnButonText = !(v instanceof ImageView);
					} else {
						eventOnButonImage = false;
						eventOnButonText = false;
					}

					if (isMultipleValuesContainerNode){
						eventOnMultiValueImage = v instanceof ImageView;
					} else {
						eventOnMultiValueImage = false;
					}

					final int actionMask = motionEvent.getActionMasked();
					switch (actionMask) {
					// An up with no scroll before it counts as a tap. mUpEvent is set before the
					// focus request so the later replay includes the up. Here the pressed look set
					// on ACTION_DOWN is cleared, and the button or radio controller records which
					// part was hit.
					case MotionEvent.ACTION_UP:
						if (!mMoveEvent) {
							mUpEvent = true;
							sendFocusAndFocusedNodeValueIfModified(focusedNode, node, motionEvent, view);

							if (eventOnButonImage) {
								ButtonEditController bc = (ButtonEditController) node.getController();
								bc.setButtonPressed(true);
								v.setPressed(false);
							} else if (eventOnButonText) {
								// Set flag
								ButtonEditController bc = (ButtonEditController) node.getController();
								bc.setButtonPressed(false);
							} else if (eventOnMultiValueImage) {
								v.setPressed(false);
							} else if (eventOnRadioButton) {
								RadioGroupController rbController = (RadioGroupController) node.getController();
								rbController.setButtonPressed((FRadioButton) v);
								v.setPressed(false);
							}
						}
						break;
					case MotionEvent.ACTION_DOWN:
						if (eventOnButonImage || eventOnMultiValueImage || eventOnRadioButton) {
							v.setPressed(true);
						}
						break;
					// On a WebView the first move already requests focus, with mUpEvent false, so
					// only a down is replayed. On another scrollable view the move starts a scroll
					// and no focus is requested.
					case MotionEvent.ACTION_MOVE:
						if (!mMoveEvent) {
							if (isWebView) {
								mUpEvent = false;
								sendFocusAndFocusedNodeValueIfModified(focusedNode, node, motionEvent, view);
							} else if (canScrollUpOrDown) {
								mMoveEvent = true;
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						mMoveEvent = false;
						mUpEvent = false;
						break;
					default:
						break;
					}

					// While scrolling, the touch goes back to Android. The ACTION_UP that ends the
					// scroll clears mMoveEvent so that the next gesture starts fresh.
					if (mMoveEvent) {
						if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
							mMoveEvent = false;
						}
						return false;
					}

					boolean consumed = !isMultipleValuesContainerNode;
					// this indicates if the event was consumed by our implementation [true] or by android [false]
					if (consumed) {
						Log.d("[CLIENT][CONTROLLER] Touch event consumed by our own");
					} else {
						Log.d("[CLIENT][CONTROLLER] Touch event handled by android");
					}
					return consumed;
				}

				mMoveEvent = false;
				return false;
			}
		});
	}

	private void sendFocusAndFocusedNodeValueIfModified(AbstractNode focusedNode, AbstractNode currentNode, MotionEvent motionEvent, View view) {
		Log.v("private void sendFocusAndFocusedNodeValueIfModified(focusedNode='", focusedNode, "', node='", currentNode, "', motionEvent='", motionEvent, "', view='", view, "')");

		// The currently focused widget sends its edited value before focus moves, so the DVM
		// receives that value ahead of the focus request. Grids are skipped.
		if (focusedNode != null && !(focusedNode instanceof AbstractMultipleValuesContainerNode)) { // NOT A GRID
			AbstractController controller = focusedNode.getController();

			if (controller instanceof AbstractFocusableController) {
				((AbstractFocusableController) controller).sendValueIfModified();
			}
		}

		// Coordinates, meta state and timing are kept so that setFocus can replay this touch once
		// the view really has focus.
		mMotionEventData = new MotionEventData(motionEvent.getX(), motionEvent.getY(), motionEvent.getMetaState(), motionEvent.getEventTime(), motionEvent.getDownTime());

		sendFocusRequest(currentNode, motionEvent, view);
	}

	protected void sendFocusRequest(AbstractNode node, MotionEvent motionEvent, View view) {
		Log.v("protected void sendFocusRequest(node='", node, "', motionEvent='", motionEvent, "', view='", view, "')");

		// A touch always requests position 0, which is a cursor at the start for a field or row 0
		// for a grid.
		sendFocusRequest(node, 0);
	}

	protected void sendFocusRequest(AbstractNode node, int position) {
		Log.v("protected void sendFocusRequest(node='", node, "', position='", position, "')");

		// Both ancestors are dereferenced. If the node's window is not the current one, a
		// CURRENT_WINDOW event is fired first, so the window switch comes before the focus event.
		UserInterfaceNode uiNode = node.getAncestor(UserInterfaceNode.class);
		WindowNode windowNode = node.getAncestor(WindowNode.class);

		if (windowNode != uiNode.getCurrentWindowNode()) {
			new ConfigureEvent(uiNode).add(AbstractNode.AttributeType.CURRENT_WINDOW, String.valueOf(windowNode.getIdRef())).fire();
		}

		// For grids the position is a row index. For other nodes CURSOR and CURSOR2 both get the
		// position, which means an empty selection at that offset.
		if (node instanceof AbstractMultipleValuesContainerNode) {
			// Row Selection Case [Table, Tree, List]
			new ConfigureEvent(node).add(AbstractNode.AttributeType.CURRENT_ROW, String.valueOf(position)).fire();
		} else {
			// general focus logic
			new ConfigureEvent(node)
					.add(AbstractNode.AttributeType.CURSOR, String.valueOf(position))
					.add(AbstractNode.AttributeType.CURSOR2, String.valueOf(position))
					.fire();
		}
	}

	/**
	 * Returns the runnable it posted to the DVM input handler. It returns null, and posts nothing,
	 * when the view, the application or the handler is missing.
	 */
	Runnable setFocus(final View view, final AbstractNode node) {

		Log.v("protected void setFocus(view='", view, "', node='", node, "')");

		if (view != null) {
			Application application = node.getApplication();

			if (application != null) {
				final Handler handler = application.getDvmInputHandler();

				if (handler != null) {
					// The retry counter lives in a tag on the view and is reset to 0 here, so each
					// call starts with the full retry budget.
					view.setTag(R.id.view_focused_counter, 0);

					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							// A view that cannot take focus in touch mode is only logged, and no
							// retry is scheduled.
							if (view.isFocusable() && view.isFocusableInTouchMode()) {
								if (!view.hasFocus() ) {
									Integer counter = (Integer) view.getTag(R.id.view_focused_counter) + 1;
									Log.d("[CLIENT][CONTROLLER] Widget ", view.getClass().getSimpleName(), " from node ", node.getClass().getSimpleName(), " hasn't the focus. Asking again (", counter, ")");

									view.requestFocus();
									view.setTag(R.id.view_focused_counter, counter);

									if (counter <= VIEW_FOCUS_DELAY_MS / VIEW_FOCUS_ASK_DELAY_MS) {
										handler.postDelayed(this, VIEW_FOCUS_ASK_DELAY_MS);
									} else {
										Log.e("[CLIENT][CONTROLLER] Widget ", view.getClass().getSimpleName(), " from node ", node.getClass().getSimpleName(), " cannot have the focus. Waited ", VIEW_FOCUS_DELAY_MS, "ms.");
									}
								} else {

									view.setTag(R.id.view_focused_counter, 0);
									if (mMotionEventData != null) {
										float x = mMotionEventData.x;
										float y = mMotionEventData.y;

										// The replayed events get fresh timestamps but keep the
										// original gesture's length. For example, a stored
										// downTime of 1000 and eventTime of 1150 puts the replayed
										// up 150 ms after the replayed down.
										long localDownTime = SystemClock.uptimeMillis();
										long localUpTime = localDownTime + (mMotionEventData.eventTime - mMotionEventData.downTime);

										if (!(view instanceof RadioGroup)) {
											MotionEvent clone = MotionEvent.obtain(localDownTime, localDownTime, MotionEvent.ACTION_DOWN, x, y, mMotionEventData.meta);
											view.dispatchTouchEvent(clone);
											clone.recycle();

											if (mUpEvent) {
												MotionEvent up = MotionEvent.obtain(localDownTime, localUpTime, MotionEvent.ACTION_UP, x, y, mMotionEventData.meta);
												// Before the up is replayed on a ListView, its
												// adapter is told that the data changed. The adapter
												// is cast to BaseAdapter, so list views here must
												// use one.
												if (view instanceof ListView) {
													BaseAdapter adapterView = (BaseAdapter) ((ListView) view).getAdapter();
													adapterView.notifyDataSetChanged();
												}
												view.dispatchTouchEvent(up);
												up.recycle();
												mUpEvent = false;
											}
										}

										// The stored touch is used only once. A later focus with
										// no new touch goes through onFocusedChanged instead.
										mMotionEventData = null;

										onFocusedChangedByMotionEvent(true);
									} else {
										onFocusedChanged(true);
									}
								}
							} else {
								Log.d("[CLIENT][CONTROLLER] View ", view.getClass().getSimpleName(), " not focusable");
							}
						}
					};

					handler.post(runnable);

					return runnable;
				} else {
					Log.d("[CLIENT][CONTROLLER] Unable to give the focus: handler not found");
				}
			} else {
				Log.d("[CLIENT][CONTROLLER] Unable to give the focus: application not found");
			}
		} else {
			Log.d("[CLIENT][CONTROLLER] Unable to give the focus to the view");
		}

		return null;
	}

	public Runnable setFocus(AbstractNode node) {
		Log.v("protected void setFocus(node='", node, "')");

		return setFocus(getView(), node);
	}

	@Override
	public final void sendKeyEvent(AbstractNode node, KeyEvent keyEvent) {
		Log.v("public void sendKeyEvent(node='", node, "', keyEvent='", keyEvent, "')");

		com.torberex.gma.client.userevents.KeyEvent key = new com.torberex.gma.client.userevents.KeyEvent(node, keyEvent);

		// Any edited value is sent before the key event, so the DVM has the current value when it
		// handles the key.
		sendValueIfModified();
		key.fire();
	}

	public void sendValueIfModified() {
		Log.v("public void sendValueIfModified()");

		String nodeValue = getNodeValue();

		if (hasWidgetValueChanged(nodeValue)) {
			sendValue(getWidgetValue());
		}
	}

	public void sendValueIfModified(String value) {
		Log.v("public void sendValueIfModified(value='", value, "')");

		if (hasWidgetValueChanged(value)) {
			sendValue(value);
		}
	}

	/**
	 * A null widget value counts as unchanged, so sendValue is not called for it.
	 */
	public boolean hasWidgetValueChanged() {
		String value = getWidgetValue();

		return value != null && !value.equals(getNodeValue());
	}

	/**
	 * This overload compares the widget value with the given value, not the node value.
	 * sendValueIfModified(String) then sends the given value, not the widget's.
	 */
	public boolean hasWidgetValueChanged(String value) {
		String widgetValue = getWidgetValue();

		return widgetValue != null && !widgetValue.equals(value);
	}

	public ActionNode getDialogTouchedNode(AbstractNode node) {
		WindowNode windowNode = node.getAncestor(WindowNode.class);

		if (windowNode != null) {
			return windowNode.getDialogTouchedNode();
		}

		return null;
	}

	void resetCursor(EditText editText) {

		Log.v("protected void resetCursor(editText='", editText, "')");
		editText.setSelection(0, 0);
	}

	/**
	 * start is the cursor and length the second cursor, used as an end offset. Examples on
	 * "abcdef": (0, -1) selects all text, (2, 5) selects 2 to 5, and (4, 2) only places the cursor
	 * at 4. If start is beyond the text, nothing is set. The cursor is hidden while the selection
	 * changes.
	 */
	void handleCursor(EditText editText, int start, int length) {

		Log.v("protected void handleCursor(editText='", editText, "', cursor='", start, "', cursor2='", length, "')");

		editText.setCursorVisible(false);

		Editable editable = editText.getText();

		// Verify cursor/cursor2 values
		if (length == -1 && start == 0) {
			editText.setSelection(0, editable.toString().length());
		} else if (length > start && editable.toString().length() >= length) {
			editText.setSelection(start, length);
		} else if (editable.length() >= start) {
			editText.setSelection(start);
		}

		editText.setCursorVisible(true);
	}

	/**
	 * When a dialog type is set, the node must be active and in an INPUT, INPUT_ARRAY or CONSTRUCT
	 * dialog. Without a dialog type, being active is enough.
	 */
	protected boolean isEditable(IValueContainerNode node) {
		if (node.hasAuiDialogType()) {
			return node.isAuiActive() && (node.getAuiDialogType() == AbstractNode.DialogType.INPUT || node.getAuiDialogType() == AbstractNode.DialogType.INPUT_ARRAY || node.getAuiDialogType() == AbstractNode.DialogType.CONSTRUCT);
		} else {
			return node.isAuiActive();
		}
	}

	private static class MotionEventData {

		final long downTime;
		public final float x;
		public final float y;
		final long eventTime;
		public final int meta;

		MotionEventData(float x, float y, int meta, long eventTime, long downTime) {

			this.x = x;
			this.y = y;
			this.meta = meta;
			this.eventTime = eventTime;
			this.downTime = downTime;
		}

		@Override
		public String toString() {
			return "{ X: '" + x + "'; Y: '" + y + "'; META: '" + meta + "'; eventTime: '" + eventTime + "'; downTime: '" + downTime + "'; }";
		}
	}

	private MotionEventData mMotionEventData;

	public void onFocusedChanged(boolean focus) {
		Log.v("public void onFocused()");

		View view = getView();
		// On gaining focus, spinners, checkboxes, list views and any disabled view hide the soft
		// keyboard. Losing focus does nothing here.
		if (focus && ((view instanceof FSpinnerEditText) || (view instanceof CheckBox) || (view instanceof GeneroListView)
				|| (!view.isEnabled()) )) {
			ActivityHelper.hideSoftKeyboard(getActivity());
		}
	}

	/**
	 * Called when focus came from a replayed touch. By default it behaves like onFocusedChanged,
	 * and subclasses can tell the two cases apart.
	 */
	public void onFocusedChangedByMotionEvent(boolean focus) {
		Log.v("public void onFocusedChangedByMotionEvent()");

		onFocusedChanged(focus);
	}

    //region Numbers
    String replaceNumericSeparators(String value, String toReplaceDecimalSeparator, AbstractNode.VarType nodeVarType) {
        // Only the first ',' or '.' is replaced. For example "3.5" with "," gives "3,5", and
        // "1.234,5" gives "1,234,5". Integer var types are returned as they are. The separator is
        // used as a regex replacement string, so a '$' or '\' in it has special meaning.
        Log.v("public replaceNumericSeparators(value='", value, "', toReplaceDecimalSep='", toReplaceDecimalSeparator, "', varType='", nodeVarType, "')");

        if (value.isEmpty()) {
            return value;
        }

        // left intact data types oriented to natural numbers
        if (nodeVarType == AbstractNode.VarType.SMALLINT || nodeVarType == AbstractNode.VarType.INTEGER || nodeVarType == AbstractNode.VarType.BIGINT) { // number is a natural number
            return value;
        }

        // replace the first decimal separator found, whether ',' or '.'
        return value.replaceFirst("([,.])", toReplaceDecimalSeparator);
    }
    //endregion
}
