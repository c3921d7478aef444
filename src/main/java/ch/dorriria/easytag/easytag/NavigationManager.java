/*
 * Interface for an object that performs navigation from a given Activity.
 */
package ch.dorriria.easytag.easytag;

import android.app.Activity;

public interface NavigationManager {
        void navigate(Activity activity);
}
