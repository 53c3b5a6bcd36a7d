/*
 * Hosts a three-page ViewPager (zone, celebrity, movie) under a top tab bar with a settings button
 * and a video-quality button. onCreateView sizes the tab indicator, wires the tabs and buttons,
 * builds the pages, and creates a MyOnPageChangeListener that receives the indicator geometry, the
 * quality button and updViewHandler. Page changes reach updViewHandler as messages whose arg1 is
 * the page index. The handler then recolours the tabs, calls into SlidingActivity and pushes
 * analytics tags. The pager and listener are held in static fields so that performChangePage and
 * getCurrIndex can reach the most recently created instance without a reference to it.
 */
package com.cydara.tvbweekly.zone.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.adapter.GuidePageAdapter;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Zone;
import com.cydara.tvbweekly.zone.listener.MyOnPageChangeListener;
import com.cydara.tvbweekly.zone.listener.OnMainViewListener;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.page.BasePage;
import com.cydara.tvbweekly.zone.page.ZonePageFactory;
import com.cydara.tvbweekly.zone.view.SelectPicPopupWindow;

import java.util.ArrayList;

public class PlanetFragment extends Fragment implements View.OnClickListener{

    public static final String ARG_PLANET_NUMBER = "planet_number";
    private SlidingActivity slidingActivity;
    /**
     * Static, so every instance shares one listener and one pager; the last onCreateView to run
     * overwrites both, and the static helpers act on that one.
     */
    private static MyOnPageChangeListener mOnPageChangeListener;
    private static ViewPager viewPager;//页卡内容

    /**
     * Both are computed in InitImageView and copied into the page-change listener, so they must be
     * set before the listener is built.
     */
    private int offset = 0;// 动画图片偏移量
    private int bmpW;// 动画图片宽度
    private int currIndex = 0;// 当前页卡编号
    /**
     * Index of the page shown before the latest page message; updViewHandler reads it to tell when
     * the movie page (index 2) is being left.
     */
    private int previousPage = 0;
    
    private RelativeLayout header_menuView;
    private Button settingButton;
    private TextView tvbzoneTextView;
    private TextView celebrityTextView;
	private TextView movieTextView;
    private Button movieButton;
    private ArrayList<View> pageViews;
    
    /**
     * Only stored here; nothing in this class reads it back.
     */
    OnMainViewListener onMainViewListener ;
    public void initMainViewListener(OnMainViewListener onMainViewListener){
    	this.onMainViewListener=onMainViewListener;
    }

