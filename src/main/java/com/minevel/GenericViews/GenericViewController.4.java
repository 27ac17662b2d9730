package com.minevel.GenericViews;
import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
    public MainActivity parentActivity;
    RelativeLayout navigationBarLayout;
    public HashMap<String, Object> configs = null;
    ArrayList<HashMap<String, Object>> navBarButtons = null;
    LinearLayout leftNavigation;
    LinearLayout centerInCenterNavigation;
    LinearLayout rightNavigation;
    int height;

    // Add buttons to the navigation bar, its left, center and right groups.
    public void addNavigationbarButtons() {
        for (int i = 0; i < navBarButtons.size(); i++) {
            final HashMap<String, Object> tempButton = navBarButtons.get(i);

            if (tempButton.get("p") != null) {
                RelativeLayout buttonLayout = null;
                if (!tempButton.get("p").toString().equals("t")) {
                    if (tempButton.get("i") != null) {
                        buttonLayout = new RelativeLayout(parentActivity);
                        // create the button
                        ImageView button = new ImageView(parentActivity);
                        button.setId(android.R.id.icon);
                        // layout params for the button
                        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                        param.addRule(RelativeLayout.CENTER_IN_PARENT);
                        button.setLayoutParams(param);
                        button.setMinimumHeight((int) (navigationBarLayout.getLayoutParams().height * 0.6));
                        button.setMinimumWidth((int) (navigationBarLayout.getLayoutParams().height * 0.6));
                        button.setScaleType(ScaleType.FIT_XY);
                        GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("i").toString(), button, true), false);
                        // add the button to its layout
                        buttonLayout.addView(button);
                        buttonLayout.setTag(R.id.listItem, tempButton);
                        if (tempButton.get("groupedType") != null) {
                            String groupedType = getString(tempButton, "groupedType");
                            final String mom = (String) tempButton.get("mom");
                            final int tempButtonColor;
                            if (tempButton.get("tc") != null)
                                tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
                            else
                                tempButtonColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
                            final int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
                            final int buttonColor;
                            final int alternateButtonColor;
                            if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
                                buttonColor = tempButtonColor;
                                alternateButtonColor = tempAlternateButtonColor;
                            } else {
                                buttonColor = tempAlternateButtonColor;
                                alternateButtonColor = tempButtonColor;
                            }
                            GradientDrawable background;
                            if (getVarValueString(tempButton, tempButton, "sel", "no").equals("yes")) {
                                background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                            } else {
                                background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                            }
                            if (groupedType.equals("single"))
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                            else if (groupedType.equals("first"))
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                            else if (groupedType.equals("last"))
                                background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                            background.setStroke(2, Color.BLACK);
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setBackgroundDrawable(background);
                            final RelativeLayout butLayTemp = buttonLayout;
                            buttonLayout.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            if (((String) tempButton.get("enabled")).equals("true")) {
                                                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                                                if (groupedType.equals("single"))
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                else if (groupedType.equals("first"))
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                                                else if (groupedType.equals("last"))
                                                    background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                                                background.setStroke(2, Color.BLACK);
                                                butLayTemp.setBackgroundDrawable(background);
                                            }
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            if (((String) tempButton.get("enabled")).equals("true")) {
                                                if (mom == null || mom.equals("yes")) {
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});

                                                    if (groupedType.equals("single"))
                                                        background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    else if (groupedType.equals("first"))
                                                        background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                                                    else if (groupedType.equals("last"))
                                                        background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                }
                                                if (mom == null || getVarValueString(tempButton, tempButton, "sel", "no").equals("no")) {
                                                    ActionManager newAction = new ActionManager();
                                                    newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                }
                                            }
                                            break;
                                    }
                                    return true;
                                }
                            });
                        } else {
                            if (getVarValueString(tempButton, tempButton, "br", "no").equals("yes")) {
                                final int tempButtonColor;
                                if (tempButton.get("tc") != null)
                                    tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
                                else
                                    tempButtonColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
                                final int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
                                final int buttonColor;
                                final int alternateButtonColor;
                                if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
                                    buttonColor = tempButtonColor;
                                    alternateButtonColor = tempAlternateButtonColor;
                                } else {
                                    buttonColor = tempAlternateButtonColor;
                                    alternateButtonColor = tempButtonColor;
                                }
                                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                background.setStroke(2, Color.BLACK);
                                buttonLayout.setPadding(10, 0, 10, 0);
                                buttonLayout.setBackgroundDrawable(background);
                                final RelativeLayout butLayTemp = buttonLayout;
                                buttonLayout.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case (MotionEvent.ACTION_DOWN):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                }
                                                break;
                                            case (MotionEvent.ACTION_UP):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")) {
                                                        if (tempButton.get("a") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.icon) != null && tempButton.get("ai") != null) {
                                                                GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("ai").toString(), (ImageView) butLayTemp.findViewById(android.R.id.icon), true), false);

                                                            }
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
                                                            }
                                                            tempButton.put("toggled", "true");
                                                        } else
                                                            tempButton.put("toggled", "false");
                                                    } else {
                                                        if (tempButton.get("aa") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.icon) != null && tempButton.get("i") != null) {
                                                                GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("i").toString(), (ImageView) butLayTemp.findViewById(android.R.id.icon), true), false);
                                                            }
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("at") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
                                                            }
                                                            tempButton.put("toggled", "false");
                                                        } else
                                                            tempButton.put("toggled", "true");
                                                    }
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                    ActionManager newAction = new ActionManager();
                                                    if (getString(tempButton, "toggled").equals("true")) {
                                                        newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                    } else {
                                                        newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem), "a"), GenericViewController.this);
                                                    }

                                                }
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            } else {
                                final RelativeLayout butLayTemp = buttonLayout;
                                buttonLayout.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case (MotionEvent.ACTION_UP):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")) {
                                                        if (tempButton.get("a") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.icon) != null && tempButton.get("ai") != null) {
                                                                GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("ai").toString(), (ImageView) butLayTemp.findViewById(android.R.id.icon), true), false);
                                                            }
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
                                                            }
                                                            tempButton.put("toggled", "true");
                                                        } else
                                                            tempButton.put("toggled", "false");
                                                    } else {
                                                        if (tempButton.get("aa") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.icon) != null && tempButton.get("i") != null) {
                                                                GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("i").toString(), (ImageView) butLayTemp.findViewById(android.R.id.icon), true), false);
                                                            }
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("at") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
                                                            }
                                                            tempButton.put("toggled", "false");
                                                        } else
                                                            tempButton.put("toggled", "true");
                                                    }
                                                    ActionManager newAction = new ActionManager();
                                                    if (getString(tempButton, "toggled").equals("true")) {
                                                        newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                    } else {
                                                        newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem), "a"), GenericViewController.this);
                                                    }
                                                }
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            }
                        }
                    } else if (tempButton.get("t") != null) {
                        buttonLayout = new RelativeLayout(parentActivity);
                        // create the button layout
                        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                        param.addRule(RelativeLayout.CENTER_IN_PARENT);
                        buttonLayout.setLayoutParams(param);
                        // create the button
                        TextView button = new TextView(parentActivity);
                        button.setId(android.R.id.text1);
                        LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
                        button.setLayoutParams(param1);
                        button.setText(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
                        button.setTextSize(COMPLEX_UNIT_SP, 14);
                        button.setTextColor(UtilitiesClass.getColorFromString("ffffff"));
                        button.setGravity(Gravity.CENTER);
                        buttonLayout.addView(button);
                        buttonLayout.setTag(R.id.listItem, tempButton);
                        if (tempButton.get("groupedType") != null) {
                            String groupedType = getString(tempButton, "groupedType");
                            final String mom = (String) tempButton.get("mom");
                            final int tempButtonColor;
                            if (tempButton.get("tc") != null)
                                tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
                            else
                                tempButtonColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
                            final int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
                            final int buttonColor;
                            final int alternateButtonColor;
                            if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
                                buttonColor = tempButtonColor;
                                alternateButtonColor = tempAlternateButtonColor;
                            } else {
                                buttonColor = tempAlternateButtonColor;
                                alternateButtonColor = tempButtonColor;
                            }
                            GradientDrawable background;
                            if (getVarValueString(tempButton, tempButton, "sel", "no").equals("yes")) {
                                background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                            } else {
                                background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                            }
                            if (groupedType.equals("single"))
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                            else if (groupedType.equals("first"))
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                            else if (groupedType.equals("last"))
                                background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                            background.setStroke(2, Color.BLACK);
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setBackgroundDrawable(background);
                            final RelativeLayout butLayTemp = buttonLayout;
                            buttonLayout.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case (MotionEvent.ACTION_DOWN):
                                            if (((String) tempButton.get("enabled")).equals("true")) {
                                                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                                                if (groupedType.equals("single"))
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                else if (groupedType.equals("first"))
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                                                else if (groupedType.equals("last"))
                                                    background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                                                background.setStroke(2, Color.BLACK);
                                                butLayTemp.setBackgroundDrawable(background);
                                            }
                                            break;
                                        case (MotionEvent.ACTION_UP):
                                            if (((String) tempButton.get("enabled")).equals("true")) {
                                                if (mom == null || mom.equals("yes")) {
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                                    if (groupedType.equals("single"))
                                                        background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    else if (groupedType.equals("first"))
                                                        background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                                                    else if (groupedType.equals("last"))
                                                        background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                }
                                                if (mom == null || getVarValueString(tempButton, tempButton, "sel", "no").equals("no")) {
                                                    ActionManager newAction = new ActionManager();
                                                    newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                }
                                            }
                                            break;
                                    }
                                    return true;
                                }
                            });
                        } else {
                            if (getVarValueString(tempButton, tempButton, "br", "no").equals("yes")) {
                                final int tempButtonColor;
                                if (tempButton.get("tc") != null)
                                    tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
                                else
                                    tempButtonColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
                                final int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
                                final int buttonColor;
                                final int alternateButtonColor;
                                if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
                                    buttonColor = tempButtonColor;
                                    alternateButtonColor = tempAlternateButtonColor;
                                } else {
                                    buttonColor = tempAlternateButtonColor;
                                    alternateButtonColor = tempButtonColor;
                                }
                                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                background.setStroke(2, Color.BLACK);
                                buttonLayout.setPadding(10, 0, 10, 0);
                                buttonLayout.setBackgroundDrawable(background);
                                final RelativeLayout butLayTemp = buttonLayout;
                                buttonLayout.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case (MotionEvent.ACTION_DOWN):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                }
                                                break;
                                            case (MotionEvent.ACTION_UP):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")) {
                                                        if (tempButton.get("a") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
                                                            }
                                                            tempButton.put("toggled", "true");
                                                        } else
                                                            tempButton.put("toggled", "false");
                                                    } else {
                                                        if (tempButton.get("aa") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("at") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
                                                            }
                                                            tempButton.put("toggled", "false");
                                                        } else
                                                            tempButton.put("toggled", "true");
                                                    }
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                    ActionManager newAction = new ActionManager();
                                                    if (getString(tempButton, "toggled").equals("true")) {
                                                        newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                    } else {
                                                        newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem), "a"), GenericViewController.this);
                                                    }
                                                }
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            } else {
                                final RelativeLayout butLayTemp = buttonLayout;
                                buttonLayout.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case (MotionEvent.ACTION_UP):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")) {
                                                        if (tempButton.get("a") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
                                                            }
                                                            tempButton.put("toggled", "true");
                                                        } else
                                                            tempButton.put("toggled", "false");
                                                    } else {
                                                        if (tempButton.get("aa") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("at") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
                                                            }
                                                            tempButton.put("toggled", "false");
                                                        } else
                                                            tempButton.put("toggled", "true");
                                                    }
                                                    ActionManager newAction = new ActionManager();
                                                    if (getString(tempButton, "toggled").equals("true")) {
                                                        newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                    } else {
                                                        newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem), "a"), GenericViewController.this);
                                                    }
                                                }
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            }
                        }
                    }
                    if (buttonLayout != null) {
                        if (tempButton.get("p").toString().equals("ln")) {
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                            tempButton.put("buttonID", UtilitiesClass.generateResourceID());
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setId(getInteger(tempButton, "buttonID"));
                            if (tempButton.get("i") != null) {
                                params.setMargins(getVarValueInteger(tempButton, tempButton, "pd", 0), 0, getVarValueInteger(tempButton, tempButton, "pd", 0), 0);
                            }
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonLayout.setLayoutParams(params);
                            leftNavigation.addView(buttonLayout);
                        } else if (tempButton.get("p").toString().equals("tn")) {
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                            tempButton.put("buttonID", UtilitiesClass.generateResourceID());
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setId(getInteger(tempButton, "buttonID"));
                            if (tempButton.get("i") != null) {
                                params.setMargins(getVarValueInteger(tempButton, tempButton, "pd", 0), 0, getVarValueInteger(tempButton, tempButton, "pd", 0), 0);
                            }
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonLayout.setLayoutParams(params);
                            centerInCenterNavigation.addView(buttonLayout);
                        } else if (tempButton.get("p").toString().equals("rn")) {
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                            tempButton.put("buttonID", UtilitiesClass.generateResourceID());
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setId(getInteger(tempButton, "buttonID"));
                            if (tempButton.get("i") != null) {
                                params.setMargins(getVarValueInteger(tempButton, tempButton, "pd", 0), 0, getVarValueInteger(tempButton, tempButton, "pd", 0), 0);
                            }
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonLayout.setLayoutParams(params);
                            rightNavigation.addView(buttonLayout);
                        }
                    }
                }
            }
        }
        // animated indicator on the right while music is loading or playing
        if (GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing) {
            if (navigationBarLayout != null) {
                final HashMap<String, Object> tempButton = new HashMap<String, Object>();
                tempButton.put("a", "tmp");
                tempButton.put("p", "rn");
                RelativeLayout buttonLayout = new RelativeLayout(parentActivity);
                // create the button layout
                LayoutParams param2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param2.addRule(RelativeLayout.CENTER_VERTICAL);
                param2.setMargins(10, 0, 10, 0);
                buttonLayout.setLayoutParams(param2);
                ImageView eqw = new ImageView(parentActivity);
                eqw.setBackgroundResource(R.drawable.eqw);
                final AnimationDrawable anim = (AnimationDrawable) eqw.getBackground();
                eqw.post(new Runnable() {
                    @Override
                    public void run() {
                        anim.start();
                    }
                });
                eqw.setId(android.R.id.icon);
                LayoutParams param = new LayoutParams((int) (navigationBarLayout.getLayoutParams().height * 0.6), (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                eqw.setLayoutParams(param);
                eqw.setPadding(5, 5, 5, 5);
                buttonLayout.addView(eqw);
                eqw.setTag(R.id.listItem, tempButton);
                eqw.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_UP:
                                ActionManager newAction = new ActionManager();
                                newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                break;
                        }
                        return true;
                    }
                });
                rightNavigation.addView(buttonLayout);
                View separator = new View(parentActivity);
                separator.setLayoutParams(new RelativeLayout.LayoutParams(5, RelativeLayout.LayoutParams.MATCH_PARENT));
                rightNavigation.addView(separator);
            }
        }
    }
}
