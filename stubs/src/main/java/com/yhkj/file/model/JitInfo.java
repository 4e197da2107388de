package com.yhkj.file.model;

/**
 * Stands in for the vendor reader SDK's JitInfo (settings of the JIT signing gateway). The host
 * only names it as the return type of FileAccessInterface.getJitInfo(), so it has no members.
 */
public class JitInfo {
}
