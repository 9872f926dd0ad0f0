/*
 * Exercises the submit-coupon dialog opened from the menu on the home, search results and merchant
 * pages. It covers merchant suggestions, the expiry date picker, validation messages, the
 * printable switch between title and code URL, and the outcome when the site takes or refuses a
 * coupon. Helpers keep the open dialog in form, fill its fields and submit it, returning the
 * visible validation text or "" when none shows. The last test checks InputValidator directly.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.actionbar.SearchResultsActivity;
import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.setup.InputValidator;

import java.time.LocalDate;

import android.app.SearchManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmitCouponTest extends AppRunner {
	HomeActionBarActivity home;
	Dialog form;

	@Before
	public void setUp() throws Exception {
		home = AppRunner.launchHome();
	}

	void openForm(Activity screen) {
		shadowOf(screen).clickMenuItem(R.id.action_submit_coupon);
		AppRunner.settle();
		// form is reset and then set to the last showing dialog that holds a submit button, so
		// other shown dialogs are skipped and a missing form fails the assert.
		form = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown.findViewById(R.id.submitButton) != null)
				form = shown;
		}
		assertTrue(form != null);
	}

	EditText field(int id) {
		return (EditText) form.findViewById(id);
	}

	String submit() {
		form.findViewById(R.id.submitButton).performClick();
		AppRunner.settle();
		TextView message = (TextView) form.findViewById(R.id.validation_message);
		// An empty result means no validation message was visible, whether the site then took the
		// coupon or not.
		return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
	}

	void fill(String merchant, String title, String code) {
		field(R.id.et_merchant).setText(merchant);
		field(R.id.et_title).setText(title);
		field(R.id.et_couponcode).setText(code);
	}

	@Test
	public void aValidCouponReachesTheSiteAndBadOnesAreRefused() {
		openForm(home);
		// Two letters give no suggestions and three give the one matching merchant; picking it
		// fills the field and hides the list.
		field(R.id.et_merchant).setText("ac");
		AppRunner.settle();
		ListView suggestions = (ListView) form.findViewById(R.id.ListViewsuggestion);
		assertEquals(View.GONE, suggestions.getVisibility());
		field(R.id.et_merchant).setText("acm");
		AppRunner.settle();
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals(1, suggestions.getAdapter().getCount());
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		assertEquals("Acme Shoes", field(R.id.et_merchant).getText().toString());
		assertEquals(View.GONE, suggestions.getVisibility());

		// the expiry picker snaps a past date back to today
		field(R.id.et_expdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker dates = picker.getDatePicker();
		LocalDate today = LocalDate.now();
		// Months are zero-based. A date a year back is pulled to today, and year + 1, month 0, day
		// 5 is written as yyyy-01-05.
		dates.updateDate(today.getYear() - 1, 5, 10);
		assertEquals(today.getYear(), dates.getYear());
		assertEquals(today.getDayOfMonth(), dates.getDayOfMonth());
		dates.updateDate(today.getYear() + 1, 0, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppRunner.settle();
		assertEquals((today.getYear() + 1) + "-01-05", field(R.id.et_expdate).getText().toString());

		// An empty title gets the general validation_msg, a title containing www is not a valid
		// offer, and a code shaped like a domain is not a valid code.
		fill("Acme Shoes", "", "WINTER15");
		assertEquals(home.getString(R.string.validation_msg), submit());
		fill("Acme Shoes", "See www.acme", "WINTER15");
		assertEquals("Please Enter Valid Offer.", submit());
		fill("Acme Shoes", "Winter boots", "acme.com");
		assertEquals("Please Enter Valid Coupon Code.", submit());

		CheckBox printable = (CheckBox) form.findViewById(R.id.checkbox_printable);
		// Ticking printable swaps the title field for a code URL field, and a URL without a scheme
		// is refused.
		printable.performClick();
		assertEquals(View.VISIBLE, field(R.id.et_codeurl).getVisibility());
		assertEquals(View.GONE, field(R.id.et_title).getVisibility());
		field(R.id.et_codeurl).setText("acme.example/print.pdf");
		assertEquals("Please Enter Valid Code URL Code.", submit());
		assertPrintableUntickedIsACodeAgain("Acme Shoes");

		// The title's "!" is removed by the same cleaning shown in inputRules, so the site lists
		// "Winter boots 15% off".
		fill("Acme Shoes", "Winter boots 15% off!", "WINTER-15");
		assertEquals("", submit());
		assertEquals("Thank you! Your coupon for Acme Shoes was submitted.", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isShowing());
		// After success the dialog closes and the code field is emptied.
		assertEquals("", field(R.id.et_couponcode).getText().toString());

		// the site lists it, cleaned as the form showed it, and none of the refused ones
		shadowOf(home).clickMenuItem(R.id.action_refresh);
		AppRunner.waitForLoad();
		// The new coupon lies directly above the previous first row, so none of the refused
		// attempts reached the site.
		assertEquals("Winter boots 15% off", AppRunner.shownRows(R.id.mytextview).get(0));
		assertEquals("Sleeping bags 2 for 1", AppRunner.shownRows(R.id.mytextview).get(1));
	}

	/** A printable URL typed and then unticked is dropped: the form is checked as a code. */
	void assertPrintableUntickedIsACodeAgain(String merchant) {
		// Ticks printable only if needed so the URL field shows, types a valid URL and unticks
		// again; the title returns, and the form is checked as a code, so a www title is still
		// refused.
		CheckBox printable = (CheckBox) form.findViewById(R.id.checkbox_printable);
		if (!printable.isChecked())
			printable.performClick();
		field(R.id.et_codeurl).setText("https://coupons.example/print.pdf");
		printable.performClick();
		assertEquals(View.VISIBLE, field(R.id.et_title).getVisibility());
		fill(merchant, "See www.coupons", "CODE15");
		assertEquals("Please Enter Valid Offer.", submit());
	}

	Activity[] resultsAndMerchantPages() {
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Garden Gate");
		Activity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
		AppRunner.waitForLoad();
		Activity merchant = Robolectric.buildActivity(DealsFragmentContainerActivity.class).setup().get();
		AppRunner.waitForLoad();
		return new Activity[] { results, merchant };
	}

	@Test
	public void theMerchantAndSearchPagesOpenTheFormToo() {
		for (Activity screen : resultsAndMerchantPages()) {
			openForm(screen);
			assertPrintableUntickedIsACodeAgain("Garden Gate");
			// The code gets the length of the screen's local class name appended.
			fill("Garden Gate", "Tulips 2 for 1", "TULIP" + screen.getLocalClassName().length());
			field(R.id.et_expdate).setText("2099-01-01");
			assertEquals("", submit());
			assertEquals("Thank you! Your coupon for Garden Gate was submitted.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aCouponTheSiteDidNotTakeStaysInTheForm() {
		Activity[] pages = resultsAndMerchantPages();
		// With /submit down, a valid form passes validation but toasts the connection error. It
		// stays open with its code kept and is dismissed before the next screen.
		down("/submit");
		for (Activity screen : new Activity[] { home, pages[0], pages[1] }) {
			openForm(screen);
			fill("Garden Gate", "Tulips 2 for 1", "TULIP");
			field(R.id.et_expdate).setText("2099-01-01");
			assertEquals("", submit());
			assertEquals("Coupon not submitted. Please check Internet connection and try again.", ShadowToast.getTextOfLatestToast());
			assertTrue(form.isShowing());
			assertEquals("TULIP", field(R.id.et_couponcode).getText().toString());
			form.dismiss();
		}
	}

	@Test
	public void suggestionsComeOnceTheMerchantNamesLoadAfterAStartWithout() {
		// Merchant names are missing at launch and the failing context is then removed; typing
		// "acm" must still suggest one merchant.
		home = launchHomeWithoutMerchantNames();
		server.removeContext("/feeds/merchants.xml");
		openForm(home);
		field(R.id.et_merchant).setText("acm");
		AppRunner.settle();
		assertEquals(1, ((ListView) form.findViewById(R.id.ListViewsuggestion)).getAdapter().getCount());
	}

	@Test
	public void inputRules() {
		// getReplacedString trims and drops '-' and '!' but keeps '%', and null becomes "". A code
		// that is a URL is an error, while www text in a title or merchant is not, and a full
		// https code URL passes.
		assertEquals("Save20% now", InputValidator.getReplacedString(" Save-20%! now "));
		assertEquals("", InputValidator.getReplacedString(null));
		assertTrue(InputValidator.isFormFeildsHasError("code", "http://x"));
		assertFalse(InputValidator.isFormFeildsHasError("title", "WWW.ACME"));
		assertFalse(InputValidator.isFormFeildsHasError("merchant", "www.acme.com"));
		assertFalse(InputValidator.isFormCopuponURLError("https://acme.example/print.pdf"));
	}
}
