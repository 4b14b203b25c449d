/*
 * Large home-screen widget. It renders the shared controls with the large layout and, for every
 * button, runs the base navigation and then records a click event tagged home_large_widget. Each
 * override calls super first, then builds a Bundle whose prop6 and eVar6 carry the same per-button
 * code and whose prop8 and eVar8 carry the widget name, and passes it to the app's Log.admsClick.
 * Voice results are not overridden, so they go through the base class with no event from here.
 */
package com.pelnonix.android.ypmobile;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class YPWidgetLargeProvider extends YPWidgetBaseProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A single RemoteViews from getViews is applied to all ids at once, so every large
		// instance gets the same layout and click bindings.
		appWidgetManager.updateAppWidget(appWidgetIds,
				getViews(context, R.layout.appwidget_large));
	}

	@Override
	protected void onClickYP(Context context, Intent intent) {
		// Navigation runs before logging, so if super throws, for example from a failing
		// startActivity, no event is recorded.
		super.onClickYP(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1784");
		event.putString("eVar6", "1784");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}
	
	@Override
	protected void onClickWhat(Context context, Intent intent) {
		super.onClickWhat(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1740");
		event.putString("eVar6", "1740");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}

	@Override
	protected void onClickWhere(Context context, Intent intent) {
		super.onClickWhere(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1739");
		event.putString("eVar6", "1739");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}
	
	@Override
	protected void onClickVoice(Context context, Intent intent) {
		// The base method catches a missing recognizer and shows a toast, so this event is still
		// logged even when no voice search starts.
		super.onClickVoice(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1741");
		event.putString("eVar6", "1741");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}

	@Override
	protected void onClickGas(Context context, Intent intent) {
		super.onClickGas(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1818");
		event.putString("eVar6", "1818");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}
	
	@Override
	protected void onClickRestaurant(Context context, Intent intent) {
		// Restaurant, Pizza and Banks each log their own code, even though the base sends all
		// three through startBusinessSRPActivity.
		super.onClickRestaurant(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1755");
		event.putString("eVar6", "1755");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}
	
	@Override
	protected void onClickPizza(Context context, Intent intent) {
		super.onClickPizza(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1756");
		event.putString("eVar6", "1756");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}

	@Override
	protected void onClickBanks(Context context, Intent intent) {
		super.onClickBanks(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "1757");
		event.putString("eVar6", "1757");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}

	@Override
	protected void onClickMyBook(Context context, Intent intent) {
		super.onClickMyBook(context, intent);
		Bundle event = new Bundle();
		event.putString("prop6", "465");
		event.putString("eVar6", "465");
		event.putString("prop8", "home_large_widget");
		event.putString("eVar8", "home_large_widget");
		com.pelnonix.android.ypmobile.log.Log.admsClick(context, event);
	}
}
