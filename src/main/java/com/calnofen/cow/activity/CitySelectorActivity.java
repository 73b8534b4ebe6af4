/*
 * Lets the user drill down from province to city to county in one list and returns the chosen
 * place as a space-separated string. All three levels are parsed once from the area.json asset
 * before initViews fills the list with province names. onItemClick and onBackPressed move
 * mCityLevel up and down while refilling the shared mDisplayList behind the adapter, and finish
 * packs the chosen names into the result Intent. A province with no cities goes straight to its
 * counties, so mCityNameList stays empty and back returns to the province list.
 */
package com.calnofen.cow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnofen.cow.R;
import com.calnofen.cow.city.CityCodeUtil;
import com.calnofen.cow.city.CityInfo;
import com.calnofen.cow.city.CityJSONParser;
import com.calnofen.cow.city.FileUtil;
import com.calnofen.cow.utils.ScheduleConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CitySelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "CitySelectorActivity";

    private ListView mListCity;

    private List<CityInfo> mProvinceList;
    /**
     * Maps that CityCodeUtil is given together with a parent id (a province or city id) to get the
     * child names for that parent.
     */
    private HashMap<String, List<CityInfo>> mCityMap;
    private HashMap<String, List<CityInfo>> mCountyMap;

    private List<String> mCityNameList;
    private List<String> mProvinceNameList;
    private List<String> mCountyNameList;

    /**
     * Backing list of the adapter; it is cleared and refilled in place rather than replaced,
     * because the adapter keeps this same list reference.
     */
    private List<String> mDisplayList;
    private List<String> mTempList;

    private ArrayAdapter mAdapter;

    private static final int PROVINCE_LEVEL = 1;
    private static final int CITY_LEVEL = 2;
    private static final int COUNTY_LEVEL = 3;

    /**
     * Level the list is showing now; it decides how a tap and a back press are handled.
     */
    private int mCityLevel = PROVINCE_LEVEL;

    private String mProvinceName = "";
    private String mCityName = "";
    private String mCountyName = "";

    private String mLocate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_layout);
        // Created here because initViews and the click handlers add into them; mProvinceNameList
        // is assigned later, in initViews.
        mCityNameList = new ArrayList<>();
        mCountyNameList = new ArrayList<>();
        mDisplayList = new ArrayList<>();

        // Must run before initViews, which reads mProvinceList to build the province names.
        getAddressInfo();
        initViews();
    }

    private void initViews() {
        mListCity = (ListView) findViewById(R.id.list_city);
        mListCity.setOnItemClickListener(this);
        mProvinceNameList = CityCodeUtil.getSingleton().getProvince(mProvinceList);
        mDisplayList.addAll(mProvinceNameList);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mDisplayList);
        mListCity.setAdapter(mAdapter);
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleText(R.string.choose_city_title);
        mTitleBar.setTitleVisibility(View.VISIBLE);
    }

    private void getAddressInfo() {
        CityJSONParser jsonParser = new CityJSONParser();
        String area_str = FileUtil.readAssets(this, "area.json");
        mProvinceList = jsonParser.getJSONParserList(area_str, "area0");
        mCityMap = jsonParser.getJSONParserResultMap(area_str, "area1");
        mCountyMap = jsonParser.getJSONParserResultMap(area_str, "area2");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mDisplayList.clear();
        switch (mCityLevel) {
            case PROVINCE_LEVEL: {
                String provinceCode = mProvinceList.get(position).getId();
                mTempList = CityCodeUtil.getSingleton().getCity(mCityMap, provinceCode);
                if (mTempList == null || mTempList.size() == 0) {
                    // province without cities: go straight to its counties
                    mTempList = CityCodeUtil.getSingleton().getCounty(mCountyMap, provinceCode);
                    mCountyNameList.clear();
                    mCountyNameList.addAll(mTempList);
                    mCityNameList.clear();
                    mCityLevel = COUNTY_LEVEL;
                } else {
                    mCityNameList.clear();
                    mCityNameList.addAll(mTempList);
                    mCityLevel = CITY_LEVEL;
                }
                mProvinceName = mProvinceNameList.get(position);
            }
            break;
            case CITY_LEVEL: {
                // The city id is taken by position from the code list held by the CityCodeUtil
                // singleton, so it depends on that list matching the city names shown after the
                // earlier getCity call.
                String cityId = CityCodeUtil.getSingleton().getCityCodeList().get(position);
                mTempList = CityCodeUtil.getSingleton().getCounty(mCountyMap, cityId);
                mCountyNameList.clear();
                mCountyNameList.addAll(mTempList);
                mCityLevel = COUNTY_LEVEL;
                mCityName = mCityNameList.get(position);
            }
            break;
            case COUNTY_LEVEL: {
                // Choosing a county ends the picker; finish builds and returns the result.
                mCountyName = mCountyNameList.get(position);
                finish();
            }
            break;
        }
        updateListView();
    }

    private void updateListView() {
        // mDisplayList was cleared at the top of onItemClick, so the list now shows only the newly
        // loaded level.
        mDisplayList.addAll(mTempList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back steps up one level instead of leaving: from counties to cities if the province had
        // cities, otherwise to provinces. The name of the level that was left is reset so finish
        // cannot include it.
        if (mCityLevel == COUNTY_LEVEL) {
            mDisplayList.clear();
            if (mCityNameList.size() > 0) {
                mDisplayList.addAll(mCityNameList);
                mCityLevel = CITY_LEVEL;
                mCityName = "";
            } else {
                mDisplayList.addAll(mProvinceNameList);
                mCityLevel = PROVINCE_LEVEL;
                mProvinceName = "";
            }
            mAdapter.notifyDataSetChanged();
        } else if (mCityLevel == CITY_LEVEL) {
            mDisplayList.clear();
            mDisplayList.addAll(mProvinceNameList);
            mCityLevel = PROVINCE_LEVEL;
            mProvinceName = "";
            mAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // For province P, city C and county X this gives "P C X"; with no city it gives "P X",
        // because the empty city adds no extra space.
        mLocate = mProvinceName + " " + (mCityName.length() == 0 ? "" : mCityName + " ") + mCountyName;
        Log.e(TAG, "mLocate:" + mLocate);
        Intent backData = new Intent();
        backData.putExtra("CITY_SELECTOR_LOCATE", mLocate);
        // The result is set only once a county was chosen; leaving the picker returns no place.
        if (mCountyName.length() > 0) setResult(ScheduleConstant.CITY_SELECTOR_RESULT_CODE, backData);
        super.finish();
    }
}
