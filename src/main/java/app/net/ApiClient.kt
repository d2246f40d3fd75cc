/*
 * Wraps a Retrofit ApiService that is built once per base URL; every method only shapes its
 * arguments into the form the endpoint takes and returns the Call unexecuted, so the caller
 * enqueues or executes it. Bodies come from four builders: json for flat maps, body for a bean
 * plus extra fields, parts for multipart fields and files, and beanParts for a bean's primitive
 * fields. User code and the Authorization value are read from UserPrefs on every call, so a login
 * or logout takes effect at once. Callbacks are delivered on the main thread.
 */
package app.net

import android.os.Build
import android.os.Handler
import android.os.Looper
import app.config2.EnvConfig
import app.login.UserPrefs
import com.google.gson.Gson
import com.sc.clgg.bean.AddrModel
import com.sc.clgg.bean.AdvertBriedPoint
import com.sc.clgg.bean.CertificationInfoBean
import com.sc.clgg.bean.ContactBean
import com.sc.clgg.bean.FileType
import com.sc.clgg.bean.HasSubmittedInfoBean
import com.sc.clgg.bean.ImageBean
import com.sc.clgg.bean.OrderInfoBean
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * The screens' entry to the backend: each method returns the Retrofit Call of the matching
 * [ApiService] endpoint, with the logged-in user's code and, where the endpoint asks for it, the
 * stored "tokenType token" as Authorization. Return types are left to the ApiService declarations.
 */
class ApiClient {
    /**
     * Resolved when the ApiClient is created, so an instance made before EnvConfig.WEB_URL changes
     * keeps using the old service, while a new instance picks up the new URL.
     */
    private val api = service()

    /**
     * Read from a new UserPrefs on each call, so it reflects the login at the time the Call is
     * built.
     */
    private fun userCode() = UserPrefs().userId

    /** Same form as the token handed to web pages: empty when not logged in. */
    private fun auth() = if (UserPrefs().token.isNullOrEmpty()) "" else "${UserPrefs().tokenType} ${UserPrefs().token}"

    // Account, login and profile

    fun login(account: String?, password: String?, loginFrom: String?, userType: String?) =
        api.loginBySms(json("account" to account, "password" to password, "loginFrom" to loginFrom, "userType" to userType))

    fun loginPhone(loginToken: String?) = api.getOneClickPhone(loginToken)

    /**
     * Sends the device model from Build.MODEL along with the fixed login and device type.
     */
    fun loginUser(token: String?, phone: String?) =
        api.verifyOneClickPhone(token, phone, LOGIN_TYPE, DEVICE_TYPE, Build.MODEL)

    fun weChatLogin(code: String?) = api.weChatLogin(code, LOGIN_TYPE)

    /**
     * requestSmsCode, getVerificationCode and sendVerifyCode all reach the same sendCheckCode
     * endpoint; they differ only in name.
     */
    fun requestSmsCode(phone: String?) = api.sendCheckCode(phone)

    fun getVerificationCode(phone: String?) = api.sendCheckCode(phone)

    fun sendVerifyCode(phone: String?) = api.sendCheckCode(phone)

    fun verifyCode(phone: String?, code: String?) = api.validateCode(phone, code)

    /**
     * Both fields go into the JSON body as given; nothing is hashed here.
     */
    fun resetPassword(phone: String?, password: String?) = api.resetPassword(json("phone" to phone, "password" to password))

    fun changeMobile(oldPhone: String?, phone: String?, userCode: String?, vCode: String?) =
        api.updateAccount(oldPhone, phone, userCode, vCode)

    /**
     * personalData, getPersonalData and getUserInfo are the same authorised call; when logged out
     * the Authorization sent is empty.
     */
    fun personalData() = api.getClientList(auth())

    fun getPersonalData() = api.getClientList(auth())

    fun getUserInfo() = api.getClientList(auth())

    fun updateUserInfo(gender: String?, nickName: String?, realName: String?, clientSign: String?, inviteCode: String?) =
        api.updateClient(json("userCode" to userCode(), "gender" to gender, "nickName" to nickName, "realName" to realName,
            "clientSign" to clientSign, "inviteCode" to inviteCode))

