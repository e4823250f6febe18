package com.solnevel.android.restfulapi.library;

import android.databinding.DataBinderMapper;

/**
 * The REST model module has no data-binding layouts, so its mapper maps nothing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
