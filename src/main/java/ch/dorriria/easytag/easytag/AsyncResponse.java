/*
 * Callback through which LoadDataWorkerTask delivers its result or caught exception.
 */
package ch.dorriria.easytag.easytag;

public interface AsyncResponse {
    void processFinish(Object output);
}
