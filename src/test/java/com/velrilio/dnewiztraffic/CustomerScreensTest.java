/*
 * Drives the customer's list, search, details and update screens through Robolectric, and compares
 * what they show with rows, volumes and changes read back from the server through JSONParser.
 * Screen describes each menu list: the button that opens it, the request that returns its rows,
 * and the row date that places each row in a month. LISTS keeps the lists in menu order, and tests
 * reach them by index. The helpers open a screen from the menu, page it to its end, and flatten
 * rows into text for comparison. settle keeps the main looper running while background replies
 * arrive.
 */
package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The customer's screens (jobs 4 to 12) against the stand-in server, started from the login form
 * and the menu as a user would. What a screen should show is read from the server itself, so the
 * tests hold whatever day they run on (the seed's dates are relative to the server's start).
 */
public class CustomerScreensTest extends ServerTestBase {

    /** A customer list as the menu opens it: its button, request and the date its month is of. */
    static class Screen {
        /**
         * key, jobType and type2 are the KEY, TYPE and TYPE2 of the list request, and type2 is
         * null on all but today's lists, so post leaves it out. monthField is the row date used to
         * group rows by month, and it is null on today's lists, which are compared whole.
         */
        final int button;
        final Class<? extends ListActivity> type;
        final String key, jobType, type2, monthField;

        Screen(int button, Class<? extends ListActivity> type, String key, String jobType, String type2,
                String monthField) {
            this.button = button;
            this.type = type;
            this.key = key;
            this.jobType = jobType;
            this.type2 = type2;
            this.monthField = monthField;
        }
    }

    /**
     * Named apart so that tests can refer to it. It is also LISTS[0].
     */
    static final Screen TO_COLLECT_EXPORT = new Screen(R.id.collect_export, TO_COLLECT_EXPORT_U.class, "tc", "EXPORT", null, "rfc");
    /**
     * The order matters because tests pick entries by index: 1 is to-collect import, 2 and 3 are
     * to-deliver, 4 to 7 are today's lists, 8 is backlogs export, 10 is my shipments export, and
     * 12 is pending collection export.
     */
    static final Screen[] LISTS = {
        TO_COLLECT_EXPORT,
        new Screen(R.id.collect_import, TO_COLLECT_IMPORT_U.class, "tc", "IMPORT", null, "date_delivered"),
        new Screen(R.id.todeliver_export, TO_DELIVER_EXPORT_U.class, "td", "EXPORT", null, "rfd"),
        new Screen(R.id.todeliver_import, TO_DELIVER_IMPORT_U.class, "td", "IMPORT", null, "eta_date"),
        new Screen(R.id.c_todayc_export, TODAY_COLLECT_EXPORT_U.class, "todaydc", "EXPORT", "COL", null),
        new Screen(R.id.c_todayc_import, TODAY_COLLECT_IMPORT_U.class, "todaydc", "IMPORT", "COL", null),
        new Screen(R.id.c_todayd_export, TODAY_DELIVER_EXPORT_U.class, "todaydc", "EXPORT", "DEL", null),
        new Screen(R.id.c_todayd_import, TODAY_DELIVER_IMPORT_U.class, "todaydc", "IMPORT", "DEL", null),
        new Screen(R.id.log_export, BACKLOGS_EXPORT_U.class, "bl", "EXPORT", null, "rfd"),
        new Screen(R.id.log_import, BACKLOGS_IMPORT_U.class, "bl", "IMPORT", null, "eta_date"),
        new Screen(R.id.ship_export, MY_SHIPMENTS_EXPORT_U.class, "ms", "EXPORT", null, "eta_date"),
        new Screen(R.id.ship_import, MY_SHIPMENTS_IMPORT_U.class, "ms", "IMPORT", null, "eta_date"),
        new Screen(R.id.pcollect_export, PC_Export_U_Activity.class, "pc", "EXPORT", null, "date_delivered"),
        new Screen(R.id.pcollect_import, PC_Import_U_Activity.class, "pc", "IMPORT", null, "date_delivered"),
    };

    /**
     * The pattern of the server's date fields, used to place rows in months and to order them.
     */
    static final SimpleDateFormat SERVER_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // ------------------------------------------------------------------ jobs

    @Test
    public void toCollectListShowsTheServersRowsAndVolumeAndPagesToTheEnd() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        ActivityController<? extends Activity> c = open(menu, TO_COLLECT_EXPORT);
        TO_COLLECT_EXPORT_U list = (TO_COLLECT_EXPORT_U) c.get();
        // Taken before any arrow is pressed, because the list opens on the current month.
        Calendar month = Calendar.getInstance();
        // 12 rows: two pages and the "no more" reply
        assertEquals(12, serverRows(TO_COLLECT_EXPORT).size());

