package unnamed;

/**
 * Worker thread of a MapView, running until the view is disposed. The drawn centre follows the
 * target position a part of the way on every step; once the map has been still for a while, the
 * points for the new area are asked for and far ones dropped. While points are loading the view
 * is repainted on every step so the spinner turns. A zoom step and the route list's scrolling are
 * finished here too.
 */
class TileWorker implements Runnable {
	private static final int STEP_MILLIS = 50;
	private static final int IDLE_MILLIS = 700;

	private final MapView view;

	public TileWorker(MapView view) {
		this.view = view;
	}

	public void run() {
		while (!view.disposed) {
			if (view.currentLevel != null) {
				int dx;
				int dy;
				// Both offsets are read under the view's lock, so they come from one consistent
				// position.
				synchronized (view.lock) {
					// Example: target one tile to the right, with equal sub and drawn offsets,
					// gives dx = tileWidth.
					dx = (view.tileX - view.centerX) * MapView.tileWidth + view.subOffsetX - view.offsetX;
					dy = (view.tileY - view.centerY) * MapView.tileHeight + view.subOffsetY - view.offsetY;
				}
				long lastMove = MapView.getLastMoveTime(view);
				if (dx != 0 || dy != 0) {
					// Half of the distance left, at least one pixel, so the centre glides in.
					MapView.moveCenterBy(view, step(dx), step(dy));
					view.invalidate();
				} else if (lastMove > 0 && System.currentTimeMillis() - lastMove > IDLE_MILLIS) {
					MapView.setLastMoveTime(view, -1);
					if (view.poiChannel != null) {
						MapView.refreshPoiStatus(view);
						MapView.trimPois(view);
					}
					view.invalidate();
				}
				// A zoom step shows its preview for fadeFrames steps, then the new level is taken.
				if (view.fadeFrames > 0) {
					view.fadeFrames--;
				} else if (view.fadeFrames == 0) {
					// -1 means no zoom step is running, so the new level is taken once, on the
					// step where fadeFrames reaches 0.
					view.fadeFrames = -1;
					view.needsRedraw = false;
					view.selectLevel(view.zoomLevel);
					view.invalidate();
				}
				// The route list scrolls towards its target row the same way.
				if (view.scrollOffset != view.scrollTarget) {
					view.scrollOffset += step(view.scrollTarget - view.scrollOffset);
					view.invalidate();
				}
				if (MapView.getStatusCode(view) == 1) {
					view.invalidate();
				}
			}
			try {
				// One step every 50 ms. An interrupt is ignored; only disposed ends the loop.
				Thread.sleep(STEP_MILLIS);
			} catch (InterruptedException e) {
			}
		}
	}

	private static int step(int distance) {
		if (distance == 0) {
			return 0;
		}
		int half = distance / 2;
		// Java division truncates: step(7) = 3, step(1) = 1, step(-3) = -1, step(-1) = -1.
		return half != 0 ? half : (distance > 0 ? 1 : -1);
	}
}
