/*
 * Collects XML content for a chosen set of element names. Each occurrence of a chosen element
 * becomes a map from its direct leaf children's names to their trimmed text, appended in document
 * order to one list per name. A stack of open container tags tells which element each leaf belongs
 * to. Counters of "s", "ag", "m" and "bg" starts are stamped onto maps closed by "e", "age", "me"
 * and "b". Each closed "bg" also marks its buttons' positions and copies its own leaf values onto
 * them.
 */
package com.minevel.Utilities;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {
 
	/**
	 * Holds "start" or "end" for the previous SAX event: a start after a start means the earlier
	 * tag has children, and an end after an end means a container is closing.
	 */
	private String lastEvent = null;
	private String lastTag = null;
	/**
	 * Counters begin at -1, so the first "s" start gives section id 0.
	 */
	private int sids = -1;
	private int agids = -1;
	private int mids = -1;
	private int buttonGroupID = 0;
	private int buttonCount = 0;
	private HashMap<String, Object> buttonGroupProperties = null;
	private HashMap<String, Object> items = null;
	private HashMap<String, Object> parents = null;
    private String currentTagName = null;
    private String currentEndTagName = null;
    private String currentTagValue = null;
    private String currentParentValue = null;
    /**
     * Stack of open elements that have had at least one child start; leaf elements are never
     * pushed.
     */
    private ArrayList<String> parentTags;
    private ArrayList<String> elementName;
    private ArrayList<HashMap<String, Object>> store;
    private HashMap<String, Object> store_pass;
    private StringBuilder builder = null;
    
    /**
     * If the document contains "bg", tags must include "b", because closing a "bg" iterates the
     * "b" list.
     */
    public XMLContentHandler(ArrayList<String> tags) {
		elementName = tags;
	}
 
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text is accumulated because SAX may split one text node across several calls; the
        // builder is reset at each end tag.
        builder.append(ch, start, length);
    }
 
    @Override
    public void startDocument() throws SAXException {
    	builder = new StringBuilder();
        items = new HashMap<String, Object>();
        parents = new HashMap<String, Object>();
        for(int i = 0; i < elementName.size(); i++){
        	// Every tracked name gets a list up front, so later lookups in parents do not return
        	// null.
        	parents.put(elementName.get(i), new ArrayList<HashMap<String, Object>>());
        }
        parentTags = new ArrayList<String>();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        currentTagName = localName;
        
        //Section ID Tracking
        if(currentTagName.equals("s")) {
			sids += 1;
		}
        
		//Adgroup ID Tracking
		else if(currentTagName.equals("ag")) {
			agids += 1;
		}
		
		//Menu ID Tracking
		else if(currentTagName.equals("m")) {
			mids += 1;
		}
		
        // Each start of a tracked element opens a fresh map at the end of its list, and later
        // values go into that last map.
        if(elementName.contains(currentTagName)){
        	currentParentValue = currentTagName;
        	
        	store = (ArrayList<HashMap<String, Object>>)(parents.get(currentParentValue));
        	store.add(new HashMap<String, Object>());
        	store = null;
        }
        
        //Tag Parent Tracking
        if(lastEvent != null && lastEvent.equals("start")) {
        	parentTags.add(lastTag);
        }
        
        lastEvent = "start";
        lastTag = currentTagName;
        
        if(currentTagName.equals("bg")){
        	buttonGroupProperties = new HashMap<String, Object>();
        }
    }
 
    @SuppressWarnings("unchecked")
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // The text is everything received since the previous end tag, so for a container it is the
        // whitespace between its children.
        currentTagValue = builder.toString().trim();
        
        //If the tag contains [UDID], replace with system value
        if(currentTagValue.contains("[UDID]")){ currentTagValue = currentTagValue.replace("[UDID]", GlobalSettings.audid);}
        
        //Assign the parent tag
        if(lastEvent.equals("end")) {currentParentValue = localName;}
        lastEvent = "end";
        
        //If the current parent tag is sought after for the items, store the child value in the parent's map
        if (elementName.contains(currentParentValue) && parentTags.get(parentTags.size()-1).equals(currentParentValue) && currentTagName != null){
        	store = (ArrayList<HashMap<String, Object>>)(parents.get(currentParentValue));
        	store_pass = store.get(store.size()-1);
        	store_pass.put(currentTagName, currentTagValue);
        	store_pass = null;
        	store = null;
        }
        
        // Leaves directly under "bg" become group properties, except a "b" closed right after its
        // own start.
        if(currentTagName != null && parentTags.get(parentTags.size()-1).equals("bg") && !lastTag.equals("b")){
        	buttonGroupProperties.put(currentTagName, currentTagValue);
        }
        
        currentTagValue = null;
        currentTagName = null;
        
        builder = null;
        builder = new StringBuilder();
        
        currentEndTagName = localName;
        
        //Add section, adgroup, menu and button group ids to store_pass
        if (elementName.contains(currentEndTagName) && parentTags.get(parentTags.size()-1).equals(currentParentValue)){
        	store = (ArrayList<HashMap<String, Object>>)(parents.get(currentParentValue));
        	store_pass = store.get(store.size()-1);
        	
        	if(currentEndTagName.equals("e")) {
        		store_pass.put("sid", sids);
        	}
        	else if(currentEndTagName.equals("age")){
        		store_pass.put("agid", agids);
        	}
        	else if(currentEndTagName.equals("me")){
        		store_pass.put("mid", mids);
        	}
        	
        	if(currentEndTagName.equals("b") && parentTags.size() >= 2){
        		if(parentTags.get(parentTags.size()-2).equals("bg")){
        			store_pass.put("bgid", buttonGroupID);
        			buttonCount += 1;
        		}
        	}
        	
        	// items holds the same list object as parents, so it also reflects later occurrences
        	// of that element.
        	items.put(currentEndTagName, store);
        	
        	store_pass = null;
        	store = null;
        }
        
        // Example: with buttonCount 3, the buttons become "first" (pos set to 1, then 2), "center"
        // (2 ≠ 3) and "last" (3 == 3); a group of one gets "single".
        if(currentEndTagName.equals("bg")){
        	ArrayList<HashMap<String, Object>> buttons = (ArrayList<HashMap<String, Object>>)(parents.get("b"));
        	int pos = -1;
        	
        	for(HashMap<String, Object> button : buttons){
        		if(button.get("bgid") != null){
        			if(GenericViewController.getInteger(button, "bgid") == buttonGroupID){
        				if(pos == -1){
        					if(buttonCount == 1){
        						button.put("groupedType", "single");
        					} else {
        						pos = 1;
        						button.put("groupedType", "first");
        					}
        				} else {
        					if(buttonCount == pos){
        						button.put("groupedType", "last");
        					} else {
        						button.put("groupedType", "center");
        					}
        				}
        				pos += 1;
        				// Group values overwrite button values that share a key.
        				button.putAll(buttonGroupProperties);
        			}
        		}
        	}
        	buttonGroupProperties = null;
        	// Advancing the group id and zeroing the count keep the next "bg" from re-marking
        	// these buttons.
        	buttonGroupID += 1;
        	buttonCount = 0;
        }
            		
		//Tag Parent Tracking
        if(parentTags.get(parentTags.size()-1).equals(currentEndTagName)) {parentTags.remove(parentTags.size()-1);}
    }
    
    @Override
    public void endDocument() throws SAXException{
    	super.endDocument();
    	
    	// Only items survives the parse; the per-element lists stay reachable through it.
    	parents = null;
    	parentTags = null;
    }
    
	//Parsed items keyed by element name
	public HashMap<String, Object> getContents(){
		// Null until startDocument has run.
		return items;
	}
}
