/*
 * Shows a tabbed welfare screen: three header labels sit above a ViewPager of three gift pages,
 * and each label has its own indicator view underneath. Tapping a label (onClick) or swiping to a
 * page (onPageSelected) applies the same styling. The chosen label gets the highlight colour, the
 * other two go grey, and only that page's indicator stays visible. Both paths map pages to labels
 * the same way: page 0 to gift_text, page 1 to djq_text and page 2 to gifttop3.
 */
package com.u2.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u2.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WelfareFragment extends Fragment implements View.OnClickListener{

	/**
	 * Root view inflated in onCreateView; init() finds every child view through it, so it must be
	 * set before init() runs.
	 */
	private View fragmentview;
	private TextView gift_text,djq_text,gifttop3;
	
	private ViewPager wel_viewpager;
	
	private FragmentPagerAdapter adapter;
	
	private List<Fragment> mFragments;


	/**
	 * Indicator views under the three labels; view1 goes with page 0, view2 with page 1 and view3
	 * with page 2, and exactly one of them is VISIBLE after any tab change.
	 */
	private View	view1,	view2,view3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is looked up by resource name through MResource at run time, and init()
		// looks up every child id the same way.
		fragmentview = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "fragment_welfare"), container, false);
		// init() has to come after the inflate above, because every findViewById in it reads
		// fragmentview.
		init();
		return fragmentview;

	}

	private void init() {
		view1=fragmentview.findViewById(MResource.getIdByName(getActivity(),"id", "view1"));
		view2=fragmentview.findViewById(MResource.getIdByName(getActivity(),"id", "view2"));
		view3=fragmentview.findViewById(MResource.getIdByName(getActivity(),"id", "view3"));
		gifttop3=fragmentview.findViewById(MResource.getIdByName(getActivity(),"id", "gifttop3"));
		// gifttop3 is the label for page 2; its listener is this fragment, and onClick tells the
		// labels apart by view id.
		gifttop3.setOnClickListener(this);
		gift_text = fragmentview.findViewById(MResource.getIdByName(
				getActivity(), "id", "gift_text"));
		djq_text = fragmentview.findViewById(MResource.getIdByName(
				getActivity(), "id", "djq_text"));


		
		gift_text.setOnClickListener(this);
		djq_text.setOnClickListener(this);

		// The insertion order below sets the page index: Gift1fragment is page 0, Gift2Fragment
		// page 1 and Gift3Fragment page 2, which must match the label-to-page mapping in onClick
		// and onPageSelected.
		mFragments = new ArrayList<Fragment>();
		wel_viewpager = fragmentview.findViewById(MResource.getIdByName(
				getActivity(), "id", "wel_viewpager"));
		mFragments.add(new Gift1fragment());
		mFragments.add(new Gift2Fragment());
		mFragments.add(new Gift3Fragment());
		// The adapter returns the instances created above by index instead of building new ones,
		// and the page count is the list size (3).
		adapter = new FragmentPagerAdapter(getFragmentManager()) {

			@Override
			public Fragment getItem(int p) {
				return mFragments.get(p);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}

		};
		wel_viewpager.setAdapter(adapter);
		// With a limit of 3 and only 3 pages, every page stays within the offscreen limit, so
		// pages are not destroyed and recreated while the user swipes.
		wel_viewpager.setOffscreenPageLimit(3);
		// Repeats the styling from onClick for swipes, so the labels and indicators follow the
		// page even when no label was tapped.
		wel_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Example: swiping from page 1 to page 2 gives position 2. gifttop3 is
				// highlighted, the other two labels turn grey, and only view3 stays visible. The
				// setCurrentItem call targets the page that is already current.
				if(2==position){
					wel_viewpager.setCurrentItem(2);
					gifttop3.setTextColor(Color.parseColor("#FF6905"));
					gift_text.setTextColor(Color.parseColor("#666666"));
					djq_text.setTextColor(Color.parseColor("#666666"));

					view3.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					view1.setVisibility(View.GONE);
				}
				
				if (position == 0) {
					djq_text.setTextColor(Color.parseColor("#666666"));
					gift_text.setTextColor(Color.parseColor("#FF6905"));
					gifttop3.setTextColor(Color.parseColor("#666666"));
					wel_viewpager.setCurrentItem(0);					
					view1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					view3.setVisibility(View.GONE);
				}
				if(1==position){
					djq_text.setTextColor(Color.parseColor("#FF6905"));
					gift_text.setTextColor(Color.parseColor("#666666"));
					gifttop3.setTextColor(Color.parseColor("#666666"));
					wel_viewpager.setCurrentItem(1);
					view2.setVisibility(View.VISIBLE);
					view1.setVisibility(View.GONE);
					view3.setVisibility(View.GONE);
				}
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		// Each branch moves the pager to the tapped label's page and styles that tab directly.
		// When the page actually changes, onPageSelected then applies the same styling again.
		if(v.getId()==gifttop3.getId()){
			wel_viewpager.setCurrentItem(2);
			gifttop3.setTextColor(Color.parseColor("#FF6905"));
			gift_text.setTextColor(Color.parseColor("#666666"));
			djq_text.setTextColor(Color.parseColor("#666666"));

			view3.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		if (v.getId() == gift_text.getId()) {
			djq_text.setTextColor(Color.parseColor("#666666"));
			gift_text.setTextColor(Color.parseColor("#FF6905"));
			gifttop3.setTextColor(Color.parseColor("#666666"));
			wel_viewpager.setCurrentItem(0);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
		}
		if (djq_text.getId() == v.getId()) {
			djq_text.setTextColor(Color.parseColor("#FF6905"));
			gift_text.setTextColor(Color.parseColor("#666666"));
			gifttop3.setTextColor(Color.parseColor("#666666"));
			wel_viewpager.setCurrentItem(1);
			view2.setVisibility(View.VISIBLE);
			view1.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
		}

	}
	  	
}
