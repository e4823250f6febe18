package com.solnevel.property.pro.post.api;

import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.list.model.SaleDetail;
import com.solnevel.property.pro.post.model.AddressInfo;

import java.util.List;

import okhttp3.aa;

import retrofit2.Response;
import retrofit2.b.n;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.c_2;

/**
 * Every URL is absolute, so Retrofit ignores the client's base URL for these calls. Changing the
 * host or API version means editing each one.
 */
public interface PostApi {
    /**
     * The result is untyped, so callers must inspect whatever the server returns.
     */
    @GET("https://listings.example/api/v4.7/properties/prepost")
    c_2<Object> getPrePostStatus();
    
    @GET("https://listings.example/api/v4.7/agent/address/search")
    c_2<List<AddressInfo>> searchAddressInfo(@Query("keyword") String keyword);

    /**
     * Wrapped in Response so callers can read the HTTP status. A non-2xx reply arrives as a value
     * rather than as an error.
     */
    @POST("https://listings.example/api/v4.7/agent/sales")
    c_2<Response<SaleDetail>> postSale(@Body SaleDetail as);

    @POST("https://listings.example/api/v4.7/agent/rentals")
    c_2<Response<RentalDetail>> postRental(@Body RentalDetail rs);

    /**
     * Retrofit rejects a null rentalId while building the request, because path values must not be
     * null.
     */
    @POST("https://listings.example/api/v4.7/agent/rentals/{id}/images")
    c_2<PropertyImage> uploadRentalImage(
            @Path("id") Integer rentalId, @Query("watermark") int applyWatermark, @Body aa file);

    @POST("https://listings.example/api/v4.7/agent/sales/{id}/images")
    c_2<PropertyImage> uploadSaleImage(
            @Path("id") Integer saleId, @Query("watermark") int applyWatermark, @Body aa file);

    /**
     * The whole image order goes in one query value, not in the body.
     */
    @POST("https://listings.example/api/v4.7/agent/rentals/{id}/images/order")
    c_2<Void> sortRentalImage(
            @Path("id") Integer id, @Query("image_ids") String sequenceResultImages);

    @POST("https://listings.example/api/v4.7/agent/sales/{id}/images/order")
    c_2<Void> sortSaleImage(
            @Path("id") Integer id, @Query("image_ids") String sequenceResultImages);

    @POST("https://listings.example/api/v4.7/agent/rentals/{id}/images/{image_id}/delete")
    c_2<Void> deleteRentalImage(
            @Path("id") Integer id, @Path("image_id") int imageId);

    @POST("https://listings.example/api/v4.7/agent/sales/{id}/images/{image_id}/delete")
    c_2<Void> deleteSaleImage(
            @Path("id") Integer id, @Path("image_id") int imageId);

    @n(a = "https://listings.example/api/v4.7/agent/sales/{id}")
    c_2<Response<SaleDetail>> modifiedSaleDetail(
            @Path(value = "id") Integer saleId,@Body SaleDetail s);

    @n(a = "https://listings.example/api/v4.7/agent/rentals/{id}")
    c_2<Response<RentalDetail>> modifiedRentalDetail(
            @Path(value = "id") Integer rentalId,@Body RentalDetail s);
}
