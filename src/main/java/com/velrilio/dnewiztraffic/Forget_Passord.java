/*
 * Shows the export_activity layout and does nothing else.
 */
package com.velrilio.dnewiztraffic;

import android.app.Activity;
import android.os.Bundle;

public class Forget_Passord  extends Activity {
	 
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.export_activity);
	       
	    }
}
