/*
 * Backs a list that mixes video thumbnail rows and banner ad rows, both built from one row layout
 * whose two sections are shown or hidden. The caller hands over the rows through updateDataset.
 * getView clears each recycled row, then fills either the thumbnail section or the ad section. A
 * thumbnail row gets its image through the shared ImageLoader, plus a title, a reformatted date
 * and duration, and a click that goes to the listener. An ad row has its PublisherAdView moved
 * into the ad container, and each ListItem loads its ad only once. Thumbnail size is fixed at
 * construction from the drawer width.
 */
package com.cydara.tvbweekly.zone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydara.tvbweekly.zone.R;
import com.cydara.tvbweekly.zone.api.manager.ZoneManager;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.videoplayer.util.Util;
import com.cydara.util.common.CommonUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MovieItemAdapter extends BaseAdapter 
{
	/**
	 * Chooses which section of the shared row layout getView shows for a ListItem.
	 */
	public enum ItemType
	{
		THUMBNAIL,
		BANNER_AD
	}
	
	/**
	 * Stored in the row's tag so each inflated row runs findViewById once, whichever item type it
	 * later shows.
	 */
	private class MergeViewHolder
	{
		public View thumbnailViewContainer = null;
		public ImageView thumbnail = null;
		public ImageView playIcon = null;
		public TextView title = null;
		public TextView releaseDate = null;
		public TextView duration = null;
		public LinearLayout adContainer = null;
	}
	
	/**
	 * Thumbnail rows fill video and videoIndex, and ad rows fill adView and adRequest, so each
	 * constructor leaves the other fields at their defaults.
	 */
	public static class ListItem implements Serializable
	{
		private static final long serialVersionUID = -1453358406273021348L;
		
		public ItemType type = null;
		public Video video = null;
		public int videoIndex = 0;
		public PublisherAdView adView = null;
		public PublisherAdRequest adRequest = null;
		/**
		 * getView sets this after the first loadAd, so scrolling back to the row does not request
		 * the ad again.
		 */
		public boolean adLoaded = false;
		
		public ListItem(ItemType type, Video video, int videoIndex)
		{
			this.type = type;
			this.video = video;
			this.videoIndex = videoIndex;
		}
		
		public ListItem(ItemType type, PublisherAdView adView, PublisherAdRequest adRequest)
		{
			this.type = type;
			this.adView = adView;
			this.adRequest = adRequest;
		}
	}
	
	/**
	 * For thumbnail clicks the arguments are the row's videoIndex (boxed) and its Video, in that
	 * order.
	 */
	public interface OnClickMovieItemListener
	{
		public void onClickMovieItem(Object... args);
	}
	
	/**
	 * Video create dates are parsed with this pattern and then written out again with
	 * DISPLAY_DATE_FORMAT.
	 */
	public static final String FEED_DATE_FORMAT = "yyyy-MM-dd hh:mm:s";
	public static final String DISPLAY_DATE_FORMAT = "yyyy年MM月dd日";
	
	private final SimpleDateFormat feedDateFormat = new SimpleDateFormat(FEED_DATE_FORMAT);
	private final SimpleDateFormat displayDateFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
	private OnClickMovieItemListener listener = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The generic thumbnail shows while loading and when the URI is empty, and the view is reset
	 * before each load so a recycled row does not briefly show another video's image. RGB_565 uses
	 * two bytes per pixel for the memory cache.
	 */
	private DisplayImageOptions thumbnailOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.thumbnail_generic)
	.showImageForEmptyUri(R.drawable.thumbnail_generic)
	.delayBeforeLoading(50)
	.cacheInMemory()
	.resetViewBeforeLoading()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	private ArrayList<ListItem> items = null;
	private int itemWidth = 0;
	private int itemHeight = 0;
	
	public MovieItemAdapter(Context context, OnClickMovieItemListener listener, int slidingDrawerWidth)
	{
		this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        // Width is the drawer width less 40dp; height keeps 16:9 but divides first, e.g. width 600
        // gives 600/16=37, then 37*9=333.
        this.itemWidth = slidingDrawerWidth - CommonUtil.ConvertDipsToPx(context, 40);
		this.itemHeight = itemWidth / 16 * 9;
	}
	
	@Override
	public int getCount() 
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// With no rows, the given convertView is returned unchanged.
		if(items != null && !items.isEmpty())
		{
			View view = convertView;
			if(view == null)
			{
				view = inflater.inflate(R.layout.item_list_movie, null);
			}
			MergeViewHolder viewHolder = (MergeViewHolder) view.getTag();
			
			if(viewHolder == null)
			{
				viewHolder = new MergeViewHolder();
				viewHolder.thumbnailViewContainer = view.findViewById(R.id.item_thumbnail);
				viewHolder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				ViewGroup.LayoutParams params = viewHolder.thumbnail.getLayoutParams();
				params.height = itemHeight;
				params.width = itemWidth;
				viewHolder.playIcon = (ImageView) view.findViewById(R.id.play_icon);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.releaseDate = (TextView) view.findViewById(R.id.release_date);
				viewHolder.duration = (TextView) view.findViewById(R.id.duration);
				viewHolder.adContainer = (LinearLayout) view.findViewById(R.id.item_ad);
				view.setTag(viewHolder);
			}
			
			// A row may last have shown the other item type, so both sections are hidden and
			// emptied before one is filled. removeAllViewsInLayout detaches any ad view left from
			// an earlier bind.
			viewHolder.thumbnailViewContainer.setVisibility(View.GONE);
			viewHolder.adContainer.setVisibility(View.GONE);
			viewHolder.thumbnail.setImageBitmap(null);
			viewHolder.title.setText("");
			viewHolder.releaseDate.setText("");
			viewHolder.duration.setText("");
			viewHolder.adContainer.removeAllViewsInLayout();
			
			final ListItem listItem = items.get(position);
			
			if(ItemType.THUMBNAIL == listItem.type)
			{
				final int index = listItem.videoIndex;
				final Video video = listItem.video;
				// A thumbnail item without a video leaves the row blank, with both sections gone.
				if(video != null)
				{
					String imageURL = ZoneManager.getInstance().getVideoImageURL(video.getId());
					imageLoader.displayImage(imageURL, viewHolder.thumbnail, thumbnailOptions);
					viewHolder.title.setText(video.getTitle());
					viewHolder.releaseDate.setText(getFormattedDate(video.getCreateDate()));
					viewHolder.duration.setText(getFormattedDuration(video.getDuration()));
					// index and video are captured per bind, so a click reports the item this row
					// shows now.
					viewHolder.thumbnailViewContainer.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							listener.onClickMovieItem(index, video);
						}
					});
					viewHolder.thumbnailViewContainer.setVisibility(View.VISIBLE);
				}
			}
			else if(ItemType.BANNER_AD == listItem.type)
			{
				if(!listItem.adLoaded && listItem.adView != null)
				{
					listItem.adView.loadAd(listItem.adRequest);
					listItem.adLoaded = true;
				}
				PublisherAdView adView = listItem.adView;
				if(adView != null)
				{
					// A view can have only one parent, and the ad view may still sit in another
					// recycled row's container, so it is detached before addView.
					if(adView.getParent() != null)
					{
						((ViewGroup) adView.getParent()).removeView(adView);
					}
					viewHolder.adContainer.addView(adView);
				}
				// The container is shown even when the item has no ad view, leaving an empty
				// section.
				viewHolder.adContainer.setVisibility(View.VISIBLE);
			}
			return view;
		}
		return convertView;
	}
	
	/**
	 * On a ParseException the stack trace is printed and the feed string is returned as it was.
	 */
	private String getFormattedDate(String date)
	{
        try 
        {
			date = displayDateFormat.format(feedDateFormat.parseObject(date));
		} 
        catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * The duration is seconds, maybe fractional, and is truncated before becoming milliseconds,
	 * e.g. "125.7" gives 125 and then 125000. A non-numeric string throws NumberFormatException.
	 */
	private String getFormattedDuration(String videoDuration)
	{
        int durationSec = (int)Float.parseFloat(videoDuration);
        return Util.countTime(durationSec * 1000);
	}
	
	/**
	 * The caller's list is kept by reference and the list is redrawn at once.
	 */
	public void updateDataset(ArrayList<ListItem> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
}
