/*
 * Decides whether a requested action may run, then calls the public method named by the action,
 * which takes one ArrayList, on a chosen object through reflection. An Action is read from a
 * dictionary by the prefixed-key reader and passed to the two-argument performAction, which sets
 * its target and posts it after its delay. The one-argument performAction then applies at most one
 * gate per pass (confirmation, login, stored key or product license), and any gate may stop the
 * call or run a substitute action. State is shared through GlobalSettings: the current view,
 * active views, user manager, store action and direct-buy flag.
 */
package com.minevel.Utilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

// Performs actions by invoking, through reflection, the method named after the action on the target view.
// The invoked methods take their parameters as an ArrayList.

public class ActionManager {
	
	/**
	 * Record of one request: target is the object the action runs on, delay is in seconds as text,
	 * and confirm holds the message key for a confirmation prompt.
	 */
	public static class Action implements Serializable {
		public String action;
		public String params;
		public String login;
		public String loginProvider;
		public String targetAvi;
		public String product;
		public String auxProdAction;
		public String auxProdParams;
		public String auxProdTavi;
		public Object target;
		public String storeKey;
		public String storeValue;
		public String auxAction;
		public String auxParams;
		public boolean directBuy = false;
		public String delay = "0";
		public String confirm = null;
	}
	
	/**
	 * Only the first gate that applies is checked, because they form one if-else chain.
	 * Re-entering after confirm is cleared lets the later gates run on the next pass.
	 */
	public void performAction(final Action action) {
		UtilitiesClass.DebugLog("Request to perform action: " + action.action + " with parameters: " + action.params);
		boolean proceed = true;
		if (action.confirm != null) {
			proceed = false;
			if (GlobalSettings.currentView != null) {
				AlertDialog alert = new AlertDialog.Builder(((GenericViewController)GlobalSettings.currentView).parentActivity).create();
				alert.setMessage(GenericViewController.localizedString(action.confirm));
				alert.setButton(GenericViewController.localizedString("Ok") , new AlertDialog.OnClickListener() {
			         public void onClick(DialogInterface dialog, int whichButton) {
			        	 // Clearing confirm before recursing makes the next pass skip this branch.
			        	 action.confirm = null;
			        	 performAction(action);
			         }});
				alert.setButton2(GenericViewController.localizedString("Cancel") , new AlertDialog.OnClickListener() {
			         public void onClick(DialogInterface dialog, int whichButton) {
			        	 
			         }});
				alert.show();
			} else {
				// With no current view there is nothing to host a dialog, so the action runs as if
				// confirmed.
				action.confirm = null;
				performAction(action);
			}
		} else if (action.login != null && action.login.equals("yes") && GlobalSettings.userManager.isLogged() == false) {
			UtilitiesClass.DebugLog("Attempting to log user in to continue action...");
			GlobalSettings.userManager.loginAndExecuteAction(action);
			proceed = false;
		} else if (action.storeKey != null) {
			// The action proceeds only when the datastore bundle exists and holds storeKey. If
			// storeValue is set, the stored value's string form must also equal it; for example,
			// storeValue "gold" against a stored "silver" blocks the action.
			HashMap<String, Object> hash = SecuredStorage.getSecuredBundle("datastore");
			if (hash != null) {
				if (hash.get(action.storeKey) != null) {
					if (action.storeValue != null) {
						if (hash.get(action.storeKey).toString().equals(action.storeValue)) {
							
						} else {
							proceed = false;
						}
					}
				} else {
					proceed = false;
				}
			} else {
				proceed = false;
			}
			if (proceed == false) {
				UtilitiesClass.DebugLog("Key " + action.storeKey + " is required, performing auxiliary action");
				// The substitute action defaults to alert_ with a fixed message and keeps the
				// original target.
				Action an = new Action();
				if (action.auxAction != null) {
					an.action = action.auxAction;
				} else {
					an.action = "alert_";
				}
				if (action.auxParams != null) {
					an.params = action.auxParams;
				} else {
					an.params = "You can not perform this action now!";
				}
				an.target = action.target;
				performAction(an);
			}
		} else if (action.product != null && action.product.length() > 0) {
			// In the license check, uses counts the remaining runs and -1 means unlimited, while
			// until is a yyyy-MM-dd date that must be later than today. For example, uses 3 with
			// until tomorrow runs the action and stores 2, but uses 0, or until equal to today,
			// blocks it.
			int license = 0;
			HashMap<String, Object> hash = SecuredStorage.getSecuredBundle(action.product);
			if (hash != null) {
				license = GenericViewController.getInteger(hash, "uses");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Formatting and then reparsing today drops the time of day, so both values
					// are midnights and compare by date alone.
					Long now = sdf.parse(sdf.format(new Date())).getTime();
					Long expiry = sdf.parse(GenericViewController.getString(hash, "until")).getTime();
					if ((license > 0 || license == -1) && (now<expiry)) {
						if (license > 0) {
							license--;
							SecuredStorage.putSecuredBundle(action.product, "uses", "" + license);
						}
					} else {
						proceed = false;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				proceed = false;
			}
			// On failure, the auxiliary product action runs at once. The action and its direct-buy
			// flag are stored in GlobalSettings before a getproduct request is posted.
			if (proceed == false) {
				if (action.auxProdAction != null && action.auxProdAction.length() > 0) {
					Action an = new Action();
					an.action = action.auxProdAction;
					an.params = action.auxProdParams;
					an.targetAvi = action.auxProdTavi;
					an.target = action.target;
					ActionManager am = new ActionManager();
					am.performAction(an);
				}
				if (action.directBuy) {
					GlobalSettings.directBuy = true;
				} else {
					GlobalSettings.directBuy = false;
				}
				GlobalSettings.storeAction = action;
				HashMap<String, Object> xAction = new HashMap<String, Object>();
				xAction.put("act", "getproduct");
				xAction.put("product", action.product);
				GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, true);
			}
		}
		if (proceed) {
			Object targetView = null;
			// The parent of a GenericViewController target is tried when the target itself lacks
			// the method.
			Object fallback = null;
			if (action.target instanceof GenericViewController) {
				if (((GenericViewController)action.target).grabParent() != null) {
					fallback = ((GenericViewController)action.target).grabParent();
				}
			}
			if (action.targetAvi != null) { // if action on target AppView was requested
				// If no view is found under targetAvi, or it lacks the method, getMethod or
				// getClass throws and the action is abandoned without trying the current view.
				targetView = GlobalSettings.activeViews.get(action.targetAvi);
				try {
					Method m = targetView.getClass().getMethod(action.action, ArrayList.class);
					if (m != null) {
						UtilitiesClass.DebugLog("Found requested target view, executing");
					} else {
						UtilitiesClass.DebugLog("No target view found or target view does not implement action");
						return;
					}
				} catch (Exception e) {
					UtilitiesClass.DebugLog("No target view found or target view does not implement action");
					return;
				}
			}
			// The lookup order is the named view, then the target, then the target's parent.
			try {
				if (targetView == null && method(action.target, action.action) != null) { // if action on current view was requested
					targetView = action.target;
					if (targetView != null) {
						UtilitiesClass.DebugLog("Executing on current view");
					}
				} else if (targetView == null && fallback != null && method(fallback, action.action) != null) {
					UtilitiesClass.DebugLog("Executing on current view's parent");
					targetView = fallback;
				}
				if (targetView != null) {   // if custom action has target
					ArrayList<String> sparams = new ArrayList<String>();
					if (action.params != null) {
						// Splitting with limit -1 keeps trailing empty pieces, and each empty
						// piece becomes null; for example, "a::::b::" gives [a, null, b, null].
						String[] parray = action.params.split("::", -1);
						for (int i=0;i<parray.length;i++) {
							if (parray[i].length() > 0) {
								sparams.add(parray[i]);
							} else {
								sparams.add(null);
							}
						}
					}
					Method m = targetView.getClass().getMethod(action.action, ArrayList.class);
					m.invoke(targetView, sparams);
				} else {
					UtilitiesClass.DebugLog("Unimplemented action or no view to execute on, quitting 1");
				} 
			} catch (Exception e) {
					e.printStackTrace();
					UtilitiesClass.DebugLog("Unimplemented action or no view to execute on, quitting 2");
				}
		}
	}
	
