package com.calnofen.cow.city;

/**
 * One province, city or county of area.json: its code and its name.
 */
public class CityInfo {
	private String id;
	private String cityName;

	public CityInfo(String id, String cityName) {
		this.id = id;
		this.cityName = cityName;
	}

	public String getId() {
		return id;
	}

	public String getCityName() {
		return cityName;
	}

	@Override
	public String toString() {
		// This gives the code, a space, then the name.
		return id + " " + cityName;
	}
}
