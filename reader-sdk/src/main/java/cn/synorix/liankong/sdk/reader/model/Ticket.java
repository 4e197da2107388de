/*
 * Generic Lombok holder, where D is the payload type, such as ReaderForm in the reader tests.
 */
package cn.synorix.liankong.sdk.reader.model;

import lombok.Data;

/**
 * 阅读票据：id、携带的数据、过期时间（毫秒时间戳）与存活时长（毫秒）
 */
@Data
public class Ticket<D> {
    private String id;
    private D data;
    private Long expireTime;
    private Long ttl;
}
