/*
 * Shows one receiver's profile, fetched by the id passed in the launching intent. onCreate binds
 * the views, shows a blocking progress dialog and calls fetchReceiverDetail. The Volley response
 * is parsed into the shared rec field, and only then does updateUI fill the views, so updateUI
 * must not run before rec is set. A field the server leaves empty either hides its row or shows
 * "Not Available". A more-images flag opens SeeMoreImagesActivity with the same id, and a picked
 * gallery photo replaces the shown image and is sent to Connectivity on a background thread.
 */
package com.dalviria.swcindore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalviria.swcindore.bean.ReceiverDTO;
import com.dalviria.swcindore.bean.UserDataDTO;
import com.dalviria.swcindore.data.SavedData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverDetailActivity extends AppCompatActivity {

    /**
     * Non-cancelable dialog shown from onCreate until the detail request ends; the success
     * listener and the error listener both dismiss it.
     */
    private ProgressDialog pd;
    private TextView receiver_name, receiver_address, receiver_phone, receiver_email, receiver_city,
            receiver_zip, receiver_state, receiver_age, receiver_family_member, receiver_remark, receiver_zone;
    ImageView receiver_image;
    /**
     * Receiver parsed from the server response; it stays null until the first successful fetch,
     * and updateUI reads it.
     */
    private ReceiverDTO rec;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick started by
     * image_pick.
     */
    private final int SELECT_PHOTO = 1;
    /**
     * Receiver id from the launching intent's "id" extra; it is sent as receiver_myID in the query
     * and forwarded to SeeMoreImagesActivity.
     */
    private String id;
    private TextView receiver_state_title, receiver_zip_title, receiver_email_title;
    private TextView receiver_age_title, receiver_family_title;
    private AppCompatTextView seeMoreImagesTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receiver_detail);
        // Shown before the request is queued, so the screen stays blocked until a response or an
        // error arrives.
        pd = new ProgressDialog(ReceiverDetailActivity.this);
        pd.setMessage("Loading");
        pd.setCancelable(false);
        pd.show();
        Toolbar toolbar = findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        // With the up arrow enabled, a tap on it reaches onOptionsItemSelected as
        // android.R.id.home, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));
        id = getIntent().getStringExtra("id");
        receiver_name = findViewById(R.id.act_receiver_name);
        receiver_address = findViewById(R.id.act_receiver_address);
        receiver_city = findViewById(R.id.act_receiver_city);
        receiver_email_title = findViewById(R.id.act_receiver_email_title);
        receiver_zip = findViewById(R.id.act_receiver_zip);
        receiver_email = findViewById(R.id.act_receiver_email);
        receiver_phone = findViewById(R.id.act_receiver_phone);
        receiver_image = findViewById(R.id.act_receiver_iv);
        receiver_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_pick();
            }
        });
        receiver_state_title = findViewById(R.id.act_receiver_state_title);
        receiver_zip_title = findViewById(R.id.act_receiver_zip_title);
        receiver_remark = findViewById(R.id.act_receiver_remark);
        receiver_zone = findViewById(R.id.act_receiver_zone);
        receiver_age = findViewById(R.id.act_receiver_age);
        receiver_state = findViewById(R.id.act_receiver_state);
        receiver_family_member = findViewById(R.id.act_receiver_famiymenber);
        receiver_age_title = findViewById(R.id.act_receiver_age_title);
        receiver_family_title = findViewById(R.id.act_receiver_family_title);
        seeMoreImagesTv = findViewById(R.id.see_more_images_tv);
        // Called last, after every view is bound, because the response listener calls updateUI,
        // which writes into these fields.
        fetchReceiverDetail(id);
    }

    /**
     * Each optional field is tested with length(), so an empty string counts as missing. Age,
     * family member, zip and state are hidden together with their titles, remarks and phone fall
     * back to "Not Available", and email is made visible only when present; otherwise it stays as
     * the layout defines it.
     */
    public void updateUI() {
        receiver_name.setText(rec.getFirstname() + " " + rec.getLastname());
        receiver_address.setText("" + rec.getAddress());
        Log.e("address", rec.getAddress());
        Log.e("city", rec.getCity());
        receiver_city.setText("" + rec.getCity());
        receiver_zip.setText("" + rec.getZip());
        receiver_zone.setText("" + rec.getZone());
        if (rec.getAge().length() > 0)
            receiver_age.setText(rec.getAge());
        else {
            receiver_age.setVisibility(View.GONE);
            receiver_age_title.setVisibility(View.GONE);
        }
        if (rec.getFamily_member().length() > 0) {
            receiver_family_member.setText(rec.getFamily_member());
        } else {
            receiver_family_member.setVisibility(View.GONE);
            receiver_family_title.setVisibility(View.GONE);
        }
        if (rec.getEmail().length() > 0) {
            receiver_email_title.setVisibility(View.VISIBLE);
            receiver_email.setVisibility(View.VISIBLE);
            receiver_email.setText("" + rec.getEmail());
        }
        if (rec.getRemarks().length() > 0) {
            receiver_remark.setText("" + rec.getRemarks());
        } else {
            receiver_remark.setText("Not Available");
        }
        if (rec.getPhone().length() > 0) {
            receiver_phone.setText("" + rec.getPhone());
        } else {
            receiver_phone.setText("Not Available");
        }

        // Sets the zip text a second time; an empty zip hides both the value and its title.
        if (rec.getZip().length() > 0) {
            receiver_zip.setText("" + rec.getZip());
        } else {
            receiver_zip.setVisibility(View.GONE);
            receiver_zip_title.setVisibility(View.GONE);
        }
        if (rec.getState().length() > 0) {
            receiver_state.setText("" + rec.getState());
        } else {
            receiver_state.setVisibility(View.GONE);
            receiver_state_title.setVisibility(View.GONE);
        }
        // The image arrives as a data-URI-style string, and only the text after the first
        // "base64," marker is decoded into a bitmap: for "data:image/png;base64,XYZ" only "XYZ" is
        // decoded. An empty string shows the user_image drawable instead.
        if (rec.getImage().length() > 0) {
            byte[] decodedString = Base64.decode(rec.getImage().split("base64,")[1],
                    Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);
            receiver_image.setImageBitmap(decodedByte);
        } else
            receiver_image.setImageResource(R.drawable.user_image);
        // more_image is checked by substring. A value containing "1" shows the link, one
        // containing "0" but no "1" hides it, and any other value leaves the visibility unchanged.
        if (rec.getMore_image().contains("1")) {
            seeMoreImagesTv.setVisibility(View.VISIBLE);
            seeMoreImagesTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the same receiver id on, so the next screen loads images for this
                    // receiver.
                    Intent in = new Intent(ReceiverDetailActivity.this, SeeMoreImagesActivity.class);
                    in.putExtra("id", id);
                    startActivity(in);
                }
            });
        } else if (rec.getMore_image().contains("0")) {
            seeMoreImagesTv.setVisibility(View.GONE);
        }

    }


    /**
     * Home (the toolbar up arrow) closes this screen; every other item gets the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens a picker limited to image MIME types; the result comes back to onActivityResult under
     * SELECT_PHOTO.
     */
    public void image_pick() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    /**
     * Only a successful SELECT_PHOTO result is handled. The picked stream is decoded and shown at
     * once, then the URI is resolved to a file path and that file is uploaded. An IOException
     * from opening or closing the picked stream is printed, and nothing is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri imageUri = imageReturnedIntent.getData();
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        receiver_image.setImageBitmap(selectedImage);
                        File imageFile = new File(getRealPathFromURI(imageUri));
                        uploadImage(imageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Runs the Connectivity call on AsyncTask's background thread, so the network work stays off
     * the UI thread.
     */
    public void uploadImage(final File f) {
        new AsyncTask<Void, Void, Void>() {
            private String response;

            @Override
            protected Void doInBackground(Void... params) {
                response = Connectivity.save_receiver_image(Integer.parseInt(id),
                        new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class).getId(), f);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    // And to convert the image URI to the direct file system path of the image file
    private String getRealPathFromURI(Uri contentURI) {
        // If the resolver returns no cursor, or no file path for the item, the URI's own path is
        // used as the file path.
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        String result;
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            // Reads the DATA column of the first row, the file path the media provider stores for
            // the item, and then closes the cursor.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            result = idx < 0 || cursor.isNull(idx) ? contentURI.getPath() : cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Builds a GET for Urls.RECEIVER_DETAIL with receiverId as the receiver_myID query parameter
     * and queues it on the shared AppController queue. Volley delivers both listeners on the main
     * thread, so they can touch views directly.
     */
    public void fetchReceiverDetail(final String receiverId) {
        MyRequest fetchReceiverDetailRequest = new MyRequest(Request.Method.GET,
                Urls.RECEIVER_DETAIL + "?receiver_myID=" + receiverId,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(),
                                    Urls.RECEIVER_DETAIL + "?receiver_myID=" + receiverId + " "
                                            + response.toString());
                            // The body carries a boolean "status" and, when it is true, a
                            // "response" string holding the receiver JSON, which Gson maps onto
                            // ReceiverDTO before updateUI runs. A false status only logs.
                            if (response.getBoolean("status")) {
                                rec = new Gson().fromJson(response.getString("response"), ReceiverDTO.class);
                                updateUI();
                            } else {
                                Log.e("error ", "error in receiver Detail");
                            }
                            // Reached for both status outcomes, so the dialog closes even when the
                            // server reports an error.
                            pd.dismiss();
                        } catch (JSONException e) {
                            Test.err(getClass().getName(), e.toString());
                            pd.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures also close the dialog; the views keep their
                        // layout defaults.
                        pd.dismiss();
                        Log.e("error", error.toString());
                    }
                });
        // Lets Volley answer a repeat of the same URL from its cache.
        fetchReceiverDetailRequest.setShouldCache(true);
        // Volley's policy uses a timeout of MY_SOCKET_TIMEOUT_MS, up to 2 retries and a backoff
        // multiplier of 1, which adds the current timeout to itself on each retry. With a timeout
        // T, the three attempts wait T, 2T and 4T.
        fetchReceiverDetailRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchReceiverDetailRequest);
    }

}
