package cn.synorix.liankong.utils;

/***
 * 时间工具类
 */
public class DateTimeUtils {
}
