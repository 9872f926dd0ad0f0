/*
 * Downloads an XML deal feed, parses it with the DOM parser, and caches the resulting Document in
 * a static field of PublishedDealsManager chosen by the role string. A later call for the same
 * role reuses that Document unless APP_SORTBY_SPINNER_CHANGE is set. readXml runs two steps in
 * order: parseXmlFile fills the cache, then parseDocument walks the item elements and turns each
 * one into a SingleDeal through getSingleDeal. Merchant and search pages also load a merchant_info
 * record first and count code items against offer items. Paging state lives in
 * PublishedDealsManager (loaded count, NEXT_BUTTON, COUPONS_PER_LOAD, skip flag), and most methods
 * catch their own errors and log them only when APP_DEBUG is on.
 */
package com.zenbelia.edealinfoinc.parser;

import android.util.Log;

import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler{

	/**
	 * Set by readXml on each call and passed straight to parseXmlFile, so it holds the last URL
	 * requested through this instance.
	 */
	URL url = null;

	/**
	 * Synchronized on this instance only, so calls made through different XMLParser objects are
	 * not serialized, even though the Documents they write are static fields.
	 */
	public synchronized void readXml(String fetchurl, String dealsFragmentRole) {

		try {

			// A malformed fetchurl throws here, so neither parse step runs for that call.
			url = new URL(fetchurl);
			parseXmlFile(url, dealsFragmentRole);

			// This runs even when the download failed, because parseXmlFile swallows its own
			// errors. It then reads whatever Document was cached earlier; if none was cached, the
			// NullPointerException is caught inside parseDocument and nothing loads.
			parseDocument(dealsFragmentRole);

		} catch (MalformedURLException e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
	}

	public void parseXmlFile(URL url, String dealsFragmentRole) {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Turning off external general and parameter entities stops the parser from fetching
		// outside content named in the feed. A parser that rejects these features throws here, and
		// the build goes on with its defaults.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder db;

		try {
			db = dbf.newDocumentBuilder();
			// Each role opens the URL only when its cached Document is null or the sort spinner
			// flag is set. For example, a second NEW_COUPONS call with the flag false skips the
			// network and reuses the old Document. The flag is not cleared here.
			if (dealsFragmentRole.equals("NEW_COUPONS") && ((PublishedDealsManager.publishedNewCouponsDocument == null) || (PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE))) {
				PublishedDealsManager.publishedNewCouponsDocument = db.parse(new InputSource(url.openStream()));
			}else if (dealsFragmentRole.equals("POPULAR_COUPONS") && ((PublishedDealsManager.publishedByPopularDocument == null) || (PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE))) {
				PublishedDealsManager.publishedByPopularDocument = db.parse(new InputSource(url.openStream()));
			}else if (dealsFragmentRole.equals("PRINTABLE_COUPONS") && ((PublishedDealsManager.publishedByPrintableDocument == null) || (PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE))) {
				PublishedDealsManager.publishedByPrintableDocument = db.parse(new InputSource(url.openStream()));
			}else if (dealsFragmentRole.equals("EXPIRING_TODAY_COUPONS") && ((PublishedDealsManager.publishedByExpiringtodayDocument == null) || (PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE))) {
				PublishedDealsManager.publishedByExpiringtodayDocument = db.parse(new InputSource(url.openStream()));
			}else if (dealsFragmentRole.equals("EXCLUSIVE_COUPONS") && ((PublishedDealsManager.publishedByExclusiveDocument == null) || (PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE))) {
				PublishedDealsManager.publishedByExclusiveDocument = db.parse(new InputSource(url.openStream()));
			}

			// Because && binds tighter than ||, this reads as PAGE is ALL_MERCHANT, or PAGE is
			// SEARCH with no cached search Document. ALL_MERCHANT therefore reparses on every
			// call, SEARCH only the first time. The test uses PAGE rather than dealsFragmentRole.
			if(PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || (PublishedDealsManager.PAGE.equals("SEARCH")) && (PublishedDealsManager.publishedBySearchStoreDocument == null)) {
				PublishedDealsManager.publishedBySearchStoreDocument = db.parse(new InputSource(url.openStream()));
				// All three search slots share one parsed Document. The tabs differ only in which
				// coupon ids getSingleDeal keeps, not in their source data.
				PublishedDealsManager.publishedByCodeSearchStoreDocument = PublishedDealsManager.publishedBySearchStoreDocument;
				PublishedDealsManager.publishedByOfferSearchStoreDocument = PublishedDealsManager.publishedBySearchStoreDocument;
			}
			
		} catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
	}

	public void parseDocument(String dealsFragmentRole) {

		try{
			Element docEle = null;
			// Picks the root element for the role. An unknown role leaves docEle null, so the
			// getElementsByTagName call below throws and the catch ends the load with nothing
			// added.
			if (dealsFragmentRole.equals("NEW_COUPONS")) {
				docEle = PublishedDealsManager.publishedNewCouponsDocument.getDocumentElement();
			}else if (dealsFragmentRole.equals("POPULAR_COUPONS")) {
				docEle = PublishedDealsManager.publishedByPopularDocument.getDocumentElement();
			}else if (dealsFragmentRole.equals("PRINTABLE_COUPONS")) {
				docEle = PublishedDealsManager.publishedByPrintableDocument.getDocumentElement();
			}else if (dealsFragmentRole.equals("EXPIRING_TODAY_COUPONS")) {
				docEle = PublishedDealsManager.publishedByExpiringtodayDocument.getDocumentElement();
			}else if (dealsFragmentRole.equals("EXCLUSIVE_COUPONS")) {
				docEle = PublishedDealsManager.publishedByExclusiveDocument.getDocumentElement();
			}else if (dealsFragmentRole.equals("ALL_MERCHANT") || dealsFragmentRole.equals("SEARCH")) {
				// These are independent ifs, so if more than one tab flag is YES the last match
				// wins. All three fields point at the same Document anyway.
				if(PublishedDealsManager.COUPONS_ALL_TAB_SELECTED.equals("YES"))
				docEle = PublishedDealsManager.publishedBySearchStoreDocument.getDocumentElement();
				if(PublishedDealsManager.COUPONS_CODE_TAB_SELECTED.equals("YES"))
				docEle = PublishedDealsManager.publishedByCodeSearchStoreDocument.getDocumentElement();
				if(PublishedDealsManager.COUPONS_OFFER_TAB_SELECTED.equals("YES"))
				docEle = PublishedDealsManager.publishedByOfferSearchStoreDocument.getDocumentElement();
			}
			
			// Merchant info must be loaded before the items, because the count split below and
			// getSingleDeal both read singleDealMerInfo.
			if (dealsFragmentRole.equals("ALL_MERCHANT") || dealsFragmentRole.equals("SEARCH")) {
				parseDocumentMerchantInfo(dealsFragmentRole);
			}

			// getElementsByTagName searches all descendants in document order, so nested item
			// elements are counted and loaded as well.
			NodeList nl = docEle.getElementsByTagName("item");
			PublishedDealsManager.setTotalPublishedCouponsByPage(nl.getLength());

			if (dealsFragmentRole.equals("ALL_MERCHANT") || dealsFragmentRole.equals("SEARCH")) {

				// Recounts only when either count is zero. "12|30" gives code 12 and offer 30, and
				// "|30" gives code 0 and offer 30. "12|" splits into a single field, because split
				// drops trailing empty strings, so cnt is 1 and clearHomePageSize runs.
				// Non-numeric text throws NumberFormatException and also clears.
				if((PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_CODE==0) || (PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_OFFER==0)){
					try{
						// "codes|offers" counts from the merchant info
						String[] Flds = PublishedDealsManager.singleDealMerInfo.getNoOfCodeOffers().split("[|]");
						int cnt = Flds.length;

						if (cnt == 2) {
							if(!Flds[0].trim().equals(""))
							PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_CODE=Integer.parseInt(Flds[0].trim());
							else PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_CODE=0;
							if(!Flds[1].trim().equals(""))
							PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_OFFER=Integer.parseInt(Flds[1].trim());
							else PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_OFFER=0;
						}else PublishedDealsManager.clearHomePageSize();
					}catch(OutOfMemoryError e){
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
						}
						PublishedDealsManager.clearHomePageSize();
					}
					catch(Exception e){
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
						}
						PublishedDealsManager.clearHomePageSize();
					}
				}

				// If a count is still zero, both are reset and rebuilt item by item. For example,
				// five items where two carry a code give code 2 and offer 3.
				if((PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_CODE==0) || (PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_OFFER==0)){

					PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_CODE=0;
					PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_OFFER=0;

					for (int size_loop = 0; size_loop < nl.getLength(); size_loop++) {
						Element el = (Element) nl.item(size_loop);
						if(el == null){
							break;
						}else getTotalDealsByPage(el, dealsFragmentRole);
					}
				}

				// The target is the current loaded count plus one page. The loop ends when the
				// loaded count reaches the target, when the index passes the last item (item
				// returns null), or when the skip flag is set. Scanning starts at index 0 every
				// time, and these roles rebuild every deal they reach.
				PublishedDealsManager.NEXT_BUTTON=false;
				int noOfDealsToFetch = PublishedDealsManager.getTotalLoadedCouponsByPage()+PublishedDealsManager.COUPONS_PER_LOAD;
				int while_loop_counter = 0;
				while(PublishedDealsManager.getTotalLoadedCouponsByPage()<noOfDealsToFetch){

					if(nl.item(while_loop_counter) == null){
						break;
					}else {
						Element el = (Element) nl.item(while_loop_counter);
						if(PublishedDealsManager.checkSkipLoading()){
							break;
						}
						else getSingleDeal(el, dealsFragmentRole);
					}
					while_loop_counter++;
				}
			}
			else{

				// On a first load, items 0 through COUPONS_PER_LOAD-1 are read. With
				// COUPONS_PER_LOAD 10 and 25 items, that means items 0 to 9.
				if(!PublishedDealsManager.NEXT_BUTTON){
					if ( nl != null && nl.getLength() > 0 ) {
						for ( int i = 0; i < PublishedDealsManager.COUPONS_PER_LOAD; i++) {
							Element el = (Element) nl.item(i);
							if(el == null){
								break;
							}else {
								// The skip flag is checked before each item, so a duplicate found
								// in NEW_COUPONS (getSingleDeal calls skipLoading) ends the rest
								// of this batch.
								if(PublishedDealsManager.checkSkipLoading()){
									break;
								}
								getSingleDeal(el, dealsFragmentRole);
							}
							
						}
					}
				}
				else{
					// The target is fixed before the loop starts, and the start index is read
					// once. With 10 already loaded this reads items 10 to 19; the next page reads
					// 20 to 24 and stops because item(25) is null.
					int noOfDealsToFetch = PublishedDealsManager.getTotalLoadedCouponsByPage()+PublishedDealsManager.COUPONS_PER_LOAD;
					PublishedDealsManager.NEXT_BUTTON=false;
					if ( nl != null && nl.getLength() > 0 ) {
						for ( int i = PublishedDealsManager.getTotalLoadedCouponsByPage(); i < noOfDealsToFetch ; i++) {
							Element el = (Element) nl.item(i);
							if(el == null){
								break;
							}else {
								if(PublishedDealsManager.checkSkipLoading()){
									break;
								}
								getSingleDeal(el, dealsFragmentRole);
							}
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Always reads the shared search Document, whatever the role. Each merchant_info element is
	 * passed to setSingleDealMerInfo in document order, so the last one in the feed is the last
	 * one set.
	 */
	private void parseDocumentMerchantInfo(String dealsFragmentRole)
	{

		try{
			//get the root element
			Element docEle = PublishedDealsManager.publishedBySearchStoreDocument.getDocumentElement();

			//get a nodelist of <merchant_info> elements
			NodeList nl = docEle.getElementsByTagName("merchant_info");

			if ( nl != null && nl.getLength() > 0 ) {
				for ( int i = 0 ; i < nl.getLength();i++) {
					Element el = (Element) nl.item(i);
					if(el == null){
						break;
					}else {
						if(PublishedDealsManager.checkSkipLoading()){
							break;
						}
						getSingleDealMerchantInfo(el,dealsFragmentRole);
					}
				}
			}
		} catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
	}


	/**
	 * Builds one SingleDeal from an item element, records its coupon id in the role's sequence
	 * list, and stores it through setPublishedSingleCoupon. A non-numeric coupon_id makes
	 * Integer.parseInt throw, and the catch drops the item.
	 */
	public void getSingleDeal(Element empEl, String dealsFragmentRole) {

		try{
			//for each <item> element get the text values of its child nodes
			SingleDeal tempDeal = new SingleDeal();

			// A missing coupon_id tag makes getTextValue return "", so the item is dropped.
			if(!(getTextValue(empEl,"coupon_id").equals(""))){

				if (dealsFragmentRole.equals("NEW_COUPONS")) {
					// Only NEW_COUPONS treats an id it has already seen as a reason to stop:
					// skipLoading ends the caller's batch. The other roles simply skip adding the
					// duplicate id.
					if(PublishedDealsManager.publishedNewCouponsSequence.contains(Integer.parseInt(getTextValue(empEl, "coupon_id")))) {
						PublishedDealsManager.skipLoading();
					} else PublishedDealsManager.publishedNewCouponsSequence.add(Integer.parseInt(getTextValue(empEl, "coupon_id")));
				}else if (dealsFragmentRole.equals("POPULAR_COUPONS")) {
					if(!PublishedDealsManager.publishedByPopularSequence.contains(Integer.parseInt(getTextValue(empEl, "coupon_id"))))
						PublishedDealsManager.publishedByPopularSequence.add(Integer.parseInt(getTextValue(empEl, "coupon_id")));
				}else if (dealsFragmentRole.equals("EXCLUSIVE_COUPONS")) {
					if(!PublishedDealsManager.publishedByExclusiveSequence.contains(Integer.parseInt(getTextValue(empEl, "coupon_id"))))
						PublishedDealsManager.publishedByExclusiveSequence.add(Integer.parseInt(getTextValue(empEl, "coupon_id")));
				}else if (dealsFragmentRole.equals("PRINTABLE_COUPONS")) {
					if(!PublishedDealsManager.publishedByPrintableSequence.contains(Integer.parseInt(getTextValue(empEl, "coupon_id"))))
						PublishedDealsManager.publishedByPrintableSequence.add(Integer.parseInt(getTextValue(empEl, "coupon_id")));
				}else if (dealsFragmentRole.equals("EXPIRING_TODAY_COUPONS")) {
					if(!PublishedDealsManager.publishedByExpiringtodaySequence.contains(Integer.parseInt(getTextValue(empEl, "coupon_id"))))
						PublishedDealsManager.publishedByExpiringtodaySequence.add(Integer.parseInt(getTextValue(empEl, "coupon_id")));
				}else if (PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE.equals("SEARCH")) {

					// The all tab keeps every new id. The code tab keeps only items whose code
					// text is non-empty, and the offer tab keeps only those with empty code. An
					// item with code SAVE10 goes to the code list and never to the offer list.
					if(PublishedDealsManager.COUPONS_ALL_TAB_SELECTED.equals("YES")){
						if(!PublishedDealsManager.publishedAllSearchSequence.contains(Integer.parseInt(getTextValue(empEl, "coupon_id")))) {
							PublishedDealsManager.publishedAllSearchSequence.add(Integer.parseInt(getTextValue(empEl, "coupon_id")));
						}
					}
					else if(PublishedDealsManager.COUPONS_CODE_TAB_SELECTED.equals("YES")){
						if(!PublishedDealsManager.publishedByCodeSequence.contains(Integer.parseInt(getTextValue(empEl, "coupon_id")))){
							if(getTextValue(empEl,"code").length()>0) {
								PublishedDealsManager.publishedByCodeSequence.add(Integer.parseInt(getTextValue(empEl, "coupon_id")));
							}
						}
					}
					else if(PublishedDealsManager.COUPONS_OFFER_TAB_SELECTED.equals("YES")){
						if(!PublishedDealsManager.publishedByOfferSequence.contains(Integer.parseInt(getTextValue(empEl, "coupon_id")))){
							if(getTextValue(empEl,"code").length()<=0) {
							PublishedDealsManager.publishedByOfferSequence.add(Integer.parseInt(getTextValue(empEl, "coupon_id")));
							}
						}
					}
				}

				// The deal is built when its id is missing from either map, and always on merchant
				// or search roles. For example, an id already in publishedCouponsMap but absent
				// from publishedSearchCouponsMap is built again.
				if((PublishedDealsManager.publishedCouponsMap.get(Integer.parseInt(getTextValue(empEl, "coupon_id")))==null) || (PublishedDealsManager.publishedSearchCouponsMap.get(Integer.parseInt(getTextValue(empEl, "coupon_id")))==null) || dealsFragmentRole.equals("ALL_MERCHANT") || dealsFragmentRole.equals("SEARCH")){

					String removeQuote = "";

					if ((dealsFragmentRole.equals("ALL_MERCHANT")) || (dealsFragmentRole.equals("SEARCH"))) {

						// On merchant and search pages the merchant fields come from the single
						// merchant_info record, not from the item.
						tempDeal.setMerchantId(PublishedDealsManager.singleDealMerInfo.getMerchantId());
						tempDeal.setMerchantName(PublishedDealsManager.singleDealMerInfo.getMerchantName());
						tempDeal.setMerchantVal(PublishedDealsManager.singleDealMerInfo.getMerchantVal());
						tempDeal.setMerchantStatus(PublishedDealsManager.singleDealMerInfo.getMerchantStatus());
						tempDeal.setHtmUrl(PublishedDealsManager.singleDealMerInfo.getHtmUrl());
						// A logo string containing http anywhere is used as given. Otherwise
						// SITE_URL is prepended, so /img/a.png becomes SITE_URL followed by
						// /img/a.png.
						if(PublishedDealsManager.singleDealMerInfo.getMerchantLogo().contains("http"))
							tempDeal.setMerchantLogo(PublishedDealsManager.singleDealMerInfo.getMerchantLogo());
						else
							tempDeal.setMerchantLogo(PublishedDealsManager.SITE_URL+PublishedDealsManager.singleDealMerInfo.getMerchantLogo());
					}
					else{
						// Only the literal sequences &#39; and &quot; are turned back into quotes;
						// any other escape text stays as it is.
						removeQuote = getTextValue(empEl, "merchant_id").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
						tempDeal.setMerchantId(removeQuote);

						removeQuote = getTextValue(empEl, "merchant_name").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
						tempDeal.setMerchantName(removeQuote);
						removeQuote = getTextValue(empEl, "merchant_val").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
						tempDeal.setMerchantVal(removeQuote);
						removeQuote = getTextValue(empEl, "merchant_status").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
						tempDeal.setMerchantStatus(removeQuote);
						removeQuote = getTextValue(empEl, "htm_url").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
						tempDeal.setHtmUrl(removeQuote);
						if(getTextValue(empEl, "merchant_logo").contains("http"))
							tempDeal.setMerchantLogo(getTextValue(empEl, "merchant_logo"));
						else
							tempDeal.setMerchantLogo(PublishedDealsManager.SITE_URL+getTextValue(empEl, "merchant_logo"));
					}

					// The coupon id is stored as text, but the map key is the parsed int. An id
					// written as 007 keeps the text 007 on the deal but is keyed as 7.
					removeQuote = getTextValue(empEl, "coupon_id").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setCouponId(removeQuote);

					removeQuote = getTextValue(empEl, "title").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setTitle(removeQuote);

					removeQuote = getTextValue(empEl, "coupon_desc").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setCouponDesc(removeQuote);
					removeQuote = getTextValue(empEl, "code").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setCode(removeQuote);
					removeQuote = getTextValue(empEl, "link").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setLink(removeQuote);
					removeQuote = getTextValue(empEl, "exp_date").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setExpDate(removeQuote);

					removeQuote = getTextValue(empEl, "event").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setEvent(removeQuote);
					removeQuote = getTextValue(empEl, "exclusive").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setExclusive(removeQuote);
					removeQuote = getTextValue(empEl, "recent").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setRecent(removeQuote);
					removeQuote = getTextValue(empEl, "code_flag").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setCodeFlag(removeQuote);
					removeQuote = getTextValue(empEl, "printable").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setPrintable(removeQuote);
					removeQuote = getTextValue(empEl, "shared_coupon_id").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setSharedCouponId(removeQuote);
					removeQuote = getTextValue(empEl, "shared_flag").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setSharedFlag(removeQuote);
					removeQuote = getTextValue(empEl, "final_url").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").trim();
					tempDeal.setFinalUrl(removeQuote);

					// Stores the finished deal under the numeric coupon id.
					PublishedDealsManager.setPublishedSingleCoupon(Integer.parseInt(getTextValue(empEl, "coupon_id")),tempDeal);
				}
			}
		} catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Builds the merchant record, including the no_of_code_offers text in the codes|offers form
	 * that parseDocument splits into the two counts.
	 */
	public void getSingleDealMerchantInfo(Element empEl, String dealsFragmentRole) {

		try{
			SingleDeal tempDeal = new SingleDeal();
			String removeQuote = "";
			//for each <merchant_info> element get text values of
			//each child node
			removeQuote = getTextValue(empEl, "merchant_id").replaceAll("&#39;", "'").replaceAll("&quot;", "\"" ).trim();
			tempDeal.setMerchantId(removeQuote);

			removeQuote = getTextValue(empEl, "merchant_name").replaceAll("&#39;", "'").replaceAll("&quot;", "\"" ).trim();
			tempDeal.setMerchantName(removeQuote);
			removeQuote = getTextValue(empEl, "merchant_val").replaceAll("&#39;", "'").replaceAll("&quot;", "\"" ).trim();
			tempDeal.setMerchantVal(removeQuote);
			removeQuote = getTextValue(empEl, "merchant_status").replaceAll("&#39;", "'").replaceAll("&quot;", "\"" ).trim();
			tempDeal.setMerchantStatus(removeQuote);
			// Only this method sets no_of_code_offers; the item path in getSingleDeal never fills
			// it.
			removeQuote = getTextValue(empEl, "no_of_code_offers").replaceAll("&#39;", "'").replaceAll("&quot;", "\"" ).trim();
			tempDeal.setNoOfCodeOffers(removeQuote);
			if(getTextValue(empEl, "merchant_logo").contains("http"))
				tempDeal.setMerchantLogo(getTextValue(empEl, "merchant_logo"));
			else
				tempDeal.setMerchantLogo(PublishedDealsManager.SITE_URL+getTextValue(empEl, "merchant_logo"));

			PublishedDealsManager.setSingleDealMerInfo(tempDeal);
		} catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
	}

	//get <nodeName>data</nodeName> as data String 
	private String getTextValue(Element ele, String tagName) {
		String textVal = "";
		// Takes only the first matching descendant, so if an item has two title tags the second is
		// ignored.
		NodeList nl = ele.getElementsByTagName(tagName);
		if (nl != null && nl.getLength() > 0) {
			Element el = (Element) nl.item(0);
			try{
				Node child = el.getFirstChild();
				String buildNodeValue = "";
				// Joins the values of all direct children, so text and CDATA pieces merge. An
				// element child has a null node value, so <title>Save <b>20%</b></title> yields
				// Save null, because string concatenation turns null into that text.
				while( child != null){
					buildNodeValue = buildNodeValue + child.getNodeValue();
					child = child.getNextSibling();
				}
				textVal = buildNodeValue.trim();
			}catch (NullPointerException e){
				textVal = "";
			}
			catch (OutOfMemoryError e) {
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
				}
			} catch (Exception e) {
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
				}
			}
		}
		// This returns "" when the tag is absent, for an empty tag, and after an
		// OutOfMemoryError or other exception.
		return textVal;
	}
	
	@SuppressWarnings("unused")
	private String getPriceWithTwoPrecision(String stringValue){

		String newStringValue = "";
		try{
			if(!stringValue.equals("")){
				NumberFormat formatter = NumberFormat.getNumberInstance();
				formatter.setMinimumFractionDigits(2);
				formatter.setMaximumFractionDigits(2);
				// Float.parseFloat throws on text such as abc, and a null input throws on the
				// equals call above; both land in a catch that returns 0.00.
				newStringValue = formatter.format(Float.parseFloat(stringValue));
			}else newStringValue = "0.00";
		}catch(OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
			newStringValue = "0.00";
		} catch(Exception e){
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
			newStringValue = "0.00";
		}
		return newStringValue;
	}
	
	/**
	 * Adds one to exactly one of the two counters for each item, choosing by whether the item's
	 * code text is empty. The return value is always 0, so callers rely on the counters, not the
	 * result.
	 */
	public int getTotalDealsByPage(Element empEl, String dealsFragmentRole) {

		try{

			// An item lacking a code tag gives "" from getTextValue and counts as an offer.
			if(getTextValue(empEl,"code").length()>0) PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_CODE++;
			if(getTextValue(empEl,"code").length()<=0) PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_OFFER++;

		} catch (OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}

		return 0;
	}
}
