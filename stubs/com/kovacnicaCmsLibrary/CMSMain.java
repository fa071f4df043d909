// Stand-in for the ad CMS library: no ad network; ads come only from serveAds.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CMSMain {

    public interface CMSMainInterface {
        void onCMSReady(boolean isBannerAvaibleNow);

        void onGetCurrentServerTime(Date currentServerTime);

        void onRewardForVideo();

        void fullScreenADdisplayedForActionID(String actionId);

        void fullScreenADclosedForActionID(String actionId);

        void stickeeAvaiableForActionID(String actionID);

        void stickeeViewAvaiableForActionID(String actionID);

        void nativeAvaiableForActionID(String actionID);

        void bannerAvaiableForActionID(String actionID);

        void bannerUnavaibleForActionID(String actionID);

        void hideLoading();
    }

    /** Ads handed in through serveAds, by action id. */
    private static final Map<String, List<CMSAd>> servedAds = new LinkedHashMap<String, List<CMSAd>>();

    private static CMSMainInterface listener;

    private CMSMain() {
    }

    /** Keeps a copy of the ads under the action id; null removes the id. */
    public static void serveAds(String actionID, List<CMSAd> ads) {
        if (ads == null) {
            servedAds.remove(actionID);
        } else {
            servedAds.put(actionID, new ArrayList<CMSAd>(ads));
        }
    }

    /** Keeps the listener and reports every served action id to it. */
    public static void resume(Activity activity, CMSMainInterface listener) {
        CMSMain.listener = listener;
        if (listener == null) {
            return;
        }
        listener.hideLoading();
        for (String id : new ArrayList<String>(servedAds.keySet())) {
            listener.nativeAvaiableForActionID(id);
            listener.bannerAvaiableForActionID(id);
            listener.stickeeAvaiableForActionID(id);
        }
    }

    public static void pause(Activity activity) {
        listener = null;
    }

    /** A new list of the ads served under the id, or null when none. */
    public static ArrayList<CMSAd> getNativeAdsForActionID(Activity activity, String actionID) {
        List<CMSAd> ads = served(actionID);
        return ads == null ? null : new ArrayList<CMSAd>(ads);
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return adView(activity, actionID);
    }

    public static ViewGroup stickyViewForActionID(Activity activity, String actionID) {
        return adView(activity, actionID);
    }

    public static boolean isADreadyForActionID(Activity activity, String actionID) {
        return served(actionID) != null;
    }

    /** Shows nothing; only reports the ad as displayed and then closed. */
    public static void showInterstitialForActionID(Activity activity, String actionID) {
        CMSMainInterface current = listener;
        if (current != null) {
            current.fullScreenADdisplayedForActionID(actionID);
            current.fullScreenADclosedForActionID(actionID);
        }
    }

    public static void showStickeeForActionID(Activity activity, String actionID) {
        if (listener != null && served(actionID) != null) {
            listener.stickeeViewAvaiableForActionID(actionID);
        }
    }

    /** The ads served under the id, or null when there are none. */
    private static List<CMSAd> served(String actionID) {
        List<CMSAd> ads = servedAds.get(actionID);
        return ads == null || ads.isEmpty() ? null : ads;
    }

    /** A frame with the first served ad's name, registered for clicks; null when none. */
    private static ViewGroup adView(Activity activity, String actionID) {
        List<CMSAd> ads = served(actionID);
        if (ads == null) {
            return null;
        }
        CMSAd ad = ads.get(0);
        FrameLayout frame = new FrameLayout(activity);
        TextView text = new TextView(activity);
        text.setText(ad.getName());
        frame.addView(text);
        ad.registerViewForInteraction(activity, frame);
        return frame;
    }
}
