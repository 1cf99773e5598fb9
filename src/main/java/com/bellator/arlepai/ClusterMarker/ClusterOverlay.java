/*
 * Groups map items into screen-space clusters and draws one marker per cluster on an AMap, laying
 * them out again each time the camera comes to rest. Items live in mPoints and clusters in
 * mClusters. Full passes run on a single-thread executor, which keeps them in submission order,
 * and then a Handler message makes the constructing thread clear the map and redraw every cluster.
 * When the camera stops at least 25 km from the last fetch centre, ConstantUtils fetches new items
 * in the background before they are laid out; a zoom change alone only re-lays the existing items.
 * At zoom 18 or above each item gets its own marker, and below that nearby items merge.
 */
package com.bellator.arlepai.ClusterMarker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bellator.arlepai.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClusterOverlay implements AMap.OnCameraChangeListener,
		AMap.OnMarkerClickListener {
	private AMap mAMap;
	private Context mContext;
	private List<Cluster> mClusters;
	/**
	 * Pixel radius: an item joins a cluster only when its screen point is strictly closer than
	 * this to the cluster's centre point.
	 */
	private int mClusterSize;
	private List<ClusterItem> mPoints;
	private ClusterRender mClusterRender;
	private ClusterClick mClusterClickListener;
	/**
	 * Taken once in the constructor and used for every LatLng-to-screen conversion.
	 */
	private Projection mProjection;
	private ExecutorService executor;
	/**
	 * Starts at 0, so the first camera stop at any other zoom triggers a layout.
	 */
	private float level=0; //缩放等级
	/**
	 * The point items were last fetched around; the constructor replaces this default, and
	 * onCameraChangeFinish compares it with each new camera target.
	 */
	private LatLng center_latlng= new LatLng (0,0);

	/**
	 * 构造函数
	 *
	 * @param amap        amap对象
	 * @param clusterSize 聚合范围的大小（指点像素单位距离内的点会聚合到一个点显示）
	 * @param context     上下文
	 */
	private ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize,
						   Context context, LatLng latLng) {
		// The caller's list is kept as is, not copied. A null list becomes a CopyOnWriteArrayList
		// because executor passes iterate mPoints while the main thread clears and adds to it.
		if (clusterItems != null) {
			mPoints = clusterItems;
		} else {
			mPoints = new CopyOnWriteArrayList<ClusterItem>();
		}

		mContext = context;
		mClusters = new CopyOnWriteArrayList<Cluster>();	//后台聚合与主线程同时读写

		mAMap = amap;
		mAMap.setOnCameraChangeListener(this);
		mAMap.setOnMarkerClickListener(this);

		mProjection = amap.getProjection();
		mClusterSize = clusterSize;

		executor = Executors.newSingleThreadExecutor();	//后台任务依次执行，不同时改动聚合列表

		if (!mPoints.isEmpty())	//没有初始元素时不在后台聚合，以免与随后的addClusterItem同时改动聚合列表
		assignClusters();
		center_latlng=latLng;
	}

	public ClusterOverlay(AMap amap, int clusterSize, Context context, LatLng latLng) {
		this(amap, null, clusterSize, context,latLng);
	}

	/**
	 * 设置聚合点的点击事件
	 */
	public void setOnClusterClickListener(ClusterClick clusterClickListener) {
		mClusterClickListener = clusterClickListener;
	}

	/**
	 * 添加聚合元素,并且重新聚合
	 */
	public void addClusterItem(RegionItem item) {
		// Places only this item against the existing clusters and draws or re-icons its marker at
		// once, without going through the executor.
		mPoints.add(item);
		assignSingleCluster(item);
	}

	/**
	 * 设置聚合元素的渲染样式，不设置则使用默认背景
	 */
	public void setClusterRenderer(ClusterRender render) {
		mClusterRender = render;
	}

	/**
	 * 聚合计算完成后把聚合点画到地图上
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			addClusterToMap();
			return false;
		}
	});

	private void addClusterToMap() {
		// clear() removes every marker and overlay on the map, not only the cluster markers,
		// before every cluster is redrawn.
		mAMap.clear();
		for (Cluster cluster : mClusters) {
			addSingleClusterToMap(cluster);
		}
	}

	private void addSingleClusterToMap(Cluster cluster) {
		LatLng latlng = cluster.getCenterLatLng();
		MarkerOptions markerOptions = new MarkerOptions();
		// Anchor (0.5, 1) puts the icon's bottom centre on the cluster centre.
		markerOptions.anchor(0.5f, 1f).icon(getBitmapDes(cluster.getClusterCount()))
				.position(latlng).title("...");
		Marker marker=mAMap.addMarker(markerOptions);
		marker.setInfoWindowEnable(true);

		cluster.setMarker(marker);
		cluster.addPolylinescircle(mAMap);
	}

	private BitmapDescriptor getBitmapDes(int num) {
		TextView textView = new TextView(mContext);
		// Worked values: a count of 1 shows no text, 3 shows "3", and 7 shows "N+", because any
		// count of 5 or more becomes "N+".
		if (num>1) {
			String tile=String.valueOf(num);
			if(num>=5){
				tile = "N+";
			}
			textView.setText(tile);

		}
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		// The default drawable is used when no renderer is set or when the renderer returns null
		// for this count.
		if (mClusterRender != null && mClusterRender.getDrawAble(num)!= null) {
			textView.setBackground(mClusterRender.getDrawAble(num));
		}else {
			textView.setBackgroundResource(R.drawable.defaultcluster);
		}
		return BitmapDescriptorFactory.fromView(textView);
	}
	/**
	 * 更新单个聚合点
	 */
	private void updateCluster(Cluster cluster) {
		// Relies on the marker stored by addSingleClusterToMap when the cluster was first drawn;
		// only the icon changes, not the position.
		Marker marker = cluster.getMarker();
		marker.setIcon(getBitmapDes(cluster.getClusterCount()));
	}

	/**
	 * 在后台线程中对所有点重新聚合
	 */
	private void assignClusters() {
		// The list is emptied at once on the calling thread, but it is rebuilt later on the
		// executor, and nothing is drawn until the handler message arrives.
		mClusters.clear();
		executor.submit(() -> {
			// Greedy first-fit in mPoints order. With mClusterSize 100, items at screen (0,0) and
			// (60,80) are exactly 100 px apart, which is not less than 100, so the second item
			// starts its own cluster.
			for (ClusterItem clusterItem : mPoints) {
				LatLng latlng = clusterItem.getPosition();
				Point point = mProjection.toScreenLocation(latlng);
				Cluster cluster = getCluster(point);
				if (cluster != null) {
					cluster.addClusterItem(clusterItem);
				} else {
					cluster = new Cluster(point, latlng);
					mClusters.add(cluster);
					cluster.addClusterItem(clusterItem);
				}
			}
			handler.sendEmptyMessage(0);
		});
	}

	/**
	 * 将单独的点更新到聚合点中，直接刷新地图
	 */
	private void assignSingleCluster(ClusterItem clusterItem) {
		LatLng latlng = clusterItem.getPosition();
		Point point = mProjection.toScreenLocation(latlng);
		Cluster cluster = getCluster(point);
		if (cluster != null) {
			cluster.addClusterItem(clusterItem);
			updateCluster(cluster);
		} else {
			cluster = new Cluster(point, latlng);
			mClusters.add(cluster);
			cluster.addClusterItem(clusterItem);
			addSingleClusterToMap(cluster);
		}
	}

	/**
	 * 检查该点是否可以依附到已经存在的聚合点上，没有则返回null
	 */
	private Cluster getCluster(Point point) {
		// The first cluster in list order within range wins, even when a later one is closer.
		for (Cluster cluster : mClusters) {
			Point clusterCenterPoint = cluster.getCenterPoint();
			double distance = getDistanceBetweenTwoPoints(point.x, point.y,
					clusterCenterPoint.x,clusterCenterPoint.y);
			if (distance < mClusterSize) {
				return cluster;
			}
		}
		return null;
	}

	/**
	 * 计算两点距离
	 */
	private double getDistanceBetweenTwoPoints(double x1, double y1, double x2,
			double y2) {
		// Straight-line distance in screen pixels.
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * Layout reacts only when movement ends, in onCameraChangeFinish.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}
	private boolean update_points(LatLng location,LatLng center_latlng){
		// calculateLineDistance gives metres, so 25000 is 25 km, the same radius ConstantUtils
		// uses for its query box.
		return  AMapUtils.calculateLineDistance (location,center_latlng)>=25000;
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		float level_temp=cameraPosition.zoom;
		if (update_points(center_latlng,cameraPosition.target)){	//远距离移动时，无论是否缩放都重新取点
			mAMap.clear();
			// The network fetch is queued on the same executor, so it waits behind any clustering
			// pass already submitted.
			executor.submit(() -> {	//在后台取点，取完后回到主线程聚合
				ConstantUtils constantUtils =new ConstantUtils();
				List<RegionItem> items= constantUtils.getdata(cameraPosition.target.latitude,cameraPosition.target.longitude);
				// Back on the handler thread, the old items are dropped and each new item is
				// placed one by one; the full pass below then redoes the whole layout.
				handler.post(() -> {
					mPoints.clear();
					for (int i = 0; i < items.size(); i++) {
						addClusterItem(items.get(i));
					}
					if(level_temp>=18){
						updateNormalMarkers();
					}else {
						assignClusters();
					}
				});
			});
			// Zoom and centre are recorded when the fetch is submitted, not when it completes.
			level=level_temp;
			center_latlng=cameraPosition.target;
		}else if (level_temp!=level){
			if (level_temp>=18){
				updateNormalMarkers();
			}else {
				assignClusters();
			}
			level=level_temp;
			center_latlng=cameraPosition.target;
		}
	}

	private void updateNormalMarkers() {
		//清除所有的聚合点，显示所有的点
		mAMap.clear();
		executor.submit(() -> {
			// Unlike assignClusters, the cluster list is emptied on the executor thread here.
			mClusters.clear();
			for (ClusterItem clusterItem : mPoints) {
				LatLng latlng = clusterItem.getPosition();
				Point point = mProjection.toScreenLocation(latlng);
				// One cluster per item, with no distance test, so every item gets its own marker.
				Cluster cluster = new Cluster(point,latlng);
				mClusters.add(cluster);
				cluster.addClusterItem(clusterItem);
			}
			handler.sendEmptyMessage(0);
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Nothing is matched when no listener is set. Otherwise the first cluster whose stored
		// marker equals the tapped one is reported.
		if (mClusterClickListener != null) {
			for (Cluster cluster : mClusters) {
				if (marker.equals(cluster.getMarker())) {
					mClusterClickListener.onClusterClick(marker,
							cluster.getClusterItems());
					break;
				}
			}
		}
		// Returning false lets the map's default marker-click handling run as well.
		return false;

	}
}
