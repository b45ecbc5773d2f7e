/*
 * Stand-in for the X5 web SDK (com.tencent.smtt): the request handed to X5 WebViewClient error
 * callbacks. The app only receives it and passes it on to super, so it carries nothing here.
 */
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {
}
