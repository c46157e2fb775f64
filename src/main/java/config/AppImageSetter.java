package config;

import android.graphics.Bitmap;
import android.widget.ImageView;

class AppImageSetter implements Runnable {
  
  private final ImageView img;
  private final Bitmap bmp;

  AppImageSetter(AppImageLoader loader, ImageView img, Bitmap bmp) {
    this.loader = loader;
    this.img = img;
    this.bmp = bmp;
  }

  @Override
  public void run() {
  	img.setImageBitmap(bmp);
  			
  }

  final AppImageLoader loader;
}
