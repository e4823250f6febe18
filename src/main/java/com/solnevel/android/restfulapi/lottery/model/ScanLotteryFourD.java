/*
 * Holds a 4D scan result: a type, the scanned numbers as untyped objects and a path string,
 * exposed through Lombok getters with equality over these three fields.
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
@ToString
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class ScanLotteryFourD extends DataModel {
    private static final long serialVersionUID = 5229048263335365899L;

    private Integer type;

    private List<Object> numbers;

    private String path;
}
