/*
 * Displays each row of a list of string maps as a card of text views, one per map key, plus a
 * remarks box whose typed text is written back into that row's map. The constructor keeps the
 * caller's list as rows, and getView reads and changes the HashMap objects inside it, so edits are
 * visible to anything else holding that list. getView inflates update_list_child itself rather
 * than using a superclass layout.
 */
package com.velrilio.dnewiztraffic;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateAdapter extends ArrayAdapter<HashMap<String, String>>{
	 private ArrayList<HashMap<String, String>> rows; 
	 private final Context context;
	 
	 
	 /**
	  * Passes -1 as the layout resource because getView never relies on the superclass's row view;
	  * rows is the same list object the caller passed in.
	  */
	 public UpdateAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		    super(context, -1 , list);
		   
		    this.context = context;
		    this.rows = list;
		    
		  }
		  
	 /**
	  * Inflates a new row on every call, so each row has its own views and its own TextWatcher.
	  */
	 public View getView(final int position, View convertView, ViewGroup parent) {
		    
		    LayoutInflater inflater = 
		    			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		    View rowView = inflater
		    			.inflate(R.layout.update_list_child, parent, false);
		 
		    // Final so the TextWatcher below can still write to this row's map after getView
		    // returns.
		    final HashMap<String, String> map = rows.get(position);
		 
		    TextView customer = (TextView) rowView.findViewById(R.id.customer);
		    customer.setText(map.get("name"));
		    
		    TextView container = (TextView) rowView.findViewById(R.id.container);
		    container.setText(map.get("container"));
		 
		    TextView rfd = (TextView) rowView.findViewById(R.id.rfd);
		    rfd.setText(map.get("rfd"));
		    
		    TextView rfc = (TextView) rowView.findViewById(R.id.rfc);
		    rfc.setText(map.get("rfc"));
		    
		    TextView haulier = (TextView) rowView.findViewById(R.id.haulier);
		    haulier.setText(map.get("haulier"));
		    
		    TextView rot = (TextView) rowView.findViewById(R.id.rot);
		    rot.setText(map.get("rot"));
		    
		    TextView booking = (TextView) rowView.findViewById(R.id.booking);
		    booking.setText(map.get("bkg_no"));
		    
		    TextView type = (TextView) rowView.findViewById(R.id.type);
		    type.setText(map.get("job_type"));
		    
		    TextView volume = (TextView) rowView.findViewById(R.id.volume);
		    volume.setText(map.get("vol"));
		    
		    TextView eta = (TextView) rowView.findViewById(R.id.eta);
		    eta.setText(map.get("eta"));
		    
		    TextView pol = (TextView) rowView.findViewById(R.id.pol);
		    pol.setText(map.get("pol"));
		    
		    TextView vessel = (TextView) rowView.findViewById(R.id.vessel);
		    vessel.setText(map.get("vessel_name"));
		    
		    
		    TextView job = (TextView) rowView.findViewById(R.id.job);
		    job.setText(map.get("job_status"));
		    
		    TextView containerstatus = (TextView) rowView.findViewById(R.id.containerstatus);
		    containerstatus.setText(map.get("container_status"));
		    
		    TextView remarks = (TextView) rowView.findViewById(R.id.remarks);
		    remarks.setText(map.get("remarks"));
		    
		    final EditText remarksedt = (EditText) rowView.findViewById(R.id.remarksedt);
		    // After this the EditText carries the row position as its id, so it can no longer be
		    // found with R.id.remarksedt; the row at position 4 gets id 4.
		    remarksedt.setId(position);
		    // store the typed remark back into the row data as it is typed, so Done sends it even
		    // while the field still has focus
		    final String savedRemark = map.get("remarks");
		    remarksedt.addTextChangedListener(new TextWatcher() {      

		         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		         }

		         public void onTextChanged(CharSequence s, int start, int before, int count) {
		         }

		         // Runs after every edit: with a drawn remark of "late", typing "late gate" stores
		         // "late gate", and clearing the field stores "late" again.
		         public void afterTextChanged(Editable text) {   

		                // Empty text puts back the remark stored when the row was drawn, so clearing
		                // the field never blanks a saved remark.
		                map.put("remarks", text.toString().isEmpty() ? savedRemark : text.toString());
		       }

		    });
		    
		    
		    return rowView;
	 }
	 
	 
}
