/*
 * Shows the legacy camera preview on this SurfaceView, finds faces in preview frames with an
 * OpenCV LBP cascade, and takes snapshots. The cascade is loaded once at construction; onResume,
 * resumeCamera or toggleCamera open a Camera, and surfaceCreated binds it to the surface, sizes
 * the view and starts the preview. Each frame reaches onPreviewFrame: with face detection on, a
 * single found face gets a bracket overlay sent to OnFaceDetect and its box kept in the face
 * fields. After shot(), the next frame becomes a rotated bitmap, cropped to that box and sent to
 * OnShot. setCallback must come before detection is enabled, since the face path calls the
 * callback unchecked.
 */
package com.ixritec.face.scanner.monster;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class CameraView  extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private static final String TAG = "CameraFaceView";
	/**
	 * Index passed to Camera.open; toggleCamera switches it between 0 and 1. It also picks the Mat
	 * flip code and whether the snapshot is mirrored.
	 */
	private int currentCameraId = 0;
	/**
	 * Reused for every snapshot decode; only its pixel config is set.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Set by shot() and cleared by the next preview frame, so one call yields one snapshot.
	 */
	private boolean screenshot = false;
	/**
	 * The view's height and width as last computed in surfaceCreated.
	 */
	private int h;
	private int w;

	private Context context;
	private Activity activity;
	private SurfaceHolder mCamSH;
	private Camera mCam;
	
	private boolean flash = false;
    private boolean faceDetection = false;

	/**
	 * Last snapshot sent to OnShot, replaced on each shot.
	 */
	public Bitmap cam_bmp = null;
	private CameraViewCallback callback = null;
	private Mat img;
	private Mat gray;
	private CascadeClassifier cascadeClassifier;
	/**
	 * Smallest face side searched, recomputed per frame as 20% of the preview height.
	 */
	private int absoluteFaceSize;
    
    public CameraView(Context context) {
        super(context);
        init(context, null, 0);
    }
    
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
	
	static{
	    // The result of the OpenCV initialization is not acted upon
	    OpenCVLoader.initDebug();
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
        this.activity = (Activity) context;
		mCamSH = getHolder();
		mCamSH.addCallback(this);
		mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.setKeepScreenOn(true);
        
        initializeOpenCVDependencies();
	}
	
	/**
	 * CascadeClassifier loads only from a file path, so the raw resource is copied in 4096-byte
	 * chunks into the app's private cascade directory. An empty classifier is set to null, and any
	 * exception is logged and also leaves it null; either way onPreviewFrame then finds no faces.
	 */
	private void initializeOpenCVDependencies() {

	    try {
	        // Copy the resource into a temp file so OpenCV can load it
	        InputStream is = context.getResources().openRawResource(R.raw.lbpcascade_frontalface);
	        File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
	        File mCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
	        FileOutputStream os = new FileOutputStream(mCascadeFile);

	        byte[] buffer = new byte[4096];
	        int bytesRead;
	        while ((bytesRead = is.read(buffer)) != -1) {
	            os.write(buffer, 0, bytesRead);
	        }
	        is.close();
	        os.close();

	        // Load the cascade classifier
	        cascadeClassifier = new CascadeClassifier(mCascadeFile.getAbsolutePath());
	        if (cascadeClassifier.empty()) {
	            Log.e(TAG, "Failed to load cascade classifier");
	            cascadeClassifier = null;
	        } else
	            Log.i(TAG, "Loaded cascade classifier from " + mCascadeFile.getAbsolutePath());
	    } catch (Exception e) {
	        Log.e("OpenCVActivity", "Error loading cascade", e);
	    }
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
	/**
	 * The preview is bound only if a camera is open; with mCam null nothing happens. Torch or off
	 * is applied only on devices with a flash.
	 */
	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder) {  
		
		try {
			if(mCam!=null){
				mCam.setPreviewDisplay(mCamSH);
				mCam.setPreviewCallback(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(mCam!=null){
			Camera.Size tmp = mCam.getParameters().getPreviewSize();
			float aspect = (float) tmp.width / tmp.height;
	
			if (checkFlash()) {
				Camera.Parameters p = mCam.getParameters();
				if (flash) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCam.setParameters(p);
				} else {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCam.setParameters(p);
				}
			}
	
			int previewSurfaceWidth = getWidth();
	
			// Portrait turns the display 90 degrees and makes the view taller than wide. Example:
			// a 640x480 preview gives aspect 1.333, so a 720-wide view gets h=960 in portrait and
			// h=540 in landscape.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				mCam.setDisplayOrientation(90);
				w = previewSurfaceWidth;
				h = (int) (previewSurfaceWidth * aspect);
			} else {
				mCam.setDisplayOrientation(0);
				w = previewSurfaceWidth;
				h = (int) (previewSurfaceWidth / aspect);
			}
	
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
			lp.topMargin = 0;
			// A negative bottom margin lets the view extend past its current height. Example:
			// h=960 with a current height of 800 gives -160.
			lp.bottomMargin = -(h - getHeight());
			getHolder().setFixedSize(w, h);
			this.setLayoutParams(lp);
			
	
			Log.d("eee", "set size " + w + "x" + h);
	
			mCam.startPreview();
		}
			
	}

	
	/**
	 * Read on every preview frame, so the change applies from the next frame.
	 */
	public void startFaceDetection(boolean faceDetect){
		faceDetection = faceDetect;
	}
	
	public boolean checkFlash(){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
    /**
     * Stored only; it takes effect the next time surfaceCreated runs.
     */
    public void enableFlash(boolean flash) {
        this.flash = flash;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

	

	/**
	 * Lets camera-switching code rerun the setup with this view's own holder.
	 */
	@SuppressWarnings("deprecation")
	private void surfaceCreated() {  
        surfaceCreated(mCamSH);
	}


	
	public void setCallback(CameraViewCallback callback) {
		this.callback = callback;

	}
	
	/**
	 * OnShot gets the snapshot bitmap; OnFaceDetect gets an overlay bitmap, or null when no face
	 * is found.
	 */
	public interface CameraViewCallback {
		public void OnShot(Bitmap cam_bmp);
		public void OnFaceDetect(Bitmap faceFrameBMP);
	}
	
	public void shot() {
		screenshot = true;
	}
	
	/**
	 * Releases the open camera, switches the index between 0 and 1, and reopens it. If the open
	 * fails, the exception is swallowed, mCam stays null and the setup does nothing.
	 */
	@SuppressWarnings("deprecation")
    public void toggleCamera() {
        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            
            mCam = null;
        }

        if (currentCameraId == 0) {
            currentCameraId = 1;
        } else {
            currentCameraId = 0;
        }

        try {
            mCam = Camera.open(currentCameraId);
        } catch (Exception e) {
        }
        
        surfaceCreated();
    }
	
	/**
	 * Like toggleCamera but keeps the index: 0 stays 0 and any other value becomes 1.
	 */
	@SuppressWarnings("deprecation")
    public void resumeCamera() {
        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            
            mCam = null;
        }

        if (currentCameraId == 0) {
            currentCameraId = 0;
        } else {
            currentCameraId = 1;
        }

        try {
            mCam = Camera.open(currentCameraId);
        } catch (Exception e) {
        }
        
        surfaceCreated();
    }

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		 Camera.Parameters parameters = camera.getParameters();
		    int width = parameters.getPreviewSize().width;
		    int height = parameters.getPreviewSize().height;
		    
		    
		    if(faceDetection) {
			    // Both Mats take the luminance plane, which is the first width*height bytes of an
			    // NV21 frame.
			    img = new Mat (height, width, CvType.CV_8UC1);
			    gray = new Mat(height, width, CvType.CV_8UC1);
			         
			    gray.put(0, 0, data); 
			    img.put(0, 0, data); 
	          
			    // Transposing and then flipping turns the landscape frame upright. Example: a
			    // 640x480 preview gives a 480-row by 640-column Mat, and the transpose makes it
			    // 640 rows by 480 columns. A negative flip code flips around both axes.
			    Mat grayT = gray.t(), imgT = img.t();
				if (currentCameraId==0) {
					Core.flip(grayT, gray, 1);
					Core.flip(imgT, img, 1);
				} else {
					Core.flip(grayT, gray, -3);
					Core.flip(imgT, img, -3);
				}
				grayT.release();
				imgT.release();
				
                // When the view is larger in either dimension, both Mats are scaled to the view,
                // so face coordinates come out in view pixels.
                if (this.getWidth() > width || this.getHeight() > height) {
                    Imgproc.resize(img, img, new Size(this.getWidth(), this.getHeight()));
                    Imgproc.resize(gray, gray, new Size(this.getWidth(), this.getHeight()));
                }
				
				  MatOfRect faces = new MatOfRect();
				  
				  // Example: a 480-pixel preview height gives a 96-pixel minimum face.
				  absoluteFaceSize = (int) (height * 0.2);
				  
				  if (cascadeClassifier != null) {
				      cascadeClassifier.detectMultiScale(gray, faces, 1.1, 2, 2,
				                    new Size(absoluteFaceSize, absoluteFaceSize), new Size());
				  }
				  
				  Rect[] facesArray = faces.toArray();
				  // With no face, a null overlay goes out; the stored face box keeps its last
				  // values.
				  if (facesArray.length == 0) {
				    callback.OnFaceDetect(null);
				  } else {
					  
				    for (int i = 0; i < facesArray.length; i++) {
				      
				    	// Only an exactly single face draws an overlay and updates the box. With
				    	// two or more faces nothing is sent and the box stays as it was.
				    	if(facesArray.length == 1){
				    	
				    	// The box is kept in fields so the next snapshot can crop to it.
				    	xFace = (float) facesArray[i].tl().x;
				    	yFace = (float) facesArray[i].tl().y;
				    	widthFace = (float) (facesArray[i].br().x - facesArray[i].tl().x);
				    	heightFace = (float) (facesArray[i].br().y - facesArray[i].tl().y);
				    	
				    	Bitmap bmOverlay = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
				        Canvas tempCanvas = new Canvas(bmOverlay);
				        
				        Paint p = new Paint();
				        p.setColor(Color.WHITE);
				        p.setStrokeWidth(3);
				        
				        // Each edge gets two lines covering its outer thirds, leaving the middle
				        // third open, which draws corner brackets. Example: width 90 at x=10 draws
				        // 10–40 and 70–100.
				        tempCanvas.drawLine(xFace, yFace, xFace+widthFace/3, yFace, p);
				        tempCanvas.drawLine(xFace+2*widthFace/3, yFace, xFace+widthFace, yFace, p);
				        
				        tempCanvas.drawLine(xFace, yFace, xFace, yFace+heightFace/3, p);
				        tempCanvas.drawLine(xFace, yFace+2*heightFace/3, xFace, yFace+heightFace, p);
				        
				        tempCanvas.drawLine(xFace+widthFace, yFace, xFace+widthFace, yFace+heightFace/3, p);
				        tempCanvas.drawLine(xFace+widthFace, yFace+2*heightFace/3, xFace+widthFace, yFace+heightFace, p);
				        
				        tempCanvas.drawLine(xFace, yFace+heightFace, xFace+widthFace/3, yFace+heightFace, p);
				        tempCanvas.drawLine(xFace+2*widthFace/3, yFace+heightFace, xFace+widthFace, yFace+heightFace, p);
				        
				        callback.OnFaceDetect(bmOverlay);
				    	}
				    }
				    
				  }
				  // The frame's native buffers are freed here; the garbage collector does not see them.
				  img.release();
				  gray.release();
				  faces.release();
		    }
	        if (screenshot) {
	        	screenshot = false;

	        	
	        	ByteArrayOutputStream outstr = new ByteArrayOutputStream();
	        	android.graphics.Rect rect = new android.graphics.Rect(0, 0,width, height);
	        		
		        		// The whole NV21 frame is encoded as JPEG at quality 100 and decoded back
		        		// as RGB_565.
		        		YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
		        		yuvimage.compressToJpeg(rect, 100, outstr);
		        		
		        		options.inPreferredConfig = Bitmap.Config.RGB_565;
		        		// Camera 0 is only rotated 90 degrees; the other camera is also mirrored,
		        		// because RotateBitmap applies the mirror before the rotation.
		        		if(currentCameraId==0)
		        			cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(
			        				outstr.toByteArray(), 0, outstr.size(),options),90,false);
		        		else
		        			cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(
			        				outstr.toByteArray(), 0, outstr.size(),options),90,true);
		        		
		                if (this.getWidth() > width || this.getHeight() > height) {
		                	cam_bmp = Bitmap.createScaledBitmap(cam_bmp,this.getWidth(), this.getHeight(), false);
		                }
				
				
				// Cropping and scaling are skipped until the view has a size.
				if(this.getWidth()>0 && this.getHeight()>0) {
				
				// Before any single face was detected there is no box, and the whole frame is kept.
				if(faceDetection && widthFace > 0 && heightFace > 0) {
					
					// The face box is shifted back inside the bitmap; the right and bottom
					// edges are clamped before the left and top, so a box larger than the bitmap
					// ends up at 0 and is cut to the bitmap's size.
					if(xFace + widthFace > cam_bmp.getWidth())
						xFace = cam_bmp.getWidth() - widthFace;
					if(yFace + heightFace > cam_bmp.getHeight())
						yFace = cam_bmp.getHeight() - heightFace;	
					
					if(xFace < 0)
						xFace = 0;
					if(yFace < 0)
						yFace = 0;
					
					// Example: on a 480x640 bitmap, a box at x=400 with width 120 passes the right
					// edge (520 > 480), so x becomes 360 and the crop covers 360 to 480.
					cam_bmp = Bitmap.createBitmap(cam_bmp, (int)xFace,(int)yFace,
							(int)Math.min(widthFace, cam_bmp.getWidth()),(int)Math.min(heightFace, cam_bmp.getHeight()));
				} else
					cam_bmp = Bitmap.createScaledBitmap(cam_bmp, this.getWidth(), this.getHeight(), false);
				}
					
				if (callback != null && cam_bmp!=null) {
					callback.OnShot(cam_bmp);
				}
}
}
	
	/**
	 * Face box in view or frame pixels. It is written only by single-face detection and kept
	 * across frames and snapshots; zero width or height means no crop.
	 */
	private float xFace;
	private float yFace;
	private float widthFace;
	private float heightFace;
	

	/**
	 * preScale puts the mirror before the postRotate rotation. The returned bitmap is new, sized
	 * to the rotated bounds and filtered.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip)
	{
	      Matrix matrix = new Matrix();
	      if(flip)
	    	  matrix.preScale(-1, 1);
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
    /**
     * The preview callback is cleared before release so no frame reaches a released camera, and
     * the null lets later calls skip this camera.
     */
    public void onPause() {
 	   
        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            
            mCam = null;
        }
    }
    
    /**
     * Opens the camera but does not start the preview; that waits for the holder's surfaceCreated
     * or open(). A failed open leaves mCam null.
     */
    public void onResume() {
    	
        try {
            mCam = Camera.open(currentCameraId);
        } catch (Exception e) {

        }
    }
    
    /**
     * Reruns the surface setup for a camera opened while the surface already exists.
     */
    public void open() {
    	surfaceCreated();
    }

	/**
	 * The front-facing constant is used as the camera index, and only when more than one camera
	 * exists. It takes effect on the next open.
	 */
	public void setFrontCamera() {
		if (Camera.getNumberOfCameras() > 1) {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
	}

}
