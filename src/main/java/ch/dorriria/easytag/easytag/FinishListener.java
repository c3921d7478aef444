/*
 * Callback with a single no-argument completion method.
 */
package ch.dorriria.easytag.easytag;

public interface FinishListener {
    void onFinishCallback();
}
