/*
 * Orders AdSource objects by their properties' priority in ascending order, so lower numbers sort
 * first.
 */
package com.solnevel.android.ad;

import com.solnevel.android.restfulapi.ad.model.AdSource;

import java.util.Comparator;

class AdSourceComparator implements Comparator {

  @Override
  public int compare(Object o1, Object o2) {
    return comparePriority((AdSource) o1, (AdSource) o2);
  }

  public int comparePriority(AdSource o1, AdSource o2) {
    return o1.getProperties().getPriority() - o2.getProperties().getPriority();
  }
}