	// the view's public action method of that name, or null when it has none
	private static Method method(Object view, String name) {
		// getMethod sees only public methods, inherited ones included.
		try {
			return view.getClass().getMethod(name, ArrayList.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public Action actionFromDictionary(HashMap<String, Object> dictionary) {
		return alternativeActionFromDictionaryWithPrefix(dictionary,"");
	}

	/**
	 * Returns null when the dictionary is null or has no prefix+a entry. Otherwise each field
	 * comes from prefix+key; for example, prefix alt_ reads alt_a and alt_pr.
	 */
	public Action alternativeActionFromDictionaryWithPrefix(HashMap<String, Object> dictionary, String prefix) {
		Action newAction;
		if (dictionary == null) {
			newAction = null;
		} else {
			newAction = new Action();
			if (dictionary.get(prefix + "a") != null) {
				// Colons become underscores, so alert: maps to the method alert_.
				newAction.action = dictionary.get(prefix + "a").toString().replace(":", "_");
				// The default here is an empty string, which later splits into a list holding one
				// null.
				newAction.params = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "pr", "");
				newAction.login = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "l", null);
				newAction.loginProvider = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "lp", null);
				newAction.product = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "aprod", null);
				newAction.auxProdAction = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "proda", null);
				if (newAction.auxProdAction != null) {
					newAction.auxProdAction = newAction.auxProdAction.replace(":", "_");
				}
				newAction.auxProdParams = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "prodpr", null);
				newAction.auxProdTavi = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "prodtavi", null);
				newAction.storeKey = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "rsk", null);
				newAction.storeValue = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "rsv", null);
				newAction.auxAction = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "rsa", null);
				if (newAction.auxAction != null) {
					newAction.auxAction = newAction.auxAction.replace(":", "_");
				}
				newAction.auxParams = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "rspr", null);
				newAction.targetAvi = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "tavi", null);
				newAction.delay = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "del", "0");
				newAction.confirm = GenericViewController.getVarValueString(dictionary, dictionary, prefix + "conf", null);
				if (GenericViewController.getVarValueString(dictionary, dictionary, prefix + "dprod", "no").equals("yes")) {
					newAction.directBuy = true;
				} else {
					newAction.directBuy = false;
				}
			} else {
				newAction = null;
			}
		}
		return newAction;
	}
	
	// this is just a wrapper for the performAction function
	// we pass the action to be performed as well as the object that we assume is the target
	// and then we call the function after the action's delay (in seconds)
	// additionally we have performAction function with extra parameter--fallback, which is used when no action is given
	public void performAction (final Action action, Object target) {
		if (action != null && target != null) {
			action.target = target;
			// A Handler made this way binds to the calling thread's Looper, so the caller's thread
			// must have one.
			Handler handler = new Handler();
			// A delay of "1.5" becomes 1500 ms, while "0" skips parsing. A null action or null
			// target makes this call do nothing.
			handler.postDelayed(new Runnable() {
				public void run() {
					performAction(action);
				}
			}, action.delay.equals("0")?0:((long)(Float.parseFloat(action.delay)*1000)));
		}
	}
	
	/**
	 * The fallback is used only when action is null, and it gets the same target.
	 */
	public void performAction (final Action action, Object target, final Action fallback) {
		if (action != null) {
			performAction(action, target);
		} else if (fallback!= null) {
			performAction(fallback, target);
		}
	}
}
