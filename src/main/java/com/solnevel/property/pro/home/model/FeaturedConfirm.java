/*
 * Serializable carrier of a list of integer ids. It is only written, through setConfirmIds, which
 * keeps the given list reference.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;
import java.util.List;

public class FeaturedConfirm implements Serializable {

    private static final long serialVersionUID = 7566834399517383098L;

    List<Integer> confirmIds;

    public void setConfirmIds(List<Integer> confirmIds) {
        this.confirmIds = confirmIds;
    }
}
