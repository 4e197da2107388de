package cn.synorix.liankong.web;

import lombok.Data;

import java.io.Serializable;

/**
 * Paging form shared by the list endpoints.
 */
@Data
public class BaseForm implements Serializable {
    private Integer pageNum = 1;
    private Integer pageSize = 10;
    private String id;
}
