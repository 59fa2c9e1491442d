/*
 * Immutable topic row: the id that lessons refer to, the title shown in the home list, and a
 * sequence number for ordering.
 */
package apps.mohit.com.e_learning.Models;

public class HomePage {
    private String id;
    private String title;
    private int sequence;

    public HomePage(String id, String title, int sequence) {
        this.id = id;
        this.title = title;
        this.sequence = sequence;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSequence() {
        return sequence;
    }
}
