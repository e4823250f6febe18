/*
 * Gives subclasses completeness checks on the values passed to them: allNotNull rejects any null,
 * and isAllFilled also rejects empty strings and empty lists.
 */
package com.solnevel.android.restfulapi.property.model;

import android.text.TextUtils;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

public abstract class SimpleDataModel extends DataModel {
	private static final long serialVersionUID = -1271395663608301757L;

	protected boolean allNotNull(Object... objects) {
		if (objects == null) {
			return false;
		}
		for (Object obj : objects) {
			if (obj == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * For example, isAllFilled("a", new ArrayList<>()) returns false because of the empty list,
	 * while a call with no arguments returns true because neither loop finds anything to reject.
	 */
	public boolean isAllFilled(Object... objects) {
		if(!allNotNull(objects)) {
			return false;
		}
		for (Object obj : objects) {
			if (obj instanceof String && TextUtils.isEmpty(obj.toString())) {
				return false;
			} else if(obj instanceof List && ((List)obj).size() == 0) {
				return false;
			}
		}
		return true;
	}
}
