/*
 * Shows a volunteer's allotted packages for one month at a time and lets the volunteer mark an
 * undelivered package as delivered on a chosen date. onCreateView reads the stored user, queues
 * fetch requests and wires three month buttons, each of which re-fetches with its own label as the
 * month. A successful fetch refills packageRows, relabels the buttons from the server's month list
 * and attaches a fresh adapter. Tapping a not-delivered icon opens a date picker, whose chosen
 * date goes to changePackageStatus; on success that row's status becomes "2" in place. The shared
 * ProgressDialog field pd is dismissed by whichever response handler runs, so it always refers to
 * the most recently shown dialog.
 */
package com.dalviria.swcindore.vol;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.dalviria.swcindore.bean.AllocatePackageDTO;
import com.dalviria.swcindore.bean.AllocatePackageDTONew2;
import com.dalviria.swcindore.bean.PackageResultDTO;
import com.dalviria.swcindore.bean.UserDataDTO;
import com.dalviria.swcindore.data.SavedData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AllotedPackageActivity extends Fragment {

    int count = 0;
    /**
     * Last parsed fetch response; its month list supplies the three button labels, and it is
     * replaced on every successful fetch.
     */
    AllocatePackageDTONew2 allocatePackageDTONew2 = new AllocatePackageDTONew2();
    private int receiver_i = 0;
    private UserDataDTO userData;
    private AllocatePackageDTO[] allocatePackageDTO = new AllocatePackageDTO[0];
    /**
     * The adapter reads this list directly; parsePackageRows swaps in a new list on every
     * response, so the adapter always shows the last parsed month.
     */
    private ArrayList<PackageResultDTO.RowsBean> packageRows = new ArrayList<>();
    /**
     * Reassigned on each month click, so handlers dismiss only the latest dialog, not earlier
     * ones.
     */
    private ProgressDialog pd;
    /**
     * Taken when the view is created and used as the picker's maximum date, so dates after that
     * moment cannot be chosen.
     */
    private Calendar now;
    /**
     * Supplies the picker's initially selected day through the deprecated Date getters.
     */
    private Date today_date;
    private PackagesAdapter fav_adp;
    private String selected_date;
    /**
     * Default locale captured once and used to upper-case the status labels.
     */
    private Locale locale;

    private RecyclerView recList;
    private AppCompatButton monthBtnPreviousFirst, monthButtonPreviousSecond, monthButtonPreviousThird;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        locale = Locale.getDefault();
        View v = inflater.inflate(R.layout.act_alloted_packages, container, false);
        monthBtnPreviousFirst = v.findViewById(R.id.month_btn_1);
        monthButtonPreviousSecond = v.findViewById(R.id.month_btn_2);
        monthButtonPreviousThird = v.findViewById(R.id.month_btn_3);
        now = Calendar.getInstance();
        today_date = new Date(System.currentTimeMillis());
        // Rebuilds the logged-in user from the JSON saved earlier; getMyID() of this object is the
        // volunteer id sent with every request.
        userData = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);

        // Shown before the first fetch and dismissed by the first response or error handler that
        // runs.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading");
        pd.show();

        recList = v.findViewById(R.id.act_alloted_packages_rv);
        recList.setHasFixedSize(true);
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        recList.setLayoutManager(gm);
        recList.setNestedScrollingEnabled(false);
        // The later call overrides the true set above, so the list is treated as changing in size.
        recList.setHasFixedSize(false);

