/*
 * Posts form-encoded parameters to one URL on a background thread and hands the parsed JSON reply
 * to a BindingMethod callback. Callers chain setUrl and the add methods to fill one list of
 * name/value pairs, then execute the task. doInBackground performs the post. onPostExecute, on the
 * main thread, stores any "token" field in default shared preferences before calling done. URLs
 * containing "relogin" carry that stored token as a Bearer header, read through the static
 * getAccessToken, which depends on the context set by the latest constructor.
 */
package com.daldelia.isweetysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

class HttpReqTask extends AsyncTask<String, Integer, JSONObject> {
    private static String TAG = "HttpReqTask"; //---debug tag---

    /**
     * Static and overwritten by each constructor. getAccessToken reads it without any task
     * instance.
     */
    private static Context mContext; //---application context, for the saved token---
    private BindingMethod mCallback;
    /**
     * On a connection error it keeps the empty object set in the constructor. When the body is
     * missing or is not JSON, it becomes null, and that null is what the callback receives.
     */
    private JSONObject RespData; //---response data---

    //---simple data structure for key-value pair---
    private List<NameValuePair> mPostData; //---posting data---
    private String mApiUrl = "";

    //---Constructor---
    public HttpReqTask(Context context, BindingMethod callback) {
        // The application context is kept rather than the caller's, so the preferences stay
        // reachable after the calling screen goes away.
        mContext = context.getApplicationContext();
        this.mCallback = callback;
        RespData = new JSONObject();
        mPostData = new ArrayList<NameValuePair>();
    }

    //---add a url---
    public HttpReqTask setUrl(String apiUrl) {
        mApiUrl = apiUrl;
        return this;
    }

    public HttpReqTask addPostData(String key, String value) {
        //---posting data---
        mPostData.add(new BasicNameValuePair(key, value));
        return this;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * The execute arguments are ignored. All request data comes from the list built before
     * execute.
     */
    @Override
    protected JSONObject doInBackground(String... params) {
        Log.i(TAG, "start task~");
        //---get posting data---
        return (postData(mPostData));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        Log.i(TAG, "onPostExecute 驗證登入訊息，導向中...");
        // The token is saved before the callback runs, so code in done can already read it through
        // getAccessToken.
        saveTokenIfPresent();
        mCallback.done(json);
    }

    private JSONObject postData(List<NameValuePair> nameValuePairs) {
        HttpParams httpParameters = new BasicHttpParams();
        //---Set the socket timeout (SO_TIMEOUT) in milliseconds---
        //---which is the timeout for waiting for data.---
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);

        //---create the Http client---
        HttpClient client = new DefaultHttpClient(httpParameters);

        //---url to post---
        String url = mApiUrl;
        HttpPost post = new HttpPost(url);

        // Matches the substring anywhere in the URL. If no token was ever stored, getAccessToken
        // returns "false", and the header becomes "Bearer false".
        if(url.contains("relogin")) {
            Log.i(TAG, "is relogin, add authorization");
            post.addHeader("Authorization", "Bearer " + getAccessToken());
        }

        Log.i(TAG, url);
        // Only parameter names are logged, never their values.
        for (NameValuePair n : nameValuePairs) {
            Log.i(TAG, n.getName());
        }

        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.i(TAG, "send post");
            HttpResponse response = client.execute(post);
            RespData = getResponseJSON(response); //---get responsed data json---
        } catch (Exception e) { //---debug---
            Log.i(TAG, "綁定失敗: 嘗試連接 daldeLia 失敗");
        }

