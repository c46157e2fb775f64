/*
 * Shows a grid of apps read from a JSON list in shared preferences. Each cell holds a name and an
 * icon downloaded from the app's image URL, and a tap opens the app's link. The constructor
 * measures the screen, creates one process-wide LRU bitmap cache, parses the list into the static
 * apps field and starts a thread to prefetch each icon not yet cached. getView reads icons from
 * that cache, or starts a MoreAppsImageLoader task that downloads the icon and caches it. The task
 * sets the icon only if the ImageView still shows the same position.
 */
package com.cytelix.pedometer.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MoreAppsAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Static, so every adapter instance and the background loaders share one list; each
	 * constructor call replaces it.
	 */
	public static ArrayList<plistparser.App> apps;
	/**
	 * Keyed by image URL. It is created only when still null, so it outlives adapter instances;
	 * its budget is in kilobytes.
	 */
	public static LruCache<String, Bitmap> imageMap; /* Cache the images */
	/**
	 * Screen size in pixels, used by getView to size each cell as a third of the width by a
	 * quarter of the height.
	 */
	public int width, height;
	
	public MoreAppsAdapter(Context c)
	{
		context = c;		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();		
		// Display.getSize exists from API 13, so older versions fall back to getWidth and
		// getHeight.
		if (android.os.Build.VERSION.SDK_INT > 12) 
		{
			Point size = new Point();
			display.getSize(size);	
			width  = size.x;
			height = size.y;
		} 
		else
		{
			width  = display.getWidth();
			height = display.getHeight();
		}
		
		Gson gson = new Gson();
		SharedPreferences mPrefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
		if(imageMap == null)
		{
			/* Get the available memory */
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// maxMemory is in bytes, so this budget is one twelfth of the heap limit in kilobytes:
			// a 64 MB heap gives 65536 / 12 = 5461 KB.
			final int cacheSize = maxMemory / 12;
			imageMap =  new LruCache<String, Bitmap>(cacheSize)
			{
				// Returns kilobytes to match the budget: a 100 by 100 ARGB_8888 bitmap has 400 row
				// bytes, so 400 * 100 / 1024 = 39.
				@Override
				protected int sizeOf(String key, Bitmap bitmap)
				{
					/* Calculate how big is the image */
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}
		
		Type appList = new TypeToken<ArrayList<plistparser.App> >() {}.getType();	
		
		// The "[]" default yields an empty list when nothing has been stored, so the loop below
		// and getCount run on zero items.
		apps = gson.fromJson(mPrefs.getString("apps", "[]"), appList);
		
		for(int i = 0; i < apps.size(); i++)
		{
			// Copied to a final local so the anonymous Runnable can capture it.
			final int index = i;
			if(imageMap.get(apps.get(index).getImage()) == null)
			{
				Thread thread = new Thread(new Runnable()
				{					
					@Override
					public void run()
					{
						URL icon_url;
						try
						{
							icon_url = new URL(apps.get(index).getImage());
							InputStream in = icon_url.openStream();
							Bitmap bmp = BitmapFactory.decodeStream(in);
							in.close();
							// A null bitmap means the stream could not be decoded; nothing is
							// cached, so getView will try the download again.
							if (bmp != null)
								imageMap.put(apps.get(index).getImage(), bmp);
						}
						catch (MalformedURLException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}						
					}
				});
				
				thread.start();
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View grid;		 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
		if (convertView == null)
		{			 
			grid = inflater.inflate(R.layout.more_apps_item_grid, null);
			
			// Only freshly inflated cells are sized here; recycled views keep the size they were
			// given. On a 720 by 1280 screen a cell is 240 by 320.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width / 3, height / 4);
			grid.setLayoutParams(lp);
		} 
		else 
		{
			grid = convertView;
		}		
		
		ImageView appsImage = (ImageView) grid.findViewById(R.id.app_image);
		TextView appsText = (TextView) grid.findViewById(R.id.app_name);
												
		appsText.setText(apps.get(position).getName());
		// The position tag lets the loader's onPostExecute tell whether this ImageView has since
		// been reused for another item.
		appsImage.setTag(position);
		
		if(imageMap.get(apps.get(position).getImage()) == null)
		{
			// Clears any icon left from a recycled cell while the download runs.
			appsImage.setImageDrawable(null);
			new MoreAppsImageLoader(position, appsImage, apps.get(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			appsImage.setImageBitmap(imageMap.get(apps.get(position).getImage()));
		}
		
		// The link is kept on the view, so the click listener opens the URL of whatever item the
		// view currently shows.
		grid.setTag(apps.get(position).getUrl());
		
		grid.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString())));					
			}
		});
		return grid;
	}
	
	@Override
	public int getCount()
	{		
		return apps.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the app object.
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/* This class is responsible for loading the app images in background */
	public class MoreAppsImageLoader extends AsyncTask<Void, Void, Bitmap>
	{
		private int id;
		private ImageView view;
		private plistparser.App app;
		
		public MoreAppsImageLoader(int id, ImageView view, plistparser.App app)
		{
			this.id = id;
			this.app = app;
			this.view = view;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params)
		{			
			URL icon_url;
			Bitmap bmp = null;
			try
			{
				icon_url = new URL(apps.get(id).getImage());
				InputStream in = icon_url.openStream();
				bmp = BitmapFactory.decodeStream(in);
				in.close();
				if (bmp != null)
					imageMap.put(apps.get(id).getImage(), bmp);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}			
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Bitmap result)
		{			
			// The tag was set to the position in getView. If the view now shows another row, the
			// tag differs and the bitmap is not set here, though it stays in the cache.
			if(result != null && view.getTag().equals(id))
			{				
				view.setImageBitmap(result);
			}
		}
	}
}
