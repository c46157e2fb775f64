/*
 * Runnable posted by FeaturedImageLoader that puts the featured app's bitmap on its view on the UI
 * thread.
 */
package config;

import android.graphics.Bitmap;
import android.widget.ImageView;

class FeaturedImageSetter implements Runnable {
  
  private final ImageView img;
  private final Bitmap bmp;

  FeaturedImageSetter(ImageView img, Bitmap bmp) {
    this.img = img;
    this.bmp = bmp;
  }

  @Override
  public void run() {
  	img.setImageBitmap(bmp);
  			
  }
}
