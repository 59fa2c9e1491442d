/*
 * Contract for starting a full data sync, implemented by ParseController.
 */
package apps.mohit.com.e_learning.core;

public interface ParseService {
    void syncAllData();

}
