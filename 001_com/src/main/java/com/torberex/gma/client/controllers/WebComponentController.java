/*
 * Shows a web component as an FWebView with JavaScript enabled, attached to the nearest ancestor
 * view when it is built. Only value changes are handled, and the parent node's value is the
 * address to load.
 */
package com.torberex.gma.client.controllers;

import android.webkit.WebViewClient;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.client.widgets.webview.FWebView;
import com.torberex.gma.core.android.Log;

/**
 * Shows the page whose address is the value of the web component's field.
 */
public class WebComponentController extends AbstractLayoutableController {

	private final WebComponentNode mWebComponentNode;
	private final FWebView mWebView;

	public WebComponentController(WebComponentNode webComponentNode) {
		super(webComponentNode);
		Log.v("public WebComponentController(webComponentNode='", webComponentNode, "')");

		mWebComponentNode = webComponentNode;
		mWebView = new FWebView(webComponentNode.getApplication().getActivity());
		mWebView.setId(getNextViewId());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open in the component, not in a browser.
		mWebView.setWebViewClient(new WebViewClient());

		addViewToParent(mWebComponentNode, this, mWebView);
	}

	@Override
	public FWebView getView() {
		return mWebView;
	}

	@Override
	public void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType) {
		case VALUE:
			// The parent is cast to IValueNode because the address is held there, not on the
			// component node.
			String url = ((IValueNode) mWebComponentNode.getParent()).getAuiValue();

			// A null or empty address, or the address already shown, is ignored, so setting the
			// same value again does not reload the page.
			if (url != null && !url.isEmpty() && !url.equals(mWebView.getUrl())) {
				mWebView.loadUrl(url);
			}
			break;

		default:
			break;
		}
	}
}
