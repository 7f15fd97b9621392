/*
 * Adapter that renders each RalvilixShopRec as a list row showing the shop's name, type, three
 * address lines and a rounded distance, plus two buttons. View Info opens ShopDetail with the
 * whole record. Map opens GreegsShopsMap with the record and, as separate extras, its coordinates,
 * name and street. The list is held by reference, so each listener reads its record from that list
 * when it is clicked.
 */
package com.pelrabex.Ralvilix.CustomClasses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Shops.GreegsShopsMap;
import com.pelrabex.Ralvilix.Shops.ShopDetail;

import java.util.ArrayList;

public class ShopDescCustomClass extends BaseAdapter {

	Context context;
	ArrayList<RalvilixShopRec> records;
	/**
	 * Set to true by the first Map click and never cleared, so every later map launch also sends
	 * true.
	 */
	boolean shopScreen = false;
	/**
	 * Nothing in this class changes it, so ShopDetail receives false under "shopdet".
	 */
	boolean shopDetail = false;

	public ShopDescCustomClass(ArrayList<RalvilixShopRec> data, Context context) {
		this.context = context;
		this.records = data;
	}

	public int getCount() {
		// Only the row count comes from the list; getItem returns null and getItemId returns 0 for
		// every position.
		return records.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates a new row on each call, using parent for layout params without attaching the
		// row to it.
		View rowView = inflater.inflate(R.layout.shop_rec_list, parent, false);

		TextView shopName = (TextView) rowView.findViewById(R.id.shop_name);
		TextView shopType = (TextView) rowView.findViewById(R.id.shop_Type);
		TextView shopAddress_1 = (TextView) rowView
				.findViewById(R.id.shop_Address_1);
		TextView shopAddress_2 = (TextView) rowView
				.findViewById(R.id.shop_Address_2);
		TextView shopAddress_3 = (TextView) rowView
				.findViewById(R.id.shop_Address_3);
		Button viewInfo = (Button) rowView.findViewById(R.id.viewInfo);
		ImageView shopListBg = (ImageView) rowView
				.findViewById(R.id.shopList_bg);
		Button mapView = (Button) rowView.findViewById(R.id.mapView);
		TextView distance = (TextView) rowView.findViewById(R.id.distance_1);

		// Both typefaces are read from the app assets on every getView call.
		Typeface roboto_bold = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Bold.ttf");
		Typeface roboto_regular = Typeface.createFromAsset(
				context.getAssets(), "Roboto-Regular.ttf");

		shopName.setTypeface(roboto_bold);
		shopType.setTypeface(roboto_bold);
		shopAddress_1.setTypeface(roboto_regular);
		shopAddress_2.setTypeface(roboto_regular);
		shopAddress_3.setTypeface(roboto_regular);

		shopName.setText(records.get(position).getName());
		shopType.setText(records.get(position).getType());
		shopAddress_1.setText(records.get(position).getStreet());
		shopAddress_2.setText(records.get(position).getTown());
		shopAddress_3.setText(records.get(position).getPostcode());

		// getDistance returns text, which is parsed here; a non-numeric value makes parseDouble
		// throw NumberFormatException and the row is not built. Rounds to two decimals, e.g.
		// 3.14159 becomes 314.159, rounds to 314, then divides back to 3.14.
		double dist = Double.parseDouble(records.get(position)
				.getDistance());
		dist = Math.round(dist * 100.0) / 100.0;

		// Concatenating with an empty string prints the double as is, so 3.1 shows as 3.1, not
		// 3.10.
		distance.setText(dist + "");
		// Copied into finals so the map listener's anonymous class can capture them.
		final String lat = records.get(position).getLatitude();
		final String lng = records.get(position).getLongitude();
		final String ShopName = records.get(position).getName();
		final String ShopAdd = records.get(position).getStreet();
		viewInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// CLEAR_TOP closes any activities above an existing ShopDetail instead of stacking
				// another copy on top of them.
				Intent intent = new Intent(v.getContext(), ShopDetail.class);
				intent.putExtra("data", records.get(position));
				intent.putExtra("shopdet", shopDetail);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

			}
		});

		mapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shopScreen = true;
				Intent intent = new Intent(v.getContext(),
						GreegsShopsMap.class);
				// The map screen gets the full record and also its pieces as plain string extras.
				intent.putExtra("fromShopMainScreen", shopScreen);
				intent.putExtra("data", records.get(position));
				intent.putExtra("latitude", lat);
				intent.putExtra("longitude", lng);
				intent.putExtra("name", ShopName);
				intent.putExtra("address", ShopAdd);
				context.startActivity(intent);
			}
		});

		return rowView;

	}
}
