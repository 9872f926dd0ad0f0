/*
 * Fetches an XML settings file from the URL held in a string resource, parses it with DOCTYPE
 * declarations refused, and copies text from fixed child tags of each item element into static
 * string fields of PublishedDealsManager. getTextValue reads one tag's text for that loop.
 * getStringContent is a separate helper that GETs a URL and returns its body as one string, or ""
 * on failure. Both entry points swallow their errors and write a stack trace to the log file only
 * when APP_DEBUG is set.
 */
package com.zenbelia.edealinfoinc.setup;

import android.content.Context;
import android.util.Log;

import com.zenbelia.edealinfoinc.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoadAppConfig {

	public static void LoadAppConfig(Context context){

		try {
			// A malformed resource value throws MalformedURLException here, which is an
			// IOException, so it lands in the IOException catch and nothing is assigned.
			final URL url=new URL(context.getString(R.string.site_config_url));
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    // Refuse DOCTYPE declarations so no external entities are resolved
		    try {
		    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    } catch (ParserConfigurationException ignored) {
		    }
		    DocumentBuilder db = dbf.newDocumentBuilder();

		    // The whole document is fetched and parsed before any field is touched, so a network
		    // or parse failure leaves every field at its previous value.
		    Document doc = db.parse(new InputSource(url.openStream()));
		    // Read all elements
		    NodeList nl = doc.getElementsByTagName("item");
		    // Each item overwrites the same fields, so with two items the second one wins, and a
		    // tag missing from an item sets its field to "".
		    for (int i=0; i< nl.getLength(); i++){
		    	
		        Element item = (Element) nl.item(i);
			    
		        PublishedDealsManager.SITE_URL = getTextValue(item,"site_url");
		        PublishedDealsManager.SITE_NEW_COUPONS_XML  = getTextValue(item,"site_new_coupons_xml");
		        PublishedDealsManager.SITE_NEW_COUPONS_BY_MERCHANT_XML = getTextValue(item,"site_new_coupons_by_merchant_xml");
		        PublishedDealsManager.SITE_POPULAR_COUPONS_XML  = getTextValue(item,"site_popular_coupons_xml");
		        PublishedDealsManager.SITE_POPULAR_COUPONS_BY_MERCHANT_XML = getTextValue(item,"site_popular_coupons_by_merchant_xml");
		        PublishedDealsManager.SITE_PRINTABLE_COUPONS_XML = getTextValue(item,"site_printable_coupons_xml");
		        PublishedDealsManager.SITE_PRINTABLE_COUPONS_BY_MERCHANT_XML = getTextValue(item,"site_printable_coupons_by_merchant_xml");
		        PublishedDealsManager.SITE_EXPIRING_TODAY_COUPONS_XML  = getTextValue(item,"site_expiring_today_coupons_xml");
		        PublishedDealsManager.SITE_EXPIRING_TODAY_COUPONS_BY_MERCHANT_XML = getTextValue(item,"site_expiring_today_coupons_by_merchant_xml");
		        PublishedDealsManager.SITE_EXCLUSIVE_COUPONS_XML  = getTextValue(item,"site_exclusive_coupons_xml");
		        PublishedDealsManager.SITE_EXCLUSIVE_COUPONS_BY_MERCHANT_XML  = getTextValue(item,"site_exclusive_coupons_by_merchant_xml");
		        PublishedDealsManager.SITE_MERCHANT_NAME_XML  = getTextValue(item,"site_merchant_name_xml");
		        PublishedDealsManager.SITE_SEARCH_XML = getTextValue(item,"site_search_xml");
		        // Times, currency and the refresh value are stored as raw trimmed text; nothing
		        // here parses or checks them.
		        PublishedDealsManager.SITE_COUPON_TIME = getTextValue(item,"site_coupon_time");
		        PublishedDealsManager.SITE_CURRENCY = getTextValue(item,"site_currency");
		        PublishedDealsManager.SITE_TODAYS_DATE_URL = getTextValue(item,"site_todays_date_url");
		        PublishedDealsManager.SITE_GET_COUPONPAGE_REFRESH_TIMER_URL = getTextValue(item,"site_get_couponpage_refresh_timer_url");
		        PublishedDealsManager.SITE_SUBMIT_COUPON_URL = getTextValue(item,"site_submit_coupon_url");
		        PublishedDealsManager.SITE_SITE_REFRESH_TIME = getTextValue(item,"site_refresh_time");
		     }
		}				
		catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		} catch (FileNotFoundException e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		} catch (org.xml.sax.SAXException e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		} catch (IOException e) {
			if(PublishedDealsManager.APP_DEBUG){
    			e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				AppLogFileWriter.writeToFile(stackTrace);
			}
			
		} catch (ParserConfigurationException e) {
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
	  * Joins the values of all children of the first matching element, so text split by CDATA or
	  * entity boundaries comes back whole. For example, "a" followed by CDATA "b" gives "ab". An
	  * element with no children, or a missing tag, gives "", and the result is trimmed.
	  */
	 private static String getTextValue(Element ele, String tagName) {
			    String textVal = "";
			    String buildNodeValue="";
			    // The search covers all descendants, not just direct children, and only the first
			    // match in document order is read.
			    NodeList nl = ele.getElementsByTagName(tagName);
			    if(nl != null && nl.getLength() > 0) {
			    	Element el = (Element)nl.item(0);
			    	try
			    	{
				    	// Only direct children are visited, so text inside an element nested in
				    	// the matched tag is not collected.
				    	for(Node node = el.getFirstChild();node != null;node = node.getNextSibling())
				    	{
				    		buildNodeValue = buildNodeValue + node.getNodeValue();
				    	}
				    	textVal = buildNodeValue.trim();
			    	}
			    	catch (NullPointerException e) {
			    		textVal = "";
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

			 return textVal.trim();
	 }
	 
	 /**
	  * Returns "" on any failure, a reply other than 200 OK included, instead of throwing, even
	  * though it declares Exception. Lines are joined with their breaks dropped, so "a\nb" becomes
	  * "ab".
	  */
	 public static String getStringContent(String urlVar) throws Exception { 
		 String responseData = "";
		 // A new client is built for every call, and shut down after it on every path, which
		 // closes its connection. The body is decoded as UTF-8 whatever charset the server
		 // declares.
		 HttpClient httpClient = new DefaultHttpClient();
		 try{
			 
			 HttpGet httpGet = new HttpGet();
			 // A string that isn't a valid URI, such as one with a raw space, throws
			 // URISyntaxException, which the general catch turns into "".
			 httpGet.setURI(new URI(urlVar));
			 HttpResponse httpResponse;
			 
			 httpResponse = httpClient.execute(httpGet);
			 // Any other status, 404 or 500 for example, returns "" before the body is read.
			 if (httpResponse.getStatusLine().getStatusCode() != 200)
				 return responseData;
			 
			 InputStream responseStream =httpResponse.getEntity().getContent();
			 BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
			 StringBuilder Respnsebuilder = new StringBuilder();
			 // Reading stops at the end of the stream or the first empty line
			 while (true) {
				 String tmp = reader.readLine();
				 if (tmp == null || tmp.length() == 0) {
					 break;
				 }
				 // No separator is added between lines, and a body whose second line is blank
				 // keeps only its first line.
				 Respnsebuilder.append(tmp);
			 }
			 reader.close();
			 responseStream.close();
			 return Respnsebuilder.toString();
		 }

		 catch (OutOfMemoryError e) {
			 if(PublishedDealsManager.APP_DEBUG){
		    		e.printStackTrace();
					String stackTrace = Log.getStackTraceString(e);
					AppLogFileWriter.writeToFile(stackTrace);
				}
			 // An out-of-memory error is caught here too, so a body too large to hold also yields
			 // "" instead of ending the thread.
			 return responseData;
		 }
		 catch (Exception e)
		 {
			 if(PublishedDealsManager.APP_DEBUG){
		    		e.printStackTrace();
					String stackTrace = Log.getStackTraceString(e);
					AppLogFileWriter.writeToFile(stackTrace);
				}
			 return responseData;
		 }
		 finally {
			 // This runs after each return above as well, so the client is shut down on the 200,
			 // non-200 and error paths alike.
			 httpClient.getConnectionManager().shutdown();
		 }
	 }
}
