/*
 * Wraps cached weather for one city code. syncGetWeather reads the JSON from the local database
 * and parses it, and the getters read fields of the parsed WeatherInfo.
 */
package com.nd.weibo.util;

import android.content.Context;

import com.nd.weibo.R;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.type.WeatherInfo;

/**
 * 一个城市的天气，取自本地缓存 user_last_weather（代码里没有天气服务的地址，不联网）。
 */
public class Weather
{
    private final WeatherInfo mInfo;

    private Weather(WeatherInfo info)
    {
        mInfo = info;
    }

    /**
     * 缓存中没有该城市的天气时返回 null。
     */
    public static Weather syncGetWeather(Context context, String cityCode)
    {
        String json = NdWeiboDatabase.getInstance(context).getWeatherJsonByCitycode(cityCode);
        WeatherInfo info = new WeatherInfo();
        // A missing entry and JSON that parseJsonString rejects both give null, so callers need to
        // check only one result.
        if (json == null || !info.parseJsonString(json))
        {
            return null;
        }
        return new Weather(info);
    }

    public int getCoverResourceId()
    {
        return R.drawable.main_tile_background;
    }

    public String getForecastWeather()
    {
        return mInfo.weather;
    }

    public int getWeatherResourceId()
    {
        // A morning icon id of 0 means none was set, so a default background is used.
        return mInfo.morningDrawableId != 0 ? mInfo.morningDrawableId : R.drawable.weather_txt_bg;
    }

    public String getForecastTemp()
    {
        return mInfo.tempertature;
    }
}
