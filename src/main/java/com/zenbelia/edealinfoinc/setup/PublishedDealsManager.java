/*
 * Holds the app's state in static fields that every screen reads and writes: site settings, the
 * current PAGE and tab flags, each page's parsed feed, the coupon ids it has loaded in order, and
 * the SingleDeal objects by id. Most lookups key off PAGE, so the page must be set before its
 * totals, positions, sequences or coupons are read or written. Home tabs and merchant/search pages
 * keep separate maps and sequences, so clearing one side leaves the other loaded. The coupon maps
 * must exist, through initialisePublishedCouponsMap or a clear call, before a coupon is stored or
 * read.
 */
package com.zenbelia.edealinfoinc.setup;

import android.util.Log;

import com.zenbelia.edealinfoinc.BuildConfig;
import com.zenbelia.edealinfoinc.StoreSuggestionAdapter;
import com.zenbelia.edealinfoinc.parser.SingleDeal;
import com.zenbelia.edealinfoinc.parser.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * The app's shared state: site settings from the config feed, the page the user is on, the
 * parsed feeds, the loaded coupons of each page and the rules that read and clear them.
 */
public class PublishedDealsManager {

	/**
	 * Starts from the build type but stays writable; tests flip it to turn on the stack-trace
	 * logging that the catch blocks here guard with it.
	 */
	public static boolean APP_DEBUG = BuildConfig.DEBUG;
	public static String APP_NAME = "zenbeLia";
	public static String APP_COUNTRY = "US";

	// site settings, filled by LoadAppConfig
	public static String SITE_URL = "";
	public static String SITE_NEW_COUPONS_XML = "";
	public static String SITE_NEW_COUPONS_BY_MERCHANT_XML = "";
	public static String SITE_POPULAR_COUPONS_XML = "";
	public static String SITE_POPULAR_COUPONS_BY_MERCHANT_XML = "";
	public static String SITE_PRINTABLE_COUPONS_XML = "";
	public static String SITE_PRINTABLE_COUPONS_BY_MERCHANT_XML = "";
	public static String SITE_EXPIRING_TODAY_COUPONS_XML = "";
	public static String SITE_EXPIRING_TODAY_COUPONS_BY_MERCHANT_XML = "";
	public static String SITE_EXCLUSIVE_COUPONS_XML = "";
	public static String SITE_EXCLUSIVE_COUPONS_BY_MERCHANT_XML = "";
	public static String SITE_MERCHANT_NAME_XML = "";
	public static String SITE_SEARCH_XML = "";
	public static String SITE_COUPON_TIME = "";
	public static String SITE_CURRENCY = "";
	public static String SITE_TODAYS_DATE_URL = "";
	public static String SITE_GET_COUPONPAGE_REFRESH_TIMER_URL = "";
	public static String SITE_SUBMIT_COUPON_URL = "";
	public static String SITE_SITE_REFRESH_TIME = "";
	public static String SITE_TODAYS_DATE = "";
	public static int COUPONPAGE_REFRESH_TIME = 0;

	// where the user is and what the next load must do
	public static String PAGE = "NEW_COUPONS";
	public static String SUB_PAGE = "";
	public static String SORTBY = "SORTBY_RECENT";
	public static boolean APP_REFRESH = false;
	public static boolean APP_SORTBY_SPINNER_CHANGE = false;
	public static boolean CHANGED_STATE = false;
	public static boolean NEXT_BUTTON = false;
	public static boolean PULL_REFRESH_FROM_START = false;
	/**
	 * Tests take this flag going back to false as the sign that a deals page has finished loading
	 * its rows.
	 */
	public static boolean COUPONS_FRAGMENT_ROLE_FROM_ARG_ASSIGNED = false;
	/**
	 * Coupons read per load; setCouponsPerLoad puts it back to 10.
	 */
	public static int COUPONS_PER_LOAD = 10;
	public static int GRID_VIEW_NUM_COLUMNS = 1;
	/**
	 * The sum of the five home tabs' feed totals, recounted on every
	 * setTotalPublishedCouponsByPage.
	 */
	public static int TOTAL_COUPONS_COUNT_ALL_COUPONS = 0;

	// merchant and search pages
	public static String COUPONS_SEARCH_KEYWORD = "";
	public static String COUPONS_SEARCH_URL_PART = "";
	/**
	 * Tab choices are the strings "YES" and "NO"; getSequenceByPage tests All, then Code, then
	 * Offer, so when more than one is "YES" the earlier one wins.
	 */
	public static String COUPONS_ALL_TAB_SELECTED = "YES";
	public static String COUPONS_CODE_TAB_SELECTED = "NO";
	public static String COUPONS_OFFER_TAB_SELECTED = "NO";
	/**
	 * Both go back to 0 through clearHomePageSize.
	 */
	public static int COUPONS_PUBLISED_SIZE_OF_CODE = 0;
	public static int COUPONS_PUBLISED_SIZE_OF_OFFER = 0;
	public static SingleDeal singleDealMerInfo = null;

