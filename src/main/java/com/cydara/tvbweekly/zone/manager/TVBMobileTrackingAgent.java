/*
 * Sends tracking hits for custom page views and for video or audio playback, and pushes playback
 * events to the Google Tag Manager data layer. All state is static. customVideoStart appends one
 * tracker, made of its start, play and stop types, time key, multiplier and base URL, to parallel
 * lists, and loads the heartbeat intervals from the Tag Manager container. customVideoPlay starts
 * a one-second Handler timer that sends a play hit every 10 seconds and a heartbeat event at each
 * interval. Pause, stop and finish halt the timer, and stop and finish also clear the lists. Each
 * hit is a GET request sent on its own thread.
 */
package com.cydara.tvbweekly.zone.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * @filename：TVBMobileTrackingAgent.java
 * 
 * @description：TVB的Analytics统计，包括PV，和视频播放统计
 * 
 */
public class TVBMobileTrackingAgent {
	protected static Context context;
	/**
	 * Parallel lists: index i of startType, playType, stopType, tag, timeKey and timeMultiple
	 * describe the same customVideoStart call, and every hit loops over all indices.
	 */
	protected static List<String> startType = new ArrayList<String>();
	protected static List<String> playType = new ArrayList<String>();
	protected static List<String> stopType = new ArrayList<String>();
	protected static List<String> tag = new ArrayList<String>();
	protected static List<String> timeKey = new ArrayList<String>();
	protected static List<Integer> timeMultiple = new ArrayList<Integer>();
	/**
	 * Heartbeat schedule in seconds. The head is the next target for configTimespend, and
	 * lastInterval is the value reused once the earlier entries are used up.
	 */
	protected static List<Integer> interval = new ArrayList<Integer>();
	/**
	 * timespend counts the seconds played since start; configTimespend counts the seconds since
	 * the last heartbeat.
	 */
	protected static int lastInterval,timespend;
	protected static int customTimespend;
	protected static int configTimespend,customConfigTimespend;
	protected static boolean startTimer = false;
	protected static boolean startCustomTimer = false;
	protected static Container container;
	/**
	 * The string "null" means no heartbeat intervals are configured, and pushDatalayer then pushes
	 * nothing.
	 */
	protected static String timerType = "null";
	
	/**
	 * Created at class initialization, which must happen on a thread with a Looper; the timer
	 * ticks run on that Looper's thread.
	 */
	static Handler handler = new Handler();
	static Handler customHandler = new Handler();

	/**
	 * Every instance shares the static state, so constructing a new one replaces the Context used
	 * for Tag Manager calls.
	 */
	public TVBMobileTrackingAgent (Context _context) {
	    context = _context;
	}

	/**
	* 自定義統計API
	* 
	* 使用場景：PV等自定義統計
	* 
	* 必須參數：<br>
	* 		tvbTrackingDomain	:TVB Tracking API Domain<br>
	* 		
	* 可選參數：<br>
	* 		{other property}   ：{other value}<br>
	* 
	* @param parameters Key:參數名稱，Value:參數值
	* 
	*/
	public void customPVTag(Map<String, Object> parameters){
		// Counts the appended parameters so that only the first one is added without a leading &.
		int isNotFirstLoop = 0;			
		
		// The domain value is the URL prefix, and parameters are appended directly after it. For
		// example, domain "D?" with a=1 and b="x y" gives "D?a=1&b=x+y", with the order following
		// the map. A missing domain key throws NullPointerException.
		String tagTemp = parameters.get("tvbTrackingDomain").toString();		
		for (Map.Entry<String,Object> entry : parameters.entrySet()) {			
			if(!entry.getKey().equals("tvbTrackingDomain")){	

				String addTag = entry.getKey()+"="+URLEncoder.encode(entry.getValue().toString());
				
				if(isNotFirstLoop == 0)
					tagTemp = tagTemp+addTag;
				else
					tagTemp = tagTemp +"&"+addTag;

				isNotFirstLoop++;		
			}			
		}	
		
		doUrlRequest(tagTemp);
	}	
	
