/*
 * Click listener that hands a fixed position and the clicked view to a callback, so one callback
 * can serve many rows.
 */
package com.solnevel.property.pro.click;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

  // callback

  public interface ItemClickCallback {
    public void onItemClick(int p, View view);
  }

  // properties

  final ItemClickCallback callback;
  final int position;

  // constructor

  public ItemClickListener(ItemClickCallback callback, int pos) {
    this.callback = callback;
    position = pos;
  }

  // onClick

  @Override
  public void onClick(View v) {
    callback.onItemClick(position, v);
  }

}
