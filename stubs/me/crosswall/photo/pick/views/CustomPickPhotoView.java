// Small working replacement of the photo picker library's grid: lists the device's photos
// (DCIM and Pictures, newest first), shows served native ads among them and reports taps to the
// hosting activity.
package me.crosswall.photo.pick.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;

public class CustomPickPhotoView extends GridView {

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private IProgressSetter progressSetter;
    private ThumbPhotoAdapter adapter;
    private int pickMode = PickConfig.MODE_SINGLE_PICK;

    public CustomPickPhotoView(Context context) {
        super(context);
        init();
    }

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof File)) {
                    return;
                }
                ThumbPhotoAdapter.IItemsListener listener = findInContext(ThumbPhotoAdapter.IItemsListener.class);
                if (listener == null) {
                    return;
                }
                String path = ((File) item).getAbsolutePath();
                if (pickMode == PickConfig.MODE_SINGLE_PICK) {
                    listener.itemSingleClicked(path);
                } else {
                    listener.itemClick(path);
                }
            }
        });
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Lists the photos and fills the grid. Only columnCount, pickMode and nativeAdTextColor are
     * used; maxPickSize and the other arguments are accepted and ignored.
     */
    public void setup(int unusedOption1, int columnCount, int pickMode, int maxPickSize,
                      boolean unusedFlag5, int unusedOption6, int unusedOption7, int unusedOption8,
                      int unusedOption9, int nativeAdTextColor, int unusedOption11) {
        this.pickMode = pickMode;
        setNumColumns(columnCount);

        if (progressSetter != null) {
            progressSetter.startProgressBar();
        }
        List<File> photos = new ArrayList<File>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photos);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photos);
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long ta = a.lastModified();
                long tb = b.lastModified();
                return ta < tb ? 1 : (ta > tb ? -1 : 0);
            }
        });
        if (progressSetter != null) {
            progressSetter.stopProgressBar();
        }

        Context host = findInContext(android.app.Activity.class);
        adapter = new ThumbPhotoAdapter(host != null ? host : getContext(), nativeAdTextColor);
        adapter.setPhotos(photos);
        setAdapter(adapter);
    }

    /** The ads become the first cells of the grid. */
    public void refreshNativeAds(ArrayList<CMSAd> ads) {
        if (adapter != null) {
            adapter.setNativeAds(ads);
            adapter.notifyDataSetChanged();
        }
    }

    private static void collectImages(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectImages(file, out);
            } else {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    out.add(file);
                }
            }
        }
    }

    /** Walks the view's context through its base contexts until one is of the given type. */
    private <T> T findInContext(Class<T> type) {
        Context context = getContext();
        while (context != null) {
            if (type.isInstance(context)) {
                return type.cast(context);
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }
}
