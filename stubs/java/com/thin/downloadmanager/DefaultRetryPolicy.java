// Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), written from the app's callers.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
}
