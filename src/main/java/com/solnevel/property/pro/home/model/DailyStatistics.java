/*
 * Groups one day's statistics into four categories: residential rental, residential sale,
 * commercial rental and commercial sale. Each category has an AnalysisCount of engagement and a
 * CountInfo of listing status. FragmentHomeTabContent.bindStatistics takes the residential group
 * for type 1 and the commercial group for type 2, and copes with any of the eight fields being
 * null.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class DailyStatistics implements Serializable {

    private static final long serialVersionUID = -150507211465174711L;

    /**
     * Rental engagement for residential listings; type 1 puts these figures on the rental side of
     * each HomeNumberView.
     */
    private AnalysisCount rentalsAnalysis;

    private AnalysisCount salesAnalysis;

    private AnalysisCount commercialSaleAnalysis;

    private AnalysisCount commercialRentalAnalysis;

    private CountInfo rentalCountInfo;

    private CountInfo saleCountInfo;

    private CountInfo commercialSaleCountInfo;

    private CountInfo commercialRentalCountInfo;

    public AnalysisCount getRentalsAnalysis() {
        return rentalsAnalysis;
    }

    public AnalysisCount getSalesAnalysis() {
        return salesAnalysis;
    }

    public CountInfo getRentalCountInfo() {
        return rentalCountInfo;
    }

    public CountInfo getSaleCountInfo() {
        return saleCountInfo;
    }

    public AnalysisCount getCommercialSaleAnalysis() {
        return commercialSaleAnalysis;
    }

    public AnalysisCount getCommercialRentalAnalysis() {
        return commercialRentalAnalysis;
    }

    public CountInfo getCommercialSaleCountInfo() {
        return commercialSaleCountInfo;
    }

    public CountInfo getCommercialRentalCountInfo() {
        return commercialRentalCountInfo;
    }
}