// Getting Date Current======================================
        Calendar calender = new GregorianCalendar();
        // The current date, formatted with the default locale's date style, is sent as
        // selected_month for the first load.
        calender.setTime(new Date());
        DateFormat sdfD = SimpleDateFormat.getDateInstance();
        Log.e("now", sdfD.format(calender.getTime()));

        fetchAllotedPackages2New(userData.getMyID(), sdfD.format(calender.getTime()), -1, -1);

        Log.e("volentiee", userData.getMyID());

        // A second request is queued at once with the first button's text from the layout; both
        // run independently, and whichever success response is handled last decides the rows and
        // labels shown.
        fetchAllotedPackages2New(userData.getMyID(), monthBtnPreviousFirst.getText().toString(), -1, -1);

        // Each month button disables itself, greys its background, re-enables and whitens the
        // other two, shows a new dialog and fetches rows for the month written on it.
        monthBtnPreviousFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the pressed month's button stays disabled until another one is pressed.
                monthBtnPreviousFirst.setEnabled(false);
                monthButtonPreviousSecond.setEnabled(true);
                monthButtonPreviousThird.setEnabled(true);
                monthBtnPreviousFirst.setBackgroundColor(getResources().getColor(R.color.cpb_grey));
                monthButtonPreviousSecond.setBackgroundColor(getResources().getColor(R.color.cpb_white));
                monthButtonPreviousThird.setBackgroundColor(getResources().getColor(R.color.cpb_white));

                Log.e("previousButton", monthBtnPreviousFirst.getText().toString());

                pd = new ProgressDialog(getActivity());
                pd.setMessage("Loading, Data Updated");
                pd.show();
                count = 0;


                fetchAllotedPackages2New(userData.getMyID(), monthBtnPreviousFirst.getText().toString(), -1, -1);




            }
        });

        monthButtonPreviousSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthButtonPreviousSecond.setEnabled(false);
                monthBtnPreviousFirst.setEnabled(true);
                monthButtonPreviousThird.setEnabled(true);

                monthButtonPreviousSecond.setBackgroundColor(getResources().getColor(R.color.cpb_grey));
                monthBtnPreviousFirst.setBackgroundColor(getResources().getColor(R.color.cpb_white));
                monthButtonPreviousThird.setBackgroundColor(getResources().getColor(R.color.cpb_white));

                Log.e("previousButton", monthButtonPreviousSecond.getText().toString());

                pd = new ProgressDialog(getActivity());
                pd.setMessage("Loading, Data Updated");
                pd.show();
                count = 0;

                fetchAllotedPackages2New(userData.getMyID(), monthButtonPreviousSecond.getText().toString(), -1, -1);


            }
        });

        monthButtonPreviousThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                monthBtnPreviousFirst.setEnabled(true);
                monthButtonPreviousSecond.setEnabled(true);
                monthButtonPreviousThird.setEnabled(false);

                monthButtonPreviousThird.setBackgroundColor(getResources().getColor(R.color.cpb_grey));
                monthBtnPreviousFirst.setBackgroundColor(getResources().getColor(R.color.cpb_white));
                monthButtonPreviousSecond.setBackgroundColor(getResources().getColor(R.color.cpb_white));

                Log.e("previousButton", monthButtonPreviousThird.getText().toString());

                pd = new ProgressDialog(getActivity());
                pd.setMessage("Loading, Data Updated");
                pd.show();
                count = 0;


                fetchAllotedPackages2New(userData.getMyID(), monthButtonPreviousThird.getText().toString(), -1, -1);

            }
        });

        return v;
    }

    /**
     * Running Api to fetch Alloted Packages
     */
    public void fetchAllotedPackages2New(String volunteer_myID, String selected_month, final int offset, final int limit) {

        // MyRequest takes the params map directly, so the body is built once when the request is
        // created.
        MyRequest fetchAllotedPackageRequest = new MyRequest(Request.Method.POST, Urls.NEW_ALLOTTED_PACKAGES,
                fetchAllotedPackageRequestParams(volunteer_myID, selected_month, offset, limit),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(), Urls.NEW_ALLOTTED_PACKAGES + " " + response.toString());
                            // A false status only dismisses the dialog; the previous rows and
                            // adapter stay on screen.
                            if (response.getBoolean("status")) {
// fetching Months
                                allocatePackageDTONew2 = new Gson().fromJson(response.getString("response"), AllocatePackageDTONew2.class);

                                parsePackageRows(response.getJSONObject("response")
                                        .getString("results"));
// Setting name of month
                                monthBtnPreviousFirst.setText(allocatePackageDTONew2.getMonths().get(1));
                                monthButtonPreviousSecond.setText(allocatePackageDTONew2.getMonths().get(2));
                                monthButtonPreviousThird.setText(allocatePackageDTONew2.getMonths().get(0));


                                // A new adapter is attached on every success; it reads
                                // packageRows, which parsePackageRows has already replaced.
                                fav_adp = new PackagesAdapter();
                                recList.setAdapter(fav_adp);

                                fav_adp.notifyDataSetChanged();
                                pd.dismiss();

                            } else {
                                pd.dismiss();
                            }

                        } catch (JSONException e) {
                            Test.err(getClass().getName(), e.toString());
                            pd.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Test.err(getClass().getName(), error.toString());
                pd.dismiss();
            }
        });
        // Caching is off so every month switch hits the server again.
        fetchAllotedPackageRequest.setShouldCache(false);
        // Allows two retries after the first try, each with the app's socket timeout scaled by the
        // default backoff multiplier.
        fetchAllotedPackageRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppVariables.MY_SOCKET_TIMEOUT_MS,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchAllotedPackageRequest);
    }

    /**
     * Offset and limit of -1 mean "not sent", so the server receives only the two id and month
     * keys in that case.
     */
    private Map<String, String> fetchAllotedPackageRequestParams(String volunteer_myID, String selected_month, int offset, int limit) {
        Map<String, String> params = new HashMap<>();

        params.put("volunteer_myID", volunteer_myID);
        params.put("selected_month", selected_month);
        if (offset != -1)
            params.put("offset", offset + "");
        if (limit != -1)
            params.put("limit", limit + "");
        Test.print_params(getClass().getName(), params);
        return params;
    }

    /**
     * Expects "results" to be a JSON object whose each value, read as a string, is a
     * PackageResultDTO; the rows of all values are appended into one list in key iteration order.
     */
    public ArrayList<PackageResultDTO.RowsBean> parsePackageRows(String response) {
        // A new list replaces the old one before parsing, so a parse failure leaves an empty list
        // rather than stale rows.
        packageRows = new ArrayList<>();
        try {
            // If the results text is not a JSON object, the cast throws ClassCastException, which
            // is caught below and yields an empty or partial list.
            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String s = keys.next();
                packageRows.addAll(new Gson().fromJson(json.getString(s), PackageResultDTO.class).getRows());
            }

        } catch (JSONException | ClassCastException e) {
            // !Object
        }
        // Returns the same list object now stored in packageRows.
        return packageRows;
    }


    /**
     * Reads packageRows at bind time, so after a new parse or an in-place status change,
     * notifyDataSetChanged shows the current contents.
     */
    class PackagesAdapter extends RecyclerView.Adapter<PackagesViewHolder> {

        public PackagesAdapter() {
        }

        @Override
        public int getItemCount() {
            return packageRows.size();
        }

        public PackageResultDTO.RowsBean getItem(int position) {
            return packageRows.get(position);
        }

        @Override
        public void onBindViewHolder(PackagesViewHolder favViewHolder, final int i) {

            favViewHolder.month.setText(getItem(i).getMonth());
            favViewHolder.receiver.setText(getItem(i).getReceiver_firstname() + " " + getItem(i).getReceiver_lastname());
            favViewHolder.pack_name.setText(getItem(i).getPackage_name());
            // Opens the receiver's detail screen with the "vol" flag and the row's receiver id as
            // extras.
            favViewHolder.receiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), ReceiverDetailActivity.class);
                    in.putExtra("vol", true);
                    in.putExtra("id", getItem(i).getReceiver_id());
                    startActivity(in);
                }
            });

            if (getItem(i).getStatus().equals("2")) {
                // status 2 = delivered
                favViewHolder.status.setText(("Delivered").toUpperCase(locale));
                favViewHolder.status.setTextColor(getResources().getColor(R.color.green_1));
                favViewHolder.status_iv.setImageResource(R.drawable.delivered);
                favViewHolder.status_iv.setOnClickListener(null);
            } else if (!getItem(i).getStatus().equals("2")) {
                favViewHolder.status.setText(("Not Delivered").toUpperCase(locale));
                favViewHolder.status.setTextColor(Color.RED);
                favViewHolder.status_iv.setImageResource(R.drawable.not_delivered);

                // Only undelivered rows get the date-picker click; a delivered row clears it, as
                // its view may be recycled from an undelivered one.
                favViewHolder.status_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open_calender(getItem(i).getAllotted_myID(), i);
                    }
                });
            }


            // Displayed child 0 is for a positive stock and child 1 for zero or negative stock.
            if (getItem(i).getStock() > 0) {
                favViewHolder.adp_alloted_pack_vf.setDisplayedChild(0);
            } else if (getItem(i).getStock() <= 0) {
                favViewHolder.adp_alloted_pack_vf.setDisplayedChild(1);
            }

            // for showing The serial number
            favViewHolder.snotv.setText(getItem(i).getSno());


        }

        @Override
        public PackagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adp_alloted_packages_list, viewGroup, false);

            return new PackagesViewHolder(itemView);
        }
    }

    /**
     * Sends the chosen date for one allotment; on success it sets status "2" on the row at
     * position id and refreshes the list; errors are only logged.
     */
    public void changePackageStatus(String vol_myid, String allotted_myid, String date, int status, final int id) {
        MyRequest changePackageStatusRequest = new MyRequest(Request.Method.POST, Urls.CHANGE_STATUS,
                changePackageStatusRequestParams(vol_myid, allotted_myid, date, status),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(), Urls.CHANGE_STATUS + " " + response.toString());
                            if (response.getBoolean("status")) {
                                // On success this marks position id in the list the adapter
                                // shows, so the row shows DELIVERED once it is bound again.
                                packageRows.get(id).setStatus("2");
                                fav_adp.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            Test.err(getClass().getName(), e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Test.err(getClass().getName(), error.toString());
            }
        });
        changePackageStatusRequest.setShouldCache(false);
        changePackageStatusRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppVariables.MY_SOCKET_TIMEOUT_MS,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(changePackageStatusRequest);
    }

    /**
     * The date goes under the key "time"; status is not part of the map.
     */
    private Map<String, String> changePackageStatusRequestParams(String vol_myid, String allotted_myid, String date, int status) {
        Map<String, String> params = new HashMap<>();
        params.put("volunteer_myID", vol_myid);
        params.put("allotted_myID", allotted_myid);
        params.put("time", "" + date);
        Test.print_params(getClass().getName(), params);
        return params;
    }

    /**
     * Opens a date picker starting on today; picking a day formats it as yyyy-MM-dd and calls
     * changePackageStatus with allotted_myid and row position id.
     */
    public void open_calender(final String allotted_myid, final int id) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = DatePickerDialog.newInstance(
                new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based like the deprecated Date constructor,
                        // and the year needs 1900 removed; for example monthOfYear 2 becomes "03"
                        // in the formatted text.
                        selected_date = sdf.format(new Date(year - 1900, monthOfYear, dayOfMonth));
                        try {
                            Log.e("allottedMyId", allotted_myid);
                            Log.e("date", selected_date);
                            changePackageStatus(userData.getMyID(),
                                    allotted_myid, selected_date, 0, id);
                        } catch (Exception e) {

                            // Rebinding here redraws the rows if queuing the request throws.
                            fav_adp.notifyDataSetChanged();
                        }
                    }
                }, today_date.getYear() + 1900, today_date.getMonth(), today_date.getDate()
        );
        dpd.setThemeDark(false);
        dpd.vibrate(false);
        // The picker is kept open when the activity pauses.
        dpd.dismissOnPause(false);
        dpd.setMaxDate(now);
        dpd.setAccentColor(getResources().getColor(R.color.green_1));
        // Shown through the activity's fragment manager under the tag "Datepickerdialog".
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");

    }

    public void openBottomSheet(final int id) {
    }

    /**
     * Static, so it holds no reference to the fragment; the adapter fills its views on each bind.
     */
    public static class PackagesViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView packageMainName;
        protected TextView pack_name;
        private TextView snotv;
        protected TextView month;
        protected TextView receiver;
        protected TextView status;
        protected ImageView status_iv;
        protected ViewFlipper adp_alloted_pack_vf;

        /**
         * Each field is looked up once per inflated row layout; the serial-number text uses the
         * adp_donation_sno id.
         */
        public PackagesViewHolder(View v) {
            super(v);
            pack_name = v.findViewById(R.id.adp_alloted_pack_pack_name);
            month = v.findViewById(R.id.adp_alloted_pack_month);
            receiver = v.findViewById(R.id.adp_alloted_pack_receiver);
            status = v.findViewById(R.id.adp_alloted_pack_status);
            status_iv = v.findViewById(R.id.adp_alloted_pack_iv);
            adp_alloted_pack_vf = v.findViewById(R.id.adp_alloted_pack_vf);
            snotv = v.findViewById(R.id.adp_donation_sno);
        }
    }
}
