/*
 * Downloads and decodes one listed app's icon on a worker thread, caches it in Utils.imageMap
 * under its URL and passes it to AppImageSetter via View.post, so the view changes only on the UI
 * thread; Utils.imageMap must exist before run starts.
 */
package config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import plistparser.App;

class AppImageLoader implements Runnable {
  
  private final ArrayList apps;
  private final ImageView img;
  private final int index;
  

  AppImageLoader(ArrayList apps, int index, ImageView img) {
    this.apps = apps;
    this.index = index;
    this.img = img;
  }

  @Override
  public void run() {
    try {
      URL url = new URL(((App)apps.get(index)).getImage());
      InputStream in = url.openStream();
      Bitmap bmp = BitmapFactory.decodeStream(in);
      in.close();
      // Failed decodes stay uncached, so a later dialog retries the download.
      if (bmp != null)
        Utils.imageMap.put(((App)apps.get(index)).getImage(), bmp);
    	
      img.post(new AppImageSetter(img, bmp));

    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
