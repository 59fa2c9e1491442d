/*
 * Feeds a ListView with one row per ListingPage, each row showing the entry's title. Tapping a row
 * starts DetailActivity from the ListingActivity passed to the constructor, carrying the entry's
 * id and title as extras. The adaptor keeps the caller's list reference, so entries are read at
 * the time each row is built or tapped.
 */
package apps.mohit.com.e_learning.Adaptors;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.mohit.com.e_learning.DetailActivity;
import apps.mohit.com.e_learning.ListingActivity;
import apps.mohit.com.e_learning.Models.ListingPage;
import apps.mohit.com.e_learning.R;

import java.util.List;

public class ListingAdaptor extends BaseAdapter {
    private List<ListingPage> items;
    private LayoutInflater inflater;
    ListingActivity listingActivity;

    public ListingAdaptor(Context c, List<ListingPage> items_, ListingActivity listingAct) {
        items = items_;
        // The inflater comes from the given context, while screens are started from
        // listingActivity.
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listingActivity = listingAct;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only keeps its meaning while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, with no parent; the view passed in for reuse is not
        // used.
        View vi = inflater.inflate(R.layout.listing_item, null);
        TextView textView = (TextView) vi.findViewById(R.id.listingTitle);
        textView.setText(items.get(i).getTitle());
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DetailActivity matches objectId against the ref_id of detail rows.
                Intent intent = new Intent(listingActivity, DetailActivity.class);
                // i is final so the listener can capture it; the entry is looked up again when the
                // tap happens.
                intent.putExtra("objectId", items.get(i).getId());
                intent.putExtra("title", items.get(i).getTitle());
                listingActivity.startActivity(intent);
            }
        });
        return vi;
    }
}
