/*
 * Holds one lottery entry: number strings plus optional id, type and bet and won flags; Lombok
 * generates getters, toString, equals and hashCode over these fields, ignoring DataModel state.
 */
package com.solnevel.android.restfulapi.lottery.model;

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
public class LotteryNumber extends DataModel {
    private static final long serialVersionUID = 1844467456770929745L;

    Integer id;

    /**
     * Lombok null-checks this only in the generated all-args constructor; the hand-written
     * constructors assign it unchecked.
     */
    @NonNull
    List<String> numbers;

    Integer type;

    boolean ibet;

    boolean won;

    public LotteryNumber(LotteryNumber that) {
        this.id = that.id;
        // Shares the list reference, so changes to it show through both objects.
        this.numbers = that.numbers;
        this.type = that.type;
        this.ibet = that.ibet;
        this.won = that.won;
    }

    public LotteryNumber(List<String> numbers) {
        this.numbers = numbers;
    }

    public LotteryNumber(List<String> numbers, int type) {
        this.numbers = numbers;
        this.type = type;
    }

    public LotteryNumber(List<String> numbers, boolean ibet) {
        this.numbers = numbers;
        this.ibet = ibet;
    }

    public LotteryNumber(List<String> numbers, int type, boolean ibet) {
        this.numbers = numbers;
        this.type = type;
        this.ibet = ibet;
    }
}
