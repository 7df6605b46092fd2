/*
 * Wraps one writable SQLite database obtained through SQLiteHelper and offers insert, query,
 * update and delete calls on four tables: ride status flags, per-ride location points, per-ride
 * summary totals, and ride mood and image records. Query methods turn cursor rows into CyclingFlag
 * or CyclingData objects, or into a string map, and close the cursor before returning. Many
 * operations come as overload pairs, one filtering by user id and ride id and one by ride id
 * alone. The database object stays open for the life of the helper until close() is called.
 */
package com.lanlalor.cyclingworld.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lanlalor.cyclingworld.bean.CyclingData;
import com.lanlalor.cyclingworld.bean.CyclingFlag;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 数据库管理类
 * 专门提供操作数据库的方法
 */
public class SQLiteDataHelper {
    private final static String TAG = "SQLiteDataHelper";
    /**
     * Opened writable once in the constructor and shared by every method until close().
     */
    private SQLiteDatabase db ;//数据库
    private Context mContext;
    private SharedPreferences sp ;

    public SQLiteDataHelper(@NonNull Context context) {
        mContext = context;
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        db = sqLiteHelper.getWritableDatabase();//获取数据库对象
        // This preferences file, "cyclingData", is separate from the "cycling_state" file used by
        // CyclingStateHelper.
        sp = mContext.getSharedPreferences("cyclingData",Context.MODE_PRIVATE) ;
    }



    /*********************** CYCLING_STATUS 表操作相关方法 **********************************/
    //数据库插入相关
    //在CYCLING_STATUS表中插入一组数据
    public void insertCyclingFlag( @NonNull String userId,@NonNull CyclingFlag cf){
        // Values bind by position to the eight listed columns, so a column added to the list needs
        // its value at the same index in the array.
        db.execSQL("INSERT INTO TABLE_CYCLING_STATUS " +
                        "(USER_ID ,CYCLING_ID ,CYCLING_START_TIME ,CYCLING_END_TIME," +
                        "CYCLING_STATUS , DATA_STATUS , FILE_PATH,TIME)"+
                        "VALUES(?,?,?,?,?,?,?,?)",
                new Object[] {userId,cf.mCyclingId,cf.mCyclingStartTime,cf.mCyclingEndTime,
                        cf.getCyclingStatus(),cf.getDataStatus(),cf.mFilePath,cf.time});
    }


