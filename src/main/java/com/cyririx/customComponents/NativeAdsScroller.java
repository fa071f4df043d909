/*
 * Shows a cycle of CMS native ads as a card that scrolls vertically inside a fixed-height area.
 * The host calls setup() once to configure the shared ImageLoader, cache mode, creative type, item
 * layout and timing. It then calls refreshNativeAds(), which collects one creative link per ad;
 * the first creative that loads sets the card height and builds the views and the animation. From
 * there animateScroller() and showNativeAdsElements() loop: each shown ad starts one scroll round,
 * and the end of that round moves to the next index modulo the ad count. stop() ends the loop,
 * hides the view and drops cached creatives.
 */
package com.cyririx.customComponents;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cyririx.R;

import java.io.File;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/*
 * Scrolls native ad creatives vertically through a fixed visible area, cycling through the given ads.
 * Call stop() when the host is paused and resume() when it is resumed.
 */

@SuppressWarnings({"deprecation"})
public class NativeAdsScroller extends RelativeLayout {

    // Selects where the image loader keeps creatives. MEMORY enables only the memory cache, and
    // INTERNAL_STORAGE enables only disk caching, plus an unlimited disk cache if setup()
    // initialises the loader. DISABLE turns both off and also prevents preloading, because
    // preloadItem() only matches the other two modes.
    public enum UILCache {
        DISABLE, MEMORY, INTERNAL_STORAGE
    }

    // Chooses which CMSAd link loadNativeAdImages() reads for every ad; for example, HORIZONTAL
    // takes splashHorizontalLink().
    public enum NativeAdsLinkType {
        ICON, VERTICAL, HORIZONTAL, GIF, CUSTOM_CREATIVE1, CUSTOM_CREATIVE2
    }

    // When true, the scroller tints its background and spacer, trims the ad list, shows toasts and
    // uses a fixed title. setDefaults() turns it off for installs that checkFromGooglePlay()
    // reports as store installs.
    private boolean TEST_ENABLED = false;

    private NativeAdsLinkType nativeAdsLinkType;
    private UILCache uilCache;
    // Static, so every NativeAdsScroller in the process shares it. A setup() or constructor call
    // on one instance changes which view the others look up on their next buildScrollerViews().
    static int registerViewForInteractionResourceID;
    private int nativeItemLayoutResourceID;
    private String adText;
    private boolean preloadEnabled = false;

    // Holds one creative URL per ad, at the same index as in nativeAds. The display cycle,
    // preloading and cache clearing all work through these indices.
    private String[] nativeAdsLinkTypesArray;
    int nativeAdTitleColor;
    int nativeAdTitleButtonColor;
    int nativeAdLabelTextColor;
    // Set by the first successful load in tryToLoad(), so the views are built and the loop is
    // started once. stop() resets it, so the next refresh measures again.
    private boolean nativeAdFirstPictureLoaded = false;
    private View nativeAdsScrollerView;
    private ProgressBar pbLoading;
    private ImageView imgNativeAd;
    private AutofitTextView txtNativeAdTitle;
    private AutofitTextView txtNativeAdButtonTitle;
    private AutofitTextView txtAdText;
    private RelativeLayout rlMustViewHolder;
    private RelativeLayout rlAdTextHolder;
    private LinearLayout linearMustViewAdTextHolder;
    private View viewForRegistration;

    private DisplayImageOptions options;
    private Activity activity;

    private AnimatorSet scrollingAnimation;
    private ArrayList<CMSAd> nativeAds;
    private ScrollView mScrollView;
    private LinearLayout scrollHolder;
    // Height of this view when buildScrollerViews() ran. It is the height of the blank spacer
    // above the card and one of the scroll targets.
    private int VISIBLE_HEIGHT;
    int imageHeight;
    // Full height of the ad card, derived from the first creative's scaled height divided by
    // imageWeightScale.
    private int nativeAdHolderHeight;
    // Checked by refreshNativeAds(), by the first-load callback and at the end of each animation
    // round. While it is true, no new load or round is started.
    private boolean isStopped = false;
    private boolean isInterstitialDisplayed = false;

