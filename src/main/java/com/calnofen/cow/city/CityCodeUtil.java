/*
 * Keeps one shared instance that turns CityInfo lists into parallel name and code lists for
 * provinces, cities and counties/districts. getProvince fills its lists straight from a list,
 * while getCity and getCounty look up a map by a code key. Each name list stays index-aligned with
 * its code list, so the name at i belongs to the code at i. Each call clears and refills its level
 * and returns the field itself, so a list a caller kept changes on the next call of that method.
 */
package com.calnofen.cow.city;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityCodeUtil {
	/**
	 * 保存省列表信息
	 */
	private ArrayList<String> provinceList = new ArrayList<String>();
	/**
	 * 保存市的列信息表
	 */
	private ArrayList<String> cityList = new ArrayList<String>();
	/**
	 * 保存县/区的列表信息
	 */
	private ArrayList<String> countyList = new ArrayList<String>();
	/**
	 * 保存省的code
	 */
	public ArrayList<String> provinceCodeList = new ArrayList<String>();
	/**
	 * 保存市的code
	 */
	public ArrayList<String> cityCodeList = new ArrayList<String>();
	/**
	 * 保存区/县 code
	 */
	public ArrayList<String> countyCodeList = new ArrayList<String>();
	public static CityCodeUtil model;

	public ArrayList<String> getProvinceCodeList() {
		return provinceCodeList;
	}

	public ArrayList<String> getCityCodeList() {
		return cityCodeList;
	}

	public void setCityCodeList(ArrayList<String> cityCodeList) {
		this.cityCodeList = cityCodeList;
	}

	public ArrayList<String> getCountyCodeList() {
		return countyCodeList;
	}

	public void setCountyCodeList(ArrayList<String> countyCodeList) {
		this.countyCodeList = countyCodeList;
	}

	public void setProvinceCodeList(ArrayList<String> provinceCodeList) {
		this.provinceCodeList = provinceCodeList;
	}

	/**
	 * Builds the instance on the first call and hands back the same one afterwards.
	 */
	public static CityCodeUtil getSingleton() {
		if (model == null)
			model = new CityCodeUtil();

		return model;
	}

	private CityCodeUtil() {
	}

	/**
	 * An empty list leaves both province lists empty; a null one throws NullPointerException at
	 * size().
	 */
	public ArrayList<String> getProvince(List<CityInfo> province) {
		if (provinceCodeList.size() > 0)
			provinceCodeList.clear();
		if (provinceList.size() > 0)
			provinceList.clear();
		for (int i = 0; i < province.size(); i++) {
			provinceList.add(province.get(i).getCityName());
			provinceCodeList.add(province.get(i).getId());
		}
		return provinceList;
	}

	public ArrayList<String> getCity(
			HashMap<String, List<CityInfo>> cityHashMap, String provincecode) {

		if (cityCodeList.size() > 0)
			cityCodeList.clear();
		if (cityList.size() > 0)
			cityList.clear();
		// A code with no map entry yields null, which leaves both city lists empty rather than
		// failing.
		List<CityInfo> city = cityHashMap.get(provincecode);
		if (city != null) {
			System.out.println("city--->" + city.toString());
			for (int i = 0; i < city.size(); i++) {
				this.cityList.add(city.get(i).getCityName());
				this.cityCodeList.add(city.get(i).getId());
			}
		}
		return this.cityList;
	}

	public ArrayList<String> getCounty(
			HashMap<String, List<CityInfo>> cityHashMap, String citycode) {
		System.out.println("citycode" + citycode);
		if (countyCodeList.size() > 0)
			countyCodeList.clear();
		if (countyList.size() > 0)
			countyList.clear();

		List<CityInfo> county = cityHashMap.get(citycode);
		if (county != null) {
			System.out.println("county--->" + county.toString());
			for (int i = 0; i < county.size(); i++) {
				countyList.add(county.get(i).getCityName());
				countyCodeList.add(county.get(i).getId());
			}
		}
		return countyList;
	}
}
