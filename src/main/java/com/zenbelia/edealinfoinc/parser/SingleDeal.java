/*
 * Holds one deal's merchant and coupon fields as plain strings, plus a merchant logo bitmap that
 * is fetched lazily over HTTP. loadImage starts an ImageLoadTask, which downloads the logo with
 * getBitmapFromURL on a background thread. Its onPostExecute then stores the bitmap on the UI
 * thread and calls notifyDataSetChanged on the AdapterUse given to loadImage, so the list redraws.
 * unLoadImage and cancelLoadImage stop a running download and recycle the bitmap; because the
 * bitmap is then null, a later loadImage fetches it again. The Context field is static and so
 * shared by every instance.
 */
package com.zenbelia.edealinfoinc.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zenbelia.edealinfoinc.AdapterUse;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SingleDeal{

	/**
	 * Static, so setHomeContext on any deal replaces the context that getHomeContext returns for
	 * all deals.
	 */
	static Context homeContext = null;
	private AdapterUse adapterUse;
	private String merchantid;
	private String merchantname;
	private String merchantval;
	private String merchantlogo;
	private String merchantstatus;
	private String couponid;
	private String title;
	private String coupondesc;
	private String code;
	private String link;
	private String expdate;
	private String event;
	private String exclusive;
	private String recent;
	private String codeflag;
	private String printable;
	private String sharedcouponid;
	private String sharedflag;
	private String htmurl;
	private String finalurl;
	private String no_of_code_offers;
	private String compressedImage;
	/**
	 * Set by onPostExecute and recycled by the unload methods. Null means not loaded, which is the
	 * condition that lets loadImage start a download.
	 */
	private Bitmap imageBitmap;
	/**
	 * The last task started, kept so that loadImage won't start a second download while one is
	 * running and so that the unload methods can cancel it.
	 */
	private ImageLoadTask imageloadtask;
	private Boolean coupon_code_clicked = false;
	
	public void setHomeContext(Context _context){
		homeContext = _context;
	}
	
	public Context getHomeContext(){
		return homeContext;
	}
	
	public void setMerchantId(String _merchantid){
		merchantid = _merchantid;
	}
	
	public String getMerchantId(){
		return merchantid;
	}
	
	public void setMerchantName(String _merchantname){
		merchantname = _merchantname;
	}
	
	public String getMerchantName(){
		return merchantname;
	}
	
	public void setMerchantVal(String _merchantval){
		merchantval = _merchantval;
	}
	
	public String getMerchantVal(){
		return merchantval;
	}
	
	public void setMerchantLogo(String _merchantlogo){
		merchantlogo = _merchantlogo;
	}
	
	public String getMerchantLogo(){
		return merchantlogo;
	}
	
	public void setMerchantStatus(String _merchantstatus){
		merchantstatus = _merchantstatus;
	}
	
	public String getMerchantStatus(){
		return merchantstatus;
	}
	
	public void setCouponId(String _couponid){
		couponid = _couponid;
	}
	
	public String getCouponId(){
		return couponid;
	}
	
	public void setTitle(String _title){
		title = _title;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setCouponDesc(String _coupondesc){
		coupondesc = _coupondesc;
	}
	
	public String getCouponDesc(){
		return coupondesc;
	}
	
	public void setCode(String _code){
		code = _code;
	}
	
	public String getCode(){
		return code;
	}
	
	public void setLink(String _link){
		link = _link;
	}
	
	public String getLink(){
		return link;
	}
	
	public void setExpDate(String _expdate){
		expdate = _expdate;
	}
	
	public String getExpDate(){
		return expdate;
	}
	
	public void setEvent(String _event){
		event = _event;
	}
	public String getEvent(){
		return event;
	}
	
	public void setExclusive(String _exclusive){
		exclusive = _exclusive;
	}
	
	public String getExclusive(){
		return exclusive;
	}
	
	public void setRecent(String _recent){
		recent = _recent;
	}
	
	public String getRecent(){
		return recent;
	}
	
	public void setCodeFlag(String _codeflag){
		codeflag = _codeflag;
	}
	
	public String getCodeFlag(){
		return codeflag;
	}
	
	public void setPrintable(String _printable){
		printable = _printable;
	}
	
	public String getPrintable(){
		return printable;
	}
	
	public void setSharedCouponId(String _sharedcouponid){
		sharedcouponid = _sharedcouponid;
	}
	
	public String getSharedCouponId(){
		return sharedcouponid;
	}
	
	public void setSharedFlag(String _sharedflag){
		sharedflag = _sharedflag;
	}
	public String getSharedFlag(){
		return sharedflag;
	}
	
	public void setHtmUrl(String _htmurl){
		htmurl = _htmurl;
	}
	public String getHtmUrl(){
		return htmurl;
	}
	
	public void setFinalUrl(String _finalurl){
		finalurl = _finalurl;
	}
	
	public String getFinalUrl(){
		return finalurl;
	}
	
	public void setNoOfCodeOffers(String _no_of_code_offers){
		no_of_code_offers = _no_of_code_offers;
	}
	
	public String getNoOfCodeOffers(){
		return no_of_code_offers;
	}
	
	public void setImageBitmap(Bitmap _imageBitmap){
		imageBitmap = _imageBitmap;
	}
	
	public Bitmap getImageBitmap(){
		return imageBitmap;
	}
	
	public String getCompressedImage() {
		return compressedImage;
	}

	public void setCompressedImage(String compressedImage) {
		this.compressedImage = compressedImage;
	}

	public void setCouponCodeClicked(Boolean _coupon_code_clicked){
		coupon_code_clicked = _coupon_code_clicked;
	}
	
	public Boolean getCouponCodeClicked(){
		return coupon_code_clicked;
	}
	
	public AdapterUse getAdapter(){
		return adapterUse;
	}
	
	public void setAdapter(AdapterUse _adapterUse){
		adapterUse = _adapterUse;
	}
	
	public void loadImage(AdapterUse _adapterUse)
	{
		try
		{
			// The adapter is stored even when no download starts, so a task already running
			// notifies the most recent adapter when it finishes.
			adapterUse = _adapterUse;
			// A download starts only when there is no bitmap yet, the logo URL is non-empty and no
			// earlier task is RUNNING; a PENDING or FINISHED task is simply replaced. Repeated
			// calls during list binding therefore do nothing once the logo has loaded.
			if (getImageBitmap() == null && merchantlogo != null) 
			{
				if (!merchantlogo.equals(""))
	        	{
					if(imageloadtask == null)
					{
						imageloadtask = (ImageLoadTask) new ImageLoadTask().execute(new String[]{merchantlogo, compressedImage});
					}
					else
					{
						if(imageloadtask.getStatus() != AsyncTask.Status.RUNNING)
						{
							imageloadtask = (ImageLoadTask) new ImageLoadTask().execute(new String[]{merchantlogo, compressedImage});
						}
					}
				}
			}
		}catch (OutOfMemoryError e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
        }catch (Exception e) {
        	if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		}
	}
	
	public void unLoadImage(){
		try
		{
			if(imageloadtask != null)
			{
				// cancel(false) doesn't interrupt the download, but AsyncTask then skips
				// onPostExecute, so the result is never stored after the unload.
				if(imageloadtask.getStatus() == AsyncTask.Status.RUNNING)
				imageloadtask.cancel(false);
			}
			
			if (getImageBitmap() != null) 
			{
				// recycle frees the pixel memory at once, so the old bitmap must not be drawn
				// afterwards. Clearing the field next makes the following loadImage download the
				// logo again.
				imageBitmap.recycle();
			}
			setImageBitmap(null);
		}catch (OutOfMemoryError e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
        }catch (Exception e) {
        	if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		}
	}
	
	public void cancelLoadImage()
	{
		try
		{
			// Unlike unLoadImage, this does nothing unless a task is RUNNING, so a logo that has
			// already loaded is kept.
			if(imageloadtask != null){
				if(imageloadtask.getStatus() == AsyncTask.Status.RUNNING)
				{
					imageloadtask.cancel(false);
					if (getImageBitmap() != null) 
					{
						imageBitmap.recycle();
					}
					setImageBitmap(null);
				}
			}
		}catch (OutOfMemoryError e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
        }catch (Exception e) {
        	if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		}
	}
	
	/**
	 * A non-static inner class, so it reads and writes the enclosing deal's imageBitmap and
	 * adapterUse directly.
	 */
	public class ImageLoadTask extends AsyncTask<String, String, Bitmap>{

		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected Bitmap doInBackground(String... param) {
			Bitmap ret = null;
			try 
			{
				// Runs off the UI thread. Any failure yields null rather than throwing, and
				// onPostExecute treats null as no image.
				ret = getBitmapFromURL(param[0]);
			}catch (OutOfMemoryError e) {
				if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
	        }catch (Exception e) {
	        	if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
			}
			return ret;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(Bitmap ret) {
			// Runs on the UI thread, where the adapter may be touched. A null result leaves the
			// bitmap null, so a later loadImage call tries again.
			if(ret != null)
			{
				try
				{
					imageBitmap = ret;
					if(adapterUse != null){
						adapterUse.notifyDataSetChanged();
					}
				}catch (OutOfMemoryError e) {
					if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		        }catch (Exception e) {
		        	if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
				}
			}
			else
			{
				imageBitmap = null;
			}
		}
	}
	
	/**
	 * Blocks while downloading and decoding, which is why it is called from doInBackground.
	 * Returns null for a bad URL, a network error, an out-of-memory error or data that
	 * BitmapFactory can't decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {

		Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		try 
		{
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
		}catch (OutOfMemoryError e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
        }catch (Exception e) {
        	if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		}finally {
			// frees the connection whether or not the download worked
			if (connection != null)
				connection.disconnect();
		}
		return myBitmap;
	}
}
