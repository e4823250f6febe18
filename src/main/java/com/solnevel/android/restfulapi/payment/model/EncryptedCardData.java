/*
 * Wraps one encrypted card string that postStoredCards sends as its request body, with equality
 * based only on that string.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 加密后的绑卡数据
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class EncryptedCardData extends DataModel {

    /**
     * Keeps serialized forms compatible as long as this value stays the same.
     */
    private static final long serialVersionUID = -8625066212824965786L;
    /**
     * 加密后的绑卡数据
     */
    @Getter
    private String encryptedCardData;

}
