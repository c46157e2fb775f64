/*
 * Lays out a horizontally scrolling chart, a PathView inside a HorizontalScrollView inset by a
 * margin, with gray grid lines and value labels drawn behind it. onSizeChanged derives stepSize
 * and margin from the height, then sizes the PathView to one step per sample so that longer series
 * scroll. setSpeeds must run before the first size change, because onSizeChanged reads
 * speeds.length.
 */
package widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.cytelix.pedometer.free.R;

import java.text.DecimalFormat;

public class GraphView extends RelativeLayout{

	/**
	 * Labels get at most two decimals and no grouping.
	 */
	protected DecimalFormat df;
	
	protected double[] speeds;
	protected PathView pathView;
	
	protected int margin;
	
	protected int h;
	protected int w;
	
	protected double scale;
	
	protected int stepSize;
	
	protected HorizontalScrollView scroll;
	
	protected Paint borderPaint;
	protected Paint textPaint;

	
	public GraphView(Context context, AttributeSet attrs){
		super(context, attrs);
		h=0;
		w=0;
		
		// Needed so onDraw runs for this ViewGroup.
		this.setWillNotDraw(false);
		
		df = new DecimalFormat("#####.##");
		scroll = new HorizontalScrollView(context);
		
		pathView = new PathView(context);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		// Initial insets, replaced by the square margin on the first setSpeeds or size change.
		param.setMargins(100, 1, 200, 50);
		
		scroll.setLayoutParams(param);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		pathView.setLayoutParams(params);
		
		scroll.addView(pathView);
		
		this.addView(scroll);
		
		textPaint = new Paint();
		borderPaint = new Paint();
		
		borderPaint.setColor(getResources().getColor(R.color.text_gray));
		borderPaint.setStrokeWidth(3);
		textPaint.setColor(getResources().getColor(R.color.text_gray));
		textPaint.setAntiAlias(true);
	}
	
	public void setSpeeds(double[] speeds){
		this.speeds = speeds;
		pathView.setSpeeds(speeds);
		
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		param.setMargins(margin, margin, margin, margin);
		
		scroll.setLayoutParams(param);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		// One stepSize of width per sample; stepSize stays 0 until the first size change, so an
		// earlier call makes the PathView zero pixels wide.
		params.width=speeds.length*stepSize;
		
		pathView.setLayoutParams(params);
		
		pathView.setStepSize(stepSize);
		
		// The relayout is posted to the current thread's looper, so it runs after this call
		// returns rather than inside it.
		Handler handler = new Handler();
		handler.post(new Runnable(){

			@Override
			public void run() {
				requestLayout();
			}
			
		});
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.h = h;
		this.w = w;
		
		// Example: h 500 gives stepSize 100 and, on a screen that is not small, a margin of 100
		// and a text size of 20.
		stepSize = h/5;
		
		if((this.getResources().getConfiguration().screenLayout &
		            Configuration.SCREENLAYOUT_SIZE_MASK) ==
		                Configuration.SCREENLAYOUT_SIZE_SMALL){
			margin = h/10;
		}
		else
			margin = h/5;
		
		textPaint.setTextSize(margin/5);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		param.setMargins(margin, margin, margin, margin);
		
		scroll.setLayoutParams(param);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		params.width=speeds.length*stepSize;
		
		pathView.setLayoutParams(params);
		
		pathView.setStepSize(stepSize);
		
		Handler handler = new Handler();
		handler.post(new Runnable(){

			@Override
			public void run() {
				requestLayout();
			}
			
		});
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * The next onSizeChanged overwrites this, recomputing stepSize from the height.
	 */
	public void setStepSize(int stepSize){
		this.stepSize = stepSize;
	}
	
	/**
	 * The next size change likewise overwrites this.
	 */
	public void setMargin(int margin){
		this.margin = margin;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void setPath(byte[] speeds){
	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Walks up from the bottom margin one stepSize at a time; with h 500 and margin 100, lines
		// fall at y 400, 300, 200 and 100.
		for(int i = h - margin; i >= margin ; i-=stepSize){
			canvas.drawLine(margin, i, w-margin, i, borderPaint);
			// Turns the pixel rise above the bottom line into a data value through the PathView's
			// scale, then divides by 60 and multiplies by the m/s-to-mph factor.
			canvas.drawText(
					"" + df.format(((h-margin)-i)/pathView.getScale()/60*2.236936330795288),
					margin/3, i, textPaint);
		}
		
	}
	
}
