/*
 * Receives the sync outcome: ParseController passes 1 for success, 0 for failure.
 */
package apps.mohit.com.e_learning.core;

public interface ProgressListener {
    void onProgress(int result) ;
}
