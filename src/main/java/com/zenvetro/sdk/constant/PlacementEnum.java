/*
 * Pairs ids 1 to 6 with a placement id string and a name; two static lookups scan values() and
 * return "" when no constant has the given id.
 */
package com.zenvetro.sdk.constant;

public enum PlacementEnum {
    L1(1, "YOUR_AD_UNIT_ID_1", "主界面彩蛋"),
    L2(2, "YOUR_AD_UNIT_ID_2", "每日免费体力（午餐晚餐）"),
    L3(3, "YOUR_AD_UNIT_ID_3", "商店免费金币"),
    L4(4, "YOUR_AD_UNIT_ID_4", "剧情章节岛屿掉落"),
    L5(5, "YOUR_AD_UNIT_ID_5", "备用1"),
    L6(6, "YOUR_AD_UNIT_ID_6", "备用2")

    ;
    private int id;

    private String placementId;

    private String placementName;

    /**
     * Both lookups compare against getId(), so they follow any id changed through setId; with
     * duplicate ids the constant declared first wins.
     */
    public static String getPlacementName(int id) {
        for (PlacementEnum value : PlacementEnum.values()) {
            if(value.getId()==id){
                return value.getPlacementName();
            }
        }
        return "";
    }

    public static String getPlacementId(int id) {
        for (PlacementEnum value : PlacementEnum.values()) {
            if(value.getId()==id){
                return value.getPlacementId();
            }
        }
        return "";
    }

    PlacementEnum(int id, String placementId, String placementName) {
        this.id = id;
        this.placementId = placementId;
        this.placementName = placementName;
    }

    public int getId() {
        return id;
    }

    /**
     * Each enum constant is a single shared instance, so a setter's change is seen by every caller
     * for the rest of the process.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }
}
