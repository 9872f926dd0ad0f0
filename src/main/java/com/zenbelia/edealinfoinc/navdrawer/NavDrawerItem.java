/*
 * Holds the data for one navigation drawer entry: a title, an icon value, counter text and whether
 * that counter shows. Values arrive through the constructors or setters, and the getters return
 * them as stored.
 */
package com.zenbelia.edealinfoinc.navdrawer;

import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

public class NavDrawerItem {
	
	private String title;
	private int icon;
	/**
	 * The counter is held as text; it defaults to "0" and hidden, and the two-argument constructor
	 * leaves it that way.
	 */
	private String count = "0";
	// boolean to set visiblity of the counter
	private boolean isCounterVisible = false;
	
	/**
	 * Leaves title null and icon 0 until the setters are called.
	 */
	public NavDrawerItem(){}

	public NavDrawerItem(String title, int icon){
		try {
	        this.title = title;
	        this.icon = icon;
		} catch (OutOfMemoryError error) {
			if (PublishedDealsManager.APP_DEBUG) {
				error.printStackTrace();
				AppLogFileWriter.writeToFile(
						android.util.Log.getStackTraceString(error));
			}
		} catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(
						android.util.Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Unlike the two-argument form, this sets the counter text and its visibility directly, and
	 * stores a null count as given.
	 */
	public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count){
		try {
		    this.title = title;
		    this.icon = icon;
		    this.isCounterVisible = isCounterVisible;
		    this.count = count;
		} catch (OutOfMemoryError error) {
			if (PublishedDealsManager.APP_DEBUG) {
				error.printStackTrace();
				AppLogFileWriter.writeToFile(
						android.util.Log.getStackTraceString(error));
			}
		} catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(
						android.util.Log.getStackTraceString(e));
			}
		}
	}

	public String getTitle(){
		return this.title;
	}
	
	public int getIcon(){
		return this.icon;
	}
	
	public String getCount(){
		return this.count;
	}
	
	public boolean getCounterVisibility(){
		return this.isCounterVisible;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setIcon(int icon){
		this.icon = icon;
	}
	
	public void setCount(String count){
		this.count = count;
	}
	
	public void setCounterVisibility(boolean isCounterVisible){
		this.isCounterVisible = isCounterVisible;
	}

}