    fun uploadHeadImage(file: File) = api.uploadClientFile(parts("file" to file, "userCode" to userCode()))

    fun scanIdCard(file: File) = api.uploadIdCard(parts("file" to file))

    fun scanLicense(file: File) = api.uploadVehiclePassport(parts("file" to file))

    /** Personal certification: ID card, driving licence and job card photos. */
    fun submitEnterAuth(certifiNo: String?, name: String?, files: List<FileType>) =
        api.updateVehicleByUserCode(multipart(fileParts(files, "userCode" to userCode(), "certifiNo" to certifiNo, "name" to name)))

    /** Enterprise certification: company data, SMS code and business licence photos. */
    fun submitPerAuth(companyName: String?, phone: String?, certifiNo: String?, legalPerson: String?, creditCode: String?,
                      vCode: String?, files: List<FileType>) =
        api.saveEnterpriseAuth(multipart(fileParts(files, "userCode" to userCode(), "companyName" to companyName, "phone" to phone,
            "certifiNo" to certifiNo, "legalPerson" to legalPerson, "creditCode" to creditCode, "vCode" to vCode)))

    /**
     * A null bean is sent as an empty JSON object, through body.
     */
    fun createAddress(bean: AddrModel.AddrBean?) = api.saveAddress(auth(), body(bean))

    fun updateAddress(bean: AddrModel.AddrBean?) = api.updateAddress(auth(), body(bean))

    fun deleteAddress(id: Int) = api.deleteAddress(auth(), id)

    /**
     * The system flag reuses DEVICE_TYPE, so the backend receives android.
     */
    fun getVersionInfo() = api.getVersionInfo(json("systemFlag" to DEVICE_TYPE))

    // Account screens that the tree names but does not contain

    fun bindWeChatPhone(phone: String?, vCode: String?, openId: String?, unionId: String?) =
        api.bindWeChatPhone(json("phone" to phone, "vCode" to vCode, "openId" to openId, "unionId" to unionId))

    fun modifyPassword(phone: String?, oldPassword: String?, newPassword: String?) =
        api.modifyPassword(json("phone" to phone, "oldPassword" to oldPassword, "newPassword" to newPassword))

    /**
     * Phone, stored user code and SMS code go as separate arguments, not a JSON body.
     */
    fun logoutAccount(phone: String?, vCode: String?) = api.logoutAccount(phone, userCode(), vCode)

    fun addVehicle(carNumber: String?, vinNumber: String?) =
        api.addVehicleInfo(json("userCode" to userCode(), "carNumber" to carNumber, "vinNumber" to vinNumber))

    /**
     * Unlike most posts here, feedback goes as multipart form fields, not JSON.
     */
    fun feedback(content: String?, phone: String?) = api.addFeedBack(parts("userCode" to userCode(), "content" to content, "phone" to phone))

    // Home, menus, messages

    fun getAdvert(adLocation: String?) = api.getAdvertDataList(auth(), adLocation)

    /**
     * isSingleProd is added as a JSON boolean to the point's own fields; a bean field of the same
     * name is replaced.
     */
    fun postAdvertPoint(point: AdvertBriedPoint?, isSingleProd: Boolean) =
        api.saveAcBuriedPoint(auth(), body(point, "isSingleProd" to isSingleProd))

    /**
     * appId goes into the JSON as a number, e.g. 12 rather than "12".
     */
    fun postBury(appId: Int) = api.saveBuriedPoint(json("appId" to appId, "userCode" to userCode()))

    fun guide() = api.getGuidance()

    /**
     * getMyApps and myApp are the same call; myApps adds the phone through a different endpoint.
     */
    fun getMyApps(type: Int) = api.getAppLayoutApps(auth(), type)

    fun myApp(type: Int) = api.getAppLayoutApps(auth(), type)

    fun myApps(type: Int, phone: String?) = api.getAppLayoutAppsByPhone(auth(), type, phone)

