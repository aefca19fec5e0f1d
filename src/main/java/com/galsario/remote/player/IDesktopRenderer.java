/*
 * Common contract for desktop display views: get the view, pause, resume, attach zoom control.
 */
package com.galsario.remote.player;

import android.view.View;

import com.galsario.remote.zoom.ZoomControl;

public interface IDesktopRenderer {
	public View getView();
	public boolean pause();
	public boolean resume();
	public void setZoomControl(ZoomControl zoomControl);
}