    private int SLIDE_ANIMATION_DURATION = 4000;
    // Share of the item layout's height taken by the image holder. setup() replaces this default
    // with the layout's own weight ratio when it can read one.
    public float imageWeightScale = 0.565f;


    public NativeAdsScroller(Context context) {
        super(context);
        setDefaults();
    }


    public NativeAdsScroller(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (TEST_ENABLED) {
            setBackgroundColor(Color.GRAY);
        }

        setDefaults();
    }


    // Runs from both constructors. It resets the static registration id to the default view, so
    // creating an instance also changes it for existing ones, and it sets the label text to AD.
    private void setDefaults() {
        if (TEST_ENABLED) {
            TEST_ENABLED = !CMSHelperFunctions.checkFromGooglePlay(getContext());
        }

        registerViewForInteractionResourceID = R.id.viewForRegistration;
        adText = "AD";
    }


    public void setAdText(String adText) {
        this.adText = adText;
    }


    // Passes the current layout id field. Before any other setup() call that field is 0, which the
    // full setup() turns into the default layout. Colors of -1 are opaque white as ARGB ints.
    public void setup() {
        setup(UILCache.INTERNAL_STORAGE, NativeAdsLinkType.HORIZONTAL, 0, nativeItemLayoutResourceID, true, 4000, -1, -1, -1);
    }


    // Passes 0 for both the registration id and the layout, so the default view and default layout
    // are used with the given colors.
    public void setup(int nativeAdTitleColor, int nativeAdTitleButtonColor, int nativeAdTextTxtColor) {
        setup(UILCache.INTERNAL_STORAGE, NativeAdsLinkType.HORIZONTAL, 0, 0, true, 4000, nativeAdTitleColor, nativeAdTitleButtonColor, nativeAdTextTxtColor);
    }


    public void setup(int registerViewForInteractionResourceID, int nativeAdTitleColor, int nativeAdTitleButtonColor, int nativeAdTextTxtColor) {
        setup(UILCache.INTERNAL_STORAGE, NativeAdsLinkType.HORIZONTAL, registerViewForInteractionResourceID, nativeItemLayoutResourceID, true, 4000, nativeAdTitleColor, nativeAdTitleButtonColor, nativeAdTextTxtColor);
    }


    public void setup(int registerViewForInteractionResourceID, int nativeItemLayoutResourceID, int oneSlideAnimationDuration, int nativeAdTitleColor, int nativeAdTitleButtonColor, int nativeAdTextTxtColor) {
        setup(UILCache.INTERNAL_STORAGE, NativeAdsLinkType.HORIZONTAL, registerViewForInteractionResourceID, nativeItemLayoutResourceID, true, oneSlideAnimationDuration, nativeAdTitleColor, nativeAdTitleButtonColor, nativeAdTextTxtColor);
    }


    /**
     * @param uilCache                           - disabled, memory or internal storage caching
     * @param nativeAdLinkType                   - which creative link of the ads is shown
     * @param registerViewForInteractionResourceID - 0 for the default registration view
     * @param nativeItemLayoutResourceID         - 0 or less for the default layout
     * @param enablePreload                      - preload native ad creatives
     * @param oneSlideAnimationDuration          - duration of one slide in ms; 1000 or less uses 4000
     * @param nativeAdTitleColor                 - title text color of native ad
     */
    public void setup(UILCache uilCache, NativeAdsLinkType nativeAdLinkType, int registerViewForInteractionResourceID, int nativeItemLayoutResourceID, boolean enablePreload, int oneSlideAnimationDuration, int nativeAdTitleColor, int nativeAdTitleButtonColor, int nativeAdLabelTextColor) {
        // The ImageLoader is a process-wide singleton and is configured only once. If it was
        // already initialised, the disk cache and logging chosen here are not applied; only the
        // per-request options built below take effect.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getContext());

            config.threadPriority(Thread.NORM_PRIORITY);
            config.denyCacheImageMultipleSizesInMemory();

            // The unlimited disk cache uses the app's cache directory, with the reserve directory
            // as fallback.
            if (uilCache == UILCache.INTERNAL_STORAGE) {
                File cacheDir = StorageUtils.getCacheDirectory(getContext(), false);
                File reserveCacheDir = StorageUtils.getCacheDirectory(getContext());

                config.diskCache(new UnlimitedDiskCache(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator()));
            }

            // Debug logging of the loader is turned on for installs that checkFromGooglePlay()
            // does not report as store installs.
            if (!CMSHelperFunctions.checkFromGooglePlay(getContext())) {
                config.writeDebugLogs();
            }

            ImageLoader.getInstance().init(config.build());
        }

