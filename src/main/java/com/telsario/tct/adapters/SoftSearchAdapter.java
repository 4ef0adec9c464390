/*
 * Shows SearchItem results as tiles with name, description and a formatted distance, each with two
 * click targets. Tapping the map area stores a MapData holding just that item on MainActivity and
 * opens a new TctMapFragment. Tapping the tile writes the item's name and point into
 * MainActivity.dataObjects, under a key and field chosen by the state given at construction, and
 * then goes back. The previous screen then reads those shared entries.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.dataObjects.SearchItem;
import com.telsario.tct.fragments.SoftSearchFragment;
import com.telsario.tct.fragments.map.MapData;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoftSearchAdapter extends BaseAdapter {
    /**
     * The application context, not the activity, is used to inflate rows.
     */
    private Context context;
    private MainActivity mainActivity;
    private SoftSearchFragment fragment;
    /**
     * Fixed at construction and matched in selectSearchItem against SoftSearchFragment constants
     * to decide which key and which route end a selection fills.
     */
    private int state = 0;
    /**
     * Empty until updateSearchItems, so getCount is 0 before the first results arrive.
     */
    private List<SearchItem> items = Collections.emptyList();

    public SoftSearchAdapter(final MainActivity mainActivity, final int state, final SoftSearchFragment fragment) {
        this.mainActivity = mainActivity;
        this.fragment = fragment;
        context = mainActivity.getApplicationContext();
        this.state = state;
    }

    public void updateSearchItems(final List<SearchItem> results) {
        ThreadPreconditions.checkOnMainThread();
        // Stored by reference; getItem and getView read this list directly.
        items = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchItem getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position and so changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LinearLayout mRoot_view;
        RelativeLayout mImageView;
        TextView mTextView;
        TextView mTextView_desc;
        TextView mTextView_distance;

        // The five views are found once per inflated row and cached in a ViewHolder tag for
        // recycled rows.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listitem_soft_search, parent, false);

            mRoot_view = (LinearLayout) convertView.findViewById(R.id.button_soft_search_tile);
            mImageView = (RelativeLayout) convertView.findViewById(R.id.imageview_soft_search_tile_map);
            mTextView = (TextView) convertView.findViewById(R.id.textview_soft_search_tile_name);
            mTextView_desc = (TextView) convertView.findViewById(R.id.textview_soft_search_tile_description);
            mTextView_distance = (TextView) convertView.findViewById(R.id.textview_soft_search_tile_distance);

            // assign viewholder to the tag
            final ViewHolder viewHolder = new ViewHolder(mRoot_view, mImageView, mTextView, mTextView_desc,
                    mTextView_distance);
            convertView.setTag(viewHolder);
        } else {
            // retrieve viewholder
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            mRoot_view = viewHolder.button;
            mImageView = viewHolder.map;
            mTextView = viewHolder.name;
            mTextView_desc = viewHolder.description;
            mTextView_distance = viewHolder.distance;
        }

        final SearchItem searchResult = getItem(position);
        // Both listeners are created anew on every bind so that a recycled tile acts on its
        // current item, not the one it showed before.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSearchItemOnMap(searchResult);
            }
        });
        mRoot_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectSearchItem(searchResult);
            }
        });
        mTextView.setText(searchResult.getName());
        mTextView_desc.setText(searchResult.getDescription());
        /*check for distance has been computed and updated */
        try {
            // Any exception from getting or formatting the distance leaves the field blank, which
            // also clears text left over on a recycled row.
            final String distance = DistanceUtility.getDistanceString(searchResult.getDistance());
            mTextView_distance.setText(distance);
        } catch (final Exception e) {
            mTextView_distance.setText("");
        }

        return convertView;
    }

    /**
     * Replaces mapData as a whole, so no markers or state from an earlier map view carry over; the
     * single marker is this item, and the fragment is handed to the map as the
     * searchItemSelectable.
     */
    public void showSearchItemOnMap(final SearchItem item) {
        mainActivity.mapData = new MapData();
        mainActivity.mapData.mapState = TctMapFragment.SOFT_SEARCH_ITEM_VIEW;
        mainActivity.mapData.markers = new ArrayList<Object>();
        mainActivity.mapData.markers.add(item);
        mainActivity.mapData.searchItemSelectable = fragment;
        mainActivity.activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, mainActivity.transitionType);
    }

    /**
     * Hides the keyboard and the indeterminate progress indicator first; a state that matches none
     * of the five constants stores nothing and does not navigate back.
     */
    public void selectSearchItem(final SearchItem item) {
        mainActivity.hideKeyboard();
        mainActivity.setSupportProgressBarIndeterminateVisibility(false);

        // search result item selected
        if (state == SoftSearchFragment.TELL_TCT) {
            // The name and a Location holding the item's point are stored for the previous screen
            // to read after onBackPressed.
            mainActivity.dataObjects.put("TellTctTextbox", item.getName());
            Location location = new Location();
            location.setPoint(item.getPoint());
            mainActivity.dataObjects.put("TellTctLocation", location);
            mainActivity.onBackPressed();
        } else if (state == SoftSearchFragment.PRIVATE_DESTINATION) {
            // An existing PrivateRouteQuery is reused so its start, set earlier, survives; only
            // the end text and point are overwritten, and the query is stored again in case it was
            // new.
            RouteQuery routeQuery = new RouteQuery();
            if (mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
                routeQuery = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
            }
            routeQuery.setEndLocationText(item.getName());
            routeQuery.setEndLocation(item.getPoint());
            mainActivity.dataObjects.put("PrivateRouteQuery", routeQuery);
            mainActivity.onBackPressed();
        } else if (state == SoftSearchFragment.PUBLIC_DESTINATION) {
            // Same as the private case but on the PublicRouteQuery entry, filling the end of the
            // route.
            RouteQuery routeQuery = new RouteQuery();
            if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
                routeQuery = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
            }
            routeQuery.setEndLocationText(item.getName());
            routeQuery.setEndLocation(item.getPoint());
            mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
            mainActivity.onBackPressed();
        } else if (state == SoftSearchFragment.PUBLIC_LOCATION) {
            // Fills the start of the public route and keeps any end already chosen.
            RouteQuery routeQuery = new RouteQuery();
            if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
                routeQuery = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
            }
            routeQuery.setStartLocationText(item.getName());
            routeQuery.setStartLocation(item.getPoint());
            mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
            mainActivity.onBackPressed();
        } else if (state == SoftSearchFragment.PRIVATE_LOCATION) {
            // Fills the start of the private route and keeps any end already chosen.
            RouteQuery routeQuery = new RouteQuery();
            if (mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
                routeQuery = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
            }
            routeQuery.setStartLocationText(item.getName());
            routeQuery.setStartLocation(item.getPoint());
            mainActivity.dataObjects.put("PrivateRouteQuery", routeQuery);
            mainActivity.onBackPressed();
        }
    }

    /**
     * Holds the five views of one tile so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout button;
        RelativeLayout map;
        TextView name;
        TextView description;
        TextView distance;

        private ViewHolder(final LinearLayout button, final RelativeLayout map, final TextView name, final TextView description,
                           final TextView distance) {
            this.button = button;
            this.map = map;
            this.name = name;
            this.description = description;
            this.distance = distance;
        }
    }
}
