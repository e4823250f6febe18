/*
 * Bundles invitation results: a download summary with count and points, a share image string, and
 * a list of recommended products. Each product carries its own list of variants. The nested
 * classes are static and go three levels deep, so variants are reached through recommendProducts
 * and then variants.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InviteSummary extends DataModel {

    private static final long serialVersionUID = -6937409399663419050L;

    private DownloadSummaryBean downloadSummary;
    private String shareImage;
    private List<RecommendProductsBean> recommendProducts;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DownloadSummaryBean extends DataModel {

        private static final long serialVersionUID = 570925958935682820L;

        /**
         * These primitive ints default to 0 under the no-args constructor, unlike the boxed
         * Integer fields in the other models.
         */
        private int count;
        private int points;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RecommendProductsBean extends DataModel {

        private static final long serialVersionUID = 6131531159494295171L;

        private int id;
        private String title;
        private int status;
        private long createTime;
        private long updateTime;
        private List<VariantsBean> variants;

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class VariantsBean extends DataModel {

            private static final long serialVersionUID = -5638753726300158968L;

            private int id;
            private int productId;
            private String title;
            private double marketPrice;
            private int cost;
            private int amount;
            private int status;
            /**
             * Images are typed only as Object, so callers must cast each element.
             */
            private List<Object> imgs;
        }
    }
}
