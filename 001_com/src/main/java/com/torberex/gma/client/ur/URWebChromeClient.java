package com.torberex.gma.client.ur;

import android.webkit.WebChromeClient;

/** Chrome client of the UR web view (the web view's defaults: console messages go to the system log). */
public class URWebChromeClient extends WebChromeClient {
}
