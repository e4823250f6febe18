/*
 * Lottery settings holding share content; fields are package-private and have no accessors.
 */
package com.solnevel.android.restfulapi.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LotteryConfig implements Serializable {

    private static final long serialVersionUID = -4245715617701772913L;

    LotteryShareModel shareModel;

    public static class LotteryShareModel implements Serializable {

        private static final long serialVersionUID = -2516516485676883855L;

        SolnevelShare luckyNumber;
        /**
         * Jackson maps the JSON key "default" here, because default is a reserved Java word and
         * cannot be a field name.
         */
        @JsonProperty("default")
        SolnevelShare defaultShare;
    }
}
