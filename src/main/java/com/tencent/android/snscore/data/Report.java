/*
 * Collects usage counters in static in-memory tables: click counts per menu key, three
 * start/download/install counters per game, and a list of access times. Each table is serialized
 * into a pipe-delimited string and stored under the key "report" in its own SharedPreferences
 * file. saveReport writes all three, the getters read the stored strings back, and cleanReportData
 * overwrites them with empty strings. Nothing here empties the in-memory tables, so each save
 * writes the totals gathered since the process started. All persistence goes through
 * OpenSns.mContext, which must be set first.
 */
package com.tencent.android.snscore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.android.snscore.OpenSns;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * QQ Sharp report data
 * 
 */
public class Report {
    //block count
    public static final int BLOCK_START = 0;
    public static final int BLOCK_DOWNLOAD = 1;
    public static final int BLOCK_INSTALL = 2;
    
    //access time
    public static final int ACCESS_AVERAGE = 0;
    public static final int ACCESS_MAX = 1;
    public static final int ACCESS_MIN = 2;

    //menu click count
    public static final int KEY_CLICK_LOGIN = 1;
    public static final int KEY_CLICK_BLOCK = 2;
    public static final int KEY_CLICK_GAME = 3;
    public static final int KEY_CLICK_MENU = 4;
    public static final int KEY_CLICK_REFRESH  = 5;
    public static final int KEY_CLICK_SETTING = 6;
    public static final int KEY_CLICK_CHANGE_ACCOUNT = 7;
    public static final int KEY_CLICK_EXIT = 8;
    public static final int KEY_CLICK_ABOUT = 9;
    public static final int KEY_CLICK_FEED_BACK = 10;
    public static final int KEY_CLICK_ALL_STOP = 11;
    public static final int KEY_FIRST_INSTALL = 12;

    /**
     * Maps a KEY_* value to how many times it has been counted.
     */
    private static Hashtable<Integer,Integer> menuData =  new Hashtable<Integer,Integer>();
    /**
     * Maps a game id to a three-slot array indexed by BLOCK_START, BLOCK_DOWNLOAD and
     * BLOCK_INSTALL.
     */
    private static Hashtable<Integer,Integer[]> blockData = new Hashtable<Integer,Integer[]>();
    private static List<Long> accessTime = new ArrayList<Long>();

    /**
     * The first call for a key stores 1, and each later call stores the previous count plus one.
     */
    public static void menuReportAdd(int key){
        Integer value = menuData.get(key);
        if(value!=null){
            value = value + 1;
            menuData.put(key, value);
        }else{
            menuData.put(key, 1);
        }
    }
    
    public static void acccessTimeAdd(long time){
        accessTime.add(time);
    }
    
    /**
     * Indexes outside 0..2 are ignored. A new game gets a zero-filled array with the chosen slot
     * set to 1, so bolckReportAdd(7, BLOCK_DOWNLOAD) on an empty table stores {0,1,0]. An existing
     * array is incremented in place.
     */
    public static void bolckReportAdd(int gameID,int index){
        if(index<BLOCK_START||index>BLOCK_INSTALL)
            return;
        Integer[] value =  blockData.get(gameID);
        if(value ==null){
            Integer[] aValue = new Integer[3];
            for(int i=0;i<aValue.length;i++)
                aValue[i] = new Integer(0);
            aValue[index] = 1;
            blockData.put(gameID, aValue);
        }else{
            value[index] = value[index] + 1;
            blockData.put(gameID, value);
        }   
    }
    
    /**
     * Overwrites any accumulated count for the key instead of adding to it.
     */
    public static void menuReportSet(int key,int value){
        menuData.put(key, value);
    }

