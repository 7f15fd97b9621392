/*
 * ArrayAdapter over GregsMenuItemsRec that inflates a fresh menulist_rec row on every getView call
 * and never reuses convertView. It sets the record's name in bold Roboto and alternates a light
 * and a dark background by position. Items come from the superclass list through getItem. The
 * row's views are stored in fields that each call overwrites, so they only describe the last row
 * built.
 */
package com.pelrabex.Ralvilix.CustomClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrabex.Ralvilix.R;

import java.util.List;

public class Gregs_Menu_Custom_Adapter extends ArrayAdapter<GregsMenuItemsRec> {

	Typeface roboto_bold;
	Typeface roboto_regular;
	Context context;
	TextView name;
	ImageView thumbnail,backgroudList;
	
	/**
	 * The resource id is handed to ArrayAdapter only; rows are built from menulist_rec in getView.
	 */
	public Gregs_Menu_Custom_Adapter(Context context, int textViewResourceId, List<GregsMenuItemsRec> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// The record is fetched from the superclass's list before the row is inflated.
		GregsMenuItemsRec currentRec = getItem(position);
        // get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate the cell layout
        View v = inflater.inflate(R.layout.menulist_rec, parent, false);
        // fill in the cell layout
        name = (TextView) v.findViewById(R.id.Title);
        thumbnail = (ImageView) v.findViewById(R.id.itemThumbnail);
        backgroudList = (ImageView) v.findViewById(R.id.listBgImage);
        // set the cell values from the current record
        roboto_bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

		roboto_regular = Typeface.createFromAsset(context.getAssets(),  "Roboto-Regular.ttf");
		
        name.setTypeface(roboto_bold);
        // Row parity picks the drawable, for example rows 0 and 1 get light and dark backgrounds
        // in turn.
        if(position % 2 == 0){
        	backgroudList.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.lightimage_bg));
        }else if(position % 2 == 1){
        	backgroudList.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.darkimage_bg));
        }
        
        name.setText(currentRec.getName());

        return v;
    }

}