        preloadEnabled = enablePreload;
        this.uilCache = uilCache;
        nativeAdsLinkType = nativeAdLinkType;
        this.nativeAdTitleColor = nativeAdTitleColor;
        this.nativeAdTitleButtonColor = nativeAdTitleButtonColor;
        this.nativeAdLabelTextColor = nativeAdLabelTextColor;
        // Stored in the static field, so all instances see this choice. A value of 0 maps to the
        // default registration view.
        NativeAdsScroller.registerViewForInteractionResourceID = registerViewForInteractionResourceID == 0 ? R.id.viewForRegistration : registerViewForInteractionResourceID;
        // Any value of 0 or less falls back to the default item layout. The field is read again in
        // buildScrollerViews(), so the same layout is measured here and inflated there.
        this.nativeItemLayoutResourceID = nativeItemLayoutResourceID <= 0 ? R.layout.native_ad_item : nativeItemLayoutResourceID;



        // The item layout is inflated here only to read its weights and is never attached. For
        // example, a root with weightSum 10 and an image holder weight of 6 gives imageWeightScale
        // 0.6. When either view is missing or weightSum is 0, the previous value is kept (0.565 by
        // default).
        View rootNative = LayoutInflater.from(getContext()).inflate(this.nativeItemLayoutResourceID, null);
        RelativeLayout rlNativeAdImgHolder = (RelativeLayout) rootNative.findViewById(R.id.rlNativeAdImgHolder);
        LinearLayout llNativeItemRoot = (LinearLayout) rootNative.findViewById(R.id.llNativeItemRoot);

        if (llNativeItemRoot != null && rlNativeAdImgHolder != null) {
            float weight = llNativeItemRoot.getWeightSum();

            if (weight != 0) {
                imageWeightScale = ((LinearLayout.LayoutParams) rlNativeAdImgHolder.getLayoutParams()).weight / weight;
            }
        }


