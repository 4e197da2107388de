/*
 * Lombok-generated holder for three record counts: success, total and failed. It can be built with
 * the builder or with the no-argument or all-argument constructors.
 */
package cn.synorix.liankong.db.document.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class StatisticsConvertDTO {

    private Integer successRecord;

    private Integer totalRecord;

    private Integer failedRecord;

}
