/*
 * Stand-in for the gzsll JS bridge (com.gzsll.bridge): the page side of the bridge and the
 * message format shared by WVJBWebView and WVJBX5WebView.
 *
 * The script, run in the page when it has finished loading, defines window.WebViewJavascriptBridge
 * with callHandler(name, data, callback) and registerHandler(name, handler), and fires the
 * "WebViewJavascriptBridgeReady" document event. Page to app: callHandler calls the view's
 * "WVJBInterface" object, handle(name, jsonData, callbackId); the app's answer comes back through
 * _handleResponse(callbackId, data). App to page: the view runs _handleMessage(name, data,
 * callbackId); the page's answer goes back through WVJBInterface.respond(callbackId, jsonData).
 * Data travel as JSON text.
 */
package com.gzsll.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class BridgeScript {
    static final String INTERFACE_NAME = "WVJBInterface";

    static final String SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var handlers = {};"
            + "var callbacks = {};"
            + "var uid = 0;"
            + "function toJson(data) { return data === undefined ? null : JSON.stringify(data); }"
            + "window.WebViewJavascriptBridge = {"
            + "registerHandler: function(name, handler) { handlers[name] = handler; },"
            + "callHandler: function(name, data, callback) {"
            + "  var id = null;"
            + "  if (callback) { id = 'js_cb_' + (++uid); callbacks[id] = callback; }"
            + "  " + INTERFACE_NAME + ".handle(name, toJson(data), id);"
            + "},"
            + "_handleMessage: function(name, data, id) {"
            + "  var handler = handlers[name];"
            + "  if (!handler) { return; }"
            + "  handler(data, function(response) {"
            + "    if (id) { " + INTERFACE_NAME + ".respond(id, toJson(response)); }"
            + "  });"
            + "},"
            + "_handleResponse: function(id, data) {"
            + "  var callback = callbacks[id];"
            + "  delete callbacks[id];"
            + "  if (callback) { callback(data); }"
            + "}"
            + "};"
            + "var event = document.createEvent('Events');"
            + "event.initEvent('WebViewJavascriptBridgeReady');"
            + "event.bridge = window.WebViewJavascriptBridge;"
            + "document.dispatchEvent(event);"
            + "})();";

    private BridgeScript() {
    }

    /** Script that hands a message from the app to the page's handler. */
    static String message(String handlerName, Object data, String callbackId) {
        return "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessage("
                + JSONObject.quote(handlerName) + ", " + literal(data) + ", "
                + (callbackId == null ? "null" : JSONObject.quote(callbackId)) + ");";
    }

    /** Script that hands the app's answer to the page's callback. */
    static String response(String callbackId, Object data) {
        return "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleResponse("
                + JSONObject.quote(callbackId) + ", " + literal(data) + ");";
    }

    /** JSON text from the page as the app sees it: JSONObject, JSONArray, String, Number, Boolean or null. */
    static Object parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            return json;
        }
    }

    private static String literal(Object data) {
        if (data == null) {
            return "null";
        }
        if (data instanceof JSONObject || data instanceof JSONArray || data instanceof Number
                || data instanceof Boolean) {
            return data.toString();
        }
        return JSONObject.quote(data.toString());
    }
}
