package com.velrilio.dnewiztraffic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This works like simpleCustomAdapter, but rows are inflated from multiple_data_u. That layout
 * must contain every id in values and R.id.checkmark.
 */
public class simpleCustomAdapteru extends ArrayAdapter<HashMap<String, String>> {
	
	  
	  private ArrayList<HashMap<String, String>> mToDeliverList; 
	  private final Context context;
	  private final String[] display;
	  private final int[] values;
	  boolean longTap = false;
	  boolean visible;
	  boolean[] checkBoxState;
	  
	  private ArrayList<HashMap<String, String>> selectedList;
	  

	  public simpleCustomAdapteru(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> listToDeliver, String[] toshow, int[] values) {
	    // The layoutResourceId argument is ignored; multiple_data goes to the superclass, while
	    // getView inflates multiple_data_u. The adapter keeps its own copy of the rows, as
	    // simpleCustomAdapter does.
	    super(context, R.layout.multiple_data, listToDeliver = new ArrayList<HashMap<String, String>>(listToDeliver));
	    
	    this.context = context;
	    this.values = values;
	    this.display = toshow;
	    this.mToDeliverList = listToDeliver;
	    // Check state is per position and sized to the list now. With no clearCheck here, it lasts
	    // for the adapter's life.
	    checkBoxState = new boolean[listToDeliver.size()];
	    
	    
	    
	  }
	  
	  public void 	changeVisibility(boolean visible) {
		  this.visible = visible;
		  // This redraws every row so that getView applies the new flag.
		  this.notifyDataSetChanged();
	  }
	  
	  
	  
	  public ArrayList<HashMap<String, String>> getSelected() {
		  return selectedList;
	  }
	  
	  public View getView(final int position, View convertView, ViewGroup parent) {
		  
		    LayoutInflater inflater = 
			    			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 
			    View rowView = inflater
			    			.inflate(R.layout.multiple_data_u, parent, false);
			 
			    LinearLayout layout = (LinearLayout) rowView;
			    
			    
			    
			    View firstChildren = layout.getChildAt(position);
			    
			    TextView code = (TextView) rowView.findViewById(values[0]);
			    TextView type = (TextView) rowView.findViewById(values[1]);
			    TextView status = (TextView) rowView.findViewById(values[2]);
			    TextView name = (TextView) rowView.findViewById(values[3]);		
			    TextView plate = (TextView) rowView.findViewById(values[4]);   
			    
			   
			    
			    code.setText(mToDeliverList.get(position).get(display[0]));
			    type.setText(mToDeliverList.get(position).get(display[1]));
			    status.setText(mToDeliverList.get(position).get(display[2]));
			    name.setText(mToDeliverList.get(position).get(display[3]));
			    plate.setText(mToDeliverList.get(position).get(display[4]));
			    
			    final CheckedTextView checkedBox = (CheckedTextView) rowView.findViewById(R.id.checkmark);
			    
			    checkedBox.setTag(position);
			    
			    // Only a true flag sets the checkmark's visibility; otherwise the layout's
			    // inflated visibility stays.
			    if (visible) {
			    	final CheckedTextView checkMark = (CheckedTextView) rowView.findViewById(R.id.checkmark);
					    
					if (visible)
						  checkMark.setVisibility(View.VISIBLE);
					 else
						  checkMark.setVisibility(View.GONE);
			    }	   
				  
				checkedBox.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// The toggle is stored by position because each getView inflates a fresh
						// row.
						boolean isChecked = checkBoxState[position];

						checkBoxState[position] = !isChecked;
			            
						checkedBox.setChecked(checkBoxState[position]);
					}
					
				});
				// The stored check is restored on each new row.
				checkedBox.setChecked(checkBoxState[position]);
				
			    return rowView;
	  }
	  
	  private class ViewHolder {
		    TextView code;
		    TextView type;
		    TextView status;
		    CheckedTextView checkBox;
	  }
}
