/*
 * Binds a list of offer records to list rows. getView fills each row's heading, expiry and
 * thumbnail from the offer at that position. It renders the offer's HTML content in a WebView,
 * after a style block chosen by screen width. That block lives in a static field shared by all
 * instances, so the last row bound sets it. A link tapped inside an offer's content opens
 * TermsAndConditions instead of loading in the row.
 */
package com.pelrabex.Ralvilix.Rewards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.auth.BasicHandle;
import com.pelrabex.Accounts.TermsAndConditions;
import com.pelrabex.Ralvilix.CustomClasses.ModelClassOffers;
import com.pelrabex.Ralvilix.R;

import java.util.ArrayList;

public class OffersAvailableBaseAdapter extends BaseAdapter
{
/**
 * Set true on the first link tap and never reset; it is sent as the "offers" extra.
 */
boolean gotoTnCs = false;
AQuery mAquery;
ArrayList<ModelClassOffers> offers ;
Context context ;
WebSettings webSettings;
String data;
public static String stylePrefix ; 
int Screenwidth ; 

	public OffersAvailableBaseAdapter(ArrayList<ModelClassOffers> data, Context context) {
		super();
		this.offers = data;
		this.context = context;
		mAquery = new AQuery(context);
	}

	@Override
	public int getCount() {
		// An empty list yields zero rows, so getView is never called.
		return offers.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId give null and 0 for every position; getView reads offers directly
		// by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater layoutinflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on each call and convertView is ignored, so no row state
		// carries over between positions.
		View view = layoutinflater.inflate(
				R.layout.offer_available_list_adapter, parent, false);
		
		Typeface roboto_bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
		Typeface roboto_regular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
	
		TextView heading = (TextView)view.findViewById(R.id.heading);
		TextView expires = (TextView)view.findViewById(R.id.expires);
		WebView description = (WebView)view.findViewById(R.id.description_offer);
		final ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
	
		heading.setTypeface(roboto_bold);
		expires.setTypeface(roboto_regular);
		
		// Stored so the width branches below can set the default font size on this row's WebView.
		webSettings = description.getSettings();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// getWidth is in pixels; for example, a 600 px wide display falls in the 480 to 719 band,
		// giving default font size 7 and an 11px inline style.
		Display display = wm.getDefaultDisplay();
		// Every width falls into exactly one branch below, so stylePrefix is always set before it
		// is used.
		Screenwidth = display.getWidth(); // deprecated
		// Pick the WebView font size and inline style from the screen width
		if (Screenwidth < 480) {
			webSettings.setDefaultFontSize(5);
			stylePrefix = "<style>*{font-family:Arial, Helvetica; font-size:9px;color:#363636;} a,a:hover,a:visited{color:#0078ae;text-decoration:none;}a:active{color:#e80057;text-decoration:none;}</style>";

		}

		if (Screenwidth >= 480 && Screenwidth < 720) {
			webSettings.setDefaultFontSize(7);
			stylePrefix = "<style>*{font-family:Arial, Helvetica; font-size:11px;color:#363636;} a,a:hover,a:visited{color:#0078ae;text-decoration:none;}a:active{color:#e80057;text-decoration:none;}</style>";
		}

		else if (Screenwidth == 720) {
			webSettings.setDefaultFontSize(10);
			stylePrefix = "<style>*{font-family:Arial, Helvetica; font-size:12px;color:#363636;} a,a:hover,a:visited{color:#0078ae;text-decoration:none;}a:active{color:#e80057;text-decoration:none;}</style>";
		}

		else if (Screenwidth > 720) {
			webSettings.setDefaultFontSize(11);
			stylePrefix = "<style>*{font-family:Arial, Helvetica; font-size:12px;color:#363636;} a,a:hover,a:visited{color:#0078ae;text-decoration:none;}a:active{color:#e80057;text-decoration:none;}</style>";
		}

		// The thumbnail request sends basic-auth credentials through this handle; the two true
		// flags turn on AQuery's memory and file caching.
		BasicHandle handle = new BasicHandle("YOUR_USERNAME", "YOUR_PASSWORD");
		
		mAquery.id(thumbnail).auth(handle).image(offers.get(position).getImageURL(), true, true, 0, 0, null, 0, 0.0F);
		
		expires.setText(offers.get(position).getExpiry());
		// data is overwritten for each row and used at once below.
		data = offers.get(position).getContent();
		heading.setText(offers.get(position).getTitle());
		
		
		// Transparent so the row's own background shows behind the HTML.
		description.setBackgroundColor(Color.TRANSPARENT);
		// The style block goes ahead of the offer's HTML so its font and link colour rules apply
		// to the content.
		description.loadDataWithBaseURL(null, stylePrefix+data,
				"text/html", "utf-8", null);

		// Returning true stops the WebView from loading the URL itself; the URL is passed instead
		// as the "breakfastLink" extra to TermsAndConditions, started from the adapter's context.
		description.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				gotoTnCs = true;
				Intent intent = new Intent(OffersAvailableBaseAdapter.this.context, TermsAndConditions.class);
				intent.putExtra("offers", gotoTnCs);
				intent.putExtra("breakfastLink", url);
				OffersAvailableBaseAdapter.this.context.startActivity(intent);
				return true;
			}
		});
		
		return view;
	}

}