    fun getUserMenu() = api.getUserMenus(auth())

    fun getIconsList() = api.getIconsList(auth())

    /** Saves the user's home menu: the constantAppIds in their order. */
    fun updateAppSet(userCode: String?, appIds: List<String?>) =
        api.updateAppSet(userCode, RequestBody.create(JSON, gson.toJson(appIds)))

    fun userMenu() = api.getUserMenus(auth())

    fun getStationServices() = api.getOneStopApps(auth())

    fun stationService() = api.getOneStopApps(auth())

    /**
     * pageNum and pageSize pass straight through; no paging state is kept here.
     */
    fun recommend(pageNum: Int, pageSize: Int) = api.getRecommendVehicles(pageNum, pageSize)

    fun recommends(pageNum: Int, pageSize: Int) = api.getRecommendVehicles(pageNum, pageSize)

    fun getNotice() = api.getHotNews(userCode())

    /**
     * Paging values are strings here and land in the JSON as strings, unlike queryMessagePage,
     * which converts Ints.
     */
    fun getMessages(type: String?, pageNo: String?, pageSize: String?) =
        api.getNewsList(json("type" to type, "pageNo" to pageNo, "pageSize" to pageSize))

    /**
     * getSystemMessages and getActyMsg are the same call; msgBlock picks the message group.
     */
    fun getSystemMessages(current: Int, size: Int, msgBlock: Int) = api.queryClientMessages(auth(), current, size, msgBlock)

    fun getActyMsg(current: Int, size: Int, msgBlock: Int) = api.queryClientMessages(auth(), current, size, msgBlock)

    fun markMessageClicked(batchId: String?) = api.markMessageClicked(auth(), batchId)

    fun getServiceStations(stationType: String?) = api.getServiceStations(json("stationType" to stationType))

    /**
     * Example: pageNo 2 and pageSize 20 are sent as "2" and "20".
     */
    fun queryMessagePage(pageNo: Int, pageSize: Int) = api.queryMessagePage(userCode(), pageNo.toString(), pageSize.toString())

    fun verifyAuth(appName: String?) = api.getJumpLinkAuthUser(auth(), appName)

    fun submitOrderInfo(bean: OrderInfoBean?) = api.addWorkOrder(auth(), body(bean))

    fun ticket() = api.getPointDiscountCoupon(auth())

    fun receiveCount(phone: String?) = api.getReceiverOrderCount(phone)

    fun deliverCount(phone: String?) = api.getSendOrderCount(phone)

    fun getOrderList(phone: String?) = api.getIntentionList(json("phone" to phone))

    /**
     * With no fields, json() sends an empty object {}.
     */
    fun getArea() = api.getAreaList(json())

    // Vehicles

    fun vehicles() = api.getVehicleList(userCode())

    /**
     * Same call as vehicles.
     */
    fun getVehicleList() = api.getVehicleList(userCode())

    fun getCarLocation() = api.getLocation(json("userCode" to userCode()))

    fun getMileageData(startDate: String?, endDate: String?) =
        api.getMileageReport(json("userCode" to userCode(), "startDate" to startDate, "endDate" to endDate))

    fun getMileageDetail(vin: String?, startDate: String?, endDate: String?) =
        api.getCarMileage(json("vin" to vin, "startDate" to startDate, "endDate" to endDate))

    /**
     * getConsumption and getConsumptionStatistics are the same call with the stored user code.
     */
    fun getConsumption(startDate: String?, endDate: String?) = api.getOilSteams(userCode(), startDate, endDate)

    fun getConsumptionStatistics(startDate: String?, endDate: String?) = api.getOilSteams(userCode(), startDate, endDate)

    fun getConsumptionDetail(vin: String?, startDate: String?, endDate: String?) =
        api.getSingleOilSteams(vin, userCode(), startDate, endDate)

    fun getTallyBookList(year: String?, month: String?) =
        api.getCashBookList(json("userCode" to userCode(), "year" to year, "month" to month))

