/*
 * Lists places of interest with a description, a name label, an icon and a distance, for either
 * the private or the public transport results screen. The state passed to the constructor picks
 * which of the two fragment fields is set. The map button and the clickable area forward to that
 * fragment's showPoisOnMap or showPopup. Icons come from the database manager's resource for the
 * item's resource id, with a built-in drawable as the fallback.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.Resource;
import com.telsario.tct.fragments.privateTransport.PrivatePoiResultsFragment;
import com.telsario.tct.fragments.publicTransport.PublicPoiResultsFragment;
import com.telsario.tct.utilities.ImageUtility;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class PlacesOfInterestAdapter extends BaseAdapter {

	private List<Location> values = Collections.emptyList();
	private MainActivity mainActivity;
	private Context context;
	private PrivatePoiResultsFragment fragmentPrivate;
	private PublicPoiResultsFragment fragmentPublic;

	private List<Resource> resourceCategories;

	/**
	 * Holds PUBLIC (2) or PRIVATE (1). With any other value neither fragment is set, and taps on
	 * the map button or tile do nothing.
	 */
	private int state;
	public static final int PUBLIC = 2;
	public static final int PRIVATE = 1;

	public PlacesOfInterestAdapter(MainActivity mainActivity, int state, Fragment fragment) {
		this.mainActivity = mainActivity;
		context = mainActivity.getApplicationContext();
		resourceCategories = mainActivity.databaseManager.getResourcesFromGroupCategory("PlaceOfInterestCategory");
		this.state = state;
		// The cast requires the fragment to match the state; for example, a
		// PublicPoiResultsFragment passed with PRIVATE throws ClassCastException here.
		if (state == PRIVATE) this.fragmentPrivate = (PrivatePoiResultsFragment) fragment;
		else if (state == PUBLIC) this.fragmentPublic = (PublicPoiResultsFragment) fragment;
	}

	public void updatePlacesOfInterest(final List<Location> values) {
		ThreadPreconditions.checkOnMainThread();
		this.values = values;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Location getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View row = view;
		TextView description, type, distance;
		ImageView imageView;
		ImageButton mapIcon;
		RelativeLayout clickableArea;
		if (null == row) {
			final LayoutInflater layoutInflater = LayoutInflater.from(context);
			row = layoutInflater.inflate(R.layout.listitem_poi, parent, false);
			description = row.findViewById(R.id.textview_poi_tile_description);
			type = row.findViewById(R.id.textview_poi_tile_type);
			distance = row.findViewById(R.id.textview_poi_tile_distance);
			imageView = row.findViewById(R.id.imageview_poi_tile_icon);
			mapIcon = row.findViewById(R.id.imageview_poi_tile_map_button);
			clickableArea = row.findViewById(R.id.poi_clickable_area);
			row.setTag(new ViewHolder(description, type, distance, imageView, mapIcon, clickableArea));
		} else {
			final ViewHolder viewHolder = (ViewHolder) row.getTag();
			description = viewHolder.description;
			type = viewHolder.type;
			distance = viewHolder.distance;
			imageView = viewHolder.imageView;
			mapIcon = viewHolder.mapIcon;
			clickableArea = viewHolder.clickableArea;
		}
		final Location poi = getItem(position);
		description.setText(poi.getDescription());
		type.setText(poi.getName());
		// Listeners are reset on every bind so a recycled row acts on its current place of
		// interest. The map button passes the whole list and the position, while the tile passes
		// just the item.
		mapIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				showPoiOnMap(position);
			}
		});
		clickableArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPoiDetail(poi);
			}
		});

		// The icon stays null when the resource id is unknown or its image is null, and then the
		// default drawable is used. Otherwise the image string is Base64-decoded into bytes and
		// then into a bitmap.
		String iconImageData = null;
		if (mainActivity.databaseManager.hasResource(poi.getResourceId())) {
			iconImageData = mainActivity.databaseManager.getResourceFromId(poi.getResourceId()).getImage();
		}
		if (iconImageData == null) {
			imageView.setImageResource(R.drawable.poidefaultgit);
		} else {
			imageView.setImageBitmap(ImageUtility.getBitmapFromByteArray(ImageUtility.getBase64AsByteArray(iconImageData)));
		}
		imageView.setTag(MainActivity.TileSegment.MAPBUTTON);

		// A distance of 0 is treated as unknown and shows blank. Below 1000 it shows metres, so
		// 850 gives "850m". From 1000 up it is divided by 1000.0 and formatted to one decimal, so
		// 1530 gives "1.5km".
		if (poi.getDistance() != 0) {
			int distanceVal = poi.getDistance();
			if (distanceVal < 1000) {
				distance.setText(distanceVal + "m");
			} else {
				DecimalFormat df = new DecimalFormat("0.0");
				distance.setText(df.format(distanceVal/1000.0) + "km"); // m to km
			}
		} else {
			distance.setText("");
		}
		return row;
	}

	/**
	 * Acts only when state is PRIVATE or PUBLIC. The position indexes into values, the same list
	 * that is handed to the fragment.
	 */
	void showPoiOnMap(int position) {
		if (state == PRIVATE) {
			fragmentPrivate.showPoisOnMap(values, position);
		} else if (state == PUBLIC) {

			fragmentPublic.showPoisOnMap(values, position);
		}
	}

	void showPoiDetail(Location location) {
		if (state == PRIVATE) {
			fragmentPrivate.showPopup(location);
		} else if (state == PUBLIC) {
			fragmentPublic.showPopup(location);
		}
	}

	private static class ViewHolder {
		TextView description, type, distance;
		ImageView imageView;
		ImageButton mapIcon;
		RelativeLayout clickableArea;

		public ViewHolder(TextView description, TextView type, TextView distance, ImageView imageView, ImageButton mapIcon, RelativeLayout clickableArea) {
			this.description = description;
			this.type = type;
			this.distance = distance;
			this.imageView = imageView;
			this.mapIcon = mapIcon;
			this.clickableArea = clickableArea;
		}
	}
}
