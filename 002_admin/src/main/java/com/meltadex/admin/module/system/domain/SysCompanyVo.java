/*
 * Extends the company entity with the id of the current user, so a single object can carry company
 * filters and that user.
 */
package com.meltadex.admin.module.system.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class SysCompanyVo extends SysCompany {

    /**
     * 当前用户id
     */
    private Integer currUserId;
}