    /**
     * Only an array of exactly three counts is accepted; any other length is silently ignored. The
     * values are copied into a new boxed array, so later changes to the caller's array do not
     * affect the table.
     */
    public static void blockReportSet(int gameID,int[] value){
        if(value.length==3){
            Integer[] data = new Integer[value.length];
            for(int i =0;i<data.length;i++)
                data[i] = value[i];
            blockData.put(gameID,data);
        }
    }
    /**
     * Each of the three saves commits to a separate preferences file.
     */
    public static void saveReport(){
        saveMenuReport();
        saveBlockReport();
        saveAccessTimeReport();
    }
    
    public static void saveMenuReport(){
        StringBuffer sb = new StringBuffer();
        Integer key =0;
        Enumeration<Integer> enuKey = menuData.keys();
        // Hashtable enumeration order is unspecified, so {1:2, 4:5} may be written as "1:2|4:5" or
        // "4:5|1:2". An empty table writes nothing and leaves the previously stored string in
        // place.
        while(enuKey.hasMoreElements()){
            key = enuKey.nextElement();
            //格式为key:数量|
            sb.append( key + ":" + String.valueOf(menuData.get(key)) + "|");
        }
        //去除末尾的|
        if(sb.length()>0)
            saveReportToRms(sb.substring(0, sb.length()-1),
                    SharePreferenceDef.RMS_menu_report);
    }
    
    public static void saveBlockReport(){
        StringBuffer sb = new StringBuffer();
        Integer key =0;
        Enumeration<Integer> enuKey = blockData.keys();
        while(enuKey.hasMoreElements()){
            key = enuKey.nextElement();
            //格式为key:开始数量:下载数量:安装数量
            Integer[] value = blockData.get(key);
            // A game 7 with one download produces the segment "7:0:1:0|"; the trailing pipe of the
            // last segment is cut off below.
            sb.append(key + ":" + value[0] + ":" +value[1] + ":" + value[2]+ "|" );
        } 
        if(sb.length()>0)
            saveReportToRms(sb.substring(0, sb.length()-1),
                    SharePreferenceDef.RMS_block_report);
    }
    
    public static void saveAccessTimeReport(){
        String report ="";
        // TextUtils.join renders each long with toString, so [100, 250] is stored as "100|250". An
        // empty list saves nothing.
        if(accessTime.size()>0){
            //格式为time|time
            report = TextUtils.join("|", accessTime);
            saveReportToRms(report,SharePreferenceDef.RMS_accessTime_report);
        }
    }
    
    /**
     * Returns "" when nothing has been saved yet or after cleanReportData has run.
     */
    public static String getAccessTime(){
        SharedPreferences prefer = OpenSns.mContext.getSharedPreferences(
                SharePreferenceDef.RMS_accessTime_report, Context.MODE_PRIVATE);
        String report = prefer.getString("report", "");
        return report;
    }
    
    public static String getMenuReport(){
        SharedPreferences prefer = OpenSns.mContext.getSharedPreferences(
                SharePreferenceDef.RMS_menu_report, Context.MODE_PRIVATE);
        String report = prefer.getString("report", "");
        return report;
    }
    
    public static String getGameReport(){
        SharedPreferences prefer = OpenSns.mContext.getSharedPreferences(
                SharePreferenceDef.RMS_block_report, Context.MODE_PRIVATE);
        String report = prefer.getString("report", "");
        return report;
    }
    
    /**
     * Only the stored strings are blanked; the in-memory tables keep their counts and will be
     * written again by the next save.
     */
    public static void cleanReportData(){
        Report.saveReportToRms("", SharePreferenceDef.RMS_menu_report);
        Report.saveReportToRms("", SharePreferenceDef.RMS_block_report);
        Report.saveReportToRms("", SharePreferenceDef.RMS_accessTime_report);
    }
    /**
     * Every report file holds a single "report" entry. commit writes it synchronously before
     * returning.
     */
    private static void saveReportToRms(String report,String rmsName){
        SharedPreferences prefer = OpenSns.mContext.getSharedPreferences(
                rmsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();  // 获取编辑器
        editor.putString("report", report);
        editor.commit();
    }

}
