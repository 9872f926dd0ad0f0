/*
 * Downloads the merchant XML feed, joins the text of all /urlset/item/merchant elements, splits it
 * into merchant names and stores them as CategoryStorePageItem objects in two static lists.
 * CategoryStoreLoadModel does the network read and the parsing in one blocking call, and assigns
 * new lists each time. SuggestionMerchantItems gets the same items only after MerchantItems is
 * complete. Failures are only logged, and only in debug builds, so the lists may be null or empty
 * afterwards.
 */
package com.zenbelia.edealinfoinc.parser;

import android.util.Log;

import com.zenbelia.edealinfoinc.CategoryStorePageItem;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CategoryStorePageFunctionsModel {

	/**
	 * Null until the first load reaches its allocation. A reload assigns a new list, so references
	 * held elsewhere keep the old contents.
	 */
	public static ArrayList<CategoryStorePageItem> MerchantItems;
	public static ArrayList<CategoryStorePageItem> SuggestionMerchantItems;
	
	public static void CategoryStoreLoadModel() {
		try {
			
			URL url = new URL(PublishedDealsManager.SITE_MERCHANT_NAME_XML);
	        DocumentBuilderFactory builderFactory = DocumentBuilderFactory
	                .newInstance();
	        // Keep the parser from resolving external entities where supported
	        try {
	        	// A parser that rejects a feature throws here and the rest of this block is
	        	// skipped, but loading goes on with the parser's defaults.
	        	builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (ParserConfigurationException ignored) {
	        }
	        builderFactory.setExpandEntityReferences(false);
	        DocumentBuilder builder = builderFactory.newDocumentBuilder();
	        Document xmlDocument = builder.parse(new InputSource(url.openStream()));
	        XPath xPath = XPathFactory.newInstance().newXPath();
	        String expression = "/urlset/item/merchant";
	        MerchantItems = new ArrayList<CategoryStorePageItem>();
	        SuggestionMerchantItems = new ArrayList<CategoryStorePageItem>();
	        NodeList nodeList = (NodeList) xPath.compile(expression).evaluate(
	                xmlDocument, XPathConstants.NODESET);
	        
	        // Child text of every merchant element is appended with no separator, so only '|' or
	        // '@' in the feed text divide the names.
	        String buildNodeValue = "";
	        for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node tempNode = nodeList.item(i).getFirstChild();
				while (tempNode != null)
				{
					buildNodeValue = buildNodeValue + tempNode.getNodeValue();
					tempNode = tempNode.getNextSibling();
				}
			}
	        
	        // The character class splits at each single '|' or '@'. For example, "Shop A|Shop
	        // B@@Shop C" gives "Shop A", "Shop B", "" and "Shop C"; the empty piece is skipped
	        // below, leaving three items.
	        String[] array_buildNodeValue = buildNodeValue.trim().split("[|@|]");
	        for (int i = 0; i < array_buildNodeValue.length; i++)
	        {
	        	if (!array_buildNodeValue[i].equals(""))
	        	{
	        		// EDEALINFOAMP in the feed becomes "&" before the name is trimmed and stored.
	        		array_buildNodeValue[i] = array_buildNodeValue[i].replace("EDEALINFOAMP", "&");
	        		MerchantItems.add(new CategoryStorePageItem(array_buildNodeValue[i].trim()));
				}
	        }

	        SuggestionMerchantItems.addAll(MerchantItems);
			
		}catch (OutOfMemoryError e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
        }catch (FileNotFoundException e) {
        	if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
        }catch (SAXException e) {
        	if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		}catch (IOException e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		}
		catch (ParserConfigurationException e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		} catch (XPathExpressionException e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		} catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG){e.printStackTrace();AppLogFileWriter.writeToFile(Log.getStackTraceString(e)); }
		}
	}
}
