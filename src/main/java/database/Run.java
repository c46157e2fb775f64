/*
 * Holds one recorded run (steps, per-interval speeds, duration, date, row id) and converts speed
 * arrays to and from the JSON text stored in the speeds column. The data source builds it from a
 * database row through the setters.
 */
package database;

import config.AppConfig;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Run {
	private double speeds[];
	private int steps;
	private long duration;
	private int _id;
	private Date date;
    
    public static final String _ID = "_id";
    public static final String STEPS = "steps";
    public static final String SPEEDS = "speeds";
    public static final String DURATION = "duration";
    public static final String DATE = "date";
	
	/**
	 * The id stays 0 here; only the five-argument constructor or set_id assigns a row id.
	 */
	public Run(int steps, double []speeds, long duration, Date date){
		this.steps = steps;
		this.speeds = speeds;
		this.duration = duration;
		this.date = date;
		
		
	}
	
	public Run(int _id, int steps, double[] speeds, long duration, Date date) {
		this(steps, speeds, duration, date);
		this._id = _id;
	}
	
	/**
	 * Starts with speeds {0} and the current time, so getMph and getDate work before any setter
	 * runs.
	 */
	public Run(){
		speeds = new double[1];
		this.speeds[0] = 0;
		this.date = new Date();
		this.steps = 0;
		this.duration = 0;
	}
	
	

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public double[] getSpeeds() {
		return speeds;
	}

	public void setSpeeds(double[] speeds) {
		this.speeds = speeds;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	/**
	 * A stored time of 0 is replaced by the current time, and the replacement is kept in the
	 * field.
	 */
	public Date getDate() {
		if(date.getTime() == 0){
			date = new Date();
		}
		
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setDate(long date) {
		this.date = new Date(date);
	}


	/**
	 * Averages the speeds and scales by 60: {1, 2, 3} sums to 6, giving (60/3)*6 = 120. An empty
	 * array gives infinity times 0, which is NaN.
	 */
	public double getMph(){
		double dist = 0;
		
		for(int i=0; i<speeds.length; i++){
			dist += speeds[i]; 
		}
		
		return (60/(double)(speeds.length))*dist;
	}
	
	public double getTotalMiles(){
		return (steps*AppConfig.STEPMETERCONST)*AppConfig.STEPMILECONST;
	}
	
	/**
	 * Malformed JSON is logged and yields {0}, the same as a default run's speeds.
	 */
	public static double[] getSpeedArray(String array){
		try {
			JSONArray arr = new JSONArray(array);
			
			double[] speedArray = new double[arr.length()];
			for(int i=0; i<arr.length(); i++){
				speedArray[i] = arr.getDouble(i);
			}
			
			return speedArray;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new double[]{0};
	}
	
	public static String getSpeedArray(List<Double> array){
		JSONArray speedArray = new JSONArray();
		for(int i=0; i<array.size(); i++){
			speedArray.put(array.get(i));
		}	
		
		return speedArray.toString();
	}
	
	/**
	 * Returns null as soon as put rejects a value; org.json rejects NaN and infinite doubles.
	 */
	public static String getSpeedArray(double []array){
		JSONArray speedArray = new JSONArray();
		for(int i=0; i<array.length; i++){
			try {
				speedArray.put(array[i]);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}	
		
		return speedArray.toString();
	}
}
