/*
 * Row of t_materials_information. The Java names follow the incoming JSON keys, while @TableField
 * maps materialNo and materialName to their columns materials_code and materials_name. The
 * validation rules apply only where the object is validated, for example under @Valid: both must
 * be non-null, and @Length rejects empty strings.
 */
package com.meltadex.admin.module.masterDataManage.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

import lombok.Data;

/**
 * 物料信息（字段名同物料推送接口的 JSON 键）
 */
@Data
@TableName("t_materials_information")
public class MaterialInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the id on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 物料编码
     */
    @NotNull(message = "物料编码不能为空")
    @Length(min = 1, max = 64, message = "物料编码长度在1~64之间")
    @TableField("materials_code")
    private String materialNo;

    /**
     * 物料名称
     */
    @NotNull(message = "物料名称不能为空")
    @Length(min = 1, max = 200, message = "物料名称长度在1~200之间")
    @TableField("materials_name")
    private String materialName;

    /**
     * 物料单价
     */
    private BigDecimal materialPrice;

    /**
     * 供应商编号
     */
    private String supplyNo;

    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * User id of the last editor, kept as Integer.
     */
    private Integer updateUser;

    /**
     * Unvalidated; set by whichever code writes the row.
     */
    private Date updateTime;
}
