package plistparser;

// an app of the more-apps feed, stored in the preferences as JSON (Gson)
public class App {

	private String name;
	private String image;
	private String url;
	private String desc;

	public App(String name, String image, String url, String desc) {
		this.name = name;
		this.image = image;
		this.url = url;
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	// the URL of the app's icon
	public String getImage() {
		return image;
	}

	// the app's page
	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}
}