	public static XMLParser XMLParserObject = null;
	public static StoreSuggestionAdapter myadapterStore = null;

	// parsed feeds
	public static Document publishedNewCouponsDocument = null;
	public static Document publishedByPopularDocument = null;
	public static Document publishedByPrintableDocument = null;
	public static Document publishedByExpiringtodayDocument = null;
	public static Document publishedByExclusiveDocument = null;
	public static Document publishedBySearchStoreDocument = null;
	public static Document publishedByCodeSearchStoreDocument = null;
	public static Document publishedByOfferSearchStoreDocument = null;

	// coupon ids in the order each page loaded them
	public static ArrayList<Integer> publishedNewCouponsSequence = new ArrayList<Integer>();
	public static ArrayList<Integer> publishedByPopularSequence = new ArrayList<Integer>();
	public static ArrayList<Integer> publishedByPrintableSequence = new ArrayList<Integer>();
	public static ArrayList<Integer> publishedByExpiringtodaySequence = new ArrayList<Integer>();
	public static ArrayList<Integer> publishedByExclusiveSequence = new ArrayList<Integer>();
	public static ArrayList<Integer> publishedAllSearchSequence = new ArrayList<Integer>();
	public static ArrayList<Integer> publishedByCodeSequence = new ArrayList<Integer>();
	public static ArrayList<Integer> publishedByOfferSequence = new ArrayList<Integer>();

	/**
	 * Deals by coupon id: the home tabs' in publishedCouponsMap, the merchant and search pages'
	 * in publishedSearchCouponsMap. Null until initialisePublishedCouponsMap or clearAllMemory,
	 * and again after destroyAllMemory.
	 */
	public static HashMap<Integer, SingleDeal> publishedCouponsMap = null;
	public static HashMap<Integer, SingleDeal> publishedSearchCouponsMap = null;

	/**
	 * Both maps are keyed by the PAGE value; a page with no entry reads as 0 through the getters.
	 */
	private static HashMap<String, Integer> totalPublishedByPage = new HashMap<String, Integer>();
	private static HashMap<String, Integer> previousPositionByPage = new HashMap<String, Integer>();
	/**
	 * One flag for every page; clearMemoryForUpdate resets it and clearResultMemory does not.
	 */
	private static boolean skipLoading = false;
	private static String appLastSeenPage = "";
	private static String couponsLastSeenPage = "";

	public static void setPage(String page) {
		PAGE = page;
	}

	public static void setSubPage(String subPage) {
		SUB_PAGE = subPage;
	}

	public static void setAppLastSeenPage(String page) {
		appLastSeenPage = page;
	}

	public static String getAppLastSeenPage() {
		return appLastSeenPage;
	}

	public static void setCouponsLastSeenPage(String page) {
		couponsLastSeenPage = page;
	}

	public static String getCouponsLastSeenPage() {
		return couponsLastSeenPage;
	}

	/**
	 * Takes no argument, so it can only set the size to 10.
	 */
	public static void setCouponsPerLoad() {
		COUPONS_PER_LOAD = 10;
	}

	/**
	 * A new sort order drops the home tabs' loaded coupons, so the next load reads the feed again
	 * in that order.
	 */
	public static void setSoryBy(String sortBy) {
		SORTBY = sortBy;
		APP_SORTBY_SPINNER_CHANGE = true;
		// Only the home tabs' data is dropped here, and that call also resets skipLoading to
		// false.
		clearMemoryForUpdate();
	}

	public static String getSoryBy() {
		return SORTBY;
	}

	/** Tells the loops that read a feed to stop, and the next adapter to show what is loaded. */
	public static void skipLoading() {
		skipLoading = true;
	}

	public static void setSkipLoading(boolean skip) {
		skipLoading = skip;
	}

	public static boolean checkSkipLoading() {
		return skipLoading;
	}

	private static boolean isResultPage() {
		// Merchant and search pages share one map and one set of sequences; any other PAGE value,
		// known or not, counts as a home tab.
		return PAGE.equals("ALL_MERCHANT") || PAGE.equals("SEARCH");
	}

