/*
 * Builds one list row per shop record. getView inflates a fresh row layout, and fetchUi points the
 * adapter's widget fields at it, fills the texts from the record, applies the bold Roboto font and
 * wires the map button. The info button opens ShopDetail with the tapped record as the "data"
 * extra, and the map button opens GreegsShopsMap with no extras. currentRec and the widget fields
 * are shared across calls and always hold the row built most recently, so they are valid only
 * inside the getView call that set them.
 */
package com.pelrabex.Ralvilix.Shops;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrabex.Ralvilix.CustomClasses.RalvilixShopRec;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Utils.Constants;

import java.util.List;

public class RalvilixShopCustomAdapter extends ArrayAdapter<RalvilixShopRec> {

	/**
	 * These references are overwritten on every getView call; the click handlers do not read them,
	 * so rows built earlier keep working.
	 */
	TextView shopName, shopType, shopAddress1, shopAddress2, shopAddress3;
	Button viewInfo, mapView;
	Typeface roboto_regular, roboto_bold;
	ImageView backgroudList;

	RalvilixShopRec currentRec;
	Context context;


	public RalvilixShopCustomAdapter(Context context, int textViewResourceId, List<RalvilixShopRec> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must be set before fetchUi runs, because setText reads it.
		currentRec = getItem(position);
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. convertView is never
		// reused, so every call inflates a new row.
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
		View view = inflater.inflate(R.layout.shop_rec_list, parent, false);

		fetchUi(view);
		gotoShopDetail();

		// This listener is registered after gotoShopDetail, so it is the one kept, because a View
		// holds a single OnClickListener. getItem(position) is evaluated when the button is
		// tapped, not when the row is built.
		viewInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(v.getContext(), ShopDetail.class);
				intent.putExtra("data", getItem(position));
				// With CLEAR_TOP, if ShopDetail is already in the task, the activities above it
				// are closed and this intent goes to that instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

			}
		});
		return view;
	}

	/**
	 * setText and loadFonts run only after all the lookups, since both dereference the fields
	 * assigned here.
	 */
	private void fetchUi(View view) {
		shopName = (TextView) view.findViewById(R.id.shop_name);
		shopType = (TextView) view.findViewById(R.id.shop_Type);
		shopAddress1 = (TextView) view.findViewById(R.id.shop_Address_1);
		shopAddress2 = (TextView) view.findViewById(R.id.shop_Address_2);
		shopAddress3 = (TextView) view.findViewById(R.id.shop_Address_3);
		viewInfo = (Button) view.findViewById(R.id.viewInfo);
		backgroudList = (ImageView) view.findViewById(R.id.shopList_bg);
		mapView =  (Button) view.findViewById(R.id.mapView);

		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		setText();
		loadFonts();

	}

	private void gotoShopDetail() {
		viewInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(v.getContext(), ShopDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

			}
		});

	}

	/**
	 * Both typefaces are loaded from assets for every row, and all five labels get the bold one.
	 * The map button's listener is attached here through gotoMap, so that wiring depends on
	 * loadFonts being called.
	 */
	private void loadFonts() {
		roboto_bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
		shopName.setTypeface(roboto_bold);
		shopType.setTypeface(roboto_bold);
		shopAddress1.setTypeface(roboto_bold);
		shopAddress2.setTypeface(roboto_bold);
		shopAddress3.setTypeface(roboto_bold);
		gotoMap();
	}

	/**
	 * Copies the record into the labels in order: name, type, street, town, postcode.
	 */
	private void setText() {
		shopName.setText(currentRec.getName());
		shopType.setText(currentRec.getType());
		shopAddress1.setText(currentRec.getStreet());
		shopAddress2.setText(currentRec.getTown());
		shopAddress3.setText(currentRec.getPostcode());

	}

	private void gotoMap() {
		mapView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), GreegsShopsMap.class);
				context.startActivity(intent);
			}
		});	
		
	}


}