	/**
	* 視頻或音頻開始播放 Start 統計API
	* 
	* 必須參數：<br>
	* 		tvbTrackingDomain	:TVB Tracking API Domain<br>
	* 		startType			:View API Type<br>
	* 		playType	        :Play API Type<br>
	* 		stopType			:Stop API Type<br>
	* 		timeKey				:時長參數名稱<br>
	* 		timeMultiple		:時長倍數<br>
	* 		
	* 可選參數：<br>
	* 		_ua					:推送到DataLayer的ua<br>
	* 		upid				:推送到DataLayer的upid<br>
	* 		{other property}    ：{other value}<br>
	* 		
	* @param parameters Key:參數名稱，Value:參數值
	* 
	*/
	public void customVideoStart(Map<String, Object>  parameters){
		
		Log.e(toString(),"customVideoStart");
		// Resets the counters and the schedule but not the parallel lists, so each call adds
		// another tracker whose hits are sent alongside the earlier ones until stop or finish
		// clears them.
		timespend =0;
		configTimespend =0;
		interval.clear();
		
		// A missing required key throws NullPointerException, possibly after some lists were
		// already appended.
		startType.add(parameters.get("startType").toString());	
		
		playType.add(parameters.get("playType").toString());		
		stopType.add(parameters.get("stopType").toString());	
		timeKey.add(parameters.get("timeKey").toString());
		timeMultiple.add(Integer.parseInt(parameters.get("timeMultiple").toString()));

		String tagTemp = parameters.get("tvbTrackingDomain").toString();
	    int isNotFirstLoop = 0;
	    for (Map.Entry<String,Object> entry : parameters.entrySet())
	    {
	        // Control keys stay out of the hit URL; every other key, including _ua and upid, is
	        // appended the same way as in customPVTag.
	        if(!entry.getKey().matches("^(tvbTrackingDomain|startType|playType|stopType|timeKey|heartbeatInterval|timeMultiple)$"))
	        {
	    	    
	    	String addTag = entry.getKey()+"="+URLEncoder.encode(entry.getValue().toString());
	    	if(isNotFirstLoop == 0)
	    		tagTemp = tagTemp+addTag;
	    	else
	    		tagTemp = tagTemp +"&"+addTag;

	    	isNotFirstLoop++;		
	        }			
	    }
	    tag.add(tagTemp);
	    
		//push GTM
		DataLayer dl = TagManager.getInstance(context).getDataLayer();
		// _ua and upid are optional: if either is absent, the exception is caught and nothing is
		// pushed.
		try{
		    dl.push(DataLayer.mapOf("ua", parameters.get("_ua").toString(),"upid", parameters.get("upid").toString()));	
	    }catch(Exception e){
		    e.printStackTrace();
		}
		TagManager.getInstance(context).dispatch();
         
        timerType ="null";
        // Needs a container already loaded into ContainerHolderSingleton; sec_interval and
        // min_interval are comma-separated lists of seconds and minutes.
        container=ContainerHolderSingleton.getContainerHolder().getContainer();	
        
        String sec_interval = container.getString("sec_interval");
        String min_interval = container.getString("min_interval");
        
        // An empty string splits into one empty element, so this checks whether any value is set.
        // Example: sec_interval "10,20" with min_interval "1" gives interval [10, 20, 60],
        // lastInterval 60 and timerType "min".
        if(sec_interval.split(",")[0].length()!=0){
            for(int i =0;i<sec_interval.split(",").length;i++){
                interval.add(Integer.parseInt(sec_interval.split(",")[i].trim()));
            }
            lastInterval=interval.get(interval.size()-1);
            timerType ="sec"; 
        }
        
        if(min_interval.split(",")[0].length()!=0){
            for(int i=0;i<min_interval.split(",").length;i++){
                interval.add(60 * Integer.parseInt(min_interval.split(",")[i].trim()));
            }
            lastInterval=interval.get(interval.size()-1);
            timerType ="min"; 
        }	

	}
	
    /**
    * 視頻或音頻繼續播放統計API
    * 
    * 使用場景：暫停狀態時用戶繼續播放
    * 
    * 不需要指定狀態作為參數<br>
    * 不需要指定API URL作為參數<br>
    * 不需要指定用戶id<br>
    * 
    */
    public void customVideoPlay(){
       
       // timespend is 0 only before counting begins after start, so the start hit goes out once
       // with a time of 0; resuming after a pause sends none.
       if(timespend ==0){
           for(int i =0;i<tag.size();i++){
               doUrlRequest(tag.get(i)+"&"+startType.get(i)+"&"+timeKey.get(i)+"="+(timespend * timeMultiple.get(i)));
           }
           
           pushDatalayer("sdkFuncCall",timespend,configTimespend);
       }
        
       if(!startTimer){//當timer未啟動，則啟動timer
           startTimer = true;
           // A tick still pending from before a pause would run a second chain.
           handler.removeCallbacksAndMessages(null);
           timer();
       }
       
	}

