/*
 * Checks the volunteer dashboard's month buttons and its allotted packages per month. It also
 * checks marking a package delivered through a date picker, the packages screen opened from the
 * menu, and parsePackageRows on its own. Replies come in while waitFor runs the looper, so the
 * tests count log lines that begin with Urls.NEW_ALLOTTED_PACKAGES. They wait until that count and
 * the laid-out rows match. Month labels are computed from the current month, so the expectations
 * move with the clock.
 */
package com.dalviria.swcindore.vol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalviria.swcindore.R;
import com.dalviria.swcindore.ReceiverDetailActivity;
import com.dalviria.swcindore.ServerTestBase;
import com.dalviria.swcindore.Urls;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class VolenteerDashboardActivityTest extends ServerTestBase {

    /**
     * US English keeps month names matching the app's labels whatever the machine's locale; 0 is
     * this month, 1 the month before.
     */
    private static String monthsAgo(int months) {
        return YearMonth.now().minusMonths(months).format(DateTimeFormatter.ofPattern("MMMM-yyyy", Locale.US));
    }

    /**
     * ShadowLog keeps every log call of the test. Each message starting with the allotted-packages
     * address is taken as one answered request.
     */
    private static long allottedReplies() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith(Urls.NEW_ALLOTTED_PACKAGES)).count();
    }

    private static String cell(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The dashboard once both of its first requests are answered. */
    private static VolenteerDashboardActivity dashboard() {
        // The volunteer is signed in before setup. The helper waits for two laid-out rows, not
        // only two replies, so cell reads find their rows.
        signIn(VOLUNTEER);
        VolenteerDashboardActivity dashboard = Robolectric.setupActivity(VolenteerDashboardActivity.class);
        RecyclerView list = dashboard.findViewById(R.id.act_alloted_packages_rv);
        waitFor(() -> allottedReplies() == 2 && list.getChildCount() == 2);
        return dashboard;
    }

    @Test
    public void showsThisMonthsAllotmentsAndSwitchesMonth() {
        VolenteerDashboardActivity dashboard = dashboard();
        Button first = dashboard.findViewById(R.id.month_btn_1);
        // Button order is last month, two months back, then this month.
        assertEquals(monthsAgo(1), first.getText().toString());
        assertEquals(monthsAgo(2), ((Button) dashboard.findViewById(R.id.month_btn_2)).getText().toString());
        assertEquals(monthsAgo(0), ((Button) dashboard.findViewById(R.id.month_btn_3)).getText().toString());
        RecyclerView list = dashboard.findViewById(R.id.act_alloted_packages_rv);
        assertEquals("Sunita Devi", cell(list, 0, R.id.adp_alloted_pack_receiver));
        assertEquals("NOT DELIVERED", cell(list, 0, R.id.adp_alloted_pack_status));
        // Row 0, not delivered, shows the flipper's first child, and row 1 shows its second.
        assertEquals(0, ((ViewFlipper) list.getChildAt(0).findViewById(R.id.adp_alloted_pack_vf)).getDisplayedChild());
        assertEquals(1, ((ViewFlipper) list.getChildAt(1).findViewById(R.id.adp_alloted_pack_vf)).getDisplayedChild());

        list.getChildAt(0).findViewById(R.id.adp_alloted_pack_receiver).performClick();
        Intent receiver = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ReceiverDetailActivity.class.getName(), receiver.getComponent().getClassName());
        assertEquals("17", receiver.getStringExtra("id"));

        // The pressed button is disabled at once, before its reply. The list then holds one
        // delivered row for last month.
        first.performClick();
        assertFalse(first.isEnabled());
        waitFor(() -> allottedReplies() == 3 && list.getChildCount() == 1);
        assertEquals(monthsAgo(1), cell(list, 0, R.id.adp_alloted_pack_month));
        assertEquals("DELIVERED", cell(list, 0, R.id.adp_alloted_pack_status));

        Button second = dashboard.findViewById(R.id.month_btn_2);
        Button third = dashboard.findViewById(R.id.month_btn_3);
        // After each pair of clicks, the two buttons other than the last pressed must be enabled.
        // The wait for seven replies counts 2 at start, 1 from the first switch and 4 from these
        // clicks. It ends the test only once all have been answered.
        third.performClick();
        first.performClick();
        assertTrue(second.isEnabled() && third.isEnabled());
        third.performClick();
        second.performClick();
        assertTrue(first.isEnabled() && third.isEnabled());
        waitFor(() -> allottedReplies() == 7);
    }

    @Test
    public void pickedDayMarksTheRowDelivered() {
        VolenteerDashboardActivity dashboard = dashboard();
        RecyclerView list = dashboard.findViewById(R.id.act_alloted_packages_rv);
        // The image opens a DatePickerDialog under the tag "Datepickerdialog", and OK is pressed
        // on its starting date.
        list.getChildAt(0).findViewById(R.id.adp_alloted_pack_iv).performClick();
        waitFor(() -> dashboard.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) dashboard.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitFor(() -> cell(list, 0, R.id.adp_alloted_pack_status).equals("DELIVERED"));
        // Only the picked row changes; row 1 stays not delivered.
        assertEquals("NOT DELIVERED", cell(list, 1, R.id.adp_alloted_pack_status));

        list.getChildAt(0).findViewById(R.id.adp_alloted_pack_iv).performClick();
        // idle() runs all pending looper work, so a picker shown by a posted transaction would
        // already be found. None may open for a delivered row.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dashboard.getFragmentManager().findFragmentByTag("Datepickerdialog"));
    }

    @Test
    public void menuShowsTheVolunteersPackages() {
        VolenteerDashboardActivity dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.action_packages);
        // The packages list exists only after the menu item is handled, so the wait first checks
        // that it is found at all.
        waitFor(() -> dashboard.findViewById(R.id.act_packages_rv) != null
                && ((RecyclerView) dashboard.findViewById(R.id.act_packages_rv)).getChildCount() == 2);
        RecyclerView list = dashboard.findViewById(R.id.act_packages_rv);
        assertEquals("Family ration kit", cell(list, 0, R.id.adp_pack_name));
        assertEquals("5", cell(list, 0, R.id.adp_pack_kits));
        assertEquals("1200", cell(list, 0, R.id.adp_pack_totprice));
        assertEquals("4", cell(list, 0, R.id.adp_pack_stock));
        // A package the volunteer holds none of shows stock "0".
        assertEquals("0", cell(list, 1, R.id.adp_pack_stock));
    }

    @Test
    public void parsePackageRowsJoinsEveryGroupAndSwallowsANonObject() {
        // Made with new and never attached, so parsePackageRows needs no lifecycle.
        AllotedPackageActivity fragment = new AllotedPackageActivity();
        List<?> rows = fragment.parsePackageRows("{\"a\":{\"rows\":[{\"sno\":\"1\"}]},"
                + "\"b\":{\"rows\":[{\"sno\":\"2\"},{\"sno\":\"3\"}]}}");
        // Rows of every group are joined: 1 from "a" plus 2 from "b" makes 3. A top-level array is
        // not an object and gives an empty list, not an exception.
        assertEquals(3, rows.size());
        assertEquals(0, fragment.parsePackageRows("[]").size());
    }
}
