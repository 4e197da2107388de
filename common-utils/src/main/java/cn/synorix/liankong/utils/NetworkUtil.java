/*
 * Declares the NetworkUtil class, which has no fields or methods.
 */
package cn.synorix.liankong.utils;

public class NetworkUtil {
}
