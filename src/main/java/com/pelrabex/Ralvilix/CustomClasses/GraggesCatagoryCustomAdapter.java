package com.pelrabex.Ralvilix.CustomClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Category list adapter; every call inflates a new row and ignores convertView, so recycled rows
 * never carry old content.
 */
public class GraggesCatagoryCustomAdapter extends BaseAdapter {
	List<GregsCatagoryRec> recList;
	Typeface roboto_bold;
	Typeface roboto_regular;
	Context context;
	Bitmap bitmap;
	int getPos;
	private AQuery mAquery;

	public GraggesCatagoryCustomAdapter(List<GregsCatagoryRec> data,
			Context context) {
		this.recList = data;
		this.context = context;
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
		// Holds the last position bound, not the clicked row.
		getPos = position;
		// get the layout inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// inflate the cell layout
		View v = inflater.inflate(R.layout.catagory_list_rec, parent, false);
		// fill in the cell layout
		TextView name = (TextView) v.findViewById(R.id.Title);
		ImageView thumbnail = (ImageView) v.findViewById(R.id.itemThumbnail);
		ImageView backgroudList = (ImageView) v.findViewById(R.id.listBgImage);
		// set the cell values
		roboto_bold = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Bold.ttf");

		roboto_regular = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Regular.ttf");

		name.setTypeface(roboto_bold);

		if (position % 2 == 0) {
			backgroudList.setBackgroundDrawable(v.getResources().getDrawable(
					R.drawable.lightimage_bg));
		} else if (position % 2 == 1) {
			backgroudList.setBackgroundDrawable(v.getResources().getDrawable(
					R.drawable.darkimage_bg));
		}

		name.setText(recList.get(position).getName());
		BasicHandle basichandle = new BasicHandle("<username>", "<password>");
		mAquery.id(thumbnail).auth(basichandle).image(
				recList.get(position).getImageURL(), true, true, 0, 0, null,
				0, 0.0F);
		return v;
	}

	/**
	 * Blocking download and decode of an image; Android rejects network calls on the main thread,
	 * so call it from a background thread only. Returns null when the bytes do not decode to a
	 * bitmap, and also stores the result in bitmap. A bad URL throws MalformedURLException, and connect
	 * or read failures throw IOException.
	 */
	Bitmap bitmapFromUrl(String url) throws MalformedURLException,
			IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.setRequestProperty("User-agent", "Mozilla/4.0");

		connection.connect();
		try (InputStream input = connection.getInputStream()) {
			bitmap = BitmapFactory.decodeStream(input);
		} finally {
			connection.disconnect();
		}
		return bitmap;

	}
}