	/**
	 * The sequence of the current page; on the merchant and search pages, that of the selected
	 * tab, tested in the order getSingleDeal fills them.
	 */
	private static ArrayList<Integer> getSequenceByPage() {
		if (PAGE.equals("NEW_COUPONS"))
			return publishedNewCouponsSequence;
		if (PAGE.equals("POPULAR_COUPONS"))
			return publishedByPopularSequence;
		if (PAGE.equals("PRINTABLE_COUPONS"))
			return publishedByPrintableSequence;
		if (PAGE.equals("EXPIRING_TODAY_COUPONS"))
			return publishedByExpiringtodaySequence;
		if (PAGE.equals("EXCLUSIVE_COUPONS"))
			return publishedByExclusiveSequence;
		// Past the five home tabs, any PAGE value, whether merchant, search or unknown, falls
		// through to the tab flags.
		if (COUPONS_ALL_TAB_SELECTED.equals("YES"))
			return publishedAllSearchSequence;
		if (COUPONS_CODE_TAB_SELECTED.equals("YES"))
			return publishedByCodeSequence;
		if (COUPONS_OFFER_TAB_SELECTED.equals("YES"))
			return publishedByOfferSequence;
		// With no tab selected a new empty list is returned, so its size is 0 and anything added
		// to it is lost.
		return new ArrayList<Integer>();
	}

	public static int getTotalLoadedCouponsByPage() {
		return getSequenceByPage().size();
	}

	public static int getLoadedCouponSeqNoByPage(int position) {
		// Throws IndexOutOfBoundsException unless position is below getTotalLoadedCouponsByPage;
		// on the empty fallback list every position throws.
		return getSequenceByPage().get(position);
	}

	/**
	 * The feed's item count for the current page. TOTAL_COUPONS_COUNT_ALL_COUPONS adds up those
	 * of the five home tabs.
	 */
	public static void setTotalPublishedCouponsByPage(int total) {
		// Example: NEW_COUPONS set to 40 and POPULAR_COUPONS to 25 makes the sum 65; setting 7
		// while on SEARCH stores 7 under SEARCH and leaves the sum at 65. Recounting all five tabs
		// each time lets a tab's new total replace its old one instead of being added twice.
		totalPublishedByPage.put(PAGE, total);
		TOTAL_COUPONS_COUNT_ALL_COUPONS = 0;
		for (String page : new String[] { "NEW_COUPONS", "POPULAR_COUPONS", "PRINTABLE_COUPONS", "EXPIRING_TODAY_COUPONS", "EXCLUSIVE_COUPONS" }) {
			// A tab not loaded yet has no entry and adds nothing; unboxing the missing entry would
			// throw.
			if (totalPublishedByPage.get(page) != null)
				TOTAL_COUPONS_COUNT_ALL_COUPONS += totalPublishedByPage.get(page);
		}
	}

	public static int getTotalPublishedCouponsByPage() {
		Integer total = totalPublishedByPage.get(PAGE);
		// A page with no total yet reads as 0.
		return (total == null) ? 0 : total;
	}

	public static void setPreviousPositionCouponsByPage(int position) {
		// Stored under the current PAGE value; a page without an entry reads as 0.
		previousPositionByPage.put(PAGE, position);
	}

	public static int getPreviousPositionCouponsByPage() {
		Integer position = previousPositionByPage.get(PAGE);
		return (position == null) ? 0 : position;
	}

	public static void setPublishedSingleCoupon(int couponId, SingleDeal deal) {
		// Throws NullPointerException if the maps have not been created; an id already present has
		// its deal replaced.
		if (isResultPage())
			publishedSearchCouponsMap.put(couponId, deal);
		else
			publishedCouponsMap.put(couponId, deal);
	}

	public static SingleDeal getPublishedSingleCoupon(int couponId) {
		if (isResultPage())
			return publishedSearchCouponsMap.get(couponId);
		// Null for an id this side has not loaded.
		return publishedCouponsMap.get(couponId);
	}

	public static void setSingleDealMerInfo(SingleDeal merInfo) {
		singleDealMerInfo = merInfo;
	}

	/** The tab name of the current page, as the loading message and the header show it. */
	public static String getPageName() {
		if (PAGE.equals("NEW_COUPONS"))
			return "New Coupons";
		if (PAGE.equals("POPULAR_COUPONS"))
			return "Popular Coupons";
		if (PAGE.equals("PRINTABLE_COUPONS"))
			return "Printable Coupons";
		if (PAGE.equals("EXPIRING_TODAY_COUPONS"))
			return "Today's Expiring Coupons";
		if (PAGE.equals("EXCLUSIVE_COUPONS"))
			return "Exclusive Coupons";
		return "Coupons";
	}

	/** Header of a home tab: its name and how many coupons its feed holds. */
	public static String setPageWhereAreYou() {
		// On NEW_COUPONS with a feed total of 40 this gives "New Coupons (40)".
		return getPageName() + " (" + getTotalPublishedCouponsByPage() + ")";
	}