    /**
     * Uses slidingActivity for colours, so onCreateView must assign it before calling this; the
     * first tab starts highlighted to match the default page 0.
     */
    private void initTopMenuTextView(View mView){
        header_menuView = (RelativeLayout) mView.findViewById(R.id.item_header);
    	tvbzoneTextView = (TextView) mView.findViewById(R.id.text1);
        celebrityTextView = (TextView) mView.findViewById(R.id.text2);
        movieTextView = (TextView) mView.findViewById(R.id.text3);
        tvbzoneTextView.setOnClickListener(this);
        celebrityTextView.setOnClickListener(this);
        movieTextView.setOnClickListener(this);
        tvbzoneTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg1));
        
        movieButton = (Button) mView.findViewById(R.id.to_hd_page_button);
        settingButton = (Button) mView.findViewById(R.id.to_setting_page_button);
        
        settingButton.setOnClickListener(this);
        movieButton.setOnClickListener(this);
    }
    
    /**
     * 顶部切换按钮初始化
     */
    private void InitImageView(View mView) {
        // Decodes the drawable only to read its width; the offset centres that image in one third
        // of the screen, e.g. a 1080 px screen and 120 px image give (360 - 120) / 2 = 120.
        bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.top_menu_sliding).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_planet, container, false);
        // Assigned first because initTopMenuTextView and updViewHandler both dereference it.
        slidingActivity=(SlidingActivity)getActivity();
        
        InitImageView(rootView);
        initTopMenuTextView(rootView);

        viewPager = (ViewPager) rootView.findViewById(R.id.guidePages);
        View tvbzoneView = inflater.inflate(R.layout.tvbzone_layout, null);
        View celebrityView = inflater.inflate(R.layout.celebrity_layout, null);
        View movieView = inflater.inflate(R.layout.recreation_movie_layout, null);

        // The insertion order fixes the page indices 0, 1 and 2 that onClick and updViewHandler
        // switch on, so the tabs and the pages must stay in the same order.
        pageViews = new ArrayList<View>();
        pageViews.add(tvbzoneView);
        pageViews.add(celebrityView);
        pageViews.add(movieView);
        viewPager.setAdapter(new GuidePageAdapter(pageViews,slidingActivity));

        // Must run after InitImageView and initTopMenuTextView, because it captures offset, bmpW
        // and movieButton by value at this point.
        mOnPageChangeListener=new MyOnPageChangeListener(offset,bmpW,movieButton,updViewHandler);                
        Bundle bundle = getArguments();
        
        /*如果有传过来的参数，那么跳转对应的页面，否则默认到zone*/
        if(bundle != null) {
        	try{
        		// onPageSelected is called directly so the tabs and analytics update even when the
        		// requested page is 0, which is already current; getInt yields 0 when the key is
        		// absent.
        		mOnPageChangeListener.onPageSelected(bundle.getInt(ARG_PLANET_NUMBER));
        		// Any failure in the jump is printed and swallowed, leaving the pager on page 0.
        		viewPager.setCurrentItem(bundle.getInt(ARG_PLANET_NUMBER), true);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }       
        
        // Attached only after the initial jump, so that jump triggers exactly the one direct
        // onPageSelected call above.
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        
        //读取默认视频清晰度设置，设置相应的按钮背景
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(slidingActivity);
    	// Any stored value other than "SD", including the default "HD", gives the HD button look.
    	if(settings.getString("video_quality", "HD").equals("SD")){
    		movieButton.setBackgroundResource(R.drawable.btn_sd_selector);
    	}else{
    		movieButton.setBackgroundResource(R.drawable.btn_hd_selector);
    	}
    	
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Tab clicks only move the pager; the tab recolouring then comes from the page-change
        // listener through updViewHandler. Each branch also pushes a click tag naming the control.
        if (view.equals(tvbzoneTextView)) {
        	viewPager.setCurrentItem(0);
        	TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event","btnClick","resID","zone","type","top"));
		}else if (view.equals(celebrityTextView)) {
			viewPager.setCurrentItem(1);
			TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event","btnClick","resID","celebrity","type","top"));
		}else if (view.equals(movieTextView)) {
			viewPager.setCurrentItem(2);
			TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event","btnClick","resID","evideo","type","top"));
		} else if (view.equals(settingButton)) {
			slidingActivity.showSettingsMenu();
			TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event","btnClick","resID","set","type","main"));
		}else if (view.equals(movieButton)) {							
			// The popup receives movieButton, presumably so it can restyle the button after a
			// quality choice; it is anchored at the bottom centre of the activity's main view with
			// no offset.
			SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(slidingActivity,movieButton);				
			//注释：第一个参数是指父视图对象。第二个参数是对齐方式，第三、四个参数是偏移量  
			menuWindow.showAtLocation((View) slidingActivity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);			
			TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event","btnClick","resID","quality","type","evideo"));
		}
    }
    
    /**
     * Runs on the thread that created the fragment, which is the UI thread here, so it may touch
     * the views directly. arg1 is the newly selected page index.
     */
    private Handler updViewHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
            try {
                // Leaving page 2 for another page notifies the page object at index 2 in
                // ZonePageFactory's list; any failure there is printed so the tab update below
                // still runs.
                if(previousPage == 2 && msg.arg1 != 2) {
                    BasePage basePage = ZonePageFactory.newInstance().getPages().get(previousPage);
                    basePage.onLeave();                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Updated before the switch so the next message compares against this page, even when
            // arg1 is outside 0 to 2.
            previousPage = msg.arg1;

			switch (msg.arg1) {
			case 0:
				slidingActivity.initSplash(0);
				tvbzoneTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg1));
				celebrityTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg2));
				movieTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg2));
				
				// The screen-open tag is skipped when no latest zone is available; the celebrity
				// case follows the same rule with its own tag.
				Zone zone = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_ZONE_TAG);
        		if(zone != null){
        			TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event","scnOpen","scnName","zone/"+zone.getIssueNumber(),"zoneLabel",zone.getIssueName(),"zoneID",zone.getIssueNumber(),"celebrityLabel","null","celebrityID","null"));
        			System.out.println("eventscnOpenscnNamezone/"+zone.getIssueNumber()+"zoneLabel"+zone.getIssueName()+"zoneID"+zone.getIssueNumber());
        		}
				break;
			case 1:
				slidingActivity.initSplash(1);
				celebrityTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg1));
				tvbzoneTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg2));
				movieTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg2));
				
				Zone celebrity = ZoneManager.getInstance().getLatestZone(ZoneManager.MEDLE_CELEBRITY_TAG);
        		if(celebrity != null){
        			TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event","scnOpen","scnName","celebrity/"+celebrity.getIssueNumber(),"zoneLabel","null","zoneID","null","celebrityLabel",celebrity.getIssueName(),"celebrityID",celebrity.getIssueNumber()));
        			System.out.println("eventscnOpenscnNamecelebrity/"+celebrity.getIssueNumber()+"celebrityLabel"+celebrity.getIssueName()+"celebrityID"+celebrity.getIssueNumber());
        		}
				break;
			case 2:
				slidingActivity.notifyMainView(5);
				slidingActivity.initSplash(2);
				movieTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg1));
				tvbzoneTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg2));
				celebrityTextView.setBackgroundColor(slidingActivity.getResources().getColor(R.color.topMenu_bg2));
				
				// The movie page has no issue data, so all label and ID fields are sent as the
				// literal string "null".
				TVBTagManager.pushTag(slidingActivity, DataLayer.mapOf("event","scnOpen","scnName","evideo","zoneLabel","null","zoneID","null","celebrityLabel","null","celebrityID","null"));
				System.out.println("evideo----scnOpen");
				break;
			default:
				break;
			}
		}    	
    };
    
    /**
     * Drives the same tab and analytics update as a swipe, but it does not move the pager; it does
     * nothing until some instance has run onCreateView.
     */
    public static void performChangePage(int position){
    	if(mOnPageChangeListener!=null){
    		try{
    			mOnPageChangeListener.onPageSelected(position);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
    
    public static int getCurrIndex() {
    	// When no pager exists yet, the method answers 3, which matches none of the page cases 0
    	// to 2.
    	int index = 3;//默认返回值大于2，因为只有0,1,2有合法意义
    	if(viewPager != null) index = viewPager.getCurrentItem();
		return index;
	}
    
}
