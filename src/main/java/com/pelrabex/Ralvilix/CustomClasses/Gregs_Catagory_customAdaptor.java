/*
 * ArrayAdapter over GregsCatagoryRec that builds each list row from catagory_list_rec. It puts the
 * record's name in bold Roboto and alternates the row background between the light and dark
 * drawables by position. Records come from the superclass's own list through getItem, so the
 * ArrayAdapter owns the count and item lookup. convertView is ignored, so every call inflates a
 * new row. The thumbnail view is looked up but never filled.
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

public class Gregs_Catagory_customAdaptor extends ArrayAdapter<GregsCatagoryRec> {

	Typeface roboto_bold;
	Typeface roboto_regular;
	Context context;
	/**
	 * textViewResourceId only reaches the superclass; getView inflates its own layout instead.
	 */
	public Gregs_Catagory_customAdaptor(Context context, int textViewResourceId, List<GregsCatagoryRec> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Indexes the list held by the ArrayAdapter, so position must be below its count.
        GregsCatagoryRec currentRec = getItem(position);
        // get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate the cell layout
        View v = inflater.inflate(R.layout.catagory_list_rec, parent, false);
        // fill in the cell layout
        TextView name = (TextView) v.findViewById(R.id.Title);
        ImageView thumbnail = (ImageView) v.findViewById(R.id.itemThumbnail);
        ImageView backgroudList = (ImageView) v.findViewById(R.id.listBgImage);
        // set the cell values from the current record
        roboto_bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

		roboto_regular = Typeface.createFromAsset(context.getAssets(),  "Roboto-Regular.ttf");
		
        name.setTypeface(roboto_bold);
        // Even positions take lightimage_bg and odd ones darkimage_bg, for example position 5
        // gives 5 % 2 == 1 and a dark row.
        if(position % 2 == 0){
        	backgroudList.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.lightimage_bg));
        }else if(position % 2 == 1){
        	backgroudList.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.darkimage_bg));
        }
        
        name.setText(currentRec.getName());

        return v;
    }

}
