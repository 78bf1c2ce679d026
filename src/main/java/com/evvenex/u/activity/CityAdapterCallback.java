/*
 * Drives the three-step province, city, district picker, with the activity's tabIndex saying which
 * level the tapped row belongs to. Choosing a province or city records its name, reveals the next
 * tab, moves the indicator and loads the next level. Choosing a district joins all three names
 * with no separator into the address field and closes the popup.
 */
package com.evvenex.u.activity;

import android.view.View;

import com.evvenex.u.model.City;

/**
 * 选中省、市、区: 依次加载下一级, 选完区后填入地区
 */
public class CityAdapterCallback implements TemplateDataChangeCallback {
	private AddAddressActivity mActivity;

	public CityAdapterCallback(AddAddressActivity activity) {
		mActivity = activity;
	}

	@Override
	public void templateDataChanged(String str, int position) {
		AddAddressActivity a = mActivity;
		City city = a.cities.get(position);
		switch (a.tabIndex) {
		case 1:
			a.provinceName = city.getName();
			a.parentCode = city.getCode();
			a.tabIndex = 2;
			a.cityText.setVisibility(View.VISIBLE);
			a.animateIndicator();
			a.provinceText.setText(city.getName());
			// The chosen code becomes the parent for the next request, and parentCode is stored
			// only at this province step.
			a.loadRegions(city.getCode(), "getCity", "");
			break;
		case 2:
			a.cityName = city.getName();
			a.tabIndex = 3;
			a.areaText.setVisibility(View.VISIBLE);
			a.animateIndicator();
			a.cityText.setText(city.getName());
			a.loadRegions(city.getCode(), "getArea", "");
			break;
		case 3:
			a.regionName = city.getName();
			a.areaText.setText(city.getName());
			a.cityEdit.setText(a.provinceName + a.cityName + a.regionName);
			a.slideOutPopup();
			break;
		}
	}
}
