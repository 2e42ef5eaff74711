/*
 * Runs a camera game screen in which the player lines up a face, takes a shot and gets a random
 * result card with an image and text that can then be shared or saved. onCreate checks camera
 * permission, builds the screen, sizes controls from the display, and wires up the camera,
 * accelerometer, ads, analytics and sounds. A round runs as follows: onStartClick starts GameState
 * and face detection, OnFaceDetect enables the shot button, and onStartAnalClick picks a result
 * and calls camera.shot. OnShot then shows the photo with a scanning animation and posts
 * shotUpdater five seconds later to finish the game. The flags yesClick, needScan and checkPhoto
 * are shared by the click handlers and the callbacks and gate each step. A level stored through
 * SFun under "monsters" moves from "" to "1", "2" and "3" after an unskipped rewarded video, which
 * widens the pool of results.
 */
package com.ixritec.face.scanner.monster;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.Random;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzApplication;

public class MainActivity extends AppCompatActivity implements
		CameraView.CameraViewCallback, SensorEventListener, IUnityAdsListener,
        GameState.GameStateCallback {
	private String TAG = "MainActivity";
	
      private GAdv 			adV;
	  private SFun 			sFun;
	  private Share 		    shareAll;
      private CameraView 	camera;
      private String 		sharerText;
      private Bitmap 		bitmap_sh = null;
      private String 		share_link = "";
      private int 			displayH, displayW;
      /**
       * yesClick is cleared when a GameState transition starts and set again in the GameState
       * callbacks, so taps during a transition are ignored. needScan is true from the start of a
       * game until a shot is taken. checkPhoto is false from a shot until OnShot delivers its
       * bitmap. skipVideo starts true, so closing an ad that was not fully watched unlocks
       * nothing.
       */
      private boolean 		yesClick= true, needScan = false, checkPhoto=true, skipVideo=true, showAdv = false;
      /**
       * Incremented in onStartClick for each game started.
       */
      private int 			countGames=0;
      private SensorManager         senSensorManager;
      private Sensor                senAccelerometer;
      private MediaPlayer cameraClick;
      private AlphaAnimation flashAnim;
      /**
       * Result texts and their image ids are matched by index; rImages can be shorter than results
       * because unknown drawable names are dropped.
       */
      private String[] results;
      private ArrayList<Integer> rImages ;
      public Tracker newTracker;

	private GameState gameState;
	/**
	 * Runs on the main thread. OnShot posts shotUpdater here, and repeat() removes it.
	 */
	final Handler shotHdl = new Handler();
    final Runnable shotUpdater = new Runnable() {
        @Override
		public void run() {
			// The end sound is rewound so it plays from the start even if the previous playback is
			// still running.
			if (end.isPlaying())
            	end.pause();
        	end.seekTo(0);
            end.start();
            // Hands the end of the round to GameState; onFinishGameEnd is the matching callback
            // that re-enables clicks and captures the share image.
            gameState.finishGame();
	        // The share text is built only here, so sharerText stays null until the first round
	        // has finished.
	        sharerText = getString(R.string.iplay) + " "
	                + getString(R.string.inapp) + " "
	                + getString(R.string.app_name) + " " + getString(R.string.hash)
	                + " " + share_link;
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode) {
            // 108 is the request code used by checkCameraPermissions. On a grant, recreate() runs
            // onCreate again, and this time the permission check passes and the full setup runs.
            case 108:{
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                recreate();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Asked again only while Android still shows the dialog; after "don't ask again"
                // every request is denied at once.
                checkCameraPermissions();
            }
            }
        }
    }
  	/**
  	 * Returns true only when the permission is already held. Otherwise it starts the asynchronous
  	 * system request and returns false, so the caller has to wait for onRequestPermissionsResult.
  	 */
  	private boolean checkCameraPermissions(){
        boolean have_pms = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 108);
            have_pms = false;
        }
        return have_pms;

    }
  	/**
  	 * Same pattern for storage, using request code 109. When the check fails, the share or save
  	 * click is dropped, and the user must tap again after granting.
  	 */
  	private boolean checkWritePermissions(){
        boolean have_pms = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 109);
            have_pms= false;
        }
        return have_pms;

    }
      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without camera permission, none of the setup below runs and every field stays null. This
        // is why onPause, onResume and onDestroy check for null before using them.
        if (checkCameraPermissions()) {
	        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        setContentView(R.layout.activity_main);
	        // Must come after setContentView, because setTip writes into the tip view of that
	        // layout.
	        setTip();
	        //***********Accelerometer**************
		      senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		      senAccelerometer = senSensorManager . getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		      // The listener feeds onSensorChanged; it is removed in onPause and registered again
		      // in onResume.
		      senSensorManager.registerListener(this, senAccelerometer,
                                              SensorManager.SENSOR_DELAY_NORMAL);
		    //**********base view ***********
			findViewById(R.id.start_anal).setVisibility(View.INVISIBLE);
			findViewById(R.id.info_anal).setVisibility(View.VISIBLE);
			findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
			findViewById(R.id.save).setVisibility(View.INVISIBLE);
			findViewById(R.id.vk).setVisibility(View.INVISIBLE);
			findViewById(R.id.in).setVisibility(View.INVISIBLE);
			findViewById(R.id.share).setVisibility(View.INVISIBLE);
			//************ camera init ************
            camera = (CameraView) findViewById(R.id.camera);
            camera.setCallback(this);
            // The camera is opened before setFrontCamera may switch it further down.
            camera.open();
            share_link = getResources().getString(R.string.share_link);
            shareAll = new Share(this);
            adV = new GAdv(this);
            sFun = new SFun(this);
            gameState = new GameState(this);
            // This activity receives GameState's start, finish and repeat callbacks, which restore
            // yesClick.
            gameState.setCallback(this);
            //************ unity ads **************
            UnityAds.init(this, "YOUR_UNITY_GAME_ID",this);
            // The same listener is set again in onResume, together with changeActivity, so ad
            // events reach the activity instance that is currently active.
            UnityAds.setListener(this);
            //************ WazzAds **************
            WazzApplication.init(this, "YOUR_WAZZ_APP_ID");
            // An ad is loaded ahead of time, so showAd can check isAdReady when a round is
            // repeated.
            wazzAdvertising = new WazzAdvertising(this);
            wazzAdvertising.loadAd();
            //***********Google Analytics*************
            GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
            newTracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            newTracker.send(new HitBuilders.AppViewBuilder().build());
            //***********SIZES*************************
	    	setSizes();
	        //********check monsters*******************
	        checkMonsters();
            //********** animation analiz ***************************************
            AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
            aa.setRepeatCount(Animation.INFINITE);
            aa.setRepeatMode(Animation.REVERSE);
            aa.setDuration(1000);
            findViewById(R.id.analyzing).startAnimation(aa);
            //********** animation flash ***************************************
            flashAnim= new AlphaAnimation(1.0f, 0.0f);
            flashAnim.setDuration(200);
            flashAnim.setFillAfter(true);
            AnimationListener flashListener = new AnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {
                    findViewById(R.id.flash).setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
                @Override
                public void onAnimationStart(Animation anim) {
                }
            };
            flashAnim.setAnimationListener(flashListener);
            //********** sounds ***************************************
            end= MediaPlayer.create(this,R.raw.ok);
            cameraClick= MediaPlayer.create(this,R.raw.camera_click);

            results= getResources().getStringArray(R.array.q);
            // Drawable names are looked up by name. getIdentifier returns 0 for an unknown name,
            // and such names are skipped, which shifts later images down. For example, if the
            // second name is missing, index 1 shows the third image next to the second text.
            String [] res_images= getResources().getStringArray(R.array.res_images);
            rImages = new ArrayList<Integer>();

            for (String res_image : res_images) {
                int result = getResources().getIdentifier(res_image, "drawable", getPackageName());
                if (result != 0) rImages.add(result);
            }

            // This overlay and the next two consume clicks, so views underneath them do not react
            // while they are shown.
            findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
                /* swallow clicks while loading */
                @Override
                public void onClick(View v) {}
            });
            ImageView useOtherCamera= (ImageView) findViewById(R.id.useOtherCamera);
            // With a single camera the toggle is hidden; otherwise the game starts on the front
            // camera.
            if(Camera.getNumberOfCameras()==1){
                Log.d(TAG,"Just one camera :((");
                useOtherCamera.setVisibility(View.INVISIBLE);
            }
            else{
                camera.setFrontCamera();
            }

            findViewById(R.id.anal).setOnClickListener(new View.OnClickListener() {
                /* swallow clicks during the analysis */
                @Override
                public void onClick(View v) {}
            });
            findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
                /* nothing is happening under menu */
                @Override
                public void onClick(View v) {}
            });

            findViewById(R.id.popup).setOnClickListener(new View.OnClickListener() {
                /* remove popup window */
                @Override
                public void onClick(View v) {
                    // A tap on the unlock popup only hides it.
                    v.setVisibility(View.INVISIBLE);
                }
            });


        }
	}
    private WazzAdvertising wazzAdvertising;
    private MediaPlayer end;
    /**
     * Shows the more-monsters button image for the stored level: "" uses button3_3, "1" uses
     * button3_2, "2" uses button3_1, and any other value uses button3. The width is 40% of the
     * display height, and the height follows the image's aspect ratio. Example: with displayH 1920
     * the width is 768; an image 600 wide and 300 high gives a ratio of 0.5 and a height of 384.
     */
    private void checkMonsters(){
        if(sFun.getVar("monsters").equals("")){
            ((ImageView) findViewById(R.id.button3_more)).setImageResource(R.mipmap.button3_3);
            BitmapDrawable bd3= (BitmapDrawable)getResources().getDrawable(R.mipmap.button3_3);
            float ratio3= (float)bd3.getBitmap().getHeight()/(float)bd3.getBitmap().getWidth();
            // =========SIZES monsters ratio=================
            findViewById(R.id.button3_more).getLayoutParams().width =(int)(displayH*0.4);
            findViewById(R.id.button3_more).getLayoutParams().height=(int)(displayH*0.4*ratio3);
        }else if(sFun.getVar("monsters").equals("1")){
            ((ImageView) findViewById(R.id.button3_more)).setImageResource(R.mipmap.button3_2);
            BitmapDrawable bd3= (BitmapDrawable)getResources().getDrawable(R.mipmap.button3_2);
            float ratio3= (float)bd3.getBitmap().getHeight()/(float)bd3.getBitmap().getWidth();
            // =========SIZES monsters ratio=================
            findViewById(R.id.button3_more).getLayoutParams().width =(int)(displayH*0.4);
            findViewById(R.id.button3_more).getLayoutParams().height=(int)(displayH*0.4*ratio3);
        }else if(sFun.getVar("monsters").equals("2")){
            ((ImageView) findViewById(R.id.button3_more)).setImageResource(R.mipmap.button3_1);
            BitmapDrawable bd3= (BitmapDrawable)getResources().getDrawable(R.mipmap.button3_1);
            float ratio3= (float)bd3.getBitmap().getHeight()/(float)bd3.getBitmap().getWidth();
            // =========SIZES monsters ratio=================
            findViewById(R.id.button3_more).getLayoutParams().width =(int)(displayH*0.4);
            findViewById(R.id.button3_more).getLayoutParams().height=(int)(displayH*0.4*ratio3);
        }else{
            ((ImageView) findViewById(R.id.button3_more)).setImageResource(R.mipmap.button3);
            BitmapDrawable bd3= (BitmapDrawable)getResources().getDrawable(R.mipmap.button3);
            float ratio3= (float)bd3.getBitmap().getHeight()/(float)bd3.getBitmap().getWidth();
            // =========SIZES monsters ratio=================
            findViewById(R.id.button3_more).getLayoutParams().width =(int)(displayH*0.4);
            findViewById(R.id.button3_more).getLayoutParams().height=(int)(displayH*0.4*ratio3);
        }
    }
    /**
     * Moves the level up one step and stops at "3". The popup is shown on every call, even when
     * the level is already "3".
     */
    private void openMonsters(){
        if(sFun.getVar("monsters").equals("")){
            sFun.setVar("monsters", "1");
        }else if(sFun.getVar("monsters").equals("1")){
            sFun.setVar("monsters", "2");
        }else if(sFun.getVar("monsters").equals("2")){
            sFun.setVar("monsters", "3");
        }
        findViewById(R.id.popup).setVisibility(View.VISIBLE);
        checkMonsters();
    }
	/**
	 * Buttons are sized from the display height. The share card is a square 90% of the display
	 * width, and its text sizes and margins are fractions of that side. Example: a width of 1080
	 * gives a side of 972, with a top text of 68.04 px, a bottom text of 58.32 px, a top margin of
	 * 68, a bottom margin of 97 and face margins of 126.
	 */
	private void setSizes(){
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    displayH=displaymetrics.heightPixels;
	    displayW=displaymetrics.widthPixels;
        Log.d("display",String.valueOf(displayW) +" "+String.valueOf(displayH));
	    // =========SIZES for buttons ratio=================
		  BitmapDrawable bd1= (BitmapDrawable)getResources().getDrawable(R.mipmap.button1);
		  float ratio1= (float)bd1.getBitmap().getHeight()/(float)bd1.getBitmap().getWidth();
		  BitmapDrawable bd2= (BitmapDrawable)getResources().getDrawable(R.mipmap.button2);
		  float ratio2= (float)bd2.getBitmap().getHeight()/(float)bd2.getBitmap().getWidth();
		  // Uses the ratio for level "". checkMonsters then sets the image and height again for
		  // the stored level.
		  BitmapDrawable bd3= (BitmapDrawable)getResources().getDrawable(R.mipmap.button3_3);
		  float ratio3= (float)bd3.getBitmap().getHeight()/(float)bd3.getBitmap().getWidth();
		// =========SIZES for buttons =================
	    findViewById(R.id.button1_start).getLayoutParams().width =(int)(displayH*0.4);
	    findViewById(R.id.button1_start).getLayoutParams().height=(int)(displayH*0.4*ratio1);
	    findViewById(R.id.button2_more).getLayoutParams().width =(int)(displayH*0.4);
	    findViewById(R.id.button2_more).getLayoutParams().height=(int)(displayH*0.4*ratio2);
	    findViewById(R.id.button3_more).getLayoutParams().width =(int)(displayH*0.4);
	    findViewById(R.id.button3_more).getLayoutParams().height=(int)(displayH*0.4*ratio3);
	    // =========SIZES for share =================
	    int share_size=(int)(displayW*0.9);
	    findViewById(R.id.share_inner).getLayoutParams().width =share_size;
	    findViewById(R.id.share_inner).getLayoutParams().height=share_size;
	    //size of result text
	    ((TextView)findViewById(R.id.tresult_top)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(share_size*0.07));
	 	((TextView)findViewById(R.id.tresult_bottom)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(share_size*0.06));
	 	//result margins
	    RelativeLayout.LayoutParams share_innerTop = (RelativeLayout.LayoutParams) findViewById(R.id.tresult_top).getLayoutParams();
	    share_innerTop.topMargin = (int)(share_size*0.07);
	 	findViewById(R.id.tresult_top).setLayoutParams(share_innerTop);
	 	RelativeLayout.LayoutParams share_innerBottom = (RelativeLayout.LayoutParams) findViewById(R.id.tresult_bottom).getLayoutParams();
	    share_innerBottom.bottomMargin = (int)(share_size*0.1);
	 	findViewById(R.id.tresult_bottom).setLayoutParams(share_innerBottom);
	 	//margin for cutface
	 	RelativeLayout.LayoutParams cutfaceMask= (RelativeLayout.LayoutParams)findViewById(R.id.catimg).getLayoutParams();
	 	cutfaceMask.topMargin = (int)(share_size*0.13);
	 	cutfaceMask.leftMargin = (int)(share_size*0.13);
	 	cutfaceMask.rightMargin = (int)(share_size*0.13);
	 	cutfaceMask.bottomMargin = (int)(share_size*0.13);
        findViewById(R.id.catimg).setLayoutParams(cutfaceMask);
	}
    //***********Click listeners*************************


    public void onToggleCam(View v){
        // Switches between cameras and logs the event to analytics.
        camera.toggleCamera();
        newTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Click button")
                .setAction("Change camera")
                .build());

    }

    public void onStartAnalClick(View v){
        // A shot needs a running game, no shot still being processed, and a detected face.
        // OnFaceDetect sets the photo button to full opacity only when it receives a non-null
        // frame.
        if (needScan && checkPhoto && findViewById(R.id.photo).getAlpha()==1) {
            needScan = false;
            checkPhoto=false;
            newTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Click button")
                    .setAction("Start analyze")
                    .build());
            // Each level below "3" hides the last 9, 6 or 3 results. Example: with 12 results at
            // level "", nextInt(3) returns 0 to 2. At level "", results must hold more than 9
            // entries, because nextInt throws when its bound is not positive.
            Random r = new Random();
            int limit;
            if(sFun.getVar("monsters").equals("")){
                limit= results.length-9;
            }else if(sFun.getVar("monsters").equals("1")){
                limit= results.length-6;
            }else if(sFun.getVar("monsters").equals("2")){
                limit= results.length-3;
            }else{
                limit=results.length;
            }
            int index = r.nextInt(limit);
            // The index is checked against each array separately, because rImages can hold fewer
            // entries than results.
            if(rImages.size()>index) {
                ((ImageView) findViewById(R.id.catimg)).setImageResource(rImages.get(index));
            }
            if(results.length>index) {
                ((TextView) findViewById(R.id.tresult_bottom)).setText(results[index]);
            }
            // The shutter sound is rewound, so rapid shots each play it from the start.
            if(cameraClick.isPlaying())
                cameraClick.pause();
            cameraClick.seekTo(0);
            cameraClick.start();
            ImageView flash=(ImageView) findViewById(R.id.flash);
            flash.setVisibility(View.VISIBLE);
            // Clearing the animation first lets the fade restart even if the previous flash is
            // still running.
            flash.clearAnimation();
            flash.startAnimation(flashAnim);
            // The captured bitmap comes back through OnShot.
            camera.shot();

        }
    }

    public void onStartClick(View v) {
        // The flags are set before face detection starts, so a face reported right away can
        // already enable the shot.
        if (yesClick) {
            newTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Click button")
                    .setAction("Start game")
                    .build());
			yesClick=false;
			gameState.startGame();
			camera.resumeCamera();
			needScan=true;
            camera.startFaceDetection(true);
            countGames++;
        }
    }
    /**
     * Offers the rewarded video only while the level is below "3"; the unlock itself happens in
     * onHide.
     */
    public void onMoreMonstersClick(View v){
        if (yesClick) {
            if(sFun.getVar("monsters").equals("")||sFun.getVar("monsters").equals("1")||sFun.getVar("monsters").equals("2")) {
                showUnityAd();
                newTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Click button")
                        .setAction("More monsters")
                        .build());
            }
        }
    }

    public void onBackClick(View v){
        repeat();
    }
	/**
	 * The four share handlers send the captured card, bitmap_sh, to Share with the keys "vk",
	 * "share", "in" and "save". bitmap_sh stays null until onFinishGameEnd has run once.
	 */
	public void onVkClick(View v) {
        if (yesClick) {
            if(checkWritePermissions()){
                shareAll.shareButtons(bitmap_sh, "vk", sharerText);
                newTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Click button")
                        .setAction("VK share")
                        .build());
            }
        }
    }
    public void onShareClick(View v){
        if (yesClick){
            if(checkWritePermissions()) {
                shareAll.shareButtons(bitmap_sh, "share", sharerText);
                newTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Click button")
                        .setAction("Share")
                        .build());
            }
        }
    }
    public void onInstaClick(View v){
        if (yesClick) {
            if(checkWritePermissions()) {
                shareAll.shareButtons(bitmap_sh, "in", sharerText);
                newTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Click button")
                        .setAction("INSTA camera")
                        .build());
            }
        }
    }
    public void onSaveClick(View v){
        if (yesClick) {
            if(checkWritePermissions()) {
                shareAll.shareButtons(bitmap_sh, "save", sharerText);
                newTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Click button")
                        .setAction("Save image")
                        .build());
            }
        }
    }
	public void onRepeatClick(View v) {
        repeat();
    }
    public void onMoreGamesClick(View v){
		if (yesClick){
            newTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Click button")
                    .setAction("More games")
                    .build());
			// Tries the store app's market scheme first, and opens the web address if no app
			// handles it.
			try {
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=ExampleDeveloper")));
			}catch (ActivityNotFoundException anfe){
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper")));
			}
		}
	}

	@Override
    protected void onStart() {
      	Log.d(TAG, "onStart");
        super.onStart();
        // Reports activity start and stop so analytics can track screen sessions.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    protected void onStop() {
      	Log.d(TAG, "onStop");
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    @Override
    public void onPause() {
	  	Log.d(TAG, "onSPause");
  	    super.onPause();
        // The null checks cover the case where onCreate skipped setup because permission was
        // missing.
        if(senSensorManager!=null)
            senSensorManager.unregisterListener(this);
        if (camera != null) {
			camera.onPause();
        }
        if (shareAll != null)
            shareAll.pauseVK();
    }



	@Override
    public void onResume() {
        super.onResume();
        if(senSensorManager!=null)
            senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_NORMAL);
        // Points the ad SDK at this activity again after a pause or a recreate.
        UnityAds.changeActivity(this);
        UnityAds.setListener(this);
        if (camera != null) {
            camera.onResume();
        }
        if (shareAll != null)
            shareAll.resumeVK();
        if (camera != null) {
            // resumeCamera runs 500 ms after camera.onResume. The posted runnable is not removed
            // in onPause, so it still runs if the activity pauses within that delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    camera.resumeCamera();
                }
            }, 500);
        }
    }
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (shareAll != null)
            shareAll.destroyVK();
        // Releases the two players created in onCreate. They are null if setup was skipped.
        if (end != null)
            end.release();
        if (cameraClick != null)
            cameraClick.release();
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the menu key, so nothing else handles it.
            return true; // consume the menu key
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
	public void onBackPressed() {
		// The menu is hidden only while a game screen is showing. In that case, back returns to
		// the menu through repeat(); otherwise the default back behaviour applies.
		if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
			repeat();
		} else {
			super.onBackPressed();
		}
	}
	
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Sensor mySensor = sensorEvent.sensor;
		// A tilt warning shown only while a scan can still be taken. values[0] is the acceleration
		// along the device's x axis in m/s². Example: a phone held sideways reads about 9.8, which
		// is above 5, so the reset hint appears.
		if (needScan) {
			if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = sensorEvent.values[0];
				if (Math.abs(x)>5) {
					findViewById(R.id.reset).setVisibility(View.VISIBLE);
				} else
					findViewById(R.id.reset).setVisibility(View.INVISIBLE);
			}
		} else
			findViewById(R.id.reset).setVisibility(View.INVISIBLE);
    }

	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}




	private void repeat(){
        // Repeating is gated by yesClick like the other actions. GameState.repeatGame leads to
        // onRepeatGameEnd, which hides the result views and re-enables clicks.
        if(yesClick) {
            newTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Click button")
                    .setAction("Repeat game")
                    .build());
            yesClick=false;
            // A result still pending from a shot is dropped, so it cannot show over the menu.
            shotHdl.removeCallbacks(shotUpdater);
            gameState.repeatGame();
            setTip();
        	// Face detection is switched off until the next onStartClick.
        	camera.startFaceDetection(false);
			findViewById(R.id.start_anal).setVisibility(View.INVISIBLE);
			findViewById(R.id.info_anal).setVisibility(View.VISIBLE);
			// An interstitial is offered each time the player returns to the menu.
			showAd();
			needScan = false;
        }
    }
    private void showAd(){
        // Prefers the preloaded ad and falls back to GAdv when none is ready.
        if(wazzAdvertising.isAdReady())
            wazzAdvertising.showAd();
        else
            adV.showAD();
    }

    private void setTip(){
        // Picks a random tip. The tips array must not be empty, because nextInt(0) throws.
        Random rnd = new Random();
        String [] tips=getResources().getStringArray(R.array.tips);
        ((TextView)findViewById(R.id.tip)).setText(tips[rnd.nextInt(tips.length)]);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to Share, whatever the request code.
        shareAll.activityResultVK(requestCode, resultCode, data);
    }

    // ***********camera listener**************
    @Override
    public void OnShot(Bitmap bitmap) {
        ImageView cutfaceAnal = (ImageView) findViewById(R.id.cutface_anal);
        cutfaceAnal.setImageBitmap(bitmap);
        // These sizes are from the last layout pass, not from the new bitmap, and are 0 if the
        // view has never been laid out.
        int faceH = cutfaceAnal.getHeight();
        int faceW = cutfaceAnal.getWidth();
        int WAITING = 5000;
        // SIZES for line
        findViewById(R.id.anal_line).clearAnimation();
        findViewById(R.id.linear_anal).requestLayout();
        findViewById(R.id.linear_anal).getLayoutParams().height = faceH;
        findViewById(R.id.linear_anal).getLayoutParams().width = faceW;

        findViewById(R.id.anal_line).requestLayout();
        findViewById(R.id.anal_line).getLayoutParams().width = faceW;

        // The scan line moves down the photo over the same 5000 ms that shotUpdater waits.
        // Example: with faceH 600 it travels 570 px and the result appears as it stops.
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0,faceH-30);
        translateAnim.setDuration(WAITING);
        translateAnim.setFillAfter(true);
        findViewById(R.id.anal_line).startAnimation(translateAnim);
        findViewById(R.id.anal).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.cutface)).setImageBitmap(bitmap);
        findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.iv).setVisibility(View.INVISIBLE);
        shotHdl.postDelayed(shotUpdater, WAITING);
        // The shot is done, so checkPhoto is set again, but needScan stays false until the next
        // start.
        checkPhoto=true;
        camera.startFaceDetection(false);
    }
    @Override
    public void OnFaceDetect(Bitmap frame) {
        // A null frame means no face is currently detected: the shot button is dimmed to half
        // opacity and the hint is shown again.
        if (frame != null) {
            findViewById(R.id.photo).setAlpha(1f);
            findViewById(R.id.info_anal).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.iv)).setImageBitmap(frame);
        }else{
            findViewById(R.id.photo).setAlpha(0.5f);
            findViewById(R.id.info_anal).setVisibility(View.VISIBLE);
            findViewById(R.id.iv).setVisibility(View.INVISIBLE);
        }
    }

    //game callback
    @Override
    public void onRepeatGameEnd() {
        // Re-enables clicks, and clears the result overlay and the scan overlay.
        yesClick = true;
        findViewById(R.id.share_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.anal).setVisibility(View.INVISIBLE);
    }
    @Override
    public void onFinishGameEnd() {
        yesClick = true;
        ((ImageView)findViewById(R.id.ramka)).setImageResource(R.mipmap.ramka_share);
        findViewById(R.id.share_inner).setDrawingCacheEnabled(true);
        bitmap_sh =Bitmap.createBitmap(findViewById(R.id.share_inner).getDrawingCache());
        findViewById(R.id.share_inner).setDrawingCacheEnabled(false);
        ((ImageView) findViewById(R.id.ramka)).setImageResource(R.mipmap.ramka);
    }
    @Override
    public void onStartGameEnd() {
        // Re-enables clicks once the start transition is done.
        yesClick = true;
    }

    public void showUnityAd() {

        String message = getString(R.string.video);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);
        builder1.setCancelable(true);
        // The positive button shows the video only if the SDK reports an ad can be shown;
        // otherwise it shows a toast. The tap is logged either way.
        builder1.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (UnityAds.canShow() && UnityAds.canShowAds()) {
                            UnityAds.show();
                        } else {
                            Toast toast_text= Toast.makeText(getApplicationContext(), getString(R.string.notdownload), Toast.LENGTH_SHORT);
                            toast_text.show();
                        }
                        newTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Click button")
                                .setAction("Show unity AD")
                                .build());
                    }
                });
        builder1.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();
        // getButton returns the buttons only after show(), which is why they are styled here.
        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
        if(nbutton!=null)nbutton.setBackgroundColor(Color.parseColor("#ff796a"));nbutton.setTextColor(Color.parseColor("#ffffff"));nbutton.setTypeface(null, Typeface.BOLD);nbutton.setTextSize(15);
        if(pbutton!=null)pbutton.setBackgroundColor(Color.parseColor("#95dc72"));pbutton.setTextColor(Color.parseColor("#ffffff"));pbutton.setTypeface(null, Typeface.BOLD);pbutton.setTextSize(15);
        // Clicks are allowed again as soon as the dialog is on screen.
        yesClick = true;
    }
    @Override
    public void onHide() {
        // The level goes up only if the last video was watched to the end, as reported by
        // onVideoCompleted.
        if(!skipVideo)
         openMonsters();
    }
    @Override
    public void onShow() {
    }
    @Override
    public void onVideoStarted() {
    }
    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // Records whether the video was skipped, for onHide to read when the ad closes.
        if(skipped){
            Log.d("skipped", "Video was skipped!");
            skipVideo=true;
        }else{
            Log.d("skipped", "Video not skipped!");
            skipVideo = false;
        }
    }
    @Override
    public void onFetchCompleted() {
    }
    @Override
    public void onFetchFailed() {
    }
}
