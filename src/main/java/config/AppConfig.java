/*
 * Holds shared constants: SharedPreferences file names and keys, unit-conversion factors, step
 * sensitivity levels, millisecond time spans and broadcast action names. Utils reads and writes
 * preferences through these strings, so changing one leaves data saved under the old name
 * unreachable. VERSION picks between the free and pro broadcast actions and placeholder icons.
 */
package config;

public class AppConfig {

	public static final String AppVersion = "02/25/2014";
	/**
	 * Utils tests this with contains("free") to choose the free broadcast actions and icon; any
	 * other value takes the pro branch.
	 */
	public static final String VERSION = "free"; 
	public static final String PREFS = "prefs";
	public static final String MOREAPPS = "https://play.google.com/store/apps/developer?id=Example+Developer";
	public static final String LINKTOPRO = "https://play.google.com/store/apps/details?id=com.example.pedometer.pro";
	
	public static final float FEETTOMETERCONST = 0.3048f;
	public static final float INCHTOMETERCONST = 0.0254f;
	public static final float CMTOM = 0.01f;
	/**
	 * Fallback step length in meters, returned by Utils.getStepMeterConst when the value stored
	 * under PREFSTEPMETERCONST is missing or not positive.
	 */
	public static final float STEPMETERCONST = 0.75f;
	public static final float STEPMILECONST = 0.0006213712f ;// 1m = 0.0006213712mile
	public static final float STEPKILOMETERCONST = 0.001f; // 1m = 1km / 1000
	public static final float CMTOINCH = 0.39370078f;
	public static final float METERTOFEET = 3.28084f; // 1m = 3.28084ft
	public static final float POUNDSTOKILOGRAM = 0.45359236f; // 1 pound = 0.45359236 kg
	public static final int VERYLOWSENSITIVITY = 135;
	public static final int LOWSENSITIVITY = 115;
	/**
	 * Default returned by Utils.getSensitivity when no sensitivity has been saved.
	 */
	public static final int MEDIUMSENSITIVITY = 85;
	/**
	 * Time spans in milliseconds: MINUTES is 60,000, HOURS 3,600,000 and DAYS 86,400,000.
	 */
	public static final long MINUTES = 60 * 1000;
	public static final long HOURS = 60 * MINUTES;
	public static final long DAYS = 24 * HOURS;
	public static final long SECONDS = 1000;
	public static final float CALORIESCONTS  = 0.04f;
	/**
	 * Example: a height of 180 cm gives 0.4 × 180 = 72 cm, or 0.72 m after CMTOM.
	 */
	public static final float HEIGHTTOSTEPSIZECONST = 0.4f; //formula: Step length = step length constant * height
	public static final String HEIGHT = "height";
	public static final String WEIGTH = "weight";  
	public static final String M = "meter";
	public static final String CM = "cm";
	public static final String FEET = "feet";
    public static final String INCH = "inch";
    
    public static final int HEIGHSENSITIVITY = 45;
    public static final int VERYHEIGHSENSITIVITY = 10;
	
	public static final String TEMPORARYRUN = "temporary run";
	
	public static final String PREFSTEPMETERCONST = "stepmeteronst";
	
	/**
	 * Serves as both the preferences file name and the key inside it in Utils.isMetrics; a stored
	 * value containing "metric" means metric, anything else, including nothing stored, means
	 * imperial.
	 */
	public static final String UNITS = "units";
	
	public static final String UNITS_METRICS = "metric";
	public static final String UNITS_IMPERIAL = "imperial";
	
	public static final String TIPS = "tips";
	public static final String TIPS_OFF = "off";
	public static final String TIPS_ON = "on";
	
	public static final String SENSITIVITYPREFS = "sensitivity";
	
	public static final String SUPPORTMESSAGESPREF = "support_messages_pref";
	
	public static final boolean ISSUPPORTMESSAGESENABLED = true;
	
	public static final int LONGTIMEALERT_NUMBER = 1;
	public static final String LONGTIMEALERTPREF = "long_time_alert_pref";
	/**
	 * 7 × 24 × 3,600,000 = 604,800,000 ms, one week.
	 */
	public static final long LONGTIMEALERTINTERVAL = 7 * 24 * HOURS;
	public static final String DATEFORMAT = "MMMM dd, yyyy - hh:mm a";
	
	//UI related
	public static final int TIMEINTERVAL = 60;
	
	//Broadcast filters
	public static final String SENSITIVITY_SETTINGS_PRO = "sensitivity_pro";
	public static final String SETTINGS_PRO_FLAG = "settings_pro";
	public static final String TIME_RECEIVER_PRO = "time_pro";
	
	public static final String SENSITIVITY_SETTINGS_FREE = "sensitivity_free";
	public static final String SETTINGS_FREE_FLAG = "settings_free";
	public static final String TIME_RECEIVER_FREE = "time_free";

	
}
