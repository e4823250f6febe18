/*
 * Carries lucky numbers tied to an id, birthday and gender, as 4D and Toto lists; equality and
 * hashing use these fields only.
 */
package com.solnevel.android.restfulapi.lottery.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class LuckyNumber extends DataModel {
    private static final long serialVersionUID = 9125611350188175493L;

    @NonNull
    Integer id;

    @NonNull
    String birthday;

    @NonNull
    Integer gender;

    /**
     * Jackson reads and writes this under the JSON key numbers_4d rather than the field name.
     */
    @JsonProperty("numbers_4d")
    List<String> numbers4d;

    List<String> numbersToto;

    public LuckyNumber(LuckyNumber that) {
        // Copies references, so both objects share the same lists.
        this.id = that.id;
        this.birthday = that.birthday;
        this.gender = that.gender;
        this.numbers4d = that.numbers4d;
        this.numbersToto = that.numbersToto;
    }
}