	   /**
    * 視頻或音頻停頓
    * 
    * 使用場景：用戶暫停播放
    * 
    * 不需要指定狀態作為參數<br>
    * 不需要指定API URL作為參數<br>
    * 不需要指定用戶id<br>
    * 
    */ 
    public void customVideoPause(){
         //push GTM   		
       int timespend_temp=timespend;
       int configTimespend_temp=configTimespend;
         
       // With the flag cleared, the pending tick does nothing when it fires, and customVideoPlay
       // later removes any tick still queued.
       startTimer = false;
       // Carries elapsed time over: interval[0] 30 with 12 seconds counted leaves 18 until the
       // next heartbeat.
       if (!interval.isEmpty()) {
           interval.set(0, interval.get(0)-configTimespend);
       }
       
       // Resetting this after shrinking the head makes the next heartbeat fire after the remaining
       // gap, while timespend keeps the play-hit total running.
       configTimespend =0;
       
       pushDatalayer("sdkFuncCall",timespend_temp,configTimespend_temp);
    }


   /**
    * 視頻或音頻終止
    * 
    * 使用場景：用戶停止播放
    * 
    * 不需要指定狀態作為參數<br>
    * 不需要指定API URL作為參數<br>
    * 不需要指定用戶id<br>
    * 
    */ 
    public void customVideoStop(){
         //push GTM
       int timespend_temp=timespend;
       int configTimespend_temp=configTimespend;
         
       // The counts are copied first so that the push reports the values from before the reset.
       timespend =0;             	
       configTimespend =0;
         
       // Must come before timerType is set to "null", because pushDatalayer skips everything once
       // it is.
       pushDatalayer("sdkFuncCall",timespend_temp,configTimespend_temp);
       timerType ="null";

       startTimer = false;   
       clearArray();
        
    }

    /**
     * Sends each tracker's stop hit with the played time times its multiplier, for example 45
     * seconds with multiplier 1000 gives timeKey=45000. It then pushes the counts and resets and
     * clears everything the way customVideoStop does.
     */
    public void customVideoFinish(){
        
        for(int i =0;i<tag.size();i++){
            doUrlRequest(tag.get(i)+"&"+stopType.get(i)+"&"+timeKey.get(i)+"="+(timespend * timeMultiple.get(i)));
        }
        pushDatalayer("sdkFuncCall",timespend,configTimespend);
        
        timespend =0;
        configTimespend =0;
        
        timerType ="null";
        
        startTimer = false; 
        
        clearArray(); 
       
    }
    
