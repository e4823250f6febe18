/*
 * Stand-in for the mapper of the data-binding adapters library, which its 1.3.1 release does not
 * ship: that library has no layouts of its own, so it maps nothing.
 */
package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
