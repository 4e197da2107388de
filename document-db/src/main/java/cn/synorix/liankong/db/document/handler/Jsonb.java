/*
 * Insertion-ordered, String-keyed map that JsonbTypeHandler converts to and from PostgreSQL jsonb
 * columns.
 */
package cn.synorix.liankong.db.document.handler;

import java.util.LinkedHashMap;

public class Jsonb extends LinkedHashMap<String, Object> {}
