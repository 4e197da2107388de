/*
 * Marker interface with no members of its own.
 */
package cn.synorix.liankong.web;

public interface BaseJsonView {
}
