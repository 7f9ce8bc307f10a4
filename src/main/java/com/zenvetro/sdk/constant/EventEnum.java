/*
 * Maps event ids 1 to 7 to names; getEventName scans values() in declaration order and returns ""
 * for an unknown id.
 */
package com.zenvetro.sdk.constant;

public enum EventEnum {
    L1(1, "打开公告"),
    L2(2, "打开登陆页面"),
    L3(3, "登陆成功"),
    L4(4, "选服"),
    L5(5, "创建角色"),
    L6(6, "新手引导"),
    L7(7, "通关章节")

    ;

    EventEnum(int eventId, String eventName) {
        this.eventId = eventId;
        this.eventName = eventName;
    }

    private int eventId;

    private String eventName;

    /**
     * For id 3 it returns L3's name, and for id 9 nothing matches, so it returns "".
     */
    public static String getEventName(int eventId) {
        for (EventEnum value : EventEnum.values()) {
            if(value.getEventId()==eventId){
                return value.getEventName();
            }
        }
       return "";
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
