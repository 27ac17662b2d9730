/*
 * Supplies the item views for a cover flow, turning each string-keyed map in a list into a
 * recycled layout with an image and an optional label. getView reads the image URL under "i" and
 * the label text under "n" from the item. It sizes the image from the owning CoverFlowController,
 * hands loading to the shared GlobalSettings.imageManager, and styles the label from item and
 * config values fetched through GenericViewController lookups. updateAdapter swaps the data and
 * configs in place without sending a change notification, so the caller decides when views
 * refresh.
 */
package com.minevel.CoverFlow;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.CoverFlowController;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

public class CoverFlowAdapter extends BaseAdapter {

	CoverFlowController coverFlow;
	/**
	 * One map per cover. Keys read here include "i" (the image URL, also used as the cache key)
	 * and "n" (the label text), plus per-item style keys.
	 */
	ArrayList<HashMap<String,Object>> elements;
	LayoutInflater inflater;
	/**
	 * Shared style settings, used as the fallback map in every lookup and as the only map for
	 * "bc", "nl", "np" and "ref".
	 */
	HashMap<String,Object> configs;
	
	public CoverFlowAdapter (CoverFlowController coverFlow,ArrayList<HashMap<String,Object>> elements,HashMap<String,Object> configs){
		this.coverFlow=coverFlow;
		
		this.elements=elements;
		this.configs=configs;
		
		// The inflater comes from the controller's parentActivity, so that field has to be set
		// before the adapter is built.
		inflater=(LayoutInflater)coverFlow.parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public Object getItem(int position) { return elements.get(position); }

	/**
	 * Every position reports id 0, so row ids cannot tell items apart.
	 */
	public long getItemId(int position) { return 0; }
	
	public int getCount() { return elements.size(); }
	
	/**
	 * Caches the three child views of an inflated row so that recycled rows skip findViewById; it
	 * is stored as the view's plain tag.
	 */
	public static class ViewHolder{
		RelativeLayout mainLayout=null;
		ImageView image=null;
		TextView text=null;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is given; otherwise the holder in its tag
		// is reused, so settings applied below carry over between items unless they are set again.
		if (convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.coverflowitem, null);
			
			holder.mainLayout=(RelativeLayout)convertView.findViewById(R.id.mainLayout);
			holder.image=(ImageView)convertView.findViewById(R.id.ImageView);
			holder.text=(TextView)convertView.findViewById(R.id.TextView);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		HashMap<String,Object> coverFlowItem=elements.get(position);
		
		// Clearing the bitmap first keeps a recycled row from showing the previous item's image
		// while the new one loads.
		holder.image.setImageBitmap(null);
		holder.image.getLayoutParams().height=coverFlow.iHeight;
		holder.image.getLayoutParams().width=coverFlow.iWidth;
		
		if (coverFlowItem.get("i")!=null){
			// Removes any view with the progress id left inside mainLayout before a new load
			// starts.
			if (((RelativeLayout)convertView.findViewById(R.id.mainLayout)).findViewById(android.R.id.progress)!=null){
				((RelativeLayout)convertView.findViewById(R.id.mainLayout)).removeView(((RelativeLayout)convertView.findViewById(R.id.mainLayout)).findViewById(android.R.id.progress));
			}
			
            
			// The image URL string itself serves as both the cache key and the request URL.
			String imageCacheKey=coverFlowItem.get("i").toString();
						
			ImageManager.ImageRequest imgreq=new ImageManager.ImageRequest();
			imgreq.url=imageCacheKey;
			imgreq.activity=coverFlow.imageShowActivity;
			imgreq.fadein=coverFlow.imageFadeIn;
			// Content mode "icm" and corner radius "icr" (default 0) come from the item or the
			// configs; the container size sent along is the iWidth by iHeight just set on the
			// image.
			imgreq.contentMode=GenericViewController.getVarValueString(coverFlowItem, configs, "icm", coverFlow.imageContentMode);
			imgreq.radius=GenericViewController.getVarValueInteger(coverFlowItem, configs, "icr",0);
			imgreq.backgroundLayout=(RelativeLayout)convertView.findViewById(R.id.mainLayout);
			imgreq.backgroundColor=UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
			imgreq.reflection=coverFlow.reflection;
			imgreq.imageView=holder.image;
			imgreq.containerHeight=holder.image.getLayoutParams().height;
			imgreq.containerWidth=holder.image.getLayoutParams().width;
			imgreq.position=position;
			
			// The controller's imageAsync flag is passed through to the shared image manager
			// together with the request.
			GlobalSettings.imageManager.getImage(this.coverFlow.parentActivity, imgreq, coverFlow.imageAsync);
		}
		// The label is shown only when labels are enabled and the item has "n"; otherwise it is
		// set to GONE so it takes no space.
		if (coverFlow.showLabels && coverFlowItem.get("n")!=null){
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(coverFlowItem.get("n").toString());
			holder.text.setMaxLines(GenericViewController.getVarValueInteger(configs, configs, "nl", 1));
			holder.text.setTypeface(UtilitiesClass.fontNamed(this.coverFlow.parentActivity, GenericViewController.getVarValueString(coverFlowItem, configs, "nf", "default")));
			// Size "ns" defaults to 13 sp, colour "nc" to "000000" and font "nf" to "default".
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(coverFlowItem, configs, "ns", 13));
			holder.text.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(coverFlowItem,configs,"nc", "000000")));
			// A shadow with radius and offsets of 6 is drawn only when "nsh" is something other
			// than "transparent"; the padding further down is added under the same test.
			if (GenericViewController.getVarValueString(coverFlowItem,configs,"nsh", "transparent").equals("transparent")==false) {
				holder.text.setShadowLayer(6.0f, 6.0f, 6.0f, UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(coverFlowItem,configs,"nsh", "transparent")));
			}
			
			RelativeLayout.LayoutParams relativeLayoutParams=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Alignment "na" (default "l") is turned into a RelativeLayout rule by
			// UtilitiesClass.getAlignmentList, and the label is then placed below the image and
			// centred horizontally.
			relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(coverFlowItem,configs,"na","l")));
			relativeLayoutParams.addRule(RelativeLayout.BELOW,R.id.ImageView);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			if (GenericViewController.getVarValueString(configs,configs,"ref","yes").equals("yes")){
				// With reflection on ("ref" defaults to "yes") the label is pulled up by a quarter
				// of the image height: iHeight 200 with "np" 10 gives a top margin of -50 + 10 =
				// -40. With reflection off the margin is just 10.
				relativeLayoutParams.setMargins(0,-(coverFlow.iHeight/4)+GenericViewController.getVarValueInteger(configs, configs, "np", 10),0,0);
			}else{
				relativeLayoutParams.setMargins(0,GenericViewController.getVarValueInteger(configs, configs, "np", 10), 0, 0);
			}
			
			holder.text.setLayoutParams(relativeLayoutParams);
			
			if (!GenericViewController.getVarValueString(coverFlowItem,configs,"nsh", "transparent").equals("transparent")){
				holder.text.setPadding(10, 0, 10, 10);
			}
			
			holder.text.setEllipsize(TextUtils.TruncateAt.END);
		}else{
			holder.text.setVisibility(View.GONE);
		}
		
		// The item map is also tagged under R.id.listItem, separate from the holder tag, so the
		// item can be read back from the view.
		convertView.setTag(R.id.listItem,coverFlowItem);
		return convertView;
	}
	
	/**
	 * Only swaps the references; notifyDataSetChanged is not called here.
	 */
	public void updateAdapter(ArrayList<HashMap<String,Object>> newElements,HashMap<String,Object> newConfigs){
		this.elements=newElements;
		this.configs=newConfigs;
	}
	
}
