package jp.obtator.lib.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.util.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one blocking Volley request per getString call and returns its body. The https scheme set
 * here only survives if uri() is never called.
 */
public class Http {
    private Map<String, String> postParams = new HashMap<>();
    private boolean isError = false;
    private Uri.Builder uriBuilder = new Uri.Builder();
    private BaseApplication app;

    public Http(Context context){
        uriBuilder.scheme("https");
        app = (BaseApplication)context.getApplicationContext();
    }

    public static Http newInstance(Context _app, String _uri){
        Http t = new Http(_app);
        t.uri(_uri);
        return t;
    }

    public void paramPost(String _key, String _value){
        postParams.put(_key, _value);
    }

    public void uri(String _uri){
        // Replaces the whole builder, so scheme and host come from _uri (or the setting below) and
        // the constructor's https default is dropped.
        uriBuilder = Uri.parse(_uri).buildUpon();
        // The system property "obtator.api.base" (e.g. http://127.0.0.1:8080) points every request
        // at another server, path kept.
        String base = System.getProperty("obtator.api.base");
        if(base != null){
            Uri baseUri = Uri.parse(base);
            uriBuilder.scheme(baseUri.getScheme()).encodedAuthority(baseUri.getEncodedAuthority());
        }
    }

    public String getString(int _method){
        // A new RequestQueue is created and started on every call, and stopped once it has
        // answered or timed out.
        RequestQueue queue = Volley.newRequestQueue(app);
        RequestFuture<String> f = RequestFuture.newFuture();

        StringRequest r;
        // 2 selects a POST request with the collected parameters, anything else a GET
        if(_method == 2) {
            r = new StringRequest(Request.Method.POST, uriBuilder.build().toString(), f, f) {
                @Override
                protected Map<String, String> getParams() {
                    return postParams;
                }
            };
        }
        else{
            r = new StringRequest(Request.Method.GET, uriBuilder.build().toString(), f, f);
        }
        queue.add(r);
        queue.start();

        String response = "";
        try{
            // Blocks the calling thread for up to 15 s. On failure or timeout, "" is returned.
            response = f.get(15000, TimeUnit.MILLISECONDS);
            if(app.isDebug()){
                L.d("Response: %s", response);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            isError = true;
        }
        queue.stop();

        return response;
    }

    public JSONObject getJson(int _method){
        // Returns null when the body is not a JSON object. This includes a failed request, because
        // "" does not parse.
        JSONObject json;
        try{
            json = new JSONObject(getString(_method));
        }
        catch (JSONException ex){
            ex.printStackTrace();
            json = null;
        }
        return json;
    }
}