    /**
     * Sends only the id, without user code or Authorization.
     */
    fun deleteTallyBook(id: Int) = api.remove(id)

    fun addCashBook(costDate: String?, costType: String?, money: String?, remark: String?, recordType: String?) =
        api.addCashBook(json("userCode" to userCode(), "costDate" to costDate, "costType" to costType, "money" to money,
            "remark" to remark, "recordType" to recordType))

    fun getGpsDetail(vin: String?) = api.getGpsDetail(vin)

    fun diagnoseFault(vin: String?) = api.diagnoseFault(vin)

    // Dealer stock check

    fun checkPermiss(phone: String?) = api.getTitleInfo(phone)

    fun repertoryInfo(agencyCode: String?) = api.getRepertoryInfo(agencyCode)

    fun truckInfos(agencyCode: String?, address: String?, serialNumber: String?, status: String?, truckTypeName: String?,
                   pageNum: Int, pageSize: Int) =
        api.getAllTruckInfos(json("agencyCode" to agencyCode, "address" to address, "serialNumber" to serialNumber,
            "status" to status, "truckTypeName" to truckTypeName, "pageNum" to pageNum, "pageSize" to pageSize))

    /**
     * takeIf turns an empty path into null, so a missing photo adds no part; a non-empty path is
     * sent as a file part, and the image infos go as JSON text fields.
     */
    fun submitCheck(vinImage: String?, headstockImage: String?, agencyCode: String?, companyName: String?, errorStatus: String?,
                    remark: String?, serialNumber: String?, truckId: String?, truckTypeName: String?,
                    vinImageInfo: ImageBean?, headstockImageInfo: ImageBean?) =
        api.commitInfo(parts("vinImage" to vinImage?.takeIf { it.isNotEmpty() }?.let(::File),
            "headstockImage" to headstockImage?.takeIf { it.isNotEmpty() }?.let(::File),
            "agencyCode" to agencyCode, "companyName" to companyName, "errorStatus" to errorStatus, "remark" to remark,
            "serialNumber" to serialNumber, "truckId" to truckId, "truckTypeName" to truckTypeName,
            "vinImageInfo" to vinImageInfo?.let(gson::toJson), "headstockImageInfo" to headstockImageInfo?.let(gson::toJson)))

    // ETC card: application

    fun queryProductType() = api.getLimitProductTypes(userCode())

    fun userList() = api.getIsOpenUser(userCode())

    fun queryOpenUsers() = api.getIsOpenUser(userCode())

    fun contactList() = api.getEmergencyContacts(json("userCode" to userCode()))

    fun saveContact(type: String?, contact: ContactBean.EmergencyContactBean?) =
        api.saveEmergencyContact(body(contact, "type" to type))

    fun scanPassport(file: File) = api.uploadBankCard(parts("file" to file))

    /**
     * bankName and queryBankName are the same call.
     */
    fun bankName(cardNo: String?, cardBinCheck: Boolean) = api.validateCardNo(cardNo, cardBinCheck)

    fun queryBankName(cardNo: String?, cardBinCheck: Boolean) = api.validateCardNo(cardNo, cardBinCheck)

    /**
     * sendMsg and sendMessage are the same call; the stored user code is appended.
     */
    fun sendMsg(cardNo: String?, phoneNo: String?, type: String?, optType: String?) =
        api.sendEtcMessage(cardNo, phoneNo, type, optType, userCode())

    fun sendMessage(cardNo: String?, phoneNo: String?, type: String?, optType: String?) =
        api.sendEtcMessage(cardNo, phoneNo, type, optType, userCode())

    /**
     * Three names share one check that posts all three values as form fields; null values are left
     * out of the form.
     */
    fun checkUserExist(vehiclePlate: String?, bankCardNo: String?, certifiNo: String?) = checkExists(vehiclePlate, bankCardNo, certifiNo)

    fun checkPlateExist(vehiclePlate: String?, bankCardNo: String?, certifiNo: String?) = checkExists(vehiclePlate, bankCardNo, certifiNo)

