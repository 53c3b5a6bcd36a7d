/*
 * Shows a strip of fixed-size page thumbnails, each with a looping loading animation. The pages
 * list only sets how many rows there are; getView never reads its values. Image size is fixed at
 * construction: the given height less 15dp, with a 3:4 width.
 */
package com.cydara.tvbweekly.zone.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydara.tvbweekly.zone.R;
import com.cydara.util.common.CommonUtil;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter
{
	private class ViewHolder
	{
		RelativeLayout item = null;
		ImageView image = null;
	}
	
	private Context context = null;
	private ArrayList<Integer> pages = null;
	private Handler handler = null;
	private int imageHeight = 0;
	private int imageWidth = 0;
	
	public ThumbnailAdapter(Context context, int height, ArrayList<Integer> pages)
	{
		this.context = context;
		this.pages = pages;
		this.handler = new Handler();
		this.imageHeight = height - CommonUtil.ConvertDipsToPx(context, 15);
		// The width divides first, e.g. a height of 250 gives 250/4=62, then 62*3=186.
		this.imageWidth = imageHeight / 4 * 3;
	}
	
	@Override
	public int getCount() 
	{
		// A null or empty list gives zero rows.
		return pages != null && !pages.isEmpty() && pages.size() != 0 ? pages.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View page = convertView;
		// With no pages, the given convertView is returned unchanged.
		if(pages != null && !pages.isEmpty() && pages.size() != 0)
		{
			if(page == null)
			{
				page = View.inflate(context, R.layout.thumbnail_item_layout, null);
			}
			ViewHolder viewHolder = (ViewHolder) page.getTag();
			
			if(viewHolder == null)
			{
				viewHolder = new ViewHolder();
				viewHolder.item = (RelativeLayout) page.findViewById(R.id.thumbnail_item);
				viewHolder.image = (ImageView) page.findViewById(R.id.preview_image);
				viewHolder.image.setAdjustViewBounds(true);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
				params.height = imageHeight;
				params.width = imageWidth;
				viewHolder.image.setLayoutParams(params);
				page.setTag(viewHolder);
			}
			// The page's thumbnail replaces the animation once the activity has fetched it.
			setLoadingAnimation(viewHolder.image);
			// The view given to the list is the thumbnail_item layout held in the ViewHolder.
			page = viewHolder.item;
		}
		return page;
	}
	
	/**
	 * The drawable must be an animation-list, since it is cast to AnimationDrawable, and it starts
	 * again on every bind.
	 */
	private void setLoadingAnimation(ImageView imageView)
	{
		imageView.setImageResource(R.drawable.loading_animation_list);
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
		frameAnimation.start();
	}
}
