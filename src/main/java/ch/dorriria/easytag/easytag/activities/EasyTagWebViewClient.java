/*
 * Intercepts every navigation in the main activity's web view. Three custom-scheme links become
 * the scan, image upload and archive actions, and all other URLs are reloaded with the app header.
 * Each page start launches a five-second timer that switches to the bundled offline page unless a
 * page has finished loading by then. Each page finish copies the animalId query value into the
 * page's animalIdentifier field.
 */
package ch.dorriria.easytag.easytag.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.dorriria.easytag.easytag.EasyTagSingleTon;

import java.util.HashMap;
import java.util.Map;

/**
 * This custom web view client handles the EasyTag URL schemes and the offline fallback.
 */
public class EasyTagWebViewClient extends WebViewClient {
    private Context context = null;
    private WebView mWebView = null;
    /**
     * Starts true and is only cleared in this class, so once any page has finished, later timers
     * never fall back to the offline page.
     */
    boolean timeout = true;
    boolean addJS;

    public EasyTagWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-EasyTag-App", "android");
        // The upload and saved schemes cast the context, so the client must be built with the main
        // activity.
        if (url.equals("easytag://scan")) {
            EasyTagSingleTon.getInstance(context).easyTagScan();
        } else if(url.equals("easytag://upload")) {
            ((EasyTagMainActivity)context).getImageFromGallery();
        } else if(url.equals("easytag://saved")) {
            ((EasyTagMainActivity)context).navigateToArchive(null);
        } else {
            view.loadUrl(url, headers);
        }
        return true;
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        mWebView = view;
        // The timer sleeps on its own thread and posts the fallback back to the view, since the
        // web view must be driven from the UI thread; loading the offline page starts another page
        // and so another timer.
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (timeout) {
                    view.post(new Runnable() {
                        public void run() {
                            ((EasyTagMainActivity)context).loadEasyTagOffline();
                        }
                    });
                }
            }
        });
        timerThread.start();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        timeout = false;
        // For a URL ending in animalId=A1 the value taken is A1, and its backslashes and single
        // quotes are escaped before it goes inside the quoted script string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //use only for api 19 and above
            String animalId = url.substring(url.lastIndexOf("animalId=") + "animalId=".length());
            // Escape the value so it stays inside the JavaScript string literal
            animalId = animalId.replace("\\", "\\\\").replace("'", "\\'");
           view.evaluateJavascript("javascript:document.getElementById('animalIdentifier')" +
                    ".value='" + animalId + "';", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * Uses the view stored by onPageStarted, so a page must have started first; it also sends a
     * different header value from the other loads.
     */
    public void loadView() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-EasyTag-App", "android_easy_tag");
        mWebView.loadUrl("https://www.easytag.online/scanner/welcome?region=irl", headers);
    }

}
