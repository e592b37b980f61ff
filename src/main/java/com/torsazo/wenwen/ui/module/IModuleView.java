/*
 * Declares a module contract with lifecycle callbacks named after Android's activity ones, a get
 * that takes an activity and an answer and returns a ModuleVew, and a type string.
 */
package com.torsazo.wenwen.ui.module;

import android.app.Activity;
import android.os.Bundle;

import com.torsazo.wenwen.core.entity.ModuleVew;
import com.torsazo.wenwen.core.entity.be.Answer;

public interface IModuleView {
	public void onActivityCreated(final Bundle savedInstanceState);
	public void onSaveInstanceState(Bundle outState);
	public void onStop();
	public void onDestroy();
	public void onLowMemory();
	public void onPause();
	public void onResume();
	public ModuleVew get(final Activity activity, final Answer answer);
	public String getType();
}
