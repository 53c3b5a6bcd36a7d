/*
 * Shows a bottom pop-up for picking SD or HD video quality and keeps the choice in the default
 * SharedPreferences under video_quality. The constructor inflates the layout and looks up its
 * buttons and tick marks before initMenuView sets up the window. initUI then ticks the saved
 * choice and wires the clicks, so those lookups must come first. A click on SD or HD saves the
 * value, switches movieButton's background to the matching selector, pushes a btnClick tag through
 * TVBTagManager and closes the pop-up. Cancel, or a tap above the panel, just closes it.
 */
package com.cydara.tvbweekly.zone.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;

/**
 * 选择视频画质（普清/高清）的PopupWindow
 */
public class SelectPicPopupWindow extends PopupWindow implements View.OnClickListener{

	private final static String LOG_TAG = "SelectPicPopupWindow";
	private Button btn_cancel;// 取消
	private View mMenuView;
	private Button btn_sd,btn_hd;
	private TextView sd_selected,hd_selected;
	/**
	 * Used for the preferences and for tagging; it is the SlidingActivity given to the
	 * constructor.
	 */
	private Context context;
	/**
	 * Button in the calling screen, not in this pop-up, whose background shows the chosen quality.
	 */
	private Button movieButton;
	
	/**
	 * commonBtn is the button whose background switches to the chosen quality's drawable.
	 */
	public SelectPicPopupWindow(SlidingActivity context,Button movieButton) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.movieButton = movieButton;
		//这个布局显示的是高清和普清的按钮以及选中标记
		mMenuView = inflater.inflate(R.layout.popup_window_show, null);
		//先将布局转换成视图，才能使用findViewById获取到其中的按钮
		btn_sd = (Button) mMenuView.findViewById(R.id.btn_conmon_quality);
		btn_hd = (Button) mMenuView.findViewById(R.id.btn_high_qualtiy);
		sd_selected = (TextView) mMenuView.findViewById(R.id.sd_selected);
		hd_selected = (TextView) mMenuView.findViewById(R.id.hd_selected);
		initMenuView();//初始化设置mMenuVIew的相关属性
		initUI();
	}

	/**
	 * 抽取出来的方法，初始化MenuView的相关属性
	 */
	private void initMenuView() {
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The top of pop_layout and the touch y are both measured from the top of
				// mMenuView, so a release above the panel closes the pop-up. Example: with the
				// panel top at 400, a release at y 120 dismisses, while one at y 500 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch reaching the root is consumed, including those that do not dismiss.
				return true;
			}

		});
	}

	/**
	 * 决定那个地方显示框是选中的
	 */
	private void initUI() {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		// Any stored value other than SD ticks the HD row, including a missing value, which
		// defaults to HD.
		String quality = pre.getString("video_quality","HD");
		Log.i(LOG_TAG, (quality.equals("SD"))+"获取quality:" + quality);
		if(quality.equals("SD")){
			sd_selected.setText("√");
			sd_selected.setTextSize(20);
		}else {
			hd_selected.setText("√");
			hd_selected.setTextSize(20);
		}
		btn_sd.setOnClickListener(this);
		btn_hd.setOnClickListener(this);
		btn_cancel = (Button)mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();//隐藏
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the SD and HD buttons use this listener; Cancel has its own, so any other view
		// falls through with no effect.
		if(v.equals(btn_sd)){
			//设置选择的质量为普清
			boolean b = setVideoQuality("SD");
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
			// Reads the value back only for logging, showing 123 if nothing is stored; the commit
			// result b is also only logged, so the steps below run even if the write failed.
			Log.i(LOG_TAG,pre.getString("video_quality","123")+"设置SD:" + b);
			//获取什么质量，就设置movieButton的背景色一样
			movieButton.setBackgroundResource(R.drawable.btn_sd_selector);
			//记录画质选择事件
			TVBTagManager.pushTag(context, DataLayer
					.mapOf("event","btnClick",
							   "resID", "qualityselect", 
							   "type", "evideo",
							   "label", "sd"));
			dismiss();//隐藏当前对话框
		}else if (v.equals(btn_hd)) {
			//设置选择的质量为高清
			boolean b = setVideoQuality("HD");
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
			Log.i(LOG_TAG,pre.getString("video_quality","123")+"设置HD:" + b);
			movieButton.setBackgroundResource(R.drawable.btn_hd_selector);
			// Same event as the SD branch, differing only in label.
			TVBTagManager.pushTag(context, DataLayer
					.mapOf("event","btnClick",
							   "resID", "qualityselect", 
							   "type", "evideo",
							   "label", "hd"));
			dismiss();//隐藏当前对话框
		}
	}
	
	/*
	 * 设置分辨率
	 */
	private boolean setVideoQuality(String quality) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("video_quality", quality);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
}
