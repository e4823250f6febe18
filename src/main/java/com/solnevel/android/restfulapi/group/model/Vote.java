/*
 * Holds vote data as an untyped list of entries plus a total count, with Lombok getters,
 * constructors and equality over its own fields.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString(exclude = {"os"})
@EqualsAndHashCode(callSuper = false)
public class Vote extends  DataModel {
    private static final long serialVersionUID = -2665102391022548929L;

    List<Object> votes;
    // Stored as given, not derived from votes.size(), so the two can disagree.
    Integer totalCount;

    // Shares the votes list with rhs instead of copying it.
    public Vote(Vote rhs) {
        this.votes = rhs.votes;
        this.totalCount = rhs.totalCount;
    }
}
