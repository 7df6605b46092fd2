/*
 * Keeps the state of the ride in progress (start time, ride id, an is-cycling flag and elapsed
 * time) in the private SharedPreferences file "cycling_state", so it persists across restarts of
 * the app process. Each setter writes one key with apply(), which saves to disk in the background.
 * Each getter returns 0 or false for a key never written.
 */
package com.lanlalor.cyclingworld.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

public class CyclingStateHelper {

    private SharedPreferences sp ;
    public CyclingStateHelper(Context context){
        sp = context.getSharedPreferences("cycling_state",Context.MODE_PRIVATE) ;
    }

    public void setLastCyclingStartTime(long time){
        sp.edit().putLong("startTime",time).apply();
    }
    public long getLastCyclingStartTime(){
        return sp.getLong("startTime",0) ;
    }

    public void setLastCyclingId(long id){
        sp.edit().putLong("cyclingId",id).apply();
    }
    public long getLastCyclingId(){
        return sp.getLong("cyclingId",0) ;
    }

    public void setIsCycling(boolean isCycling){
        sp.edit().putBoolean("isCycling",isCycling).apply();
    }
    public void setCyclingTime(int time){
        sp.edit().putInt("cyclingTime",time).apply();
    }

    public int getCyclingTime(){
        return sp.getInt("cyclingTime",0) ;
    }
    public boolean isCycling(){
        return sp.getBoolean("isCycling",false) ;
    }


    public void clearCycling(){
        sp.edit().putLong("startTime",0).apply();
        sp.edit().putLong("cyclingId",0).apply();
        sp.edit().putBoolean("isCycling",false).apply();
        sp.edit().putInt("cyclingTime",0).apply();
        sp.edit().putString("user_id",null).apply();
        // The final clear() empties this whole preferences file, so afterwards every getter
        // returns its default.
        sp.edit().clear().apply();
    }
}