        // After the last page the "loading" footer is gone, as the next assertion checks.
        scrollToEnd(list);
        assertEquals(0, list.getListView().getFooterViewsCount());
        assertMonthShown(list, TO_COLLECT_EXPORT, month);
        // The label must equal the server's cvol reply for the same month, character for
        // character.
        assertEquals(monthVolume(TO_COLLECT_EXPORT, month), totalVolume(list));
        // Tapping the total shows the same text in a dialog.
        list.findViewById(R.id.totalVol).performClick();
        assertEquals(monthVolume(TO_COLLECT_EXPORT, month),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the last page's rows (next month's RFCs) are there too
        list.findViewById(R.id.next_month).performClick();
        // month follows the arrow, so the expected rows are worked out again for the next month.
        month.add(Calendar.MONTH, 1);
        assertMonthShown(list, TO_COLLECT_EXPORT, month);
        assertTrue(shownIds(list).contains("FCIU3300445"));
    }

    @Test
    public void toDeliverListShowsTheMonthsRowsByEta() throws Exception {
        // LISTS[3] is the to-deliver import list, grouped by eta_date.
        checkListFromMenu(LISTS[3]);
    }

    @Test
    public void todayListShowsTodaysRowsAndTheirVolume() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        // copyOfRange(4, 8) takes indices 4 to 7, the four today lists. Their monthField is null,
        // so all rows are compared.
        for (Screen s : Arrays.copyOfRange(LISTS, 4, 8)) {
            ListActivity list = (ListActivity) open(menu, s).get();
            scrollToEnd(list);
            // Both id lists are sorted, so order does not count but a repeated row still fails.
            assertEquals(s.type.getSimpleName(), sorted(ids(serverRows(s), s)), sorted(shownIds(list)));
            // todaysVolume is the "vol" field of page 1's reply.
            assertEquals(s.type.getSimpleName(), todaysVolume(s), totalVolume(list));
        }
    }

    @Test
    public void backlogsListShowsTheMonthsRows() throws Exception {
        // LISTS[8] is the backlogs export list, grouped by rfd.
        checkListFromMenu(LISTS[8]);
    }

    @Test
    public void myShipmentsListShowsTheMonthsJobs() throws Exception {
        // LISTS[10] is the my shipments export list, whose rows are identified by bkg_no.
        checkListFromMenu(LISTS[10]);
    }

    @Test
    public void pendingCollectionListShowsTheMonthsRows() throws Exception {
        // LISTS[12] is the pending collection export list, grouped by date_delivered.
        checkListFromMenu(LISTS[12]);
    }

    @Test
    public void searchShowsTheMatchingRowsAndIgnoresABlankSearch() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        menu.findViewById(R.id.search).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(Search_Results_U.class.getName(), i.getComponent().getClassName());
        final Search_Results_U search = Robolectric.buildActivity(Search_Results_U.class, i).setup().get();

        ((EditText) search.findViewById(R.id.searchText)).setText("tghu");
        search.findViewById(R.id.searchBtn).performClick();
        // A non-null adapter means the first reply has been shown.
        waitFor(() -> search.getListAdapter() != null);
        List<String> found = new ArrayList<String>();
        for (String row : shownRows(search)) {
            found.add(row.split(" \\| ")[2].split("/")[0]); // CONTR # / SIZE column
        }
        // The lower-case "tghu" finds two upper-case numbers, so matching ignores case.
        assertEquals(Arrays.asList("TGHU4410568", "TGHU4410574"), sorted(found));
        // found is built in row order, so its index picks the same row in shownRows.
        assertEquals("Acme Exports | R2401/BKG7731011 | TGHU4410568/40HC | KL Trans/MV Kelana Star | TO COL",
                shownRows(search).get(found.indexOf("TGHU4410568")));
        assertEquals(View.GONE, search.findViewById(R.id.norecord).getVisibility());

        // a blank search sends nothing and leaves the results
        ListAdapter before = search.getListAdapter();
        ((EditText) search.findViewById(R.id.searchText)).setText("");
        search.findViewById(R.id.searchBtn).performClick();
        settle(300);
        // The same adapter object means the blank search loaded nothing.
        assertTrue(before == search.getListAdapter());

        ((EditText) search.findViewById(R.id.searchText)).setText("no such container");
        search.findViewById(R.id.searchBtn).performClick();
        // The old adapter is still set, so the wait is for a different one, not just a non-null
        // one.
        waitFor(() -> search.getListAdapter() != before);
        assertEquals(0, search.getListAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.norecord).getVisibility());
    }

    @Test
    public void rowTapShowsTheJobAndEditsTheTappedContainersNumber() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        ActivityController<? extends Activity> c = open(menu, TO_COLLECT_EXPORT);
        TO_COLLECT_EXPORT_U list = (TO_COLLECT_EXPORT_U) c.get();
        scrollToEnd(list);
        Calendar rfc = Calendar.getInstance();
        // The row's rfc on the server decides which month must be shown before the row can be
        // tapped.
        rfc.setTime(SERVER_DATE.parse(serverRow("TGHU4410568").getString("rfc")));
        // list.currentMonth is compared as a 1-based month, as sameMonth expects.
        while (!sameMonth(rfc, list.currentMonth, list.currentYear)) {
            // A past rfc steps back one month per tap and a later one steps forward. An rfc in the
            // current month needs no step.
            list.findViewById(rfc.before(Calendar.getInstance()) ? R.id.prev_month : R.id.next_month).performClick();
        }
        int row = shownIds(list).indexOf("TGHU4410568");
        // The row index serves as both the position and the id.
        list.getListView().performItemClick(null, row, row);
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(Backlogs_Details_Activity_U.class.getName(), i.getComponent().getClassName());
        ActivityController<Backlogs_Details_Activity_U> dc =
                Robolectric.buildActivity(Backlogs_Details_Activity_U.class, i).setup();
        final Backlogs_Details_Activity_U details = dc.get();
        // The details are loaded once the related containers' layout has children.
        waitFor(() -> ((LinearLayout) details.findViewById(R.id.list)).getChildCount() > 0);

        // the job, the tapped container with its history, then the job's other containers
        assertEquals("BKG7731011", text(details, R.id.bookingno));
        assertEquals("Port Klang/Singapore", text(details, R.id.polpod));
        assertEquals("TGHU4410568/40HC", text(details, R.id.containerno));
        assertEquals("TO COL", text(details, R.id.containerstatus));
        assertTrue(texts(details.findViewById(R.id.history)).startsWith("Job created | "));
        // The related list holds the job's other containers, without the tapped one.
        assertEquals(Arrays.asList("MSKU1102231/20GP", "MSKU1102247/20GP", "TGHU4410574/40HC"), relatedNumbers(details));

        // a related container's number: that container changes, the tapped one does not
        LinearLayout related = details.findViewById(R.id.list);
        // Child 0 is MSKU1102231, as the list just checked shows.
        related.getChildAt(0).findViewById(R.id.rcontainerno).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("MSKU1102999");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> serverRow("MSKU1102999") != null);
        // The tapped container's row must still exist under its old number.
        assertNotNull(serverRow("TGHU4410568"));

        // the tapped container's own number
        details.findViewById(R.id.containerno).performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is filled with the bare number, without the size after '/'.
        assertEquals("TGHU4410568", ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).getText().toString());
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("TGHU4410999");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> serverRow("TGHU4410999") != null);

        // loaded again, the details show both new numbers, each container once, and the history
        dc.pause().resume();
        waitFor(() -> texts(details.findViewById(R.id.history)).contains("Container no. TGHU4410568 -> TGHU4410999 | "));
        settle(300);
        assertEquals("TGHU4410999/40HC", text(details, R.id.containerno));
        // The renamed container keeps its place at the top of the related list.
        assertEquals(Arrays.asList("MSKU1102999/20GP", "MSKU1102247/20GP", "TGHU4410574/40HC"), relatedNumbers(details));
        // The related container's history line appears inside its own row.
        assertTrue(texts(details.findViewById(R.id.list)).contains("Container no. MSKU1102231 -> MSKU1102999 | "));

        // back on the list: each row once, with the new numbers
        c.pause().resume();
        waitFor(() -> shownIds(list).contains("TGHU4410999"));
        scrollToEnd(list);
        assertMonthShown(list, TO_COLLECT_EXPORT, rfc);
    }

    @Test
    public void updateSetsRfdAndRfcOfTheTickedRowsAndTheListShowsThemOnce() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        ActivityController<? extends Activity> c = open(menu, TO_COLLECT_EXPORT);
        final TO_COLLECT_EXPORT_U list = (TO_COLLECT_EXPORT_U) c.get();
        scrollToEnd(list);
        List<String> shown = shownIds(list);
        assertTrue(shown.size() >= 2);
        // The first two shown rows are the ones ticked.
        List<String> ticked = Arrays.asList(shown.get(0), shown.get(1));

        // long-press, tick two rows, Update
        ListView lv = list.getListView();
        // The long-press listener is called directly with a null view. It must switch the list to
        // selection mode, which shows the Update button.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.update).getVisibility());
        tick(list, 0);
        tick(list, 1);
        list.findViewById(R.id.update).performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        // Update opens PC_Status_U_Activity with the ticked rows.
        assertEquals(PC_Status_U_Activity.class.getName(), i.getComponent().getClassName());
        ActivityController<PC_Status_U_Activity> sc = Robolectric.buildActivity(PC_Status_U_Activity.class, i).setup();
        PC_Status_U_Activity status = sc.get();
        settle(200);
        assertEquals(2, status.getListAdapter().getCount());
        // On the to-collect update screen the second header reads "RFC DATE" and "# DAYS".
        assertEquals("RFC DATE\n# DAYS", text(status, R.id.item2));

        // pick the dates in the pickers: RFD today, RFC at the end of this month, so that the rows
        // stay on the list's month and come first in it
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        // getActualMaximum gives the month's last day, for example 30 in a 30-day month.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Months are 0-based, as Calendar and DatePicker both count them. The times picked are
        // 07:05 and 23:55.
        pickDate(status, R.id.rfdChoice, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 7, 5);
        pickDate(status, R.id.rfcChoice, last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH), 23, 55);
        // The fields show "yyyy-MM-dd HH:mm", and the server stores the same value with ":00"
        // seconds.
        String rfd = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()) + " 07:05";
        String rfc = new SimpleDateFormat("yyyy-MM-dd").format(last.getTime()) + " 23:55";
        assertEquals(rfd, text(status, R.id.rfdChoice));
        assertEquals(rfc, text(status, R.id.rfcChoice));

        status.findViewById(R.id.save).performClick();
        // Save is done when the success dialog shows. Confirming it must finish the screen.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Successfully updated".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm button posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.isFinishing());

        // the server's rows changed, and only those
        for (String id : ticked) {
            assertEquals(rfd + ":00", serverRow(id).getString("rfd"));
            assertEquals(rfc + ":00", serverRow(id).getString("rfc"));
        }
        // Rows that were not ticked must not take the new rfc.
        for (String id : shown.subList(2, shown.size())) {
            assertFalse((rfc + ":00").equals(serverRow(id).getString("rfc")));
        }

        // back on the list: the new dates, each row once, newest RFC first
        c.pause().resume();
        // The list shows the RFC as "dd/MM/yy HH:mm".
        String shownRfc = new SimpleDateFormat("dd/MM/yy").format(last.getTime()) + " 23:55";
        // The new rfc is the month's latest, so with newest first it shows in the top row.
        waitFor(() -> shownRows(list).get(0).contains(shownRfc));
        scrollToEnd(list);
        // The rows stay in this month because the rfc is its last day.
        assertMonthShown(list, TO_COLLECT_EXPORT, now);
        List<String> rows = shownRows(list);
        assertTrue(rows.get(0).contains(shownRfc) && rows.get(1).contains(shownRfc));
        // The first two ids must be the ticked ones in either order. sorted puts them in ticked's
        // order first, since rows with equal dates keep the list's own order.
        assertEquals(new ArrayList<String>(ticked), sorted(shownIds(list).subList(0, 2), ticked));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void everyListOfTheMenuShowsTheServersRowsEachOnceAlsoWhenReturnedTo() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        for (Screen s : LISTS) {
            ActivityController<? extends Activity> c = open(menu, s);
            ListActivity list = (ListActivity) c.get();
            settle(200);
            // back from the details or the update screen, before and after paging to the end
            for (int k = 0; k < 2; k++) {
                final ListAdapter before = list.getListAdapter();
                c.pause().resume();
                // Resuming replaces the adapter, so a new adapter object shows the reload
                // happened.
                waitFor(() -> list.getListAdapter() != before);
                scrollToEnd(list);
                // Each round must show this month's rows once each, newest first, with the
                // server's volume.
                checkMonth(list, s, Calendar.getInstance());
            }
        }
    }

    @Test
    public void monthArrowsShowEachMonthsRowsAndVolumeAndAnEmptyMonthSaysSo() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        // LISTS[1] is the to-collect import list, grouped by date_delivered.
        TO_COLLECT_IMPORT_U list = (TO_COLLECT_IMPORT_U) open(menu, LISTS[1]).get();
        scrollToEnd(list);
        Calendar month = Calendar.getInstance();
        checkMonth(list, LISTS[1], month);
        list.findViewById(R.id.prev_month).performClick();
        month.add(Calendar.MONTH, -1);
        checkMonth(list, LISTS[1], month);
        // Starting one month back, four steps forward cover this month and the next three.
        for (int k = 0; k < 4; k++) {
            list.findViewById(R.id.next_month).performClick();
            month.add(Calendar.MONTH, 1);
            checkMonth(list, LISTS[1], month);
        }
        // three months ahead: nothing
        assertEquals(0, list.getListAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.norecord).getVisibility());
        // An empty month still shows a total, "0".
        assertEquals("Total Volume: 0", totalVolume(list));
    }

    @Test
    public void pagingStopsAfterTheServersLastPage() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        TO_COLLECT_EXPORT_U list = (TO_COLLECT_EXPORT_U) open(menu, TO_COLLECT_EXPORT).get();
        waitFor(() -> list.getListAdapter() != null);
        assertFalse(list.isComplete); // a page of 10 rows: more may come
        // The footer row stays while more pages may come.
        assertEquals(1, list.getListView().getFooterViewsCount());
        scrollToEnd(list);
        assertEquals(3, (int) (Integer) field(list, "PAGE")); // pages 1 and 2 had rows, 3 said "no more"
        // Scrolling to the top and back to the end must not ask for a fourth page: PAGE stays 3
        // and no footer comes back.
        list.getListView().setSelection(0);
        settle(100);
        list.getListView().setSelection(list.getListView().getCount() - 1);
        settle(300);
        assertEquals(3, (int) (Integer) field(list, "PAGE"));
        assertEquals(0, list.getListView().getFooterViewsCount());
    }

    @Test
    public void sortButtonReversesTheOrderOfTheMonthsDates() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        TO_DELIVER_EXPORT_U list = (TO_DELIVER_EXPORT_U) open(menu, LISTS[2]).get();
        scrollToEnd(list);
        // shownDates maps the shown ids to the server's dates, in display order.
        List<Date> dates = shownDates(list, LISTS[2]);
        assertTrue(dates.size() >= 2);
        List<Date> newestFirst = new ArrayList<Date>(dates);
        Collections.sort(newestFirst, Collections.reverseOrder());
        // The list opens newest first.
        assertEquals(newestFirst, dates);

        // Each tap of sort reverses the order: the first gives oldest first, the second gives
        // newest first again.
        list.findViewById(R.id.sort).performClick();
        List<Date> oldestFirst = new ArrayList<Date>(dates);
        Collections.sort(oldestFirst);
        assertEquals(oldestFirst, shownDates(list, LISTS[2]));

        list.findViewById(R.id.sort).performClick();
        assertEquals(newestFirst, shownDates(list, LISTS[2]));
    }

    @Test
    public void updateSendsTheRowsIdsAndBothDates() throws Exception {
        logIn("customer1", "cust123");
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (String no : new String[]{"TGHU4410568", "CAIU7205531"}) {
            JSONObject r = serverRow(no);
            HashMap<String, String> m = new HashMap<String, String>();
            for (String k : new String[]{"id", "container_id", "container_name", "jc_id"}) {
                m.put(k, r.getString(k));
            }
            rows.add(m);
        }
        // The update screen is built directly with the two rows' four ids and the to-collect
        // export type, without the list.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PC_Status_U_Activity.class)
                .putExtra("selectedList", rows).putExtra("type", "tce");
        PC_Status_U_Activity status = Robolectric.buildActivity(PC_Status_U_Activity.class, i).setup().get();
        // DATA: id_containerId_containerName_jcId|... ; VALUE: rfd|rfc|
        assertEquals("11_5103_TGHU4410568_103|12_5107_CAIU7205531_107|", status.getPreparedData());
        ((EditText) status.findViewById(R.id.rfdChoice)).setText("2027-01-04 08:30");
        ((EditText) status.findViewById(R.id.rfcChoice)).setText("2027-01-06 17:00");
        status.findViewById(R.id.save).performClick();
        // The second row's rfc is waited for as the sign that the save has reached the server.
        waitFor(() -> "2027-01-06 17:00:00".equals(serverRow("CAIU7205531").getString("rfc")));
        for (String no : new String[]{"TGHU4410568", "CAIU7205531"}) {
            assertEquals("2027-01-04 08:30:00", serverRow(no).getString("rfd"));
            assertEquals("2027-01-06 17:00:00", serverRow(no).getString("rfc"));
        }
        // TGHU4410574 is in the same job but was not sent, so its rfc stays.
        assertFalse("2027-01-06 17:00:00".equals(serverRow("TGHU4410574").getString("rfc")));
    }

    @Test
    public void aRowShownBeforeABlankSearchStillOpensItsJob() throws Exception {
        prefs().edit().putString("id_export", "1").commit();
        // the customer's search, then the traffic clerk's
        for (Class<? extends ListActivity> type : Arrays.asList(Search_Results_U.class, Search_Results.class)) {
            ActivityController<? extends ListActivity> c = Robolectric.buildActivity(type).setup();
            final ListActivity search = c.get();
            ((EditText) search.findViewById(R.id.searchText)).setText("tghu");
            search.findViewById(R.id.searchBtn).performClick();
            // More than one row must be shown, so that row 1 exists.
            waitFor(() -> search.getListAdapter() != null && search.getListAdapter().getCount() > 1);
            ((EditText) search.findViewById(R.id.searchText)).setText("");
            search.findViewById(R.id.searchBtn).performClick();
            c.pause().resume(); // back on the screen with the box still empty
            ListView lv = search.getListView();
            // Tapping row 1 must still open the job's details on both screens, after the blank
            // search and the resume.
            lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
            assertEquals(type.getSimpleName(), Backlogs_Details_Activity_U.class.getName(),
                    shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void detailsOfAJobWithoutContainersHaveNothingToCopyOrEdit() throws Exception {
        // Ids of a job that, as the test's name says, has no containers.
        prefs().edit().putString("bj_ii", "999").putString("jc_id", "999").commit();
        Backlogs_Details_Activity_U details = Robolectric.buildActivity(Backlogs_Details_Activity_U.class).setup().get();
        // The details have loaded once the loading dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The copy tap and the number tap must do nothing, and the number tap must not open an
        // edit prompt.
        details.findViewById(R.id.heading1).performClick();
        details.findViewById(R.id.containerno).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no edit prompt
    }

    @Test
    public void aCopyTapWhileTheDetailsReloadCopiesTheShownContainer() throws Exception {
        JSONObject row = serverRow("TGHU4410568");
        // The details read the job id and jc_id from these preferences.
        prefs().edit().putString("bj_ii", row.getString("id")).putString("jc_id", row.getString("jc_id")).commit();
        // The reply is taken once from the server and replayed for every request below.
        final String reply = post("KEY", "tjc", "JOB_ID", row.getString("id"), "JC_ID", row.getString("jc_id")).toString();
        final CountDownLatch hold = new CountDownLatch(1);
        final AtomicInteger asked = new AtomicInteger();
        // Every request gets the captured reply, and each one after the first waits on hold before
        // answering.
        script(p -> {
            if (asked.incrementAndGet() > 1) {
                hold(hold); // the reload's reply is on its way while the user taps
            }
            return reply;
        });
        ActivityController<Backlogs_Details_Activity_U> dc = Robolectric.buildActivity(Backlogs_Details_Activity_U.class).setup();
        final Backlogs_Details_Activity_U details = dc.get();
        // Three related rows mean the first load is shown.
        waitFor(() -> ((LinearLayout) details.findViewById(R.id.list)).getChildCount() == 3);
        dc.pause().resume();
        // The reload's request has been made, and its reply is being held back.
        waitFor(() -> asked.get() == 2);
        ((LinearLayout) details.findViewById(R.id.list)).getChildAt(2).findViewById(R.id.relatedcontainer).performClick();
        hold.countDown();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text starts with the number of the row that was tapped, the third related
        // container.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Contr#: TGHU4410574\n"));
    }

    @Test
    public void myShipmentsImportOpensTheTappedRowsJob() throws Exception {
        // Two rows with ids 7 and 8, whose other fields are their key plus the id, for example
        // "job_no7".
        script(p -> {
            try {
                JSONArray data = new JSONArray();
                for (String id : new String[]{"7", "8"}) {
                    JSONObject r = new JSONObject().put("id", id);
                    for (String k : ("job_no job_type customer_name vessel_name job_status bkg_no del_location pod "
                            + "eta_date last_day c_time c_ref depot_code terminal_code remark pod_code pol_code vol pol eta").split(" ")) {
                        r.put(k, k + id);
                    }
                    data.put(r);
                }
                return new JSONObject().put("response", "success").put("data", data).toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        final MY_SHIPMENTS_IMPORT list = Robolectric.buildActivity(MY_SHIPMENTS_IMPORT.class).setup().get();
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
        ListView lv = list.getListView();
        // Row 1 is tapped before row 0, so each tap must overwrite id_exp_ship: row 0 stores "7"
        // and row 1 stores "8".
        for (int row : new int[]{1, 0}) {
            lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
            assertEquals(My_Shipment_Detail_Import.class.getName(),
                    shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            assertEquals(row == 0 ? "7" : "8", prefs().getString("id_exp_ship", ""));
        }
    }

    @Test
    public void importShipmentDetailAsksForTheStoredJob() throws Exception {
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        script(p -> {
            asked.add(p.get("JOB_ID"));
            return "{\"jobcontainers\":[{\"container_name\":\"MSKU1102231\",\"container_type\":\"20GP\","
                    + "\"container_status\":\"TO COL\"}]}";
        });
        prefs().edit().putString("id_exp_ship", "8").commit();
        final My_Shipment_Detail_Import details = Robolectric.buildActivity(My_Shipment_Detail_Import.class).setup().get();
        waitFor(() -> details.getListAdapter() != null);
        // Exactly one request is made, and it asks for the stored job "8".
        assertEquals(Arrays.asList("8"), asked);
        assertEquals(1, details.getListAdapter().getCount());
    }

    @Test
    public void aScreenClosedWhileLoadingTakesItsLoadingDialogAlong() throws Exception {
        final CountDownLatch hold = new CountDownLatch(1);
        // Every reply is held until the end, so each screen stays on its loading dialog.
        script(p -> {
            hold(hold);
            return "{}";
        });
        for (Class<? extends Activity> type : Arrays.asList(TODAY_DELIVER_EXPORT.class, MY_SHIPMENTS_IMPORT.class, My_Shipment_Detail_Import.class,
                Backlogs_Details_Activity_U.class, Search_Results_U.class, Search_Results.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup();
            // The search screens only load after a search.
            if (type == Search_Results_U.class || type == Search_Results.class) {
                ((EditText) c.get().findViewById(R.id.searchText)).setText("tghu");
                c.get().findViewById(R.id.searchBtn).performClick();
            }
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(type.getSimpleName(), loading.isShowing());
            // Destroying the screen while it is still loading must dismiss its dialog.
            c.pause().stop().destroy();
            assertFalse(type.getSimpleName(), loading.isShowing());
        }
        hold.countDown();
        settle(300); // the replies come back to closed screens
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a list from the menu, pages it to its end and checks this month's rows and volume. */
    private void checkListFromMenu(Screen s) throws Exception {
        Activity menu = logIn("customer1", "cust123");
        ListActivity list = (ListActivity) open(menu, s).get();
        scrollToEnd(list);
        checkMonth(list, s, Calendar.getInstance());
    }

    /** The rows of the month (all rows, for today's lists), newest first, and the total volume. */
    private void checkMonth(ListActivity list, Screen s, Calendar month) throws Exception {
        // Today's lists have no month field, so all their rows and their "vol" are compared
        // instead.
        if (s.monthField == null) {
            assertEquals(s.type.getSimpleName(), sorted(ids(serverRows(s), s)), sorted(shownIds(list)));
            assertEquals(s.type.getSimpleName(), todaysVolume(s), totalVolume(list));
            return;
        }
        assertMonthShown(list, s, month);
        String volume = monthVolume(s, month);
        // The volume comes from its own request, so it is waited for.
        waitFor(() -> volume.equals(totalVolume(list)));
        // "No record" is visible only when the list is empty.
        assertEquals(list.getListAdapter().getCount() == 0 ? View.VISIBLE : View.GONE,
                list.findViewById(R.id.norecord).getVisibility());
    }

    /** The list shows exactly the server's rows of that month, each once, newest first. */
    private void assertMonthShown(ListActivity list, Screen s, Calendar month) throws Exception {
        List<JSONObject> expected = new ArrayList<JSONObject>();
        for (JSONObject r : serverRows(s)) {
            Calendar d = Calendar.getInstance();
            d.setTime(SERVER_DATE.parse(r.getString(s.monthField)));
            // Calendar months are 0-based and sameMonth takes 1-based ones. For example, March has
            // MONTH 2 and is passed as 3.
            if (sameMonth(d, month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR))) {
                expected.add(r);
            }
        }
        // The ids are sorted, so a row shown twice or missing fails.
        assertEquals(s.type.getSimpleName(), sorted(ids(expected, s)), sorted(shownIds(list)));
        List<Date> dates = shownDates(list, s);
        List<Date> newestFirst = new ArrayList<Date>(dates);
        Collections.sort(newestFirst, Collections.reverseOrder());
        // The shown dates must already be newest first.
        assertEquals(s.type.getSimpleName(), newestFirst, dates);
    }

    private List<Date> shownDates(ListActivity list, Screen s) throws Exception {
        // Rows are keyed by id, and a repeated id keeps its last row.
        Map<String, JSONObject> byId = new LinkedHashMap<String, JSONObject>();
        for (JSONObject r : serverRows(s)) {
            byId.put(id(r, s), r);
        }
        List<Date> out = new ArrayList<Date>();
        for (String id : shownIds(list)) {
            // A shown id that is not among the server's rows makes get return null and the call
            // throw, which fails the test.
            out.add(SERVER_DATE.parse(byId.get(id).getString(s.monthField)));
        }
        return out;
    }

    static boolean sameMonth(Calendar d, int month, int year) {
        // month is 1-based, and Calendar.MONTH is 0-based, hence the +1.
        return d.get(Calendar.MONTH) + 1 == month && d.get(Calendar.YEAR) == year;
    }

    private ActivityController<? extends Activity> open(Activity menu, Screen s) throws Exception {
        // The menu button must start exactly s.type, and the screen is then built from that same
        // intent.
        menu.findViewById(s.button).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(s.type.getName(), i.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(s.type, i).setup();
        final ListActivity list = (ListActivity) c.get();
        // Returns once the first page is shown.
        waitFor(() -> list.getListAdapter() != null);
        return c;
    }

    /** Scrolls the list to its end until the server has said there are no more pages. */
    private void scrollToEnd(final ListActivity list) throws Exception {
        waitFor(() -> {
            ListView lv = list.getListView();
            if (lv.getCount() > lv.getFooterViewsCount()) { // the last row; the "loading" row can't be selected
                lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
            }
            // Done when the list reports it is complete, or when it is empty with no footer, as an
            // empty month is. isComplete is read by reflection.
            return Boolean.TRUE.equals(field(list, "isComplete"))
                    || (list.getListAdapter() != null && list.getListAdapter().getCount() == 0
                        && lv.getFooterViewsCount() == 0);
        });
        settle(200);
    }

    /** Ticks a row's check mark, as the user does in selection mode. */
    private static void tick(ListActivity list, int position) {
        // The row is built fresh, without a convertView. Its check mark is visible only in
        // selection mode.
        View row = list.getListAdapter().getView(position, null, list.getListView());
        View mark = row.findViewById(R.id.checkmark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
    }

    /** Taps a date field of PC_Status_U_Activity and picks the date and time in its dialog. */
    private static void pickDate(Activity a, int field, int year, int month, int day, int hour, int minute) {
        a.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        TimePicker tp = d.findViewById(R.id.timePicker1);
        // setHour takes the hour on the 24-hour clock, so 23 is 11 pm.
        tp.setHour(hour);
        tp.setMinute(minute);
        d.findViewById(R.id.ok).performClick();
    }

    private static List<String> relatedNumbers(Activity details) {
        LinearLayout related = details.findViewById(R.id.list);
        List<String> out = new ArrayList<String>();
        for (int k = 0; k < related.getChildCount(); k++) {
            // Each related row's number text reads as "number/size".
            out.add(((TextView) related.getChildAt(k).findViewById(R.id.rcontainerno)).getText().toString());
        }
        return out;
    }

    /** Each row's texts, column by column ("a | b | ..."; line breaks as "/"). */
    static List<String> shownRows(ListActivity list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getListAdapter();
        // A null adapter gives an empty list.
        for (int k = 0; a != null && k < a.getCount(); k++) {
            out.add(texts(a.getView(k, null, list.getListView())));
        }
        return out;
    }

    /** What identifies each row: its container number, or a job's booking number on My Shipments. */
    static List<String> shownIds(ListActivity list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getListAdapter();
        for (int k = 0; a != null && k < a.getCount(); k++) {
            View row = a.getView(k, null, list.getListView());
            // My Shipments rows have no contr_size view, so their bkg view is used.
            TextView t = row.findViewById(R.id.contr_size) != null ? (TextView) row.findViewById(R.id.contr_size)
                    : (TextView) row.findViewById(R.id.bkg);
            out.add(t.getText().toString().split("\n")[0]);
        }
        return out;
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden views and everything inside them are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Texts are joined with " | ", and line breaks become "/". For example, "A\nB" and "C"
            // give "A/B | C".
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText().toString().replace("\n", "/"));
        } else if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                collect(((ViewGroup) v).getChildAt(k), sb);
            }
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String totalVolume(Activity a) {
        return text(a, R.id.totalVol);
    }

    static List<String> sorted(List<String> in) {
        List<String> out = new ArrayList<String>(in);
        Collections.sort(out);
        return out;
    }

    /** in, sorted in the order of order (for rows of equal dates, whose order is the list's own). */
    static List<String> sorted(List<String> in, final List<String> order) {
        List<String> out = new ArrayList<String>(in);
        // Items that are not in order get index -1 and come first.
        Collections.sort(out, (x, y) -> order.indexOf(x) - order.indexOf(y));
        return out;
    }

    static String id(JSONObject r, Screen s) throws Exception {
        return r.getString(s.key.equals("ms") ? "bkg_no" : "container_name");
    }

    static List<String> ids(List<JSONObject> rows, Screen s) throws Exception {
        List<String> out = new ArrayList<String>();
        for (JSONObject r : rows) {
            out.add(id(r, s));
        }
        return out;
    }

    // ------------------------------------------------------------------ the server, asked directly

    private String userId() {
        // When no id is stored, the text "null" is sent.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("id_export", "null");
    }

    private JSONObject post(String... kv) {
        List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
        // kv holds names and values in turn. A pair whose value is null is left out, which drops
        // TYPE2 on the lists that have none.
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] != null) {
                p.add(new BasicNameValuePair(kv[k], kv[k + 1]));
            }
        }
        // A failed request gives an empty object, so callers see "" from optString.
        return new JSONParser().makeHttpRequest(RuntimeEnvironment.getApplication(), server.url(), "POST", p);
    }

    /** Every row of the list, all pages. */
    private List<JSONObject> serverRows(Screen s) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // Asks page 1, 2 and on until a reply is not "success". That is the server's "no more", or
        // an empty object after a failure.
        for (int page = 1; ; page++) {
            JSONObject r = post("KEY", s.key, "USER_ID", userId(), "TYPE", s.jobType, "TYPE2", s.type2,
                    "PAGE", String.valueOf(page));
            if (!r.optString("response").equals("success")) {
                return out;
            }
            JSONArray data = r.getJSONArray("data");
            for (int k = 0; k < data.length(); k++) {
                out.add(data.getJSONObject(k));
            }
        }
    }

    private String monthVolume(Screen s, Calendar month) {
        // Here TYPE is the list's key, TYPE1 the job type and DATA the month field. MON has two
        // digits, so March (MONTH 2) is sent as "03".
        return post("KEY", "cvol", "USER_ID", userId(), "TYPE", s.key, "TYPE1", s.jobType, "DATA", s.monthField,
                "MON", String.format("%02d", month.get(Calendar.MONTH) + 1),
                "YR", String.valueOf(month.get(Calendar.YEAR))).optString("response");
    }

    private String todaysVolume(Screen s) {
        return post("KEY", s.key, "USER_ID", userId(), "TYPE", s.jobType, "TYPE2", s.type2, "PAGE", "1")
                .optString("vol");
    }

    // ------------------------------------------------------------------ time

    /** Runs the main looper for a while, for requests that may still come back. */
    static void settle(long millis) throws Exception {
        // Runs on wall-clock time. Each round idles the main looper for 20 ms of its clock and
        // sleeps 20 ms so worker threads can progress. The final idle runs whatever is left.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not its superclasses, so the
        // field must be declared there.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
