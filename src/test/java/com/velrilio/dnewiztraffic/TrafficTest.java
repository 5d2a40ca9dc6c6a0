package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The traffic clerk's side: menu, lists, search and the status / date updates. */
public class TrafficTest extends ServerTestBase {

    @Test
    public void menuShowsTheServersCountsAndOpensTheLists() throws Exception {
        final Activity menu = logIn("traffic1", "traf123");
        assertTrue(menu instanceof Main_Menu_Activity);
        waitFor(() -> "17".equals(((TextView) menu.findViewById(R.id.t_tc_export)).getText().toString()));
        assertEquals("4", ((TextView) menu.findViewById(R.id.t_mt_import)).getText().toString());
        menu.findViewById(R.id.b_import_del).performClick();
        assertEquals(BACKLOGS_IMPORT_DEL.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trafficListShowsTheMonthsRowsOfAllCustomersAndOpensAJob() throws Exception {
        Activity menu = logIn("traffic1", "traf123");
        menu.findViewById(R.id.td_export).performClick();
        final ListActivity list = open(shadowOf(menu).getNextStartedActivity()).get();
        waitForLoad(list, null);
        ListAdapter today = list.getListAdapter();
        list.findViewById(R.id.next_month).performClick();
        waitForLoad(list, today);
        // job 14's four containers are due next month
        assertTrue(jcIds(list).containsAll(Arrays.asList("111", "112", "113", "114")));
        assertTrue(((TextView) list.findViewById(R.id.totalVol)).getText().toString().startsWith("Total Volume: "));

        int row = jcIds(list).indexOf("113");
        ListView lv = list.getListView();
        lv.getOnItemClickListener().onItemClick(lv, null, row, row);
        assertEquals(Backlogs_Details_Activity_U.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("113", PreferenceManager.getDefaultSharedPreferences(list).getString("jc_id", ""));
        assertEquals("14", PreferenceManager.getDefaultSharedPreferences(list).getString("bj_ii", ""));
    }

    @Test
    public void searchShowsMatchingRowsOfAllCustomersAndSendsTickedOnesToTheStatusScreen() throws Exception {
        Activity menu = logIn("traffic1", "traf123");
        menu.findViewById(R.id.search).performClick();
        final ListActivity search = open(shadowOf(menu).getNextStartedActivity()).get();
        ((EditText) search.findViewById(R.id.searchText)).setText("VX-E");
        search.findViewById(R.id.searchBtn).performClick();
        waitForLoad(search, null);
        HashSet<String> customers = new HashSet<String>();
        for (int i = 0; i < search.getListAdapter().getCount(); i++) {
            HashMap<?, ?> row = (HashMap<?, ?>) search.getListAdapter().getItem(i);
            assertTrue(row.get("job_no").toString().startsWith("VX-E"));
            customers.add(row.get("name").toString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Acme Exports", "Borneo Foods Sdn Bhd")), customers);

        Intent update = tickAndUpdate(search, 2);
        assertEquals(INYARD_EXPORT_STATUS.class.getName(), update.getComponent().getClassName());
        assertEquals(Arrays.asList(search.getListAdapter().getItem(2)), update.getSerializableExtra("selectedList"));
    }

    @Test
    public void statusDateAndTheRemarkTypedLastReachTheServerAndShowOnReturn() throws Exception {
        Activity menu = logIn("traffic1", "traf123");
        menu.findViewById(R.id.tc_export).performClick();
        ActivityController<? extends ListActivity> lc = open(shadowOf(menu).getNextStartedActivity());
        final ListActivity list = lc.get();
        waitForLoad(list, null);
        HashMap<?, ?> row = (HashMap<?, ?>) list.getListAdapter().getItem(0);

        final INYARD_EXPORT_STATUS status = (INYARD_EXPORT_STATUS) open(tickAndUpdate(list, 0)).get();
        final Spinner choice = status.findViewById(R.id.statusChoice);
        waitFor(() -> choice.getCount() > 1);
        for (int i = 0; i < choice.getCount(); i++) {
            if (choice.getItemAtPosition(i).equals("COLLECTED")) {
                choice.setSelection(i);
            }
        }
        ((EditText) status.findViewById(R.id.deliverdate)).setText("2031-01-15 08:05");
        waitFor(() -> status.getListView().getChildCount() > 0);
        // the rotation reaches the update screen's row
        assertEquals(row.get("rot_bkg").toString().split("\n")[0],
                ((TextView) status.getListView().getChildAt(0).findViewById(R.id.rot)).getText().toString());
        typeRemarkAndSave(status, "Collected early");

        JSONObject box = serverRow(row.get("container_name").toString());
        assertEquals("COLLECTED", box.getString("container_status"));
        assertEquals("2031-01-15 08:05:00", box.getString("date_collected"));
        assertEquals("Collected early", box.getString("container_remark"));

        // back on the list: the collected container is gone and no row shows twice
        ListAdapter before = list.getListAdapter();
        lc.pause().resume();
        waitForLoad(list, before);
        List<String> ids = jcIds(list);
        assertFalse(ids.contains(row.get("jc_id")));
        assertEquals(ids.size(), new HashSet<String>(ids).size());
    }

    @Test
    public void rfcDateScreenSetsTheDateAndRemarkAndTheListShowsIt() throws Exception {
        Activity menu = logIn("traffic1", "traf123");
        menu.findViewById(R.id.pc_import).performClick();
        ActivityController<? extends ListActivity> lc = open(shadowOf(menu).getNextStartedActivity());
        final ListActivity list = lc.get();
        waitForLoad(list, null);
        ListAdapter thisMonth = list.getListAdapter();
        list.findViewById(R.id.prev_month).performClick();
        waitForLoad(list, thisMonth);

        final PC_IMPORT_STATUS rfc = (PC_IMPORT_STATUS) open(tickAndUpdate(list, jcIds(list).indexOf("136"))).get();
        rfc.findViewById(R.id.deliverdate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2031, 0, 15);
        ((TimePicker) picker.findViewById(R.id.timePicker1)).setHour(8);
        ((TimePicker) picker.findViewById(R.id.timePicker1)).setMinute(5);
        picker.findViewById(R.id.ok).performClick();
        assertEquals("2031-01-15 08:05", ((EditText) rfc.findViewById(R.id.deliverdate)).getText().toString());
        waitFor(() -> rfc.getListView().getChildCount() > 0);
        typeRemarkAndSave(rfc, "Consignee asked for Jan");

        JSONObject box = serverRow("CSNU6609018");
        assertEquals("2031-01-15 08:05:00", box.getString("rfc"));
        assertEquals("Consignee asked for Jan", box.getString("container_remark"));

        ListAdapter before = list.getListAdapter();
        lc.pause().resume();
        waitForLoad(list, before);
        HashMap<?, ?> row = (HashMap<?, ?>) list.getListAdapter().getItem(jcIds(list).indexOf("136"));
        assertEquals("15/01/31 08:05", row.get("rfc"));
    }

    @Test
    public void monthArrowsRestartPagingOfAMonthAlreadyLoadedToTheEnd() throws Exception {
        final ListActivity list = Robolectric.buildActivity(TO_COLLECT_EXPORT.class).setup().get();
        waitForLoad(list, null);
        int all = loadToTheEnd(list);
        ListAdapter loaded = list.getListAdapter();
        list.findViewById(R.id.next_month).performClick();
        waitForLoad(list, loaded);
        loaded = list.getListAdapter();
        list.findViewById(R.id.prev_month).performClick();
        waitForLoad(list, loaded);
        // the "loading" row is back while more pages may follow, and scrolling brings them
        assertEquals(1, list.getListView().getFooterViewsCount());
        assertEquals(all, loadToTheEnd(list));
    }

    @Test
    public void aShownListKeepsItsRowsWhileTheNextPageIsAppended() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 10; i++) {
            rows.add(new HashMap<String, String>());
        }
        ListView lv = new ListView(screen);
        lv.setAdapter(new simpleCustomAdapter(screen, R.layout.multiple_data, rows, new String[] { "a", "b", "c", "d", "e" },
                new int[] { R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier }));
        rows.add(new HashMap<String, String>()); // as the next page's load does
        lv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 400, 10000);
        assertEquals(10, lv.getChildCount());
    }

    private static ActivityController<? extends ListActivity> open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(ListActivity.class), intent).setup();
    }