    //数据库查询相关
    //根据 USER_ID 和 CYCLING_ID 查询 CYCLING_STATUS表中对应的数据
    @CheckResult
    public CyclingFlag queryCyclingFlag(@NonNull String userID, long cyclingID){
        // Stays null when no row matches, so callers must check for null before use.
        CyclingFlag ct = null;
        // The user id is bound as an argument, while the ride id is written into the SQL text in
        // quotes: cyclingID 42 yields ... CYCLING_ID = '42'.
        String sql = "select * from TABLE_CYCLING_STATUS where USER_ID = ? and CYCLING_ID = '" + cyclingID + "'" ;
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userID)});
        // Only the first matching row is mapped; further rows with the same ids are ignored.
        if (c.moveToFirst()){
            ct = new CyclingFlag();
            ct.mUserId = c.getString(c.getColumnIndex("USER_ID"));
            ct.mCyclingId = c.getLong(c.getColumnIndex("CYCLING_ID"));
            ct.mCyclingStartTime = c.getLong(c.getColumnIndex("CYCLING_START_TIME"));
            ct.mCyclingEndTime = c.getLong(c.getColumnIndex("CYCLING_END_TIME"));
            ct.mCyclingStatus = c.getInt(c.getColumnIndex("CYCLING_STATUS"));
            ct.mDataStatus = c.getInt(c.getColumnIndex("DATA_STATUS"));
            ct.mFilePath = c.getString(c.getColumnIndex("FILE_PATH"));
            ct.time = c.getInt(c.getColumnIndex("TIME"));
        }
        // The cursor is closed on both the found and the not-found path before returning.
        c.close();
        return ct;
    }


    //根据 CYCLING_ID 查询 CYCLING_STATUS表中对应的数据
    @CheckResult
    public CyclingFlag queryCyclingFlag(long cyclingID){
        CyclingFlag ct = null;
        // Matches on ride id alone, so a row is found whichever user it belongs to; rawQuery gets
        // null because nothing is bound.
        String sql = "select * from TABLE_CYCLING_STATUS where CYCLING_ID = '" + cyclingID + "'" ;
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()){
            ct = new CyclingFlag();
            ct.mUserId = c.getString(c.getColumnIndex("USER_ID"));
            ct.mCyclingId = c.getLong(c.getColumnIndex("CYCLING_ID"));
            ct.mCyclingStartTime = c.getLong(c.getColumnIndex("CYCLING_START_TIME"));
            ct.mCyclingEndTime = c.getLong(c.getColumnIndex("CYCLING_END_TIME"));
            ct.mCyclingStatus = c.getInt(c.getColumnIndex("CYCLING_STATUS"));
            ct.mDataStatus = c.getInt(c.getColumnIndex("DATA_STATUS"));
            ct.mFilePath = c.getString(c.getColumnIndex("FILE_PATH"));
            ct.time = c.getInt(c.getColumnIndex("TIME"));
        }
        c.close();
        return ct;
    }

    //查询用户所有的骑行状态
    public ArrayList<CyclingFlag> queryCyclingFlags(@NonNull String userID){
        String sql = "select * from TABLE_CYCLING_STATUS where USER_ID = ?" ;
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userID)});
        // Returns every status row of the user; with no rows the list is empty, never null.
        ArrayList<CyclingFlag> list = new ArrayList<>() ;
        // The cursor starts before the first row, so moveToNext visits each row exactly once.
        while (c.moveToNext()){
            CyclingFlag cf = new CyclingFlag() ;
            cf.mUserId = c.getString(c.getColumnIndex("USER_ID"));
            cf.mCyclingId = c.getLong(c.getColumnIndex("CYCLING_ID"));
            cf.mCyclingStartTime = c.getLong(c.getColumnIndex("CYCLING_START_TIME"));
            cf.mCyclingEndTime = c.getLong(c.getColumnIndex("CYCLING_END_TIME"));
            cf.mCyclingStatus = c.getInt(c.getColumnIndex("CYCLING_STATUS"));
            cf.mDataStatus = c.getInt(c.getColumnIndex("DATA_STATUS"));
            cf.mFilePath = c.getString(c.getColumnIndex("FILE_PATH"));
            cf.time = c.getInt(c.getColumnIndex("TIME"));
            list.add(cf) ;
        }
        c.close();
        return list;
    }



    //数据库删除相关数据
    //根据 USER_ID 和 CYCLING_ID 删除 CYCLING_STATUS表中对应的数据
    public int deleteCyclingFlag(@NonNull String userID, long cyclingId){
        // Returns the number of rows removed; 0 means no row matched both ids.
        return db.delete("TABLE_CYCLING_STATUS", "USER_ID = ? and CYCLING_ID = ?",
                new String[]{userID,String.valueOf(cyclingId)});
    }

    //根据 CYCLING_ID 删除 CYCLING_STATUS表中对应的数据
    public int deleteCyclingFlag(long cyclingId){
        // Removes this ride's row whatever its user, returning the count removed.
        return db.delete("TABLE_CYCLING_STATUS", "CYCLING_ID = ?",
                new String[]{String.valueOf(cyclingId)});
    }


    //根据 CYCLING_ID 列表删除 CYCLING_STATUS表中对应的数据
    public int deleteCyclingFlag(ArrayList<Long> list){
        // Builds one placeholder per id: for [3, 7, 9] the clause becomes CYCLING_ID IN (?,?,?)
        // with arguments {"3","7","9"}.
        String[] cyclingList = new String[list.size()];
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            cyclingList[i] = String.valueOf(list.get(i));
            placeholders.append(i == 0 ? "?" : ",?");
        }
        // Returns the total number of rows removed across all listed ids.
        return db.delete("TABLE_CYCLING_STATUS", "CYCLING_ID IN (" + placeholders + ")",cyclingList);
    }




    //数据库更新相关数据
    //根据 USER_ID 和 CYCLING_ID 修改 CYCLING_STATUS表中对应的数据
    public int updateCyclingFlag(@NonNull String userID, CyclingFlag ct){
        // Every column is rewritten from ct, but the row is matched by userID and ct.mCyclingId,
        // so this cannot move a row to another ride id.
        ContentValues cv = new ContentValues();
        cv.put("USER_ID",userID);
        cv.put("CYCLING_ID",ct.mCyclingId);
        cv.put("CYCLING_START_TIME",ct.mCyclingStartTime);
        cv.put("CYCLING_END_TIME",ct.mCyclingEndTime);
        cv.put("CYCLING_STATUS",ct.getCyclingStatus());
        cv.put("DATA_STATUS",ct.mDataStatus);
        cv.put("FILE_PATH",ct.mFilePath);
        cv.put("TIME",ct.time);
        // Returns the number of rows changed; 0 means no row matched, and nothing is inserted in
        // that case.
        return db.update("TABLE_CYCLING_STATUS", cv, "USER_ID = ? and CYCLING_ID = ? ",
                new String[]{userID,String.valueOf(ct.mCyclingId)});
    }

    //根据 CYCLING_ID 修改 CYCLING_STATUS表中对应的数据
    public int updateCyclingFlag(CyclingFlag ct){
        // USER_ID is left out of the values, so the stored owner of the row is kept.
        ContentValues cv = new ContentValues();
        cv.put("CYCLING_ID",ct.mCyclingId);
        cv.put("CYCLING_START_TIME",ct.mCyclingStartTime);
        cv.put("CYCLING_END_TIME",ct.mCyclingEndTime);
        cv.put("CYCLING_STATUS",ct.getCyclingStatus());
        cv.put("DATA_STATUS",ct.mDataStatus);
        cv.put("FILE_PATH",ct.mFilePath);
        cv.put("TIME",ct.time);
        return db.update("TABLE_CYCLING_STATUS", cv, "CYCLING_ID = ? ",
                new String[]{String.valueOf(ct.mCyclingId)});
    }

    //将指定 CYCLING_ID 的骑行纪录的 USER_ID 修改为 userID
    public int updateCyclingFlagToUser(String userID,long cyclingID){
        // Reassigns every row with this ride id to userID, whatever user held it before.
        ContentValues cv = new ContentValues();
        cv.put("USER_ID",userID);
        return db.update("TABLE_CYCLING_STATUS", cv, "CYCLING_ID = ? ",
                new String[]{String.valueOf(cyclingID)});
    }


    //根据 USER_ID 和 CyclingId 修改 CYCLING_STATUS表中对应的骑行状态 mCyclingStatus 数据
    public int updateCyclingFlag(@NonNull String userID, String mCyclingId,int state){
        // This overload and the next differ only in the type of the ride id:
        // updateCyclingFlag(user, "5", x) sets CYCLING_STATUS, while updateCyclingFlag(user, 5L,
        // x) sets TIME.
        ContentValues cv = new ContentValues();
        cv.put("CYCLING_STATUS",state);
        return db.update("TABLE_CYCLING_STATUS", cv, "USER_ID = ? and CYCLING_ID = ? ",
                new String[]{userID,mCyclingId});
    }

    //根据 USER_ID 和 CyclingId 修改 CYCLING_STATUS表中对应的骑行时间 time 数据
    public int updateCyclingFlag(@NonNull String userID, long mCyclingId,int time){
        // Changes only TIME; the other columns of the matched row keep their values.
        ContentValues cv = new ContentValues();
        cv.put("TIME",time);
        return db.update("TABLE_CYCLING_STATUS", cv, "USER_ID = ? and CYCLING_ID = ? ",
                new String[]{userID,String.valueOf(mCyclingId)});
    }

    //根据 CyclingId 修改 CYCLING_STATUS表中对应的骑行状态 mCyclingStatus 数据
    public int updateCyclingFlagState(long mCyclingId,int status){
        // Sets the status of this ride's row for any user; returns the number of rows changed.
        ContentValues cv = new ContentValues();
        cv.put("CYCLING_STATUS",status);
        return db.update("TABLE_CYCLING_STATUS", cv, "CYCLING_ID = ? ",
                new String[]{String.valueOf(mCyclingId)});
    }

    //根据 CyclingId 修改 CYCLING_STATUS表中对应的骑行时间 time 数据
    public int updateCyclingFlag(long mCyclingId,int time){
        // A long ride id with an int sets TIME, not status; use updateCyclingFlagState to set the
        // status.
        ContentValues cv = new ContentValues();
        cv.put("TIME",time);
        return db.update("TABLE_CYCLING_STATUS", cv, "CYCLING_ID = ? ",
                new String[]{String.valueOf(mCyclingId)});
    }







    /*********************** CYCLING_DATA 表操作相关方法 **********************************/
    //数据库插入相关
    //在CYCLING_DATA表中插入骑行数据
    public void insertCyclingData(@NonNull String userId, CyclingData cd){
        // Each CyclingData field maps to one column; mRadius is stored in column ADIUS, the same
        // column the queries read it back from.
        ContentValues cv = new ContentValues();
        cv.put("USER_ID",userId);
        cv.put("CYCLING_ID",cd.mCyclingId);
        cv.put("TIME",cd.mTime);
        cv.put("LATITUDE",cd.mLatitude);
        cv.put("LONGITUDE",cd.mLongitude);
        cv.put("ALTITUDE",cd.mAltitude);
        cv.put("ADDRESS",cd.mAddress);
        cv.put("SPEED",cd.mSpeed);
        cv.put("ADIUS",cd.mRadius);
        // The row id returned by insert is not passed to the caller.
        db.insert("TABLE_CYCLING_DATA",null,cv);
    }



    public void insertCyclingData(CyclingData cd){
        // USER_ID is not supplied, so the new row takes the column's default for it.
        ContentValues cv = new ContentValues();
        cv.put("CYCLING_ID",cd.mCyclingId);
        cv.put("TIME",cd.mTime);
        cv.put("LATITUDE",cd.mLatitude);
        cv.put("LONGITUDE",cd.mLongitude);
        cv.put("ALTITUDE",cd.mAltitude);
        cv.put("ADDRESS",cd.mAddress);
        cv.put("SPEED",cd.mSpeed);
        cv.put("ADIUS",cd.mRadius);
        db.insert("TABLE_CYCLING_DATA",null,cv);
    }






    //数据库删除相关
    //根据 USER_ID 和 CyclingId  删除 CYCLING_DATA表中对应USER_ID的数据
    public int deleteCyclingData(@NonNull String userId,long cyclingId){
        // Removes all points of the ride recorded under this user and returns how many were
        // removed.
        return db.delete("TABLE_CYCLING_DATA",
                "USER_ID = ? and CYCLING_ID = ?",
                new String[]{userId,String.valueOf(cyclingId)});
    }


    //根据  CyclingId  删除 CYCLING_DATA表中对应CyclingId的数据
    public int deleteCyclingData(long cyclingId){
        // Removes all points of the ride whatever user they were stored under.
        return db.delete("TABLE_CYCLING_DATA",
                "CYCLING_ID = ?",
                new String[]{String.valueOf(cyclingId)});
    }

    //删除指定 USER_ID TIME 的 CYCLING_DATA 数据模块
    public int deleteOneCyclingData(@NonNull String userId, long time){
        // Matches on user and timestamp only, so a point with this TIME in any of the user's rides
        // is removed.
        return db.delete("TABLE_CYCLING_DATA",
                "USER_ID = ? and TIME = ?",
                new String[]{userId, String.valueOf(time)});
    }





    //数据库修改相关
    public int updateCyclingData(@NonNull String userId, @NonNull CyclingData cd){
        ContentValues cv = new ContentValues();
        // USER_ID, CYCLING_ID and TIME are also the match keys, so they are rewritten with the
        // same values and only the other columns really change.
        cv.put("USER_ID",userId);
        cv.put("CYCLING_ID",cd.mCyclingId);
        cv.put("TIME",cd.mTime);
        cv.put("LATITUDE",cd.mLatitude);
        cv.put("LONGITUDE",cd.mLongitude);
        cv.put("ALTITUDE",cd.mAltitude);
        cv.put("ADDRESS",cd.mAddress);
        cv.put("SPEED",cd.mSpeed);
        cv.put("ADIUS",cd.mRadius);
        // The point is the one of this ride recorded at this time.
        return db.update("TABLE_CYCLING_DATA", cv, "USER_ID = ? and CYCLING_ID = ? and TIME = ? ",
                new String[]{userId,String.valueOf(cd.mCyclingId),String.valueOf(cd.mTime)});
    }



    //数据库查询相关
    @CheckResult
    public ArrayList<CyclingData> queryCyclingData(@NonNull String userID,long cyclingId){
        // Ordering by TIME returns the points in recording order, oldest first; the ride id is
        // concatenated into the SQL while the user id is bound.
        String sql = "select * from TABLE_CYCLING_DATA where USER_ID = ?" +
                " and CYCLING_ID = " + cyclingId + " order by TIME" ;
        Log.i(TAG, "queryCyclingData: sql=>"+sql);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userID)});
        // With no matching rows the list is empty, never null.
        ArrayList<CyclingData> list = new ArrayList<>();
        while (c.moveToNext()){
            CyclingData cd = new CyclingData();
            cd.mCyclingId = c.getLong(c.getColumnIndex("CYCLING_ID"));
            cd.mTime = c.getLong(c.getColumnIndex("TIME"));
            cd.mLatitude = c.getDouble(c.getColumnIndex("LATITUDE"));
            cd.mLongitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
            cd.mAltitude = c.getDouble(c.getColumnIndex("ALTITUDE"));
            cd.mAddress = c.getString(c.getColumnIndex("ADDRESS"));
            cd.mSpeed = c.getFloat(c.getColumnIndex("SPEED"));
            cd.mRadius = c.getFloat(c.getColumnIndex("ADIUS"));
            list.add(cd);
        }
        c.close();
        return list;
    }



    @CheckResult
    public ArrayList<CyclingData> queryCyclingData(long cyclingId){
        // Same mapping as the user overload but filtered by ride id alone, so points stored under
        // any user are returned.
        String sql = "select * from TABLE_CYCLING_DATA where CYCLING_ID = " + cyclingId
                + " order by TIME" ;
        Cursor c = db.rawQuery(sql, null);
        ArrayList<CyclingData> list = new ArrayList<>();
        while (c.moveToNext()){
            CyclingData cd = new CyclingData();
            cd.mCyclingId = c.getLong(c.getColumnIndex("CYCLING_ID"));
            cd.mTime = c.getLong(c.getColumnIndex("TIME"));
            cd.mLatitude = c.getDouble(c.getColumnIndex("LATITUDE"));
            cd.mLongitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
            cd.mAltitude = c.getDouble(c.getColumnIndex("ALTITUDE"));
            cd.mAddress = c.getString(c.getColumnIndex("ADDRESS"));
            cd.mSpeed = c.getFloat(c.getColumnIndex("SPEED"));
            cd.mRadius = c.getFloat(c.getColumnIndex("ADIUS"));
            list.add(cd);
        }
        c.close();
        return list;
    }




    /*********************** CYCLING_TOTAL_DATA 表操作相关方法 **********************************/
    //数据库插入相关
    //在CYCLING_TOTAL_DATA表中插入骑行汇总数据
    public void insertCyclingData(HashMap map){
        // Each of the eight keys must be present: a missing key makes map.get return null, and the
        // toString call then throws NullPointerException before anything is inserted.
        ContentValues cv = new ContentValues();
        // Values are stored as their toString text, so a Double 12.5 is put as "12.5".
        cv.put("USER_ID",map.get("USER_ID").toString());
        cv.put("CYCLING_DATE",map.get("CYCLING_DATE").toString());
        cv.put("DISTANCE",map.get("DISTANCE").toString());
        cv.put("TIME",map.get("TIME").toString());
        cv.put("AVE_SPEED",map.get("AVE_SPEED").toString());
        cv.put("MAX_SPEED",map.get("MAX_SPEED").toString());
        cv.put("UP",map.get("UP").toString());
        cv.put("DOWN",map.get("DOWN").toString());
        db.insert("TABLE_CYCLING_TOTAL_DATA",null,cv);
    }

    public void queryCyclingData(String user_id){
        String sql = "select * from TABLE_CYCLING_TOTAL_DATA where USER_ID = ?" ;
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        while (c.moveToNext()){
            c.getString(c.getColumnIndex("USER_ID"));
            c.getString(c.getColumnIndex("CYCLING_DATE"));
            c.getDouble(c.getColumnIndex("DISTANCE"));
            c.getInt(c.getColumnIndex("TIME"));
            c.getFloat(c.getColumnIndex("AVE_SPEED"));
            c.getFloat(c.getColumnIndex("MAX_SPEED"));
            c.getDouble(c.getColumnIndex("UP"));
            c.getDouble(c.getColumnIndex("DOWN"));
        }
        c.close();

    }

    //总里程与总时间
    public void queryCyclingDataSum(String userId){
        // Without GROUP BY the sums come back as a single row, so the loop body runs once; when
        // the user has no rows, both sums are NULL.
        String sql = "select SUM( DISTANCE) as totalDistance " +
                ", SUM(TIME ) as totalTime  from TABLE_CYCLING_TOTAL_DATA "
                + "where USER_ID =?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        while (c.moveToNext()){

            double d = c.getDouble(c.getColumnIndex("totalDistance"));
            int time = c.getInt(c.getColumnIndex("totalTime"));
            // The totals are only written to the log; the method returns nothing.
            Log.e(TAG, "queryCyclingDataSum: d==>>"+d+" " +
                            "time=>"+time
                    );

        }
        c.close();

    }





    /*********************** CYCLING_MOOD 表(骑行心情表)操作相关方法 **********************************/
    //数据库插入相关
    //在CYCLING_MOODE表中插入骑行心情&罗盘图片地址
    public void insertCyclingMood(String userId, String cyclingID, String thumb, String path, String mood){
        // The ride id is stored as the given string; path goes to IMAGE_PATH, mood to
        // KEY_CYCLING_MOOD and thumb to KEY_CYCLING_THUMB.
        ContentValues cv = new ContentValues();
        cv.put("USER_ID",userId);
        cv.put("CYCLING_ID",cyclingID);
        cv.put("IMAGE_PATH",path);
        cv.put("KEY_CYCLING_MOOD",mood);
        cv.put("KEY_CYCLING_THUMB",thumb);
        db.insert("TABLE_CYCLING_MOODE",null,cv);
    }

    public HashMap<String,String> queryCyclingMood(String userid,long cyclingId){
        String sql = "select * from TABLE_CYCLING_MOODE where USER_ID = ?" +
                " and CYCLING_ID = " + cyclingId  ;
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        // An empty map means no mood row exists; otherwise only the first matching row is read.
        HashMap<String,String> map = new HashMap<>();
        if (c.moveToNext()){
            // Map keys are lower-case names (user_id, cycling_id, image_path, mood, thumb), not
            // the column names.
            map.put("user_id",c.getString(c.getColumnIndex("USER_ID")));
            map.put("cycling_id",c.getString(c.getColumnIndex("CYCLING_ID")));
            map.put("image_path",c.getString(c.getColumnIndex("IMAGE_PATH")));
            map.put("mood",c.getString(c.getColumnIndex("KEY_CYCLING_MOOD")));
            map.put("thumb",c.getString(c.getColumnIndex("KEY_CYCLING_THUMB")));
        }
        c.close();
        return map ;
    }





    /*********************** 其他操作相关方法 **********************************/
    //关闭数据库
    public void close(){
        // db is neither cleared nor reopened, so no other method of this helper should be called
        // after close().
        if (db != null){
            db.close();
        }
    }

}
