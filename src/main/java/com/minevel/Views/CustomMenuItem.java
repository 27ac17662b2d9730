/*
 * Plain data holder for one toolbar button: caption, image link, background color string, id,
 * bordered flag, and disabled and swap flags, each set and read through paired accessors.
 */
package com.minevel.Views;

public class CustomMenuItem {
	
	private String mCaption = null;
	private String mImageLink = null;
	private String backgroundColor;
	/**
	 * Stays -1 until setId is called.
	 */
	private int mId = -1;
	private boolean bordered =false;
	boolean disabled=false,swap=false;

	public CustomMenuItem() {
		
	}
	
	public void setCaption(String pCap) {
		mCaption = pCap;
	}
	
	public String getCaption() {
		return mCaption;
	}
	
	public void setImageLink(String pImageLink) {
		mImageLink = pImageLink;
	}
	
	public String getImageLink() {
		return mImageLink;
	}
	
	public void setId(int pId) {
		mId = pId;
	}
	
	public int getId() {
		return mId;
	}
	
	public void addDisable() {
		disabled = true;
	}
	
	public void removeDisable() {
		disabled = false;
	}
	public boolean getDisableState() {
		return disabled ;
	}

	public void addSwap() {
		swap= true;
	}
	
	public void removeSwap() {
		swap = false;
	}
	public boolean getSwapState() {
		return swap ;
	}
	/**
	 * Only the exact, case-sensitive string "yes" turns bordering on; any other value turns it
	 * off, and a null status throws NullPointerException.
	 */
	public void setBordered(String status) {
		   if (status.equals("yes")) 
			   bordered=true;
		   else
			   bordered =false;

	}
	public boolean getBordered() {
		return bordered ;
	}
	
	public void setBackgroundColor(String bkgdColor) {
		this.backgroundColor=bkgdColor;
	}
	public String getBackgroundColor() {
		return backgroundColor ;
	}
	
}
