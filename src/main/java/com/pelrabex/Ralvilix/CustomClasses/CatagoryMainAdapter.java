/*
 * Backs a list with one row per GregsMenuItemsRec. Each row shows the record's name in bold Roboto
 * over a background that alternates between light and dark by row parity. It also loads the
 * record's URL into the thumbnail through AQuery with a basic-auth handle. getCount takes its size
 * from the list given to the constructor. getView reuses a recycled row when it is handed one and
 * otherwise inflates menulist_rec. The view fields and getPos are overwritten on every getView
 * call, so they only ever refer to the row bound last.
 */
package com.pelrabex.Ralvilix.CustomClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.auth.BasicHandle;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Utils.LoadBitmapAsynktask;

import java.util.List;

public class CatagoryMainAdapter extends BaseAdapter {
	/**
	 * Stored by reference, not copied, so getCount and getView see the caller's list as it is at
	 * the time of each call.
	 */
	private List<GregsMenuItemsRec> recList;
	TextView name;
	Typeface roboto_bold;
	Typeface roboto_regular;
	ImageView thumbnail, backgroudList;
	Context context;
	Bitmap x;
	/**
	 * Position passed to the most recent getView call.
	 */
	public int getPos;
	private AQuery mAquery;
	private LoadBitmapAsynktask BitmapLoaderThread;

	public CatagoryMainAdapter(List<GregsMenuItemsRec> data, Context context) {
		this.recList = data;
		this.context = context;
		// One AQuery tied to the context serves the image requests for every row.
		mAquery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return recList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		getPos = position;
		// A recycled row already has the menulist_rec layout, so only the view lookups are
		// repeated; a null convertView gets a freshly inflated row.
		if (v == null) {
			// get the layout inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// inflate the cell layout
			v = inflater.inflate(R.layout.menulist_rec, parent, false);
			// fill in the cell layout
			name = (TextView) v.findViewById(R.id.Title);
			thumbnail = (ImageView) v.findViewById(R.id.itemThumbnail);
			backgroudList = (ImageView) v.findViewById(R.id.listBgImage);
		} else {
			name = (TextView) v.findViewById(R.id.Title);
			thumbnail = (ImageView) v.findViewById(R.id.itemThumbnail);
			backgroudList = (ImageView) v.findViewById(R.id.listBgImage);
		}

		// set the cell values
		roboto_bold = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Bold.ttf");

		roboto_regular = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Regular.ttf");

		name.setTypeface(roboto_bold);
		// Rows 0 and 2 get lightimage_bg and rows 1 and 3 get darkimage_bg; adapter positions are
		// non-negative, so one branch always runs.
		if (position % 2 == 0) {
			backgroudList.setBackgroundDrawable(v.getResources().getDrawable(
					R.drawable.lightimage_bg));
		} else if (position % 2 == 1) {
			backgroudList.setBackgroundDrawable(v.getResources().getDrawable(
					R.drawable.darkimage_bg));
		}
		name.setText(recList.get(position).getName());
		// Basic-auth credentials attached to the thumbnail request below.
		BasicHandle basichandle = new BasicHandle("<username>", "<password>");
		// AQuery's image arguments here are URL, memory cache on, file cache on, target width 0,
		// fallback id 0, no preset bitmap, animation id 0 and ratio 0.
		mAquery.id(thumbnail).auth(basichandle).image(
				recList.get(position).getURL(), true, true, 0, 0, null,
				0, 0.0F);
		
		return v;
	}

}