    /**
     * Runs on a new thread, so callers never wait on the network. It opens up to five GET
     * connections and stops at the first 200 response. Any exception, such as a malformed URL or
     * an I/O error, ends the attempts without notice, and the finally block disconnects the last
     * connection.
     */
    private static void doUrlRequest(final String url){
		new Thread() {
			public void run() {

				URL trackUrl = null;
				HttpURLConnection con = null;
				try {
					// This is a static setting that applies to every HttpURLConnection in the
					// process.
					HttpURLConnection.setFollowRedirects(true);
					trackUrl = new URL(url);
					int numberOfTries = 0;
					while (numberOfTries < 5) {
						numberOfTries++;
						con = (HttpURLConnection) trackUrl.openConnection();
						con.addRequestProperty("Content-Type", "image/gif");
						con.setRequestMethod("GET");
						// getResponseCode sends the request; a non-200 answer disconnects and
						// retries at once, without delay.
						if (con.getResponseCode() == 200) {
							return;
						}
						con.disconnect();
					}
				} catch (Exception ex) {
					return;

				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}.start();
    }
    
    private static void timer(){//counting per second, timespend as integer.
        if(startTimer){   
            // Each tick schedules the next one a second later while startTimer holds, so one chain
            // counts time; customVideoPlay removes stale callbacks before starting a new chain.
            handler.postDelayed(new Runnable(){
                public void run(){  
                    if(startTimer){ 
                        timespend =timespend + 1;
                        configTimespend =configTimespend +1;
            
                        if(!timerType.equals("null")){
                            // A heartbeat fires when the seconds since the last one reach the head
                            // interval. Example: [10, 20, 60] fires at 10 seconds, 20 seconds
                            // later, and then every 60 seconds.
                            if(configTimespend == interval.get(0)){
                                   int timespend_temp=timespend;
                                   int configTimespend_temp=configTimespend;
                                   configTimespend =0;
                                   
                                   pushDatalayer("sdkHeartBeat",timespend_temp,configTimespend_temp);
                                   
                                   if(interval.size()>1)
                                     interval.remove(0);
                                   
                                   // Restores the full last interval after a pause shortened the
                                   // only entry. Example: a head of 60 paused at 45 leaves 15;
                                   // after that heartbeat the head goes back to 60.
                                   if(interval.size()==1 && interval.get(0) !=lastInterval)
                                     interval.set(0,lastInterval);
                            }     	
                        }
                        
                        // report play progress every 10 seconds
                        if(timespend % 10 ==0){
                            for(int i =0;i<tag.size();i++){
                            	doUrlRequest(tag.get(i)+"&"+playType.get(i)+"&"+timeKey.get(i)+"="+(timespend * timeMultiple.get(i)));
                            }
                        }
                        timer();
                    } 

                }
            }, 1000);
        }
    }
    
    /**
     * Restarts the independent stopwatch from zero; if it is already running, the existing chain
     * keeps ticking and only the counters reset.
     */
    public void customTimerStart(){
        customTimespend = 0;
        customConfigTimespend = 0;
        if(!startCustomTimer){//當timer未啟動，則啟動timer
            startCustomTimer = true;
            customHandler.removeCallbacksAndMessages(null);
            customTimer();
        }
    }

    /**
     * Counting stops at the next tick, and the totals stay readable until customTimerStart.
     */
    public void customTimerStop(){
        startCustomTimer = false;
    }
    
    public String getCustomDuration(){
        return String.valueOf(customTimespend);
    }
    
	public String getCustomFormatDuration(){
		return timeFormatted(customTimespend);
	}
	
	/**
	 * Returns the seconds since the previous call, or since start, and resets that count. For
	 * example, calls at 30 and 50 seconds return 30 and 20.
	 */
	public String getCustomInterval(){
		int tmp = customConfigTimespend;
		customConfigTimespend =0;		
		return String.valueOf(tmp);
	}
    
	/**
	 * timeFormat is a SimpleDateFormat pattern applied in the default locale and time zone; an
	 * invalid pattern throws IllegalArgumentException.
	 */
	public String getCurrentTime(String timeFormat){
		String time = new SimpleDateFormat(timeFormat).format(new Date());

		return time;
	}
	
    private static void customTimer(){
        if(startCustomTimer){   
        	
            customHandler.postDelayed(new Runnable(){
                public void run(){  
                    if(startCustomTimer){ 
                    	
                        customTimespend =customTimespend + 1;
                        customConfigTimespend =customConfigTimespend +1;
                        
                        customTimer();
                    } 

                }
            }, 1000);
        }
    }
    

    
    /**
     * Pushes an event with the interval count, the total duration and its hh:mm:ss form, but only
     * when heartbeat intervals were configured.
     */
    private static void pushDatalayer(String type,int time,int interval){ // type: sdkFuncCall or sdkHeartBeat
    	System.out.println("pushDatalayer=="+timerType);
        if(!timerType.equals("null")){      	
        	DataLayer dl = TagManager.getInstance(context).getDataLayer();
        	dl.pushEvent(type, DataLayer.mapOf("interval",interval,"duration", time,"formatDuration", timeFormatted(time)));
        	TagManager.getInstance(context).dispatch();         
        }
    }
    
    /**
     * Example: 3725 seconds gives hours 1, minutes 2 and seconds 5, so "01:02:05"; hours don't
     * wrap at 24.
     */
    private static String timeFormatted(int time){
        int seconds = time % 60;
        int minutes = time/ 60 % 60;
        int hours = time / 3600;
        return String.format("%02d:%02d:%02d",hours, minutes,seconds);
	}
    
    /**
     * Empties every parallel list and the schedule, so no hits go out until customVideoStart adds
     * a tracker again.
     */
    private static void clearArray(){
        startType.clear();	
        playType.clear();		
        stopType.clear();
        tag.clear();
        timeKey.clear();
        timeMultiple.clear();
        interval.clear();
    }

}
