package com.torberex.gma.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;

/**
 * Helpers around the activity, its resources and its action bar.
 */
public class ActivityHelper {

    /**
     * @return the id of the resource of this name and type in the app's package, 0 when there is none
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * @return the text size, in pixels, of a plain TextView under the context's theme
     */
    public static int getDefaultTextSize(Context context) {
        return Math.round(new TextView(context).getTextSize());
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * @return the support action bar of the activity showing the node
     */
    public static ActionBar getSupportActionBar(AbstractNode node) {
        return node.getApplication().getActivity().getSupportActionBar();
    }

    /**
     * Lets every activity that handles the intent read and write the uri.
     */
    public static void grantUriPermissionOnIntent(Context context, Intent intent, Uri uri) {
        final int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, flags);
        }
    }
}
