/*
 * Hosts a tabbed pager of five deal lists. onViewCreated builds five DealsFragment instances that
 * differ only in their dealsFragmentRole argument, wraps them in MyPagerAdapter and attaches a
 * PagerSlidingTabStrip to the ViewPager. The adapter and pager sit in public static fields that
 * are replaced each time the view is rebuilt. Selecting a tab clears two PublishedDealsManager
 * flags and calls notifyDataSetChanged. getItemPosition then answers POSITION_NONE for the known
 * fragments, so the pager rebuilds their pages.
 */
package com.zenbelia.edealinfoinc.navdrawer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.zenbelia.edealinfoinc.DealsFragment;
import com.zenbelia.edealinfoinc.R;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.ConnectionDetector;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.util.ArrayList;
import java.util.List;

public class PageSlidingTabStripFragment extends Fragment {

	public static final String TAG = PageSlidingTabStripFragment.class
			.getSimpleName();

	public static PageSlidingTabStripFragment newInstance() {
		// Instantiate a new fragment
		return new PageSlidingTabStripFragment();
	}

	/**
	 * These are reassigned in every onViewCreated, so they point to the latest view's adapter and
	 * pager; they stay null until the first view is built.
	 */
	public static MyPagerAdapter mAdapter = null;
	public static ViewPager viewPager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A retained instance survives configuration changes, but its view is still recreated,
			// so onViewCreated runs again and builds a fresh adapter and child fragments.
			this.setRetainInstance(true);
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
	
	// -- Cd is varible used for checking Internet Connection status
	ConnectionDetector cd;

	// flag for network status
	Boolean isInternetPresent = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* Locate layout */
		return inflater.inflate(R.layout.pager, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view
					.findViewById(R.id.tabs);
			viewPager = (ViewPager) view.findViewById(R.id.pager);
			
			// The child fragment manager is used so the five pages belong to this fragment rather
			// than to the activity.
			List<Fragment> fragments = getFragments();
			
			// Each new view gets a new adapter over new fragments, and it replaces the static
			// mAdapter that the page listener notifies.
			mAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
			viewPager.setAdapter(mAdapter);
	
			// Attach the pager tabs to it
			tabs.setViewPager(viewPager);
	
			// Styling tabs
			tabs.setDividerColor(Color.parseColor("#272727"));
			tabs.setBackgroundColor(Color.parseColor("#303030"));
			tabs.setTextColor(Color.parseColor("#FFFFFF"));
			tabs.setIndicatorColor(Color.parseColor("#106CC9"));
	
			// The strip takes over the pager's page listener in setViewPager, so page changes are
			// observed here on the strip.
			tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					// The flags are cleared before notifyDataSetChanged, so any page rebuilt by
					// that call already sees them as false.
					try {
						// setting PULL_REFRESH_FROM_START to false here
						PublishedDealsManager.PULL_REFRESH_FROM_START = false;
						PublishedDealsManager.NEXT_BUTTON = false;
						mAdapter.notifyDataSetChanged();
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
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
	
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} catch (OutOfMemoryError error) {
			if (PublishedDealsManager.APP_DEBUG) {
				error.printStackTrace();
				AppLogFileWriter.writeToFile(
						Log.getStackTraceString(error));
			}
		} catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(
						Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Builds the list of child fragments shown in the pager tabs.
	 * 
	 * @return the child fragments, one per tab
	 */
	private List<Fragment> getFragments() {
	    List<Fragment> fList = new ArrayList<Fragment>();
	    try {
			/*
			 * All 5 of these Child fragments(DealsFragment)
			 * are now handled through one and the same Fragment class (DealsFragment),
			 * which is distinguished by the Mode getting passed as an Argument. 
			 */
			DealsFragment f1 = new DealsFragment();
			DealsFragment f2 = new DealsFragment();
			DealsFragment f3 = new DealsFragment();
			DealsFragment f4 = new DealsFragment();
			DealsFragment f5 = new DealsFragment();
			
			/**
			 * Here each subsequent fragment is different instance, it has different arguments.
			 * These arguments can distinguish the mode in which the Fragment will work.
			 */
			Bundle argsDeals1 = new Bundle();
			// Each role string lines up with the TITLES entry at the same position; for example,
			// index 3 pairs EXPIRING_TODAY_COUPONS with "Today's Expiring".
			argsDeals1.putString("dealsFragmentRole", "NEW_COUPONS");
			f1.setArguments(argsDeals1);
			
			Bundle argsDeals2 = new Bundle();
			argsDeals2.putString("dealsFragmentRole", "POPULAR_COUPONS");
			f2.setArguments(argsDeals2);
			
			Bundle argsDeals3 = new Bundle();
			argsDeals3.putString("dealsFragmentRole", "PRINTABLE_COUPONS");
			f3.setArguments(argsDeals3);
			
			Bundle argsDeals4 = new Bundle();
			argsDeals4.putString("dealsFragmentRole", "EXPIRING_TODAY_COUPONS");
			f4.setArguments(argsDeals4);
			
			Bundle argsDeals5 = new Bundle();
			argsDeals5.putString("dealsFragmentRole", "EXCLUSIVE_COUPONS");
			f5.setArguments(argsDeals5);

			fList.add(f1);
			fList.add(f2);
			fList.add(f3);
			fList.add(f4);
			fList.add(f5);
			
		} catch (OutOfMemoryError error) {
			if (PublishedDealsManager.APP_DEBUG) {
				error.printStackTrace();
				AppLogFileWriter.writeToFile(
						Log.getStackTraceString(error));
			}
		} catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(
						Log.getStackTraceString(e));
			}
		}
	    // If an error interrupts construction, the returned list holds only what was added before
	    // it, possibly nothing.
	    return fList;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * getCount comes from this array, so it must stay the same length as the list from
		 * getFragments, which is five for both now.
		 */
		private final String[] TITLES =
			{ "New", "Popular", "Printable", "Today's Expiring", "Exclusive" };
		private List<Fragment> fragments;

		public MyPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			try {
				// A position past the end of the list, such as 4 when only three fragments were
				// built, gets the first fragment instead.
				if (position < fragments.size()) {
					return fragments.get(position);
				} else {
					return fragments.get(0);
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
			
			return fragments.get(0);
		}
		
		@Override
		public int getItemPosition(Object object) {
			try {
				// Known fragments are reported as changed so they refresh on notifyDataSetChanged
				int index = fragments.indexOf(object);
				// POSITION_NONE makes ViewPager destroy and re-create the page, and
				// FragmentPagerAdapter then reattaches the same fragment by tag, which rebuilds
				// its view. Objects not in the list keep their position.
				if (index == -1) {
					return POSITION_UNCHANGED;
				} else {
					return POSITION_NONE;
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
			// After a caught error, the page is treated as changed, the same as a known fragment.
			return POSITION_NONE;
		}
		
	}
	
}
