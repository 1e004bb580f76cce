/*
 * Mutable holder for one room: a byte id, a byte clean state and a display name, set together by
 * the constructor and changeable one by one through setters.
 */
package com.quadanex.cleanrobot.bean;

public class RoomBean {
    /**
     * Both bytes are signed, so an id cast from 200 is stored and returned as -56.
     */
    private byte roomId;
    private byte cleanState;
    private String roomName;

    public RoomBean(byte roomId, byte cleanState, String roomName) {
        this.roomId = roomId;
        this.cleanState = cleanState;
        this.roomName = roomName;
    }

    public byte getCleanState() {
        return cleanState;
    }

    public byte getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setCleanState(byte cleanState) {
        this.cleanState = cleanState;
    }

    public void setRoomId(byte roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