    fun checkBankCard(vehiclePlate: String?, bankCardNo: String?, certifiNo: String?) = checkExists(vehiclePlate, bankCardNo, certifiNo)

    private fun checkExists(vehiclePlate: String?, bankCardNo: String?, certifiNo: String?) =
        api.checkEtcExists(parts("userCode" to userCode(), "vehiclePlate" to vehiclePlate, "bankCardNo" to bankCardNo, "certifiNo" to certifiNo))

    /** Password-free deduction signing with the bank; openUser "0" signs, "1" re-signs (new card). */
    fun infoFreePay(name: String?, phone: String?, umsMsgNo: String?, msgCode: String?, bankCardNo: String?, certifiNo: String?,
                    deviceId: String?, deviceInfo: String?, terminalNo: String?, openUser: String?) =
        api.getInfoByPassFree(json("userCode" to userCode(), "name" to name, "phone" to phone, "umsMsgNo" to umsMsgNo,
            "msgCode" to msgCode, "bankCardNo" to bankCardNo, "certifiNo" to certifiNo, "deviceId" to deviceId,
            "deviceInfo" to deviceInfo, "terminalNo" to terminalNo, "openUser" to openUser))

    /**
     * Alias of infoFreePay with the same arguments in the same order.
     */
    fun openUser(name: String?, phone: String?, umsMsgNo: String?, msgCode: String?, bankCardNo: String?, certifiNo: String?,
                 deviceId: String?, deviceInfo: String?, terminalNo: String?, openUser: String?) =
        infoFreePay(name, phone, umsMsgNo, msgCode, bankCardNo, certifiNo, deviceId, deviceInfo, terminalNo, openUser)

    /** Opens the ETC user from the signed applicant data; the reply carries etcUserId. */
    fun infoFree(info: CertificationInfoBean?) = api.openEtcUser(beanParts(info, "userCode" to userCode()))

    fun getWebInstallCall() = api.getAllWebsites()

    fun checkInvitationCode(invitationCode: String?) = api.getInvitationCode(invitationCode)

    /**
     * The four license scans differ only in the side sent, front or back.
     */
    fun recognizeLicense(file: File) = scanVehicle(file, "front")

    fun recognizeLicenseBack(file: File) = scanVehicle(file, "back")

    fun recognizeVehicleLicense(file: File) = scanVehicle(file, "front")

    fun recognizeVehicleLicenseBack(file: File) = scanVehicle(file, "back")

    private fun scanVehicle(file: File, side: String) = api.scanVehicleInfo(parts("file" to file, "side" to side))

    fun submitCarInfo(plate: String?, colorcode: String?, vehicleType: String?) =
        api.verifyVehicleNo(json("plate" to plate, "colorcode" to colorcode, "vehicleType" to vehicleType))

    /** Signs the credit-report authorisation that opening an I-class account needs. */
    fun checkOpenUser() = api.signCreditReport(userCode())

    /**
     * Sent as multipart from the bean's flat fields plus userCode; fields ending in Image that
     * hold a local file path upload the file.
     */
    fun submitApply(info: CertificationInfoBean?) = api.applyEtcCard(beanParts(info, "userCode" to userCode()))

    // ETC card: after the application

    fun fetchApplyStates() = api.getCheckStatus(userCode())

    fun hasSubmittedInfo(applyNo: String?) = api.getTurnBackInfo(applyNo)

    /**
     * The extra fields come after the bean's own and names are not merged, so a bean field named
     * applyNo would be sent as a second part.
     */
    fun resubmitTruckInfo(applyNo: String?, invitationCode: String?, truckInfo: HasSubmittedInfoBean.IcbcEtcTruckInfoBean?) =
        api.editUserInfo(beanParts(truckInfo, "userCode" to userCode(), "applyNo" to applyNo, "invitationCode" to invitationCode))

    fun fetchAudit(applyNo: String?) = api.getEtcDetail(applyNo)

