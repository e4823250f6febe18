/*
 * Holds a Toto scan result: type, system number, subtype, untyped number groups and a path, read
 * through Lombok getters.
 */
package com.solnevel.android.restfulapi.lottery.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ScanLotteryToto extends DataModel {
    private static final long serialVersionUID = 4467376140585033476L;

    private Integer type;

    private Integer systemNumber;

    private Integer subType;

    private List<Object> numberGroups;

    /**
     * Defaults 2 and 1 hold only via the no-args constructor; the all-args constructor overwrites
     * them, even with null.
     */
    private Integer groupCount = 2;

    private Integer itotoUnits = 1;

    private String path;
}
