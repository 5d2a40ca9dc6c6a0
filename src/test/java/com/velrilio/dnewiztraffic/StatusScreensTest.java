package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The status screens, where Done posts an update of the containers the list gave them. They talk
 * to the stand-in server through a proxy that records every request and, when a case asks, answers
 * the update or the status list in the server's place.
 */
public class StatusScreensTest extends ServerTestBase {

    /** The screens that say the outcome in a dialog, then those that close or say it in a toast. */
    static final List<Class<? extends ListActivity>> ALL = Arrays.asList(INYARD_EXPORT_STATUS.class,
            IY_IMPORT_STATUS.class, MTD_IMPORT_STATUS.class, PC_IMPORT_STATUS.class, PC_Status_U_Activity.class,
            Search_Results_Status.class, BACKLOGS_IMPORT_STATUS.class, BACKLOGS_EXPORT_STATUS.class,
            TO_DELIVER_EXPORT_STATUS.class, TO_DELIVER_IMPORT_STATUS.class, TO_COLLECT_EXPORT_STATUS.class,
            TO_COLLECT_IMPORT_STATUS.class);
    static final List<Class<? extends ListActivity>> DIALOG = ALL.subList(0, 6);
    /** Where Done posts the status only, so it needs one. */
    static final List<Class<? extends ListActivity>> STATUS_ONLY = ALL.subList(6, 12);
    /** Where the user picks the status that Done posts. */
    static final List<Class<? extends ListActivity>> CHOSEN = new ArrayList<Class<? extends ListActivity>>(STATUS_ONLY);
    static {
        CHOSEN.add(INYARD_EXPORT_STATUS.class);
        CHOSEN.add(Search_Results_Status.class);
    }
    static final List<String> UPDATES = Arrays.asList("update", "updatey", "updated", "updater", "cupdate");
    static final String BOX = "TGHU4410568";

    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
    /** What the proxy answers an update / the status list with in place of the server, when not null. */
    private volatile String updateReply, statusReply;

    @Before
    public void startProxy() throws Exception {
        script(form -> {
            requests.add(form);
            return UPDATES.contains(form.get("KEY")) && updateReply != null ? updateReply
                    : "c_status".equals(form.get("KEY")) && statusReply != null ? statusReply : ask(form);
        });
    }

    // ------------------------------------------------------------------ S1: post once

    @Test
    public void doneSaysTheOutcomeOnceAndAResumeAfterItPostsNothingMore() throws Exception {
        for (String reply : new String[]{null, "{\"response\":\"no container matched\"}"}) {
            updateReply = reply;
            forEachScreen(ALL, type -> {
                ActivityController<? extends ListActivity> c = open(type);
                ListActivity a = c.get();
                fill(a);
                int before = updates().size();
                done(a);
                assertEquals(1, updates().size() - before);
                // plain: the dialog screens say so and close on OK; the others close at once
                assertTrue(reply != null || a.isFinishing() || said("Successfully updated"));
                if (!a.isFinishing()) { // the user leaves the screen and comes back
                    c.pause().resume();
                    idle(a);
                }
                assertEquals(1, updates().size() - before);
            });
        }
    }

    // ------------------------------------------------------------------ S2: the server's answer

