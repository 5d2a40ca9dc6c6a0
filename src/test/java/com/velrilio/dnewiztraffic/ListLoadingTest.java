/*
 * Checks, for each list screen in SCREENS, how paging behaves against replies built in this class.
 * serve sends requests that carry PAGE to the test's own reply function and answers all others
 * with a zero total, while page and row build the JSON those replies carry. Each test hands a
 * check to forEachScreen, which runs it on every screen and gathers failures by class name, so one
 * failing screen does not hide the others. Tests that make a reply arrive late pass the latch in
 * held[0] to hold, and they count it down again in finally so it is open even when the check
 * throws.
 */
package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * How every list, customer's and traffic's, loads its pages when the server's replies are not the
 * plain ones: a reply that can't be read, a row that can't be read, a page that comes back after
 * the screen has started over, and the "loading" row while a page is on its way. The replies come
 * from a scripted server, as the stand-in never gives them.
 */
public class ListLoadingTest extends ServerTestBase {

    /**
     * The screens under test: first the customer lists taken from CustomerScreensTest.LISTS, then
     * the traffic lists. The order only decides the order in which failures are reported.
     */
    static final List<Class<? extends ListActivity>> SCREENS = new ArrayList<Class<? extends ListActivity>>();
    static {
        // Only the type of each LISTS entry is needed here.
        for (CustomerScreensTest.Screen s : CustomerScreensTest.LISTS) {
            SCREENS.add(s.type);
        }
        Collections.addAll(SCREENS, TO_COLLECT_EXPORT.class, TO_COLLECT_IMPORT.class, TO_DELIVER_EXPORT.class,
                TO_DELIVER_IMPORT.class, BACKLOGS_EXPORT_COL.class, BACKLOGS_EXPORT_DEL.class, BACKLOGS_IMPORT_COL.class,
                BACKLOGS_IMPORT_DEL.class, Inyard_Export_Activity.class, Inyard_Import_Activity.class,
                MTD_Import_Activity.class, PC_Import_Activity.class, TODAY_COLLECT_EXPORT.class,
                TODAY_COLLECT_IMPORT.class, TODAY_DELIVER_EXPORT.class, TODAY_DELIVER_IMPORT.class);
    }

