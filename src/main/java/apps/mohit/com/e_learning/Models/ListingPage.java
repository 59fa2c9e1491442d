/*
 * Immutable lesson entry: ref_id holds the id of the topic it belongs to, title is the row text,
 * and id is what ListingAdaptor sends on to DetailActivity as objectId.
 */
package apps.mohit.com.e_learning.Models;

public class ListingPage {
    private String id;
    private String ref_id;
    private String title;
    private int sequence;

    public ListingPage(String id, String ref_id, String title, int sequence) {
        this.id = id;
        this.ref_id = ref_id;
        this.title = title;
        this.sequence = sequence;
    }

    public String getId() {
        return id;
    }

    public String getRef_id() {
        return ref_id;
    }

    public String getTitle() {
        return title;
    }

    public int getSequence() {
        return sequence;
    }
}
