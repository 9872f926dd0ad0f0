package com.zenbelia.edealinfoinc.setup;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class AppLogFileWriter {

		

	    /**
	     * Shared by every method here. writeToFile reopens it on each call and closes it again
	     * after the message.
	     */
	    public static BufferedWriter out = null;
	    public static String logFileName="zenbeLia.log";
		
		/**
		 * Returns true only for MEDIA_MOUNTED. A read-only card counts as unavailable, and any
		 * exception also yields false.
		 */
		public static boolean checkingMediaAvailability() {
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;

			try{
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// We can read and write the media
					mExternalStorageAvailable = mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					// We can only read the media
					mExternalStorageAvailable = true;
					mExternalStorageWriteable = false;
				} else {
					// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
					mExternalStorageAvailable = mExternalStorageWriteable = false;
				}
				if(mExternalStorageAvailable && mExternalStorageWriteable)
				{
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
		
		/**
		 * When storage is not writable, out is left holding whatever it held before.
		 */
		public static void getFileBufferedWriter(){
			try{
				if(checkingMediaAvailability()){
					// Create an object for SD card at root
					File sdcard = Environment.getExternalStorageDirectory();

					File file=new File(sdcard, logFileName);
					// A missing file reports length 0, so the first call creates it in append
					// mode.
					long length = file.length(); 
					double kb=length/1024.0;
					// Append while the log is under 2 MB, otherwise start over
					FileWriter fstream;
					// The test is strict. 2,097,152 bytes is exactly 2048.0 KB, so a log of that
					// size is truncated.
					if(kb<2048.0)
					{
			    		fstream = new FileWriter(file,true);
					}
					else
					{
			    		fstream = new FileWriter(file,false);
					}
					out = new BufferedWriter(fstream);
				}
				}
				// Logged to the system log only: writeToFile would open the file again, fail
				// again and recurse.
				catch (OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
		    			e.printStackTrace();
						String stackTrace = Log.getStackTraceString(e);
						Log.e(logFileName, stackTrace);
					}
					
				} catch (Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
		    			e.printStackTrace();
						String stackTrace = Log.getStackTraceString(e);
						Log.e(logFileName, stackTrace);
					}
					
				}
	     }
		
		/**
		 * Every exception is caught inside, so callers never receive the declared IOException.
		 * Writing also needs root.canWrite(), not only a mounted card.
		 */
		public static void createFileOnDevice(Boolean append) throws IOException {
			 
			try{
				/*
				 * Deletes any existing log file and writes a fresh header
				 */
			
				if(checkingMediaAvailability()){
			 
					File root = Environment.getExternalStorageDirectory();
					if (root.canWrite()){
					    File fielToDelete = new File(root, logFileName);
					    fielToDelete.delete();
					    File file = new File(root, logFileName);
					    FileWriter filewriter = new FileWriter(file, append);
					    out = new BufferedWriter(filewriter);
						Date dt = new Date();

			  
					    out.write("zenbeLia.log File:" + "\n");
					    out.write("Logg File Created at"+dt.getHours()+":"+dt.getMinutes()+":"+dt.getSeconds()+"" + "\n"); 
						out.write("Messages: " + "\n"); 
						out.close();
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
		}
		
		/**
		 * Each message is written as a blank line, then a timestamp line, then the content.
		 */
		public static void writeToFile(String content) { 
			try{
				getFileBufferedWriter();
				if(checkingMediaAvailability() && out != null){
	 					Date dt =  new Date();
						out.write("\n"); 
						// Fields are not zero-padded, so 9:05:03 prints as "9:5:3", in the
						// device's local time.
						out.write("Logged at"+dt.getHours()+":"+dt.getMinutes()+":"+dt.getSeconds()+"" + "\n"); 
						out.write(content + "\n"); 
						out.close();
				}
			}
			// A failed write goes to the system log only, since writing it here would fail again
			// and recurse; the file is still closed.
			catch (OutOfMemoryError e) {
				if(PublishedDealsManager.APP_DEBUG){
	    			e.printStackTrace();
					String stackTrace = Log.getStackTraceString(e);
					Log.e(logFileName, stackTrace);
				}
				
			} catch (Exception e) {
				if(PublishedDealsManager.APP_DEBUG){
	    			e.printStackTrace();
					String stackTrace = Log.getStackTraceString(e);
					Log.e(logFileName, stackTrace);
				}
				try {
					out.close();
				} catch (Exception closing) {
				}
			}
		}
}
