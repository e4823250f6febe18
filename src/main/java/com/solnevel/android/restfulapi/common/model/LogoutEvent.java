/*
 * Serializable marker with no fields; instances carry no data beyond their type.
 */
package com.solnevel.android.restfulapi.common.model;

import java.io.Serializable;

public class LogoutEvent implements Serializable {

    private static final long serialVersionUID = -6521279603952158946L;
}
