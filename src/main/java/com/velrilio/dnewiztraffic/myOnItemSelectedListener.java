/*
 * Selection listener whose two callbacks do nothing, so choosing an item or losing the selection
 * has no effect.
 */
package com.velrilio.dnewiztraffic;

import android.view.View;
import android.widget.AdapterView;

public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
