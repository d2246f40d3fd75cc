/*
 * Holds one application order's applicant, agent, bank, delivery, card, OBU and review details as
 * public fields. Each field is also reachable through a getter, and every field except cardType
 * has a setter. No method validates or converts anything: setters store the argument as given and
 * getters return it unchanged, so dates and times stay strings in whatever form they were set.
 * Several values come in pairs of an int code and a String text, and nothing links the two halves.
 * toString prints the fields for display.
 */
package com.wt.sl.sdkep.net.res.order;

import io.reactivex.annotations.NonNull;

/**
 * 申请订单信息
 */
public class RspEtcApplyDTO {

    /**
     * Printed first by toString, and the class never checks it for null or for uniqueness.
     */
    public String applyOrderId;//唯一id
    public String address;//联系地址
    public String addressee;//收件人名称
    public String agentIdNum;// 经办人证件号码
    /**
     * Primitive int like the other codes here, so an unset type reads as 0, which cannot be told
     * apart from a real 0.
     */
    public int agentIdType;//经办人证件类型
    public String agentName;//经办人名称
    /**
     * applyType holds the code and applyTypeValue its text, and setApplyType leaves applyTypeValue
     * untouched, so both setters are needed to keep them in step.
     */
    public int applyType;//申请方式
    public String applyTypeValue;//申请方式
    public String applyImg;//申请图片
    public String applyName;//申请人姓名
    /**
     * applyTime and applyTimeStr are both strings stored independently, and neither is derived
     * from the other here.
     */
    public String applyTime;//申请时间
    public String applyTimeStr;
    public String bank;
    public String bankAccount;//银行账号
    public String bankAddr;//银行地址
    /**
     * bankNo is the int code and bankNoValue its text, and the two are set separately.
     */
    public int bankNo;
    public String bankNoValue;
    public String deliveryAddress;//单位地址
    public String deliveryArea;
    public String deliveryNum;
    public String department;// 所属部门
    public String etcNo;//卡面显示etc卡号
    public String cardVersion;//卡片版本
    public String expressCompany;//快递公司
    public String expressNumber;//快递单号
    public String faceFeatureCode;//人脸特征模型编码
    public String faceFeatureVersion;//人脸特征模型版本
    public String gender;//性别
    public String headCard;
    public String idCardNumber;//证件登记号码
    /**
     * The code and text are kept apart here too: calling setIdCardType(1) leaves idCardTypeValue
     * as it was.
     */
    public int idCardType;//证件类型
    public String idCardTypeValue;//证件类型
    public String legalPersonIssAuthority;
    /**
     * The card dates are plain strings, and this class does no parsing and no comparison with
     * cardInvalidDate.
     */
    public String cardIssueDate;//卡面发卡日
    public String cardInvalidDate;//卡面失效日期
    /**
     * An int flag whose value is also 0 when it was never set.
     */
    public int cardLongEffective;//卡长效标识
    public String obuNo;//卡对应obu卡号
    public String phoneNumber;//用户的联系方式
    public int reviewUserId;
    public String reviewRemark;//审核备注
    /**
     * One String, not a list, so any splitting into separate images is left to the reader.
     */
    public String noPassUrls;//审核不通过的图片集合
    /**
     * reviewState and reviewStateValue follow the same code-plus-text pattern, so a view showing
     * the text cannot assume it matches the code.
     */
    public int reviewState;//审核状态
    public String reviewStateValue;
    /**
     * An int flag with the text twin selfTakeFlagValue, and it reads as 0 when unset.
     */
    public int selfTakeFlag;// 是否自取
    public String selfTakeFlagValue;
    public String tailCard;
    public String taxpayerCode;//纳税人识别号
    public String userId;//用户id
    public String carId;//卡对应车辆id

    public String channelType;//渠道来源
    public String subscribePhone;//发货时联系的手机号
    /**
     * The card and OBU validity windows are separate start and end string pairs, and nothing here
     * checks that start comes before end.
     */
    public String cardStartTime;//卡片有效期开始时间
    public String cardEndTime;//卡片有效期结束时间
    /**
     * The only field without a setter: being public, it is assigned directly, and getCardType
     * returns 0 until then.
     */
    public int cardType;
    public String obuSequenceNo;//OBU关联key
    public String obuStartTime;//OBU 有效期开始时间
    public String obuEndTime;//OBU 有效期结束时间

