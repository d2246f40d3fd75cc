/*
 * Holds fixed tables of vehicle categories and vehicle types, each entry carrying a code, a label
 * and optional short name and description. Passenger types use codes 1–4, cargo types use 11–16
 * and special types use 21–26. The list getters return clones of the shared entries, so callers
 * can edit the mutable fields without touching the tables. nameOf and findByCode choose a table by
 * the code's range, while codeOf scans the type tables by exact label. None of the lookups search
 * CATEGORIES.
 */
package app.common;

import java.util.ArrayList;

/**
 * 车辆类型
 */
public class VehicleType implements Cloneable {
    /**
     * Built with the two-argument constructor, so shortName and description stay "". Codes 1–3
     * here overlap passenger codes 1–3, but no lookup method reads this table.
     */
    public static final VehicleType[] CATEGORIES = {
            new VehicleType(1, "客车"),
            new VehicleType(2, "货车"),
            new VehicleType(3, "作业车"),
    };
    public static final VehicleType[] PASSENGER_TYPES = {
            new VehicleType(1, "一型客车", "客一", "7座以下(包含7座)"),
            new VehicleType(2, "二型客车", "客二", "8至19座"),
            new VehicleType(3, "三型客车", "客三", "20至39座"),
            new VehicleType(4, "四型客车", "客四", "40座以上(包含40座)"),
    };
    public static final VehicleType[] CARGO_TYPES = {
            new VehicleType(11, "一型货车", "货一","两轴，车长小于6米且总质量小于4.5吨"),
            new VehicleType(12, "二型货车", "货二","两轴，车长大于等于6米或总质量大于等于4.5吨"),
            new VehicleType(13, "三型货车", "货三","三轴"),
            new VehicleType(14, "四型货车", "货四","四轴"),
            new VehicleType(15, "五型货车", "货五","五轴"),
            new VehicleType(16, "六型货车", "货六","六轴"),
    };
    public static final VehicleType[] SPECIAL_TYPES = {
            new VehicleType(21, "一型专项作业车", "专一","暂无"),
            new VehicleType(22, "二型专项作业车", "专二","暂无"),
            new VehicleType(23, "三型专项作业车", "专三","暂无"),
            new VehicleType(24, "四型专项作业车", "专四","暂无"),
            new VehicleType(25, "五型专项作业车", "专五","暂无"),
            new VehicleType(26, "六型专项作业车", "专六","暂无"),
    };
    /**
     * Each entry is cloned because description and shortName are public and non-final. Editing an
     * item in the returned list therefore leaves the shared constant unchanged. The class
     * implements Cloneable, so Object.clone is allowed here. If clone did throw, the list would
     * come back holding only the items added before the failure.
     */
    public static ArrayList<VehicleType> getCategories(){
        ArrayList<VehicleType> types = new ArrayList<>(CATEGORIES.length);
        try {
            for (VehicleType vehicleType : CATEGORIES) {
                types.add((VehicleType) vehicleType.clone());
            }
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return types;
    }
    /**
     * Same clone-per-entry copy as getCategories, over the four passenger types.
     */
    public static ArrayList<VehicleType> getPassengerTypes(){
        ArrayList<VehicleType> types = new ArrayList<>(PASSENGER_TYPES.length);
        try {
            for (VehicleType vehicleType : PASSENGER_TYPES) {
                types.add((VehicleType) vehicleType.clone());
            }
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return types;
    }
    /**
     * Same clone-per-entry copy, over the six cargo types.
     */
    public static ArrayList<VehicleType> getCargoTypes(){
        ArrayList<VehicleType> types = new ArrayList<>(CARGO_TYPES.length);
        try {
            for (VehicleType vehicleType : CARGO_TYPES) {
                types.add((VehicleType) vehicleType.clone());
            }
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return types;
    }
    /**
     * Same clone-per-entry copy, over the six special types.
     */
    public static ArrayList<VehicleType> getSpecialTypes(){
        ArrayList<VehicleType> types = new ArrayList<>(SPECIAL_TYPES.length);
        try {
            for (VehicleType vehicleType : SPECIAL_TYPES) {
                types.add((VehicleType) vehicleType.clone());
            }
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return types;
    }
    /**
     * Both fields are mutable and default to "", which is what entries made with the two-argument
     * constructor keep.
     */
    public String description = "";//描述
    public String shortName = "";//简称

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public String getShortName() {
        return shortName;
    }

    public int getCode() {
        return code;
    }

    /**
     * label and code are final and are set only by the constructors. A clone shares them with the
     * entry it was copied from.
     */
    public final String label;//名称
    public final int code;//代码
    /**
     * The code range picks the table: above 20 is special, 11–20 is cargo, and anything else is
     * passenger. For example, 13 searches CARGO_TYPES and returns "三型货车". Code 18 searches cargo,
     * finds no match and returns "". A code of 0 or a negative code searches passenger types and
     * also returns "".
     */
    public static String nameOf(int code){
        if(code > 20){
            for (VehicleType vehicleType : SPECIAL_TYPES) {
                if(vehicleType.code == code)
                    return vehicleType.label;
            }
        }else if(code > 10){
            for (VehicleType vehicleType : CARGO_TYPES) {
                if(vehicleType.code == code)
                    return vehicleType.label;
            }
        }else{
            for (VehicleType vehicleType : PASSENGER_TYPES) {
                if(vehicleType.code == code)
                    return vehicleType.label;
            }
        }
        return "";
    }

    /**
     * Uses the same range split as nameOf, but returns the shared table instance rather than a
     * clone. Setting description or shortName on the result therefore changes what every later
     * caller sees. An unmatched code gives null.
     */
    public static VehicleType findByCode(int code){
        if(code > 20){
            for (VehicleType vehicleType : SPECIAL_TYPES) {
                if(vehicleType.code == code)
                    return vehicleType;
            }
        }else if(code > 10){
            for (VehicleType vehicleType : CARGO_TYPES) {
                if(vehicleType.code == code)
                    return vehicleType;
            }
        }else{
            for (VehicleType vehicleType : PASSENGER_TYPES) {
                if(vehicleType.code == code)
                    return vehicleType;
            }
        }
        return null;
    }
    /**
     * Leaves shortName and description at their default "".
     */
    public VehicleType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public VehicleType(int code, String label, String shortName,String description) {
        this.code = code;
        this.label = label;
        this.shortName = shortName;
        this.description = description;
    }

    /**
     * Exact, case-sensitive label match, searched in passenger, cargo and special order. A null
     * name never matches, because label.equals(null) is false. Any unmatched name, including a
     * CATEGORIES label, returns -1.
     */
    public static int codeOf(String name) {
        for (VehicleType vehicleType : PASSENGER_TYPES) {
            if(vehicleType.label.equals(name))
                return vehicleType.code;
        }
        for (VehicleType vehicleType : CARGO_TYPES) {
            if(vehicleType.label.equals(name))
                return vehicleType.code;
        }
        for (VehicleType vehicleType : SPECIAL_TYPES) {
            if(vehicleType.label.equals(name))
                return vehicleType.code;
        }
        return -1;
    }
}
