/*
 * Names the two shapes an image can be shown in: circle or rectangle.
 */
package com.mp.phone.module.base.ui.asyncimage;

public class ImageShapes {

    public enum ImageShape {
        CICLE_IMAGE,   // 圆形图片
        RECTANGULAR_IMAGE,   // 矩形图片
    }

}
