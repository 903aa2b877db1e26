/*
 * Builds the About screen as one ListView fed by an anonymous SilkAdapter of Card items, where
 * header cards and detail cards share the list but use two row layouts. Because the adapter
 * reports two view types, the list recycles header rows only into header rows and detail rows only
 * into detail rows.
 */
package com.obvetia.slidingexplorer.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.adapters.SilkAdapter;
import com.obvetia.slidingexplorer.applications.Card;

/**
 * Lists the app's details and the libraries it uses as cards under headers.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_list);

        SilkAdapter<Card> cards = new SilkAdapter<Card>(this) {
            @Override
            public int getLayout(int viewType) {
                // View type 1 means a header Card and picks about_header, and any other type gets
                // about_cards, so getItemViewType and getLayout must agree on the number 1.
                return viewType == 1 ? R.layout.about_header : R.layout.about_cards;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position).isHeader() ? 1 : 0;
            }

            @Override
            public View onViewCreated(int index, View recycled, Card item) {
                ((TextView) recycled.findViewById(R.id.title_cards)).setText(item.getTitle());
                // Header rows get only a title, because the header layout is inflated for them and
                // the description and image lookups are skipped.
                if (!item.isHeader()) {
                    ((TextView) recycled.findViewById(R.id.description_cards)).setText(item.getDescription());
                    ((ImageView) recycled.findViewById(R.id.profile_pic)).setImageResource(item.getImageId());
                }
                return recycled;
            }
        };
        // The order of the add calls is the display order: one header, the app card, a second
        // header, then the two library cards.
        cards.add(new Card(getString(R.string.pref_app_details), true));
        cards.add(new Card(getString(R.string.app_name), getString(R.string.app_details_summary), R.drawable.ic_launcher));
        cards.add(new Card(getString(R.string.pref_about_open_source_Libraries), true));
        cards.add(new Card(getString(R.string.pref_root_commands), getString(R.string.app_details_root_commands_info), R.drawable.ic_android));
        cards.add(new Card(getString(R.string.pref_system_bar), getString(R.string.app_details_system_bar_tint), R.drawable.ic_android));
        ((ListView) findViewById(R.id.list_cards)).setAdapter(cards);
    }
}
