package com.solnevel.property.pro;

import com.solnevel.living.base.utils.CommonUtils;

public class ScreenSize {

    /**
     * Read once, when the class is first loaded; later rotation or display changes are not
     * reflected.
     */
    public static final int width = CommonUtils.getDisplaySize(AgentApplication.getInstance()).x;
    public static final int height = CommonUtils.getDisplaySize(AgentApplication.getInstance()).y;

}
