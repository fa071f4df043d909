// Small working replacement of the photo picker library's grid adapter: native ad cells first,
// then one thumbnail cell per photo file.
package me.crosswall.photo.pick.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbPhotoAdapter extends BaseAdapter {

    public interface IItemsListener {
        void itemClick(String path);

        void itemSelected(String path);

        void itemDeselected(String path);

        void itemSingleClicked(String path);

        void itemNumOverflow(String path);

        void itemMaxReached(String path);
    }

    private static final int THUMB_MAX_PX = 200;
    private static final int TYPE_AD = 0;
    private static final int TYPE_PHOTO = 1;

    private final Context context;
    private final int adTextColor;
    private final List<File> photos = new ArrayList<File>();
    private final List<CMSAd> ads = new ArrayList<CMSAd>();

    /** The context is the hosting activity; it is used for ad clicks. */
    public ThumbPhotoAdapter(Context context, int adTextColor) {
        this.context = context;
        this.adTextColor = adTextColor;
    }

    public void setPhotos(List<File> files) {
        photos.clear();
        if (files != null) {
            photos.addAll(files);
        }
    }

    public void setNativeAds(List<CMSAd> nativeAds) {
        ads.clear();
        if (nativeAds != null) {
            ads.addAll(nativeAds);
        }
    }

    @Override
    public int getCount() {
        return ads.size() + photos.size();
    }

    /** A CMSAd for ad cells, a File for photo cells. */
    @Override
    public Object getItem(int position) {
        return position < ads.size() ? ads.get(position) : photos.get(position - ads.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < ads.size() ? TYPE_AD : TYPE_PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = cellSize(parent);
        if (getItemViewType(position) == TYPE_AD) {
            CMSAd ad = (CMSAd) getItem(position);
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(adTextColor);
            cell.setText(ad.getName());
            if (context instanceof Activity) {
                ad.registerViewForInteraction((Activity) context, cell);
            }
            return cell;
        }
        File file = (File) getItem(position);
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.setImageBitmap(thumbnail(file.getAbsolutePath()));
        return cell;
    }

    /** Square cells: the grid's column width, or 90dp before the grid has one. */
    private int cellSize(ViewGroup parent) {
        if (parent instanceof GridView && ((GridView) parent).getColumnWidth() > 0) {
            return ((GridView) parent).getColumnWidth();
        }
        return (int) (90 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The photo decoded so that its longer side is at most 200px; null if it cannot be read. */
    private Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        while (longer / sample > THUMB_MAX_PX) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