    /**
     * The getters below follow alphabetical field order, not declaration order, and each returns
     * its field as stored, null included.
     */
    public String getAddress() {
        return address;
    }

    public String getAddressee() {
        return addressee;
    }

    public String getAgentIdNum() {
        return agentIdNum;
    }

    /**
     * Returns 0 for an unset agent type, since the field is a primitive int.
     */
    public int getAgentIdType() {
        return agentIdType;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getApplyImg() {
        return applyImg;
    }

    public String getApplyName() {
        return applyName;
    }

    public String getApplyOrderId() {
        return applyOrderId;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getApplyTimeStr() {
        return applyTimeStr;
    }

    /**
     * Returns only the numeric code, and the readable text comes from getApplyTypeValue.
     */
    public int getApplyType() {
        return applyType;
    }

    public String getApplyTypeValue() {
        return applyTypeValue;
    }

    public String getBank() {
        return bank;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getBankAddr() {
        return bankAddr;
    }

    /**
     * Returns only the code, so pair it with getBankNoValue for display.
     */
    public int getBankNo() {
        return bankNo;
    }

    public String getBankNoValue() {
        return bankNoValue;
    }

    public String getCarId() {
        return carId;
    }

    public String getCardEndTime() {
        return cardEndTime;
    }

    public String getCardInvalidDate() {
        return cardInvalidDate;
    }

    public String getCardIssueDate() {
        return cardIssueDate;
    }

    /**
     * Returns the raw int flag, with no boolean conversion.
     */
    public int getCardLongEffective() {
        return cardLongEffective;
    }

    public String getCardStartTime() {
        return cardStartTime;
    }

    /**
     * Returns 0 until cardType is assigned directly, since no setter exists.
     */
    public int getCardType() {
        return cardType;
    }

    public String getCardVersion() {
        return cardVersion;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getDeliveryArea() {
        return deliveryArea;
    }

    public String getDeliveryNum() {
        return deliveryNum;
    }

    public String getDepartment() {
        return department;
    }

    public String getEtcNo() {
        return etcNo;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public String getExpressNumber() {
        return expressNumber;
    }

    public String getFaceFeatureCode() {
        return faceFeatureCode;
    }

    public String getFaceFeatureVersion() {
        return faceFeatureVersion;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadCard() {
        return headCard;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    /**
     * Returns only the code, so pair it with getIdCardTypeValue for display.
     */
    public int getIdCardType() {
        return idCardType;
    }

    public String getIdCardTypeValue() {
        return idCardTypeValue;
    }

    public String getLegalPersonIssAuthority() {
        return legalPersonIssAuthority;
    }

    /**
     * Returns the whole stored string, unsplit.
     */
    public String getNoPassUrls() {
        return noPassUrls;
    }

    public String getObuEndTime() {
        return obuEndTime;
    }

    public String getObuNo() {
        return obuNo;
    }

    public String getObuSequenceNo() {
        return obuSequenceNo;
    }

    public String getObuStartTime() {
        return obuStartTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getReviewRemark() {
        return reviewRemark;
    }

    /**
     * Returns only the code, so pair it with getReviewStateValue for display text.
     */
    public int getReviewState() {
        return reviewState;
    }

    public String getReviewStateValue() {
        return reviewStateValue;
    }

    public int getReviewUserId() {
        return reviewUserId;
    }

    /**
     * Returns the raw int flag, and the text form comes from getSelfTakeFlagValue.
     */
    public int getSelfTakeFlag() {
        return selfTakeFlag;
    }

    public String getSelfTakeFlagValue() {
        return selfTakeFlagValue;
    }

    public String getSubscribePhone() {
        return subscribePhone;
    }

    public String getTailCard() {
        return tailCard;
    }

    public String getTaxpayerCode() {
        return taxpayerCode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The setters below store the argument as given, accept null for String fields, and never
     * touch a paired code or text field.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public void setAgentIdNum(String agentIdNum) {
        this.agentIdNum = agentIdNum;
    }

    /**
     * Takes a primitive int, so the only way to return agentIdType to its unset value is to pass
     * 0.
     */
    public void setAgentIdType(int agentIdType) {
        this.agentIdType = agentIdType;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setApplyImg(String applyImg) {
        this.applyImg = applyImg;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    /**
     * Accepts any value, including null or a duplicate of another order's id, without checking it.
     */
    public void setApplyOrderId(String applyOrderId) {
        this.applyOrderId = applyOrderId;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setApplyTimeStr(String applyTimeStr) {
        this.applyTimeStr = applyTimeStr;
    }

    /**
     * Changing the code here does not refresh applyTypeValue, so call setApplyTypeValue as well.
     */
    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public void setApplyTypeValue(String applyTypeValue) {
        this.applyTypeValue = applyTypeValue;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setBankAddr(String bankAddr) {
        this.bankAddr = bankAddr;
    }

    /**
     * The same pairing rule applies: update bankNoValue alongside bankNo.
     */
    public void setBankNo(int bankNo) {
        this.bankNo = bankNo;
    }

    public void setBankNoValue(String bankNoValue) {
        this.bankNoValue = bankNoValue;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCardEndTime(String cardEndTime) {
        this.cardEndTime = cardEndTime;
    }

    public void setCardInvalidDate(String cardInvalidDate) {
        this.cardInvalidDate = cardInvalidDate;
    }

    public void setCardIssueDate(String cardIssueDate) {
        this.cardIssueDate = cardIssueDate;
    }

    /**
     * Stores the int flag unchecked, so any int, negatives included, is kept.
     */
    public void setCardLongEffective(int cardLongEffective) {
        this.cardLongEffective = cardLongEffective;
    }

    public void setCardStartTime(String cardStartTime) {
        this.cardStartTime = cardStartTime;
    }

    public void setCardVersion(String cardVersion) {
        this.cardVersion = cardVersion;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setDeliveryArea(String deliveryArea) {
        this.deliveryArea = deliveryArea;
    }

    public void setDeliveryNum(String deliveryNum) {
        this.deliveryNum = deliveryNum;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEtcNo(String etcNo) {
        this.etcNo = etcNo;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public void setExpressNumber(String expressNumber) {
        this.expressNumber = expressNumber;
    }

    public void setFaceFeatureCode(String faceFeatureCode) {
        this.faceFeatureCode = faceFeatureCode;
    }

    public void setFaceFeatureVersion(String faceFeatureVersion) {
        this.faceFeatureVersion = faceFeatureVersion;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadCard(String headCard) {
        this.headCard = headCard;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    /**
     * Does not update idCardTypeValue, so set both together.
     */
    public void setIdCardType(int idCardType) {
        this.idCardType = idCardType;
    }

    public void setIdCardTypeValue(String idCardTypeValue) {
        this.idCardTypeValue = idCardTypeValue;
    }

    public void setLegalPersonIssAuthority(String legalPersonIssAuthority) {
        this.legalPersonIssAuthority = legalPersonIssAuthority;
    }

    /**
     * Stores the whole string, and whoever joins several references into it decides the format.
     */
    public void setNoPassUrls(String noPassUrls) {
        this.noPassUrls = noPassUrls;
    }

    public void setObuEndTime(String obuEndTime) {
        this.obuEndTime = obuEndTime;
    }

    public void setObuNo(String obuNo) {
        this.obuNo = obuNo;
    }

    public void setObuSequenceNo(String obuSequenceNo) {
        this.obuSequenceNo = obuSequenceNo;
    }

    public void setObuStartTime(String obuStartTime) {
        this.obuStartTime = obuStartTime;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setReviewRemark(String reviewRemark) {
        this.reviewRemark = reviewRemark;
    }

    /**
     * Does not update reviewStateValue, so set both together.
     */
    public void setReviewState(int reviewState) {
        this.reviewState = reviewState;
    }

    public void setReviewStateValue(String reviewStateValue) {
        this.reviewStateValue = reviewStateValue;
    }

    public void setReviewUserId(int reviewUserId) {
        this.reviewUserId = reviewUserId;
    }

    /**
     * Does not update selfTakeFlagValue, so set both together.
     */
    public void setSelfTakeFlag(int selfTakeFlag) {
        this.selfTakeFlag = selfTakeFlag;
    }

    public void setSelfTakeFlagValue(String selfTakeFlagValue) {
        this.selfTakeFlagValue = selfTakeFlagValue;
    }

    public void setSubscribePhone(String subscribePhone) {
        this.subscribePhone = subscribePhone;
    }

    public void setTailCard(String tailCard) {
        this.tailCard = tailCard;
    }

    public void setTaxpayerCode(String taxpayerCode) {
        this.taxpayerCode = taxpayerCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Annotated with RxJava's NonNull, and concatenation always builds a String, so the result is
     * never null even when fields are.
     */
    @NonNull
    @Override
    public String toString() {
        // Starts with applyOrderId and userId, then roughly follows declaration order; null
        // Strings print as the text null, int fields print as numbers, and String values are
        // wrapped in single quotes.
        return "RspEtcApplyDTO{" +
                "applyOrderId='" + applyOrderId + '\'' +
                ", userId='" + userId + '\'' +
                ", address='" + address + '\'' +
                ", addressee='" + addressee + '\'' +
                ", agentIdNum='" + agentIdNum + '\'' +
                ", agentIdType=" + agentIdType +
                ", agentName='" + agentName + '\'' +
                ", applyType=" + applyType +
                ", applyTypeValue='" + applyTypeValue + '\'' +
                ", applyImg='" + applyImg + '\'' +
                ", applyName='" + applyName + '\'' +
                ", applyTime='" + applyTime + '\'' +
                ", applyTimeStr='" + applyTimeStr + '\'' +
                ", bank='" + bank + '\'' +
                ", bankAccount='" + bankAccount + '\'' +
                ", bankAddr='" + bankAddr + '\'' +
                ", bankNo=" + bankNo +
                ", bankNoValue='" + bankNoValue + '\'' +
                ", deliveryAddress='" + deliveryAddress + '\'' +
                ", deliveryArea='" + deliveryArea + '\'' +
                ", deliveryNum='" + deliveryNum + '\'' +
                ", department='" + department + '\'' +
                ", etcNo='" + etcNo + '\'' +
                ", cardVersion='" + cardVersion + '\'' +
                ", expressCompany='" + expressCompany + '\'' +
                ", expressNumber='" + expressNumber + '\'' +
                ", faceFeatureCode='" + faceFeatureCode + '\'' +
                ", faceFeatureVersion='" + faceFeatureVersion + '\'' +
                ", gender='" + gender + '\'' +
                ", headCard='" + headCard + '\'' +
                ", idCardNumber='" + idCardNumber + '\'' +
                ", idCardType=" + idCardType +
                ", idCardTypeValue='" + idCardTypeValue + '\'' +
                ", legalPersonIssAuthority='" + legalPersonIssAuthority + '\'' +
                ", cardIssueDate='" + cardIssueDate + '\'' +
                ", cardInvalidDate='" + cardInvalidDate + '\'' +
                ", cardLongEffective=" + cardLongEffective +
                ", obuNo='" + obuNo + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", reviewUserId=" + reviewUserId +
                ", reviewRemark='" + reviewRemark + '\'' +
                ", noPassUrls='" + noPassUrls + '\'' +
                ", reviewState=" + reviewState +
                ", reviewStateValue='" + reviewStateValue + '\'' +
                ", selfTakeFlag=" + selfTakeFlag +
                ", selfTakeFlagValue='" + selfTakeFlagValue + '\'' +
                ", tailCard='" + tailCard + '\'' +
                ", taxpayerCode='" + taxpayerCode + '\'' +
                ", carId='" + carId + '\'' +
                ", channelType='" + channelType + '\'' +
                ", subscribePhone='" + subscribePhone + '\'' +
                ", cardStartTime='" + cardStartTime + '\'' +
                ", cardEndTime='" + cardEndTime + '\'' +
                ", cardType='" + cardType + '\'' +
                ", obuSequenceNo='" + obuSequenceNo + '\'' +
                ", obuStartTime='" + obuStartTime + '\'' +
                ", obuEndTime='" + obuEndTime + '\'' +
                '}';
    }
}
