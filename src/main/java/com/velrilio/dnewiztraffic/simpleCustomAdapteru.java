/*
 * Binds a private copy of a list of string maps to multiple_data_u rows, filling five text views
 * through the parallel keys and viewIds arrays and adding a checkmark that toggles per position.
 * checkBoxState, sized to the copied rows at construction, is the only record of which positions
 * are ticked; getView reads it and each click writes it. changeVisibility sets the flag that
 * getView uses to show the checkmark, then forces a redraw.
 */
package com.velrilio.dnewiztraffic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This works like simpleCustomAdapter, but rows are inflated from multiple_data_u. That layout
 * must contain every id in viewIds and R.id.checkmark.
 */
public class simpleCustomAdapteru extends ArrayAdapter<HashMap<String, String>> {
	
	  
	  private ArrayList<HashMap<String, String>> rows; 
	  private final Context context;
	  private final String[] keys;
	  private final int[] viewIds;
	  boolean longTap = false;
	  /**
	   * Only true changes anything in getView; when false, the checkmark keeps the visibility
	   * defined in the freshly inflated layout.
	   */
	  boolean visible;
	  /**
	   * Indexed by row position, with one slot per copied row at construction.
	   */
	  boolean[] checkBoxState;
	  
	  private ArrayList<HashMap<String, String>> selectedList;
	  

	  public simpleCustomAdapteru(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> list, String[] keys, int[] viewIds) {
	    // The layoutResourceId argument is ignored; multiple_data goes to the superclass, while
	    // getView inflates multiple_data_u. The adapter keeps its own copy of the rows, as
	    // simpleCustomAdapter does.
	    super(context, R.layout.multiple_data, list = new ArrayList<HashMap<String, String>>(list));
	    
	    this.context = context;
	    this.viewIds = viewIds;
	    this.keys = keys;
	    this.rows = list;
	    checkBoxState = new boolean[list.size()];
	    
	    
	    
	  }
	  
	  public void 	changeVisibility(boolean visible) {
		  this.visible = visible;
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
			 
			    TextView code = (TextView) rowView.findViewById(viewIds[0]);
			    TextView type = (TextView) rowView.findViewById(viewIds[1]);
			    TextView status = (TextView) rowView.findViewById(viewIds[2]);
			    TextView name = (TextView) rowView.findViewById(viewIds[3]);		
			    TextView plate = (TextView) rowView.findViewById(viewIds[4]);   
			    
			   
			    
			    // keys[i] selects the value shown in view viewIds[i]; for position 3,
			    // rows.get(3).get(keys[1]) becomes the text of viewIds[1].
			    code.setText(rows.get(position).get(keys[0]));
			    type.setText(rows.get(position).get(keys[1]));
			    status.setText(rows.get(position).get(keys[2]));
			    name.setText(rows.get(position).get(keys[3]));
			    plate.setText(rows.get(position).get(keys[4]));
			    
			    final CheckedTextView checkedBox = (CheckedTextView) rowView.findViewById(R.id.checkmark);
			    
			    checkedBox.setTag(position);
			    
			    if (visible) {
			    	checkedBox.setVisibility(View.VISIBLE);
			    }	   
				  
				// Flips this position's stored state and updates the box at once: a first tap
				// turns false into true, and a second tap turns it back.
				checkedBox.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						boolean isChecked = checkBoxState[position];

						checkBoxState[position] = !isChecked;
			            
						checkedBox.setChecked(checkBoxState[position]);
					}
					
				});
				// Needed because every row is inflated anew; without it a redrawn row, such as
				// after changeVisibility, would lose its tick.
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
