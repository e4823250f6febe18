/*
 * Holds a delivery address: recipient name, phone, post code and a nested Detail with street,
 * floor and unit, all with Lombok-generated accessors and constructors.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Address extends DataModel {

    private static final long serialVersionUID = -5369128969421806963L;

    Integer id;
    String fullName;
    String phone;
    String postCode;
    Detail detail;

    /**
     * Detail is static, so it can be built without an Address; its all-args constructor takes
     * street, floor and unit in that order.
     */
    @Setter
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Detail extends DataModel {

        private static final long serialVersionUID = 1747203531453228550L;

        String street;
        String floor;
        String unit;
    }
}
