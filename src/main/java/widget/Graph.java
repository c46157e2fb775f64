/*
 * Plots a series of per-interval distance samples as a shaded speed-over-time chart inside
 * margins, with labelled axes, time labels and dashed guide lines. setSpeeds and onSizeChanged
 * both convert each sample with getSpeed, find the largest, and derive the horizontal pixel step
 * (scale) and the vertical pixels per speed unit (speedsScale) from the current size and margins.
 * onDraw then reads those shared fields. Because onSizeChanged repeats this work whenever speeds
 * is set, the values match the laid-out size whichever of the two runs last. With no samples,
 * onDraw draws the origin marker, the axes and the guides.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import config.AppConfig;
import config.Utils;

import java.text.NumberFormat;

public class Graph extends RelativeLayout {

	/**
	 * Seconds per sample, used by getSpeed and by the time labels; reloaded from AppConfig on
	 * every size change.
	 */
	public int timeInterval = AppConfig.TIMEINTERVAL;
	
	/**
	 * Top/bottom and left/right insets of the plot area; onSizeChanged replaces them with h/7 and
	 * w/10, so these defaults apply only before the first layout.
	 */
	public float marginHeight = 100;
	public float marginWidth = 100;
	
	/**
	 * Largest converted speed in speeds, not the largest raw sample; stays 0 when no sample is
	 * positive.
	 */
	protected double maxSpeed = 0;
	
	/**
	 * Raw per-interval samples; null until setSpeeds, and onDraw branches on that.
	 */
	public double[] speeds;
	
	/**
	 * Pixels between neighbouring samples along x; 0 with fewer than two samples, so every point
	 * then sits on the y-axis.
	 */
	public float scale;
	/**
	 * Pixels per speed unit along y, chosen so maxSpeed reaches the top margin; 0 when maxSpeed is
	 * 0.
	 */
	public float speedsScale;
	
	protected Context context;
	
	protected Paint border;
	protected Paint textPaint;
	protected Paint linePaint;
	protected Paint circlePaint;
	protected Paint pathPaint;
	/**
	 * Dashed stroke, 10 px on and 20 px off, for the guide lines at full and half maxSpeed.
	 */
	protected Paint fgPaintSel;
	
	/**
	 * Axis value formatter with up to two fraction digits and the default locale's separators.
	 */
	public NumberFormat format;
	
	/**
	 * Builds the same paints as the attribute constructor, but leaves border and text at the
	 * default Paint color and gives the border a 3 px stroke.
	 */
	public Graph(Context context){
		super(context);
		// A ViewGroup skips onDraw unless this flag is cleared, so without it nothing here would
		// be painted.
		setWillNotDraw(false);
		this.context = context;
		fgPaintSel = new Paint();
		fgPaintSel.setColor(Color.parseColor("#799999"));
		fgPaintSel.setStyle(Paint.Style.STROKE);
        fgPaintSel.setPathEffect(new DashPathEffect(new float[]{10,20},0));
        
        format=NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        
        pathPaint = new Paint();
        pathPaint.setColor(Color.argb(125,147,164,43));
        pathPaint.setAntiAlias(true);
        
        border = new Paint();
        border.setAntiAlias(true);
        border.setStrokeWidth(3);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        
        linePaint = new Paint();
        linePaint.setColor(Color.rgb(147,164,43));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        
        circlePaint = new Paint();
        circlePaint.setColor(Color.rgb(191,215,48));
        circlePaint.setAntiAlias(true);
        
	}
	
	/**
	 * Used when inflating from layout XML; unlike the other constructor it colors the border and
	 * text gray and gives the border a 2 px stroke.
	 */
	public Graph(Context context, AttributeSet attrs){
		super(context, attrs);
		setWillNotDraw(false);
		this.context = context;
		
		fgPaintSel = new Paint();
		fgPaintSel.setStyle(Paint.Style.STROKE);
		fgPaintSel.setColor(Color.parseColor("#799999"));
        fgPaintSel.setPathEffect(new DashPathEffect(new float[]{10,20},0));
        
        format=NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        
        pathPaint = new Paint();
        pathPaint.setColor(Color.argb(125,147,164,43));
        pathPaint.setAntiAlias(true);
        
        border = new Paint();
        border.setAntiAlias(true);
        border.setColor(Color.parseColor("#999999"));
        border.setStrokeWidth(2);
        
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setAntiAlias(true);
        
        linePaint = new Paint();
        linePaint.setColor(Color.rgb(147,164,43));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        
        circlePaint = new Paint();
        circlePaint.setColor(Color.rgb(191,215,48));
        circlePaint.setAntiAlias(true);
        
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: w 1000 and h 700 give marginWidth 100, marginHeight 100 and a text size of
		// about 33.3.
		marginWidth = w/10f;
		marginHeight = h/7f;
		
		timeInterval = AppConfig.TIMEINTERVAL;
		
		textPaint.setTextSize(marginWidth/3);
		
		 // Provisional step used when no samples are set; it is replaced below when they are.
		 scale = w/10;
		
		 if(speeds != null){
			 maxSpeed = 0;
			 
				for(int i = 0; i < speeds.length; i++){
					if(maxSpeed < getSpeed(speeds[i]))
						maxSpeed = getSpeed(speeds[i]);
				}
				
				// Spreads the samples across the plot width, with the first on the y-axis and the
				// last at the right margin; e.g. width 1000, margin 100 and 11 samples give 800/10
				// = 80 px.
				scale = speeds.length > 1 ? (getWidth() - marginWidth*2)/(speeds.length - 1) : 0;
				// Fits the highest speed to the plot height; e.g. height 700, margin 100 and
				// maxSpeed 20 give 500/20 = 25 px per unit.
				speedsScale = maxSpeed > 0 ? (getHeight() - marginHeight*2)/(float)maxSpeed : 0;
		 }
		 
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 
		// The unit label follows the same setting getSpeed uses to pick its conversion factor.
		if(Utils.isMetrics(context)){
			canvas.drawText("Units: kph", getWidth()/3, marginHeight/2, textPaint);
        }
        else{
        	canvas.drawText("Units: mph", getWidth()/3, marginHeight/2, textPaint);
        }
        
        // Default marker radius, a fifteenth of the plot width; it also sizes the origin marker
        // when there are no samples.
        float circleRadius = (getWidth() - (2*marginWidth))/15;
        
        if(speeds != null){
        	
        	// Elapsed time at the middle sample, labelled under the centre tick; e.g. 11 samples
        	// at 30 s give 10*30/2 = 150 s, shown as "02:30". When the product is odd, integer
        	// division drops the half second.
        	int time = ((speeds.length)-1)*timeInterval/2;
        	
        	int hours = time/3600;
        	int mins = (time/60)%60;
        	int seconds = time%60;
        	String hoursString;
        	
        	if(hours < 10)
        		hoursString = "0" + hours;
        	else
        		hoursString = "" + hours;
        	
        	String minsString;
        	
        	if(mins < 10)
        		minsString = "0" + mins;
        	else
        		minsString = "" + mins;
        	
        	String secondsString;
        	
        	
        	if(seconds < 10)
        		secondsString = "0" + seconds;
        	else
        		secondsString = "" + seconds;
        	
        	String text;
        	
        	// Hours appear only when non-zero, so shorter runs read mm:ss.
        	if(hours != 0)
        		text = hoursString + ":" + minsString + ":" + secondsString;
        	else
        		text = minsString + ":" + secondsString;
        	
        	float textSize = textPaint.measureText(text, 0, text.length());
        	
        	// Centred horizontally on the view and vertically within the bottom margin.
        	canvas.drawText(text, (getWidth()/2) - (textSize/2), getHeight() - (marginHeight/2) + (textPaint.getTextSize()/2), textPaint);
        	
        	// Total elapsed time at the last sample, labelled under the right-end tick; e.g. 10*30
        	// = 300 s gives "05:00".
        	time = (speeds.length-1)*timeInterval;
        	
        	hours = time/3600;
        	mins = (time/60)%60;
        	seconds = time%60;
        	
        	if(hours < 10)
        		hoursString = "0" + hours;
        	else
        		hoursString = "" + hours;
        	
        	
        	if(mins < 10)
        		minsString = "0" + mins;
        	else
        		minsString = "" + mins;
        	
        	if(seconds < 10)
        		secondsString = "0" + seconds;
        	else
        		secondsString = "" + seconds;
        	
        	if(hours != 0)
        		text = hoursString + ":" + minsString + ":" + secondsString;
        	else
        		text = minsString + ":" + secondsString;
        	
        	textSize = textPaint.measureText(text, 0, text.length());
        	
        	canvas.drawText(text, getWidth()-marginWidth - (textSize/2), getHeight() - (marginHeight/2) + (textPaint.getTextSize()/2), textPaint);
        	
        	// The width of the maxSpeed label places all three y labels, so they share one left
        	// edge.
        	float width = textPaint.measureText(format.format(maxSpeed), 0, format.format(maxSpeed).length());
        	
	        // Tick on the y-axis at half of maxSpeed, level with the dashed guide drawn later.
	        canvas.drawLine(marginWidth - marginWidth/10, getHeight() - marginHeight - (float)maxSpeed*speedsScale/2, marginWidth + marginWidth/10, getHeight() - marginHeight - ((float)maxSpeed*speedsScale/2), border);
	        // The max label sits at marginHeight, the top of the plot area, which is where
	        // speedsScale puts maxSpeed.
	        canvas.drawText(format.format(maxSpeed), marginWidth/2 - width/2, (marginHeight) + (textPaint.getTextSize()/2), textPaint);
	        
	        canvas.drawLine(marginWidth - marginWidth/10, getHeight() - marginHeight - ((float)(speedsScale * maxSpeed)), marginWidth + marginWidth/10, getHeight() - marginHeight - ((float)(speedsScale * maxSpeed)), border);
	        // The half label sits at mid-height, halfway between the two margins because both
	        // insets are equal.
	        canvas.drawText(format.format(maxSpeed/2), marginWidth/2 - width/2, (getHeight()/2) + (textPaint.getTextSize()/2), textPaint);
	        
	        canvas.drawText(format.format(0), marginWidth/2 - width/2, (getHeight()-marginHeight) + (textPaint.getTextSize()/2), textPaint);    
	        
	        // Polygon from the origin through every sample and back down to the baseline at the
	        // last x, filled with the translucent pathPaint to shade the area under the curve.
	        Path path = new Path();
	        
	        path.moveTo(marginWidth, getHeight()-marginHeight);
	        for(int i = 0; i < speeds.length; i++){
	        	path.lineTo(marginWidth + (i*scale), getHeight()-marginHeight - (speedsScale * (getSpeed(speeds[i]))));
	        }
	        
	        path.lineTo(marginWidth + ((speeds.length-1)*scale), getHeight()-marginHeight);
	        
	        canvas.drawPath(path, pathPaint);
	        
	        // Outline segments joining neighbouring samples, drawn over the shaded area.
	        for(int i = 0; i < speeds.length - 1; i++){
	       	 canvas.drawLine(marginWidth + (i*scale), getHeight()-marginHeight - (speedsScale * (getSpeed(speeds[i]))), marginWidth + ((i+1)*scale), getHeight()-marginHeight - (speedsScale * getSpeed(speeds[i+1])), linePaint);
	        }
	        // Marker size follows the sample spacing; with seven or fewer samples the fixed
	        // plot-width/15 radius is used instead.
	        circleRadius = scale/2;
	        if(speeds.length <= 7)
	        	 	circleRadius = (getWidth() - (2*marginWidth))/15;
	        // Sample markers, an outer ring in the line color with an inner dot, are drawn only
	        // for fewer than 40 samples; denser series show just the line.
	        if(speeds.length < 40){
		        for(int i = 0; i < speeds.length ; i++){
		        	canvas.drawCircle(marginWidth + (i*scale), getHeight()-marginHeight - (speedsScale * (getSpeed(speeds[i]))), circleRadius/3, linePaint);
		        	canvas.drawCircle(marginWidth + (i*scale), getHeight()-marginHeight - (speedsScale * (getSpeed(speeds[i]))), circleRadius/5, circlePaint);
		        }
	        }
	        
	        canvas.drawCircle(marginWidth, getHeight()-marginHeight, circleRadius/3, linePaint);
	        canvas.drawCircle(marginWidth, getHeight()-marginHeight, circleRadius/5, circlePaint);
	        
	        // Ticks at the x-axis centre and right end, under the two time labels; the centre
	        // equals the middle sample's x because the margins are symmetric.
	        canvas.drawLine(getWidth()/2, getHeight() - marginHeight - (marginWidth/10), getWidth()/2, getHeight()-marginHeight + (marginWidth/10), border);
	        canvas.drawLine(getWidth()-marginWidth, getHeight() - marginHeight - (marginWidth/10), getWidth()-marginWidth, getHeight()-marginHeight + (marginWidth/10), border);
        }
        else{

        	canvas.drawCircle(marginWidth, getHeight()-marginHeight, circleRadius/3, linePaint);
	        canvas.drawCircle(marginWidth, getHeight()-marginHeight, circleRadius/5, circlePaint);
        }
        
        
        // Axes: y from the top margin down to the baseline, and x along the baseline.
        canvas.drawLine(marginWidth, marginHeight, marginWidth, getHeight() - marginHeight, border);
        canvas.drawLine(marginWidth, getHeight() - marginHeight, getWidth() - marginWidth, getHeight() - marginHeight, border);
        
        
        Path dahsPath = new Path();
        
        // Guides at maxSpeed and at half of it run across the plot, shifted right by half the text
        // size.
        dahsPath.moveTo(marginWidth + textPaint.getTextSize()/2, getHeight() - marginHeight - ((float)(speedsScale * maxSpeed)));
        dahsPath.lineTo(getWidth() - marginWidth + textPaint.getTextSize()/2, getHeight() - marginHeight - ((float)(speedsScale * maxSpeed)));
        
        canvas.drawPath(dahsPath, fgPaintSel);
        
        dahsPath.reset();
        
        dahsPath.moveTo(marginWidth + textPaint.getTextSize()/2, getHeight() - marginHeight - ((float)maxSpeed*speedsScale/2));
        dahsPath.lineTo(getWidth() - marginWidth + textPaint.getTextSize()/2, getHeight() - marginHeight - ((float)maxSpeed*speedsScale/2));
        
        canvas.drawPath(dahsPath, fgPaintSel);
	}
	
	/**
	 * Stores the samples, recomputes maxSpeed and both scales from the current size and margins,
	 * then requests a redraw. The array must not be null. Before layout the sizes read here are 0,
	 * and onSizeChanged recomputes both scales once the real size is known.
	 */
	public void setSpeeds(double[] speeds){
		this.speeds = speeds;
		
		maxSpeed = 0;
		
		for(int i = 0; i < speeds.length; i++){
			if(maxSpeed < getSpeed(speeds[i]))
				maxSpeed = getSpeed(speeds[i]);
		}
		
		this.scale = speeds.length > 1 ? (getWidth() - marginWidth*2)/(speeds.length - 1) : 0;
		speedsScale = maxSpeed > 0 ? (getHeight() - marginHeight*2)/(float)maxSpeed : 0;
		
		invalidate();
	}
	
	/**
	 * Divides a sample by timeInterval to get a per-second rate, then multiplies by 3.6 (m/s to
	 * km/h) or 2.23693629 (m/s to mph) according to the metric setting; e.g. 150 over 30 s is 5
	 * per second, which gives 18 kph or about 11.2 mph.
	 */
	public float getSpeed(double distance){
		float speed;
		
		if(Utils.isMetrics(context)){
			speed = (float) (((distance) / (float)timeInterval) * 3.6f);
		}
		else{
			speed = (float) (((distance) / (float)timeInterval) * 2.23693629f);
		}
		
		return speed;
	}
	
}
