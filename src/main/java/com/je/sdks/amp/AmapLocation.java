/*
 * Wraps AMap's location, POI search and reverse-geocode clients behind calls from a Unity host,
 * and answers through CallUnityHelper callbacks named GetGPSResult and GetPoiSearchResult. Init
 * must run first: it records privacy consent, builds the location client and geocoder with this
 * object as their listener, and sets a one-shot high-accuracy option. GetGPS and GetPoiSearch each
 * start a single fix and set LocationReqType_Now, which onLocationChanged reads to decide whether
 * to also launch a nearby POI search. Each successful fix is kept in curAmapLocation and reverse
 * geocoded, and onRegeocodeSearched formats it with AmapInfoUtils. POI titles accumulate in
 * posResultStr, which onLocationChanged resets before each search.
 */
package com.je.sdks.amp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;

import java.util.List;

/**
 * All three asynchronous AMap APIs report back to this one object, so their callbacks share the
 * fields below.
 */
public class AmapLocation implements AMapLocationListener, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
    private Context currContext;
    // 地图定位器
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    // 附近检索
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private List<PoiItem> poiItems;
    private PoiResult poiResult;
    private GeocodeSearch geocodeSearch;
    /**
     * Set by each successful fix before reverse geocoding starts; onRegeocodeSearched pairs a
     * geocode answer with whatever fix is stored when that answer arrives.
     */
    private AMapLocation curAmapLocation;

    //定义支持的几个请求类型，防止回调的时候请求不一致
    private final int location_Sucess = 0;
    private final int location_Error = 1;
    private final int LocationReqType_GetGPS = 1;
    private final int LocationReqType_GetGPSPOI = 2;
    /**
     * One shared field, so the value held when the fix arrives decides the handling, not the value
     * at request time.
     */
    private int LocationReqType_Now = LocationReqType_GetGPS;

    private AMapLocation lastLocationForRegeo;

    // 经纬度
    private LatLonPoint lp = null;

    // 检索位置信息
    private int getPage;
    private int getNum;
    private String getTypes;

    // 返回数据
    private String posResultStr = "";


    public AmapLocation(){

    }
    /**
     * Privacy flags are set before the client is built, and InitLocationOption runs last because
     * it configures mLocationClient; a failure building a client propagates to the caller.
     */
    public void Init(Context ct) throws Exception
    {
        currContext = ct;
        // 初始化定位
        MapsInitializer.updatePrivacyShow(ct, true, true);
        AMapLocationClient.updatePrivacyAgree(ct, true);
        mLocationClient = new AMapLocationClient(currContext);
        mLocationClient.setLocationListener(this);
        
        // 初始化逆地址编码检索
        geocodeSearch = new GeocodeSearch(currContext);
        geocodeSearch.setOnGeocodeSearchListener(this);
        
        InitLocationOption();

    }

    // 单次获取GPS为标准可用数据
    public void GetGPS()
    {
        LogHelper.logD("=================== getGPS 11111111 ");
        // Marks a plain fix so onLocationChanged skips the POI search; before Init the client is
        // null and no callback is ever sent.
        LocationReqType_Now = LocationReqType_GetGPS;

        if (mLocationClient != null)
        {
            mLocationClient.startLocation();
        }
    }

    /**
     * Only rCode 1000 with an address and a stored fix reaches Unity; every other case only logs,
     * so a failed reverse geocode gets no reply.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        LogHelper.logD("Amap location onRegeocodeSearched, rCode = " + rCode);
        // rCode为1000表示逆地址编码成功
        if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null && curAmapLocation != null) {
            RegeocodeAddress address = result.getRegeocodeAddress();
            // 获取详细地址信息
            if( address.getStreetNumber()!=null ){
                LogHelper.logD("Street: " + address.getStreetNumber().getStreet());
                LogHelper.logD("StreetNumber: " + address.getStreetNumber().getNumber());
            }
            String formatted = AmapInfoUtils.getGpsResultFromReGeo(address, curAmapLocation);
            CallUnityHelper.getInstance().CallBack("GetGPSResult", formatted);
        } else {
            LogHelper.logD("Reverse geocode failed, rCode = " + rCode);
        }
    }

    /**
     * Passing null makes AmapInfoUtils build the error-form payload, sent on the same GetGPSResult
     * channel as successes.
     */
    public void GetGPSError() {
        String locationInfo = AmapInfoUtils.getGpsResult(null);
        CallUnityHelper.getInstance().CallBack("GetGPSResult", locationInfo);
    }

    /**
     * pageIndex is one-based: pageIndex 1 becomes getPage 0, the only page that gets the province
     * prefix.
     */
    public void GetPoiSearch(int pageIndex, int pageSize, String type)
    {
        LocationReqType_Now = LocationReqType_GetGPSPOI;
        getPage = pageIndex -1;
        getNum = pageSize;
        getTypes =type;

       //第一步是重新定位(lat lng) 第二步是检索
        refreshPoiSearch();
    }

    /**
     * Only restarts a fix; the search itself begins in onLocationChanged once coordinates arrive.
     */
    private void refreshPoiSearch() {
        if (mLocationClient != null)
        {
            mLocationClient.startLocation();
        }
    }

    /**
     * The 200 metre radius and "autonavi" coordinate type are fixed; the answer arrives
     * asynchronously in onRegeocodeSearched.
     */
    private void reverseGeocode(double latitude, double longitude) {
        if (geocodeSearch == null) {
            LogHelper.logD("geocodeSearch is null");
            return;
        }
        LogHelper.logD("Start reverseGeocode, lat=" + latitude + ", lon=" + longitude);
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // 设置搜索范围，单位：米；坐标类型 "autonavi" 为高德坐标系。
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }


    private void InitLocationOption()
    {
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位
        mLocationOption.setOnceLocation(true);
        //设置是否等待设备WIFI刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
        mLocationOption.setOnceLocationLatest(true);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.disableBackgroundLocation(true);
    }

    //定位回调
    @Override
    public void onLocationChanged(AMapLocation loc) {
        // A failed POI fix shows the dialog and returns before the stopLocation call, without
        // calling back to Unity. Any successful fix starts reverse geocoding, so a POI request
        // also produces a GetGPSResult callback. A failed GPS fix sends the GetGPSError form.
        LogHelper.logD("========== onLocationChanged  LocationReqType_Now ========== " + LocationReqType_Now );

        if (null != loc) {
            // The "*|" suffix makes the province look like one more title*snippet record, so Unity
            // can split everything on the same separators.
            String locationDescribe = loc.getProvince() + "*|";
            if( LocationReqType_Now == LocationReqType_GetGPSPOI )
            {
                // 判断是否成功
                if (loc.getErrorCode() == 0) {
                    // Reset before each new fix so results of an earlier search are not carried
                    // into this one.
                    posResultStr = "";

                    if (getPage == 0) {
                        posResultStr = posResultStr + locationDescribe;
                    }
                    lp = new LatLonPoint(loc.getLatitude(), loc.getLongitude());
                    try {
                        // A thrown AMapException is only printed, so Unity gets no
                        // GetPoiSearchResult for that request.
                        onPoiSearch();
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                } else {
                    String errText = "AmapError location Error, ErrCode:"
                            + loc.getErrorCode() + ", errInfo:"
                            + loc.getErrorInfo();
                    LogHelper.logD(errText);
                    openAlertDialog();
                    return;
                }
            }
        }

        if (loc != null) {
            if (loc.getErrorCode() == 0) {
                // 保存当前定位结果，以供后续反地址编码使用
                this.curAmapLocation = loc;
                // 获取纬度、经度进行反地址编码
                double lat = loc.getLatitude();
                double lon = loc.getLongitude();
                reverseGeocode(lat, lon);
            } else {
                GetGPSError();
            }
        }
        // Stopped after each handled fix, matching the one-shot option set in InitLocationOption.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * After this GetGPS and GetPoiSearch find a null client and do nothing; Init must run again to
     * reuse the object.
     */
    public void onDestroy()
    {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    private boolean isEmpty(String str)
    {
        // True for null or whitespace-only text.
        if (str== null|| str.trim().length()== 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //开始获取当前位置附近的POI信息
    public void onPoiSearch() throws AMapException
    {
        if (query != null) {
            query = null;
        }
        if (poiSearch!= null) {
            poiSearch = null;
        }

        // Empty keyword and city, so results are filtered only by the caller's type string, paged
        // with the stored size and page.
        query = new PoiSearch.Query("", getTypes, "");
        query.setPageSize(getNum);
        query.setPageNum(getPage);

        // Without a fix no search runs and no callback follows.
        if( lp != null ) {
            poiSearch = new PoiSearch( currContext, query);
            poiSearch.setOnPoiSearchListener(this);
            // Limits results to 2000 metres around the latest fix.
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));// 设置周边搜索的中心点以及半径
            poiSearch.searchPOIAsyn(); // 异步搜索
        }
    }

    /**
     * currContext must be able to host a dialog; only "重试" reports to Unity, with an error string,
     * and no new fix is started by either button.
     */
    private void openAlertDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder( currContext );
        mDialog.setTitle("GPS设置");
        mDialog.setMessage("请在手机设置中开启定位服务以看到附近位置");
        mDialog.setNegativeButton("好的",
                null);
        mDialog.setPositiveButton("重试",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //通知Unity定位权限错误
                        CallUnityHelper.getInstance().CallBack("GetPoiSearchResult", "Error:Location perimission error");
                    }
                });
        mDialog.show();
    }

    //异步搜索callback
    @Override
    public void onPoiSearched(PoiResult poiPage, int resultCode) {
        // Only 1000 counts as success; every other code shows a toast and sends nothing to Unity.
        if (resultCode == 1000) {
            if (poiPage != null && poiPage.getQuery() != null) {// 搜索poi的结果

                poiResult = poiPage;
                poiItems = poiResult.getPois();
                // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();

                if (poiItems != null && poiItems.size() > 0) { //搜索poi的结果
                    for( int i=0;i<poiItems.size();i++){
                        posResultStr = posResultStr + poiItems.get(i).getTitle() + "*" + poiItems.get(i).getSnippet() + "|";
                    }
                    if( posResultStr.length()!=0 ) {
                        // Drops the final "|" appended after the last item.
                        posResultStr = posResultStr.substring(0,posResultStr.length()-1);
                    }

                    CallUnityHelper.getInstance().CallBack("GetPoiSearchResult", posResultStr);
                } else if (suggestionCities != null && suggestionCities.size() > 0) {
                    LogHelper.logD("=========onPoiSearched  suggestionCities size:" + suggestionCities.size());
                } else {
                    ToastShow( "没有结果");
                }
            } else {
                ToastShow( "没有结果");
            }
        } else if (resultCode == 27) {
            ToastShow( "网络状况不好");
        } else if (resultCode == 32) {
            ToastShow( "错误的授权");
        } else if (resultCode == 1002) {
            ToastShow( "用户Key不正确或过期");
        } else {
            ToastShow("Amap错误码: " + resultCode);
        }
        // Cleared after every result, success or failure, so onPoiSearch always builds a fresh
        // search.
        query = null;
        poiSearch = null;
    }

    public void ToastShow( String strError )
    {
        Toast toast= Toast.makeText(currContext, strError, Toast.LENGTH_LONG); //life time
        toast.show();
    }

    /**
     * Empty because forward geocoding is never requested here; only getFromLocationAsyn is issued.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Empty because single-POI lookups are never requested; only searchPOIAsyn is issued.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
