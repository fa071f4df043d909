// Stand-in for the ad CMS library's ad model: a name, a call to action and one link used for
// every creative; a click on a registered view opens the link.
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class CMSAd {

    private final String name;
    private final String callToAction;
    private final String link;

    public CMSAd(String name, String callToAction, String link) {
        this.name = name;
        this.callToAction = callToAction;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String iconLink() {
        return link;
    }

    public String splashVericalLink() {
        return link;
    }

    public String splashHorizontalLink() {
        return link;
    }

    public String gifLink() {
        return link;
    }

    public String customCreative1link() {
        return link;
    }

    public String customCreative2link() {
        return link;
    }

    /** The stand-in has no view that must be shown with the ad. */
    public View mustIncludeView(Context context) {
        return null;
    }

    /** A click on the view opens the ad's link. */
    public void registerViewForInteraction(final Activity activity, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }
}
