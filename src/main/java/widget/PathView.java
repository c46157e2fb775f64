/*
 * Draws a series of values as a shaded polyline with a marker on each point, placed one stepSize
 * apart from the left edge and measured up from the bottom. setSpeeds and onSizeChanged both set
 * scale so that the largest value reaches four fifths of the height, and GraphView reads that
 * scale through getScale for its labels. speeds must be set before the first draw, since onDraw
 * reads its length.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PathView extends RelativeLayout{

	/**
	 * Stored by setSize; onDraw uses getHeight instead.
	 */
	protected int w = 0;
	protected int h = 0;
	
	/**
	 * Pixels per value unit; e.g. height 500 and largest value 8 give (500 - 100)/8 = 50.
	 */
	protected double scale;
	
	/**
	 * Largest value in speeds, never below 0.
	 */
	protected double maxHeight;
	protected double[] speeds;
	
	protected int stepSize;
	
	protected Paint pathPaint;
	protected Paint linePaint;
	protected Paint circlePaint;
	
	public PathView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		this.setWillNotDraw(false);
		
		pathPaint = new Paint();
		
		pathPaint.setColor(Color.argb(125,147,164,43));
		pathPaint.setAntiAlias(true);
		
		linePaint = new Paint();
		
		linePaint.setColor(Color.rgb(147,164,43));
		linePaint.setAntiAlias(true);
		
		linePaint.setStrokeWidth(5);
		
		circlePaint = new Paint();
		
		circlePaint.setColor(Color.rgb(191,215,48));
		circlePaint.setAntiAlias(true);
	}
	
	public PathView(Context context){
		super(context);
		
		this.setWillNotDraw(false);
		
		pathPaint = new Paint();
		
		pathPaint.setColor(Color.argb(125,147,164,43));
		pathPaint.setAntiAlias(true);
		
		linePaint = new Paint();
		
		linePaint.setColor(Color.rgb(147,164,43));
		linePaint.setAntiAlias(true);
		
		linePaint.setStrokeWidth(5);
		
		circlePaint = new Paint();
		
		circlePaint.setColor(Color.rgb(191,215,48));
		circlePaint.setAntiAlias(true);
	}
	
	public void setSize(int w, int h){
		this.h = h;
		this.w = w;
	}
	
	public void setStepSize(int stepSize){
		this.stepSize = stepSize;
	}
	
	public void setSpeeds(double[] speeds){
		maxHeight = 0;
		
		for(int i = 0; i < speeds.length; i++){
			if(speeds[i] > maxHeight)
				maxHeight = speeds[i];
		}
		
		this.speeds = speeds;
		// getHeight is 0 before layout, so onSizeChanged replaces the scale from this call once it
		// runs.
		scale = (getHeight()-(getHeight()/5))/maxHeight;
		invalidate();
	}
	
	public double getMaxHeight(){
		return maxHeight;
	}
	
	public double getScale(){
		return scale;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		scale = (h-(h/5))/maxHeight;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Origin marker, an outer ring in the line color with a smaller dot on top; both radii use
		// integer division of stepSize.
		canvas.drawCircle(0, this.getHeight(), stepSize/6, linePaint);
		canvas.drawCircle(0, this.getHeight(), stepSize/9, circlePaint);
		
		int counter = 0;
		int whileCounter = 0;
		// For non-empty data the first pass walks every index from 0, so counter reaches
		// speeds.length and the loop ends after one filled polygon; empty data draws no polygon.
		while(counter < speeds.length){
			Path path = new Path();
			
			path.moveTo(0, this.getHeight());
			
			for(int i = whileCounter*10; i < speeds.length;i++){
				counter++;
				path.lineTo(i*stepSize, this.getHeight() - (float)(scale*speeds[i]));
			}
			
			// Closes the shape down to the bottom edge under the last point, so the fill covers
			// the area under the line.
			path.lineTo((speeds.length-1)*stepSize, this.getHeight());
			
			whileCounter++;
			canvas.drawPath(path, pathPaint);
		}
		
		 // Line segments between neighbouring points, drawn over the fill with a 5 px stroke.
		 for(int i = 0; i < speeds.length-1; i++){
			 canvas.drawLine(i*stepSize, this.getHeight() - (float)(scale*speeds[i]), (i+1)*stepSize, this.getHeight() - (float)(scale*speeds[i+1]), linePaint);
		 }
		
		 // A marker on every point, in the same two-layer style as the origin.
		 for(int i = 0; i < speeds.length; i++){
			canvas.drawCircle(i*stepSize, this.getHeight() - (float)(scale*speeds[i]), stepSize/6, linePaint);
			canvas.drawCircle(i*stepSize, this.getHeight() - (float)(scale*speeds[i]), stepSize/9, circlePaint);
		 }
	}
	
}
