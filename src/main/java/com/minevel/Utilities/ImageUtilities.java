/*
 * Loads bitmaps for image requests from three sources in a fixed order: bundled assets, a disk LRU
 * cache keyed by the SHA-1 hex of the URL, and HTTP downloads, each returned as a SoftReference
 * whose referent is null on a miss. Asset and network loads first try a device-specific name
 * variant ("@2x" on large phones, "@ipad" on tablets) and then the plain name, temporarily
 * rewriting the request's url and restoring it afterwards. Downloads are written back into the
 * shared GlobalSettings.diskCache under the plain URL, so later getCache calls find them. Sizing
 * helpers compute BitmapFactory sample sizes from a bounds-only first decode, and setContentMode
 * maps a short mode code onto an ImageView's scale type and layout.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Snapshot;
import com.minevel.Utilities.ImageManager.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;

public class ImageUtilities {
	
	/**
	 * Background task that runs the full asset, cache, network lookup; execute must receive the
	 * Context as the first argument and the ImageRequest as the second, since doInBackground casts
	 * them by position.
	 */
	public class imageNamed extends AsyncTask< Object, Void, SoftReference<Bitmap > >{

		@Override
		protected SoftReference<Bitmap> doInBackground( Object... params )
		{
			return imageNamed( (Context)params[0], (ImageRequest)params[1] );
		}
		
		
	}
	
	// non-online urls are treated as local; online ones are looked up in the cache
	// this method does not fetch online images
	public static boolean checkIfImageLocal(String url)
	{
		// Defaults to true, so any name that is neither an http URL nor a "_slice_tl" name counts
		// as local without any check.
		boolean isLocal = true;
		
		if ( url.replace("NOCACHE:", "").startsWith("http") || url.endsWith("_slice_tl") )
			isLocal = checkIfImageIsInCache( url );	
		
		return isLocal;
	}
	
	public static boolean checkIfImageIsInCache(String url) {
		
		Snapshot snapshot = null;
		boolean checkImg = false;
		
		try {
			// The snapshot is closed right away because only its existence matters here; holding
			// it open would keep the entry's files open.
			snapshot = GlobalSettings.diskCache.get( convertToSHA( url ) );
			
			if ( snapshot != null )
			{
				checkImg = true;
				snapshot.close();
			}
		}
		catch( IOException e )
		{
			// An IOException from the cache is logged and reported as "not cached".
			UtilitiesClass.DebugLog( "CheckIfImageLocal Exception: " + e.toString() );
		}
		
		return checkImg;
	}
	
	public static boolean checkIfImageAssets(Context activity, String image)
	{
		InputStream istr = null;
		boolean checkImg = false;
		
		// The variant suffix depends on the device: large non-tablet screens try "@2x", tablets
		// try "@ipad", and other devices skip straight to the plain name.
		if ( hasRetina() && !GlobalSettings.deviceIsTablet )
		{
			try {
				// A missing asset throws, which the empty catch turns into checkImg staying false;
				// checkImg is set before close so a close failure still reports the asset as
				// found.
				istr = activity.getAssets().open( image + "@2x" );
				if ( istr != null )
					checkImg = true;
				istr.close();
			}
			catch ( Exception e ) {}
		}
		else if ( GlobalSettings.deviceIsTablet ) {
			try {
				istr = activity.getAssets().open( image + "@ipad" );
				if ( istr != null )
					checkImg = true;
				istr.close();
			}
			catch ( Exception e ) {
			}
		}
		
		// Falls back to the unsuffixed asset name when no device variant exists.
		if ( !checkImg ) 
		{
			try {
				istr = activity.getAssets().open( image );
				if ( istr != null )
					checkImg = true;
				istr.close();
			}
			catch ( Exception e ) {}
		}
		
		return checkImg;
	}
	
	public static SoftReference<Bitmap> imageNamed( Context activity, ImageRequest imgreq )
	{
		// Assets are tried first, then the disk cache, then the network, stopping at the first
		// source that yields a bitmap.
		SoftReference<Bitmap> image = getLocal(activity, imgreq);

		// try to get online reference
		if ( image.get() == null )
		{
			// next, check cache if bitmap exists
			image = getCache(imgreq.url);
			
			// if not local, then try to get it online 
			if ( image.get() == null )
				image = getOnline( imgreq );				
		}
		
		return image;	
	}
	
	public static SoftReference<Bitmap> imageNamedWithCheck( Context activity, ImageRequest imgreq )
	{
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		
		// checkLocation selects exactly one source: 0 means assets, 1 means disk cache, and any
		// other value means network, with no fallback between them.
		if ( imgreq.checkLocation == 0 )
			image = getLocal( activity, imgreq );
		// check in cache
		else if ( imgreq.checkLocation == 1 )
		{
			image = getCache( imgreq.url );
		}
		
		else 
		{
			image = getOnline( imgreq );
		}
		
		return image;
	}
	
	public static boolean imageNamedCheckIfLocal( Context activity, String image )
	{
		boolean isLocal = false;
		
		// Assets are checked first; if absent, checkIfImageLocal returns true for any non-http
		// name, so e.g. a missing "logo.png" still yields true here.
		isLocal = checkIfImageAssets( activity, image );
		if ( !isLocal ) {
			isLocal = checkIfImageLocal(image);
		}
		
		return isLocal;
	}
	
	public static SoftReference<Bitmap> getCache(String url)
	{
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		Snapshot snapshot = null;
		
		try {
			// Reads value index 0 of the entry, the same index insertImage writes to, and closes
			// the snapshot once decoding has finished.
			snapshot = GlobalSettings.diskCache.get( convertToSHA( url ) );
			
			if ( snapshot != null )
			{
				image = getBitmapFromInputStream( snapshot.getInputStream( 0 ) );
				snapshot.close();
			}
		}
		catch( Exception e )
		{
			UtilitiesClass.DebugLog( "CheckIfImageLocal Exception: " + e.toString() );
		}
		
		return image;
	}
	
	public static SoftReference<Bitmap> getBitmapFromInputStream( InputStream istr )
	{
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);;
		
		try {
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			// Purgeable, input-shareable pixels with a 1024-byte temporary buffer and no dithering
			// are the same options used for asset and network decodes.
			bfOptions.inPurgeable = true;
		    bfOptions.inInputShareable = true;
		    bfOptions.inTempStorage = new byte[1024];
			
		    try {
		    	image = new SoftReference<Bitmap>( BitmapFactory.decodeStream(istr, null, bfOptions) );
		    	istr.close();	
		    }
			catch (OutOfMemoryError e) {
				// On OutOfMemoryError a collection is requested and the empty reference is
				// returned instead of letting the error propagate.
				System.gc();
				return image;
			}
		}
		catch( Exception e )
		{
			// Any other failure is logged and the result reset to an empty reference, so callers
			// only ever test get() for null.
			UtilitiesClass.DebugLog( "CheckIfImageLocal Exception: " + e.toString() );
			image = new SoftReference<Bitmap>(null);
		}
		
		return image;
	}
	
	public static SoftReference<Bitmap> getOnline( ImageRequest imgreq )
	{
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		
		// The request's url is rewritten to the variant name for the first attempt and must be
		// restored before the plain-name attempt and the cache write.
		String originalUrl = imgreq.url;
		
		if( hasRetina() && !GlobalSettings.deviceIsTablet )
		{
			imgreq.url = imgreq.url + "@2x";
			image = getBitmap( imgreq );
		}
		else if( GlobalSettings.deviceIsTablet )
		{
			imgreq.url = imgreq.url + "@ipad";
			image = getBitmap( imgreq );
		}
		
		// Restoring here means the cache key is always the plain URL, even when the "@2x" or
		// "@ipad" variant was the one downloaded.
		imgreq.url = originalUrl;

		if ( image.get() != null )
		{
			// Writing only when the entry is absent avoids re-encoding an image that is already
			// cached.
			if( !checkIfImageIsInCache(imgreq.url) )
				insertImage( imgreq.url, image.get() );
			return image;
		}
		else if ( ( image = getBitmap( imgreq ) ).get() != null )
		{
			if( !checkIfImageIsInCache(imgreq.url) )
				insertImage( imgreq.url, image.get() );
			
			return image;
		}
		
		// Both attempts failed, so an empty reference is returned.
		return new SoftReference<Bitmap>(null);
	}
	
	public static SoftReference<Bitmap> getLocal(Context activity, ImageRequest imgreq )
	{
		// Same variant-then-plain-name order as getOnline, but reading from assets and never
		// touching the cache.
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		
		String originalUrl = imgreq.url;
		
		if ( hasRetina() && !GlobalSettings.deviceIsTablet )
		{
			imgreq.url = imgreq.url + "@2x";
			image = getBitmapFromAssets( activity, imgreq );
		}
		else if ( GlobalSettings.deviceIsTablet )
		{
			imgreq.url = imgreq.url + "@ipad";		
			image = getBitmapFromAssets( activity, imgreq );		
		}
		
		imgreq.url = originalUrl;
		
		if( image.get() == null )
			image = getBitmapFromAssets( activity, imgreq );
		
		return image;
	}
	
	public static SoftReference<Bitmap> getPickedImage(String path)
	{
		// Decodes the file at full resolution with no sampling; selectImage is the sampled
		// alternative.
		return new SoftReference<Bitmap> ( BitmapFactory.decodeFile(path) );
	}

	public static void insertImage(String name, Bitmap img)
	{
		if( img == null )
			return;
		
		DiskLruCache.Editor editor = null;
		OutputStream os = null;

		try {
			// Without a disk cache the method silently does nothing.
			if ( img != null && GlobalSettings.diskCache != null )
			{
				editor = GlobalSettings.diskCache.edit( convertToSHA(name) );
				os = editor.newOutputStream( 0 );
				// The bitmap is re-encoded as PNG; PNG is lossless so the quality argument of 100
				// has no effect on size.
				img.compress( CompressFormat.PNG, 100, os );
				os.close();
				// The stream must be closed before commit so all bytes are flushed into the entry.
				editor.commit();
			}
		}
		catch( Exception e  )
		{
			UtilitiesClass.DebugLog( "InsertImage Error: " + e.toString() ); 
			// Aborting releases the edit lock so the key can be edited again and no partial entry
			// is kept.
			if ( editor != null )
				editor.abortUnlessCommitted();
		}
		
	}
	
	/**
	 * Turns any string key into a 40-character lowercase hex string (20 SHA-1 bytes, two digits
	 * each), which fits the character set DiskLruCache allows for keys.
	 */
	private static String convertToSHA(String key) 
	{
		MessageDigest md;
		String sha1 = "";
		// If SHA-1 or UTF-8 were unavailable, the stack trace is printed and the initial value of
		// sha1 is returned unchanged.
		try {
			md = MessageDigest.getInstance("SHA-1");
			md.reset();
			byte[] buffer = key.getBytes("UTF-8");
			md.update(buffer);
			byte[] digest = md.digest();
			sha1 = byteToHex(digest);
		  } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;


		}

		private static String byteToHex(final byte[] hash) {
		  Formatter formatter = new Formatter();
		  for (byte b : hash)	{
	        // Formatter treats a negative byte as unsigned, so e.g. byte -1 becomes "ff" and every
	        // byte gives exactly two digits.
	        formatter.format("%02x", b);
	  	}
		  return formatter.toString();
		}
	
    public static SoftReference<Bitmap> getBitmap( ImageRequest imgreq )
	{
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		
		try
		{	
			// A malformed URL throws inside the try and ends in the empty-reference path below.
			URL myFileUrl =new URL( imgreq.url );
			
	        BitmapFactory.Options bfOptions=new BitmapFactory.Options();
			
			// a first download only reads the image bounds to pick the sample size
			if ( imgreq.screenRatio )
			{
				// A bounds-only decode fills outWidth and outHeight without allocating pixels; it
				// consumes the stream, so the real decode needs a fresh connection below.
				bfOptions.inJustDecodeBounds = true;
				// screenRatio takes precedence; the width and height fields are only used when it
				// is false and both differ from -1.
				HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
		        conn.setDoInput(true);
		        // Connect and read timeouts are 30 seconds on every connection this method opens.
		        conn.setConnectTimeout(30000);
		        conn.setReadTimeout(30000);
		        conn.connect();
		        InputStream bis = conn.getInputStream();
				BitmapFactory.decodeStream(bis, null, bfOptions);
				bis.close();
				conn.disconnect();
			
		        // The sample size comes from how large the image would be on the device relative
		        // to a reference screen, not from the view itself.
		        bfOptions.inSampleSize = calculateInSampleRatio( bfOptions, imgreq.imageView );
		        bfOptions.inJustDecodeBounds = false;
			}
			else if ( imgreq.width != -1 && imgreq.height != -1 )
			{
				bfOptions.inJustDecodeBounds = true;
				HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
		        conn.setDoInput(true);
		        conn.setConnectTimeout(30000);
		        conn.setReadTimeout(30000);
		        conn.connect();
		        InputStream bis = conn.getInputStream();
				BitmapFactory.decodeStream(bis, null, bfOptions);
				bis.close();
				conn.disconnect();
			
		        // With explicit target dimensions the sample size comes from
		        // calculateInSampleSize; e.g. a 2000x1000 image with a 500x250 target gives 4.
		        bfOptions.inSampleSize = calculateInSampleSize( bfOptions, imgreq.width, imgreq.height );
		        bfOptions.inJustDecodeBounds = false;
			}

		    // open the stream for the actual decode
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
	        conn.setConnectTimeout(30000);
	        conn.setReadTimeout(30000);
			conn.connect();
			InputStream bis = conn.getInputStream(); 
			
		    bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bfOptions.inTempStorage = new byte[1024];
			
		    try {
		    	image = new SoftReference<Bitmap>( BitmapFactory.decodeStream(bis, null, bfOptions) );
		    	
		    	bis.close();
				conn.disconnect();
		    }
			catch (OutOfMemoryError e) {
				// An OutOfMemoryError during decode triggers a collection request and returns the
				// empty reference.
				System.gc();
				return image;
			}
		}
		catch( Exception ex )
		{
			// Network, HTTP and decode failures all end here and yield an empty reference.
			UtilitiesClass.DebugLog( "getBitmapOnline exception: " + ex.toString() );
			image = new SoftReference<Bitmap>(null);
		}
		
		return image;
	}
    
	public static SoftReference<Bitmap> getBitmapFromAssets( Context activity, ImageRequest imgreq )
	{
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		
		try
		{
			// A missing asset throws IOException, caught below, giving an empty reference.
			InputStream bis = activity.getAssets().open( imgreq.url );
	        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			
			if ( imgreq.screenRatio )
			{
				bfOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, bfOptions);
				bis.close();
				// The asset is reopened because the bounds-only decode consumed the first stream.
				bis = activity.getAssets().open( imgreq.url );
			
		        bfOptions.inSampleSize = calculateInSampleRatio( bfOptions, imgreq.imageView );
		        bfOptions.inJustDecodeBounds = false;
			}
			else if ( imgreq.width != -1 && imgreq.height != -1 )
			{
				bfOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, bfOptions);
				bis.close();
				// Reopened for the same reason as in the screenRatio branch.
				bis = activity.getAssets().open( imgreq.url );
			
		        bfOptions.inSampleSize = calculateInSampleSize( bfOptions, imgreq.width, imgreq.height );
		        bfOptions.inJustDecodeBounds = false;
			}
			
		    bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bfOptions.inTempStorage = new byte[1024];
			
		    try {
		    	image = new SoftReference<Bitmap>( BitmapFactory.decodeStream(bis, null, bfOptions) );
		    	bis.close();
		    }
			catch (OutOfMemoryError e) {
				System.gc();
				return image;
			}

		}
		catch (IOException e) {
			// Only IOException is caught here; other exceptions propagate to the caller.
			image = new SoftReference<Bitmap>(null);
		}
		
		return image;	
	}
  
	/**
	 * Returns 1 when the image already fits; otherwise divides the shorter side by its target and
	 * rounds, e.g. 1000 wide by 2000 tall with a 250x500 target gives round(1000/250) = 4.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
		
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // The image is reduced if either side exceeds its target, even if the other side is smaller.
    if (height > reqHeight || width > reqWidth) {
    	
        // Calculate ratios of height and width to requested height and width
        if( width > height )
        	inSampleSize = Math.round( (float)height / (float)reqHeight );
        else
        	inSampleSize = Math.round( (float)width / (float)reqWidth );

    }

    return inSampleSize;
}
	
	/**
	 * Scales the image's shorter side by the device's screen size over a reference screen size,
	 * then divides; e.g. a non-tablet 480x800 screen counts as "retina", so a 2000x1000 image
	 * gives newSize = 800*1000/960 = 833 and inSampleSize = round(1000/833.0) = 1.
	 */
	public static int calculateInSampleRatio(BitmapFactory.Options options, ImageView imageView) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize;
        float newSize;

        if( width > height )
        {

            // Reference long-edge sizes are 1024 for tablets, 960 for large phones and 480
            // otherwise; the device's longer dimension is used.
            int originalScreenHeight;
            if( GlobalSettings.deviceIsTablet )
            	originalScreenHeight = 1024;
            else if (hasRetina())
            	originalScreenHeight = 960;
            else
                originalScreenHeight = 480;
            
            if ( GlobalSettings.mainWidth < GlobalSettings.mainHeight )
            	newSize = GlobalSettings.mainHeight * height / originalScreenHeight;
            else
            	newSize = GlobalSettings.mainWidth * height / originalScreenHeight;
            
            inSampleSize = Math.round(height / newSize);
        }
        else
        {
            // Reference short-edge sizes are 768, 640 and 320 for the same three device classes;
            // the device's shorter dimension is used.
            int   originalScreenWidth;
            if( GlobalSettings.deviceIsTablet )
            	originalScreenWidth = 768;
            else if (hasRetina())
            	originalScreenWidth = 640;
            else
                originalScreenWidth = 320;
        	if ( GlobalSettings.mainWidth < GlobalSettings.mainHeight )
            	newSize = GlobalSettings.mainWidth * width / originalScreenWidth;
            else
            	newSize = GlobalSettings.mainHeight * width / originalScreenWidth;
            
            inSampleSize = Math.round(width / newSize);
        }

        return inSampleSize;
    }
	
	/**
	 * Returns null for a null bitmap; otherwise returns the full PNG encoding as a byte array.
	 */
	public static byte[] convertBitmaptoBlob(Bitmap bmp){
		 byte[] byteArray = null;
		if(bmp != null){
			 ByteArrayOutputStream stream = new ByteArrayOutputStream();
			 bmp.compress(CompressFormat.PNG, 100, stream);
			 byteArray = stream.toByteArray();
		}
		return byteArray;
	}

	
	public static boolean hasRetina()
	  {
	    // True when the main size is at least 480x800 in either orientation, e.g. 720x1280 gives
	    // true and 320x480 gives false.
	    return GlobalSettings.mainWidth >= 480 && GlobalSettings.mainHeight >= 800 || GlobalSettings.mainWidth >= 800 && GlobalSettings.mainHeight >= 480;
	  }
	
	 public static Bitmap selectImage(String filePath, Activity activity)
	    {
		 Bitmap bitmap = null;
		 
		 try
		 {
			int irw = -1;
			int irh = -1;
		 
			// Target sizes come from the image picker's settings map under "irw" and "irh", and
			// are used only when both are present.
			HashMap<String, Object> settings = GlobalSettings.imagePickerAdapter.imagePickerSettings;
			// check for data
			InputStream in = new FileInputStream(filePath);
	
			// requested width and height, used only when both are set
			if ( GenericViewController.getVarValueInteger( settings, settings, "irw", -1 ) != -1 && GenericViewController.getVarValueInteger( settings, settings, "irh", -1 ) != -1 )
			{
				irw = GenericViewController.getInteger(settings, "irw");
				irh = GenericViewController.getInteger(settings, "irh");
			}
	
			// decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			try {
				options.inJustDecodeBounds = true;
				// Bounds-only decode to read the original dimensions; the stream is closed in
				// finally and a new one opened for the real decode.
				BitmapFactory.decodeStream(in, null, options);
			}
			finally {
				in.close();
			}
			
			int origW =  options.outWidth;
			int origH =  options.outHeight;
			
			in = new FileInputStream(filePath);
			try {
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inJustDecodeBounds = false;
				options2.inDither = false;
				options2.inPurgeable = true;
				options2.inInputShareable = true;
				options2.inTempStorage = new byte[1024];
			    
			    if ( irw == -1 || irh == -1 )
			    {
			    	// downsample until the image has at most about 1.2 megapixels
			    	int inSampleSize;
			    	// Without a target size the loop raises the sample size until width times
			    	// height divided by its square is at most 1.2 million; e.g. 4000x3000 (12 MP)
			    	// gives 3 MP at 2, about 1.33 MP at 3 and 0.75 MP at 4, so 4 is used.
			    	for ( inSampleSize = 1; origW * origH * ( 1.0 / Math.pow(inSampleSize, 2.0) ) > 1.2E06; inSampleSize++ ) {}
			    	options2.inSampleSize = inSampleSize;
			    }
			    else
			    {
				    // The bounds from the first options object are reused to compute the sample
				    // size against the requested size.
				    options2.inSampleSize = calculateInSampleSize( options, irw, irh );
			    }
			    
				bitmap = BitmapFactory.decodeStream(in, null, options2);
			}
			finally {
			    in.close();
			}	
		}
		catch ( Exception e ) {
			// Any failure, including a missing file, makes the method return null.
			bitmap = null;
		}
				
		return bitmap;
	}

	public static void setContentMode( ImageRequest request )
	{
		// The mode code selects the scale type; a code that matches no branch leaves the ImageView
		// unchanged.
		if( request.contentMode.equals("stf") )
			request.imageView.setScaleType(ScaleType.FIT_XY);
	
		else if( request.contentMode.equals("aft") )
		{
			request.imageView.setScaleType(ScaleType.FIT_CENTER);
		}
		else if( request.contentMode.equals("afl") )
		{
			request.imageView.setScaleType(ScaleType.CENTER_CROP);
		}
		
		else if( request.contentMode.equals("t") )
		{
			// Edge and corner codes draw the image unscaled through an identity matrix and give
			// the view container-sized RelativeLayout params, which take effect only when the
			// parent is a RelativeLayout.
			request.imageView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.setScale(1,1);
			request.imageView.setImageMatrix(matrix);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(request.containerWidth, request.containerHeight);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			request.imageView.setLayoutParams(layoutParam);
		}
		else if( request.contentMode.equals("b") )
		{
			request.imageView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.setScale(1,1);
			request.imageView.setImageMatrix(matrix);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(request.containerWidth, request.containerHeight);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			request.imageView.setLayoutParams(layoutParam);
		}
		
		else if( request.contentMode.equals("l") )
		{
			// "l" and "r" pin the view to the left or right edge and center it vertically.
			request.imageView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.setScale(1,1);
			request.imageView.setImageMatrix(matrix);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(request.containerWidth, request.containerHeight);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			request.imageView.setLayoutParams(layoutParam);
		}
		
		else if( request.contentMode.equals("r") )
		{
			request.imageView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.setScale(1,1);
			request.imageView.setImageMatrix(matrix);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(request.containerWidth, request.containerHeight);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			request.imageView.setLayoutParams(layoutParam);
		}
		
		else if( request.contentMode.equals("tl") )
		{
			// Corner codes combine one vertical and one horizontal parent-alignment rule.
			request.imageView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.setScale(1,1);
			request.imageView.setImageMatrix(matrix);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(request.containerWidth, request.containerHeight);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			request.imageView.setLayoutParams(layoutParam);
		}
		
		else if( request.contentMode.equals("tr") )
		{
			request.imageView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.setScale(1,1);
			request.imageView.setImageMatrix(matrix);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(request.containerWidth, request.containerHeight);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			request.imageView.setLayoutParams(layoutParam);			
		}
		
		else if ( request.contentMode.equals("bl") )
		{
			request.imageView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.setScale(1,1);
			request.imageView.setImageMatrix(matrix);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(request.containerWidth, request.containerHeight);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			request.imageView.setLayoutParams(layoutParam);				
		}
		
		else if ( request.contentMode.equals("br") )
		{
			request.imageView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			matrix.setScale(1,1);
			request.imageView.setImageMatrix(matrix);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(request.containerWidth, request.containerHeight);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			request.imageView.setLayoutParams(layoutParam);	
		}
		
		else if( request.contentMode.equals("c") )
		{			
			// "c" centers the image in the view without scaling it.
			request.imageView.setScaleType(ScaleType.CENTER);
		}			
		
	}
	
	
}
