/*
 * Shows the ad list kept in the Constants singleton as RecyclerView rows built from the native_ad
 * layout. The item count and each bind read that shared list at call time, with a null list
 * treated as empty. Binding loads the ad's horizontal splash image through the global ImageLoader,
 * sets the title and call-to-action text, and places the ad's required view in its container. It
 * then registers the row for interaction, which casts the stored context to Activity, so the
 * adapter must be built with an Activity context.
 */
package com.cyririx.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyririx.R;
import com.cyririx.customComponents.AutoResizeTextView;
import com.cyririx.helpers.Constants;

public class NativeAdAdapter extends RecyclerView.Adapter<NativeAdAdapter.ViewHolder>
{
    private LayoutInflater inflater;
    private Context context;
    Paint p;

    public NativeAdAdapter(Context context, ImageLoader imageLoader)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        this.imageLoader = imageLoader;

        p = new Paint();

        p.setAntiAlias(false);
        p.setFilterBitmap(true);
        p.setDither(false);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }


    @Override
    public int getItemCount()
    {
        // A null list gives zero rows, so onBindViewHolder is not reached for a missing list.
        return  Constants.getInstance().mynativeAds!=null? Constants.getInstance().mynativeAds.size():0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return (new ViewHolder(inflater.inflate(R.layout.native_ad, parent, false)));
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an ad's id follows its place in the list rather than the ad
        // itself.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {

        // A recycled holder drops the previous ad's picture and extra view before this ad's are set.
        if(Constants.getInstance().mynativeAds!=null){
            // The position must be below the list's current size, so changes to the shared list
            // must be matched by adapter notifications.
            CMSAd cmsAd = Constants.getInstance().mynativeAds.get(position);
            String imageSrc = cmsAd.splashHorizontalLink();
            if(imageSrc!=null)
                ImageLoader.getInstance().displayImage(imageSrc, holder.imageView);
            else {
                // Cancelling first keeps a pending load for the holder's previous ad from landing
                // on this row after the drawable is cleared.
                ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }

            holder.adTitle.setText(cmsAd.getName());
            holder.buttonAd.setText(cmsAd.getCallToAction());
            View ad = cmsAd.mustIncludeView(context);
            // This repeats the constructor's lookup of the same container, then empties it before
            // the new ad's view goes in.
            holder.chViewId = (RelativeLayout) holder.itemView.findViewById(R.id.chViewId);
            holder.chViewId.removeAllViews();
            if(ad!=null){
                // A View can have only one parent, and addView throws IllegalStateException for an
                // attached view, so the ad view is first detached from any row it was shown in
                // before.
                if(ad.getParent()!=null)
                    ((ViewGroup) ad.getParent()).removeView(ad);
                holder.chViewId.addView(ad);
                holder.chViewId.setVisibility(View.VISIBLE);
            } else
                holder.chViewId.setVisibility(View.GONE);
            // The title's parent view is handed over as the interactive area, and the cast throws
            // ClassCastException when the context is not an Activity.
            cmsAd.registerViewForInteraction((Activity) context, (View)holder.adTitle.getParent());


        }

    }

    ImageLoader imageLoader;

    /**
     * Looks up each child view by id once, when the row is inflated, so binds do not search the
     * layout again for these views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout mustAdAndImageContainer;
        private AutoResizeTextView adTitle;
        private AutoResizeTextView buttonAd;
        private ImageView imageView;
        private RelativeLayout chViewId;

        public ViewHolder(View itemView)
        {
            super(itemView);

            adTitle = (AutoResizeTextView) itemView.findViewById(R.id.adTitle);
            mustAdAndImageContainer = (RelativeLayout) itemView.findViewById(R.id.mustAdAndImageContainer);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            chViewId = (RelativeLayout) itemView.findViewById(R.id.chViewId);
            buttonAd = (AutoResizeTextView) itemView.findViewById(R.id.buttonAd);



        }

    }

}
