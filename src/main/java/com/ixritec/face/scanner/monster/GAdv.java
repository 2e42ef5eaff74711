/*
 * Sets up ads for an activity and controls its loading screen. The constructor starts an AdMob
 * interstitial and a banner, each request marked with the tester IDs from R.array.testersId, and
 * requests an AdColony interstitial as a fallback. The loading view is hidden when the AdMob
 * interstitial loads or after AD_WAITING ms, whichever comes first, and the start buttons appear
 * with a flip animation only the first time. The context must be an Activity that holds the adVi,
 * loading and start_buttons views.
 */
package com.ixritec.face.scanner.monster;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {
	private static String TAG = GAdv.class.getSimpleName();
    public InterstitialAd interstitial;
    public AdColonyInterstitial adColonyInterstitial;

    private Context myActivity;
    Activity activity;
    
    /**
     * Delay in milliseconds before the loading screen is hidden even when no ad has loaded.
     */
    private final int AD_WAITING = 5000; 
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * hideLoad runs from both the load callback and the timer, and again after each reload, so
     * this flag limits the start buttons to a single reveal.
     */
    private boolean startApp = true;
    
	public GAdv(Context context) {
        myActivity = context;
        activity = (Activity)myActivity;
        

		// Create the interstitial.
		interstitial = new InterstitialAd(myActivity);
	    interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));
	    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	    String[] testers = myActivity.getResources().getStringArray(R.array.testersId);
	    for (int i = 0; i < testers.length; i++) {
	    	adRequestBuilder.addTestDevice(testers[i]);
	    }		    
	    final AdRequest adRequest = adRequestBuilder.build();	    
	    
	    interstitial.setAdListener(new AdListener() {
		@Override
		public void onAdClosed() {
			// Reloading with the same request on close keeps an ad ready for the next showAD.
			interstitial.loadAd(adRequest);
		}
		@Override
		public void onAdLoaded() {
			hideLoad();
		}				
		});
		interstitial.loadAd(adRequest);
			    
	    AdView mAdView = activity.findViewById(R.id.adVi);
	    AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
	    for (int i = 0; i < testers.length; i++) {
	    	adRequestBannerBuilder.addTestDevice(testers[i]);
	    }
	    AdRequest adRequestBanner = adRequestBannerBuilder.build();	    
	    	    
	    mAdView.loadAd(adRequestBanner);
	      
	    // The Handler posts to the constructing thread's looper, so hideLoad runs there after the
	    // delay.
	    Handler adHdl = new Handler();
	    adHdl.postDelayed(new Runnable() {						
				@Override
				public void run() {
					hideLoad();				
				}
			}, AD_WAITING);
	    
	    	    
	    AdColony.configure(activity,"YOUR_ADCOLONY_APP_ID",ZONE_ID);
	    
	      
	    // Set up listener for interstitial ad callbacks.
	    AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
	        @Override 
	        public void onRequestFilled(AdColonyInterstitial ad) {
	            // Ad passed back in request filled callback, ad can now be shown
	        	adColonyInterstitial = ad;    
	        }

	        @Override 
	        public void onExpiring(AdColonyInterstitial ad) {
	            // Request a new ad if ad is expiring
	            AdColony.requestInterstitial(ZONE_ID, this);
	        }
	        
	        @Override 
	        public void onClosed(AdColonyInterstitial ad) {
	            AdColony.requestInterstitial(ZONE_ID, this);
	        }

	    };
	    
	    // Request an interstitial ad from AdColony
	    AdColony.requestInterstitial(ZONE_ID, listener);
	}
	
    /**
     * Prefers a loaded AdMob interstitial and falls back to an unexpired AdColony one. If neither
     * is ready, nothing is shown.
     */
    public void showAD() {
	     if (interstitial!=null && interstitial.isLoaded()) {
		   interstitial.show();
	     } else if (adColonyInterstitial!=null && !adColonyInterstitial.isExpired()) {
	       adColonyInterstitial.show();
	     }	    	
    }
    
    /**
     * Does nothing when the loading view is absent; otherwise the start_buttons view must exist.
     */
    public void hideLoad() {
        View loading = activity.findViewById(R.id.loading);
        if (loading!=null) {
	        loading.setVisibility(View.INVISIBLE);
        
	        if (startApp) {
	            View start = activity.findViewById(R.id.start_buttons);
	            start.setVisibility(View.VISIBLE);
	        	startApp = false;
		        YoYo.with(Techniques.FlipInX).duration(300).playOn(activity.findViewById(R.id.button1_start));

		        YoYo.with(Techniques.FlipInX).duration(300).playOn(activity.findViewById(R.id.button2_more));
		        YoYo.with(Techniques.FlipInX).duration(300).playOn(activity.findViewById(R.id.button3_more));
	        	
	        }
       }	    	
    }
    
}
