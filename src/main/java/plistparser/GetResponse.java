package plistparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The e-mail sign-up: adds an address as a contact of the app's GetResponse campaign
 * through GetResponse's JSON-RPC API.
 */
public class GetResponse {

	// a setting, so that a run or a test can point the app at another server
	public static final String API_URL_PROPERTY = "getresponse.api.url";
	/**
	 * Used unless the system property above is set.
	 */
	public static final String API_URL = "https://api2.getresponse.com";
	public static final String API_KEY = "YOUR_GETRESPONSE_API_KEY";
	public static final String CAMPAIGN = "YOUR_GETRESPONSE_CAMPAIGN";

	public void SendEmail(String email) throws IOException, JSONException {
		JSONObject contact = new JSONObject();
		contact.put("campaign", CAMPAIGN);
		contact.put("email", email);
		JSONObject request = new JSONObject();
		request.put("method", "add_contact");
		// JSON-RPC positional params: the API key first, then the contact.
		request.put("params", new JSONArray().put(API_KEY).put(contact));
		request.put("id", 1);

		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(API_URL_PROPERTY, API_URL))
				.openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			// With \A as the delimiter, next() returns the whole body as one token.
			JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			// A null error means the contact was added; any other value refuses it, such as an
			// address the campaign already has.
			if (!answer.isNull("error")) {
				throw new IOException("GetResponse refused the contact: " + answer.get("error"));
			}
		} finally {
			// Runs also when writing, reading or the refusal throws.
			connection.disconnect();
		}
	}
}
