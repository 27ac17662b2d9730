/*
 * Loads images for ImageViews or RelativeLayout backgrounds from bundled assets, a local cache or
 * a remote source, and applies them with optional rounded corners, reflection, fade-in and
 * pan-zoom. getImage picks the source and records the view's pending URL in imageViews, then
 * applies the image at once or queues it. One background PhotosLoader thread takes queued requests
 * in arrival order, decodes them off the UI thread and posts a BitmapDisplayer, which calls
 * processImageRequest on the UI thread. Each stage compares the view's pending URL with the
 * request's, so stale results skip recycled views. Requests with a nonzero leftCap are cut into
 * nine cached slices and laid out as a stretchable table.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;

/**
 * One instance owns one loader thread and one queue, and its pending-URL checks only see requests
 * made through that same instance.
 */
public class ImageManager {

	/**
	 * Pending URL per view, read and written by the caller thread, the loader thread and the UI
	 * thread. A view mapped to a URL means that URL is in flight, and getImage ignores a repeat
	 * request for it. Weak keys let discarded views drop out without explicit removal.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	public PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * Started by the first queuePhoto, not here; a Thread can be started only once, so this one
	 * serves every later request of this manager until it is interrupted.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();

	/**
	 * The loader runs one step below normal priority.
	 */
	public ImageManager() {
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}
	
	public boolean checkIfImageLocal(Context activity, String URL) {
		return ImageUtilities.imageNamedCheckIfLocal(activity, URL);
	}

	/**
	 * Mutable description of one load, shared by reference with the queue, the loader and the UI
	 * thread. getImage and the loader change url, activity, fadein, checkLocation and, for a
	 * while, the caps, so a request should not be reused while it is pending.
	 */
	public static class ImageRequest {
		public String url;
		public int backgroundColor;
        public String contentMode = "aft";
		public RelativeLayout backgroundLayout;
		public ImageView imageView;
		/**
		 * activity enables the spinner from addProgressBar; fadein and panzoom choose the
		 * animation in processImageRequest.
		 */
		public boolean activity = true;
		public boolean fadein = true;
		public boolean reflection = false;
		public boolean panzoom = false;
		public boolean loadOnlyLocal = false;
		public boolean loadOnlyRemote = false;
		/**
		 * -1 means unset; processImageRequest fills the container size from the decoded bitmap.
		 */
		public int containerWidth = -1, containerHeight = -1;
		public int radius = 0;
		public int width = -1, height = -1;
		/**
		 * A nonzero leftCap selects the nine-slice path; the caps give corner width and height and
		 * are doubled on retina screens while slicing.
		 */
		public int leftCap = 0, topCap = 0;
		/**
		 * -1 marks a request not tied to a list row; PhotosQueue.Clean() drops only entries with
		 * another position.
		 */
		public int position = -1;
		/**
		 * Set by getImage to 0, 1 or 2 for the asset, local-cache and remote branches.
		 */
		public int checkLocation = 0;
		public boolean labelPrimitive = false;
		public boolean screenRatio = false;
		/**
		 * Marks queue entries that CleanOnIdle and Clean(int, int) may drop.
		 */
		public boolean onIdleListener = false;
		public ImageRequest() { }
		public ImageRequest(String _url) { 
			this.url = _url;
		}
		public ImageRequest(String _url, ImageView _imageView) { 
			this.url = _url;
			this.imageView = _imageView;
		}
		/**
		 * Used for plain placement: no spinner and no fade-in.
		 */
		public ImageRequest(String _url, ImageView _imageView, boolean _screenRatio) { 
			this.url = _url;
			this.imageView = _imageView;
			this.screenRatio = _screenRatio;
			this.activity = false;
			this.fadein = false;
		}
	}
	
