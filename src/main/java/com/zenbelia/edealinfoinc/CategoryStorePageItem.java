/*
 * Wraps a single name string with a getter, a setter and a toString that returns it. The
 * constructor only assigns the name and logs any error when APP_DEBUG is set.
 */
package com.zenbelia.edealinfoinc;

import android.util.Log;

import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

public class CategoryStorePageItem {
	public String Name;
	
	public CategoryStorePageItem(String name) {
        try {
            this.Name = name;
        }
        catch(OutOfMemoryError e) {
            if(PublishedDealsManager.APP_DEBUG) {
                e.printStackTrace();
                AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
            }
        }
        catch(Exception ex) {
            if(PublishedDealsManager.APP_DEBUG) {
                ex.printStackTrace();
                AppLogFileWriter.writeToFile(Log.getStackTraceString(ex));
            }
        }
	}
	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	@Override
	public String toString() {
		// Concatenating with an empty string turns a null Name into the text 'null' rather than
		// returning null.
		return "" + Name;
	}
}
