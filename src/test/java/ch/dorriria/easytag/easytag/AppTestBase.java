/*
 * Base for the Robolectric app tests. Before each test it nulls the static fields that carry state
 * between tests, and it sends AsyncTask work to a paused executor, so background work runs only
 * when a test calls runBackground. launchApp resolves the launcher the way the system would, and
 * webViewOf returns the shadow of the main screen's web view.
 */
package ch.dorriria.easytag.easytag;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import ch.dorriria.easytag.easytag.activities.EasyTagMainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the app as Android does: the manifest's launcher activity, with a fresh EasyTagSingleTon
 * and LocalBroadcastManager, which keep their state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Queues AsyncTask work until runAll is called; a new one is made before every test.
     */
    protected PausedExecutorService background;

    @Before
    public void resetApp() throws Exception {
        // Without this, static values set in an earlier test would carry over into the next one.
        for (String name : new String[] {"instance", "context", "alertDialogBuilder"}) {
            clear(EasyTagSingleTon.class, name);
        }
        clear(LocalBroadcastManager.class, "mInstance");
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works only for static fields; if a field is renamed, getDeclaredField
        // throws and the test fails in setup.
        field.set(null, null);
    }

    protected EasyTagMainActivity launchApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        if (found.size() != 1 || !found.get(0).activityInfo.name.equals(EasyTagMainActivity.class.getName())) {
            throw new AssertionError("the manifest's launcher is not EasyTagMainActivity: " + found);
        }
        return Robolectric.buildActivity(EasyTagMainActivity.class, launcher).setup().get();
    }

    /** Runs the AsyncTasks started so far and delivers their results. */
    protected void runBackground() {
        // The first idle lets queued main-thread work submit its tasks, runAll runs them, and the
        // second idle delivers their results back on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ShadowWebView webViewOf(EasyTagMainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.myWebView));
    }
}
