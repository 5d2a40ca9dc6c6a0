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
 * Shows five columns per row: keys[i] is the map key whose value goes into the view with id
 * viewIds[i]. Both arrays need at least five entries.
 */
public class simpleCustomAdapter extends ArrayAdapter<HashMap<String, String>> {
	
	  
	  private ArrayList<HashMap<String, String>> rows; 
	  private final Context context;
	  private final String[] keys;
	  private final int[] viewIds;
	  boolean longTap = false;
	  boolean visible;
	  boolean[] checkBoxState;
	  
	  private ArrayList<HashMap<String, String>> selectedList;
	  

	  public simpleCustomAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> list, String[] keys, int[] viewIds) {
	    // The layoutResourceId argument is ignored; multiple_data is always passed here and
	    // inflated in getView. The adapter keeps its own copy of the rows, so the screen's list
	    // may grow or be cleared in the background until the next adapter is set.
	    super(context, R.layout.multiple_data, list = new ArrayList<HashMap<String, String>>(list));
	    
	    this.context = context;
	    this.viewIds = viewIds;
	    this.keys = keys;
	    this.rows = list;
	    // Check state is kept per position, one slot for each of the adapter's rows.
	    checkBoxState = new boolean[list.size()];
	    
	    
	    
	  }
	  
	  public void clearCheck() {
		  
		  // Every row goes back to unchecked, and the array is resized to the current list length.
		  checkBoxState = new boolean[rows.size()];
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
			    			.inflate(R.layout.multiple_data, parent, false);
			 
			    TextView code = (TextView) rowView.findViewById(viewIds[0]);
			    TextView type = (TextView) rowView.findViewById(viewIds[1]);
			    TextView status = (TextView) rowView.findViewById(viewIds[2]);
			    TextView name = (TextView) rowView.findViewById(viewIds[3]);		
			    TextView plate = (TextView) rowView.findViewById(viewIds[4]);   
			    
			   
			    
			    code.setText(rows.get(position).get(keys[0]));
			    type.setText(rows.get(position).get(keys[1]));
			    status.setText(rows.get(position).get(keys[2]));
			    name.setText(rows.get(position).get(keys[3]));
			    plate.setText(rows.get(position).get(keys[4]));
			    
			    final CheckedTextView checkedBox = (CheckedTextView) rowView.findViewById(R.id.checkmark);
			    
			    checkedBox.setTag(position);
			    
			    // Only a true flag sets the checkmark's visibility; otherwise the layout's
			    // inflated visibility stays.
			    if (visible) {
			    	checkedBox.setVisibility(View.VISIBLE);
			    }	   
				  
				checkedBox.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// The toggle is stored by position, not in the view, because each getView
						// inflates a fresh row.
						boolean isChecked = checkBoxState[position];

						checkBoxState[position] = !isChecked;
			            
						checkedBox.setChecked(checkBoxState[position]);
					}
					
				});
				// Each newly inflated row gets the stored check restored.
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