    @Test
    public void aReplyThatCannotBeReadIsSaidAndEndsPaging() throws Exception {
        // Every page request gets an HTML body, which does not parse as JSON. Each screen must
        // then show the message toast and drop its footer row.
        serve(p -> "<html>Service Unavailable</html>");
        forEachScreen(type -> {
            // Captured first so that a toast left by an earlier screen cannot satisfy the wait.
            final Toast before = ShadowToast.getLatestToast();
            final ListActivity list = Robolectric.buildActivity(type).setup().get();
            waitFor(5000, () -> ShadowToast.getLatestToast() != before
                    && "Could not reach the server.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, list.getListView().getFooterViewsCount());
        });
    }

    @Test
    public void aRowThatCannotBeReadLeavesTheRestOfItsPage() throws Exception {
        final AtomicInteger lastPages = new AtomicInteger();
        serve(p -> {
            // Only page 1 carries rows. Any later page says "no more" and bumps lastPages, which
            // tells the wait that the list has asked past page 1.
            if (!"1".equals(p.get("PAGE"))) {
                lastPages.incrementAndGet();
                return "{\"response\":\"no more\"}";
            }
            // Rows 1 and 3 are readable. Row 2 has empty dates and no rot_no, so the expected
            // count is 3 minus 1, which is 2.
            return page(row(1, true), row(2, false), row(3, true));
        });
        forEachScreen(type -> {
            // Counters are shared across screens, so each screen compares against its own starting
            // value.
            int before = lastPages.get();
            final ListActivity list = Robolectric.buildActivity(type).setup().get();
            waitFor(5000, () -> list.getListAdapter() != null && lastPages.get() > before);
            // A pause of 300 comes before counting, after the last reply has been seen.
            CustomerScreensTest.settle(300);
            assertEquals(2, list.getListAdapter().getCount());
        });
    }

    @Test
    public void aPageOfAnEarlierLoadIsNotAddedToTheScreensNewList() throws Exception {
        final AtomicInteger secondPages = new AtomicInteger();
        // A one-slot array lets the lambda reach a latch that is replaced for each screen.
        final CountDownLatch[] held = new CountDownLatch[1];
        serve(p -> {
            if ("1".equals(p.get("PAGE"))) {
                return page(row(1, true));
            }
            if (secondPages.incrementAndGet() == 1) { // the first load's next page comes back late
                hold(held[0]);
                return page(row(2, true));
            }
            return "{\"response\":\"no more\"}";
        });
        forEachScreen(type -> {
            // Reset so that the first later-page request of this screen is the one held.
            secondPages.set(0);
            held[0] = new CountDownLatch(1);
            try {
                ActivityController<? extends ListActivity> c = Robolectric.buildActivity(type).setup();
                final ListActivity list = c.get();
                // At this point the held request for page 2 has begun and has not answered.
                waitFor(5000, () -> secondPages.get() == 1);
                // back from the details screen: the list starts over while that page is on its way
                final ListAdapter before = list.getListAdapter();
                // Pausing and resuming makes the list start over, and the wait below sees it take
                // a new adapter.
                c.pause().resume();
                waitFor(5000, () -> list.getListAdapter() != before);
                // Releases the late reply, which carries row 2 for the old load.
                held[0].countDown();
                // The second count is the new load's own page 2, answered "no more".
                waitFor(5000, () -> secondPages.get() >= 2);
                CustomerScreensTest.settle(500);
                // Only row 1 of the new load is allowed; if the late row 2 had been appended, the
                // count would be 2.
                assertEquals(1, list.getListAdapter().getCount());
            } finally {
                // Counting down a latch already at zero has no effect, so this is harmless after
                // the release above.
                held[0].countDown();
            }
        });
    }

    @Test
    public void aRowTappedWhileTheListReloadsOpensThatRow() throws Exception {
        final AtomicInteger firstPages = new AtomicInteger();
        final AtomicInteger lastPages = new AtomicInteger();
        final CountDownLatch[] held = new CountDownLatch[1];
        serve(p -> {
            if (!"1".equals(p.get("PAGE"))) {
                lastPages.incrementAndGet();
                return "{\"response\":\"no more\"}";
            }
            if (firstPages.incrementAndGet() == 2) { // the reload on return is on its way
                hold(held[0]);
            }
            return page(row(1, true));
        });
        forEachScreen(type -> {
            firstPages.set(0);
            held[0] = new CountDownLatch(1);
            // Cleared so that a value stored while checking an earlier screen cannot pass the
            // assertion.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("bj_ii").commit();
            try {
                int before = lastPages.get();
                ActivityController<? extends ListActivity> c = Robolectric.buildActivity(type).setup();
                final ListActivity list = c.get();
                waitFor(5000, () -> list.getListAdapter() != null && lastPages.get() > before);
                CustomerScreensTest.settle(300);
                // Starts the reload; its page-1 request is the second one, and it is held.
                c.pause().resume();
                // The reload is now in flight while the list still shows the first load's row.
                waitFor(5000, () -> firstPages.get() == 2);
                ListView lv = list.getListView();
                // Taps position 0 using the view the adapter builds for it.
                lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
                // The tap must store "1" under bj_ii; "" is what is read back when nothing was
                // stored.
                assertEquals("1", PreferenceManager.getDefaultSharedPreferences(list).getString("bj_ii", ""));
            } finally {
                held[0].countDown();
            }
        });
    }

    @Test
    public void theLoadingRowIsOneRowThatATapDoesNotOpen() throws Exception {
        final AtomicInteger secondPages = new AtomicInteger();
        final CountDownLatch[] held = new CountDownLatch[1];
        serve(p -> {
            if ("1".equals(p.get("PAGE"))) {
                return page(row(1, true));
            }
            // Every request past page 1 is held, so the loading row stays on screen while the test
            // looks.
            secondPages.incrementAndGet();
            hold(held[0]); // still on its way while the test looks
            return "{\"response\":\"no more\"}";
        });
        forEachScreen(type -> {
            int before = secondPages.get();
            held[0] = new CountDownLatch(1);
            try {
                final ListActivity list = Robolectric.buildActivity(type).setup().get();
                // One row shown and a later page already requested means the footer should be
                // present.
                waitFor(5000, () -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1
                        && secondPages.get() > before);
                CustomerScreensTest.settle(200);
                ListView lv = list.getListView();
                // Two taps on sort must still leave exactly one loading row, not zero and not a
                // second one.
                list.findViewById(R.id.sort).performClick();
                list.findViewById(R.id.sort).performClick();
                assertEquals(1, lv.getFooterViewsCount());
                // The count is 2: one data row plus the footer.
                assertEquals(2, lv.getCount());
                // Position 1 is the footer, and it must not be enabled for taps.
                assertFalse(lv.getAdapter().isEnabled(1));
            } finally {
                held[0].countDown();
            }
        });
    }

    @Test
    public void aLongPressOnEveryListStartsSelection() throws Exception {
        // One readable row on page 1, and "no more" after it.
        serve(p -> "1".equals(p.get("PAGE")) ? page(row(1, true)) : "{\"response\":\"no more\"}");
        forEachScreen(type -> {
            if (type == MY_SHIPMENTS_EXPORT_U.class || type == MY_SHIPMENTS_IMPORT_U.class) {
                return; // jobs, not containers: no update of ticked rows
            }
            final ListActivity list = Robolectric.buildActivity(type).setup().get();
            waitFor(5000, () -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
            ListView lv = list.getListView();
            assertTrue("no long-press", lv.getOnItemLongClickListener() != null);
            // Calls the listener directly on position 0 with the view the adapter builds.
            lv.getOnItemLongClickListener().onItemLongClick(lv, list.getListAdapter().getView(0, null, lv), 0, 0);
            assertEquals(View.VISIBLE, list.findViewById(R.id.update).getVisibility());
        });
    }

    @Test
    public void aSearchLeavesOutARowThatCannotBeReadAndSaysWhenItsReplyCannotBe() throws Exception {
        // script is used directly, so every request gets this reply. DATA "down" gets HTML, and
        // anything else gets three rows, one of them unreadable.
        script(p -> "down".equals(p.get("DATA")) ? "<html>Service Unavailable</html>"
                : page(row(1, true), row(2, false), row(3, true)));
        // The two search screens are not in SCREENS and are checked here one after the other.
        for (Class<? extends ListActivity> type : Arrays.asList(Search_Results_U.class, Search_Results.class)) {
            final ListActivity search = Robolectric.buildActivity(type).setup().get();
            ((EditText) search.findViewById(R.id.searchText)).setText("boxu");
            search.findViewById(R.id.searchBtn).performClick();
            waitFor(5000, () -> search.getListAdapter() != null);
            // Rows 1 and 3 survive. The message carries the class name so a failure shows which
            // search screen it was.
            assertEquals(type.getSimpleName(), 2, search.getListAdapter().getCount());

            // Captured so that only a toast raised by the "down" search counts.
            final Toast before = ShadowToast.getLatestToast();
            ((EditText) search.findViewById(R.id.searchText)).setText("down");
            search.findViewById(R.id.searchBtn).performClick();
            waitFor(5000, () -> ShadowToast.getLatestToast() != before
                    && "Could not reach the server.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    // ------------------------------------------------------------------ helpers

    interface ScreenCheck {
        /**
         * May throw anything; forEachScreen catches it per screen.
         */
        void check(Class<? extends ListActivity> type) throws Exception;
    }

    /** Runs the check on every list and fails with the names of those that fail it. */
    private static void forEachScreen(ScreenCheck check) {
        // One entry per failing screen, holding its simple name and the exception text.
        List<String> failed = new ArrayList<String>();
        for (Class<? extends ListActivity> type : SCREENS) {
            try {
                check.check(type);
            } catch (Throwable e) {
                failed.add(type.getSimpleName() + ": " + e);
            }
        }
        // Comparing against an empty list makes the failure message list every failing screen at
        // once.
        assertEquals(new ArrayList<String>(), failed);
    }

    /** Answers the lists' page requests with reply, and the rest (total volume) with a total. */
    private void serve(final Function<Map<String, String>, String> reply) throws Exception {
        // Only requests with a PAGE key reach reply; any other request gets a total of 0.
        script(p -> p.containsKey("PAGE") ? reply.apply(p) : "{\"response\":\"Total Volume: 0\"}");
    }

    static String page(JSONObject... rows) {
        try {
            // Each page reports success, vol "1" and the given rows in order as its data array.
            return new JSONObject().put("response", "success").put("vol", "1").put("data", new JSONArray(Arrays.asList(rows))).toString();
        } catch (Exception e) {
            // put declares the checked JSONException, so it is rethrown unchecked for use inside
            // lambdas.
            throw new RuntimeException(e);
        }
    }

    /** A row with every field that a list reads, dated now; or, if it can't be read, with no dates and no rotation. */
    static JSONObject row(int n, boolean readable) {
        // A single Date is used, so every date field and eta in the row hold the same instant.
        Date now = new Date();
        // Unreadable rows get an empty string instead of a formatted time.
        String date = readable ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) : "";
        // eta uses a different pattern, day/month/two-digit year with hours and minutes, from the
        // other date fields.
        String eta = readable ? new SimpleDateFormat("dd/M/yy HH:mm").format(now) : "";
        JSONObject r = new JSONObject();
        try {
            // Eight date fields all get the same value.
            for (String k : new String[]{"eta_date", "last_day", "closing_time", "rfd", "rfc", "date_delivered",
                    "date_collected", "yard_in"}) {
                r.put(k, date);
            }
            // Pairs laid out as key followed by value. For n = 2 this gives id "2", jc_id "102",
            // container_id "5102" and container_name ending in "1000002".
            String[] kv = {"id", "" + n, "job_no", "VX-E-00" + n, "job_type", "EXPORT", "jc_id", "" + (100 + n),
                "container_id", "" + (5100 + n), "container_name", "BOXU100000" + n, "code", "20GP",
                "container_type", "GP", "container_status", "TO COL", "customer_name", "Acme Exports",
                "bkg_no", "BKG00" + n, "rot_no", "R00" + n, "vol", "1", "pol_code", "MYPKG", "pod_code", "SGSIN",
                "vessel_name", "MV Kelana Star", "eta", eta, "days", "1", "haulier", "KL Trans",
                "container_remark", "", "job_status", "OPEN"};
            // Steps by two, reading the key at k and its value at k + 1, so the array length must
            // stay even.
            for (int k = 0; k < kv.length; k += 2) {
                r.put(kv[k], kv[k + 1]);
            }
            if (!readable) {
                // Beyond its empty dates, an unreadable row has no rot_no key at all, not even an
                // empty one.
                r.remove("rot_no");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return r;
    }
}
