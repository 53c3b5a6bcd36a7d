/*
 * Fills a settings menu for a SlidingActivity, one setting_item row per ItemData. initItemView
 * configures each row once, when it is inflated, by type and fields. Type 3 hides its controls and
 * type 2 is a grey heading band. Other rows are a switch bound to a SharedPreferences boolean
 * (setpre), a link opening ZoneBrowserActivity, or plain text, where type 4 opens a clear-cache
 * confirmation. The adapter is also that dialog's listener; confirming clears the activity's cache
 * and requests a new video list and ad config. Switch changes are saved, and three known keys also
 * push a tag event.
 */
package com.cydara.tvbweekly.zone.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.activity.ZoneBrowserActivity;
import com.cydara.tvbweekly.zone.manager.TVBTagManager;
import com.cydara.tvbweekly.zone.view.SlipButton;

import java.util.List;

public class SettingItemAdapter extends BaseAdapter implements DialogInterface.OnClickListener{

	private List<ItemData> lists;
	private LayoutInflater inflater;
	/**
	 * Holds the last confirmation dialog built, so onClick acts only on clicks from it.
	 */
	private AlertDialog clearDialog = null;
	/**
	 * The activity supplies the screen measure h, the cache and request methods, and the
	 * SharedPreferences context.
	 */
	private SlidingActivity context;
	
