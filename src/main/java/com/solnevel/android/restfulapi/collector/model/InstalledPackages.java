/*
 * JSON request body holding a list of installed package names; Lombok generates accessors,
 * equality and both constructors.
 */
package com.solnevel.android.restfulapi.collector.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class InstalledPackages extends DataModel {

    private List<String> installedPackages;
}
