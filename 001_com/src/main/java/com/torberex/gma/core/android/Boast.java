/*
 * Wraps a Toast around a view built in code and keeps the last Boast shown in one static field.
 * Each call to show cancels that previous Boast before showing its own toast, so the new message
 * replaces the old one.
 */
package com.torberex.gma.core.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A Toast with its own view (a rounded background holding a TextView with id android.R.id.message)
 * of which only one shows at a time: showing a Boast cancels the one shown before.
 */
public class Boast
{
  /**
   * The last Boast shown, shared by all instances and guarded by the lock on Boast.class.
   */
  private static Boast mGlobalBoast;

  private final Toast    mToast;
  private final LinearLayout mLayout;
  private final TextView mTextView;

  private Boast(Context context, CharSequence text, int duration)
  {
    final float density = context.getResources().getDisplayMetrics().density;
    // 12dp in pixels: at density 2 this is 24, and the left and right sides get twice that, 48.
    final int padding = Math.round(12 * density);

    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.DKGRAY);
    background.setCornerRadius(24 * density);

    mTextView = new TextView(context);
    // Uses the platform message id, the id a standard Toast gives its text view.
    mTextView.setId(android.R.id.message);
    mTextView.setTextColor(Color.WHITE);
    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    mTextView.setText(text);

    mLayout = new LinearLayout(context);
    mLayout.setBackground(background);
    mLayout.setPadding(padding * 2, padding, padding * 2, padding);
    mLayout.setGravity(Gravity.CENTER);
    mLayout.addView(mTextView);

    mToast = new Toast(context);
    mToast.setDuration(duration);
    mToast.setView(mLayout);
  }

  public static Boast makeText(Context context, CharSequence text, int duration)
  {
    return new Boast(context, text, duration);
  }

  /**
   * Resolves the string resource and shows the result at once.
   */
  public static void showText(Context context, int resId, int duration)
  {
    makeText(context, context.getString(resId), duration).show();
  }

  public android.view.View getView()
  {
    return mLayout;
  }

  public void setText(CharSequence text)
  {
    mTextView.setText(text);
  }

  public void cancel()
  {
    mToast.cancel();
  }

  public void show()
  {
    // The lock makes cancel-and-replace a single step when two threads show at once; the toast
    // itself is shown after the lock is released.
    synchronized (Boast.class)
    {
      if (mGlobalBoast != null)
      {
        mGlobalBoast.cancel();
      }
      mGlobalBoast = this;
    }
    mToast.show();
  }
}
