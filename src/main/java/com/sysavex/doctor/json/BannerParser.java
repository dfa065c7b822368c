/*
 * Builds the banner list from a JSON array, deriving each banner's aid from its url.
 * onClassCastException resets the list to empty.
 */
package com.sysavex.doctor.json;

import android.text.TextUtils;

import com.sysavex.doctor.model.Banner;
import com.sysavex.doctor.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @title 广告栏的JSON解析
 */
public class BannerParser extends JsonParser<JSONArray>{

    private List<Banner> bannerList;

    public BannerParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONArray jsonArray) {
        bannerList = new ArrayList<Banner>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject currentObj =jsonArray.optJSONObject(i);

            Banner item = new Banner();
            item.img = currentObj.optString("img");
            item.url = currentObj.optString("url");
            item.type = currentObj.optInt("type");
            // Type 1 keeps the whole url as aid. Any other type takes what follows the first '=',
            // so "detail?id=42" gives "42".
            if (item.type==1){
                item.aid = item.url;
            }else {
            item.aid = splitString(item.url);
            }
            item.title=currentObj.optString("title");
            bannerList.add(item);
        }
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }

    @Override
    public void onClassCastException() {
        bannerList = new ArrayList<Banner>();
    }

    // Returns the part of the url after the first '='
    public String splitString(String url){
        // With no '=' in the url, indexOf returns -1 and substring(0) returns the whole url. An
        // empty or null url gives "".
        String aid="";
        String value = url;
        if(!TextUtils.isEmpty(url)) {
            int aidpos = value.indexOf("=");
            LogUtils.d("aid", aidpos + "" + value.length());
            aid = value.substring(aidpos + 1);
            LogUtils.d("aid", aid);
        }
        return aid;
    }
}
