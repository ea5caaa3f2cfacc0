/*
 * Sends one callback to the script engine: a caller makes an a with the script object and callback
 * name, sets the code, data and error text, then calls a() to pass the finished string to
 * Cocos2dxJavascriptJavaBridge.evalString.
 */
package org.cocos2dx.javascript.service;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class HMSUtils {
    /**
     * One answer to the script side. The code is 0 and data and errMsg are "" until they are set;
     * a() sends jsClassName.callbackName(code, "data", "errMsg"); to the script engine.
     */
    public static class a {
        private final String jsClassName;
        private final String callbackName;
        private int code = 0;
        private String data = "";
        private String errMsg = "";

        public a(String jsClassName, String callbackName) {
            this.jsClassName = jsClassName;
            this.callbackName = callbackName;
        }

        /**
         * The overload is picked by argument type: a(1) sets the code, a("{}") sets the data, and
         * b sets the error text.
         */
        public void a(int code) {
            this.code = code;
        }

        public void a(String data) {
            this.data = data;
        }

        public void b(String errMsg) {
            this.errMsg = errMsg;
        }

        public void a() {
            // The names are inserted as written, while data and errMsg go through
            // JSONObject.quote, which wraps them in quotes and escapes inner quotes, so data
            // ["square"] arrives as one script string; a() can be called again to resend the same
            // values.
            Cocos2dxJavascriptJavaBridge.evalString(jsClassName + "." + callbackName + "(" + code + ", "
                    + JSONObject.quote(data) + ", " + JSONObject.quote(errMsg) + ");");
        }
    }
}