	/** Header of a merchant or search page. */
	public static String setNoCopForSearchInWhereAreYou() {
		// With a total of 7 and the keyword shoes this gives: 7 coupons for "shoes".
		return getTotalPublishedCouponsByPage() + " coupons for \"" + COUPONS_SEARCH_KEYWORD + "\"";
	}

	/** SITE_SITE_REFRESH_TIME in seconds, 0 when it is not a number. */
	public static int getPageRefrshTime() {
		try {
			// Trimming lets " 30 " parse as 30; an empty, null or non-numeric value throws and
			// falls through to 0.
			return Integer.parseInt(SITE_SITE_REFRESH_TIME.trim());
		} catch (Exception e) {
			if (APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
		return 0;
	}

	public static void clearHomePageSize() {
		COUPONS_PUBLISED_SIZE_OF_CODE = 0;
		COUPONS_PUBLISED_SIZE_OF_OFFER = 0;
	}

	public static void initialisePublishedCouponsMap() {
		// Creates only the maps that are missing, so calling it again keeps what is loaded.
		if (publishedCouponsMap == null)
			publishedCouponsMap = new HashMap<Integer, SingleDeal>();
		if (publishedSearchCouponsMap == null)
			publishedSearchCouponsMap = new HashMap<Integer, SingleDeal>();
	}

	public static void cancelLoadingImagesOfAllApplication() {
		try {
			if (publishedCouponsMap != null) {
				// Cancels each deal's image load in place; the deals themselves stay in the maps.
				for (SingleDeal deal : publishedCouponsMap.values())
					deal.cancelLoadImage();
			}
			if (publishedSearchCouponsMap != null) {
				for (SingleDeal deal : publishedSearchCouponsMap.values())
					deal.cancelLoadImage();
			}
		} catch (OutOfMemoryError e) {
			// Any failure is only logged, and only in debug builds.
			if (APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if (APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
	}

	/** Drops the home tabs' feeds and loaded coupons, so each tab reads its feed again. */
	public static void clearMemoryForUpdate() {
		// Creating the maps first lets this run before anything has loaded, as a sort change may.
		initialisePublishedCouponsMap();
		publishedCouponsMap.clear();
		publishedNewCouponsDocument = null;
		publishedByPopularDocument = null;
		publishedByPrintableDocument = null;
		publishedByExpiringtodayDocument = null;
		publishedByExclusiveDocument = null;
		publishedNewCouponsSequence.clear();
		publishedByPopularSequence.clear();
		publishedByPrintableSequence.clear();
		publishedByExpiringtodaySequence.clear();
		publishedByExclusiveSequence.clear();
		// These two maps are cleared whole, so merchant and search entries go too, although their
		// coupons and sequences stay.
		totalPublishedByPage.clear();
		previousPositionByPage.clear();
		TOTAL_COUPONS_COUNT_ALL_COUPONS = 0;
		// Lets feed reading that skipLoading stopped run again.
		skipLoading = false;
	}

	/** Drops the merchant or search results; the next one opens on its All tab. */
	public static void clearResultMemory() {
		initialisePublishedCouponsMap();
		publishedSearchCouponsMap.clear();
		publishedBySearchStoreDocument = null;
		publishedByCodeSearchStoreDocument = null;
		publishedByOfferSearchStoreDocument = null;
		publishedAllSearchSequence.clear();
		publishedByCodeSequence.clear();
		publishedByOfferSequence.clear();
		// Only the result pages' entries are removed; home totals and positions stay, so
		// TOTAL_COUPONS_COUNT_ALL_COUPONS still matches them.
		totalPublishedByPage.remove("ALL_MERCHANT");
		totalPublishedByPage.remove("SEARCH");
		previousPositionByPage.remove("ALL_MERCHANT");
		previousPositionByPage.remove("SEARCH");
		// skipLoading is left as it is here.
		singleDealMerInfo = null;
		COUPONS_ALL_TAB_SELECTED = "YES";
		COUPONS_CODE_TAB_SELECTED = "NO";
		COUPONS_OFFER_TAB_SELECTED = "NO";
		clearHomePageSize();
	}

	public static void clearAllMemory() {
		// Each call creates any missing map, so afterwards both maps exist and are empty.
		clearMemoryForUpdate();
		clearResultMemory();
	}

	/** On quit: frees every loaded coupon and the maps themselves. */
	public static void destroyAllMemory() {
		clearAllMemory();
		// From here both maps are null again, so initialisePublishedCouponsMap or a clear call
		// must run before any coupon is stored or read.
		publishedCouponsMap = null;
		publishedSearchCouponsMap = null;
		XMLParserObject = null;
		myadapterStore = null;
	}
}
