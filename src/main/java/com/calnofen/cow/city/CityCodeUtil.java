package com.calnofen.cow.city;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton that keeps the last province, city and county lists with their code lists
 * at matching indexes.
 */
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
	private ArrayList<String> counyList = new ArrayList<String>();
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
	public ArrayList<String> counyCodeList = new ArrayList<String>();
	/**
	 * Lazily created without locking, so first use is expected from one thread.
	 */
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

	public ArrayList<String> getCounyCodeList() {
		return counyCodeList;
	}

	public void setCounyCodeList(ArrayList<String> counyCodeList) {
		this.counyCodeList = counyCodeList;
	}

	public void setProvinceCodeList(ArrayList<String> provinceCodeList) {
		this.provinceCodeList = provinceCodeList;
	}

	public static CityCodeUtil getSingleton() {
		if (model == null)
			model = new CityCodeUtil();

		return model;
	}

	private CityCodeUtil() {
	}

	/**
	 * Clears and refills both province lists so name at index i pairs with code at index i;
	 * callers get the shared internal list.
	 */
	public ArrayList<String> getProvince(List<CityInfo> provice) {
		if (provinceCodeList.size() > 0)
			provinceCodeList.clear();
		if (provinceList.size() > 0)
			provinceList.clear();
		for (int i = 0; i < provice.size(); i++) {
			provinceList.add(provice.get(i).getCityName());
			provinceCodeList.add(provice.get(i).getId());
		}
		return provinceList;
	}

	/**
	 * Looks up the cities of one province code; an unknown code leaves both city lists empty.
	 */
	public ArrayList<String> getCity(
			HashMap<String, List<CityInfo>> cityHashMap, String provicecode) {

		if (cityCodeList.size() > 0)
			cityCodeList.clear();
		if (cityList.size() > 0)
			cityList.clear();
		// This local list is never filled; the method fills and returns the field this.cityList.
		ArrayList<String> cityList = new ArrayList<String>();
		List<CityInfo> city = cityHashMap.get(provicecode);
		if (city != null) {
			System.out.println("city--->" + city.toString());
			for (int i = 0; i < city.size(); i++) {
				this.cityList.add(city.get(i).getCityName());
				this.cityCodeList.add(city.get(i).getId());
			}
		}
		return this.cityList;
	}

	/**
	 * Same as getCity one level down: county names and codes for a city code, empty if the code is
	 * unknown.
	 */
	public ArrayList<String> getCouny(
			HashMap<String, List<CityInfo>> cityHashMap, String citycode) {
		System.out.println("citycode" + citycode);
		if (counyCodeList.size() > 0)
			counyCodeList.clear();
		if (counyList.size() > 0)
			counyList.clear();

		List<CityInfo> couny = null;
		if (couny == null) {
			couny = new ArrayList<CityInfo>();
		} else {
			couny.clear();
		}

		couny = cityHashMap.get(citycode);
		if (couny != null) {
			System.out.println("couny--->" + couny.toString());
			for (int i = 0; i < couny.size(); i++) {
				counyList.add(couny.get(i).getCityName());
				counyCodeList.add(couny.get(i).getId());
			}
		}
		return counyList;
	}
}
