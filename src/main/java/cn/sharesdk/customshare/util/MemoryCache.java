/*
 * Maps string ids to bitmaps held by soft references, so the garbage collector may reclaim them
 * under memory pressure.
 */
package cn.sharesdk.customshare.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
	
	private HashMap<String, SoftReference<Bitmap>> cache=new HashMap<String, SoftReference<Bitmap>>();
	
	public Bitmap get(String id){
		if(!cache.containsKey(id))
			return null;
		// Returns null for unknown ids and also for bitmaps already reclaimed; reclaimed entries
		// stay in the map.
		return cache.get(id).get();
	}
	
	public void put(String id, Bitmap bitmap){
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}
	
	public void clear() {
		cache.clear();
	}

}
