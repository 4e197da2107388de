/*
 * Declares an empty interface with no methods and no parent type.
 */
package cn.synorix.liankong.db.document.ofd.mapper;

public interface OfdFileMapper {

}
