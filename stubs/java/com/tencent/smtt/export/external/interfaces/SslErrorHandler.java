/*
 * Stand-in for the X5 web SDK (com.tencent.smtt): the answer to a certificate error. The X5
 * WebView stand-in hands the system WebView's android.webkit.SslErrorHandler through it.
 */
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    /** Refuses the page with the bad certificate (what the default client does). */
    void cancel();
}