	/**
	 * Chooses a source and starts the load. When async is false for an asset or a cached image,
	 * the bitmap is decoded and applied on the calling thread, which must then be the UI thread
	 * since it touches the view. A request for the URL already pending on the same view is ignored
	 * unless loadOnlyLocal is set.
	 */
	public void getImage(Activity activity, ImageRequest currentRequest, boolean async) {

		String pending = imageViews.get(currentRequest.imageView);
		if (pending == null || !pending.equals(currentRequest.url) || currentRequest.loadOnlyLocal) {
			
			if (currentRequest != null && currentRequest.url != null) {

				// Clearing the old picture and detaching the background's callback first keeps a
				// recycled view from showing its previous image while the new one loads.
				if (currentRequest.imageView != null) {
					if (currentRequest.imageView.getBackground() != null) {
						currentRequest.imageView.getBackground().setCallback(null);
						currentRequest.imageView.setBackgroundDrawable(null);
					}
					currentRequest.imageView.setImageBitmap(null);
				}

                // The NOCACHE: marker is stripped from the request's own url and makes the
                // local-cache branch be skipped, so a non-asset image falls through to the remote
                // load; for example NOCACHE:a.png becomes a.png.
                boolean skipcache = currentRequest.url.contains("NOCACHE:");
                if (skipcache) currentRequest.url = currentRequest.url.replace("NOCACHE:", "");

                if (ImageUtilities.checkIfImageAssets(activity, currentRequest.url) && !currentRequest.loadOnlyRemote) {

					// Assets and cached files get no spinner and no fade-in.
					currentRequest.activity = false;
					currentRequest.fadein = false;

					// Tagged before processing so the loader and BitmapDisplayer accept this URL
					// for the view.
					imageViews.put(currentRequest.imageView, currentRequest.url);

					// A cached top-left slice is taken as proof that the slices were cut earlier,
					// so the layout is built at once with no bitmap; otherwise the loader cuts
					// them.
					if (currentRequest.leftCap != 0) {
						if (ImageUtilities.checkIfImageLocal(currentRequest.url + "_slice_tl"))
							processImageRequest(currentRequest, activity, null);
						else
							queuePhoto(activity, currentRequest);
					} else {
						if (async) {
							currentRequest.checkLocation = 0;
							queuePhoto(activity, currentRequest);
						} else {
							currentRequest.checkLocation = 0;
							// With no ImageView there is nothing to draw into, so the tag just
							// stored under the null key is removed again.
							if (currentRequest.imageView != null)
								processImageRequest(currentRequest, activity, ImageUtilities.imageNamedWithCheck(activity, currentRequest).get());
							else
								imageViews.remove(currentRequest.imageView);
						}
					}

				} else if (!skipcache && ImageUtilities.checkIfImageLocal(currentRequest.url) && !currentRequest.loadOnlyRemote) {

                    currentRequest.activity = false;
                    currentRequest.fadein = false;

                    imageViews.put(currentRequest.imageView, currentRequest.url);

                    if (currentRequest.leftCap != 0) {
                        if (ImageUtilities.checkIfImageLocal(currentRequest.url + "_slice_tl"))
                            processImageRequest(currentRequest, activity, null);
                        else
                            queuePhoto(activity, currentRequest);
                    } else {
                        if (async) {
                            // checkLocation 1 marks the local cache as the source; the rest
                            // follows the asset branch.
                            currentRequest.checkLocation = 1;
                            queuePhoto(activity, currentRequest);
                        } else {
                            currentRequest.checkLocation = 1;
                            if (currentRequest.imageView != null)
                                processImageRequest(currentRequest, activity, ImageUtilities.imageNamedWithCheck(activity, currentRequest).get());
                            else
                                imageViews.remove(currentRequest.imageView);
                        }
                    }
				} else if (!currentRequest.loadOnlyLocal) {

					// Remote loads show a spinner until processImageRequest removes it. With
					// loadOnlyLocal and no local copy nothing is loaded and the view stays
					// cleared.
					addProgressBar(currentRequest, activity);

					currentRequest.checkLocation = 2;

					imageViews.put(currentRequest.imageView, currentRequest.url);
					queuePhoto(activity, currentRequest);
				}
			}
		}
	}
	
