/*
 * Holds shared float ratio constants used when sizing images.
 */
package com.cyveto.yjs;

public class ImageConst {
	public static final  float HW_Brands = 0.47682118F;
	public static final  float HW_Goods = 1.275F;
	public static final float HW_MeGuiGoods = 1.33F;
}
