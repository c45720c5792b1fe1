/*
 * Stand-in for the billing service's payment page (a billing service can't be had here).
 * KassaActivity posts the order form to that page in its WebView and reads the result page
 * through the "HTMLOUT" JavaScript interface. This stand-in builds the result page such a post
 * gets back, which always says unpaid (the error marker), and hands a page to HTMLOUT the way
 * the page's injected script does. Only test code may hand over a paid page. Robolectric's
 * WebView posts nowhere: the Post shadow keeps the last posted form as the page would get it.
 */
package ru.soltador.stub;

import android.webkit.WebView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

public final class PaymentPage {

    private PaymentPage() {
    }

    /** The posted form, "url?body", for tests run with @Config(shadows = PaymentPage.Post.class). */
    @Implements(WebView.class)
    public static class Post extends ShadowWebView {
        public static String form;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            form = url + "?" + new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** The result page for a posted order: the order is never paid here. */
    public static String answer(String orderNumber) {
        return "<head><title>Оплата</title></head><body>"
                + "<div class=\"result result_status_error\">Заказ " + orderNumber + " не оплачен</div>"
                + "</body>";
    }

    /** Passes the page's html to the WebView's HTMLOUT interface, wrapped as the script does. */
    public static void handOver(WebView webView, String html) throws Exception {
        Object htmlOut = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        Method process = htmlOut.getClass().getMethod("processHTML", String.class);
        process.setAccessible(true);
        process.invoke(htmlOut, "<head>" + html + "</head>");
    }
}
