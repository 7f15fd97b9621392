/*
 * Adapts a list of Parent entries to an expandable list. Each Parent becomes a group row showing
 * its date, out and in values, and each item in its child list becomes a child row showing a name
 * and a price. The list is kept by reference, so counts and row contents always reflect its
 * current state. Group rows alternate light and dark backgrounds by position, and child rows take
 * a matching background from their group's position. The bankprinter font used by child rows is
 * only created in getGroupView, so child rows use whatever font the last group view stored.
 */
package com.pelrabex.Ralvilix.ModelClasses;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrabex.Ralvilix.R;

import java.util.ArrayList;

public class CustomAdapterExpandableList extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private ArrayList<Parent> mParent;
    /**
     * Filled by getGroupView on every call; getChildView reads bankprinter from here.
     */
    Typeface arial_bold, arial_regular,bankprinter,courier;
    Context context;
    /**
     * Overwritten by each getGroupView call, so it only holds the detail view of the most recently
     * bound group row.
     */
    TextView detailButton;


    public CustomAdapterExpandableList(Context context, ArrayList<Parent> parent) {
        mParent = parent;
        inflater = LayoutInflater.from(context);
        this.context = context;
        Log.d("CAEL", "Yes");
    }

    public int getGroupCount() {
        Log.d("ParentCount", "Yes");
        return mParent.size();
    }

    public int getChildrenCount(int groupPosition) {
        return mParent.get(groupPosition).getArrayChildren().size();
    }

    /**
     * Returns the group's date value, not the Parent object itself.
     */
    public Object getGroup(int groupPosition) {
        return mParent.get(groupPosition).getDate();
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mParent.get(groupPosition).getArrayChildren().get(childPosition);
    }

    /**
     * The id is the position itself, so the third group has id 2.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The id is the child position only, without the group, so the first child of every group has
     * id 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new holder is made on every call, even for a recycled view, and is attached as the
        // row's tag before returning.
        final ViewHolder holder = new ViewHolder();
        holder.groupPosition = groupPosition;
        // A recycled row is reused as it is; a new one is inflated only when none is given, and it
        // is not attached to the parent here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_history_parent_view, parent, false);

        }
        // The fonts are loaded from assets again on every group bind.
        arial_bold=Typeface.createFromAsset(context.getAssets(), "arialbd.ttf");
        arial_regular=Typeface.createFromAsset(context.getAssets(), "arial.ttf");
        bankprinter=Typeface.createFromAsset(context.getAssets(), "F25_Bank_Printer.ttf");
        
       ImageView backgroundListImg=(ImageView)convertView.findViewById(R.id.listBgImage);
        TextView dateTv = (TextView) convertView.findViewById(R.id.list_date_Tv);
        TextView costOutTv = (TextView) convertView.findViewById(R.id.list_costOut_Tv);
        TextView costInTv = (TextView) convertView.findViewById(R.id.list_costIn_Tv);
        detailButton=(TextView)convertView.findViewById(R.id.detailBtn);
        dateTv.setTypeface(arial_bold);
        costOutTv.setTypeface(arial_regular);
        costInTv.setTypeface(arial_regular);
        dateTv.setText(mParent.get(groupPosition).getDate());
        costOutTv.setText(mParent.get(groupPosition).getOut());
        costInTv.setText(mParent.get(groupPosition).getIn());


        // Even positions get the light image and odd positions the dark one; for example, position
        // 3 gives 3 % 2 = 1, so dark. Positions are never negative, so one branch always runs.
        if(groupPosition%2==0){
	       	backgroundListImg.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.lightimage_bg));
	    }else if(groupPosition%2==1){
	       	backgroundListImg.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.darkimage_bg));
	    }
        // Both states are set explicitly because a recycled row may still show the icon from its
        // previous state.
        if(isExpanded)
        	detailButton.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.list_close_btn));
        else
        	detailButton.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.detail_list_btn));
        
        convertView.setTag(holder);
       
       

        return convertView;
    }




    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();

        holder.childPosition = childPosition;
        holder.groupPosition = groupPosition;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_history_child_view, parent, false);

        }
        TextView childNameTv = (TextView) convertView.findViewById(R.id.expendableChild);
        TextView childPriceTv = (TextView) convertView.findViewById(R.id.expendableChild_price);
        RelativeLayout childBG=(RelativeLayout)convertView.findViewById(R.id.childBG);
        
        // The choice is keyed on the group position, not the child, so all children of one group
        // share a background: group 0 uses childbg_1 and group 1 uses childbg_2.
        if(groupPosition%2==0)
        	childBG.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.childbg_1));
        else if(groupPosition%2==1)
        	childBG.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.childbg_2));
        
        // bankprinter was set by the last getGroupView call.
        childNameTv.setTypeface(bankprinter);
        childNameTv.setText(mParent.get(groupPosition).getArrayChildren().get(childPosition).getName());
        childPriceTv.setText(mParent.get(groupPosition).getArrayChildren().get(childPosition).getPrice());
        convertView.setTag(holder);

        return convertView;
    }




    /**
     * No child row is selectable, and every query writes a log line.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        Log.d("child click", "working");
        return false;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    /**
     * Tags a row with its positions; for group rows childPosition stays at its default of 0.
     */
    public class ViewHolder {
        public int groupPosition;
        public int childPosition;
        public Button button;
    }
}
