/*
 * Declares Retrofit GET calls whose arguments become query parameters: one asks whether a license
 * plate is available, the other sends a user id and card number to the card validation endpoint.
 */
package com.belretra.api;

import com.belretra.models.AddCardResponse;
import com.belretra.models.LicensePlateAvailable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BelretraAPI {

    @GET("licenseplates/available")
    Call<LicensePlateAvailable> licensePlateAvailable(
            @Query("license_plate") String licensePlate
    );

    @GET("suriwallet-card/validate")
    Call<AddCardResponse> setCardNumber(
            @Query("user_id") String userId,
            @Query("card_number") String cardNumber
    );

}
