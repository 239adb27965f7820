/*
 * Stand-in for the Baidu map SDK's MapView, which no reachable registry serves. A map renderer is
 * not rebuilt: this view draws no tiles. It keeps the centre and zoom, projects positions with a
 * plain Web Mercator mapping about the centre, places its child views at their positions, and
 * hands a tap to its overlays, topmost first.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = MIN_ZOOM;
	private boolean satellite;
	private boolean traffic;
	private boolean doubleClickZooming;
	private MKMapViewListener listener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public int getMinZoomLevel() {
		return MIN_ZOOM;
	}

	void moveTo(GeoPoint newCenter, float newZoom) {
		center = newCenter;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		requestLayout();
		if (listener != null) {
			listener.onMapMoveFinish();
		}
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint point, Point out) {
				Point p = out != null ? out : new Point();
				double world = worldSize();
				p.x = (int) Math.round((mercatorX(point) - mercatorX(center)) * world) + getWidth() / 2;
				p.y = (int) Math.round((mercatorY(point) - mercatorY(center)) * world) + getHeight() / 2;
				return p;
			}

			public GeoPoint fromPixels(int x, int y) {
				double world = worldSize();
				double mx = mercatorX(center) + (x - getWidth() / 2) / world;
				double my = mercatorY(center) + (y - getHeight() / 2) / world;
				double lng = (mx - 0.5) * 360.0;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
			}
		};
	}

	private double worldSize() {
		return 256 * Math.pow(2, zoom);
	}

	private static double mercatorX(GeoPoint p) {
		return p.getLongitudeE6() / 1E6 / 360.0 + 0.5;
	}

	private static double mercatorY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	public boolean isDoubleClickZooming() {
		return doubleClickZooming;
	}

	public void setDoubleClickZooming(boolean doubleClickZooming) {
		this.doubleClickZooming = doubleClickZooming;
	}

	/**
	 * Ignores its argument in this stub, unlike the Baidu SDK's MapView, which shows or hides its
	 * built-in zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * Does nothing in this stub, whereas the Baidu SDK's MapView pauses and resumes its map engine
	 * with these calls.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		listener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mapCenterLat", center.getLatitudeE6());
		outState.putInt("mapCenterLng", center.getLongitudeE6());
		outState.putFloat("mapZoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("mapZoom")) {
			moveTo(new GeoPoint(state.getInt("mapCenterLat"), state.getInt("mapCenterLng")), state.getFloat("mapZoom"));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point anchor = lp.point != null ? getProjection().toPixels(lp.point, null) : new Point(lp.x, lp.y);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = horizontal == Gravity.RIGHT ? anchor.x - w : horizontal == Gravity.CENTER_HORIZONTAL ? anchor.x - w / 2 : anchor.x;
			int top = vertical == Gravity.BOTTOM ? anchor.y - h : vertical == Gravity.CENTER_VERTICAL ? anchor.y - h / 2 : anchor.y;
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
	}

	/** Places a child view at a position, or at a pixel, aligned by a Gravity value. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int LEFT = Gravity.LEFT;
		public static final int TOP = Gravity.TOP;
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int CENTER = Gravity.CENTER;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
