package com.torberex.gma.client.ur;

import android.content.Context;

import java.util.Locale;

/** Static helpers of the UR application. */
public class URHelper {

    /** @return the language tag of the context's current locale, e.g. "en-US". */
    public static String getFormattedLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }
}
