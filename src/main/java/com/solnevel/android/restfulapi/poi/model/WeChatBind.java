/*
 * Wraps a single code string for a WeChat binding; the no-arg constructor leaves it null, and
 * equality compares only that string.
 */
package com.solnevel.android.restfulapi.poi.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public class WeChatBind extends DataModel {
    private static final long serialVersionUID = -7134753764253381027L;
    @Getter String code;

    public WeChatBind() {
    }

    public WeChatBind(String code) {
        this.code = code;
    }
}
