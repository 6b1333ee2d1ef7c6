/*
 * Checks the donor's donation list and the donation detail against the data served by the server
 * that ServerTestBase starts for each test. It also checks parse_detail on its own. The list tests
 * wait until the RecyclerView has laid out rows, read cells by row index and follow the screens
 * each cell opens. The last two tests call parse_detail on a MyDonationActivity made with new,
 * using JSON built in place.
 */
package com.dalviria.swcindore.don;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalviria.swcindore.R;
import com.dalviria.swcindore.ReceiverDetailActivity;
import com.dalviria.swcindore.ServerTestBase;
import com.nispok.snackbar.SnackbarManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DonorActivityTest extends ServerTestBase {

    /**
     * Row is a child index, so it reaches only laid-out rows, and callers wait for enough children
     * first.
     */
    private static TextView cell(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void listsTheDonorsNumberedDonations() {
        signIn(DONOR);
        DonorActivity donor = Robolectric.setupActivity(DonorActivity.class);
        RecyclerView list = donor.findViewById(R.id.act_my_donation_rv);
        // Waits for three items and at least two laid-out rows, since rows 0 and 1 are read below.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 1);
        assertEquals("1", cell(list, 0, R.id.adp_donation_sno).getText().toString());
        assertEquals("2", cell(list, 1, R.id.adp_donation_sno).getText().toString());
        assertEquals("Sunita Devi", cell(list, 0, R.id.adp_donation_receiver).getText().toString());
        // The list shows the remaining amount with a decimal part, "Rs. 400.0", unlike the whole
        // rupees on the detail screen.
        assertEquals("Rs. 400.0", cell(list, 0, R.id.adp_donation_remain_amount).getText().toString());
        // Row 1 has no receiver, so it reads "NOT ALLOTED" in red.
        assertEquals("NOT ALLOTED", cell(list, 1, R.id.adp_donation_receiver).getText().toString());
        assertEquals(Color.RED, cell(list, 1, R.id.adp_donation_receiver).getCurrentTextColor());

        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by the click before it.
        cell(list, 0, R.id.adp_donation_receiver).performClick();
        Intent receiver = shadowOf(donor).getNextStartedActivity();
        assertEquals(ReceiverDetailActivity.class.getName(), receiver.getComponent().getClassName());
        assertEquals("17", receiver.getStringExtra("id"));

        cell(list, 0, R.id.adp_donation_remain_amount).performClick();
        Intent detail = shadowOf(donor).getNextStartedActivity();
        assertEquals(DonationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("DN1", detail.getStringExtra("donation_myID"));

        // The amount of a donation without a receiver opens nothing and shows a snackbar instead.
        cell(list, 1, R.id.adp_donation_remain_amount).performClick();
        assertNull(shadowOf(donor).getNextStartedActivity());
        waitFor(() -> SnackbarManager.getCurrentSnackbar() != null);
        assertEquals("DETAIL NOT AVAILABLE", SnackbarManager.getCurrentSnackbar().getText().toString());
    }

    @Test
    public void donorWithoutDonationsIsTold() {
        // DON5 is expected to have no donations. The server then replies with status false, and
        // the app shows its own toast text, not the server's reason.
        signIn("{\"id\":5,\"myID\":\"DON5\",\"role\":4}");
        Robolectric.setupActivity(DonorActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No donations found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailListsDeliveriesAndWhatRemains() {
        // Built from the donation_myID extra alone, without the list or a sign-in.
        DonationDetailActivity detail = Robolectric.buildActivity(DonationDetailActivity.class,
                new Intent().putExtra("donation_myID", "DN1")).setup().get();
        TextView remaining = detail.findViewById(R.id.act_donation_detail_remaining);
        waitFor(() -> remaining.length() > 0);
        assertEquals("Remaining: Rs. 400", remaining.getText().toString());
        // One TextView holds a line per allotment, each ending with price and status.
        String[] lines = ((TextView) detail.findViewById(R.id.act_donation_detail_list)).getText().toString().split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].endsWith("Rs. 400   DELIVERED"));
        assertTrue(lines[2].endsWith("Rs. 400   NOT DELIVERED"));
    }

    @Test
    public void parseDetailSubtractsOnlyDeliveredPricesAndMayGoNegative() throws JSONException {
        // Worked case: the package price is 500 and only the status "2" prices, 300 and 400, are
        // subtracted. That gives 500 - 700 = -200, with no clamp at zero, and the status "1" price
        // of 900 is ignored.
        JSONObject detail = new JSONObject("{\"package_price\":\"500\",\"results\":["
                + "{\"price\":\"300\",\"status\":\"2\"},{\"price\":\"900\",\"status\":\"1\"},"
                + "{\"price\":\"400\",\"status\":\"2\"}]}");
        assertEquals(-200, new MyDonationActivity().parse_detail(detail));
    }

    @Test(expected = NumberFormatException.class)
    public void parseDetailRefusesANonNumericPrice() throws JSONException {
        // The bad price sits on a status "2" row, so it is parsed, and the exception must leave
        // parse_detail.
        new MyDonationActivity().parse_detail(new JSONObject(
                "{\"package_price\":\"500\",\"results\":[{\"price\":\"3oo\",\"status\":\"2\"}]}"));
    }
}
