/*
 * Active-record mapping of smart_cabinet: a cabinet's name, shop, type and MQTT server.
 */
package com.elbetix.domain.cabinet.smartCabinet.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("smart_cabinet")
public class SmartCabinetEntity extends BaseEntity<SmartCabinetEntity> {

    @TableId(type = IdType.AUTO)
    private Long cabinetId;

    private String cabinetName;

    private Long shopId;

    /**
     * The services query this as 0 and 1, as 1 alone, or as 2.
     */
    private Integer cabinetType;

    /**
     * openCell publishes through the server with this id.
     */
    private Long mqttServerId;
}