    /** Supplementary photos of a returned application, one part list per photo kind. */
    fun submitFiles(images: List<String>?, images2: List<String>?, images3: List<String>?, productType: String?, applyNo: String?,
                    source: String?, icbcEtcCardId: String?) =
        api.commitEtcSingle(parts("images" to images?.map(::File), "images2" to images2?.map(::File), "images3" to images3?.map(::File),
            "productType" to productType, "applyNo" to applyNo, "source" to source, "icbcEtcCardId" to icbcEtcCardId))

    fun changeBankCard(info: CertificationInfoBean?) = api.changeBankCard(beanParts(info, "userCode" to userCode()))

    fun fetchResult(mobile: String?) = api.getSgInfoByMobile(mobile)

    fun fetchProStatus() = api.getProductUpgradeStatus(userCode())

    fun updateStatus(status: Int) = api.updateProductStatus(userCode(), status)

    /**
     * userCode here is the caller's Int, not the stored user code.
     */
    fun getUpdateStatusLog(page: Int, offset: Int, userCode: Int) =
        api.getProductUpgradeLog(json("page" to page, "offset" to offset, "userCode" to userCode))

    fun getCardUpdateList() = api.getAfterSalesList(userCode())

    fun checkTime(serviceOrderNo: Int, unitType: Int) = api.getHkHqLimit(serviceOrderNo, unitType)

    /**
     * As with getUpdateStatusLog, userCode comes from the caller.
     */
    fun serviceOrderList(pageNum: Int, userCode: Int) = api.getServiceRecords(json("pageNum" to pageNum, "userCode" to userCode))

    fun checkPublish(plateNo: String?, name: String?, phone: String?) =
        api.verifyThreeElements(json("plateNo" to plateNo, "name" to name, "phone" to phone))

    /**
     * A computed property: every read builds a new Call with the current user code, so do not
     * expect it to be cached.
     */
    val etcList get() = api.getEtcCardCancelList(userCode())

    val proList get() = api.getCancelList(userCode())

    /** isProcess: sent from the cancellation progress list (true) or the submit screen (false). */
    fun logout(etcNo: String?, id: Int, isProcess: Boolean) =
        api.processCancellation(json("userCode" to userCode(), "etcNo" to etcNo, "id" to id, "isProcess" to isProcess))

    /**
     * Alias of logout.
     */
    fun getLogoutCall(etcNo: String?, id: Int, isProcess: Boolean) = logout(etcNo, id, isProcess)

    fun payOrders() = api.getPayOrders(userCode())

    fun logoutDetail(etcNo: String?, vehiclePlate: String?) = api.getCancelProgressDetails(etcNo, vehiclePlate)

    /**
     * Takes userCode from the caller instead of UserPrefs.
     */
    fun deleteContact(id: String?, userCode: String?) = api.deleteEmergencyContact(id, userCode)

    // WeChat pay

    fun wxPay(cardNo: String?, amount: String?, outTradeNo: String?) =
        api.createWeChatOrder(json("cardNo" to cardNo, "amount" to amount, "out_trade_no" to outTradeNo))

    /**
     * Unlike wxPay, this and wxPayStatus send the stored Authorization and only the order number.
     */
    fun wxPayNew(orderNo: String?) = api.getWeChatPayParams(auth(), json("orderNo" to orderNo))

    fun wxPayStatus(orderNo: String?) = api.queryWeChatPayStatus(auth(), json("orderNo" to orderNo))

    // Request bodies

    private fun json(vararg fields: Pair<String, Any?>): RequestBody = RequestBody.create(JSON, gson.toJson(mapOf(*fields)))

    /** The bean's JSON, with extra fields added. */
    private fun body(bean: Any?, vararg extra: Pair<String, Any?>): RequestBody {
        // A null bean becomes {}; asJsonObject needs the bean to serialize to a JSON object, so a
        // list or plain value here throws.
        val tree = gson.toJsonTree(bean ?: emptyMap<String, Any>()).asJsonObject
        // Extra values overwrite bean fields of the same name.
        for ((name, value) in extra) tree.add(name, gson.toJsonTree(value))
        return RequestBody.create(JSON, gson.toJson(tree))
    }

