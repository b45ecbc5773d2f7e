/*
 * Stand-in for the X5 web SDK (com.tencent.smtt): the response handed to
 * WebViewClient.onReceivedHttpError. The app only receives it and passes it on to super, so it
 * carries nothing here.
 */
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceResponse {
}
