/*
 * Binds a list of PublicResultsListItem rows to a vertical route board, where each row shows
 * coloured circles and connecting lines in the item's colour, plus up to four text fields.
 * updatePublicResults swaps in a new list and notifies the list view, and getView then reads each
 * item by position. getView first resets the parts that other rows may have changed, then picks
 * one layout case from the item's flags: walking distance, a walking segment (start, intermediate
 * or end), or a start, intermediate or end stop. Only walking-start rows get a click listener,
 * which hands the item and its position to the owning fragment's showDialog.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.PublicResultsListItem;
import com.telsario.tct.fragments.publicTransport.PublicRouteResultFragment;

import java.util.Collections;
import java.util.List;

/**
 * Row data is held by reference in publicResults, so getCount, getItem and getView always read
 * whatever list was last passed to updatePublicResults.
 */
public class PublicRouteResultAdapter extends BaseAdapter {
    /**
     * Starts as an immutable empty list, so getCount returns 0 before the first update instead of
     * failing on null.
     */
    public List<PublicResultsListItem> publicResults = Collections.emptyList();

    private final Context context;
    private final MainActivity mainActivity;
    private final PublicRouteResultFragment fragment;

    /**
     * Context inflates rows, mainActivity supplies colour and dimension resources, and fragment
     * receives dialog requests; all three are kept for the adapter's lifetime.
     */
    public PublicRouteResultAdapter(final Context context, final MainActivity mainActivity,
                                    final PublicRouteResultFragment fragment) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.fragment = fragment;
    }

    // should only be called from main thread
    public void updatePublicResults(final List<PublicResultsListItem> results) {
        ThreadPreconditions.checkOnMainThread();
        // The list is stored by reference, not copied, so later changes to it by the caller show
        // up on the next redraw.
        publicResults = results;
        // Without this notification the list view would keep drawing rows from the old list and
        // its old count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list passed to updatePublicResults would make this throw NullPointerException.
        return publicResults.size();
    }

    @Override
    public PublicResultsListItem getItem(final int position) {
        return publicResults.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so ids are not stable across list updates.
        return position;
    }

    /**
     * Called from the walking-start click listener with the bound item and its position, and
     * forwards both unchanged to the fragment.
     */
    public void showDialog(final PublicResultsListItem routeItem, final int position) {
        fragment.showDialog(routeItem, position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RelativeLayout clickableArea;
        ImageView circleBig;
        ImageView circleSmall;
        ImageView lineTop;
        ImageView lineBottom;
        ImageView modeImage;
        ImageView walkingImage;
        ImageView walkingArrowImage;
        TextView topString;
        TextView rightString;
        TextView bottomString;
        TextView maxFares;

        // Rows are inflated and searched with findViewById only once; recycled rows reuse the
        // views cached in the ViewHolder tag.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listitem_public_route_result, parent, false);

            clickableArea = (RelativeLayout) convertView.findViewById(R.id.public_route_result_item);
            circleBig = (ImageView) convertView.findViewById(R.id.imageview_public_route_result_large_circle);
            circleSmall = (ImageView) convertView.findViewById(R.id.imageview_public_route_result_small_circle);
            lineTop = (ImageView) convertView.findViewById(R.id.imageview_public_route_result_line_top);
            lineBottom = (ImageView) convertView.findViewById(R.id.imageview_public_route_result_line_bottom);
            modeImage = (ImageView) convertView.findViewById(R.id.imageview_public_route_result_mode_image);
            walkingImage = (ImageView) convertView.findViewById(R.id.imageview_public_route_result_walking_image);
            walkingArrowImage = (ImageView) convertView.findViewById(R.id.imageview_public_route_result_walking_arrow_image);
            topString = (TextView) convertView.findViewById(R.id.textview_route_stage_top);
            rightString = (TextView) convertView.findViewById(R.id.textview_route_stage_right);
            bottomString = (TextView) convertView.findViewById(R.id.textview_route_stage_bottom);
            maxFares = (TextView) convertView.findViewById(R.id.textview_route_stage_max_fare);

            // assign viewholder to the tag
            final ViewHolder viewHolder = new ViewHolder(clickableArea, circleBig, circleSmall, lineTop, lineBottom,
                    modeImage, walkingImage, walkingArrowImage, topString, rightString,
                    bottomString, maxFares);
            // The tag holds the ViewHolder so the else branch can recover all twelve views from a
            // recycled row without searching again.
            convertView.setTag(viewHolder);
        } else {
            // retrieve viewholder
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            clickableArea = viewHolder.clickableArea;
            circleBig = viewHolder.circleBig;
            circleSmall = viewHolder.circleSmall;
            lineTop = viewHolder.routeLineTop;
            lineBottom = viewHolder.routeLineBottom;
            modeImage = viewHolder.travelModeImageView;
            walkingImage = viewHolder.walkingImageView;
            walkingArrowImage = viewHolder.walkingArrowImageView;
            topString = viewHolder.topTextView;
            rightString = viewHolder.rightTextView;
            bottomString = viewHolder.bottomTextView;
            maxFares = viewHolder.maxFaresTextView;
        }

        ///////////////////////////////////////////////////////////////////////////////
        // The following section interprets the list item to set up the route board
        // elements
        ///////////////////////////////////////////////////////////////////////////////

        final PublicResultsListItem routeItem = getItem(position);
        // A recycled row may still carry the walking-start listener, so it is cleared here and set
        // again only in the walking-start case.
        clickableArea.setOnClickListener(null);

        // Drops the first character, which is expected to be '#'; an empty code makes substring
        // throw StringIndexOutOfBoundsException.
        final String colourHex = routeItem.getColourHexCode().substring(1);

        final int colour;

        // A 7-character code such as "#1A2B3C" has no alpha, so "FF" is added to make "#FF1A2B3C",
        // which is fully opaque; a 9-character "#801A2B3C" is parsed as given, keeping its alpha
        // of 0x80.
        if (routeItem.getColourHexCode().length() < 8) {
            colour = Color.parseColor("#FF" + colourHex);

        } else {
            colour = Color.parseColor("#" + colourHex);
        }
        ((GradientDrawable) circleSmall.getDrawable()).setColor(colour);
        ((GradientDrawable) circleBig.getDrawable()).setColor(colour);
        // The two circles are tinted through their GradientDrawable, which the layout must provide
        // or the casts throw ClassCastException, while the lines simply take the colour as their
        // background.
        lineTop.setBackgroundColor(colour);
        lineBottom.setBackgroundColor(colour);
        topString.setText(routeItem.getTopString());
        bottomString.setText(routeItem.getBottomString());
        rightString.setText(routeItem.getRightString());
        maxFares.setText(routeItem.getMaxFaresString());
        // These three resets undo per-case changes made on recycled rows: the grey background of
        // walking-distance rows, the taller bottom line of start stops with a fare, and the bold
        // bottom text of intermediate stops.
        clickableArea.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
        // The fare case below makes this line taller, so every bind first sets it back to
        // small_icon_size.
        lineBottom.getLayoutParams().height = (int) mainActivity.getResources().getDimension(R.dimen.small_icon_size);
        // The typeface is set before the branches so that only the intermediate-stop case ends up
        // bold.
        bottomString.setTypeface(null, Typeface.NORMAL);


        // walking section border
        if (routeItem.isWalkingDistance()) {
            // A walking-distance summary row shows only its top and right text on the R.color.ca
            // background; the big circle is INVISIBLE rather than GONE so it still takes up space
            // and the text lines up with the other rows.
            lineTop.setVisibility(View.GONE);
            lineBottom.setVisibility(View.GONE);
            circleBig.setVisibility(View.INVISIBLE);
            circleSmall.setVisibility(View.GONE);
            modeImage.setVisibility(View.GONE);
            topString.setVisibility(View.VISIBLE);
            bottomString.setVisibility(View.GONE);
            rightString.setVisibility(View.VISIBLE);
            maxFares.setVisibility(View.GONE);
            walkingImage.setVisibility(View.GONE);
            walkingArrowImage.setVisibility(View.GONE);
            clickableArea.setBackgroundColor(mainActivity.getResources().getColor(R.color.ca));
        } else if (routeItem.isWalking()) {

            // The walking sub-cases are checked only when isWalkingDistance is false, since that
            // flag is tested first.
            if (routeItem.isWalkingStart()) {
                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);
                circleBig.setVisibility(View.VISIBLE);
                circleSmall.setVisibility(View.GONE);
                modeImage.setVisibility(View.GONE);
                topString.setVisibility(View.VISIBLE);
                bottomString.setVisibility(View.GONE);
                rightString.setVisibility(View.VISIBLE);
                maxFares.setVisibility(View.GONE);
                walkingImage.setVisibility(View.VISIBLE);
                walkingArrowImage.setVisibility(View.VISIBLE);

                // The bottom line is hidden just above and shown here only while isWalkingShowing
                // is set, so it links the start circle to the walking rows below only when those
                // rows are displayed.
                if (routeItem.isWalkingShowing()) {
                    lineBottom.setVisibility(View.VISIBLE);
                }


                // The listener captures this row's item and position, so a tap reports the row as
                // it was bound, not whatever the recycled view shows later.
                clickableArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showDialog(routeItem, position);
                    }
                });
            } else if (routeItem.isWalkingIntermediate()) {
                // An intermediate walking row has both lines running through an invisible big
                // circle and no small circle, with only the bottom and right text shown.
                lineTop.setVisibility(View.VISIBLE);
                lineBottom.setVisibility(View.VISIBLE);
                circleBig.setVisibility(View.INVISIBLE);
                circleSmall.setVisibility(View.GONE);
                modeImage.setVisibility(View.GONE);
                topString.setVisibility(View.GONE);
                bottomString.setVisibility(View.VISIBLE);
                rightString.setVisibility(View.VISIBLE);
                maxFares.setVisibility(View.GONE);
                walkingImage.setVisibility(View.GONE);
                walkingArrowImage.setVisibility(View.GONE);

            } else if (routeItem.isWalkingEnd()) {
                // The walking end draws only the top line into a big circle, ending the segment,
                // and shows just the top text.
                lineTop.setVisibility(View.VISIBLE);
                lineBottom.setVisibility(View.GONE);
                circleBig.setVisibility(View.VISIBLE);
                circleSmall.setVisibility(View.GONE);
                modeImage.setVisibility(View.GONE);
                topString.setVisibility(View.VISIBLE);
                bottomString.setVisibility(View.GONE);
                rightString.setVisibility(View.GONE);
                maxFares.setVisibility(View.GONE);
                walkingImage.setVisibility(View.GONE);
                walkingArrowImage.setVisibility(View.GONE);
            }
        } else if (routeItem.isStartStop()) {
            // A start stop has no line above its big circle; the mode icon sits on the
            // inner_circle background, and every text field is shown except that max fares is
            // hidden when its string is empty.
            lineTop.setVisibility(View.GONE);
            lineBottom.setVisibility(View.VISIBLE);
            circleBig.setVisibility(View.VISIBLE);
            circleSmall.setVisibility(View.GONE);
            modeImage.setVisibility(View.VISIBLE);
            topString.setVisibility(View.VISIBLE);
            bottomString.setVisibility(View.VISIBLE);
            rightString.setVisibility(View.VISIBLE);
            maxFares.setVisibility(View.VISIBLE);
            walkingImage.setVisibility(View.GONE);
            walkingArrowImage.setVisibility(View.GONE);
            // For a non-empty fare the bottom line is stretched to bottom_route_with_fare, and
            // requestLayout makes the new height take effect.
            if (routeItem.getMaxFaresString().isEmpty()) {
                maxFares.setVisibility(View.GONE);
            } else {
                lineBottom.getLayoutParams().height = (int) mainActivity.getResources().getDimension(R.dimen.bottom_route_with_fare);
                lineBottom.requestLayout();
            }

            // The background is set on every bind, while the icon itself is chosen by mode below.
            modeImage.setBackgroundResource(R.drawable.inner_circle);

            // The mode is matched ignoring case, and a null mode throws NullPointerException. An
            // unmatched mode clears the image, so a recycled view does not keep its previous icon.
            if (routeItem.getMode().equalsIgnoreCase("Bus")) {
                modeImage.setImageResource(R.drawable.bus);
            } else if (routeItem.getMode().equalsIgnoreCase("Rail")) {
                modeImage.setImageResource(R.drawable.train);
            } else if (routeItem.getMode().equalsIgnoreCase("Taxi")) {
                modeImage.setImageResource(R.drawable.taxi);
            } else if (routeItem.getMode().equalsIgnoreCase("Boat")) {
                modeImage.setImageResource(R.drawable.boat);
            } else {
                modeImage.setImageDrawable(null);
            }
        } else if (routeItem.isIntermediateStop()) {
            // An intermediate stop uses the small circle with the big one INVISIBLE to keep the
            // column width; its bottom text is bold to set it apart from walking rows.
            lineTop.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
            circleBig.setVisibility(View.INVISIBLE);
            circleSmall.setVisibility(View.VISIBLE);
            modeImage.setVisibility(View.GONE);
            topString.setVisibility(View.GONE);
            bottomString.setVisibility(View.VISIBLE);
            rightString.setVisibility(View.VISIBLE);
            maxFares.setVisibility(View.GONE);
            walkingImage.setVisibility(View.GONE);
            walkingArrowImage.setVisibility(View.GONE);
            bottomString.setTypeface(null, Typeface.BOLD);

        } else if (routeItem.isEndStop()) {
            // An end stop closes the line: top line into a big circle, with top and right text and
            // no bottom line.
            lineTop.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.GONE);
            circleBig.setVisibility(View.VISIBLE);
            circleSmall.setVisibility(View.GONE);
            modeImage.setVisibility(View.GONE);
            topString.setVisibility(View.VISIBLE);
            bottomString.setVisibility(View.GONE);
            rightString.setVisibility(View.VISIBLE);
            maxFares.setVisibility(View.GONE);
            walkingImage.setVisibility(View.GONE);
            walkingArrowImage.setVisibility(View.GONE);
        }

        // Only the flags change what is visible; the texts and colour set above apply in every
        // case.
        return convertView;
    }

    /**
     * Caches the twelve child views of one inflated row; the constructor takes them in the order
     * getView passes them, so both must change together.
     */
    private static class ViewHolder {
        public final RelativeLayout clickableArea;
        public final ImageView circleBig;
        public final ImageView circleSmall;
        public final ImageView routeLineTop;
        public final ImageView routeLineBottom;
        public final ImageView travelModeImageView;
        public final ImageView walkingImageView;
        public final ImageView walkingArrowImageView;
        public final TextView topTextView;
        public final TextView rightTextView;
        public final TextView bottomTextView;
        public final TextView maxFaresTextView;

        public ViewHolder(final RelativeLayout clickableArea, final ImageView circleBig,
                          final ImageView circleSmall, final ImageView routeLineTop,
                          final ImageView routeLineBottom,
                          final ImageView travelModeImageView, final ImageView walkingImageView,
                          final ImageView walkingArrowImage, final TextView topTextView,
                          final TextView rightTextView, final TextView bottomTextView,
                          final TextView maxFaresTextView) {
            this.clickableArea = clickableArea;
            this.circleBig = circleBig;
            this.circleSmall = circleSmall;
            this.routeLineTop = routeLineTop;
            this.routeLineBottom = routeLineBottom;
            this.travelModeImageView = travelModeImageView;
            this.walkingImageView = walkingImageView;
            this.walkingArrowImageView = walkingArrowImage;
            this.topTextView = topTextView;
            this.rightTextView = rightTextView;
            this.bottomTextView = bottomTextView;
            this.maxFaresTextView = maxFaresTextView;
        }
    }
}
