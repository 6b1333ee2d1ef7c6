/*
 * Lists the extra images of one receiver. onCreate shows a blocking dialog and requests the image
 * list for the "id" extra. The response is parsed into the seeMoreImagesDTO array, and a new
 * SeeMoreImagesAdapter is attached so the ListView reads that array through getCount and getItem,
 * decoding each row's Base64 image on bind. The holder field is state shared by the adapter and
 * onActivityResult, which puts a picked gallery image into whichever row was bound last and
 * uploads the file in the background.
 */
package com.dalviria.swcindore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalviria.swcindore.bean.SeeMoreImagesDTO;
import com.dalviria.swcindore.bean.UserDataDTO;
import com.dalviria.swcindore.data.SavedData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SeeMoreImagesActivity extends AppCompatActivity {

    private ListView seeMoreImagesLV;
    private SeeMoreImagesAdapter seeMoreImagesAdapter;
    /**
     * Starts as an empty array, so an adapter over it reports zero rows; a parsed response
     * replaces it as a whole.
     */
    private SeeMoreImagesDTO seeMoreImagesDTO[] = {};
    /**
     * Holder of the row most recently bound by getView. Every bind overwrites it, and
     * onActivityResult uses it to show a picked image.
     */
    private SeeMoreImagesHolder seeMoreImagesHolder;
    /**
     * The activity itself, set in onCreate before any adapter is built, because the adapter's
     * inflater field reads it at construction.
     */
    private Context ctx;
    private ProgressDialog progressDialog;
    private final int SELECT_PHOTO = 1;
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_more_images);
        ctx = SeeMoreImagesActivity.this;
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Toolbar toolbar = findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));
        seeMoreImagesLV = findViewById(R.id.see_more_image_list);
        // A tap on a row picks a gallery image, which onActivityResult handles under SELECT_PHOTO.
        seeMoreImagesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });
        id = getIntent().getStringExtra("id");
        fetchReceiverMoreImagesDetail(id);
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

    /**
     * Reads the outer array directly, so the rows always reflect whatever array seeMoreImagesDTO
     * holds when the list asks.
     */
    class SeeMoreImagesAdapter extends BaseAdapter {
        private LayoutInflater inf = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return seeMoreImagesDTO.length;
        }

        @Override
        public SeeMoreImagesDTO getItem(int i) {
            return seeMoreImagesDTO[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; only positions tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A null v means there is no view to recycle, so a row is inflated and its ImageView
            // cached in a holder set as the view's tag. A recycled row gets its holder back from
            // the tag, which skips findViewById.
            if (v == null) {
                v = inf.inflate(R.layout.adp_see_more_images, null);
                seeMoreImagesHolder = new SeeMoreImagesHolder();
                seeMoreImagesHolder.moreImagesIV = v.findViewById(R.id.act_receiver_iv);
                v.setTag(seeMoreImagesHolder);
            } else {
                seeMoreImagesHolder = (SeeMoreImagesHolder) v.getTag();
            }
            // Uses the same data-URI handling as the detail screen: the text after the first
            // "base64," marker is decoded and shown, and an empty string shows user_image.
            if (getItem(position).getImage().length() > 0) {
                byte[] decodedString = Base64.decode(getItem(position).getImage().split("base64,")[1],
                        Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                        decodedString.length);
                seeMoreImagesHolder.moreImagesIV.setImageBitmap(decodedByte);
            } else
                seeMoreImagesHolder.moreImagesIV.setImageResource(R.drawable.user_image);
            return v;
        }
    }

    /**
     * Sends a GET to Urls.GET_RECEIVER_MORE_IMAGES with receiver_myID=receiverId. The request is
     * queued on AppController with caching on and a policy of two retries and backoff multiplier
     * 1.
     */
    public void fetchReceiverMoreImagesDetail(final String receiverId) {
        MyRequest fetchReceiverMoreImagesRequest = new MyRequest(Request.Method.GET,
                Urls.GET_RECEIVER_MORE_IMAGES + "?receiver_myID=" + receiverId,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(),
                                    Urls.GET_RECEIVER_MORE_IMAGES + "?receiver_myID=" + receiverId + " "
                                            + response.toString());
                            // When status is true, "response" holds a JSON array that Gson maps to
                            // SeeMoreImagesDTO[]. The new adapter is attached only after the array
                            // is replaced, so its first getCount already sees the data.
                            if (response.getBoolean("status")) {
                                seeMoreImagesDTO = new Gson().fromJson(response.getString("response"), SeeMoreImagesDTO[].class);
                                seeMoreImagesAdapter = new SeeMoreImagesAdapter();
                                seeMoreImagesLV.setAdapter(seeMoreImagesAdapter);
                            } else {
                                Log.e("error ", "error in receiver Detail");
                            }
                            // Dismissed for both status outcomes; the error listener dismisses it
                            // as well.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            Test.err(getClass().getName(), e.toString());
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("error", error.toString());
                    }
                });
        fetchReceiverMoreImagesRequest.setShouldCache(true);
        fetchReceiverMoreImagesRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchReceiverMoreImagesRequest);
    }

    /**
     * Caches the row's ImageView so recycled rows need no lookup.
     */
    class SeeMoreImagesHolder {
        private ImageView moreImagesIV;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Only a successful SELECT_PHOTO result is handled. The decoded picture goes into the row
        // held by seeMoreImagesHolder, then the URI is resolved to a path and that file is
        // uploaded.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri imageUri = imageReturnedIntent.getData();
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        seeMoreImagesHolder.moreImagesIV.setImageBitmap(selectedImage);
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
        // With no cursor, or no DATA value in its first row, the URI's own path is taken. Otherwise
        // the DATA column gives the stored file path. The cursor is then closed.
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        String result;
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            result = idx < 0 || cursor.isNull(idx) ? contentURI.getPath() : cursor.getString(idx);
            cursor.close();
        }
        return result;
    }
}
