/*
 * Adapts a list of HomePage items into the home screen's rows and turns each tap into navigation.
 * A title prefix picks the row's role. "apps-", "share-" and "rate-" rows show a fixed or trimmed
 * label and launch outside intents through the HomeActivity passed in. Every other row opens
 * ListingActivity for that page's id. The items list is read again on every getView and every
 * click, so it must keep its positions while the adapter is attached.
 */
package apps.mohit.com.e_learning.Adaptors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.mohit.com.e_learning.HomeActivity;
import apps.mohit.com.e_learning.ListingActivity;
import apps.mohit.com.e_learning.Models.HomePage;
import apps.mohit.com.e_learning.R;

import java.util.List;

public class HomeAdaptor extends BaseAdapter {
    /**
     * Backing rows; getCount reports its size, and the positions used by getView and the click
     * handler index straight into it.
     */
    private List<HomePage> items;
    Context mcontext;
    /**
     * Static, so creating a new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater=null;
    HomeActivity mainActivity;

    public HomeAdaptor(Context c,List<HomePage> items_, HomeActivity mainAct) {
        items = items_;
        inflater = ( LayoutInflater )c.
                getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mcontext = c;
        mainActivity = mainAct;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the view argument passed in is not reused.
        View vi=inflater.inflate(R.layout.home_item, null);

        ItemHolder holder=new ItemHolder();
        holder.textView=(TextView)vi.findViewById(R.id.homeTitle);
        // Label rules by prefix: "apps-" rows always read "More Apps", while the other two
        // prefixes are cut off. For example, "share-Tell friends" becomes "Tell friends"
        // (substring from 6) and "rate-Rate us" becomes "Rate us" (substring from 5).
        if(items.get(i).getTitle().startsWith("apps-")){
            holder.textView.setText("More Apps");
        }else if(items.get(i).getTitle().startsWith("share-")){
            String title = items.get(i).getTitle().substring(6,items.get(i).getTitle().length());
            holder.textView.setText(title);
        }else if(items.get(i).getTitle().startsWith("rate-")){
            String title = items.get(i).getTitle().substring(5,items.get(i).getTitle().length());
            holder.textView.setText(title);
        }
        else{
            holder.textView.setText(items.get(i).getTitle());
        }
        // Position i is captured when the row is bound, and the item is fetched from items again
        // when the row is tapped.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomePage page = items.get(i);
                if(items.get(i).getTitle().startsWith("apps-")){
                    // Everything after the five-character "apps-" prefix is parsed as a URI and
                    // opened with ACTION_VIEW, so the title must hold a complete URI after the
                    // prefix.
                    String title = items.get(i).getTitle().substring(5,page.getTitle().length());
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(title)));
                }else if(items.get(i).getTitle().startsWith("share-")){
                    try
                    {
                        // Builds a plain-text share message that carries this app's store page,
                        // built from its package name, and shows the system chooser; any exception
                        // raised here is swallowed.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "C Programming Language");
                        String sAux = "\nHi\nI found this application very useful among all other apps. I wanna suggest you to use this.\n\n";
                        sAux = sAux + "https://play.google.com/store/apps/details?id=" + mainActivity.getPackageName() + "\n\n";
                        i.putExtra(Intent.EXTRA_TEXT, sAux);
                        mainActivity.startActivity(Intent.createChooser(i, "choose one"));
                    }
                    catch(Exception e)
                    {

                    }
                }else if(items.get(i).getTitle().startsWith("rate-")){
                    // Tries the store app first through a market: URI. If starting it throws, for
                    // instance when nothing handles that scheme, the same page is opened as a web
                    // URL instead.
                    Uri uri = Uri.parse("market://details?id=" + mainActivity.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        mainActivity.startActivity(goToMarket);
                    } catch (Exception e) {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + mainActivity.getPackageName())));
                    }
                }
                else {
                    Intent intent;
                    // Ordinary rows pass the page id as "objectId" and the raw title as "title".
                    // ListingActivity loads the listing rows whose ref_id equals that id and shows
                    // the title in its action bar.
                    intent = new Intent(mainActivity, ListingActivity.class);
                    intent.putExtra("objectId", page.getId());
                    intent.putExtra("title", page.getTitle());
                    mainActivity.startActivity(intent);
                }
            }
        });
        return vi;
    }
    private class ItemHolder{
        private TextView textView;
    }
}
