/*
 * Shows each card from the given list as a row of the account card layout, filling three text
 * views with the card's visa time, date and owner name in the regular Roboto font.
 */
package com.pelrabex.Accounts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrabex.Ralvilix.R;

import java.util.List;

public class MyCardAdapter extends ArrayAdapter<CardInfoClass> {
 
	Context context;
	 
    public MyCardAdapter(Context context, int resourceId, List<CardInfoClass> items) {
        super(context, resourceId, items);      
        this.context = context;
    }
    
    /**
     * These fields are overwritten on every getView call, so they always refer to the row built
     * last.
     */
    Typeface roboto_bold,roboto_regular;
    TextView visaEndingTime,monthnYear,owner_name;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// getItem reads from the list handed to the constructor, so the position indexes that
    	// list.
    	CardInfoClass currentRec = getItem(position);
    	 
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the incoming convertView is not reused.
        convertView = mInflater.inflate(R.layout.account_card_listview, parent,false);
        
        visaEndingTime = (TextView) convertView.findViewById(R.id.visaEndingTime);
        monthnYear = (TextView) convertView.findViewById(R.id.monthnYear);
        owner_name = (TextView) convertView.findViewById(R.id.owner_name);
        
        
        // Both fonts are read from the assets on every call, but only the regular one is applied
        // below.
        roboto_bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        roboto_regular = Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf");
       
        visaEndingTime.setText(currentRec.getVisaTime());
        monthnYear.setText(currentRec.getDate());
        owner_name.setText(currentRec.getOwnerName());
        
        visaEndingTime.setTypeface(roboto_regular);
        monthnYear.setTypeface(roboto_regular);
        owner_name.setTypeface(roboto_regular);
        
     return convertView;
    }
	
}
