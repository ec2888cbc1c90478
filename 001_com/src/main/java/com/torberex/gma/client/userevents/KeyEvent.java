/*
 * Turns an Android key press into a key name at construction time, and toString wraps that name
 * with the node's idRef.
 */
package com.torberex.gma.client.userevents;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;

/**
 * A key pressed in a widget. For F1 on idRef 4 its text is {KeyEvent 0 {{idRef "4"}{keyName "F1"}}}.
 */
public class KeyEvent extends AbstractUserEvent
{
  private final String mKeyName;

  public KeyEvent(AbstractNode node, android.view.KeyEvent keyEvent)
  {
    super(node);
    Log.v("public KeyEvent(node='", node, "', keyEvent='", keyEvent, "')");

    int keyCode = keyEvent.getKeyCode();
    // Other keys use their character read with no meta state, then lowercased, so Shift+A gives
    // "a".
    String name;
    // The F-key codes are consecutive: KEYCODE_F5 is four past KEYCODE_F1, which gives 4 + 1 =
    // "F5".
    if (keyCode >= android.view.KeyEvent.KEYCODE_F1 && keyCode <= android.view.KeyEvent.KEYCODE_F12)
      name = "F" + (keyCode - android.view.KeyEvent.KEYCODE_F1 + 1);
    else if (keyCode == android.view.KeyEvent.KEYCODE_TAB)
      name = keyEvent.isShiftPressed() ? "Shift-Tab" : "Tab";
    else if (keyCode == android.view.KeyEvent.KEYCODE_ENTER)
      name = "Return";
    else
      name = String.valueOf((char) keyEvent.getUnicodeChar(0)).toLowerCase();
    if (keyEvent.isAltPressed())
      name = "Alt-" + name;
    // Control is prefixed after Alt, so Ctrl+Alt+F1 gives "Control-Alt-F1".
    if (keyEvent.isCtrlPressed())
      name = "Control-" + name;
    mKeyName = name;
  }

  @Override
  public String toString()
  {
    return "{KeyEvent 0 {{idRef \"" + getNode().getIdRef() + "\"}{keyName \"" + mKeyName + "\"}}}";
  }
}
