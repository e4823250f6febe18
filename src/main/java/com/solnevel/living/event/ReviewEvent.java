package com.solnevel.living.event;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Event carrying a change of review count.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(prefix = "m")
public class ReviewEvent implements Serializable {
    private static final long serialVersionUID = -6378337948126233535L;
    //Related id of the review
    private int mRelatedId;
    //Business line of the review
    private int mBusinessLine;
    //Count of change
    private int mChangedCount;

}
