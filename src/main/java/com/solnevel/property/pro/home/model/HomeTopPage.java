/*
 * Serializable home page entry with an id, a name, a cover image, create and update times and a
 * url. Only the cover and the url have getters.
 */
package com.solnevel.property.pro.home.model;

import com.solnevel.property.pro.list.model.PropertyImage;

import java.io.Serializable;

public class HomeTopPage implements Serializable {

    private static final long serialVersionUID = 3284352944273718783L;

    private Integer id;
    private String name;
    private PropertyImage cover;
    private Long createTime;
    private Long updateTime;
    private String url;


    public PropertyImage getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
