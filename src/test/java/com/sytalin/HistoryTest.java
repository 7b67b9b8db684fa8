/*
 * Walks the history screens of both layouts against the demo account's readings: Gen goes from a
 * year list to a month list, and St goes from a month grid, then each opens a reading's result and
 * its five-page ECG detail. The other tests check the home summary, the risk index screen, and
 * failure notices for odd replies or a stopped server. They also check that a reply arriving after
 * its list has closed shows nothing. oneQueue counts live Volley NetworkDispatcher threads to see
 * that repeated taps reuse one request queue and that the queue ends with its screen.
 */
package com.sytalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.sytalin.Streamline.BpResult;
import com.sytalin.Streamline.Hislist;
import com.sytalin.Streamline.HomeActivity;
import com.sytalin.Streamline.Item;
import com.sytalin.Streamline.RiskDetail_v2;
import com.sytalin.Streamline.SelectMonth;
import com.sytalin.Streamline.risk_description;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends Cloud {
    /**
     * The check returns the list only once its adapter has at least one row and null before that.
     * Callers use Cloud.await's result as the filled ListView.
     */
    static ListView filled(final Activity screen, final int id) throws Exception {
        return Cloud.await(new Callable<ListView>() {
            public ListView call() {
                ListView list = (ListView) screen.findViewById(id);
                return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
            }
        });
    }

    /** The demo account's reading of March 2026: its row, then the five ECG pages; gives the result screen. */
    static Activity rowThenDetail(Activity months, int list, int detail) throws Exception {
        Activity readings = Cloud.next(months);
        ListView rows = filled(readings, list);
        // The first row must be the 12 March 2026 reading; clicking it opens the result screen,
        // whose detail button leads to RiskDetail_v2.
        assertEquals("2026-03-12 19:40:00", ((Item) rows.getAdapter().getItem(0)).getDatetime());
        shadowOf(rows).performItemClick(0);
        Activity result = Cloud.next(readings);
        result.findViewById(detail).performClick();
        RiskDetail_v2 ecg = Cloud.next(result);
        // The ECG detail must show exactly five pages.
        assertEquals(5, ((ViewPager) ecg.findViewById(R.id.viewpager)).getAdapter().getCount());
        return result;
    }

    @Test
    public void genHistoryListsYearsMonthsReadingsAndEcg() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        tabs.Set_Tab(3);
        ListView years = filled(tabs, R.id.his_list);
        // Years are listed with 2026 before 2025.
        assertEquals("2026", years.getAdapter().getItem(0));
        assertEquals("2025", years.getAdapter().getItem(1));
        shadowOf(years).performItemClick(0);
        Gen_SelectMonth months = Cloud.next(tabs);
        // The first month has no reading and gives the no_repord notice. Position 2 leads to the
        // reading that rowThenDetail expects.
        shadowOf((ListView) months.findViewById(R.id.month_list)).performItemClick(0);
        assertEquals(months.getString(R.string.no_repord), Cloud.dialog());
        shadowOf((ListView) months.findViewById(R.id.month_list)).performItemClick(2);
        rowThenDetail(months, R.id.gen_list, R.id.btnDetl);
    }

    @Test
    public void stHistoryFromHomeListsMonthsReadingsDescriptionAndEcg() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        home.findViewById(R.id.btnHis).performClick();
        SelectMonth months = Cloud.next(home);
        // The month screen opens on the current year, so btnLeft is pressed once for each year
        // after 2026; in 2028 that means two presses, and in 2026 none.
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year > 2026; year--)
            months.findViewById(R.id.btnLeft).performClick();
        months.findViewById(R.id.btnJan).performClick();
        assertEquals(months.getString(R.string.no_repord), Cloud.dialog());
        months.findViewById(R.id.btnMar).performClick();
        BpResult result = (BpResult) rowThenDetail(months, R.id.item_list, R.id.detail);
        // The description menu item must open risk_description.
        result.onOptionsItemSelected(new RoboMenuItem(R.id.menu_description));
        assertTrue(Cloud.next(result) instanceof risk_description);
    }

    @Test
    public void homeShowsTheLatestReadingAndItsRiskImage() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        assertTrue(Cloud.text(home, R.id.reportTime).endsWith("2026-03-12"));
        assertEquals("88", Cloud.text(home, R.id.hb));
        assertEquals("145/92", Cloud.text(home, R.id.bp));
        // The risk image must be built from the s5 drawable resource.
        assertEquals(R.drawable.s5, shadowOf(((ImageView) home.findViewById(R.id.reportRisk)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void riskIndexShowsTheReadingsRiskItems() throws Exception {
        // MainActivity is launched first, as in the other tests that open a later screen directly.
        Cloud.launch(MainActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskIndex.class);
        intent.putExtra("Title", "2026-03-12");
        // RiskIndex takes id and score as strings. Cloud.next of the launched RiskIndex gives the
        // Information screen with the title passed in.
        intent.putExtra("id", "2");
        intent.putExtra("score", "220");
        Information info = Cloud.next(Cloud.launch(intent));
        assertEquals("2026-03-12", Cloud.text(info, R.id.myTitle));
        String result = Cloud.text(info, R.id.txtProResult);
        assertTrue(result, result.contains(info.getString(R.string.pro_result_5)) && result.contains(info.getString(R.string.pro_4))
                && result.contains(info.getString(R.string.pro_9)));
        // An id of 99 makes the same intent end in the alert_server_failed notice.
        intent.putExtra("id", "99");
        Cloud.launch(intent);
        assertEquals(info.getString(R.string.alert_server_failed), Cloud.dialog());
    }

    /**
     * Counts every live NetworkDispatcher thread in the process, not only this screen's.
     */
    static int dispatchers() {
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof NetworkDispatcher && thread.isAlive())
                alive++;
        return alive;
    }

    /** Taps that post requests again and again keep one queue of four dispatchers, which ends with the screen. */
    static void oneQueue(Activity screen, Runnable tap) throws Exception {
        // The count before the taps is the baseline. Three taps, each followed by its dialog, may
        // add at most four dispatchers, the size of one default Volley queue, and closing the
        // screen must bring the count back to the baseline.
        final int before = dispatchers();
        for (int i = 0; i < 3; i++) {
            tap.run();
            Cloud.dialog();
        }
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return dispatchers() - before <= 4;
            }
        });
        Cloud.close(screen);
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return dispatchers() == before;
            }
        });
    }

    @Test
    public void repeatedTapsKeepOneRequestQueueThatEndsWithTheScreen() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        tabs.Set_Tab(3);
        shadowOf(filled(tabs, R.id.his_list)).performItemClick(0);
        final Gen_SelectMonth months = Cloud.next(tabs);
        oneQueue(months, new Runnable() {
            public void run() {
                shadowOf((ListView) months.findViewById(R.id.month_list)).performItemClick(0);
            }
        });
        HomeActivity home = Cloud.signIn("St");
        // The reply is set before the St history taps so each one ends in a dialog; the second
        // argument is the delay, which is 1000 in the late-reply test.
        Cloud.answer("{\"Status\":\"0xFF59\"}", 0);
        oneQueue(home, Cloud.click(home, R.id.btnHis));
    }

    @Test
    public void stMalformedRepliesShowTheFailureNotice() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        home.findViewById(R.id.btnHis).performClick();
        SelectMonth months = Cloud.next(home);
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year > 2026; year--)
            months.findViewById(R.id.btnLeft).performClick();
        months.findViewById(R.id.btnMar).performClick();
        Activity readings = Cloud.next(months);
        shadowOf(filled(readings, R.id.item_list)).performItemClick(0);
        Activity result = Cloud.next(readings);
        // This reply's ecg field is a string holding an empty array; opening the detail with it
        // must show the upload-failed notice.
        Cloud.answer("{\"Status\":\"0xFF18\",\"data\":{\"ecg\":\"[]\"}}", 0);
        result.findViewById(R.id.detail).performClick();
        String failed = home.getString(R.string.alert_upload_failed_msg);
        assertEquals(failed, Cloud.dialog());
        // With the server stopped and an empty JSON object as the reply, both the history button
        // and a directly launched Hislist must show the same notice.
        Cloud.server.stop();
        Cloud.answer("{}", 0);
        home.findViewById(R.id.btnHis).performClick();
        assertEquals(failed, Cloud.dialog());
        Cloud.launch(Hislist.class);
        assertEquals(failed, Cloud.dialog());
    }

    @Test
    public void genMalformedRepliesShowTheFailureNotice() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        tabs.Set_Tab(3);
        shadowOf(filled(tabs, R.id.his_list)).performItemClick(0);
        Gen_SelectMonth months = Cloud.next(tabs);
        shadowOf((ListView) months.findViewById(R.id.month_list)).performItemClick(2);
        Activity readings = Cloud.next(months);
        shadowOf(filled(readings, R.id.gen_list)).performItemClick(0);
        Activity result = Cloud.next(readings);
        Cloud.answer("{\"Status\":\"0xFF18\",\"data\":{\"ecg\":\"[]\"}}", 0);
        result.findViewById(R.id.btnDetl).performClick();
        String failed = tabs.getString(R.string.alert_upload_failed_msg);
        assertEquals(failed, Cloud.dialog());
        Cloud.server.stop();
        Cloud.answer("{}", 0);
        shadowOf((ListView) months.findViewById(R.id.month_list)).performItemClick(2);
        assertEquals(failed, Cloud.dialog());
        // Reopening the tabs on tab 3 reloads the year list, which must fail the same way.
        Cloud.launch(MainTabActivity.class).Set_Tab(3);
        assertEquals(failed, Cloud.dialog());
    }

    @Test
    public void aReplyThatComesAfterTheListIsClosedShowsNothing() throws Exception {
        Cloud.launch(MainActivity.class);
        // The reply is delayed 1000 ms, and the list is closed at once.
        Cloud.answer("{\"Status\":\"0xFF28\"}", 1000);
        Cloud.close(Cloud.launch(Gen_Hislist.class));
        // The 2000 ms sleep lets the reply arrive; idling the main looper then runs anything it
        // posted, and still no AlertDialog may appear.
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }
}
