/*
 * Small home-screen widget. It renders the shared controls with the small layout and, after the
 * base navigation, logs a click event tagged home_small_widget for the YP, What, Where and Voice
 * buttons. Gas, Restaurant, Pizza, Banks and MyBook clicks are not overridden, so they navigate
 * through the base class with no event from here.
 */
package com.pelnonix.android.ypmobile;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class YPWidgetSmallProvider extends YPWidgetBaseProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// All small widget ids receive the same RemoteViews in one updateAppWidget call.
		appWidgetManager.updateAppWidget(appWidgetIds,
				getViews(context, R.layout.appwidget_small));
	}

	@Override
	protected void onClickYP(Context context, Intent intent) {
		super.onClickYP(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1785");
		event.putString("eVar6", "1785");
		event.putString("prop8", "home_small_widget");
		event.putString("eVar8", "home_small_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}
	
	@Override
	protected void onClickWhat(Context context, Intent intent) {
		super.onClickWhat(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1744");
		event.putString("eVar6", "1744");
		event.putString("prop8", "home_small_widget");
		event.putString("eVar8", "home_small_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}

	@Override
	protected void onClickWhere(Context context, Intent intent) {
		super.onClickWhere(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1743");
		event.putString("eVar6", "1743");
		event.putString("prop8", "home_small_widget");
		event.putString("eVar8", "home_small_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}
	
	@Override
	protected void onClickVoice(Context context, Intent intent) {
		// Logged even when the base shows its no-recognizer toast, because super catches that
		// case.
		super.onClickVoice(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1745");
		event.putString("eVar6", "1745");
		event.putString("prop8", "home_small_widget");
		event.putString("eVar8", "home_small_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}

}
