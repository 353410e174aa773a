/*
 * Shows the messages loaded by InboxActivity one per page in a ViewPager, starting at the tapped
 * position, and records each message viewed. The list and read records are static, so the static
 * DetailFragment pages can read messages without holding the activity. Every pause sends the
 * recorded messages to InBoxManager.readMsg. Leaving through the hardware back key or the title
 * bar back button returns them under UPDATE_LIST so the list screen can mark them read.
 */
package cn.sysavex.wallet.home.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.InBoxManager;
import cn.sysavex.wallet.client.framework.model.InBoxMessage;
import cn.sysavex.wallet.view.TitleBarView;

import java.util.ArrayList;

public class InboxDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener , TitleBarView.OnTitleBarEventListener{
    public static final String UPDATE_LIST = "update_list";
	/**
	 * Replaced from the intent on every onCreate; DetailFragment looks messages up here by index.
	 */
	private static ArrayList<InBoxMessage> inBoxMessageLists;
	private static int inBoxMessageNumItems = 0;
	private static int inBoxMessageCurrentItem = 0;
	/**
	 * Cleared only on a fresh start, so after recreation the messages viewed before are kept.
	 */
	private static ArrayList<InBoxMessage> readStateLists = new ArrayList<InBoxMessage>();
	
	private TitleBarView titleBarView;
	private ViewPagerAdapter viewPagerAdapter;
	private InBoxManager inboxManager;
	private ViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_detail);
        titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);
   		titleBarView.setTitle(getResources().getString(R.string.inbox_message_detail));
        titleBarView.setEventListener(this);
   		titleBarView.showInbox(false);
        Intent intent = getIntent();
        inBoxMessageLists = intent.getParcelableArrayListExtra("data");
        inBoxMessageNumItems = inBoxMessageLists.size();
        // With no "flag" extra the pager starts at the first message.
        inBoxMessageCurrentItem = intent.getIntExtra("flag", 0);
        if (savedInstanceState == null) {
            readStateLists.clear();
        }
        // The starting page is seen without any swipe, so it is recorded here rather than relying
        // on onPageSelected.
        readStateLists.add(inBoxMessageLists.get(inBoxMessageCurrentItem));
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(viewPagerAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(inBoxMessageCurrentItem);
        inboxManager = ((WApplication)getApplication()).getInBoxManager();
        setSessionOutListener();
    }
    
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return DetailFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Fixed at creation from the size of the passed list.
			return inBoxMessageNumItems;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The contains check keeps pages viewed again from being added twice, and it relies on
		// InBoxMessage's equals.
		if (!readStateLists.contains(inBoxMessageLists.get(position))) {
			readStateLists.add(inBoxMessageLists.get(position));
		}
	}
	
	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		// Same result as onBackPressed, so both back paths mark the viewed messages read in the
		// list screen.
		intent.putExtra(UPDATE_LIST, readStateLists);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onInboxClicked() {
		// Finishes without setting a result, so InboxActivity's onActivityResult sees a result
		// other than RESULT_OK and marks nothing.
		finish();				
	}

	@Override
	public void onMoreClicked(View v) {
		
	}
	
	public static class DetailFragment extends Fragment {
        int mNum;
        TextView  textViewTitle;
        TextView textViewDetail;
        
        /**
         * The page index is kept in the arguments so a page the FragmentPagerAdapter recreates
         * shows the same message.
         */
        static DetailFragment newInstance(int num) {
            DetailFragment df = new DetailFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            df.setArguments(args);
            return df;
        }

        @Override
        public void onAttach(Activity activity) {
        	super.onAttach(activity);
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to index 1 when the fragment has no arguments.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	
            View view =  inflater.inflate(R.layout.detail_item, container, false);        
            textViewTitle = (TextView)view.findViewById(R.id.title);
            textViewDetail = (TextView)view.findViewById(R.id.detail);
            // Lets a long body scroll inside its TextView, and the body is rendered from HTML
            // below.
            textViewDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewTitle.setText(inBoxMessageLists.get(mNum).getTitle());
            textViewDetail.setText(Html.fromHtml(inBoxMessageLists.get(mNum).getInboxMessage()));
            
            return view;
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so each call sends all messages viewed so far, including ones
		// already sent.
		setMessageToReadState();
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setMessageToReadState() {
		inboxManager.readMsg(readStateLists);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(UPDATE_LIST, readStateLists);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onRegionClicked(View v) {
		
	}

	@Override
	public void onRefreshClicked(View v) {
		
	}
}
