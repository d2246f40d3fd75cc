package com.wt.sl.sdk.bean.order;

import androidx.annotation.NonNull;

import app.common.JsonUtils;

/**
 * Order record exposed as public fields. toString serialises the whole object to JSON with
 * JsonUtils.toJson, so every public field appears in the printed text.
 */
public class HandleOrdersModel {
    public int userType;//用户类型

    public String tel;//电话
    public String department;//发证机关名
    public String issueDate;//证件有效期起
    public int ownerType;//是否车主本人办理
    public int useCharacter;//使用性质
    public String address;//住址
    public String cardId;
    public String cardNo;
    public String registerDate;//注册日期（登记日期）
    public String clientNo;
    public String description;//车辆描述
    public String vin;//车架号
    public int vehicleType;//车辆类型
    public String vehicleModel;//车辆型号
    public int vehicleColor;//车辆颜色
    public int deviceFee;//设备费
    public int expressFee;//快递费
    public int goodsState;//购买商品
    public String receiverArea; //区域
    public String receiverAddress;//收货人详细地址

    /**
     * Starts at -1 rather than the int default 0, so a value never assigned reads -1 and stays
     * distinct from type 0.
     */
    public int userIdType = -1;//用户证件类型

    public String userIdNum;//用户证件编号
    public String taxpayerCode;//纳税人识别号
    public String userName;//用户名/企业名
    public String bank;//开户银行
    public String bankAddr;//开户银行地址
    public String bankAccount;//开户银行账号
    public String agentIdNum;//代办人证件号码
    /**
     * Starts at -1 for the same reason as userIdType.
     */
    public int agentIdType = -1;//代办人证件类型
    public String phoneNum;//手机号码
    public String agentName;//代办人姓名
    public String obuId;//电子ID
    public String vehiclePlate;//车辆号牌
    public String engineNum;//发动机号
    public int totalMass;//总质量
    public int maintenanceMass;//整备质量
    public int axleCount;//轴数
    public int permittedTowWeight;//准牵引总质量
    public String obuNo;//OBU出厂编号
    public String applyImg;
    public String userFrontImg;//用户正面照片
    public String userBackImg;//用户背面照片
    public String vehicleFrontImg;//车辆正面照片
    public String vehicleBackImg;//车辆反面照片
    public String vehicleHeadImg;//车辆头部照片

    public int pushState;//推送状态
    public int state;//业务状态
    public String createTime;//开通时间

    public String orderId;//订单编号

    public String expressBy;
    public String outSidedimensions;//外廓尺寸
    public int truck;
    public String axisType;
    public String auditTime;//审核时间
    public int approvedCount;//审核次数

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
