package com.cydara.util.manager;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WidgetIdManager {
	private static WidgetIdManager SINGLETON;
	// Widget id -> whether it is currently handed out
	private ConcurrentHashMap<Byte, Boolean> widgetIdMap;
	
	public static synchronized WidgetIdManager getInstance() {
		if(SINGLETON == null) {
			SINGLETON = new WidgetIdManager();
		}
		return SINGLETON;
	}
	
	public WidgetIdManager() {
		widgetIdMap = new ConcurrentHashMap<Byte, Boolean>();
		// Ids 10 to 126, 117 in all; with i <= 0x7F the byte would wrap from 127 to -128 and loop
		// forever.
		for(byte i=10;i<0x7F;i++) {
			widgetIdMap.put(i, false);
		}
	}
	
	/**
	 * Map iteration order is unspecified, so the first free id found need not be the smallest.
	 * Answers -1 when every id is handed out.
	 */
	public synchronized byte requestWidgetId() {
		Set<Byte> widgetIdMapKeySet = widgetIdMap.keySet();
		Iterator<Byte> iter = widgetIdMapKeySet.iterator();
		Byte widgetIdToDistribute = null;
		while(iter.hasNext()) {
			Byte widgetId = iter.next();
			if(!widgetIdMap.get(widgetId)) {
				widgetIdToDistribute = widgetId;
				widgetIdMap.put(widgetIdToDistribute, true);
				break;
			}
		}
		return widgetIdToDistribute == null ? -1 : widgetIdToDistribute;
	}
	
	public synchronized void recycleWidgetId(byte widgetId) {
		widgetIdMap.put(widgetId, false);
	}
	
}
