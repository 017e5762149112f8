/*
 * Holds one media entry as a type code and a url, and turns a list of such entries into a JSON
 * array with one {"type","url"} object per entry, kept in list order.
 */
package com.Valnovio.pictureshare;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileInfo {
	// 文件类型
    public  int type;
   
    // 图片对应url
    public  String url;
    
    // 图片=0
    public  static final  int TYPE_PIC =0;
    // 视频=1
    public  static final  int TYPE_VIDEO=1;
    // 音频=2
    public  static final  int TYPE_AUDIO=2;
    
    /*
     * [
     * {"type":1,"url":"/cloudFila/CovnClass/media/20150410/1999494aa9804f51be6917ce4ed29a06/mp3/2015041097a81afd9ce77174062854a6e324.mp3"},
     * {"type":0,"url":"/cloudFila/CovnClass/media/20150410/0ae344cf446485835fe7a4ff16587627/jpg/20150410d24d56a2a9895465851ab799258d.jpg"},
     * {"type":0,"url":"/cloudFila/CovnClass/media/20150410/7bfb36b134795fbf2c7cc5181e11e59b/jpg/2015041008553d9e279e74f548c4bf51c662785be.jpg"},
     * {"type":2,"url":"/cloudFila/CovnClass/media/20150410/461893cfa9f76e316df5a1963f874324/3gp/201504103a597cabd7767a1868673308943d7f3b.3gp"}
     * ]
     */
    static public JSONArray ListToJson(List<UploadFileInfo> list){
    	// An empty list gives an empty array. The output always has one object per input item,
    	// even if a put fails.
    	JSONArray inst = new JSONArray();
    	Iterator<UploadFileInfo> it=list.iterator();
    	while(it.hasNext()){
    		UploadFileInfo item = it.next();
    		JSONObject obj=new JSONObject();
    		try {
				obj.put("type", item.type);
				// With org.json, putting a null value removes the key, so an item with a null url
				// becomes just {"type":n}.
				obj.put("url", item.url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		inst.put(obj);
    	}
    	return inst;
    }
}
