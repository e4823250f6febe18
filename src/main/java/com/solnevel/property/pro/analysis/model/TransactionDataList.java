/*
 * Wraps a list of TransactionData rows with a total volume, psf and up/down range. Lombok's
 * equality compares the list element by element through each row's equals and ignores DataModel
 * state.
 */
package com.solnevel.property.pro.analysis.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class TransactionDataList extends DataModel {
  private static final long serialVersionUID = -9140007579663210923L;

  Integer totalVolume;
  Double psf;
  Double upDownRange;
  List<TransactionData> transactionDatas;
}
