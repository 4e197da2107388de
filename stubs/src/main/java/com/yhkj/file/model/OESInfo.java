package com.yhkj.file.model;

/**
 * Stands in for the vendor reader SDK's OESInfo (an electronic seal offered to the reader). The
 * host only names it in the return type of FileAccessInterface.getOESList(String), so it has no
 * members.
 */
public class OESInfo {
}
