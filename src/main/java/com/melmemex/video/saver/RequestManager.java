/*
 * Holds one Volley RequestQueue for the whole process, created lazily on first use and reused for
 * every request.
 */
package com.melmemex.video.saver;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {


    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        // Only the first caller's context is kept; later getInstance calls ignore their argument.
        appContext = context;
        requestQueue = getRequestQueue();

    }

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized RequestManager getInstance(Context context){
        if (instance == null){

            instance = new RequestManager(context);

        }
        return instance;
    }

    public RequestQueue getRequestQueue(){
        if (requestQueue == null){
            // The queue is built from the application context, so the queue itself is tied to the
            // application rather than to an activity.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req){

        getRequestQueue().add(req);

    }
}