        // For example, 800 becomes 4000 while 6000 is kept. Each of the four animation steps uses
        // this duration, so one round lasts four times it plus a 500 ms start delay.
        this.SLIDE_ANIMATION_DURATION = oneSlideAnimationDuration <= 1000 ? 4000 : oneSlideAnimationDuration;
        // The scroller stays hidden until showNativeAdsElements() displays the first ad.
        setVisibility(View.INVISIBLE);


        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565) // 2 bytes per pixel
                /* EXACTLY - the bitmap is scaled to the target view size
				 * IN_SAMPLE_INT - the bitmap is subsampled by an integer factor, used when preloading
				 */
                .imageScaleType(preloadEnabled ? ImageScaleType.IN_SAMPLE_INT : ImageScaleType.EXACTLY)
                .cacheOnDisk(uilCache == UILCache.INTERNAL_STORAGE)
                .cacheInMemory(uilCache == UILCache.MEMORY)
                .build();
    }


    // Rebuilds all children from scratch, so it must run after nativeAdHolderHeight is known;
    // every height here derives from it and from the current view height. The content is a spacer
    // of the visible height followed by the ad card. At scrollY 0 only the empty spacer shows, and
    // the card enters from below as scrollY grows.
    public void buildScrollerViews() {

        //initialize the scrollView
        removeAllViews();
        // Read once at build time, so later size changes of this view are not reflected until the
        // next build.
        VISIBLE_HEIGHT = getHeight();
        mScrollView = new ScrollView(getContext());
        mScrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                nativeAdHolderHeight + VISIBLE_HEIGHT));

        //initialize the LinearLayout holding the spacer and the native ad view
        scrollHolder = new LinearLayout(getContext());
        scrollHolder.setOrientation(LinearLayout.VERTICAL);
        scrollHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                nativeAdHolderHeight + VISIBLE_HEIGHT));

        //add a spacer with height equal to VISIBLE_HEIGHT
        View top = new View(getContext());
        top.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VISIBLE_HEIGHT));
        if (TEST_ENABLED) {
            top.setBackgroundColor(Color.GREEN);
        }


        //inflate the nativeAdsScrollerView
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout chosen in setup(). imgNativeAd, txtNativeAdTitle and
        // txtNativeAdButtonTitle are used through casts and calls without null checks. pgLoading,
        // llMustViewAdTextHolder and rlAdTextHolder are checked for null and may be absent.
        nativeAdsScrollerView = inflater.inflate(nativeItemLayoutResourceID, null);
        nativeAdsScrollerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nativeAdHolderHeight));

        //add all views to the scrollHolder
        scrollHolder.addView(top);
        scrollHolder.addView(nativeAdsScrollerView);

        //add all views to the scrollView
        mScrollView.addView(scrollHolder);

        //add the scrollView to this RelativeLayout subclass
        addView(mScrollView);
        //init the native ads design
        imgNativeAd = (ImageView) nativeAdsScrollerView.findViewById(R.id.imgNativeAd);
        // Looks up the registration view by the configured id, and falls back to the default id
        // when the layout has no view with it.
        viewForRegistration = nativeAdsScrollerView.findViewById(registerViewForInteractionResourceID);
        if (viewForRegistration == null) {
            viewForRegistration = nativeAdsScrollerView.findViewById(R.id.viewForRegistration);
        }

        // For installs that are not from the store, a ViewGroup registration view triggers a large
        // centred warning toast.
        if (viewForRegistration instanceof ViewGroup && !CMSHelperFunctions.checkFromGooglePlay(getContext())) {
            showCustomToastMessage("Greska - u setup() f-ji ne moze biti registrovan view tipa ViewGroup, ili upisi 0 ili registruj neki drugi view");
        }

        txtNativeAdButtonTitle = (AutofitTextView) nativeAdsScrollerView.findViewById(R.id.txtNativeAdButtonTitle);
        txtNativeAdTitle = (AutofitTextView) nativeAdsScrollerView.findViewById(R.id.txtNativeAdTitle);

        // The label, its holder and the must-include container are created in code rather than
        // taken from the layout. The layout's own llMustViewAdTextHolder is hidden just below, so
        // only this copy appears.
        txtAdText = new AutofitTextView(getContext());
        txtAdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.nativeAdTextTxtSize));
        txtAdText.setTypeface(Typeface.DEFAULT_BOLD);
        txtAdText.setTextColor(nativeAdLabelTextColor);
        txtAdText.setText(adText);

        if (nativeAdsScrollerView.findViewById(R.id.llMustViewAdTextHolder) != null) {
            nativeAdsScrollerView.findViewById(R.id.llMustViewAdTextHolder).setVisibility(View.GONE);
        }

        // Horizontal container for the ad network's must-include view and the label.
        // showNativeAdsElements() attaches it bottom-left of this view once per build and toggles
        // its visibility per ad.
        linearMustViewAdTextHolder = new LinearLayout(getContext());

        // For example, at density 3.0, 1 dip gives 3 px and 2 dip gives 6 px after the rounding in
        // convertDipToPixels().
        int onePx = convertDipToPixels(1, getContext());
        linearMustViewAdTextHolder.setPadding(onePx, onePx, onePx, onePx);
        linearMustViewAdTextHolder.setOrientation(LinearLayout.HORIZONTAL);
        linearMustViewAdTextHolder.setBackgroundResource(R.drawable.rounded_rectangle_bgd);

        rlAdTextHolder = new RelativeLayout(getContext());

        int rlAdTextHolderPadding = convertDipToPixels(2, getContext());
        rlAdTextHolder.setPadding(rlAdTextHolderPadding, 0, rlAdTextHolderPadding, 0);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlAdTextHolder.setLayoutParams(rllp);
        rlAdTextHolder.addView(txtAdText);

        rlMustViewHolder = new RelativeLayout(getContext());


        //add the must-include view holder and the ad text holder to the container
        linearMustViewAdTextHolder.addView(rlMustViewHolder);
        linearMustViewAdTextHolder.addView(rlAdTextHolder);


        // Both text views are used without null checks, so a custom item layout has to contain
        // these ids as AutofitTextView.
        txtNativeAdButtonTitle.setTextColor(nativeAdTitleButtonColor);
        txtNativeAdTitle.setTextColor(nativeAdTitleColor);


        pbLoading = (ProgressBar) nativeAdsScrollerView.findViewById(R.id.pgLoading);
        if (pbLoading != null) {
            pbLoading.setVisibility(View.INVISIBLE);
        }


        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);

        // Touches are consumed so the user cannot scroll; only the animators move the content.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //consume touches so the user cannot scroll
                return true;
            }
        });
    }


    // Entry point for new ads. It does nothing while stopped or when the list is null or empty,
    // and it skips the load when no network is available. The list is kept by reference; in test
    // mode items are removed from the front of the caller's own list until three remain.
    public void refreshNativeAds(Activity activity, ArrayList<CMSAd> nativeAds) {
        if (!isStopped) {
            this.activity = activity;

            if (nativeAds != null && nativeAds.size() > 0) {
                if (TEST_ENABLED) {
                    Toast.makeText(activity, "RefreshNative", Toast.LENGTH_SHORT).show();

                    while (nativeAds.size() > 3) {
                        nativeAds.remove(0);
                    }
                }

                this.nativeAds = nativeAds;

                if (CMSHelperFunctions.isNetworkAvailable(activity)) {
                    loadNativeAdImages();
                }
            }
        }
    }


    // Replaces the link array so its length matches the current ad list. For each ad the switch
    // picks the link that matches nativeAdsLinkType, and an entry is null if the ad returns no
    // link.
    private void loadNativeAdImages() {
        if (nativeAds != null && nativeAds.size() > 0) {
            if (nativeAdsLinkTypesArray != null) {
                nativeAdsLinkTypesArray = null;
            }

            nativeAdsLinkTypesArray = new String[nativeAds.size()];

            for (int i = 0; i < nativeAds.size(); i++) {
                switch (nativeAdsLinkType) {
                    case ICON:
                        nativeAdsLinkTypesArray[i] = nativeAds.get(i).iconLink();
                        break;
                    case VERTICAL:
                        nativeAdsLinkTypesArray[i] = nativeAds.get(i).splashVericalLink();
                        break;
                    case HORIZONTAL:
                        nativeAdsLinkTypesArray[i] = nativeAds.get(i).splashHorizontalLink();
                        break;
                    case GIF:
                        nativeAdsLinkTypesArray[i] = nativeAds.get(i).gifLink();
                        break;
                    case CUSTOM_CREATIVE1:
                        nativeAdsLinkTypesArray[i] = nativeAds.get(i).customCreative1link();
                        break;
                    case CUSTOM_CREATIVE2:
                        nativeAdsLinkTypesArray[i] = nativeAds.get(i).customCreative2link();
                        break;
                    default:
                        break;
                }
            }
            // Loading starts at index 0, and tryToLoad() walks forward until one creative
            // succeeds.
            tryToLoad(0);
        }
    }


    // Loads a creative with no target view, only to learn its pixel size. Failures walk forward
    // one index at a time. A success measures the card, builds the views and starts the cycle at
    // that index.
    private void tryToLoad(final int position) {
        ImageLoader.getInstance().loadImage(nativeAdsLinkTypesArray[position], options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (CMSHelperFunctions.isNetworkAvailable(activity) && position + 1 < nativeAdsLinkTypesArray.length) {
                    // On failure, the next creative is tried; when the last one fails too, the
                    // scroller is hidden until the next refresh.
                    tryToLoad(position + 1);
                } else {
                    setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only the first success after setup or stop() does the measuring. Later successes
                // are ignored, and nothing happens if stop() was called while the image was
                // loading.
                if (loadedImage != null && nativeAdFirstPictureLoaded == false && isStopped == false) {
                    int width = 0;

                    if (getWidth() > 0) {
                        width = getWidth();
                    } else {
                        width = getResources().getDisplayMetrics().widthPixels;
                    }

                    // For example, a 1200x628 creative in a 1080 px wide view gives prop 0.9 and
                    // imageHeight 565. With imageWeightScale 0.565 the card is 565 / 0.565 = 1000
                    // px tall. The display width is used when this view has no width yet.
                    float prop = (float) width / (float) loadedImage.getWidth();
                    imageHeight = (int) (loadedImage.getHeight() * prop);

                    nativeAdHolderHeight = (int) (imageHeight / imageWeightScale);
                    nativeAdFirstPictureLoaded = true;
                    buildScrollerViews();

                    setupScrollingAnimation();
                    animateScroller(position);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }


    // Fetches the next creative into the cache ahead of its turn, so its later displayImage() can
    // be served from cache. It runs only for a non-empty link that is missing from the cache of
    // the configured mode; with DISABLE neither check matches and nothing is fetched. The listener
    // ignores all results.
    private void preloadItem(final int indexOfItemToPreload) {
        if (nativeAdsLinkTypesArray != null && indexOfItemToPreload < nativeAdsLinkTypesArray.length && nativeAdsLinkTypesArray[indexOfItemToPreload] != null && !nativeAdsLinkTypesArray[indexOfItemToPreload].equalsIgnoreCase(""))
            if ((uilCache == UILCache.MEMORY && MemoryCacheUtils.findCachedBitmapsForImageUri(nativeAdsLinkTypesArray[indexOfItemToPreload], ImageLoader.getInstance().getMemoryCache()) == null) || (uilCache == UILCache.INTERNAL_STORAGE && DiskCacheUtils.findInCache(nativeAdsLinkTypesArray[indexOfItemToPreload], ImageLoader.getInstance().getDiskCache()) == null)) {
                ImageLoader.getInstance().loadImage(nativeAdsLinkTypesArray[indexOfItemToPreload], options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
    }


    // Builds one round of four sequential scrollY animations: from 0 to the card height, down to
    // VISIBLE_HEIGHT, back up to the card height, then back to 0. For example, with a 500 px
    // visible height and a 1000 px card the targets are 0, 1000, 500, 1000, 0. The steps given a
    // single value start from the current scrollY.
    private void setupScrollingAnimation() {
        ObjectAnimator nativeFullSlideUp = ObjectAnimator.ofInt(mScrollView, "scrollY", 0, nativeAdHolderHeight);
        nativeFullSlideUp.setDuration(SLIDE_ANIMATION_DURATION);

        ObjectAnimator visibleSlideDown = ObjectAnimator.ofInt(mScrollView, "scrollY", VISIBLE_HEIGHT);
        visibleSlideDown.setDuration(SLIDE_ANIMATION_DURATION);

        ObjectAnimator visibleSlideUp = ObjectAnimator.ofInt(mScrollView, "scrollY", nativeAdHolderHeight);
        visibleSlideUp.setDuration(SLIDE_ANIMATION_DURATION);

        ObjectAnimator nativeFullSlideDown = ObjectAnimator.ofInt(mScrollView, "scrollY", nativeAdHolderHeight, 0);
        nativeFullSlideDown.setDuration(SLIDE_ANIMATION_DURATION);

        // play(a).before(b) chains the steps in order. The same set is reused for every ad and
        // restarted by showNativeAdsElements().
        scrollingAnimation = new AnimatorSet();
        scrollingAnimation.play(nativeFullSlideUp).before(visibleSlideDown);
        scrollingAnimation.play(visibleSlideDown).before(visibleSlideUp);
        scrollingAnimation.play(visibleSlideUp).before(nativeFullSlideDown);
        scrollingAnimation.setStartDelay(500);
    }


    // Shows the ad at position. Without network the scroller hides and no further step is
    // scheduled until a new refresh. Otherwise the content jumps back to scrollY 0, the next
    // creative is preloaded and this one is displayed. A failed or empty load skips to the next
    // index, wrapping with modulo; for example, with three ads position 2 is followed by 0.
    private void animateScroller(final int position) {

        if (!CMSHelperFunctions.isNetworkAvailable(activity)) {
            this.setVisibility(View.INVISIBLE);
        } else {
            mScrollView.scrollTo(0, 0);

            if (preloadEnabled) {
                preloadItem((position + 1) % nativeAdsLinkTypesArray.length);
            }

            ImageLoader.getInstance().displayImage(nativeAdsLinkTypesArray[position], imgNativeAd, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    animateScroller((position + 1) % nativeAdsLinkTypesArray.length);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        showNativeAdsElements(position);
                    } else {
                        animateScroller((position + 1) % nativeAdsLinkTypesArray.length);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }


    // Shortens names longer than 20 characters to their first 20 plus an ellipsis; a 27-character
    // name becomes 21 characters. Null and empty input are returned unchanged.
    private String formatTitleText(String titleText) {
        // Cut text
        return (titleText != null && !titleText.equalsIgnoreCase("")) ? ((titleText.length() > 20) ? titleText.subSequence(0, 20) + "…" : titleText) : titleText;
    }


    // Cuts call-to-action text longer than 25 characters to its first 25, without an ellipsis.
    // Null and empty input pass through unchanged.
    private String formatCallToActionText(String callToActionText) {
        return (callToActionText != null && !callToActionText.equalsIgnoreCase("")) ? ((callToActionText.length() > 25) ? callToActionText.subSequence(0, 25).toString() : callToActionText) : callToActionText;
    }


    // Fills the card for the ad at position once its image is shown, then starts the animation
    // round whose end moves on to the next ad.
    private void showNativeAdsElements(final int position) {
        if (nativeAdsScrollerView.findViewById(R.id.rlAdTextHolder) != null) {
            nativeAdsScrollerView.findViewById(R.id.rlAdTextHolder).setVisibility(View.GONE);
        }

        // Right after buildScrollerViews() this view holds only the scroll view, so the label
        // container is added once per build and kept across ads.
        if (this.getChildCount() == 1) {
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            this.addView(linearMustViewAdTextHolder, rllp);
        }

        this.setVisibility(View.VISIBLE);
        // The current ad is registered before its text is filled in. viewForRegistration is the
        // view found in buildScrollerViews(), or the default view when the given id does not exist
        // in the layout.
        nativeAds.get(position).registerViewForInteraction(activity, viewForRegistration);

        // In test mode the button title keeps whatever text the layout gives it.
        if (!TEST_ENABLED) {
            txtNativeAdTitle.setText(formatTitleText(nativeAds.get(position).getName()));
            txtNativeAdButtonTitle.setText(formatCallToActionText(nativeAds.get(position).getCallToAction()));
        } else {
            txtNativeAdTitle.setText(formatTitleText("facebook test ad fdsfsdsffs"));
        }

        // The must-include view is detached from any earlier parent before being added, since a
        // view can have only one parent. When the ad has no such view, the label container is
        // hidden as well.
        View mustView = nativeAds.get(position).mustIncludeView(getContext());
        if (rlMustViewHolder != null) {
            if (rlMustViewHolder.getChildCount() > 0) {
                rlMustViewHolder.removeAllViews();
            }

            if (mustView != null) {
                if (mustView.getParent() != null) {
                    ((ViewGroup) mustView.getParent()).removeView(mustView);
                }
                rlMustViewHolder.addView(mustView);

                if (rlAdTextHolder != null) {
                    rlAdTextHolder.setVisibility(View.VISIBLE);
                }

                linearMustViewAdTextHolder.setVisibility(View.VISIBLE);
            } else {
                if (rlAdTextHolder != null) {
                    rlAdTextHolder.setVisibility(View.GONE);
                }

                linearMustViewAdTextHolder.setVisibility(View.GONE);
            }
        }

        // If no round is running, a listener is added and the round starts. When the round ends,
        // the listener moves to the next ad unless stopped, then removes itself so listeners do
        // not pile up on the reused set. If a round is still running, cancel() ends it; this also
        // calls onAnimationEnd on the attached listener, which advances the cycle.
        if (scrollingAnimation != null) {
            if (!scrollingAnimation.isRunning()) {
                scrollingAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @SuppressWarnings("unused")
                    private int i = 0;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        i++;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (TEST_ENABLED) {
                            Toast.makeText(getContext(), "Kraj animacije", Toast.LENGTH_SHORT).show();
                        }

                        if (!isStopped) {
                            animateScroller((position + 1) % nativeAdsLinkTypesArray.length);
                        }

                        scrollingAnimation.removeListener(this);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                scrollingAnimation.start();
            } else {
                scrollingAnimation.cancel();
            }
        }
    }


    // Has the same effect as stop(), including hiding the view and clearing cached creatives.
    public void fullScreenADdisplayedForActionID() {
        stop();
    }


    // Same as resume().
    public void fullScreenADclosedForActionID() {
        isStopped = false;
    }


    // Only clears the stopped flag. No load or animation starts here, so scrolling resumes with
    // the next refreshNativeAds() call.
    public void resume() {
        isStopped = false;
    }


    // The order matters: isStopped is set before cancel(), so the onAnimationEnd that cancel()
    // triggers sees the flag and does not move on to another ad. Resetting
    // nativeAdFirstPictureLoaded makes the next refresh re-measure and rebuild the views.
    public void stop() {
        isStopped = true;
        nativeAdFirstPictureLoaded = false;
        if (scrollingAnimation != null) {
            scrollingAnimation.cancel();
        }
        this.setVisibility(View.INVISIBLE);

        clearUILCache();
    }


    // Removes each known creative URL from the cache of the configured mode, so the next cycle
    // downloads them again. Nothing is removed with DISABLE or before any links have been
    // collected.
    private void clearUILCache() {
        if (uilCache == UILCache.INTERNAL_STORAGE) {
            if (nativeAdsLinkTypesArray != null && nativeAdsLinkTypesArray.length > 0) {
                for (int i = 0; i < nativeAdsLinkTypesArray.length; i++) {
                    if (nativeAdsLinkTypesArray[i] != null && !nativeAdsLinkTypesArray[i].equalsIgnoreCase("")) {
                        DiskCacheUtils.removeFromCache(nativeAdsLinkTypesArray[i], ImageLoader.getInstance().getDiskCache());
                    }
                }
            }
        } else if (uilCache == UILCache.MEMORY) {
            if (nativeAdsLinkTypesArray != null && nativeAdsLinkTypesArray.length > 0) {
                for (int i = 0; i < nativeAdsLinkTypesArray.length; i++) {
                    if (nativeAdsLinkTypesArray[i] != null && !nativeAdsLinkTypesArray[i].equalsIgnoreCase("")) {
                        MemoryCacheUtils.removeFromCache(nativeAdsLinkTypesArray[i], ImageLoader.getInstance().getMemoryCache());
                    }
                }
            }
        }
    }

    // Replaces the view's background with a solid color, the given corner radius and a stroke of
    // the given width and color.
    @SuppressWarnings("unused")
    private void makeRoundCorner(int bgcolor, int radius, View v, int strokeWidth, int strokeColor) {
        // Give the view a rounded background with a stroke
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(bgcolor); // Changes this drawable to use a single color instead of a gradient
        gdDefault.setCornerRadius(radius);
        gdDefault.setStroke(strokeWidth, strokeColor);
        v.setBackgroundDrawable(gdDefault);
    }

    // Adds 0.5 before truncating to round to the nearest pixel; for example, 2 dip at density 2.75
    // is 5.5 + 0.5 = 6 px.
    public int convertDipToPixels(float dips, Context context) {
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    private void showCustomToastMessage(String messageToShow) {
        showCustomToastMessage(messageToShow, 30, 2, true);
    }


    // Assumes the toast's default view is a LinearLayout whose first child is the TextView. A
    // txtSize of 0 falls back to 30 sp. With repeat above 1 the toast is shown now and once more
    // when the timer finishes.
    private void showCustomToastMessage(String messageToShow, int txtSize, int repeat, boolean showOnCenterOfScreen) {
        final Toast toast = Toast.makeText(getContext(), messageToShow, Toast.LENGTH_LONG);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setGravity(Gravity.CENTER);
        toastTV.setTextSize(txtSize == 0 ? 30 : txtSize);

        if (showOnCenterOfScreen) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        if (repeat > 1) {
            toast.show();

            // Repeat toast message
            new CountDownTimer(repeat - 1, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    toast.show();
                }
            }.start();
        } else {
            toast.show();
        }
    }

}
