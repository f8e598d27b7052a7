/*
 * Keeps a process-wide weak reference to the Activity last passed to setActivity, so other code
 * can reach the current screen without keeping it alive. Every getter returns null when nothing
 * was set or the activity has been garbage-collected.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

import logging.AppLog;

/**
 * activity栈维护
 */
public class TopActivityHolder {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static TopActivityHolder instance = new TopActivityHolder();

    private WeakReference<Activity> activityRef;
    
    private TopActivityHolder(){}
    
    public static TopActivityHolder getInstance(){
    	return instance;
    }
    

    
    public Activity getActivity(){
    	
    	if(activityRef!=null)
    		return activityRef.get();
    	return null;
    	
    }
    
    /**
     * 获取当前栈顶的界面
     */
    public String getActivityName(){
    	try{
	    	if(activityRef!=null && activityRef.get()!=null){
	    		return activityRef.get().getClass().getSimpleName();
	    	}
    	}catch(Exception exc){
    		AppLog.error(exc.toString());
    	}
    	return null;
    }

    public Activity getTopActivity() {
        return getActivity();
    }

    public String getTopActivityName() {
        return getActivityName();
    }

    /**
     * Each call replaces the previous reference.
     */
    public void setActivity(Activity activity){
    	activityRef = new WeakReference<Activity>(activity);
    }
    
}
