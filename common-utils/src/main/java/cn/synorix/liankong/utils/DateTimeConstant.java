/*
 * Duration constants in seconds; SECONDS_30_MIN is 30 × 60 = 1800.
 */
package cn.synorix.liankong.utils;

/***
 * 时间持续时常
 */
public class DateTimeConstant {
    public static final int SECONDS_30 = 30 ; //30秒钟
    public static final int SECONDS_30_MIN = SECONDS_30 * 60 ; //半小时

}
