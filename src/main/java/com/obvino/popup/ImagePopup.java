/*
 * Shows a book cover full screen in a popup where it can be panned and pinch-zoomed. It rotates
 * the bitmap a quarter turn when the accelerometer suggests the device has turned sideways, and a
 * save tap saves and shares the unrotated image. Callers set the source and tip text, then call
 * show, which loads the cover and registers the accelerometer; dismiss unregisters it. A cached
 * cover is used directly; otherwise a fallback or placeholder is shown while ImageLoader fetches
 * the cover and calls onImageLoaded, which reruns loadCover. Touch and sensor handlers share
 * imageMatrix, bitmap, its size and minScale, and refit the image whenever the bitmap changes.
 */
package com.obvino.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.GlobalVar;
import com.obvino.util.CoverKeyUtil;
import com.obvino.util.ImageLoader;
import com.obvino.util.ShareHelper;
import com.obvino.util.SignUtil;
import com.obvino.util.StringUtil;
import com.obvino.util.ToastUtils;

import java.io.File;

import jb.activity.mbook.R;

public class ImagePopup extends PopupWindow implements SensorEventListener,View.OnClickListener,View.OnTouchListener,
ImageLoader.ImageLoadListener{

	private Context context;
    /**
     * Largest finger travel in pixels for a quick release to still count as a tap that closes the
     * popup.
     */
    private final float touchSlop = 10;
	//相关信息
	private String coverKey;
	/**
	 * Key of a secondary cached image, shown while the cover for coverKey is being fetched.
	 */
	private String fallbackKey;
	private Bitmap bitmap;
	/**
	 * Bitmap as loaded, before any sensor rotation; the save button writes this one, and the
	 * placeholder path does not set it.
	 */
	private Bitmap originalBitmap;
	
	//视图相关
	private View contentView;
	private ImageView imageView;
	private RelativeLayout tipLayout;
	private TextView tipView;
	private View saveButton;
	
	private ProgressBar progressBar;
	
	/**
	 * Size of the bitmap currently shown, rotated or not; getFitScale and fitImage read it.
	 */
	private int bitmapWidth;
	private int bitmapHeight;
	
	//触屏移动相关
	private PointF downPoint = new PointF();
	private PointF pinchMidPoint = new PointF();
	/**
	 * Distance of the latest move from downPoint; reset to 0 on each press.
	 */
	private float moveDistance;
	/**
	 * Drag pans the image only once zoomed; pinch scales it about pinchMidPoint.
	 */
	private final int modeNone = 0;
	private final int modeDrag = 1;
	private final int modePinch = 2;
	private int touchMode = modeNone;
	/**
	 * imageMatrix is applied to the ImageView; savedMatrix snapshots it at each gesture start so
	 * moves and pinches are applied relative to that start instead of piling up per event.
	 */
	private Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * Fit-to-screen scale, recomputed whenever the bitmap changes; pinching below it snaps back to
	 * it.
	 */
	private float minScale = 1f;
	/**
	 * A pinch that goes past this scale reverts to savedMatrix.
	 */
	private float maxScale = 10f;
	private float currentScale = 1f;
	private float scaleFactor;
	private float startSpacing;
	/**
	 * Minimum finger spacing in pixels for a pinch to start or update, which also keeps the scale
	 * ratio away from tiny divisors.
	 */
	private final float pinchThreshold = 10f;	
	/**
	 * Set by refreshMatrix after a pinch that ends at or above minScale; drag pans only while it
	 * is true.
	 */
	private boolean zoomed = false;
	
	//显示相关
	private int screenWidth;
	private int screenHeight;
	private String tipText = "";
	
	//传感器相关
	private SensorManager sensorManager;
	/**
	 * Orientation codes matching Display rotation values; orientation holds the one the bitmap is
	 * currently turned to.
	 */
	private final int rotation0 = 0;
	private final int rotation90 = 1;
	private final int rotation270 = 3;
	private int orientation = rotation0;
	/**
	 * Sensor readings are handled at most once per 500 ms using these timestamps.
	 */
	private long lastSensorTime = 0;
	private long currentSensorTime = 0;
	/**
	 * Z acceleration of the previous handled reading; a jump of more than 2 from it skips the
	 * reading.
	 */
	private float lastAccelZ = 0;
	
	
	public ImagePopup(Context context){
		super(context);
		this.context = context;
		
		Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		//加速度传感器
		sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
		contentView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mb_ggplug_image_popup, null);
		progressBar = (ProgressBar)contentView.findViewById(R.id.pb_bar);
		saveButton = contentView.findViewById(R.id.img_save);
		saveButton.setOnClickListener(this);
		tipView  = (TextView)contentView.findViewById(R.id.img_text);
		tipLayout = (RelativeLayout)contentView.findViewById(R.id.imgt);
	}

	/**
	 * Both cache keys come from one source string; call this before show, since loadCover reads
	 * them.
	 */
	public void setImageSource(String source){
		fallbackKey = CoverKeyUtil.getFallbackKey(source);
		coverKey = CoverKeyUtil.getCoverKey(source);
	}

	//图片建议文字
	public void setTipText(String tipText){
		// Text that looks like an image file name (.jpg or .png, any case) is dropped, e.g.
		// "Cover.JPG" gives an empty tip.
		String noUseKey = tipText.toLowerCase();
		if (noUseKey.contains(".jpg") || noUseKey.contains(".png")) {
			this.tipText = "";
		} else this.tipText = tipText;
	}
	
	public void show(){
		
		// The cover is loaded and fitted before the popup appears.
		loadCover();
		//注册传感器
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		tipView.setText(tipText);
		
		setContentView(contentView);
		setWidth(screenWidth);
		setHeight(screenHeight);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets the outside-touchable popup react to touches outside it.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.popupWindowAnimation);
		showAtLocation((View) ((Activity)context).findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * The accelerometer is unregistered before closing so no sensor events reach a closed popup.
	 */
	@Override
	public void dismiss() {
		//注销传感器
		sensorManager.unregisterListener(this);
		super.dismiss();
	}
	
	//触摸放大图片
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking strips the pointer index bits so multi-touch actions match the cases below.
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			// A press starts a drag from the current matrix and pauses the accelerometer so the
			// image is not rotated mid-gesture.
			savedMatrix.set(imageMatrix);
			downPoint.set(event.getX(), event.getY());
			moveDistance = 0;
			touchMode = modeDrag;
			//注销传感器
			sensorManager.unregisterListener(this);
			break;	
		case MotionEvent.ACTION_POINTER_DOWN:
			startSpacing = spacing(event);
			if(startSpacing > pinchThreshold){
				savedMatrix.set(imageMatrix);
				midPoint(event);
				touchMode = modePinch;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, dragging resumes and downPoint moves to the finger
			// that stays, so the next move does not jump; if pointer 0 lifted, pointer 1 is the
			// one left.
			savedMatrix.set(imageMatrix);
			touchMode = modeDrag;
			int id = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if(event.getPointerCount() > 1){
				if(id == 0){
					downPoint.set(event.getX(1), event.getY(1));
				}
				else{
					downPoint.set(event.getX(), event.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
				//点击图片消失
				if (event.getEventTime() - event.getDownTime() < 110 && moveDistance <= touchSlop) {
					this.dismiss();
				} else {
					//注册传感器
					sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
				}
			break;
		case MotionEvent.ACTION_MOVE:
			moveDistance = distance(event.getX(),event.getY(),downPoint.x,downPoint.y);
			applyMove(event);
			break;
		}
		//设置图片的Matrix，用来实现改变图像大小、移动等
		view.setImageMatrix(imageMatrix);
		//由于有翻转效果，进行适应调整
		refreshMatrix();
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}
	
	private void loadCover(){
		
		// The touch listener is attached only when the cover itself is cached; a fallback or
		// placeholder image cannot be zoomed.
		imageView = (ImageView)contentView.findViewById(R.id.imgv);
		
		bitmap = ImageLoader.getInstance().loadFromFile(GlobalVar.bookCoverPath, coverKey);
		
		if(null == bitmap){
			// Requests the cover asynchronously with this popup as listener; meanwhile the
			// fallback, or failing that the placeholder drawable, is shown with the progress bar.
			ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, coverKey, this, false, true);
			bitmap = ImageLoader.getInstance().loadFromFile(GlobalVar.bookCoverPath, fallbackKey);
			if (null == bitmap) {
				bitmap = ((BitmapDrawable)context.getResources().
						getDrawable(R.drawable.mb_favorites_nopicture_icon)).getBitmap();
			} else originalBitmap = bitmap;
			progressBar.setVisibility(View.VISIBLE);
		} else {
			//保存原始图片（防止拿出的是旋转过的图）
			originalBitmap = bitmap;
			imageView.setOnTouchListener(this);
		}
		
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		imageView.setImageBitmap(bitmap);
		
		// The image starts at the fit scale and fitImage then centres it.
		minScale = getFitScale();
		imageMatrix.setScale(minScale, minScale);
		fitImage();
		imageView.setImageMatrix(imageMatrix);
	}
	
	//触屏移动
	private void applyMove(MotionEvent event) {
		// A pinch rescales savedMatrix by current over starting spacing, e.g. 300 px now over 150
		// px at start gives 2x about the midpoint.
		switch(touchMode){
		case modeDrag:
			if(zoomed){
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
			}
			break;
		case modePinch:
			float tempDistance = spacing(event);
			if(tempDistance > pinchThreshold){
				imageMatrix.set(savedMatrix);
				scaleFactor = tempDistance / startSpacing;
				//缩放比例相对于初始时刻的比例
				imageMatrix.postScale(scaleFactor, scaleFactor, pinchMidPoint.x, pinchMidPoint.y);
			}
		}
	}
	
	//多点触碰两个点之间的距离
	private float spacing(MotionEvent event){
		// Reads pointers 0 and 1, so it is called only while two fingers are down.
		float x  = event.getX(0) - event.getX(1);
		float y  = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}
	
	//移动距离计算
	private float distance(float x1 ,float y1,float x2,float y2){
		float x = Math.abs(x1 - x2);
		float y = Math.abs(y1 - y2);
		return (float)Math.sqrt(x * x + y * y);
	}
	
	//记录两个触点的中间点位置
	private void midPoint(MotionEvent event){
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		pinchMidPoint.set(x / 2, y / 2);
	}
	
	private void fitImage() {
		// Maps the bitmap bounds through imageMatrix, then centres a side smaller than the screen
		// and pulls a larger side so no gap shows at either edge. E.g. screen width 1080, mapped
		// width 800 at left 0: x = 540 - 400 - 0 = 140.
		float x = 0, y = 0;
		final RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);
		imageMatrix.mapRect(rect);
		final float height = rect.height();
		final float width = rect.width();
		if (width < screenWidth) {
			x = screenWidth / 2 - width / 2 - rect.left;
		} else if (rect.left > 0) {
			x = -rect.left;
		} else if (rect.right < screenWidth) {
			x = screenWidth - rect.right;
		}
		if (height < screenHeight) {
			y = screenHeight / 2 - height / 2 - rect.top;
		} else if (rect.top > 0) {
			y = -rect.top;
		} else if (rect.bottom < screenHeight) {
			y = screenHeight - rect.bottom;
		}
		imageMatrix.postTranslate(x, y);
	}

	private void refreshMatrix(){
		// Limits apply only after a pinch: below minScale the matrix resets to the fit scale and
		// zoomed clears; above maxScale it reverts to the gesture start. fitImage then runs for
		// every touch event.
		currentScale = getScale();
        if(touchMode == modePinch){
            if(currentScale < minScale){
                imageMatrix.setScale(minScale, minScale);
                zoomed = false;
            }else {
            	zoomed = true;
            }
            if(currentScale > maxScale){
                imageMatrix.set(savedMatrix);
            }
        }
        fitImage();
	}
	
	private float getScale() {
		// The x scale entry is the zoom because imageMatrix only ever gets uniform scales and
		// translations.
		final float[] values = new float[9];
		imageMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private float getFitScale() {
		// Picks the smaller ratio so the whole image fits: screen 1080x1920 and bitmap 600x800
		// give 1.8 and 2.4, so 1.8.
		float scaleWidth = (float) screenWidth / bitmapWidth;
		float scaleHeight = (float) screenHeight / bitmapHeight;
		if (scaleWidth < scaleHeight) { //SCALE_TO_FIT_CENTER:screen center
            return scaleWidth;
        } else {
			return scaleHeight;
        } 
	}
	
	//旋转角度计算
	private int computeRotation(double x, double y) {
        // Angle in degrees of (x, y) from the y axis: acos of y over length, mirrored past 180 for
        // negative x, minus the display rotation in quarter turns. Clamping keeps acos in range
        // against rounding. E.g. (0, 9.8) gives 0 and (9.8, 0) gives 90 at rotation 0; (0, 0)
        // yields NaN, which casts to 0.
        double result = y / Math.sqrt(x * x + y * y);
        if (result > 1.0) result = 1.0;
        else if (result < -1.0) result = -1.0;
        result = Math.acos(result);
        if (x < 0)  result = Math.PI * 2 - result;
        //SCREEN: portrait:0, landscape left:1, landscape right:3
        result -= ((Activity)context).getWindowManager().getDefaultDisplay().getRotation() * Math.PI / 2;
        return (int)(result * 180 / Math.PI);
	}
	
	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		// A null result shows a failure toast and leaves the current image. Otherwise, on the UI
		// thread, orientation resets to upright for the unrotated bitmap and loadCover reloads the
		// cover by coverKey and refits it.
		progressBar.setVisibility(View.GONE);
		if(bitmap == null){
			ToastUtils.showToast(context, context.getString(R.string.imagepopup_1) , Toast.LENGTH_LONG);
		} else {
			((Activity)context).runOnUiThread(
				new Runnable(){
					@Override
					public void run() {
						ImagePopup.this.bitmap = bitmap;
						originalBitmap = bitmap;
						orientation = rotation0;
						tipLayout.setVisibility(View.VISIBLE);
						loadCover();
					}
				}
			);
		}
	}

	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) return;
		
		currentSensorTime = System.currentTimeMillis();
		//依据时间间隔进行切换
		if ((currentSensorTime - lastSensorTime) > 500) {
			lastSensorTime = currentSensorTime;
			//方式一：获取xyz三轴分量
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			
			// Skips readings with z between 9.7 and 9.9, about gravity alone with the device lying
			// nearly flat, or with z jumping more than 2 since the last reading.
			if (z > 9.7 && z < 9.9 || Math.abs(lastAccelZ - z) > 2 ) {
				lastAccelZ = z;
				return;
			}
			lastAccelZ = z;
			int rotation = orientation; 
			int tempRotation = rotation90;
			
			//y分量粗略测角
			int yRotation = computeRotation(y, z);
	
			//方式1、x、z分量加速反应测角
			int xRotation = computeRotation(x, z);
			// Past 30 degrees either side on the x/z angle, the x/y angle picks by band: 0 to 25
			// upright, 75 to 115 code 1, 155 to 190 upside down and ignored, 245 to 295 code 3,
			// anything else upright. Otherwise a y/z angle from 35 to 225 means upright, else the
			// orientation is kept.
			if (xRotation > 30 && xRotation < 330) {
				//方式2、两分量利用x、y测角
				int lastCheck = computeRotation(x, y);
				if (lastCheck >= 0 && lastCheck <= 25) {
					tempRotation = rotation0;
				} else if (lastCheck >= 75 && lastCheck <= 115) {
					//保持rotation90
				} else if (lastCheck >= 155 && lastCheck <= 190) {
					//180度 -> 不处理
					return;
				} else if (lastCheck >= 245 && lastCheck <= 295) {
					tempRotation = rotation270;
				} else tempRotation = rotation0;
			} else if (yRotation > 35 && yRotation < 225) {
				tempRotation = rotation0;
			} else tempRotation = rotation;
			
			if (tempRotation == rotation) return;
			rotation = tempRotation;
			// The bitmap turns by the difference from the current orientation: 1 to 3 gives 2, a
			// 180-degree turn; 3 to 0 gives -3, i.e. -270 degrees.
			int deltaY = rotation - orientation;
			orientation = rotation;
			
			//旋转图片
			Matrix matrix = new Matrix();
			matrix.postRotate(90 * deltaY);
			// Each change rotates the already-rotated bitmap while originalBitmap keeps the
			// unrotated one; the bounds and fit scale are recomputed and the matrix is reset to
			// fit.
			bitmap = Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			imageView.setImageBitmap(bitmap);
			
			minScale = getFitScale();
			imageMatrix.setScale(minScale, minScale);
			fitImage();
			imageView.setImageMatrix(imageMatrix);
			
			// The tip shows only when upright.
			if (rotation == rotation0) {
				tipLayout.setVisibility(View.VISIBLE);
			} else tipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	//点击保存图片
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.img_save:
		    	// Writes originalBitmap as JPEG under ObviNo/picture on external storage, named by
		    	// the signed coverKey; on success it shows the path and opens sharing, otherwise a
		    	// failure toast.
		    	String file = Environment.getExternalStorageDirectory()
						+ "/ObviNo/picture/";
				File filePath = new File(file);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				file += SignUtil.getInstance().sign(coverKey) + ".jpg";
				if (null != originalBitmap && StringUtil.saveBitmap(originalBitmap, file)) {
					ToastUtils.showLongToast(context, context.getString(R.string.imagepopup_2)  + "\n\r" 
							+ context.getString(R.string.imagepopup_3) + file);
					ShareHelper share = new ShareHelper(context);
					share.setFilePath(file);
					share.setMimeType("image/jpeg");
					share.start();
				} else ToastUtils.showLongToastResource(context, R.string.tips_save_fail);
		}
	}

	@Override
	public boolean isCancelled() {
		// ImageLoader listener method; this popup never reports itself cancelled.
		return false;
	}
}
