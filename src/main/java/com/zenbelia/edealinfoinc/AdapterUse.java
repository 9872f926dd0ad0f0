/*
 * Binds coupon rows for a list from deal data held in the static PublishedDealsManager, which also
 * records which page is showing. The constructor loads XML into the shared parser only when the
 * page has no coupons loaded or a next-page request is pending. getCount and getView then read
 * deals by row position through getLoadedCouponSeqNoByPage. In each row the title links to the
 * deal, the code button copies and reveals the coupon code and then opens the deal link, and the
 * logo or merchant name starts a merchant search. Errors are caught throughout and are logged only
 * when APP_DEBUG is set.
 */
package com.zenbelia.edealinfoinc;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbelia.edealinfoinc.parser.SingleDeal;
import com.zenbelia.edealinfoinc.parser.XMLParser;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdapterUse extends BaseAdapter
{
	/**
	 * Created once from the constructor's context and reused for every row inflated in getView.
	 */
	LayoutInflater inflation = null;
	/**
	 * Used for toasts, the clipboard service and startActivity calls in the row click handlers,
	 * and handed to each deal as it is bound.
	 */
	Context homeContext = null;
	/**
	 * Set by the code-button click to the deal at the clicked row. All rows share this field, so
	 * it holds whichever deal was clicked last.
	 */
	SingleDeal singleDealShare = null;

    /**
     * The parser is created lazily and stored in PublishedDealsManager, so every adapter shares
     * it. readXml runs in two cases: the page has zero loaded coupons, or skip-loading is off and
     * NEXT_BUTTON is true. Otherwise the deals the manager already holds are reused.
     */
    @SuppressWarnings("static-access")
    AdapterUse(Context context, String fetchurl, String dealsFragmentRole)
	{
		try
		{	
			// SET THE CLASS CONTEXT OBJECT
			homeContext = context;
			// INFLATE THE VIEW
			inflation = LayoutInflater.from(homeContext);
			
			// CHECK TO SEE IF THE OBJECT IS ALREADY SET. IF NOT, MAKE A NEW ONE
			if(PublishedDealsManager.XMLParserObject==null)
			PublishedDealsManager.XMLParserObject = new XMLParser();
	
			// CHECK THE DIFFERENT PAGES OF THE APP TO DECIDE HOW MUCH INFORMATION TO STORE IN THE PARSER
			if(PublishedDealsManager.getTotalLoadedCouponsByPage() == 0)
			{
				PublishedDealsManager.setSkipLoading(false);
				PublishedDealsManager.XMLParserObject.readXml(fetchurl,dealsFragmentRole);
			}
			else if(!PublishedDealsManager.checkSkipLoading() && PublishedDealsManager.NEXT_BUTTON==true)
			{
				PublishedDealsManager.setSkipLoading(false);
				PublishedDealsManager.XMLParserObject.readXml(fetchurl,dealsFragmentRole);
			}
			// Reached whether or not a load ran, so skip-loading is cleared and CHANGED_STATE is
			// reset after every construction.
			PublishedDealsManager.setSkipLoading(false);
			PublishedDealsManager.CHANGED_STATE = false;
		}
		catch(OutOfMemoryError e)
		{
		    // A failed load, including running out of memory, still leaves the adapter built over
		    // whatever the manager already holds.
		    if(PublishedDealsManager.APP_DEBUG) {
		        e.printStackTrace();
		        AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
            }
		}
		catch(Exception ex)
		{
            if(PublishedDealsManager.APP_DEBUG) {
                ex.printStackTrace();
                AppLogFileWriter.writeToFile(Log.getStackTraceString(ex));
            }
		}

		
	}

	
	/**
	 * The row count is the manager's loaded-coupon count for the current page. It is read fresh on
	 * each call and not stored here.
	 */
	public int getCount()
	{
		return PublishedDealsManager.getTotalLoadedCouponsByPage();
	}

	
	/**
	 * Returns the boxed position, not a deal; deals are looked up through the manager by position.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	
	public long getItemId(int position)
	{
		return position;
	}

	
	/**
	 * Reuses the row's ViewHolder when convertView is recycled. It then rebinds the fields and
	 * replaces each click listener for the deal at this position, so listeners from the row's
	 * previous deal do not carry over.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try	{
			// CREATE A HOLDER VARIABLE
		    ViewHolder holder;
		    
		    if (convertView == null) {
		    	
		    	// ALL_MERCHANT and SEARCH pages use their own row layout. A missing view id leaves
		    	// a null holder field, and the exception it later causes is swallowed by the catch
		    	// at the end.
		    	if(PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE.equals("SEARCH"))
					convertView = inflation.inflate(R.layout.individual_page_listview_layout, null);
				else
					convertView = inflation.inflate(R.layout.listview_layout, null);
		    	
		    	// INSTANTIATE A NEW HOLDER FOR EACH VIEW
				holder = new ViewHolder();
				
				// DECLARE THE OBJECTS FROM THE XML TO THE HOLDER
				holder.title = (TextView)convertView.findViewById(R.id.mytextview);
				holder.couponcode = (TextView)convertView.findViewById(R.id.mytextviewprice);
				holder.expdate = (TextView)convertView.findViewById(R.id.mydealtimeview);
				holder.image = (ImageView)convertView.findViewById(R.id.myimgview);
				holder.pageBy = (TextView)convertView.findViewById(R.id.mypageby);
				holder.separator = convertView.findViewById(R.id.pagebyseparator);
				// The row index is stored as text in this view so the code-button handler can read
				// it back through the holder.
				holder.current_position = (TextView)convertView.findViewById(R.id.current_position);
                holder.merchantnamefornagif = (TextView)convertView.findViewById(R.id.merchantnamefornagif);

				// SET THE ROW TAG FOR THIS VIEW
				convertView.setTag(holder);
		    }
		    else {
		    	// GET THE HOLDER FOR THE ROW
				holder = (ViewHolder)convertView.getTag();
		    }
		    
		    // SET THE ROW BACKGROUND
			convertView.setBackgroundResource(R.drawable.listview_selector);
			
			// LOAD THE SINGLE COUPON DATA INTO ITS HOLDER VARIABLE
			SingleDeal deal = PublishedDealsManager.getPublishedSingleCoupon(PublishedDealsManager.getLoadedCouponSeqNoByPage(position));
			
			// RETRIEVE THE ROW'S CURRENT POSITION
			holder.current_position.setText(""+position);
			
			// PLACE THE CONTEXT OBJECT INTO THE SINGLEDEAL OBJECT
			deal.setHomeContext(homeContext);
			
			// PREPARE THE URL PARAMETERS FOR THE VIEWABLE LINKS TO THE DEALS AND COUPONS
			final String final_link = deal.getFinalUrl().trim();

			// PREPARE THE TITLE VALUES INTO A VIEWABLE FORMAT
			if(!deal.getTitle().trim().equals("")) {
				String get_title = deal.getTitle().trim() ;
				String title_with_link = "";
				// Links containing /cgi-bin/ get SITE_URL prepended; for example
				// '/cgi-bin/go?id=5' becomes SITE_URL + '/cgi-bin/go?id=5'. Any other link is used
				// as is, and the click handler below applies the same rule.
				if(final_link.contains("/cgi-bin/"))
					title_with_link = "<font color='#011D63'><a href=\""+PublishedDealsManager.SITE_URL+final_link+"\" style=\"text-decoration:none\">"+get_title+"</a></font>";
				else
					title_with_link = "<font color='#011D63'><a href=\""+final_link+"\" style=\"text-decoration:none\">"+get_title+"</a></font>";

				// A red asterisk after the title marks deals that have a non-empty coupon
				// description.
				if(!deal.getCouponDesc().trim().equals(""))
					title_with_link += "<font color='#B73A28'> *</font>";

				// LinkMovementMethod lets taps on the title's anchor follow its link.
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());

				
                Spannable s = (Spannable) Html.fromHtml(title_with_link);

                // HIDE THE UNDERLINE OF THE TITLE LINKS
                for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
                    // Each URLSpan gets an UnderlineSpan over the same range whose draw state
                    // turns underlining off. This hides the default link underline while the link
                    // still works.
                    s.setSpan(new UnderlineSpan() {
                        public void updateDrawState(TextPaint tp) {
                            tp.setUnderlineText(false);
                        }
                    }, s.getSpanStart(u), s.getSpanEnd(u), 0);
                }
                // An empty title clears the text, so a recycled row does not keep its previous
                // title.
                holder.title.setText(s);
			}
			else
				holder.title.setText("");
			
			// DETERMINE HOW TO DISPLAY THE ITEM IF THE COUPON CODE VALUE IS EMPTY OR CONTAINS SOMETHING
			final String copy_coupon_code = deal.getCode().trim() ;
            // An empty code shows a green 'Click to activate offer' label on the offer-link
            // background. Any other code shows 'Show Code', which hides the code until it is
            // clicked.
            if(deal.getCode().equals("") && copy_coupon_code.length()<=0) {
                String showtext = "<font color='#058E1C'><b>Click to activate offer</b></font>";
                holder.couponcode.setText(Html.fromHtml(showtext))
                ;
                holder.couponcode.setPadding(0, 4, 0, 4);
                holder.couponcode.setBackgroundResource(R.drawable.offerlink_background);
            }
	        else{
                String showtext = "<font color='#FFFFFF'><b>Show Code</b></font>";

                holder.couponcode.setText(Html.fromHtml(showtext));
                // Expired deals on ALL_MERCHANT or SEARCH pages get the grey button background.
                if((PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE.equals("SEARCH")) && deal.getExpDate().contains("Expired"))
					holder.couponcode.setBackgroundResource(R.drawable.couponcode_background_grey);
				else
					holder.couponcode.setBackgroundResource(R.drawable.couponcode_background);
	            holder.couponcode.setPadding(5, 4, 5, 4);
		    }
				
			// CHECK TO SEE IF THE COUPON CODE VALUE WAS THERE. DISPLAY THE VIEW ACCORDINGLY
            if(copy_coupon_code.length()>0 && deal.getCouponCodeClicked() == true) {
				String showtext ="";
				if((PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE.equals("SEARCH")) && deal.getExpDate().contains("Expired"))
					showtext = "<font color='#6E6E6E'>&nbsp;<b>" + copy_coupon_code + "</b>&nbsp;</font>";
				else
					showtext = "<font color='#9E0508'>&nbsp;<b>" + copy_coupon_code + "</b>&nbsp;</font>";
				holder.couponcode.setText(Html.fromHtml(showtext));
				if((PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE.equals("SEARCH")) && deal.getExpDate().contains("Expired"))
					holder.couponcode.setBackgroundResource(R.drawable.couponcode_border_grey);
				else
					holder.couponcode.setBackgroundResource(R.drawable.couponcode_border);
			}
			
			// PREPARE THE COUPON CODE INTO A HOLDER TO DETERMINE ELEMENT POSITION
			holder.couponcode.setTag(holder);
			
			// IF THE COUPON CODE IS CLICKED, COPY IT, DISPLAY IT AND OPEN THE DEAL LINK
			holder.couponcode.setOnClickListener(new View.OnClickListener() {
				// The position comes from the holder's text, while the code and link are the
				// values captured when this row was last bound. Both refer to the same deal
				// because the listener is replaced on every bind.
				public void onClick(View v) {
					try {
						// CATCH THE HOLDER OBJECTS AND THE CURRENT POSITION OF THE CONTAINER
						ViewHolder mH = (ViewHolder)v.getTag();
						// Parses the index written during binding; text that is not a number
						// throws, and the outer catch swallows it.
						int current_pos = Integer.parseInt(mH.current_position.getText().toString());
						
						// LOAD THE SINGLE COUPON INFORMATION BY THE CURRENT POSITION OF THE CONTAINER
						singleDealShare = PublishedDealsManager.getPublishedSingleCoupon(PublishedDealsManager.getLoadedCouponSeqNoByPage(current_pos));
				
						try
						{
							String showtext = "";
							// Only a non-empty code is copied and revealed; the deal link opens in
							// either case.
							if(copy_coupon_code.length()>0) {
								CopyToClipBoard(copy_coupon_code);

								if((PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE.equals("SEARCH")) && singleDealShare.getExpDate().contains("Expired")) {
									showtext = "<font color='#6E6E6E'>&nbsp;<b>" + copy_coupon_code + "</b>&nbsp;</font>";
									mH.couponcode.setText(Html.fromHtml(showtext));
									mH.couponcode.setBackgroundResource(R.drawable.couponcode_border_grey);
								}
								else {
									showtext = "<font color='#9E0508'>&nbsp;<b>" + copy_coupon_code + "</b>&nbsp;</font>";
									mH.couponcode.setText(Html.fromHtml(showtext));
									mH.couponcode.setBackgroundResource(R.drawable.couponcode_border);
								}
								
								mH.couponcode.setPadding(5, 4, 5, 4);
								// The cast assumes the code button's parent is a LinearLayout. If
								// it is not, the exception is caught below and the deal link does
								// not open.
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mH.couponcode.getLayoutParams();
								params.setMargins(5, 10, 0, 10);
								mH.couponcode.setLayoutParams(params);
								
								// Recorded on the deal so the next getView for this row shows the
								// revealed code.
								singleDealShare.setCouponCodeClicked(true);
								
							}
							
							Intent browse;
							// Same /cgi-bin/ prefix rule as the title link, so the button and the
							// title open the same address.
							if(final_link.contains("/cgi-bin/"))
								browse = new Intent( Intent.ACTION_VIEW , Uri.parse( PublishedDealsManager.SITE_URL+final_link));
							else
								browse = new Intent( Intent.ACTION_VIEW , Uri.parse( final_link));
								
							// ACTION_VIEW hands the URL to whatever app the device uses for it.
							homeContext.startActivity(browse);				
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
					catch(OutOfMemoryError e)				{
                        if(PublishedDealsManager.APP_DEBUG) {
                            e.printStackTrace();
                            AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
                        }
					}
					catch(Exception ex)		{
                        if(PublishedDealsManager.APP_DEBUG) {
                            ex.printStackTrace();
                            AppLogFileWriter.writeToFile(Log.getStackTraceString(ex));
                        }
					}
				}
			});
			
			
			// PREPARE THE MERCHANT NAME FOR THE NAGIF HOLDER
			final String merchant_name = deal.getMerchantName().trim();

		    // ALLOW THE CLICKED EVENT FOR THE NAGIF MERCHANT NAME TEXT
            holder.merchantnamefornagif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the merchant name switches the manager to a SEARCH page for this
                        // merchant, sets the keyword and the URL part, and then opens
                        // DealsFragmentContainerActivity.
                        Toast.makeText(homeContext,"Coupons for "+merchant_name,Toast.LENGTH_SHORT).show();
                        PublishedDealsManager.COUPONS_SEARCH_KEYWORD = "";
                        PublishedDealsManager.setPage("SEARCH");
                        PublishedDealsManager.COUPONS_SEARCH_KEYWORD = ""+merchant_name;
                        String encodingScheme = "UTF-8";
                        String encode_url = "";
                        try {
                            // For example 'A & B' encodes to 'A+%26+B', giving
                            // 'merchantname=A+%26+B'. If encoding fails, encode_url stays empty
                            // and the part is just 'merchantname='.
                            encode_url = URLEncoder.encode("" + merchant_name, encodingScheme);
                        } catch (UnsupportedEncodingException e) {
                            if (PublishedDealsManager.APP_DEBUG) {
                                e.printStackTrace();
                                AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
                            }
                        }
                        PublishedDealsManager.COUPONS_SEARCH_URL_PART = "merchantname=" + encode_url;
                        Intent globalIntent = new Intent(homeContext,DealsFragmentContainerActivity.class);
                        homeContext.startActivity(globalIntent);
                    }
                    catch(OutOfMemoryError e)				{
                        if(PublishedDealsManager.APP_DEBUG) {
                            e.printStackTrace();
                            AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
                        }
                    }
                    catch(Exception ex)		{
                        if(PublishedDealsManager.APP_DEBUG) {
                            ex.printStackTrace();
                            AppLogFileWriter.writeToFile(Log.getStackTraceString(ex));
                        }
                    }
                }
            });

			// ALLOW THE CLICKED EVENT FOR THE MERCHANT'S IMAGE LOGO
			holder.image.setOnClickListener(new View.OnClickListener() {
				// Runs the same steps as the merchant-name handler, so both set identical search
				// state.
				public void onClick(View v)	{
					try
					{
						Toast.makeText(homeContext,"Coupons for "+merchant_name,Toast.LENGTH_SHORT).show();
                        PublishedDealsManager.COUPONS_SEARCH_KEYWORD = "";
						PublishedDealsManager.setPage("SEARCH");
						PublishedDealsManager.COUPONS_SEARCH_KEYWORD = ""+merchant_name;
						String encodingScheme = "UTF-8";
						String encode_url = "";
						try {
							encode_url = URLEncoder.encode("" + merchant_name, encodingScheme);
						} catch (UnsupportedEncodingException e) {
                            if (PublishedDealsManager.APP_DEBUG) {
                                e.printStackTrace();
                                AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
                            }
						}
						PublishedDealsManager.COUPONS_SEARCH_URL_PART = "merchantname=" + encode_url;
						Intent globalIntent = new Intent(homeContext,DealsFragmentContainerActivity.class);
						homeContext.startActivity(globalIntent);
					}
					catch(OutOfMemoryError e) {
                        if(PublishedDealsManager.APP_DEBUG) {
                            e.printStackTrace();
                            AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
                        }
					}
					catch(Exception ex)	{
                        if(PublishedDealsManager.APP_DEBUG) {
                            ex.printStackTrace();
                            AppLogFileWriter.writeToFile(Log.getStackTraceString(ex));
                        }
					}
				}
			});
			
			// DETERMINE WHICH COUPONS ARE DISPLAYED ON THE PAGE. PREPARE THE EXPECTED IMAGES ACCORDINGLY
			if(PublishedDealsManager.PAGE.equals("NEW_COUPONS") || PublishedDealsManager.PAGE.equals("POPULAR_COUPONS") || 
					PublishedDealsManager.PAGE.equals("PRINTABLE_COUPONS") || PublishedDealsManager.PAGE.equals("EXPIRING_TODAY_COUPONS") || PublishedDealsManager.PAGE.equals("EXCLUSIVE_COUPONS")) {
                // Logos are handled only on these five list pages; on other pages these views are
                // left as the layout or a previous bind set them. With no bitmap, a placeholder
                // drawable is shown. A logo path containing na.gif replaces the image with the
                // merchant name as text.
                if (deal.getImageBitmap() != null) {
                    if (!deal.getMerchantLogo().contains("na.gif"))
					{
                        holder.merchantnamefornagif.setVisibility(View.GONE);
						holder.image.setVisibility(View.VISIBLE);
						holder.image.setImageBitmap(deal.getImageBitmap());
					}
					else
					{
						holder.image.setVisibility(View.GONE);
                        holder.merchantnamefornagif.setVisibility(View.VISIBLE);
                        holder.merchantnamefornagif.setText(deal.getMerchantName().trim());
					}
				}
				else {
					holder.merchantnamefornagif.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageResource(R.drawable.background_activity);
				}

		    }
            // UK rows show no expiry date.
            if(PublishedDealsManager.APP_COUNTRY.equals("UK")) {
                holder.expdate.setText("");
            }
            else{
                // PREPARE THE EXPIRY DATE VALUE FOR THE HOLDER VIEW
                String exp_date = "";
                // Every ' Expired' substring is removed, so 'X Expired' shows as 'Exp: X'. A value
                // of just 'Expired', with no leading space, is shown unchanged.
                if(deal.getExpDate().contains("Expired"))
                    exp_date = deal.getExpDate().replace(" Expired","");
                else
                    exp_date = deal.getExpDate();

                exp_date = exp_date.trim();
                holder.expdate.setText("Exp: "+ exp_date);
            }
			// PREPARE THE EXPIRED COUPONS DISPLAY/HIDE VIEW
			if((PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE.equals("SEARCH")) && deal.getExpDate().contains("Expired")) {
				// On ALL_MERCHANT and SEARCH pages, an 'Expired Coupons' header appears above an
				// expired row that is first in the list or follows a non-expired row. For example,
				// with rows active, active, expired, expired, it shows only on row 2.
				if(position==0) {
					holder.pageBy.setText("Expired Coupons");
					holder.pageBy.setVisibility(View.VISIBLE);
					holder.separator.setVisibility(View.VISIBLE);
				}
				else if(position!=0) {
					SingleDeal s_deal = PublishedDealsManager.getPublishedSingleCoupon(PublishedDealsManager.getLoadedCouponSeqNoByPage(position-1));
					if(!s_deal.getExpDate().contains("Expired"))
					{
						holder.pageBy.setText("Expired Coupons");
						holder.pageBy.setVisibility(View.VISIBLE);
						holder.separator.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.pageBy.setVisibility(View.GONE);
						holder.separator.setVisibility(View.GONE);
					}
					
				}
			}
			else {
				// Recycled rows may still show a header, so it is hidden explicitly for every
				// other row.
				holder.pageBy.setVisibility(View.GONE);
						holder.separator.setVisibility(View.GONE);
			}
		}
		catch(OutOfMemoryError m)	{
            // Any failure while binding is swallowed and convertView is still returned, possibly
            // only partly bound.
            if(PublishedDealsManager.APP_DEBUG) {
                m.printStackTrace();
                AppLogFileWriter.writeToFile(Log.getStackTraceString(m));
            }
		}
		catch(Exception e)	{
            if(PublishedDealsManager.APP_DEBUG) {
                e.printStackTrace();
                AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
            }
		}
		
		return convertView;
	}

	private String getString(int siteCurrency)
	{
		return null;
	}


	/**
	 * Caches a row's views from a single findViewById pass. The holder is set as the row's tag and
	 * as the code button's tag, so the button's click handler can reach the row.
	 */
	static class ViewHolder {
		TextView title = null;
		TextView couponcode = null;
		TextView expdate = null;
		ImageView image = null;
		TextView current_position = null;
        TextView merchantnamefornagif = null;
		TextView pageBy = null;
		View separator = null;
	}

	@SuppressLint("NewApi")
	private void CopyToClipBoard(String strToCopy)
	{
		try {
			// Before Honeycomb the legacy text ClipboardManager is used; on later versions the
			// code is set as ClipData on the content ClipboardManager.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
						homeContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(strToCopy);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
						homeContext.getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clip = ClipData.newPlainText("Copied Text", strToCopy);
				clipboard.setPrimaryClip(clip);
			}
			// A centred toast confirms which code was copied.
			final Toast ts = Toast.makeText(homeContext, "\"" + strToCopy + "\" code is copied to clipboard.", Toast.LENGTH_SHORT);
			ts.setGravity(Gravity.CENTER, 0, 0);
			ts.show();

			// HIDE THE TOAST AFTER TWO SECONDS
			Handler handler = new Handler();
			// Handler() binds to the calling thread's looper, the UI thread when this runs from a
			// click, and the toast is cancelled after 2000 ms.
			handler.postDelayed(new Runnable() {
				public void run() {
					ts.cancel();
				}
			}, 2000);
		}
		catch(OutOfMemoryError e) {
            if(PublishedDealsManager.APP_DEBUG) {
                e.printStackTrace();
                AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
            }
		}
		catch(Exception e){
            if(PublishedDealsManager.APP_DEBUG) {
                e.printStackTrace();
                AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
            }
		}
	}
}
