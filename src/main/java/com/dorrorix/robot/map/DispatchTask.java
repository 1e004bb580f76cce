package com.dorrorix.robot.map;

/**
 * Posts map data dispatch to the GL thread via queueEvent.
 */
class DispatchTask implements Runnable {
    final RobotMapApi api;
    final int messageType;
    final byte[] payload;

    DispatchTask(RobotMapApi api, int messageType, byte[] payload) {
        this.api = api;
        this.messageType = messageType;
        this.payload = payload;
    }

    @Override
    public void run() {
        api.dispatchMessage(messageType, payload, api.mapView);
    }
}
