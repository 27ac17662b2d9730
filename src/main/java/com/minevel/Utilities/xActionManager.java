/*
 * Sends "xaction" requests to GlobalSettings.xUrl through DataSource and runs the actions in each
 * XML reply against the delegate of the request that produced it. Replies are parsed for "as"
 * elements, each becoming an ActionManager action; after every reply or failure one queued request
 * is sent, so the queue drains one request per completed round trip.
 */
package com.minevel.Utilities;

import com.minevel.GenericViews.DataSource;
import com.minevel.Main.GlobalSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class xActionManager implements DataSourceDelegate {
	/**
	 * Requests handed over through requestMustBeQueued; processPending sends the newest one first.
	 */
	ArrayList<DataSource.DataRequest> pendingRequests = null;
	/**
	 * Target for the actions in the reply being handled, set by the request's callback just before
	 * dataLoaded runs.
	 */
	Object currentDelegate = null;
	ActionManager actionManager = null;

	public xActionManager() {
		pendingRequests = new ArrayList<DataSource.DataRequest>();
	}

	public void postXActionWithData(HashMap<String,Object> data, Object delegate){
		postXActionWithData(data, delegate, true);
	}

	/**
	 * Adds type=xaction to the caller's own map, then builds a request that always forces a
	 * refresh.
	 */
	public void postXActionWithData(HashMap<String,Object> data, final Object delegate, boolean showHud){
		DataSource.DataRequest request = new DataSource.DataRequest();
		request.resource = GlobalSettings.xUrl;
		data.put("type", "xaction");
		request.data = data;
		request.forceRefresh = true;
		request.showHud = showHud;
		request.delegate = delegate;

		// each reply runs its actions on the delegate of the request it answers
		new DataSource(new DataSourceDelegate() {
			public void dataLoaded(String content) {
				currentDelegate = delegate;
				xActionManager.this.dataLoaded(content);
			}

			public void failed() {
				xActionManager.this.failed();
			}
		}, request);
	}

	public void processPending(){
		if (pendingRequests.size() > 0){
			// Takes the last-added request, so with A then B queued, B is sent now and A only
			// after B's reply or failure.
			DataSource.DataRequest newRequest = pendingRequests.get(pendingRequests.size()-1);
			postXActionWithData(newRequest.data, newRequest.delegate, newRequest.showHud);
			// Removal happens after posting; the request's data map is reused and gains the type
			// key again.
			pendingRequests.remove(newRequest);
		}
	}

	public void requestMustBeQueued(DataSource.DataRequest request){
		pendingRequests.add(request);

	}

	@SuppressWarnings("boxing")
	@Override
	public void dataLoaded(String content) {
		if(content != null && content.length() != 0){
			XMLGetter x = new XMLGetter();
			HashMap<String, Object> doc = x.XMLParse(content, new ArrayList<String>(Arrays.asList("as")));
			if (doc != null){
				ArrayList<HashMap<String, Object>> actions = UtilitiesClass.getWrapper(doc, "as");
				if (actions != null){
					for(HashMap<String, Object> actionDict : actions){
						// Without a delegate the parsed actions are skipped, but processPending
						// below still advances the queue.
						if (currentDelegate != null){
							// A fresh ActionManager per action keeps no state from one action to
							// the next.
							actionManager = new ActionManager();
							ActionManager.Action act = actionManager.actionFromDictionary(actionDict);
							actionManager.performAction(act, currentDelegate);
							actionManager = null;
						}
					}
				}
			}
		}
		processPending();
	}

	@Override
	public void failed() {
		processPending();		
	}
}
