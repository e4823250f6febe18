/*
 * Carries a promotion photo's location, size and description, with Lombok accessors. The exception
 * is getUrl, which prefers an explicitly set url and otherwise builds one from host and path.
 */
package com.solnevel.android.restfulapi.promotion.model.order;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Photo extends DataModel {

    private static final long serialVersionUID = 7487328888022973625L;

    private String path;

    private String desc;

    private String oriPath;

    private Integer width;

    private Integer height;

    private String host;

    private boolean coverPhoto;

    private Integer promotionId;

    private String url;

    public String getUrl() {

        if (this.url != null) {
            return this.url;

        } else {
            // With no url set, host "h" and path "p.jpg" give "h/p.jpg". A null host or path is
            // concatenated as the text "null".
            return host + "/" + path;
        }
    }

}
