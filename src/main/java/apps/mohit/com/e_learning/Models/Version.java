/*
 * Holds a content version as text, as passed to DBController.saveVersion.
 */
package apps.mohit.com.e_learning.Models;

public class Version {
    private String version;

    public Version(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
