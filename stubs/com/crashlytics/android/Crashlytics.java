/*
 * Stand-in for Crashlytics, the crash-report service, which no registry reached here serves.
 * It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