    @Test
    public void aRefusalOrAnUnreadableReplyIsSaidAndLeavesTheScreenOpen() throws Exception {
        for (String reply : new String[]{"{\"response\":\"no container matched\"}", "<html>Service Unavailable</html>"}) {
            updateReply = reply;
            forEachScreen(ALL, type -> {
                ListActivity a = open(type).get();
                fill(a);
                done(a);
                assertFalse(said("Successfully updated"));
                assertTrue(said("Update failed. Please try again."));
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                if (shown != null && shown.isShowing()) {
                    shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                assertFalse(a.isFinishing());
            });
        }
    }

    // ------------------------------------------------------------------ S3: finished screen

    @Test
    public void noDialogIsShownOnceTheScreenIsFinishingOrGone() throws Exception {
        for (boolean rotated : new boolean[]{false, true}) {
            forEachScreen(DIALOG, type -> {
                ActivityController<? extends ListActivity> c = open(type);
                ListActivity a = c.get();
                fill(a);
                ListAdapter shown = a.getListAdapter();
                a.findViewById(R.id.save).performClick();
                if (rotated) { // before the server has answered
                    c.pause().stop().destroy();
                } else {
                    a.findViewById(R.id.cancel).performClick();
                }
                waitFor(() -> a.getListAdapter() != shown); // the task has ended
                CustomerScreensTest.settle(100);
                assertEquals(1, updates().size());
                assertFalse(said("Successfully updated") || said("Update failed. Please try again."));
            });
        }
    }

    // ------------------------------------------------------------------ S4: choices

    @Test
    public void eachChoiceShowsOnceAfterAResumeAndTheShownOnesStayAsTheyAre() throws Exception {
        List<Class<? extends ListActivity>> spinners = new ArrayList<Class<? extends ListActivity>>(ALL);
        spinners.remove(PC_Status_U_Activity.class); // no spinner
        forEachScreen(spinners, type -> {
            statusReply = null;
            ActivityController<? extends ListActivity> c = open(type);
            Spinner s = c.get().findViewById(R.id.statusChoice);
            SpinnerAdapter shown = s.getAdapter();
            List<Object> before = items(shown);
            assertTrue(before.contains("COLLECTED"));
            statusReply = "{\"TO DEL\":\"TO DEL\",\"COLLECTED\":\"COLLECTED\"}"; // the server's statuses change
            c.pause().resume();
            idle(c.get());
            assertEquals(before, items(shown));
            List<Object> now = items(s.getAdapter());
            assertEquals(new HashSet<Object>(now).size(), now.size());
            assertTrue(now.containsAll(Arrays.asList("TO DEL", "COLLECTED")) && !now.contains("DELIVERED"));
        });
    }

    // ------------------------------------------------------------------ S5: selection kept; 117

    @Test
    public void aChosenStatusSurvivesAResumeAndIsWhatDonePosts() throws Exception {
        forEachScreen(CHOSEN, type -> {
            ActivityController<? extends ListActivity> c = open(type);
            ListActivity a = c.get();
            choose(a, "DELIVERED");
            c.pause().resume();
            idle(a);
            assertEquals("DELIVERED", ((Spinner) a.findViewById(R.id.statusChoice)).getSelectedItem());
            done(a);
            assertEquals(1, updates().size());
            assertEquals("DELIVERED", updates().get(0).get("VALUE"));
        });
        assertEquals("DELIVERED", serverRow(BOX).getString("container_status"));
    }

    @Test
    public void doneWithoutAStatusPostsNothingAndSaysSo() throws Exception {
        // Search_Results_Status has no blank choice: its spinner always holds a status
        forEachScreen(CHOSEN.subList(0, 7), type -> {
            ListActivity a = open(type).get();
            done(a);
            CustomerScreensTest.settle(200);
            assertEquals(0, updates().size());
            assertFalse(a.isFinishing());
            assertTrue(said("Please select status to update.") || said("Please select status/datetime to update."));
        });
    }

    // ------------------------------------------------------------------ 60: Search_Results_Status's columns

    @Test
    public void searchResultsStatusShowsEachValueUnderItsHeader() throws Exception {
        ListActivity a = open(Search_Results_Status.class).get();
        choose(a, "DELIVERED");
        HashMap<?, ?> row = (HashMap<?, ?>) a.getListAdapter().getItem(0);
        View shown = a.getListAdapter().getView(0, null, a.getListView());
        int[] headers = {R.id.item1_b, R.id.item2_b, R.id.item3_b, R.id.item4_b, R.id.item5_b};
        int[] columns = {R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier};
        Object[] expected = {row.get("name"), row.get("rot_bkg"), row.get("contr_size"), row.get("haulier_vessel"), "DELIVERED"};
        for (int k = 0; k < columns.length; k++) {
            assertEquals(CustomerScreensTest.text(a, headers[k]), expected[k],
                    ((TextView) shown.findViewById(columns[k])).getText().toString());
        }
    }

    // ------------------------------------------------------------------ helpers

    interface ScreenCheck {
        void check(Class<? extends ListActivity> type) throws Exception;
    }

    /** Runs the check on each screen, from no request, and fails with the names of those that fail it. */
    private void forEachScreen(List<Class<? extends ListActivity>> screens, ScreenCheck check) {
        List<String> failed = new ArrayList<String>();
        for (Class<? extends ListActivity> type : screens) {
            if (!type.getSimpleName().matches(System.getProperty("screens", ".*"))) {
                continue;
            }
            requests.clear();
            ShadowDialog.reset();
            ShadowAlertDialog.reset();
            ShadowToast.reset();
            try {
                check.check(type);
            } catch (Throwable e) {
                failed.add(type.getSimpleName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    /** Opens the screen as a list does, with one row of BOX ticked, and waits for its statuses. */
    private ActivityController<? extends ListActivity> open(Class<? extends ListActivity> type) throws Exception {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        rows.add(row(serverRow(BOX)));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("selectedList", rows)
                .putExtra("type", "tce");
        if (type == BACKLOGS_IMPORT_STATUS.class) {
            i.putExtra("selectedListI", rows); // this older copy reads its rows under that name
        }
        ActivityController<? extends ListActivity> c = Robolectric.buildActivity(type, i).setup();
        idle(c.get());
        requests.clear();
        return c;
    }

    /** A list's row map: the server's fields, with the columns the search list adds. */
    private static HashMap<String, String> row(JSONObject r) throws Exception {
        HashMap<String, String> m = new HashMap<String, String>();
        for (Iterator<String> k = r.keys(); k.hasNext(); ) {
            String key = k.next();
            m.put(key, r.getString(key));
        }
        m.put("name", r.getString("customer_name"));
        m.put("rot_bkg", r.getString("rot_no") + "\n" + r.getString("bkg_no"));
        m.put("contr_size", r.getString("container_name") + "\n" + r.getString("code"));
        m.put("haulier_vessel", r.getString("haulier") + "\n" + r.getString("vessel_name"));
        m.put("status", r.getString("container_status"));
        m.put("remarks", r.getString("container_remark"));
        return m;
    }

    /** Picks COLLECTED where the user picks a status, and types a date where the screen asks for one. */
    private static void fill(ListActivity a) throws Exception {
        if (a.findViewById(R.id.statusChoice) != null && a.findViewById(R.id.statusChoice).isShown()) {
            choose(a, "COLLECTED");
        }
        if (a.findViewById(R.id.deliverdate) != null && a.findViewById(R.id.deliverdate).isShown()) {
            ((EditText) a.findViewById(R.id.deliverdate)).setText("2031-01-15 08:05");
        }
    }

    private static void choose(ListActivity a, String status) throws Exception {
        Spinner s = a.findViewById(R.id.statusChoice);
        assertTrue("no " + status, items(s.getAdapter()).contains(status));
        s.setSelection(items(s.getAdapter()).indexOf(status));
        CustomerScreensTest.settle(100);
    }

    /** Presses Done and waits for what it started. */
    private static void done(ListActivity a) throws Exception {
        a.findViewById(R.id.save).performClick();
        idle(a);
    }

    /** Waits until the screen's task has ended (its progress dialog is gone) and the layout has followed. */
    private static void idle(ListActivity a) throws Exception {
        waitFor(() -> !((Dialog) CustomerScreensTest.field(a, "pDialog")).isShowing());
        CustomerScreensTest.settle(100);
    }

    private List<Map<String, String>> updates() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : requests) {
            if (UPDATES.contains(r.get("KEY"))) {
                out.add(r);
            }
        }
        return out;
    }

    private static List<Object> items(SpinnerAdapter adapter) {
        List<Object> out = new ArrayList<Object>();
        for (int k = 0; adapter != null && k < adapter.getCount(); k++) {
            out.add(adapter.getItem(k));
        }
        return out;
    }

    /** Whether the screen said text, in a dialog or a toast. */
    private static boolean said(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }
}
