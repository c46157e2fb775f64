/*
 * Same flow as AppImageLoader for the single featured app: fetch and decode its image on a worker
 * thread, cache it in Utils.imageMap by URL, then post FeaturedImageSetter to the view.
 */
package config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import plistparser.App;

class FeaturedImageLoader implements Runnable {
  
  private final App featuredApp;
  private final ImageView img;

  FeaturedImageLoader(App featuredApp, ImageView img) {
    this.featuredApp = featuredApp;
    this.img = img;
  }

  @Override
  public void run() {
    try {
      URL url = new URL(featuredApp.getImage());
      InputStream in = url.openStream();
      Bitmap bmp = BitmapFactory.decodeStream(in);
      in.close();
      // Only a decoded bitmap is cached, so a failed one is fetched again next time.
      if (bmp != null)
        Utils.imageMap.put(featuredApp.getImage(), bmp);
    	
      img.post(new FeaturedImageSetter(img, bmp));

    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
