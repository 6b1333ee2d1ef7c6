/*
 * Shows the signed-in donor's donations as a one-column list. onCreateView reads the saved user
 * data with Gson, attaches DonationAdapter to the RecyclerView, queues a Volley GET for that
 * donor's donations and shows a progress dialog that cannot be cancelled. On success the response
 * callback replaces donationList with the parsed array, numbers each entry from 1, attaches a
 * fresh adapter and dismisses the dialog. A false status, a JSONException and a network error each
 * also dismiss it. The adapter reads donationList directly, so that field is the state shared
 * between the fetch and the rows.
 */
package com.dalviria.swcindore.don;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalviria.swcindore.AppController;
import com.dalviria.swcindore.AppVariables;
import com.dalviria.swcindore.MyRequest;
import com.dalviria.swcindore.R;
import com.dalviria.swcindore.ReceiverDetailActivity;
import com.dalviria.swcindore.Test;
import com.dalviria.swcindore.Urls;
import com.dalviria.swcindore.bean.DonationDTO;
import com.dalviria.swcindore.bean.UserDataDTO;
import com.dalviria.swcindore.data.SavedData;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDonationActivity extends Fragment {
    private RecyclerView recyclerView;
    DonationAdapter donationAdapter;
    /**
     * Holds the last parsed response array; starts empty so nothing reads a null array before the
     * first fetch.
     */
    private DonationDTO[] donationDTOs = new DonationDTO[0];
    ProgressDialog progressDialog;

    /**
     * Running counter used only to build serial numbers during a fetch.
     */
    int count=0;
    private UserDataDTO userDataDTO;
    /**
     * The adapter reads this list directly. It starts empty, so the first layout shows zero rows.
     * After a fetch it is a fixed-size Arrays.asList view over donationDTOs, so setting a serial
     * number on an element changes the same object held in the array.
     */
    List<DonationDTO> donationList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_my_donations, container, false);

        // The donor id sent to the server comes from this saved JSON, so the saved user data must
        // be present when the view is created.
        userDataDTO = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);
        recyclerView = v.findViewById(R.id.act_my_donation_rv);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid lay rows out as a single vertical column.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gm);
        donationAdapter = new DonationAdapter();
        recyclerView.setAdapter(donationAdapter);
        // Passing -1 for offset and limit leaves both keys out of the request parameters, as
        // fetchMyDonationParams shows.
        fetchMyDonations(userDataDTO.getMyID(), -1, -1);
        // Volley delivers callbacks on the main thread after this method returns, so the dialog
        // already exists when any callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // At this point the list is still empty; the rows appear through the response callback.
        donationAdapter.notifyDataSetChanged();


        return v;
    }

    /**
     * Caches the seven text views of one row so binding does not look them up again.
     */
    public static class DonationViewHolder extends RecyclerView.ViewHolder {

        protected TextView package_amount,package_remaining,package_paid,package_balance,pack_name,receiver,snotv;

        public DonationViewHolder(View v) {
            super(v);
            package_amount = v.findViewById(R.id.adp_donation_package_amount);
            package_remaining = v.findViewById(R.id.adp_donation_remain_amount);
            package_paid = v.findViewById(R.id.adp_donation_package_paid);
            package_balance = v.findViewById(R.id.adp_donation_balance);
            pack_name = v.findViewById(R.id.adp_donation_package);
            receiver = v.findViewById(R.id.adp_donation_receiver);
            snotv= v.findViewById(R.id.adp_donation_sno);
        }
    }

    class DonationAdapter extends RecyclerView.Adapter<DonationViewHolder> {

        @Override
        public int getItemCount() {
            return donationList.size();
        }

        @Override
        public void onBindViewHolder(DonationViewHolder favViewHolder, final int position) {
            // position is captured as final and is read again inside the click listeners. Amounts
            // are shown with an "Rs. " prefix.
            favViewHolder.package_amount.setText("Rs. " + donationList.get(position).getAmount());

            float remainingAmount = donationList.get(position).getRemaining_amount();

            favViewHolder.package_remaining.setText("Rs. "+remainingAmount);
            favViewHolder.package_paid.setText("Rs. " + donationList.get(position).getPaid_amount());
            favViewHolder.package_balance.setText("Rs. " + donationList.get(position).getBalance_amount());
            favViewHolder.pack_name.setText(donationList.get(position).getPackage_name());
            favViewHolder.receiver.setText(donationList.get(position).getReceiver_name());
            // The serial number was assigned as a string during the fetch, counting from 1.
            favViewHolder.snotv.setText(donationList.get(position).getSno());

            // No receiver yet: mark the donation as not allotted
            if (donationList.get(position).getReceiver_name()==null){
                favViewHolder.receiver.setText("NOT ALLOTED");
                favViewHolder.receiver.setTextColor(Color.RED);
                // The listener is cleared so that a holder recycled from an allotted row no longer
                // opens the receiver screen.
                favViewHolder.receiver.setOnClickListener(null);
            }else{

                // A recycled holder may come from an unallotted row, so the colour is reset here.
                favViewHolder.receiver.setTextColor(Color.BLACK);
                favViewHolder.receiver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in=new Intent(getActivity(), ReceiverDetailActivity.class);
                        // The receiver screen gets the receiver id and vol set to false.
                        in.putExtra("id",donationList.get(position).getReceiver_id() );
                        in.putExtra("vol",false );
                        startActivity(in);
                    }
                });
            }

            // A tap on the remaining amount opens the donation detail only when a receiver is
            // assigned; otherwise a short snackbar says no detail is available.
            favViewHolder.package_remaining.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (donationList.get(position).getReceiver_name() != null) {
                        Intent in = new Intent(getActivity(), DonationDetailActivity.class);
                        in.putExtra("donation_myID", donationList.get(position).getDonation_myID());
                        startActivity(in);
                    }else{
                        SnackbarManager.show(
                                Snackbar.with(getActivity())
                                        .text("Detail not available".toUpperCase())
                                        .actionLabel("OK")
                                        .actionColorResource(R.color.green_3)
                                        .swipeToDismiss(true)
                                        .dismissOnActionClicked(true)
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
                    }
                }
            });

        }

        @Override
        public DonationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adp_donation_list, viewGroup, false);

            return new DonationViewHolder(itemView);
        }
    }

    /**
     * donor_myID goes both into the URL query and into the parameter map. The response must carry
     * a boolean status and, under response, a results value that Gson parses into DonationDTO[].
     */
    public void fetchMyDonations(final String donor_myID, final int offset, final int limit) {
        MyRequest fetchMyDonationsRequest = new MyRequest(Request.Method.GET, Urls.GET_MY_DONATIONS+"?donor_myID=" + donor_myID, fetchMyDonationParams(donor_myID, offset, limit), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Test.err(getClass().getName(), Urls.GET_MY_DONATIONS+" " + response.toString());
                    if (response.getBoolean("status")) {
                        donationDTOs = new Gson().fromJson(response.getJSONObject("response").getString("results"), DonationDTO[].class);
                        // With three results the loop gives serial numbers "1", "2" and "3".
                        // Because count is reset just before it, a second fetch starts again at 1.
                        donationList = Arrays.asList(donationDTOs);
                        // Serial numbers start at 1 on every successful fetch.
                        count = 0;
                        for (int i=0;i<=donationDTOs.length-1;i++) {
                            count = count + 1;
                            donationList.get(i).setSno("" + count);
                            Log.e("name+count",""+i);
                            Log.e("count",""+count);
                        }
                        // A new adapter is attached instead of calling notify, so the RecyclerView
                        // rebinds every row against the replaced list.
                        donationAdapter = new DonationAdapter();
                        recyclerView.setAdapter(donationAdapter);
                        progressDialog.dismiss();
                    }else {
                        // On a false status the list keeps its earlier contents and only a toast
                        // is shown.
                        progressDialog.dismiss();
                        Toast.makeText(MyDonationActivity.this.getActivity(),"No donations found.",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Test.err(getClass().getName(), e.toString());
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() { //Create an error listener
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Test.err(getClass().getName(), error.toString());
            }
        });
        // Caching is off, so every fetch goes to the server.
        fetchMyDonationsRequest.setShouldCache(false);
        // The timeout comes from AppVariables, with up to 2 retries and Volley's default backoff
        // multiplier.
        fetchMyDonationsRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchMyDonationsRequest);
    }

    /**
     * A value of -1 means the key is omitted. For example, offset -1 and limit 10 give a map
     * holding donor_myID and limit "10".
     */
    private Map<String, String> fetchMyDonationParams(String donor_myID, int offset, int limit) {
        Map<String, String> params = new HashMap();
        params.put("donor_myID", donor_myID);
        if (offset != -1) {
            params.put("offset", "" + offset);
        }
        if (limit != -1) {
            params.put("limit", "" + limit);
        }
        Test.print_params(getClass().getName(), params);
        return params;
    }

    /**
     * Starts from package_price and subtracts the price of every result whose status is "2". For
     * example, price 1000 with results (status 2, price 300), (status 1, price 200) and (status 2,
     * price 100) returns 600. Prices that are not integers throw NumberFormatException, and
     * missing keys throw JSONException.
     */
    public int parse_detail(JSONObject balance_detail) throws NumberFormatException, JSONException {
        int remaining_pack = Integer.parseInt(balance_detail.getString("package_price"));
        JSONArray result = balance_detail.getJSONArray("results");
        for (int i = 0; i < result.length(); i++) {
            JSONObject job = (JSONObject) result.get(i);
            if (job.getString("status").equals("2"))
                remaining_pack -= Integer.parseInt(job.getString("price"));
        }
        return remaining_pack;
    }
}
