/*
 * Retrofit interface that posts four form-encoded string fields to one server script. Returning
 * void with a Callback parameter makes the call asynchronous, and the raw Response is delivered to
 * the callback.
 */
package com.elralio.test.Class;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RegisterAPI
{

    @FormUrlEncoded
    @POST("/ElraLio_Android/DPTP_ELRALIO_Android.php")
    void postToUrl(@Field("HashCodeUser") String HashCodeUser,
                   @Field("Modalité") String modalite,
                   @Field("JSON_resultats") String jsonResults,
                   @Field("Fichier_de_sortie") String fichier_de_sortie,
                   Callback<Response> callback);


}
