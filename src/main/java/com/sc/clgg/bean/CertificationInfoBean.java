/*
 * Gathers every answer of the ETC application into one parcelable object that each screen
 * receives, fills in through setters and passes on. The fields fall into applicant and bank card,
 * vehicle, and installation groups, but they share one flat set and no method reads across groups.
 * There is no validation: setters accept any string, including null. No field is computed from
 * another, so keeping them consistent is up to the screens that fill them.
 */
package com.sc.clgg.bean;

/**
 * What the user enters across the ETC application screens (product, bank card, vehicle, installation),
 * handed from screen to screen as the "info" extra and finally submitted. Every value is a string and
 * starts empty; the *Image fields hold local photo paths.
 */
public class CertificationInfoBean extends JsonParcelable {
    /**
     * Android looks up this public static CREATOR when the bean is read back from an Intent extra.
     * It is built by the inherited creator helper for this exact class, so renaming or removing it
     * breaks reading the extra.
     */
    public static final Creator<CertificationInfoBean> CREATOR = creator(CertificationInfoBean.class);
    // applicant and bank card
    private String name = "";
    /**
     * Values such as birthday and signDate are plain text, and nothing here fixes their format, so
     * the screen that writes a value and the screen that reads it must agree.
     */
    private String sex = "";
    private String birthday = "";
    private String certifiNo = "";
    private String ecardNoCertifiType = "";
    private String idAddress = "";
    private String ecardNoPhoneNo = "";
    /**
     * Set only through the setters; the class never checks that a stored path exists.
     */
    private String idcardFrontImage = "";
    private String idcardBehindImage = "";
    private String bankCardNo = "";
    private String bankCardNoType = "";
    private String bankCardImage = "";
    private String bankSource = "";
    /**
     * signDate and agreementNo sit with the bank card values, but nothing here fills them from
     * each other or from the card number.
     */
    private String signDate = "";
    private String agreementNo = "";
    /**
     * carnoTail is its own field and is not derived from vehiclePlate.
     */
    private String carnoTail = "";
    private String openUser = "";
    private String companyflag = "";
    /**
     * etcId, etcUserId and icbcEtcUserId are three separate fields, and setting one leaves the
     * other two unchanged.
     */
    private String etcId = "";
    private String etcUserId = "";
    private String icbcEtcUserId = "";
    private String productType = "";
    private String invitationCode = "";
    // vehicle
    private String vehiclePlate = "";
    private String vehicleColo = "";
    private String vehicleType = "";
    private String ownerName = "";
    private String address = "";
    private String certifiVehType = "";
    private String model = "";
    private String useCharacter = "";
    private String vehiclelicNo = "";
    private String vehicleEngineNo = "";
    /**
     * Length, width and height are separate strings, not numbers; nothing here checks that they
     * parse or use the same unit.
     */
    private String vehLength = "";
    private String vehWidth = "";
    private String vehHeight = "";
    private String registerDate = "";
    private String seats = "";
    /**
     * The mass, weight and count values are also text, so any arithmetic on them needs parsing
     * first.
     */
    private String totalMass = "";
    private String axleCount = "";
    private String maintenanceMass = "";
    private String permittedTowWeigh = "";
    private String truck = "";
    /**
     * userType and truck are strings too, and this class defines no allowed values for them.
     */
    private String userType = "";
    private String fileNum = "";
    private String licWheelF = "";
    private String axisType = "";
    private String vehicleMainImage = "";
    private String vehicleBackImage = "";
    /**
     * Stored beside the two vehicle photo paths, with each of the three set independently.
     */
    private String truckHeadImage = "";
    // installation: installType 1 at a site, 0 posted to the recipient
    private String installType = "";
    /**
     * The site fields and the recipient fields below are kept side by side. Changing installType
     * clears neither set, so values from the other choice stay in the bean unless a screen resets
     * them.
     */
    private String simpleName = "";
    private String allName = "";
    private String linkMan = "";
    private String linkPhone = "";
    private String telphone = "";
    private String installAddress = "";
    /**
     * province, city and county are plain strings, and nothing here checks that they belong
     * together.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    private String recipientsName = "";
    private String recipientsPhone = "";
    private String recipientsAddress = "";

    /**
     * Getters return the stored reference unchanged: an empty string until set, or null if a
     * setter was given null.
     */
    public String getName() { return name; }
    /**
     * Setters store the argument as is, with no trimming and no null check.
     */
    public void setName(String name) { this.name = name; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getCertifiNo() { return certifiNo; }
    public void setCertifiNo(String certifiNo) { this.certifiNo = certifiNo; }
    public String getEcardNoCertifiType() { return ecardNoCertifiType; }
    public void setEcardNoCertifiType(String ecardNoCertifiType) { this.ecardNoCertifiType = ecardNoCertifiType; }
    public String getIdAddress() { return idAddress; }
    public void setIdAddress(String idAddress) { this.idAddress = idAddress; }
    public String getEcardNoPhoneNo() { return ecardNoPhoneNo; }
    public void setEcardNoPhoneNo(String ecardNoPhoneNo) { this.ecardNoPhoneNo = ecardNoPhoneNo; }
    public String getIdcardFrontImage() { return idcardFrontImage; }
    public void setIdcardFrontImage(String idcardFrontImage) { this.idcardFrontImage = idcardFrontImage; }
    public String getIdcardBehindImage() { return idcardBehindImage; }
    public void setIdcardBehindImage(String idcardBehindImage) { this.idcardBehindImage = idcardBehindImage; }
    public String getBankCardNo() { return bankCardNo; }
    public void setBankCardNo(String bankCardNo) { this.bankCardNo = bankCardNo; }
    public String getBankCardNoType() { return bankCardNoType; }
    public void setBankCardNoType(String bankCardNoType) { this.bankCardNoType = bankCardNoType; }
    public String getBankCardImage() { return bankCardImage; }
    public void setBankCardImage(String bankCardImage) { this.bankCardImage = bankCardImage; }
    public String getBankSource() { return bankSource; }
    public void setBankSource(String bankSource) { this.bankSource = bankSource; }
    public String getSignDate() { return signDate; }
    public void setSignDate(String signDate) { this.signDate = signDate; }
    public String getAgreementNo() { return agreementNo; }
    public void setAgreementNo(String agreementNo) { this.agreementNo = agreementNo; }
    public String getCarnoTail() { return carnoTail; }
    public void setCarnoTail(String carnoTail) { this.carnoTail = carnoTail; }
    public String getOpenUser() { return openUser; }
    public void setOpenUser(String openUser) { this.openUser = openUser; }
    public String getCompanyflag() { return companyflag; }
    public void setCompanyflag(String companyflag) { this.companyflag = companyflag; }
    public String getEtcId() { return etcId; }
    public void setEtcId(String etcId) { this.etcId = etcId; }
    public String getEtcUserId() { return etcUserId; }
    public void setEtcUserId(String etcUserId) { this.etcUserId = etcUserId; }
    public String getIcbcEtcUserId() { return icbcEtcUserId; }
    public void setIcbcEtcUserId(String icbcEtcUserId) { this.icbcEtcUserId = icbcEtcUserId; }
    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getInvitationCode() { return invitationCode; }
    public void setInvitationCode(String invitationCode) { this.invitationCode = invitationCode; }
    public String getVehiclePlate() { return vehiclePlate; }
    public void setVehiclePlate(String vehiclePlate) { this.vehiclePlate = vehiclePlate; }
    public String getVehicleColo() { return vehicleColo; }
    public void setVehicleColo(String vehicleColo) { this.vehicleColo = vehicleColo; }
    public String getVehicleType() { return vehicleType; }
    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCertifiVehType() { return certifiVehType; }
    public void setCertifiVehType(String certifiVehType) { this.certifiVehType = certifiVehType; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getUseCharacter() { return useCharacter; }
    public void setUseCharacter(String useCharacter) { this.useCharacter = useCharacter; }
    public String getVehiclelicNo() { return vehiclelicNo; }
    public void setVehiclelicNo(String vehiclelicNo) { this.vehiclelicNo = vehiclelicNo; }
    public String getVehicleEngineNo() { return vehicleEngineNo; }
    public void setVehicleEngineNo(String vehicleEngineNo) { this.vehicleEngineNo = vehicleEngineNo; }
    public String getVehLength() { return vehLength; }
    public void setVehLength(String vehLength) { this.vehLength = vehLength; }
    public String getVehWidth() { return vehWidth; }
    public void setVehWidth(String vehWidth) { this.vehWidth = vehWidth; }
    public String getVehHeight() { return vehHeight; }
    public void setVehHeight(String vehHeight) { this.vehHeight = vehHeight; }
    public String getRegisterDate() { return registerDate; }
    public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }
    public String getSeats() { return seats; }
    public void setSeats(String seats) { this.seats = seats; }
    public String getTotalMass() { return totalMass; }
    public void setTotalMass(String totalMass) { this.totalMass = totalMass; }
    public String getAxleCount() { return axleCount; }
    public void setAxleCount(String axleCount) { this.axleCount = axleCount; }
    public String getMaintenanceMass() { return maintenanceMass; }
    public void setMaintenanceMass(String maintenanceMass) { this.maintenanceMass = maintenanceMass; }
    public String getPermittedTowWeigh() { return permittedTowWeigh; }
    public void setPermittedTowWeigh(String permittedTowWeigh) { this.permittedTowWeigh = permittedTowWeigh; }
    public String getTruck() { return truck; }
    public void setTruck(String truck) { this.truck = truck; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getFileNum() { return fileNum; }
    public void setFileNum(String fileNum) { this.fileNum = fileNum; }
    public String getLicWheelF() { return licWheelF; }
    public void setLicWheelF(String licWheelF) { this.licWheelF = licWheelF; }
    public String getAxisType() { return axisType; }
    public void setAxisType(String axisType) { this.axisType = axisType; }
    public String getVehicleMainImage() { return vehicleMainImage; }
    public void setVehicleMainImage(String vehicleMainImage) { this.vehicleMainImage = vehicleMainImage; }
    public String getVehicleBackImage() { return vehicleBackImage; }
    public void setVehicleBackImage(String vehicleBackImage) { this.vehicleBackImage = vehicleBackImage; }
    public String getTruckHeadImage() { return truckHeadImage; }
    public void setTruckHeadImage(String truckHeadImage) { this.truckHeadImage = truckHeadImage; }
    public String getInstallType() { return installType; }
    public void setInstallType(String installType) { this.installType = installType; }
    public String getSimpleName() { return simpleName; }
    public void setSimpleName(String simpleName) { this.simpleName = simpleName; }
    public String getAllName() { return allName; }
    public void setAllName(String allName) { this.allName = allName; }
    public String getLinkMan() { return linkMan; }
    public void setLinkMan(String linkMan) { this.linkMan = linkMan; }
    public String getLinkPhone() { return linkPhone; }
    public void setLinkPhone(String linkPhone) { this.linkPhone = linkPhone; }
    public String getTelphone() { return telphone; }
    public void setTelphone(String telphone) { this.telphone = telphone; }
    public String getInstallAddress() { return installAddress; }
    public void setInstallAddress(String installAddress) { this.installAddress = installAddress; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCounty() { return county; }
    public void setCounty(String county) { this.county = county; }
    public String getRecipientsName() { return recipientsName; }
    public void setRecipientsName(String recipientsName) { this.recipientsName = recipientsName; }
    public String getRecipientsPhone() { return recipientsPhone; }
    public void setRecipientsPhone(String recipientsPhone) { this.recipientsPhone = recipientsPhone; }
    public String getRecipientsAddress() { return recipientsAddress; }
    public void setRecipientsAddress(String recipientsAddress) { this.recipientsAddress = recipientsAddress; }
}
