/*
 * Screen width and height, read once through DisplayUtil when the class is first loaded. They do
 * not follow later size or orientation changes.
 */
package com.solnevel.property.pro;

import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.imagegallery.util.DisplayUtil;

public class ScreenSize {

    public static final int width = DisplayUtil.getScreenSize(AgentApplication.getInstance()).x;
    public static final int height = DisplayUtil.getScreenSize(AgentApplication.getInstance()).y;

}
