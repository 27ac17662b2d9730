/*
 * Shows an optional splash image, then asks DataSource for the resource named by the intent's
 * "paramXml" extra. The result comes back through the DataSourceDelegate callbacks. On success,
 * dataLoaded parses the "cfg" and "tab" nodes, builds the global TabBarView, starts MainActivity
 * for the first tab and finishes. On failure, failed shows a network-unavailable screen instead.
 * finish releases the splash image a second later, and the back button ends the whole process.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;
import com.minevel.Views.TabBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class TabBarViewController extends Activity implements DataSourceDelegate
{
    int imgTabHeight;
    int imgTabWidth;
    int scrollFadingEdge;
    private ImageView splashScreen;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before any content is set, so this comes ahead of
        // the splash setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState); 
        
        if(GlobalSettings.startApp)
        {
            UtilitiesClass.statusBar(this, false);
            splashScreen = new ImageView(this);
            splashScreen.setClickable(false);
            splashScreen.setBackgroundColor(Color.BLACK);
            LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            splashScreen.setLayoutParams(llp);
            
            try
            {
                // Runs the image task and waits on it with get() before setting content, so the
                // splash bitmap is in place when setContentView runs. If it is interrupted or
                // fails, the trace is printed and the view keeps its black background.
                splashScreen.setImageBitmap(new ImageUtilities().new imageNamed().execute(this,new ImageManager.ImageRequest(GlobalSettings.spli)).get().get());
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
            
            
            setContentView(splashScreen);
        }
        else
        {
            UtilitiesClass.statusBar(this, GlobalSettings.statusBar);
        }
        
        
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with "paramXml", since getExtras is dereferenced
        // directly.
        String paramXml = extras.getString("paramXml");
        
        DataSource.DataRequest dataRequest = new DataSource.DataRequest();
        dataRequest.resource = paramXml;
        dataRequest.showHud = false;
        // This activity is the delegate, so the outcome arrives later through dataLoaded or failed
        // rather than as a return value.
        new DataSource(TabBarViewController.this, dataRequest);
        
    }
    
    
    // after successful retrieval of data from XML stream the following functionality is performed
    @Override
    public void dataLoaded(String XMLContents)
    {
        // the valid tags we are looking for
        ArrayList<String> valid = new ArrayList<String>(Arrays.asList("cfg","tab"));
        ArrayList<HashMap<String, Object>> itemMap = null;
        
        XMLGetter parser = new XMLGetter();
        HashMap<String, Object> parsedData = parser.XMLParse(XMLContents, valid);
        
        if(parsedData != null)
        {
            // get all of the "tab" nodes
            itemMap = UtilitiesClass.getWrapper(parsedData, "tab");
            
            // roll up the hashmap into the critical 'config' wrapper containing config settings
            HashMap<String, Object> cf = UtilitiesClass.getWrapper(parsedData, "cfg").get(0);
            
            // These two values are forced into the config before TabBarView receives it,
            // overriding whatever the resource set.
            cf.put("tlv","no");
            cf.put("nbv","yes");
            // if the mtitle is present make that the title for the tabbarview
            if(cf.get("mtitle") != null)
                cf.put("title", cf.get("mtitle"));
            
            
            // On tablets, each of nbi, nbil and bi is replaced by its "pad"-prefixed value when
            // one exists and is removed otherwise. For example, padbi=x gives bi=x, while a
            // missing padnbi drops nbi even if nbi was set.
            if(GlobalSettings.deviceIsTablet)
            {
                if(cf != null)
                {
                    String cfgCopiedValues[] = {"nbi","nbil","bi"};
                    for(int i=0; i<cfgCopiedValues.length; i++)
                    {
                        if(cf.get("pad" + cfgCopiedValues[i]) != null)
                            cf.put(cfgCopiedValues[i], cf.get("pad" + cfgCopiedValues[i]));
                        else
                            cf.remove(cfgCopiedValues[i]);
                    }
                }
            }
            
            // create a new tabview and populate it with the data from the tab elements in the XML config
            HashMap<String, Object> firstTab = itemMap.get(0);
            // The first tab is marked selected before TabBarView is built from the list.
            firstTab.put("selected", "true");
            
            GlobalSettings.tabBarView = new TabBarView(TabBarViewController.this, cf, itemMap);
            
            // load main view controller into first selected tabbar tab
            String type;
            
            if(GlobalSettings.deviceIsTablet && UtilitiesClass.grabValue(firstTab, "padvt") != "")
                type = UtilitiesClass.grabValue(firstTab, "padvt");
            else
                type = UtilitiesClass.grabValue(firstTab, "vt");
            // The first tab's view type, its "px" resource and, only when present, its "data"
            // value are handed to MainActivity.
            String paramXml = UtilitiesClass.grabValue(firstTab, "px");
            Intent i = new Intent(TabBarViewController.this, MainActivity.class);
            // Together with overridePendingTransition(0,0) below, this removes the transition
            // animation in both directions.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("viewType", type);
            i.putExtra("paramXml", paramXml);
            if(firstTab.get("data") != null)
                i.putExtra("attachedRequestData", UtilitiesClass.grabValue(firstTab, "data"));
            startActivity(i);
            // prevent previous/next animation on incoming transition
            overridePendingTransition(0,0);
            // finish out this current activity
            finish();
                        
        }
        else
        {
            // On a parse failure, only a toast is shown and whatever content is already set (the
            // splash or nothing) stays on screen.
            Toast.makeText(this, "Error parsing file, perhaps unclosed tags!", Toast.LENGTH_LONG).show();        
        }
        
    }
    
    
    // failure functionality if a connection is down or no network is available
    @Override
    public void failed()
    {
        // Builds the failure screen: a full-screen scroll view with the tabcontent id, holding a
        // white vertical layout with a clock icon from the assets and two centred lines of text.
        ScrollView nothing = new ScrollView(TabBarViewController.this);
        nothing.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        nothing.setId(android.R.id.tabcontent);
        nothing.setFillViewport(true);
        LinearLayout main = new LinearLayout(this);
        main.setBackgroundColor(Color.WHITE);
        main.setOrientation(LinearLayout.VERTICAL);
        
        ImageView clockIcon = new ImageView(this);
        clockIcon.setImageBitmap(ImageUtilities.getBitmapFromAssets(this, new ImageManager.ImageRequest("clock.png")).get());
        main.addView(clockIcon);
        
        TextView blurb1 = new TextView(this);
        blurb1.setText("Network unavailable");
        blurb1.setGravity(Gravity.CENTER_HORIZONTAL);
        blurb1.setTypeface(Typeface.DEFAULT_BOLD);
        blurb1.setTextColor(Color.BLACK);
        main.addView(blurb1);
        
        TextView blurb2 = new TextView(this);
        blurb2.setText("Please connect to the internet");
        blurb2.setGravity(Gravity.CENTER_HORIZONTAL);
        blurb2.setTextColor(Color.BLACK);
        main.addView(blurb2);
        
        nothing.addView(main);
        
        setContentView(nothing);
    }
    
    
    @Override
    public void finish()
    {
        // After the normal finish, if a splash was shown, its background callback, background
        // drawable and bitmap are cleared 1000 ms later, once the switch to MainActivity has had
        // time to start.
        super.finish();
        if(splashScreen != null)
        {
            splashScreen.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Drawable splashDrawable = splashScreen.getBackground();
                    if(splashDrawable != null)
                    {
                        splashDrawable.setCallback(null);
                        splashScreen.setBackgroundDrawable(null);
                    }
                    splashScreen.setImageBitmap(null);
                }
            }, 1000);
        }
    }
    
    
    @Override
    public void onBackPressed()
    {
        // Back ends the whole app process immediately instead of only finishing this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
}
