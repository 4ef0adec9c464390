/*
 * Shows saved favourites as two-line rows and turns a tap into a route search. getView binds the
 * start and end texts and attaches a click listener that calls selectFavourite. That method builds
 * a RouteQuery from the favourite, stores it in the activity's dataObjects store and then opens
 * the public or private search screen. The list stays empty until updateFavourites hands one in.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Favourite;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.fragments.menu.FavouritesFragment;

import java.util.Collections;
import java.util.List;

/**
 * Lists saved favourites by their start and end texts. A tap opens the public or private route
 * search filled from the favourite.
 */
public class FavouriteAdapter extends BaseAdapter {

    private final Context context;
    private MainActivity mainActivity;
    private FavouritesFragment fragment;
    /**
     * An immutable empty list until the first update, so no rows are drawn before then.
     */
    private List<Favourite> favourites = Collections.emptyList();

    public FavouriteAdapter(final Context context, final MainActivity mainActivity, final FavouritesFragment fragment) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.fragment = fragment;
    }

    public void updateFavourites(final List<Favourite> items) {
        ThreadPreconditions.checkOnMainThread();
        // Keeps the caller's list itself; notifyDataSetChanged makes the list view rebind every
        // visible row.
        favourites = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favourites.size();
    }

    @Override
    public Favourite getItem(final int position) {
        return favourites.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_favourite, viewGroup, false);
            holder = new ViewHolder((TextView) view.findViewById(R.id.textview_favourite_start),
                    (TextView) view.findViewById(R.id.textview_favourite_end));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Favourite favourite = getItem(position);
        holder.start.setText(favourite.getStartText());
        holder.end.setText(favourite.getEndText());
        // Set on every bind, since a recycled row would otherwise still open the favourite it
        // showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectFavourite(favourite, v);
            }
        });
        return view;
    }

    public void selectFavourite(final Favourite favourite, final View view) {
        // isPublic picks both the key and the screen. A public favourite fills "PublicRouteQuery"
        // and opens the public search, and a private one fills "PrivateRouteQuery" and opens the
        // private search.
        if (favourite.isPublic()) {
            mainActivity.dataObjects.put("PublicRouteQuery", new RouteQuery(favourite));
            mainActivity.showPublicRouteSearch(view);
        } else {
            mainActivity.dataObjects.put("PrivateRouteQuery", new RouteQuery(favourite));
            mainActivity.showPrivateRouteSearch(view);
        }
    }

    private static class ViewHolder {
        TextView start, end;

        private ViewHolder(final TextView start, final TextView end) {
            this.start = start;
            this.end = end;
        }
    }
}