    /** Form parts: a File becomes a file part, a list one part per element, null nothing. */
    private fun parts(vararg fields: Pair<String, Any?>): List<MultipartBody.Part> {
        val parts = ArrayList<MultipartBody.Part>()
        // Recursive, so a list of Files becomes one file part per element under the same name,
        // e.g. images with three paths gives three images parts.
        fun add(name: String, value: Any?) {
            when (value) {
                // Null sends nothing, so an optional field is missing from the form rather than
                // arriving empty.
                null -> {}
                is File -> parts.add(MultipartBody.Part.createFormData(name, value.name, RequestBody.create(IMAGE, value)))
                is Iterable<*> -> value.forEach { add(name, it) }
                else -> parts.add(MultipartBody.Part.createFormData(name, value.toString()))
            }
        }
        // Parts keep the order of the arguments.
        for ((name, value) in fields) add(name, value)
        return parts
    }

    /** A bean's string fields as form parts; its *Image fields that hold a local photo go up as files. */
    private fun beanParts(bean: Any?, vararg extra: Pair<String, Any?>): List<MultipartBody.Part> {
        val fields = ArrayList<Pair<String, Any?>>()
        if (bean != null) {
            for ((name, value) in gson.toJsonTree(bean).asJsonObject.entrySet()) {
                // Only primitives are kept; nested objects, arrays and nulls of the bean are not
                // sent.
                if (!value.isJsonPrimitive) continue
                // Numbers and booleans become their text, e.g. 3 becomes "3".
                val text = value.asString
                // Example: a field frontImage holding the path of an existing file goes up as a
                // file part; if the path names no file, the text itself is sent.
                fields.add(name to if (name.endsWith("Image") && File(text).isFile) File(text) else text)
            }
        }
        // extra fields follow the bean's fields in the form.
        return parts(*(fields + extra).toTypedArray())
    }

    /**
     * Each files part is directly followed by its fileTypes part, so the i-th file and the i-th
     * type belong together; both come after the named fields.
     */
    private fun fileParts(files: List<FileType>, vararg fields: Pair<String, Any?>) =
        parts(*fields) + parts(*files.flatMap { listOf("files" to File(it.path), "fileTypes" to it.type) }.toTypedArray())

    /**
     * Wraps the parts in a form-type body in their order, for endpoints that take one
     * MultipartBody.
     */
    private fun multipart(parts: List<MultipartBody.Part>): MultipartBody =
        MultipartBody.Builder().setType(MultipartBody.FORM).apply { parts.forEach { addPart(it) } }.build()

    companion object {
        private const val LOGIN_TYPE = "APP"
        private const val DEVICE_TYPE = "android"
        private val JSON = MediaType.parse("application/json; charset=utf-8")
        private val IMAGE = MediaType.parse("image/*")
        // A plain Gson does not write null values, so null fields of json(), body() and beans are
        // dropped from the JSON.
        private val gson = Gson()
        // One OkHttpClient is shared by every service rebuild.
        private val client = OkHttpClient()
        // Shared by all ApiClient instances and only touched inside the synchronized service().
        private var baseUrl: String? = null
        private var service: ApiService? = null

        /** One Retrofit for all calls, built again when EnvConfig.WEB_URL has changed. */
        @Synchronized
        private fun service(): ApiService {
            // Read on every call, so an environment switch rebuilds the service for the next
            // ApiClient created.
            val url = EnvConfig.WEB_URL
            // Example: the first call builds for WEB_URL; a later call with the same URL reuses
            // it; once WEB_URL changes, a new Retrofit replaces it. Retrofit requires the base URL
            // to end with a slash, otherwise build throws.
            if (service == null || url != baseUrl) {
                // Retrofit callbacks are posted to the main looper, so enqueue callbacks may touch
                // views directly.
                service = Retrofit.Builder().baseUrl(url).client(client).callbackExecutor(Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build()
                    .create(ApiService::class.java)
                baseUrl = url
            }
            // Never null here, since the branch above sets it whenever it was null.
            return service!!
        }
    }
}
