/*
 * Describes the identity documents a person or a company can present, each as a fixed numeric
 * code, a short name and a display description, held in two static tables. The static lookups scan
 * the person table first and then the company table, matching by code or by exact name.
 * copyPersonTypes hands out fresh copies of the person entries, so a caller can build its own list
 * without altering the shared array.
 */
package app.common;

import java.util.ArrayList;

public class CertType implements Cloneable{

    public static final int TYPE_ID_CARD = 0;
    public static final int TYPE_MILITARY_ID = 1; // 军官证
    public static final int TYPE_TEMP_ID = 4;
    public static final int TYPE_POLICE_ID = 5;

    /**
     * Public and final, so an entry cannot change after construction; the static tables rely on
     * this.
     */
    public final int code;
    public final String name;
    public final String description;

    public CertType(int code, String name, String description) {
        this.code = code;
        this.name = name;
        this.description = description;
    }

    /**
     * Person codes run 0 through 8. They never overlap the company codes, so a lookup by code is
     * unambiguous whichever table it scans first.
     */
    public static final CertType[] PERSON_CERTS = new CertType[]{
        new CertType(TYPE_ID_CARD, "身份证", "身份证"),
        new CertType(TYPE_MILITARY_ID,"军官证", "军官证"),
        new CertType(2, "护照", "护照（限外籍人士）"),
        new CertType(3, "港澳居民来往内地通行证", "港澳居民来往内地通行证"),
        new CertType(TYPE_TEMP_ID, "临时身份证", "临时身份证"),
        new CertType(TYPE_POLICE_ID, "武警警察身份证", "武警警察身份证"),
        new CertType(6, "台湾居民来往大陆通行证", "台湾居民来往大陆通行证"),
        new CertType(7, "澳门永久/非永久居民身份证", "澳门永久/非永久居民身份证"),
        new CertType(8, "香港永久/非永久居民身份证", "香港永久/非永久居民身份证")
    };

    /**
     * Company codes are 101 to 106 plus 217 to 219, so they are not contiguous; callers should
     * test membership with isCompanyCode rather than a range check.
     */
    public final static CertType[] COMPANY_CERTS = new CertType[]{
        new CertType(101,"组织机构代码证", "组织机构证件"),
        new CertType(102,"统一社会信用代码证书", "统一社会信用代码"),
        new CertType(103,"营业执照", "营业执照"),
        new CertType(104,"事业单位法人证书", "事业单位法人证书"),
        new CertType(105,"社会团体法人登记证书", "社会团体法人登记证书"),
        new CertType(106,"律师事务所执业许可证", "律师事务所执业许可证"),
        new CertType(217,"公司商业登记副本（3个月内）","公司商业登记副本"),
        new CertType(218,"公司营业税单M8副本","公司营业税单M8副本"),
        new CertType(219,"公司营业税开业/更改M1副本","公司营业税开业/更改M1副本"),
    };

    /**
     * Each entry is copied shallowly through Object.clone. Because the class implements Cloneable,
     * the catch branch is not reached, and the returned list always holds all nine person entries
     * in table order.
     */
    public static ArrayList<CertType> copyPersonTypes() {
        ArrayList<CertType> list = new ArrayList<>(PERSON_CERTS.length);

        try {
            for (CertType certType : PERSON_CERTS) {
                list.add((CertType) certType.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return list;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    /**
     * 根据证件码获取证件类型名称
     * @param code 请使用 {@link CertType} 中的常量
     * @return 证件名称
     */
    public static String getNameByCode(int code) {
        // Person entries are tried before company entries; since the codes are disjoint, the order
        // only affects speed.
        for (CertType personCert : PERSON_CERTS) {
            if (personCert.code == code) {
                return personCert.name;
            }
        }

        for (CertType companyCert : COMPANY_CERTS) {
            if (companyCert.code == code) {
                return companyCert.name;
            }
        }

        // An unknown code such as 999 yields an empty string, not null.
        return "";
    }

    /**
     * For example, 4 returns true and 101 returns false; isCompanyCode mirrors this over the
     * company table.
     */
    public static boolean isPersonCode(int code) {
        for (CertType personCert : PERSON_CERTS) {
            if (personCert.getCode() == code) {
                return true;
            }
        }

        return false;
    }

    public static boolean isCompanyCode(int code) {
        for (CertType certType : COMPANY_CERTS) {
            if (certType.getCode() == code) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据证件/报告类型名称获取数据字典值
     * @return 请使用 {@link CertType} 中的常量
     */
    public static int getCodeByName(String name) {
        // Matches the short name exactly, not the description. So "护照" returns 2, while
        // "护照（限外籍人士）" returns -1, and so does a null name, because equals(null) is false.
        for (CertType personCert : PERSON_CERTS) {
            if (personCert.name.equals(name)) {
                return personCert.code;
            }
        }

        for (CertType companyCert : COMPANY_CERTS) {
            if (companyCert.name.equals(name)) {
                return companyCert.code;
            }
        }

        return -1;
    }
}
