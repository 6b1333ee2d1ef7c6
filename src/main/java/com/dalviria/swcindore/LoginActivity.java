/*
 * Sends the user name and password to the server. An accepted login is kept by SavedData and
 * SplashScreenActivity is started, which routes the user by role; a refused one shows the
 * server's answer.
 */
package com.dalviria.swcindore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalviria.swcindore.data.SavedData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText username, password;
    /**
     * Replaced on each login call; the callbacks dismiss whatever dialog this field holds when
     * they run.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        Toolbar toolbar = findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.login));
        username = findViewById(R.id.act_login_username);
        password = findViewById(R.id.act_login_password);
        findViewById(R.id.act_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The texts are read at click time and sent as they are, so empty fields go to the
                // server as empty strings.
                login(username.getText().toString(), password.getText().toString());
            }
        });
    }

    public void login(String user, String pass) {
        pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Loading");
        // Not cancelable, so the user cannot tap login again until one of the two callbacks
        // dismisses it.
        pd.setCancelable(false);
        pd.show();
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", pass);
        // Because the method is POST, MyRequest.getParams turns the map into the form body.
        MyRequest loginRequest = new MyRequest(Request.Method.POST, Urls.LOGIN, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        try {
                            // getBoolean throws a JSONException when "status" is missing or is not
                            // a boolean; the catch below handles it.
                            Test.err(getClass().getName(), Urls.LOGIN + " " + response.getBoolean("status"));
                            if (response.getBoolean("status")) {
                                // On success "response" is the user object; getString returns its
                                // JSON text, and SavedData keeps that text.
                                SavedData.setUserData(response.getString("response"));
                                startActivity(new Intent(LoginActivity.this, SplashScreenActivity.class));
                                // Finishing removes the login screen from the back stack, so Back
                                // from the next screen does not return here.
                                finish();
                            } else {
                                // On refusal "response" holds the server's message, and it is
                                // shown as it stands.
                                Toast.makeText(LoginActivity.this, response.getString("response"),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // The dialog is already gone at this point, so a malformed reply only
                            // leaves a log line.
                            Test.err(getClass().getName(), e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Network and HTTP errors are only logged; the user sees the dialog close and
                // nothing more.
                Test.err(getClass().getName(), error.toString());
            }
        });
        // With caching off, every attempt reaches the server.
        loginRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(loginRequest);
    }
}
