package social.ibananas.cn.main;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Test helper: a page's calls to the bridge the app gives it as "jsObj" (Robolectric's WebView runs no script). */
final class Pages {

    private Pages() {
    }

    /** Calls the bridge method of that name and argument count, as the page's script would. */
    static Object call(WebView webView, String method, Object... args) throws Exception {
        // The bridge is looked up under the same "jsObj" name the page's script uses.
        Object bridge = shadowOf(webView).getJavascriptInterface("jsObj");
        for (Method m : bridge.getClass().getMethods()) {
            // Matched on name and argument count only, so with overloads of equal count the first
            // one returned wins.
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                // Needed to invoke a public method when the bridge's own class is not public.
                m.setAccessible(true);
                try {
                    return m.invoke(bridge, args);
                } catch (InvocationTargetException e) {
                    // Rethrows what the bridge method threw, not the reflection wrapper, so tests
                    // see the app's own exception.
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }
}