	/**
	 * Constructors leave the fields they do not take as null. A non-null setpre makes any row
	 * other than types 2 and 3 a switch, ahead of url or type 4.
	 */
	public static class ItemData{
		public String title;  		//显示的title
		public String info;			//显示的内容
		public String url;			//点击后的新的activity链接
		public String setpre;		//首选项的key（右边有切换按钮的会显示）
		public int type;            //item类别：2 灰色分割线 3 第一栏 4 清除缓存
		public ItemData(String title,String type_info,int type,String url,String pre){
			this.title=title;
			this.info=type_info;
			this.type=type;
			this.url=url;
			this.setpre=pre;
		}
		public ItemData(String title,int type){
			this.title=title;
			this.type=type;
		}
		public ItemData(String title,int typeid,String url){
			this.title=title;
			this.type=typeid;
			this.url=url;
		}
	}
	public SettingItemAdapter(SlidingActivity context,  List<ItemData> lists){
        this.lists = lists;
        this.context=context;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public ItemData getItem(int position) {
		return lists == null || lists.size() == 0 ? null : lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemData itemData=getItem(position);
		ItemView itemView;
		// Layout, text, sizes and click handlers are set only when a row is inflated, so a recycled
		// row is kept only for the item it was built for.
		if(convertView==null || ((ItemView)convertView.getTag()).itemData!=itemData){
			// The holder's item is compared by reference, so a row is rebuilt whenever a position
			// shows a different ItemData object, even one with equal content.
			convertView = inflater.inflate(R.layout.setting_item, null);
			itemView=initItemView(convertView,itemData);//初始化控件 根据类别设置
		}else{
			itemView=(ItemView)convertView.getTag();//取出控件
		}
		// Type 1 rows read their preference again on every bind; other switch rows read it only in
		// initItemView.
		if(itemData!=null && itemData.type==1){
			//获取是否选中
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			//设置上次的状态
			itemView.rightButton.setCheck(settings.getBoolean(itemData.setpre, false));
		}
		convertView.setTag(itemView);
		
		return convertView;
	}

	/**
	 * 描述：item中的控件.
	 */
	private class ItemView {
		/**
		 * Keeps the ItemData the row was built for, which getView compares to decide reuse.
		 */
		TextView leftTextTitle;
		TextView leftTextInfo;
		TextView rightText;
		SlipButton rightButton;
		ItemData itemData;
	}

	private ItemView initItemView(View convertView, final ItemData itemData){
		ItemView itemView=new ItemView();
		itemView.itemData=itemData;
		itemView.leftTextTitle=(TextView)convertView.findViewById(R.id.setting_left_title);
		itemView.leftTextInfo=(TextView)convertView.findViewById(R.id.setting_left_info);
		itemView.rightText=(TextView)convertView.findViewById(R.id.setting_text);
		itemView.rightButton=(SlipButton)convertView.findViewById(R.id.setting_right_button);
		
		itemView.leftTextTitle.setText(itemData.title);
		// The info line stays hidden unless the item has info, which is then shown at 10sp under
		// the title.
		if(itemData.info!=null){
			itemView.leftTextInfo.setText(itemData.info);
			itemView.leftTextInfo.setTextSize(10);
			itemView.leftTextInfo.setVisibility(View.VISIBLE);
		}

		// Row height is a thirteenth of the activity's h, e.g. h 1300 gives 100px, and a switch's
		// top margin is then 100/3.5, truncated to 28.
		int itemheight = context.h/13;
		
		// Type 3 keeps the layout's own height, and only its info text, if any, can show.
		if(itemData.type==3){	//第一栏
			itemView.leftTextTitle.setVisibility(View.INVISIBLE);
			itemView.rightText.setVisibility(View.INVISIBLE);
			itemView.rightButton.setVisibility(View.INVISIBLE);
		}	
		else if(itemData.type==2){		//灰色分割线
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemheight);
			convertView.setLayoutParams(lp);
			itemView.leftTextTitle.setTextSize(17);
			itemView.leftTextTitle.setTextColor(context.getResources().getColor(R.color.black));
			itemView.rightText.setVisibility(View.INVISIBLE);
			itemView.rightButton.setVisibility(View.INVISIBLE);			
			convertView.setBackgroundResource(R.color.setting_title_color);
		}
		else {							
			//设置item高度
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemheight);
			convertView.setLayoutParams(lp);
			
			if(itemData.setpre!=null){//有切换按钮
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)itemView.rightButton.getLayoutParams();
				lp2.topMargin=(int)(itemheight/3.5);
				lp2.rightMargin=10;		
				itemView.rightButton.setLayoutParams(lp2);
				
				itemView.leftTextTitle.setTextSize(15);
				itemView.rightText.setVisibility(View.INVISIBLE);
				itemView.rightButton.setVisibility(View.VISIBLE);			
				//获取是否选中
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				itemView.rightButton.setCheck(settings.getBoolean(itemData.setpre, false));
				
				// Each change is committed at once under setpre. The autoplay, allow_use_3g and
				// enable_push_notification keys also push a btnClick event labelled on or off;
				// other keys are only saved.
				itemView.rightButton.SetOnChangedListener(new SlipButton.OnChangedListener() {						
					@Override
					public void OnChanged(boolean CheckState) {
						
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor=settings.edit();

						//保存开关状态
						editor.putBoolean(itemData.setpre,CheckState);
						editor.commit();
						
						String label = null;
						if(CheckState) label = "on";
						else label = "off";

						if(itemData.setpre.equals("autoplay")){
							TVBTagManager.pushTag(context, DataLayer.mapOf("event","btnClick","resID","auto","type","set","label",label));
							System.out.println("btnClick---auto");

						}else if(itemData.setpre.equals("allow_use_3g")){
							TVBTagManager.pushTag(context, DataLayer.mapOf("event","btnClick","resID","mobile","type","set","label",label));
							System.out.println("btnClick---mobile");
						}else if(itemData.setpre.equals("enable_push_notification")){
							TVBTagManager.pushTag(context, DataLayer.mapOf("event","btnClick","resID","push","type","set","label",label));
							System.out.println("btnClick---push");
						}
					}
				});
			}else if(itemData.url!=null){		//链接
				itemView.leftTextTitle.setTextSize(17);
				itemView.rightText.setText(">");
				itemView.rightText.setTextSize(17);
				itemView.rightText.setVisibility(View.VISIBLE);
				itemView.rightButton.setVisibility(View.INVISIBLE);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(context, ZoneBrowserActivity.class);
						browserIntent.putExtra("url", itemData.url);
						
						context.setIsBackFromInAppActivity(true);
						context.startActivity(browserIntent);
					}
				});
				convertView.setBackgroundResource(R.drawable.btn_setting_item_selector);
			}else {
				itemView.leftTextTitle.setTextSize(17);
				itemView.rightText.setTextSize(17);
				itemView.rightText.setVisibility(View.VISIBLE);
				itemView.rightButton.setVisibility(View.INVISIBLE);

				// Rows of other types with no switch or link only show their title and have no
				// click handler.
				if(itemData.type==4){	//清除缓存
					itemView.leftTextTitle.setTextSize(15);
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showClearDialog();
						}
					});
					convertView.setBackgroundResource(R.drawable.btn_setting_item_selector);
				}
			}
		}
		return itemView;
	}

	
	/**
	 * Only redraws; the list is still the one from the constructor, so changes must be made to
	 * that list first.
	 */
	public void updateDataSet(){
		notifyDataSetChanged();
	}
	/*
	 * 显示清除缓存确认Dialog
	 */
	private void showClearDialog(){
		// A new dialog is built on each tap. Making it non-cancelable means only its two buttons
		// close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.confrim_clear_cache_dialog_title);
		builder.setMessage(R.string.confrim_clear_cache_dialog_message);

		builder.setPositiveButton(R.string.yes, this);
		builder.setNegativeButton(R.string.no, this);

		clearDialog = builder.create();
		clearDialog.setCancelable(false);
		if(!clearDialog.isShowing()){
			clearDialog.show();
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		/*
		 * 清除缓存确定Dialog
		 */

		if(dialog.equals(clearDialog)){
			// After the cache is cleared and the main view notified, isNetworkVideoListRequest is
			// reset before the video list and ad config requests are made.
			if(which==AlertDialog.BUTTON_POSITIVE){
				
				 context.clearCachedData();
				 context.notifyMainView(0);
				 context.isNetworkVideoListRequest = false;
				 context.requestLatestVideoList();
				 context.requestLatestAdConfig();
			}else if(which==AlertDialog.BUTTON_NEGATIVE)
				dialog.dismiss();
		}
	}
 
}
