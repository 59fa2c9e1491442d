/*
 * Immutable detail row: its own id, the ref_id that ties it to a listing entry, and the fileName
 * that names the page to show.
 */
package apps.mohit.com.e_learning.Models;

public class DetailPage {
    private String id;
    private String ref_id;
    private String fileName;

    public DetailPage(String id, String ref_id, String fileName) {
        this.id = id;
        this.ref_id = ref_id;
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public String getRef_id() {
        return ref_id;
    }

    public String getFileName() {
        return fileName;
    }
}
