/*
 * Holds the booking URL that MovieApi.postMovieBooking sends as the request body.
 */
package com.solnevel.android.restfulapi.movie.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * With no setters, bookingUrl is written only by the String constructor; the no-args constructor
 * leaves it null.
 */
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class MovieBooking extends DataModel {

    private static final long serialVersionUID = 7678006784724271644L;

    // region Data Members

    String bookingUrl;

    // endregion

    // region Constructors

    public MovieBooking (String bookingUrl) {
        this.bookingUrl = bookingUrl;
    }

    // endregion

}
