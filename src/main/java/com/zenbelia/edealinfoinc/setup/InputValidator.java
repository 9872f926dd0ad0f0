/*
 * Static text checks for form input: one strips a fixed set of punctuation, and two flag text that
 * looks like a link or a coupon URL without "http". Each catches its own errors, writes the stack
 * trace to the log file only when APP_DEBUG is on, and then falls back to "" or false.
 */
package com.zenbelia.edealinfoinc.setup;

import android.util.Log;

public class InputValidator {

	public static String abc = "";
	
	public static String getReplacedString(String inputString){
		try{
			// Each listed character is removed wherever it appears, then outer spaces are trimmed,
			// so " a-b_c! " becomes "abc"; a null input throws inside the try and yields "".
			String modifiedString = inputString.replace("-", "").replace("_", "").replace("!", "").replace(",", "").replace("\"", "").
			replace("'", "").replace("#", "").replace("@", "").replace("^", "").replace("~", "").replace("`", "").trim();
			return modifiedString;
		}
		catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		}
		return "";
	}
	
	public static boolean isFormFeildsHasError(String inputFeild, String inputString){
		try{
			if(inputFeild.equals("title") || inputFeild.equals("code")){
				if (inputString.contains("www") || inputString.contains(".com") || inputString.contains("http")){
					return true;
				}			
			}
		}
		catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		}
		return false;
	}
	public static boolean isFormCopuponURLError(String inputString){
		try{
			if (!inputString.contains("http")){
				return true;
			}
		}
		catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		}
		return false;
		
	}
	
}
