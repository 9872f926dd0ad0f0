/*
 * Serves action bar search suggestions by matching the typed text, ignoring case, against the
 * merchant list in CategoryStorePageFunctionsModel.SuggestionMerchantItems. Up to five matches
 * come back as rows of a MatrixCursor laid out by COLUMNS. query reads that shared static list at
 * call time, so suggestions follow whatever was last loaded into it. insert, delete and update all
 * throw, so the provider only answers reads.
 */
package com.zenbelia.edealinfoinc.actionbar;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zenbelia.edealinfoinc.CategoryStorePageItem;
import com.zenbelia.edealinfoinc.parser.CategoryStorePageFunctionsModel;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.util.Iterator;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

  static final String TAG = SearchSuggestionsProvider.class.getSimpleName();	
	
  public static final String AUTHORITY = SearchSuggestionsProvider.class.getName();
  /**
   * The two-line flag is combined with DATABASE_MODE_QUERIES, which setupSuggestions requires
   * alongside it.
   */
  public static final int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
  /**
   * This column order must match the array built by createRow: id, first line, second line, intent
   * data, intent action, shortcut id.
   */
  private static final String[] COLUMNS = {"_id",
          SearchManager.SUGGEST_COLUMN_TEXT_1,
          SearchManager.SUGGEST_COLUMN_TEXT_2,
          SearchManager.SUGGEST_COLUMN_INTENT_DATA,
          SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
          SearchManager.SUGGEST_COLUMN_SHORTCUT_ID};

  public SearchSuggestionsProvider() {
	// setupSuggestions must run before any query is answered; a failure here is only logged, and
	// only when APP_DEBUG is set.
	try {
      setupSuggestions(AUTHORITY, MODE);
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

  @Override
 public Cursor query(Uri uri, String[] projection, String selection,
              String[] selectionArgs, String sortOrder) {
	    
	MatrixCursor cursor = new MatrixCursor(COLUMNS);
	try {
        // If selectionArgs is null or empty, this index throws, the catch below logs it, and the
        // still-empty cursor is returned.
        String query = selectionArgs[0];
                
        if (query == null || query.length() == 0) {
                // An empty query yields a null cursor, not an empty one.
                cursor = null;
        } else {
	                
	        int i = 0;
	        
            if(CategoryStorePageFunctionsModel.SuggestionMerchantItems != null) {
            	
	            // At most 5 matching merchant names are returned
	            for(Iterator<CategoryStorePageItem> itr_item = CategoryStorePageFunctionsModel.SuggestionMerchantItems.iterator(); itr_item.hasNext();){
	            	CategoryStorePageItem categoryStorePageItem = itr_item.next();
	            
	                if (categoryStorePageItem.getName().toLowerCase().contains(query.toLowerCase())) {
	                        	
	                        	// i counts the rows already added, and the loop stops at the sixth
	                        	// match, so at most five rows come back; for example, eight
	                        	// matching names give rows 0 to 4.
	                        	if(i != 5) {
                          		
		                                // Add Rows, must specify ALL rows
								cursor.addRow(createRow(i,
								        categoryStorePageItem.getName(),
								        "",
								        ""));
			                        i++;
	                        	} else {
	                        			break;
	                        	}
	                }
	            }
            }
        }
        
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
	
	return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
          throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
          throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                  String[] selectionArgs) {
          throw new UnsupportedOperationException();
  }

  //Helper that fills array so that rows are uniform
  private Object[] createRow(Integer id, String text1, String text2, String intentData) {
          // The intent data column is filled from text1, so choosing a row sends ACTION_SEARCH
          // carrying the merchant name.
          return new Object[]{id, text1, text2, text1, Intent.ACTION_SEARCH, "_-1"};
  }

}
