package com.ixderia.sgtrack;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin JNI wrappers around the native tracker.
 */
public class SGDataTracker {


    static {
        // The native library loads when the class is initialised. If loading fails,
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("sgtrack_sdk");
    }


    /**
     * 注册用户信息
     * @param openUid 开放平台唯一ID
     * @param channelInfo 用户来源
     */
    public static native void RegisterUser(String openUid, String channelInfo);


    /**
     * 切换用户
     * @param openUid 开放平台唯一ID
     */
    public static native void SwitchUser(String openUid);


    /**
     * 应用进入前台
     */
    public static native void AppEnterForeground();


    /**
     * 应用后台
     */
    public static native void AppEnterBackground();


    /**
     * 初始化SDK
     * @param appId
     * @param appKey
     * @param custId
     */
    public static native void InitSGDataTracker(String appId, String appKey, String custId, String clientVersion, String deviceId, boolean isDebug);


    /**
     * 启用会话统计
     */
    public static native void StartSession();


    /**
     * 激活当前设备
     * @param deviceId
     */
    public static native void ActiveDevice(String deviceId);


    /**
     * 准备计数器统计数据
     */
    private static native void PrepareCounterMetaData();


    /**
     * Adds one key/value pair to the pending metadata that PrepareCounterMetaData starts.
     */
    private static native void AddCounterMetaData(String key, String value);


    /**
     * 发送事件统计
     * @param eventId
     */
    private static native void SendCounterWithMetaData(String eventId);


    /**
     * 发送计数器统计
     * @param eventId 事件ID
     * @param eventMetaData 事件参数
     */
    public synchronized static void sendCounterWithMetaData(String eventId, HashMap<String, String> eventMetaData) {
        // 准备数据
        PrepareCounterMetaData();
        // 添加自定义参数
        if (eventMetaData != null) {
            // This method and initWithMetaData both hold the class lock across prepare, add and
            // send/init, so two calls cannot mix their metadata. A null map sends the event with
            // no parameters.
            for (Map.Entry<String, String> entry : eventMetaData.entrySet()) {
                // HashMap order is unspecified, so parameters are added in no fixed order.
                AddCounterMetaData(entry.getKey(), entry.getValue());
            }
        }
        // 准备执行
        SendCounterWithMetaData(eventId);
    }


    /**
     * 初始化游戏引擎统计信息
     * @param appId
     * @param appKey
     * @param custId
     * @param custOpenId
     * @param config 自定义静态参数信息
     * @param isDebug
     */
    public synchronized static void initWithMetaData(String appId, String appKey, String custId, String custOpenId, HashMap<String, String> config,boolean isDebug) {
        // 准备初始化数据
        PrepareCounterMetaData();
        // 添加自定义参数
        if (config != null) {
            // Config goes into the same pending metadata that counters use, and InitSGDataTracker
            // then consumes it.
            for (Map.Entry<String, String> entry : config.entrySet()) {
                AddCounterMetaData(entry.getKey(), entry.getValue());
            }
        }
        // 准备初始化
        InitSGDataTracker(appId, appKey, custId, "1.3.6.3", custOpenId, isDebug);
    }

}