        Log.i(TAG, "與 server 連線完畢!");
        return RespData;
    }

    //---add attribute---
    public HttpReqTask addParty3rdParameters(String... params) {
        // Needs at least two arguments. For example, ("t","c") adds access_token and client_id,
        // ("t","c","u1") also adds uid, ("t","c","name","pw") also adds username and password, and
        // any other count above two adds nothing more.
        mPostData.add(new BasicNameValuePair("access_token", params[0]));
        mPostData.add(new BasicNameValuePair("client_id", params[1]));

        if (params.length == 4) {
            mPostData.add(new BasicNameValuePair("username", params[2]));
            mPostData.add(new BasicNameValuePair("password", params[3]));
        } else if (params.length == 3) {
            mPostData.add(new BasicNameValuePair("uid", params[2]));
        }
        return this;
    }

    //---Binding server parameters and data---
    public HttpReqTask addBindingParameters(String... params) {
        // Needs at least three arguments; any beyond the third are ignored.
        mPostData.add(new BasicNameValuePair("access_token", params[0]));
        mPostData.add(new BasicNameValuePair("app_id", params[1]));
        mPostData.add(new BasicNameValuePair("uid", params[2]));
        return this;
    }

    private String _username;
    private String _password;
    //---add parameters for daldeLia login---
    public HttpReqTask addIsgameParameters(String... params) {
        if (params.length == 1) {
            mPostData.add(new BasicNameValuePair("client_id",params[0]));
        } else if (params.length == 2) {//---username and password---
            _username = params[0];
            _password = params[1];
            mPostData.add(new BasicNameValuePair("username",_username));
            mPostData.add(new BasicNameValuePair("password",_password));
        }

        return this;
    }

    //---add device info data---
    private List<NameValuePair> addDeviceData(List<NameValuePair> res){
        res.add(new BasicNameValuePair("device_id",Constants.ADVERTISING_ID));
        res.add(new BasicNameValuePair("mac",Constants.MAC));
        res.add(new BasicNameValuePair("imei",Constants.IMEI));
        res.add(new BasicNameValuePair("device",getDevice()));

        return res;
    }

    //---get response---
    private JSONObject getResponseJSON(HttpResponse response) {
        HttpEntity entity = response.getEntity();

        if (entity != null) {
            try {
                InputStream instream = entity.getContent();
                String json = convertStreamToString(instream); //---convert---

                Log.i(TAG, "json response received");
                JSONObject obj = new JSONObject(json);
                instream.close();
                return obj;
            } catch (IllegalStateException e) { //---debug---
                Log.i(TAG, "Json解析失敗!");
            } catch (IOException e) {
                Log.i(TAG, "Json解析失敗!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //---convert a stream to string---
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.i(TAG, "Json解析失敗!");
        } finally {
            try {
                is.close();
            } catch (IOException e) { //---debug---
                Log.i(TAG, "Json解析失敗!");
            }
        }
        return sb.toString();
    }

    //---save data to preference---
    private void saveAccessToken(String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accesstoken", token);
        // commit writes synchronously, so the token is on disk before onPostExecute goes on to the
        // callback.
        editor.commit();
        Log.i(TAG, "accesstoken儲存");
    }

    //---get preference value by key "accesstoken"---
    public static String getAccessToken() {
        String accesstoken = "";
        if(mContext != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            accesstoken = settings.getString("accesstoken", "false");
        }
        Log.i(TAG, "accesstoken取出");
        return accesstoken;
    }

    //---save the token if the response has one---
    private boolean saveTokenIfPresent() {
        JsonValid jsonValid = new JsonValid(RespData);
        String token = jsonValid.getValue("token");
        if (!"".equals(token)) {
            saveAccessToken(token);
            return true;
        }
        return false;
    }

    /**
     * Joins the platform, model, product, release and SDK level with commas, for example
     * "Android,M1,P1,12,31".
     */
    public static String getDevice() {
        StringBuilder sb = new StringBuilder();
        sb.append("Android").append(",");
        sb.append(android.os.Build.MODEL).append(",");
        sb.append(android.os.Build.PRODUCT).append(",");
        sb.append(android.os.Build.VERSION.RELEASE).append(",");
        sb.append(android.os.Build.VERSION.SDK_INT);
        return sb.toString();
    }
}
