package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassordTest {

    @Test
    public void opensFromItsOwnLayout() {
        Forget_Passord activity = Robolectric.buildActivity(Forget_Passord.class).setup().get();
        TextView label = activity.findViewById(R.id.ship_import_label);
        assertEquals("My Shipments", label.getText().toString());
    }
}
