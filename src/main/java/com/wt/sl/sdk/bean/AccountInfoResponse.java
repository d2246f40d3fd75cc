package com.wt.sl.sdk.bean;

/**
 * Defaults hold until assigned: ownerType 0, accountType 23, department 本部.
 */
public class AccountInfoResponse
{

    // 答复时间
    public String createTime;

    // 查询时间
    public String currentDate;
    // 本地日期
    public String localDate;

    // 绑定关系名称
    public String relationName;

    public String ownerName;
    //所有者类型
    public int ownerType = 0;


    //证件类型
    public int certifiType;
    //证件类型名称
    public String certifiTypeName;

    //证件号码
    public String certifiNo;

    // 帐户卡的类型，23 记帐卡
    public int accountType = 23;

    //手机号码
    public String mobile;

    //联系地址
    public String address;

    //邮编
    public String postCode;

    //所属部门(可为空,默认为本部)
    public String department = "本部";

    // 代理人名称
    public String agentName;

    // 代理人有效证件类型
    public int agentIdType;

    // 代理人有效证件号码
    public String agentIdNum;

    // 账户名称
    public String accountName;

    // 资金账号名称
    public String fundAccountName;

    //资金账号标识码
    public String fundAccountId;

    //银行卡相关信息
    public String bank;
    public String bankAccount;// 银行账号

    //开户行全称
    public String bankAddr;

    //纳税人识别号
    public String taxpayerCode;


}
