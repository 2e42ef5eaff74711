/*
 * Runs the menu and result-screen transitions with YoYo animations and reports their ends through
 * GameStateCallback. startGame slides the menu out and then calls onStartGameEnd. finishGame sends
 * the anal view off, then reveals repeat, save, vk, in and share at 300 ms steps, calling
 * onFinishGameEnd after share's bounce. repeatGame slides the menu back in, hides those five
 * buttons and calls onRepeatGameEnd. setCallback must come first, because every end listener calls
 * the callback without a null check.
 */
package com.ixritec.face.scanner.monster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

public class GameState {
    private static String TAG = GameState.class.getSimpleName();
    public SharedPreferences sPref;
    
    public Activity activity;
    private Context myActivity;
    

    private GameStateCallback callback = null;
    
    /**
     * The context must be an Activity, since every method looks up views through it.
     */
    public GameState(Context context) {
        myActivity = context;
        activity = (Activity)myActivity;
    }
    
	public void setCallback(GameStateCallback callback) {
		this.callback = callback;
	}
	
	public interface GameStateCallback {
		public void onStartGameEnd();
		public void onFinishGameEnd();
		public void onRepeatGameEnd();
	}


    
    /**
     * The menu is made visible before sliding in, because startGame left it invisible.
     */
    public void repeatGame() {
    	
        activity.findViewById(R.id.menu).setVisibility(View.VISIBLE);
        
        YoYo.with(Techniques.SlideInLeft).duration(300).withListener(new AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			    // The result buttons are hidden only when the slide-in ends, and the callback runs
			    // after them.
			    activity.findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
			    
	            activity.findViewById(R.id.save).setVisibility(View.INVISIBLE);
	            
	            activity.findViewById(R.id.vk).setVisibility(View.INVISIBLE);
	            
	            activity.findViewById(R.id.in).setVisibility(View.INVISIBLE);
	            
	            activity.findViewById(R.id.share).setVisibility(View.INVISIBLE);
	            
	            callback.onRepeatGameEnd();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		}).playOn(activity.findViewById(R.id.menu));
        
    }
    
	/**
	 * The reveals are staggered at 300, 600, 900, 1200 and 1500 ms, and each button is made
	 * visible just before its bounce. onFinishGameEnd fires when share's 300 ms bounce ends, about
	 * 1800 ms after the call.
	 */
	public void finishGame() {
        YoYo.with(Techniques.TakingOff).duration(300).withListener(new AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {	        
			    activity.findViewById(R.id.anal).setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationStart(Animator animation) {
			}
		}).playOn(activity.findViewById(R.id.anal));
        
        YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.share_inner));

        
        int pause = 300;
        
        new Handler().postDelayed(new Runnable() {						
			@Override
			public void run() {
			    activity.findViewById(R.id.repeat).setVisibility(View.VISIBLE);
			    
		        YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.repeat));
			}
		}, pause);
          
        new Handler().postDelayed(new Runnable() {						
			@Override
			public void run() {
	            activity.findViewById(R.id.save).setVisibility(View.VISIBLE);
		        YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.save));
			}
		}, pause*2);
        
        new Handler().postDelayed(new Runnable() {						
			@Override
			public void run() {
	            activity.findViewById(R.id.vk).setVisibility(View.VISIBLE);
		        
		        YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.vk));
			}
		}, pause*3);
        
        new Handler().postDelayed(new Runnable() {						
			@Override
			public void run() {
	            activity.findViewById(R.id.in).setVisibility(View.VISIBLE);
		        
		        YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.in));
			}
		}, pause*4);
        
        new Handler().postDelayed(new Runnable() {						
			@Override
			public void run() {
	            activity.findViewById(R.id.share).setVisibility(View.VISIBLE);
		        
		        YoYo.with(Techniques.BounceIn).duration(300).withListener(new AnimatorListener() {

					@Override
					public void onAnimationCancel(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {
						callback.onFinishGameEnd();
					}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationStart(Animator animation) {}
		        	
		        }).playOn(activity.findViewById(R.id.share));
			}
		}, pause*5);
	}
	
    public void startGame() {
        
        // A 10 ms fade-in undoes the fade and zoom that finishGame left on the anal view, which
        // stays invisible until OnShot shows it.
        YoYo.with(Techniques.FadeIn).duration(10).playOn(activity.findViewById(R.id.anal));
        
        // The menu is hidden only after it has slid out, and then the callback runs.
        YoYo.with(Techniques.SlideOutLeft).duration(300).withListener(new AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			    activity.findViewById(R.id.menu).setVisibility(View.INVISIBLE);
			    
			    callback.onStartGameEnd();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		}).playOn(activity.findViewById(R.id.menu));
    }
}
