package com.minevel.GenericViews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.minevel.Dolphin.R;
import com.minevel.LocalContentSources.LCSNotifications.LocalNotification;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.UserManager.SocialLoginDialog;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.SecuredStorage;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.HudManager;
import com.minevel.Views.MenuDialog;
import com.minevel.Views.SearchDialog;
import com.minevel.Views.StoreWindow;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.robotmedia.billing.BillingController;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {

	public HashMap<String, Object> configs = null;
	public WidgetViewController widgetParent = null;
	public ArrayList<HashMap<String, Object>> elements;
	public int selectedItem = -1;

	public String paramXml;

	CustomMenu mMenu = null;

	public boolean portraitAllowed = GlobalSettings.portraitAllowed;
	public boolean landscapeAllowed = GlobalSettings.landscapeAllowed;

	public MainActivity parentActivity;

	// Actions
	//////////

	// Favorites
	public void tfavt_k_c_t_at_r_(ArrayList<String> args) {
		String categoryName = "appc_favs" + args.get(2);

		ArrayList<HashMap<String, Object>> favs;
		try {
			favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(categoryName,
					ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
		} catch (IOException e) {
			favs = new ArrayList<HashMap<String, Object>>();
		}

		for (HashMap<String, Object> fv : favs) {
			if (fv.get("itm").equals(args.get(0)) || args.get(0).equals("any")) {
				if (fv.get("appc_favs_key").equals(args.get(1)) || args.get(1).equals("any")) {
					if (fv.get("appc_favs_type").equals(args.get(3))) {
						fv.put("appc_favs_type", args.get(4));
					} else {
						fv.put("appc_favs_type", args.get(3));
					}
				}
			}
		}

		try {
			GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
		} catch (IOException e) {
		}

		if (args.get(5).equals("1"))
			refresh(false);
	}

	// Location
	///////
	public void dirl_l_(final ArrayList<String> args) {
		HudManager.showHud(parentActivity);

		Thread eventThread = new Thread() {
			public void run() {
				Looper.prepare();

				UtilitiesClass.Coordinates coords = UtilitiesClass.getGPS(parentActivity, 2);

				Message msg = Message.obtain();

				ArrayList<Object> toSend = new ArrayList<Object>();
				toSend.add(args);
				toSend.add(coords);

				msg.obj = toSend;
				dirll.sendMessage(msg);
			}
		};
		eventThread.start();
	}

	// Local notifications
	////////////////////////
	public void spn_d_b_(ArrayList<String> args) {
		Intent intent = new Intent(parentActivity, AlarmReceiver.class);
		intent.putExtra("alarm_message", args.get(0));

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date data = sdf.parse(args.get(1));

			Calendar cal = Calendar.getInstance();

			cal.setTime(data);
			cal.add(Calendar.HOUR_OF_DAY, UtilitiesClass.getTimezone());
			int reqCode = (int) System.currentTimeMillis();

			cal.add(Calendar.MINUTE, -Integer.parseInt(args.get(2)));
			intent.putExtra("uid", "" + reqCode);

			PendingIntent sender = PendingIntent.getBroadcast(parentActivity, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);

			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

			ArrayList<LocalNotification> notifs;
			try {
				notifs = (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_notifs",
						ObjectSerializer.serialize(new ArrayList<LocalNotification>())));
			} catch (IOException e) {
				notifs = new ArrayList<LocalNotification>();
			}
			LocalNotification temp = new LocalNotification();
			temp.alertBody = args.get(0);
			temp.fireDate = cal.getTimeInMillis();
			temp.finalDate = data;
			temp.uid = "" + reqCode;

			notifs.add(temp);

			try {
				GlobalSettings.sharedPreferences.edit().putString("appc_notifs", ObjectSerializer.serialize(notifs)).commit();
			} catch (IOException e) {
			}
		} catch (ParseException e) {
			UtilitiesClass.DebugLog("Cannot set local push notification: " + e);
		}

	}

	public void rpn_(ArrayList<String> args) {

		try {
			ArrayList<LocalNotification> elements = (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(
					"appc_notifs", null));
			if (elements != null) {
				for (LocalNotification aNotif : elements) {
					if (aNotif.uid.equals(args.get(0))) {
						Intent intent = new Intent(parentActivity, AlarmReceiver.class);
						intent.putExtra("alarm_message", aNotif.alertBody);

						PendingIntent sender = PendingIntent.getBroadcast(parentActivity, Integer.parseInt(aNotif.uid), intent,
								PendingIntent.FLAG_UPDATE_CURRENT);

						AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
						am.cancel(sender);

						elements.remove(aNotif);
						try {
							GlobalSettings.sharedPreferences.edit().putString("appc_notifs", ObjectSerializer.serialize(elements)).commit();
						} catch (IOException e) {
						}
						break;
					}
				}
			}
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}
	}

	public void spn_(ArrayList<String> args) {
		if (selectedItem >= 0) {
			HashMap<String, Object> current = (HashMap<String, Object>) elements.get(selectedItem);

			if (current.get("dt") == null) {
				ArrayList<String> alert = new ArrayList<String>();
				alert.add("No date associated with item");
				alert_(alert);

			} else {
				ArrayList<String> arg = new ArrayList<String>();
				arg.add("" + current.get("n"));
				arg.add("" + current.get("dt"));
				arg.add(args.get(0));
				spn_d_b_(arg);
			}
		}
	}

	public void spn(ArrayList<String> args) {
		ArrayList<String> arg = new ArrayList<String>();
		arg.add("5");
		spn_(arg);
	}

	// IN-APP Purchases

	public void sswt_i_d_t_(ArrayList<String> args) {
		if (GlobalSettings.billingEnabled) {
			if (GlobalSettings.directBuy) {
				int type = Integer.parseInt(args.get(3));
				boolean subscription = false;

				if (type == 2 || type == 4) {
					subscription = true;
				}

				if (subscription && GlobalSettings.subscriptionBillingEnabled) {
					BillingController.requestPurchase(parentActivity, GlobalSettings.storeAction.product, true, true);
				} else if (!subscription) {
					BillingController.requestPurchase(parentActivity, GlobalSettings.storeAction.product, true, false);
				}
			} else {
				StoreWindow sw = new StoreWindow(parentActivity, args);
				sw.show();
			}
		} else {
			ArrayList<String> alert = new ArrayList<String>();
			alert.add("Cannot make purchases on this device!");
			alert_(alert);
		}

	}

	public void activateProduct_uses_until_receipt_(ArrayList<String> args) {
		String product = args.get(0);
		String uses = args.get(1);
		String until = args.get(2);

		SecuredStorage.putSecuredBundle(product, "uses", uses);
		SecuredStorage.putSecuredBundle(product, "until", until);

		if (GlobalSettings.storeAction != null) {
			new ActionManager().performAction(GlobalSettings.storeAction, GlobalSettings.storeAction.target);
			GlobalSettings.storeAction = null;
		}
		BillingController.confirmPurchases(parentActivity);
	}

	public void deactivateProduct_(ArrayList<String> args) {
		SecuredStorage.removeSecuredBundle(args.get(0));
		BillingController.confirmPurchases(parentActivity);
	}

	// User Manager
	/////////////////
	public void login(ArrayList<String> args) {
		SocialLoginDialog soc = new SocialLoginDialog(parentActivity);
		soc.show();
	}

	public void li_(ArrayList<String> args) {
		for (UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			if (adapter.uidName().equals(args.get(0))) {
				adapter.login();
				break;
			}
		}
	}

	public void lo_(ArrayList<String> args) {
		for (UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			if (adapter.uidName().equals(args.get(0))) {
				adapter.logout();
				break;
			}
		}
	}

	public void tl_(ArrayList<String> args) {
		for (UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			if (adapter.uidName().equals(args.get(0))) {
				if (adapter.isLogged) {
					adapter.logout();
				} else {
					adapter.login();
				}
				break;
			}
		}
	}

	public void sud_k_(ArrayList<String> args) {
		GlobalSettings.userManager.setUserInfo(args.get(1), args.get(0));

	}

	public void setUserInfo_forKey_(ArrayList<String> args) {
		sud_k_(args);
	}

	public void share_t_u_i_s_(ArrayList<String> args) {
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		shareItem.put("provider", args.get(4));
		shareItem.put("title", args.get(0));
		shareItem.put("text", args.get(1));
		shareItem.put("url", args.get(2));
		shareItem.put("itemimage", args.get(3));

		GlobalSettings.userManager.loginAndExecuteShare(shareItem);
	}

	public void share_t_u_(ArrayList<String> args) {
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		shareItem.put("provider", null);
		shareItem.put("title", args.get(0));
		shareItem.put("text", args.get(1));
		shareItem.put("url", args.get(2));
		shareItem.put("itemimage", null);

		GlobalSettings.userManager.loginAndExecuteShare(shareItem);
	}

	public void share_t_u_i_(ArrayList<String> args) {
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		shareItem.put("provider", null);
		shareItem.put("title", args.get(0));
		shareItem.put("text", args.get(1));
		shareItem.put("url", args.get(2));
		shareItem.put("itemimage", args.get(3));

		GlobalSettings.userManager.loginAndExecuteShare(shareItem);
	}

	// Search
	public void search(ArrayList<String> args) {
		HashMap<String, Object> xAction = new HashMap<String, Object>();
		xAction.put("act", "search");
		xAction.put("avi", configs.get("avi"));
		xAction.put("xmlname", paramXml);
		SearchDialog searchDialog = new SearchDialog(parentActivity, xAction);
		searchDialog.show();
	}

	public void advsearch(ArrayList<String> args) {
		HashMap<String, Object> xAction = new HashMap<String, Object>();
		xAction.put("act", "advsearch");
		xAction.put("avi", configs.get("avi"));
		xAction.put("xmlname", paramXml);
		SearchDialog searchDialog = new SearchDialog(parentActivity, xAction);
		searchDialog.show();
	}

	// Database and Storage
	public void s_k_gid_(ArrayList<String> args) {
		UtilitiesClass.putDataToGID(args.get(2), args.get(1), args.get(0));
	}

	// Other

	public void menu_(ArrayList<String> args) {
		String mid = args.get(0);
		ArrayList<HashMap<String, Object>> menuOptions = null;

		if (menuElements != null) {
			menuOptions = new ArrayList<HashMap<String, Object>>();
			for (HashMap<String, Object> element : menuElements) {
				if (getVarValueString(element, element, "mid", "empty").equals(mid)) {
					if (!getVarValueString(element, element, "t", "empty").equals("empty")) {
						menuOptions.add(element);
					}
				}
			}
		}

		if (menuOptions != null) {
			MenuDialog md = new MenuDialog(parentActivity, this, menuOptions);
			md.show();
		}

	}

	public void setl_(ArrayList<String> args) {
		UtilitiesClass.DebugLog("Setting locale " + args.get(0));
		UtilitiesClass.setLanguage(args.get(0), parentActivity);
	}

	public void setlgid_(ArrayList<String> args) {
		HashMap<String, Object> data = UtilitiesClass.dataForForm(parentActivity, args.get(0));

		for (Map.Entry<String, Object> entry : data.entrySet()) {
			if (entry.getKey().contains("appc_locale")) {
				setl_(new ArrayList<String>(Arrays.asList(new String[] { entry.getValue().toString() })));
			}
		}
	}

	public abstract View initializeChild();

	public abstract void configureChild();

	ArrayList<HashMap<String, Object>> menuElements;
	ArrayList<HashMap<String, Object>> actionGroups;

	View childView;

	public void pag_(ArrayList<String> args) {
		ActionManager manager = new ActionManager();

		for (HashMap<String, Object> action : actionGroups) {
			if (getVarValueString(action, action, "agid", "").equals(args.get(0))) {
				manager.performAction(manager.actionFromDictionary(action), this);
			}
		}
	}

	public void synctcfav_(ArrayList<String> args) {
		if (args.size() < 2) {
			UtilitiesClass.DebugLog("Insufficient arguments");
		} else {
			if (GlobalSettings.tabBarView != null) {
				int index = Integer.parseInt(args.get(0));

				int total = 0;

				String countOnlyType = null;

				for (int i = 1; i < args.size(); i++) {
					if (args.get(i).contains("key:")) {
						countOnlyType = args.get(i).replace("key:", "");
					}

					ArrayList<HashMap<String, Object>> favs;
					try {
						favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_favs"
								+ args.get(i), ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
					} catch (IOException e) {
						favs = new ArrayList<HashMap<String, Object>>();
					}

					if (countOnlyType == null) {
						total += favs.size();
					} else {
						for (HashMap<String, Object> map : favs) {
							if (getString(map, "appc_favs_type").equals(countOnlyType)) {
								total += 1;
							}
						}
					}
				}

				TextView tabItem = (TextView) GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(index).findViewById(R.id.badgeText);

				if (total == 0) {
					tabItem.setText(null);
					tabItem.setVisibility(View.GONE);
					GlobalSettings.tabBarView.tabBarElements.get(index).put("badgeText", null);
				} else {
					tabItem.setText("" + total);
					tabItem.setVisibility(View.VISIBLE);
					GlobalSettings.tabBarView.tabBarElements.get(index).put("badgeText", "" + total);
				}

				GlobalSettings.tabBarView.updateBadgeText();
			}
		}
	}

	public void itc_i_(ArrayList<String> args) {
		if (GlobalSettings.tabBarView != null) {
			TextView tabItem = (TextView) GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(1))).findViewById(R.id.badgeText);

			int currentIndex;

			// A cleared badge holds empty text
			if (tabItem.getText() == null || tabItem.getText().length() == 0) {
				currentIndex = 0;
			} else {
				currentIndex = Integer.parseInt(tabItem.getText().toString());
			}

			currentIndex += Integer.parseInt(args.get(0));

			tabItem.setText("" + currentIndex);
			GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1))).put("badgeText", "" + currentIndex);
			tabItem.setVisibility(View.VISIBLE);
			GlobalSettings.tabBarView.updateBadgeText();
		}
	}

	public void dtc_i_(ArrayList<String> args) {
		if (GlobalSettings.tabBarView != null) {
			TextView tabItem = (TextView) GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(1))).findViewById(R.id.badgeText);

			int currentIndex;

			// A cleared badge holds empty text
			if (tabItem.getText() == null || tabItem.getText().length() == 0) {
				currentIndex = 0;
			} else {
				currentIndex = Integer.parseInt(tabItem.getText().toString());
			}

			currentIndex -= Integer.parseInt(args.get(0));

			if (currentIndex <= 0) {
				tabItem.setText(null);
				tabItem.setVisibility(View.GONE);
				GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1))).put("badgeText", null);
			} else {
				tabItem.setText("" + currentIndex);
				tabItem.setVisibility(View.VISIBLE);
				GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1))).put("badgeText", "" + currentIndex);
			}

			GlobalSettings.tabBarView.updateBadgeText();
		}
	}

	public void ctci_(ArrayList<String> args) {
		if (GlobalSettings.tabBarView != null) {
			TextView tabItem = (TextView) GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(0))).findViewById(R.id.badgeText);
			tabItem.setText(null);
			tabItem.setVisibility(View.GONE);
			GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1))).put("badgeText", null);
			GlobalSettings.tabBarView.updateBadgeText();
		}
	}

	public void ss_k_(ArrayList<String> args) {
		SecuredStorage.putSecuredBundle("datastore", args.get(1), args.get(0));
	}

	public void rs_(ArrayList<String> args) {
		SecuredStorage.removeSecuredBundleKey("datastore", args.get(0));
	}

	// Allow Orientation

	public void allowo_(ArrayList<String> args) {
		if (widgetParent == null) {
			// Portrait
			if (args.get(0).equals("p")) {
				portraitAllowed = true;
				landscapeAllowed = false;
				GlobalSettings.currentOrientationIsLandscape = false;
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Landscape
			else if (args.get(0).equals("l")) {
				portraitAllowed = false;
				landscapeAllowed = true;
				GlobalSettings.currentOrientationIsLandscape = true;
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			// Both
			else if (args.get(0).equals("pl")) {
				portraitAllowed = true;
				landscapeAllowed = true;

				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				if (parentActivity.display.getHeight() < parentActivity.display.getWidth()) {
					GlobalSettings.currentOrientationIsLandscape = true;
				} else {
					GlobalSettings.currentOrientationIsLandscape = false;
				}
			}
		}
	}

	// Set menu visible
	public void tlv_(ArrayList<String> args) {
		if (args.get(0).equals("yes")) {
			mMenu.setVisible(true);
		} else {
			mMenu.setVisible(false);
		}
	}

	// Allow Sleep
	public void allowsleep_(ArrayList<String> args) {
		if (args.get(0).equals("yes")) {
			childView.setKeepScreenOn(false);
		} else {
			childView.setKeepScreenOn(true);
		}
	}

	public void dropads_(ArrayList<String> args) {
		SecuredStorage.putSecuredBundle("dropads", "purchased", "yes");
		alert_(args);
	}
	
	public void mihaiAct(ArrayList<String> args) {
		HashMap<String, Object> xAction = new HashMap<String, Object>();
		xAction.put("act", "customAct");
		GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
	}

}
