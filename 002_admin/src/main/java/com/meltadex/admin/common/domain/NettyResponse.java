/*
 * Serializable response holder whose accessors, equals, hashCode and toString come from Lombok
 * @Data; isValid defaults to 0.
 */
package com.meltadex.admin.common.domain;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class NettyResponse implements Serializable {
    private int isValid = 0;
    private String validMsg;
    private String payLoadId;
    private Map<String, String> others;
    private String queueNames;
    private Object data;

}
