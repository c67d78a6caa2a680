/*
 * A WebView subclass that changes its initial zoom when a child of class
 * com.adobe.flashplayer.FlashPaintSurface is added or removed. It also pauses or resumes the page
 * whenever its visibility changes. setVisibility relies on callHiddenWebViewMethod, which uses
 * reflection to call no-argument WebView methods by name.
 */
package com.tencent.android.snscore.widget;

import android.content.Context;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomWebView extends WebView {
	private final static String TAG = "CustomWebView";
	private Picture picture;
	private static final String FLASH_SURFACEVIEW = "com.adobe.flashplayer.FlashPaintSurface";

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context) {
		super(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child.getClass().getName().equals(FLASH_SURFACEVIEW)) {
			// The scale is a percentage that fits the child inside this view. For example, a
			// 480x800 view with a 960x400 child gives 50 and 200, and the smaller value, 50, is
			// used.
			int Wscale = (int) ((getWidth() * 1.0f) / params.width * 100);
			int Hscale = (int) ((getHeight() * 1.0f) / params.height * 100);
			int scale = Math.min(Wscale, Hscale);
			setInitialScale(scale);
		}

		super.addView(child, index, params);

	}

	@Override
	public void removeView(View view) {
		if (view.getClass().getName().equals(FLASH_SURFACEVIEW)) {
			// Zero restores the WebView's default initial scale.
			setInitialScale(0);
		}

		super.removeView(view);
	}

	public void callHiddenWebViewMethod(String name) {
		if (this != null) {
			try {
				// getMethod finds only public methods, and a missing or throwing method is caught
				// and ignored, so the call is skipped.
				Method m_getOS = WebView.class.getMethod(name);

				if (m_getOS != null)
					m_getOS.invoke(this);
			} catch (NoSuchMethodException nsme) {
			} catch (IllegalAccessException iae) {
			} catch (InvocationTargetException ite) {
			}
		}

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			this.resumeTimers();
			this.callHiddenWebViewMethod("onResume");
		} else {
			// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
			this.pauseTimers();
			this.callHiddenWebViewMethod("onPause");
		}

		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}
}
