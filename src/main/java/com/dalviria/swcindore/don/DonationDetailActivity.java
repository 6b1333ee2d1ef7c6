/*
 * One donation's deliveries, fetched by the "donation_myID" extra: a line per month with its
 * price and whether it was delivered, and the amount that remains as
 * MyDonationActivity.parse_detail computes it.
 */
package com.dalviria.swcindore.don;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalviria.swcindore.AppController;
import com.dalviria.swcindore.MyRequest;
import com.dalviria.swcindore.R;
import com.dalviria.swcindore.Test;
import com.dalviria.swcindore.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationDetailActivity extends AppCompatActivity {
    private ProgressDialog pd;
    /**
     * deliveries receives one text line per month; remaining receives the computed total.
     */
    private TextView deliveries, remaining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_donation_detail);
        // Shown before the request starts; one of the two callbacks dismisses it.
        pd = new ProgressDialog(DonationDetailActivity.this);
        pd.setMessage("Loading");
        pd.setCancelable(false);
        pd.show();
        Toolbar toolbar = findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose android.R.id.home click finishes the screen in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));
        deliveries = findViewById(R.id.act_donation_detail_list);
        remaining = findViewById(R.id.act_donation_detail_remaining);
        // When the extra is missing this passes null, and string concatenation then puts the text
        // "null" into the query.
        fetchDonationDetail(getIntent().getStringExtra("donation_myID"));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void fetchDonationDetail(final String donation_myID) {
        // The id is added to the query string without encoding. This GET has no body, so params is
        // null.
        final String url = Urls.DONATION_DETAIL + "?donation_myID=" + donation_myID;
        MyRequest fetchDetailRequest = new MyRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        try {
                            Test.err(getClass().getName(), url + " " + response.toString());
                            // When status is false nothing is shown and both views keep their
                            // layout text.
                            if (response.getBoolean("status")) {
                                JSONObject detail = response.getJSONObject("response");
                                JSONArray results = detail.getJSONArray("results");
                                StringBuilder lines = new StringBuilder();
                                // Each result becomes one line; for example {month:"M",
                                // price:"500", status:"2"} gives "M   Rs. 500   DELIVERED".
                                // getString also turns a numeric 2 into "2", so both forms count
                                // as delivered, and every other value reads NOT DELIVERED.
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject job = results.getJSONObject(i);
                                    lines.append(job.getString("month")).append("   Rs. ")
                                            .append(job.getString("price")).append("   ")
                                            .append(job.getString("status").equals("2")
                                                    ? "DELIVERED" : "NOT DELIVERED").append("\n");
                                }
                                // trim drops the final newline; an empty results array leaves the
                                // view empty.
                                deliveries.setText(lines.toString().trim());
                                // A bare, unattached instance is created only to call parse_detail
                                // on the "response" object. A NumberFormatException from that call
                                // is caught below together with JSON errors.
                                remaining.setText("Remaining: Rs. "
                                        + new MyDonationActivity().parse_detail(detail));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            // When the error comes from parse_detail, deliveries has already been
                            // filled while remaining stays unset.
                            Test.err(getClass().getName(), e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Network and HTTP failures are only logged, and the screen stays empty.
                Test.err(getClass().getName(), error.toString());
            }
        });
        // With caching off, each opening of the screen fetches fresh data.
        fetchDetailRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(fetchDetailRequest);
    }
}
