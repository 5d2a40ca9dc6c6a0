/*
 * Turns each container map from the details screen into a row. Fixed text views show name, type,
 * RFD, RFC, status and remark, and one three-column line is added per history entry parsed back
 * from the map's JSON text. The adapter keeps the list it was given, so getView indexes into it by
 * position.
 */
package com.velrilio.dnewiztraffic;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomAdapter extends ArrayAdapter<HashMap<String, String>> {
    private final Context context;
    private ArrayList<HashMap<String, String>> rows;

    public CustomAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        // -1 is passed as the resource id because getView inflates its own layout and never relies
        // on ArrayAdapter's default view.
        super(context, -1, list);
        this.context = context;

        this.rows = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so history lines
        // added below never pile up on a recycled row.
        View rowView = inflater.inflate(R.layout.detail_single_data, parent, false);
        HashMap<String, String> map = rows.get(position);
        TextView vol = (TextView) rowView.findViewById(R.id.vol);
        TextView pol = (TextView) rowView.findViewById(R.id.pol);
        TextView rfd = (TextView) rowView.findViewById(R.id.rfd);
        TextView rfc = (TextView) rowView.findViewById(R.id.rfc);
        TextView eta = (TextView) rowView.findViewById(R.id.eta);
        TextView remark = (TextView) rowView.findViewById(R.id.remark);
        LinearLayout header = (LinearLayout) rowView.findViewById(R.id.header);
        LinearLayout list = (LinearLayout) rowView.findViewById(R.id.list);
        vol.setText(map.get("container_name"));
        // The view ids are reused for other data: pol shows container_type and eta shows
        // container_status.
        pol.setText(map.get("container_type"));
        rfd.setText(map.get("rfd"));
        rfc.setText(map.get("rfc"));
        eta.setText(map.get("container_status"));
        remark.setText(map.get("remark"));

        // A row without a history entry hides the history header; with one, the header stays even
        // when the array is empty.
        if (map.get("history") != null) {
            try {
                JSONArray history = new JSONArray(map.get("history"));
                for (int i = 0; i < history.length(); i++) {
                    JSONObject historyDetail = history.getJSONObject(i);
                    LinearLayout row = new LinearLayout(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setLayoutParams(params);
                    // All three columns share these params: width 0 with weight 1 splits the row
                    // into equal thirds, e.g. a 300-pixel row gives each column 100 pixels.
                    LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    //first column
                    TextView historyTypeColumn = new TextView(context);
                    // The literal text null is shown as blank in the type and date columns; the
                    // created_name column shows its value as received.
                    historyTypeColumn.setText(historyDetail.getString("type").equalsIgnoreCase("null")?"":historyDetail.getString("type"));
                    historyTypeColumn.setTextColor(Color.parseColor("#FFFFFF"));
                    historyTypeColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    historyTypeColumn.setGravity(Gravity.CENTER);
                    historyTypeColumn.setLayoutParams(weightParams);
                    row.addView(historyTypeColumn);

                    //second column
                    TextView historyDateColumn = new TextView(context);
                    historyDateColumn.setText(historyDetail.getString("datetime").equalsIgnoreCase("null")?"":historyDetail.getString("datetime"));
                    historyDateColumn.setTextColor(Color.parseColor("#FFFFFF"));
                    historyDateColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    historyDateColumn.setGravity(Gravity.CENTER);
                    historyDateColumn.setLayoutParams(weightParams);
                    row.addView(historyDateColumn);

                    //third column
                    TextView historyCreatedByColumn = new TextView(context);
                    historyCreatedByColumn.setText(historyDetail.getString("created_name"));
                    historyCreatedByColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    historyCreatedByColumn.setGravity(Gravity.CENTER);
                    historyCreatedByColumn.setTextColor(Color.parseColor("#FFFFFF"));
                    historyCreatedByColumn.setLayoutParams(weightParams);
                    row.addView(historyCreatedByColumn);

                    list.addView(row);
                }
            } catch (Exception e) {
                // A malformed entry or a missing key stops the loop; lines already added stay in
                // the row.
                e.printStackTrace();
            }
        } else {
            header.setVisibility(View.GONE);
        }

        return rowView;

    }
}
