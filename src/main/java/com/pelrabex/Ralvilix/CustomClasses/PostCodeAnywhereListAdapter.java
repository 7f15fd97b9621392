/*
 * Backs a list of PostCodeModelClass results with one row per entry. Each row shows the entry's
 * getText value in regular Roboto over a background that alternates light and dark by position.
 * getCount reads the list given to the constructor. getView inflates postcodeanywhere_listview
 * afresh on every call rather than reusing convertView, and fills only the address text and its
 * background.
 */
package com.pelrabex.Ralvilix.CustomClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrabex.Ralvilix.ModelClasses.PostCodeModelClass;
import com.pelrabex.Ralvilix.R;

import java.util.List;

public class PostCodeAnywhereListAdapter extends BaseAdapter {
	/**
	 * Held by reference from the constructor; its size is the row count.
	 */
	List<PostCodeModelClass> recList;
	Typeface roboto_bold; 
	Typeface roboto_regular;
	Context context;
	/**
	 * Last position bound by getView.
	 */
	int getPos;
	
	public PostCodeAnywhereListAdapter(List<PostCodeModelClass> data, Context context) {
		this.recList = data;
		this.context = context;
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
				getPos = position; 
		        //get the layout inflater
		        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        //inflate the cell layout
		        View v = inflater.inflate(R.layout.postcodeanywhere_listview, parent, false);
		        //fill in the cell layout
		        TextView mAddress= (TextView) v.findViewById(R.id.PostCodeResultData);
		        ImageView postCodeBg= (ImageView) v.findViewById(R.id.postCodeBg);
		        //set the cell values from the current address record
		        
		        roboto_bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
				roboto_regular = Typeface.createFromAsset(context.getAssets(),  "Roboto-Regular.ttf");
				// Address rows use the regular face rather than the bold one used for titles in
				// the other adapters.
				mAddress.setTypeface(roboto_regular);
				// A plain else covers every odd position, for example position 3 gives 3 % 2 == 1
				// and the dark drawable.
				if(position%2 ==0){
					postCodeBg.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.lightimage_bg));
				}else{
					postCodeBg.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.darkimage_bg));
				}
				
				// The row text is the record's getText result at this index; the index stays valid
				// while the list keeps the size that getCount reported.
				mAddress.setText(recList.get(position).getText());

		        return v;
	}

}
