/*
 * Supplies the background drawable for a cluster from its item count.
 */
package com.bellator.arlepai.ClusterMarker;

import android.graphics.drawable.Drawable;

public interface ClusterRender {
	/**
	 * 根据聚合点的元素数目返回渲染样式,Drawable
	 */
	public Drawable getDrawAble(int clusterNum);
}
