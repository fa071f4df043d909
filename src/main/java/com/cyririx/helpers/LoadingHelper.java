/*
 * Runs a timed loading overlay over a container that holds a progress bar and a background image.
 * The constructors look up those views, optionally fill the background with a resource bitmap
 * scaled to the screen or a translucent black, then start a 3000 ms countdown that advances the
 * bar in 20 ms steps. When the countdown finishes, or hideLoading is called, the bar is filled,
 * the container fades out over 300 ms and is then hidden and the bitmap recycled. While it shows,
 * a no-op click listener takes clicks meant for views behind it.
 */
package com.cyririx.helpers;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyririx.R;

public class LoadingHelper {
    RelativeLayout loadingContainerR;
    public ProgressBar progressBar;
    public ImageView loadingBackGroundPreview;

    /**
     * Static screen size in pixels, shared by every instance, zero until getScreenSizeInPixels
     * first runs.
     */
    public static float WIDTH = 0;
    public static float HEIGHT = 0;

    public LoadingHelper(RelativeLayout loadingContainerR) {
        init(loadingContainerR);

        startAnimationOfProgress();
    }

    Context mContext;
    /**
     * The second argument is a drawable resource id, and 0 or -1 both select the plain translucent
     * background.
     */
    public LoadingHelper(RelativeLayout loadingContainerR, int imageBackGroundPreview) {
        init(loadingContainerR);

        // The image view is null when the container is null or lacks it, and then no background is
        // set.
        if (loadingBackGroundPreview != null) {
            if (imageBackGroundPreview == 0 || imageBackGroundPreview == -1) {
                // Color.parseColor reads eight hex digits as alpha then RGB, and 190 becomes "be",
                // giving "#be000000": black at alpha 190 of 255.
                loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#"+Integer.toHexString(190)+"000000"));
            }else{
                bmp = BitmapFactory.decodeResource(mContext.getResources(), imageBackGroundPreview);

                if (bmp != null) {
                    // Stores the display size in pixels in the static WIDTH and HEIGHT.
                    getScreenSizeInPixels(mContext);

                    float multiplicW = WIDTH / bmp.getWidth();
                    float multiplicH = HEIGHT / bmp.getHeight();

                    // The larger ratio makes the bitmap cover both screen dimensions. Example:
                    // screen 1080x1920 and bitmap 540x1280 give ratios 2.0 and 1.5, so the scaled
                    // bitmap is 1080x2560, matching the width and overflowing the height.
                    float multiplic = Math.max(multiplicW, multiplicH);

                    bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * multiplic), (int) (bmp.getHeight() * multiplic), true);

                    loadingBackGroundPreview.setImageBitmap(bmp);
                }else{
                    loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#"+Integer.toHexString(190)+"000000"));
                }
            }
        }

        startAnimationOfProgress();
    }



    /**
     * With a null container every view field and mContext stay null, so startAnimationOfProgress
     * and the background setup do nothing.
     */
    private void init(RelativeLayout loadingContainerR) {
        this.loadingContainerR = loadingContainerR;
        if (loadingContainerR != null) {

            progressBar = (ProgressBar) loadingContainerR.findViewById(R.id.loadingProgressBar);
            loadingBackGroundPreview = (ImageView) loadingContainerR.findViewById(R.id.loadingBackGroundPreview);

            mContext = loadingContainerR.getContext();
        }
    }

    /**
     * Elapsed time in ms, counted in loadingTick steps and read by the bar, whose max is
     * loadingDuration.
     */
    int pStatus = 0;
    int loadingDuration = 3000;
    int loadingTick = 20;
    CountDownTimer loadingTimer;
    Bitmap bmp;


    private void startAnimationOfProgress() {
        if(progressBar!=null && loadingContainerR!=null){
            progressBar.setMax(loadingDuration);
            loadingContainerR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do nothing when it is clicked on other views behind loading view.
                }
            });



            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
                public void onTick(long millisUntilFinished) {
                    // Progress grows by a fixed 20 per tick rather than by the actual time left,
                    // and the guard keeps it at or below the max. onFinish fills the bar through
                    // hideLoading, so it still ends full when ticks are missed.
                    pStatus += loadingTick;
                    if(pStatus <=loadingDuration){
                        if(progressBar!=null){
                            progressBar.setProgress(pStatus);
                        }
                    }
                }

                public void onFinish() {
                    hideLoading();
                }
            };

            loadingTimer.start();
        }


    }


    public void hideLoading(){
        if(progressBar!=null){
            progressBar.setProgress(progressBar.getMax());
        }
        if(loadingContainerR!=null){
            // Linear 300 ms fade to transparent, and clearAll runs whether the fade ends or is
            // cancelled.
            loadingContainerR.animate().alpha(0f).setDuration(300L).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    clearAll();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    clearAll();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        }
    }

    /**
     * This is reached only from the fade listener, which exists only when the container is
     * non-null. The container is hidden before the recycle, so the view no longer draws the
     * recycled bitmap.
     */
    private void clearAll(){
        loadingContainerR.setOnClickListener(null);
        loadingContainerR.setVisibility(View.GONE);

        if(bmp!=null){
            bmp.recycle();
            bmp = null;
        }
    }

    /**
     * Results are written to the static WIDTH and HEIGHT rather than returned, and they come from
     * the default display's width and height.
     */
    public void getScreenSizeInPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        Display display = wm.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();
    }
}
