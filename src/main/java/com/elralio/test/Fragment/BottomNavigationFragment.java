package com.elralio.test.Fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.elralio.test.Class.RegisterAPI;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *  abstract class to manage sending data
 * @see Fragment
 */
public abstract class BottomNavigationFragment extends Fragment {
    /**
     * callback to access to retrofit request response
     */
    protected Callback responseCallback = new Callback() {
        /**
         * function called in case of success
         */
        @Override
        public void success(Object o, Response response) {
            Log.d("Impec", "Ca marche");
        }
        /**
         * function called in case of failure
         */
        @Override
        public void failure(RetrofitError error) {
            Log.d("Pas Impec", "Ca marche pas");
        }
    };

    /**
     * Post class to manage data sending
     */
    public static class Post extends Thread implements RegisterAPI {
        /**
         * modality, to add as post data
         */
        private final String modal;
        /**
         * Unique id, to add as post data
         */
        private final String hash;
        /**
         *  text result, to add as post data
         */
        private final String jsonResult;
        /**
         *  extra result (audio or accelerometer values), to add as post data
         */
        private final String extras;
        /**
         *  Callback, gives response from the server
         */
        private final Callback postCallback;

        /**
         * Post class constructor
         * @param modalite String modality
         * @param userHash String userHash
         * @param json String of result json
         * @param send String of extra result
         * @param callback Callback
         */
        public Post(String modalite, String userHash, String json, String send, Callback callback) {
            this.modal = modalite;
            this.hash = userHash;
            this.jsonResult = json;
            this.extras = send;
            this.postCallback = callback;
        }

        /**
         * Redefined function called when new thread starts
         */
        @Override
        public void run() {
            postToUrl(hash, modal, jsonResult, extras, postCallback);
        }

        /**
         * Retrofit implemented function to build the retrofit post request to send data to server
         * @param hashUser String user unique id, the hash of the pseudo
         * @param modalite String modality
         * @param session String of results json
         * @param result String of extra result
         * @param callback Callback response of the server
         */
        @Override
        public void postToUrl(String hashUser, String modalite, String session, String result, Callback<Response> callback) {
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("elralio.endpoint", "https://sessions.example")).build();
            RegisterAPI api = restAdapter.create(RegisterAPI.class);
            api.postToUrl(hashUser, modalite, session, result, callback);

        }
    }

    /**
     * Constructor
     * @param fragment layout id
     */
    public BottomNavigationFragment(int fragment){
        super(fragment);
    }
}
