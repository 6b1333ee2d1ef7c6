/*
 * Lists the packages available to the logged-in volunteer, each showing name, kit text, total
 * price and the volunteer's stock. onCreateView reads the stored user, attaches an empty adapter
 * and calls getPackages, which sends a GET with the volunteer's id in the query string. On a true
 * status, the response's "results" array replaces the packages field and the adapter is notified;
 * other outcomes are only logged.
 */
package com.dalviria.swcindore.vol;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalviria.swcindore.AppController;
import com.dalviria.swcindore.AppVariables;
import com.dalviria.swcindore.MyRequest;
import com.dalviria.swcindore.R;
import com.dalviria.swcindore.Test;
import com.dalviria.swcindore.Urls;
import com.dalviria.swcindore.bean.PackagesDTO;
import com.dalviria.swcindore.bean.UserDataDTO;
import com.dalviria.swcindore.data.SavedData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPackageActivity extends Fragment {

    RecyclerView recList;
    int vol_id;
    String vol_myid;
    PackagesAdapter fav_adp;
    /**
     * Null until the first successful response; the adapter treats null as zero rows.
     */
    private PackagesDTO[] packages;
    private UserDataDTO userDataDTO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_packages, container, false);
        userDataDTO = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);
        vol_id = userDataDTO.getId();
        // This id, not the numeric one above, is what the request sends as volunteer_id.
        vol_myid = userDataDTO.getMyID();

        recList = v.findViewById(R.id.act_packages_rv);
        recList.setHasFixedSize(true);
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        recList.setLayoutManager(gm);
        // Attached before any data exists so the list starts empty and fills in when the response
        // arrives.
        fav_adp = new PackagesAdapter();
        recList.setAdapter(fav_adp);

        getPackages();

        return v;
    }

    /**
     * The id is appended to the URL as a query parameter and no body map is passed; the single
     * response replaces the whole array.
     */
    public void getPackages() {
        MyRequest fetchPackagesRequest = new MyRequest(Request.Method.GET, Urls.GET_PACKAGES+"?volunteer_id="+vol_myid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(), Urls.GET_PACKAGES+"?volunteer_id="+vol_myid + " " + response.toString());
                            // On a false status or a JSON error the previous array, possibly null,
                            // stays in place.
                            if (response.getBoolean("status")) {
                                packages = new Gson().fromJson(response.getJSONObject("response").getString("results"), PackagesDTO[].class);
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
        // Uncached, with two retries after the first attempt under the app's socket timeout.
        fetchPackagesRequest.setShouldCache(false);
        fetchPackagesRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppVariables.MY_SOCKET_TIMEOUT_MS,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchPackagesRequest);
    }

    /**
     * Builds a map with the same volunteer_id key and value that getPackages appends to the URL.
     */
    private Map<String, String> fetchPackagesRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("volunteer_id", vol_myid);
        Test.print_params(getClass().getName(), params);
        return params;
    }


    class PackagesViewHolder extends RecyclerView.ViewHolder {

        protected TextView packName;
        protected TextView price;
        protected TextView kit;
        protected TextView stock;

        public PackagesViewHolder(View v) {
            super(v);
            packName = v.findViewById(R.id.adp_pack_name);
            price = v.findViewById(R.id.adp_pack_totprice);
            kit = v.findViewById(R.id.adp_pack_kits);
            stock = v.findViewById(R.id.adp_pack_stock);
        }
    }

    class PackagesAdapter extends RecyclerView.Adapter<PackagesViewHolder> {

        public PackagesAdapter() {
        }

        @Override
        public int getItemCount() {
            // packages stays null until the first response arrives
            return packages == null ? 0 : packages.length;
        }

        /**
         * Caller must pass a position below getItemCount, which holds for positions the
         * RecyclerView binds.
         */
        public PackagesDTO getItem(int i) {
            return packages[i];
        }

        @Override
        public void onBindViewHolder(PackagesViewHolder favViewHolder, int i) {
            favViewHolder.packName.setText(getItem(i).getName());
            favViewHolder.kit.setText(getItem(i).getKits());
            favViewHolder.price.setText(getItem(i).getTotal_price());
            favViewHolder.stock.setText(getItem(i).getMy_stock());
        }

        @Override
        public PackagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adp_packages_list, viewGroup, false);

            return new PackagesViewHolder(itemView);
        }
    }
}