	/**
	 * Loads synchronously by waiting on an imageNamed task and places the result without the queue
	 * or the pending-URL check. If the wait is interrupted or the task fails, the reference stays
	 * empty and the view gets no bitmap.
	 */
	public void getImageAndPlace(Activity activity, ImageRequest currentRequest) {

		SoftReference<Bitmap> bmp = new SoftReference<Bitmap>(null);
		try {
			bmp = new ImageUtilities().new imageNamed().execute(activity, new ImageRequest(currentRequest.url)).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Rounding is skipped when no bitmap came back.
		if (currentRequest.radius != 0 && bmp.get() != null) bmp = new SoftReference<Bitmap>(getRoundedCornerBitmap(bmp.get(), currentRequest.radius));
		currentRequest.imageView.setImageBitmap(bmp.get());
		ImageUtilities.setContentMode(currentRequest);
	}
	
	private void queuePhoto(Activity activity, ImageRequest currentRequest) {

		// Drops any older queued request for this view, so a recycled view only loads its latest
		// URL.
		photosQueue.Clean(currentRequest.imageView);
		imageViews.put(currentRequest.imageView, currentRequest.url); // Clean dropped the view's tag with an older queued request

		PhotoToLoad p = new PhotoToLoad(activity, currentRequest);
		synchronized (photosQueue.photosToLoad) {
			// Appending at index size puts the request at the end; the loader removes index 0, so
			// this Stack is served first in, first out.
			photosQueue.photosToLoad.add(photosQueue.photosToLoad.size(), p);
			// Wakes the loader if it is waiting on an empty queue.
			photosQueue.photosToLoad.notifyAll();
		}

		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();

	}
	
	/**
	 * Pairs a request with the activity its bitmap is decoded for.
	 */
	private class PhotoToLoad {
		public ImageRequest currentRequest;
		public Activity activity;
		public PhotoToLoad(Activity _activity, ImageRequest _currentRequest) {
			activity = _activity;
			currentRequest = _currentRequest;
		}
	}
	
	/**
	 * Single worker that drains the queue; it ends only when interrupted, either at the loop check
	 * or while waiting.
	 */
	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (!Thread.interrupted()) {

					// Waits under the queue lock, which wait releases, until queuePhoto notifies.
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					if (photosQueue.photosToLoad.size() >= 1) {

						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							// Rechecks under the lock because a Clean call may have emptied the
							// queue between the unlocked size check and here.
							if (photosQueue.photosToLoad.size() == 0) continue;
							photoToLoad = photosQueue.photosToLoad.remove(0);
						}

						if (photoToLoad.currentRequest.leftCap != 0) {
							if (!ImageUtilities.checkIfImageLocal(photoToLoad.currentRequest.url + "_slice_tl")) {

								// The full image is decoded once on this thread and cut into nine
								// cached pieces named by the URL plus a _slice_ suffix.
								Bitmap image = ImageUtilities.imageNamedWithCheck(photoToLoad.activity, photoToLoad.currentRequest).get();

								if (image != null) {

									// slice the image into a 3x3 grid and cache each piece
									int leftCap = photoToLoad.currentRequest.leftCap;
									int topCap = photoToLoad.currentRequest.topCap;
									// The caps are doubled in place on the shared request; the
									// original values saved above are restored after cutting.
									if (ImageUtilities.hasRetina()) {
										photoToLoad.currentRequest.leftCap *= 2;
										photoToLoad.currentRequest.topCap *= 2;
									}
									// Example: a 100x60 image with caps 20 and 10 on retina gives
									// caps 40 and 20 and a 20x20 middle. A cap that leaves a
									// negative middle is halved back, so a 60-wide image with
									// leftCap 20 keeps 20 and a middle width of 20.
									int middleWidth = image.getWidth() - (photoToLoad.currentRequest.leftCap*2);
									int middleHeight = image.getHeight() - (photoToLoad.currentRequest.topCap*2);
									if (middleWidth < 0) photoToLoad.currentRequest.leftCap /= 2;
									middleWidth = image.getWidth() - (photoToLoad.currentRequest.leftCap*2);
									if (middleHeight < 0) photoToLoad.currentRequest.topCap /= 2;
									middleHeight = image.getHeight() - (photoToLoad.currentRequest.topCap*2);

									// The top and bottom rows are cut only with a positive topCap,
									// and the middle row only with a positive middleHeight.
									if (photoToLoad.currentRequest.topCap > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_tl", Bitmap.createBitmap(image, 0, 0, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap));
									if (photoToLoad.currentRequest.topCap > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_tc", Bitmap.createBitmap(image, photoToLoad.currentRequest.leftCap, 0, middleWidth, photoToLoad.currentRequest.topCap));
									if (photoToLoad.currentRequest.topCap > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_tr", Bitmap.createBitmap(image, image.getWidth() - photoToLoad.currentRequest.leftCap, 0, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap));

									if (middleHeight > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_cl", Bitmap.createBitmap(image, 0, photoToLoad.currentRequest.topCap, photoToLoad.currentRequest.leftCap, middleHeight));
									if (middleHeight > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_cc", Bitmap.createBitmap(image, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap, middleWidth, middleHeight));
									if (middleHeight > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_cr", Bitmap.createBitmap(image, image.getWidth() - photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap, photoToLoad.currentRequest.leftCap, middleHeight));

									// The bottom row starts at topCap + middleHeight, which is the
									// image height minus topCap: y 40 in the example above.
									if (photoToLoad.currentRequest.topCap > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_bl", Bitmap.createBitmap(image, 0, photoToLoad.currentRequest.topCap+middleHeight, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap));
									if (photoToLoad.currentRequest.topCap > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_bc", Bitmap.createBitmap(image, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap+middleHeight, middleWidth, photoToLoad.currentRequest.topCap));
									if (photoToLoad.currentRequest.topCap > 0)
										ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_br", Bitmap.createBitmap(image, image.getWidth() - photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap+middleHeight, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap));

									// Restoring the caps keeps processImageRequest and later
									// requests working from the caller's values.
									photoToLoad.currentRequest.leftCap = leftCap;
									photoToLoad.currentRequest.topCap = topCap;

								}
							}

							// The slices are applied only if the view still expects this URL;
							// otherwise the stale tag is dropped.
							String tag = imageViews.get(photoToLoad.currentRequest.imageView);
							if (tag != null && tag.equals(photoToLoad.currentRequest.url)) {
								BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.currentRequest, photoToLoad.activity, null);
								// Nine-slice requests may have no ImageView, so the background
								// layout's context then picks the UI thread.
								View shown = photoToLoad.currentRequest.imageView != null ? photoToLoad.currentRequest.imageView : photoToLoad.currentRequest.backgroundLayout;
								// Posts through the view's Activity when its context is one, else
								// through the parent activity of GlobalSettings.currentView, cast
								// to GenericViewController.
								if (shown.getContext() instanceof Activity) {
									Activity a = (Activity) shown.getContext();
									a.runOnUiThread(bd);
								} else ((GenericViewController) GlobalSettings.currentView).parentActivity.runOnUiThread(bd);
							} else {
								imageViews.remove(photoToLoad.currentRequest.imageView);
							}

						} else {

							// The tag is checked before decoding, so a view reassigned while the
							// request waited costs no load.
							String tag = imageViews.get(photoToLoad.currentRequest.imageView);
							if (tag != null && tag.equals(photoToLoad.currentRequest.url)) {

								// the actual image load occurs here
								BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.currentRequest, photoToLoad.activity, ImageUtilities.imageNamedWithCheck(photoToLoad.activity, photoToLoad.currentRequest).get());

								// runs after image load
								if (photoToLoad.currentRequest.imageView.getContext() instanceof Activity) {
									Activity a = (Activity) photoToLoad.currentRequest.imageView.getContext();
									a.runOnUiThread(bd);
								} else ((GenericViewController) GlobalSettings.currentView).parentActivity.runOnUiThread(bd);

							} else {
								imageViews.remove(photoToLoad.currentRequest.imageView);
							}
						}

					}
				}
			} catch (InterruptedException e) {
				// An interrupt during wait ends the thread, and queuePhoto cannot restart it
				// because its state is no longer NEW.
				return;
			}
		}
	}
	
	/**
	 * Runs on the UI thread and checks the tag one last time. A null tag also lets the result
	 * through, which happens after CleanAll or after processImageRequest has already handled the
	 * view.
	 */
	private class BitmapDisplayer implements Runnable {
		ImageRequest currentRequest;
		Activity activity;
		Bitmap img;
		public BitmapDisplayer(ImageRequest _currentRequest, Activity _activity, Bitmap _img) {
			currentRequest = _currentRequest;
			activity = _activity;
			img = _img;
		}
		public void run() {
			String tag = imageViews.get(currentRequest.imageView);
			if (tag == null || tag.equals(currentRequest.url))
				processImageRequest(currentRequest, activity, img);
		}
	}
		
	/**
	 * Applies a finished request to its views on the UI thread, then removes the view's pending
	 * tag so a later getImage for the same URL loads again. The nine-slice path ignores img and
	 * reads the slices from the image cache; in the plain path a null img clears the view.
	 */
	public void processImageRequest(ImageRequest request, Activity activity, Bitmap img) {
				
		if (request.leftCap != 0) {
			
			// Without backgroundLayout the nine-slice path draws nothing, though the tag is still
			// removed at the end.
			if (request.backgroundLayout != null) {

				// Only the first ProgressBar child is removed, which is the one addProgressBar
				// adds.
				for (int i = 0; i < request.backgroundLayout.getChildCount(); i++) {
					if (request.backgroundLayout.getChildAt(i) instanceof ProgressBar) {
						request.backgroundLayout.removeViewAt(i);
						break;
					}
				}

				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The inflated table holds nine ImageViews, one per slice, named by row and
				// column.
				final View convertView = inflater.inflate(R.layout.tablelayout, null);
				((ImageView)convertView.findViewById(R.id.tlimg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_tl").get());
				((ImageView)convertView.findViewById(R.id.tcimg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_tc").get());
				((ImageView)convertView.findViewById(R.id.trimg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_tr").get());

				((ImageView)convertView.findViewById(R.id.climg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_cl").get());
				((ImageView)convertView.findViewById(R.id.ccimg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_cc").get());
				((ImageView)convertView.findViewById(R.id.crimg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_cr").get());

				((ImageView)convertView.findViewById(R.id.blimg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_bl").get());
				((ImageView)convertView.findViewById(R.id.bcimg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_bc").get());
				((ImageView)convertView.findViewById(R.id.brimg)).setImageBitmap(ImageUtilities.getCache(request.url+"_slice_br").get());

				// Runs one second after posting and reads the layout's height at that time to size
				// the stretched middle row.
				request.backgroundLayout.postDelayed(new Runnable() {					
					@Override
					public void run() {
						// A table left at index 0 by an earlier run is replaced rather than
						// stacked.
						if (request.backgroundLayout.getChildAt(0) instanceof TableLayout)
							request.backgroundLayout.removeViewAt(0);

						// Middle row height is the layout height minus the top and bottom rows.
						// With height 200 and topCap 10 that gives 180, or 160 for a
						// labelPrimitive request without fade-in on retina, where 4*topCap is
						// subtracted.
						if (request.labelPrimitive) {
							if (!request.fadein && ImageUtilities.hasRetina()) {
								((ImageView)convertView.findViewById(R.id.climg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*4;
								((ImageView)convertView.findViewById(R.id.ccimg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*4;
								((ImageView)convertView.findViewById(R.id.crimg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*4;
							} else {
								((ImageView)convertView.findViewById(R.id.climg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*2;
								((ImageView)convertView.findViewById(R.id.ccimg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*2;
								((ImageView)convertView.findViewById(R.id.crimg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*2;
							}
						}
						else {
							((ImageView)convertView.findViewById(R.id.climg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*2;
							((ImageView)convertView.findViewById(R.id.ccimg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*2;
							((ImageView)convertView.findViewById(R.id.crimg)).getLayoutParams().height = request.backgroundLayout.getHeight() - request.topCap*2;
						}

						convertView.invalidate();
						// Index 0 places the table behind the layout's other children.
						request.backgroundLayout.addView(convertView, 0);
						request.backgroundLayout.setTag(R.id.imageProcessed, "1");
					}
				}, 1000);
			}

		} else {

			// Rounding happens before the view is given the bitmap, and is skipped for a null
			// result.
			if (request.radius != 0 && img != null) img = getRoundedCornerBitmap(img, request.radius);

			if (request.backgroundLayout != null) {

				for (int i = 0; i < request.backgroundLayout.getChildCount(); i++) {
					if (request.backgroundLayout.getChildAt(i) instanceof ProgressBar) {
						request.backgroundLayout.removeViewAt(i);
						break;
					}
				}

			}
				
			if (img == null) {
				
				if (request.imageView.getBackground() != null) {
					request.imageView.getBackground().setCallback(null);
					request.imageView.setBackgroundDrawable(null);
				}
				 
				request.imageView.setImageBitmap(null);
				// imageProcessed is 0 after a failed load and 1 once an image has been placed.
				request.imageView.setTag(R.id.imageProcessed, "0");
				
			} else {

				// With reflection the view shows the taller reflected copy, and its size is what
				// setContentMode then lays out.
				if (request.reflection) request.imageView.setImageBitmap(getReflection(img));
				else request.imageView.setImageBitmap(img);
				
				// Unset container sizes default to the bitmap's size before setContentMode reads
				// them; a 300x200 bitmap gives containerWidth 300 and containerHeight 200 when
				// both were -1.
				if (request.containerHeight == -1) request.containerHeight = img.getHeight();
				if (request.containerWidth == -1) request.containerWidth = img.getWidth();

				ImageUtilities.setContentMode(request);

				request.imageView.setTag(R.id.imageProcessed, "1");
			}
			
			Animation imageViewAnimation;
			// fadein and panzoom together use the combined animation; with neither set the view is
			// not animated.
			if (request.fadein && request.panzoom) {
				imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeinpanzoom);
				request.imageView.startAnimation(imageViewAnimation);
			} else if (request.fadein) {
				imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeinanimation);
				request.imageView.startAnimation(imageViewAnimation);
			} else if (request.panzoom) {
				imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.panzoom);
				request.imageView.startAnimation(imageViewAnimation);
			}
		}
		
		// Runs on both paths, ending the in-flight state even when nothing was drawn.
		imageViews.remove(request.imageView);
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size with corners of radius pixels made
	 * transparent. An opaque rounded rectangle is drawn first, then the bitmap with SRC_IN keeps
	 * its pixels only where that shape has alpha, so the grey colour matters only for its full
	 * alpha.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
		
	/**
	 * Returns a new bitmap 30% taller than the original, showing the image with a fading mirrored
	 * strip below it. Example: height 100 gives a 130-high result; rows 50 to 99 are flipped into
	 * a 50-high strip, of which the 30 rows mirroring the image's bottom edge fit on the canvas.
	 */
	public static Bitmap getReflection(Bitmap originalImage) {
	    
	    final int reflectionGap = 0;

	    int width = originalImage.getWidth();
	    int height = originalImage.getHeight();

	    Matrix matrix = new Matrix();
	    matrix.preScale(1, -1);

	    // preScale(1, -1) flips the copied lower half vertically.
	    Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, 
                                              (int)(0.5 * height), width, (int)(0.5 * height), matrix, false);

	    Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (int)(0.3 * height) + height, Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(bitmapWithReflection);
	    canvas.drawBitmap(originalImage, 0, 0, null);
	    Paint defaultPaint = new Paint();
	    // With reflectionGap 0 this rectangle has zero height and the mirror starts right under
	    // the image.
	    canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

	    canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

	    Paint paint = new Paint(); 
	    // Alpha runs from 0x70 at the image's bottom edge to 0 at the canvas bottom.
	    LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
	                        bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, 
	                        Shader.TileMode.CLAMP); 
	    paint.setShader(shader); 
	    // Set the Transfer mode to be porter duff and destination in 
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
	    // Draw a rectangle using the paint with our linear gradient 
	    canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() 
	                    + reflectionGap, paint); 

	    return bitmapWithReflection;
	}
	
	/**
	 * Holds pending loads under its own lock; each Clean variant drops matching entries and their
	 * views' tags so those views can be requested again.
	 */
	public class PhotosQueue {
	    private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

	    /**
	     * Removes every entry for the view; j advances only when nothing was removed, so the entry
	     * shifted into slot j is checked too.
	     */
	    public void Clean(ImageView image) {
	        synchronized (photosToLoad) {
		        if (photosToLoad.size() > 0) {
		        for (int j = 0; j < photosToLoad.size(); ) {
		        	if ((photosToLoad.size() > 0) && (j < photosToLoad.size()) && (photosToLoad.get(j).currentRequest.imageView == image)) {
				            imageViews.remove(image);
				            photosToLoad.remove(j);
		        	} else {
		        		j++;
		        	}
		        }
		        }
	        }
	    }

	    /**
	     * Drops idle-listener entries whose position is past currentPosition, provided the queue
	     * head's position is below total; j steps back after a removal.
	     */
	    public void Clean(int currentPosition, int total) {
	        synchronized (photosToLoad) {
	            for (int j = 0; j < photosToLoad.size()-1; j++) {
	            	if (photosToLoad.size() >= 1) {
				        if ((photosToLoad.get(j).currentRequest.position > currentPosition) && (photosToLoad.get(0).currentRequest.position < total) && (photosToLoad.get(j).currentRequest.onIdleListener)) {
				            imageViews.remove(photosToLoad.get(j).currentRequest.imageView);
				            photosToLoad.remove(j);
				            j--;
				        }
	            	}
	            }
	        }
	    }

	    /**
	     * Drops every entry marked onIdleListener, stepping j back after each removal.
	     */
	    public void CleanOnIdle() {
	        synchronized (photosToLoad) {
	            for (int j = 0; j < photosToLoad.size(); j++) {
	            	if (photosToLoad.size() > 0) {
		                if (photosToLoad.get(j).currentRequest.onIdleListener) {
		                    imageViews.remove(photosToLoad.get(j).currentRequest.imageView);
		                    photosToLoad.remove(j);
		                    j--;
		                }
	            	}
	            }
	        }
	    }

	    /**
	     * Drops entries tied to a list position and keeps those with position -1.
	     */
	    public void Clean() {
	        synchronized (photosToLoad) {
	            for (int j = 0; j < photosToLoad.size(); j++) {
	            	if (photosToLoad.size() > 0) {
		                if (photosToLoad.get(j).currentRequest.position != -1) {
		                    imageViews.remove(photosToLoad.get(j).currentRequest.imageView);
		                    photosToLoad.remove(j);
		                    j--;
		                }
	            	}
	            }
	        }
	    }

	    /**
	     * Also clears the tags of requests the loader has already taken. The loader then skips any
	     * it has not yet posted, while a BitmapDisplayer already posted still applies its result
	     * because it accepts a null tag.
	     */
	    public void CleanAll() {
	        synchronized (photosToLoad) {
	            photosToLoad.removeAllElements();
	            imageViews.clear();
	        }
	    }
	}
	
	/**
	 * Adds a small centred spinner only once, because the android.R.id.progress id lets the
	 * findViewById check find an existing bar. The tint multiplies by a colour contrasting with
	 * backgroundColor and adds 0xCCCCCCCC, and the bar is 32 px square on retina screens and 20 px
	 * otherwise.
	 */
	public void addProgressBar(ImageRequest currentRequest, Activity activity) {
		if (currentRequest.activity && currentRequest.backgroundLayout != null && currentRequest.backgroundLayout.findViewById(android.R.id.progress) == null) {
			ProgressBar progressBar = new ProgressBar(activity);
			LightingColorFilter lcf = new LightingColorFilter(UtilitiesClass.ContrastColor(currentRequest.backgroundColor), 0xCCCCCCCC);  
			Drawable d = activity.getResources().getDrawable(R.drawable.my_progress_indeterminate);  
			d.setColorFilter(lcf);  
			progressBar.setIndeterminateDrawable(d);  
			RelativeLayout.LayoutParams lp;
			if (ImageUtilities.hasRetina()) lp = new RelativeLayout.LayoutParams(32, 32);
			else lp = new RelativeLayout.LayoutParams(20, 20);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setId(android.R.id.progress);
			progressBar.setLayoutParams(lp);
			currentRequest.backgroundLayout.addView(progressBar);
		}
	}

}