    /** Waits until the list shows a load newer than the adapter it had, and no further page follows. */
    private static void waitForLoad(final ListActivity list, final ListAdapter before) throws Exception {
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter() != before);
        ListAdapter last;
        do { // the list's own layout may ask for the next page at once
            last = list.getListAdapter();
            Thread.sleep(200);
            waitFor(() -> true);
        } while (list.getListAdapter() != last);
    }

    private static List<String> jcIds(ListActivity list) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            ids.add(String.valueOf(((HashMap<?, ?>) list.getListAdapter().getItem(i)).get("jc_id")));
        }
        return ids;
    }

    /** Scrolls to the end until the list drops its "loading" row; returns the row count. */
    private static int loadToTheEnd(ListActivity list) throws Exception {
        ListView lv = list.getListView();
        while (lv.getFooterViewsCount() > 0) {
            ListAdapter before = list.getListAdapter();
            shadowOf(lv).getOnScrollListener().onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
            waitForLoad(list, before);
        }
        return list.getListAdapter().getCount();
    }

    /** Long-presses row i, ticks it and presses Update; returns the screen the list starts. */
    private static Intent tickAndUpdate(ListActivity list, int i) {
        ListView lv = list.getListView();
        ListAdapter adapter = list.getListAdapter();
        lv.getOnItemLongClickListener().onItemLongClick(lv, adapter.getView(i, null, lv), i, i);
        adapter.getView(i, null, lv).findViewById(R.id.checkmark).performClick();
        list.findViewById(R.id.update).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** Types the remark of the first row, leaves the field focused, presses Done and waits. */
    private static void typeRemarkAndSave(ListActivity screen, String remark) throws Exception {
        // the adapter gives each row's remark field the row position as its id
        EditText field = screen.getListView().getChildAt(0).findViewById(0);
        field.requestFocus();
        field.setText(remark);
        screen.findViewById(R.id.save).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Successfully updated".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
