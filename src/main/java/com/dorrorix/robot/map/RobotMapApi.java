/*
 * Owns one GlobalView and turns compressed robot map messages into state for it. Messages reach
 * dispatchMessage either directly or through DispatchTask on the view's event queue. Global-info
 * payloads are deduplicated by MD5, inflated, then read section by section in a fixed order chosen
 * by a bit mask. Each parsed section is cached in a field and pushed to the view by
 * dispatchParsedInfo. Clean-plan results also go to a CleanPlanListener, and room link and enable
 * flags are applied to the cached clean plan's rooms. attachToLayout must run first, since many
 * methods use mapView without a null check.
 */
package com.dorrorix.robot.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.dorrorix.animation.GlobalView;
import com.dorrorix.animation.GlobalView.ChargeBaseDetectListener;
import com.dorrorix.animation.GlobalView.DeleteVWallRectListener;
import com.dorrorix.animation.GlobalView.RobotPoseDetectListener;
import com.dorrorix.animation.GlobalView.RoomListener;
import com.dorrorix.animation.GlobalView.SpotDetectListener;
import com.dorrorix.animation.MapDataParseListener;
import com.dorrorix.util.Md5Utils;
import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.AreaByteInfo;
import com.dorrorix.v2.bean.AreaListInfo;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.dorrorix.v2.bean.HistoryHeadInfo;
import com.dorrorix.v2.bean.HistoryItemInfo;
import com.dorrorix.v2.bean.MapHeadInfo;
import com.dorrorix.v2.bean.MemoryMap;
import com.dorrorix.v2.bean.PositionInfo;
import com.dorrorix.v2.bean.RobotChargeInfo;
import com.dorrorix.v2.bean.RobotPoseInfo;
import com.dorrorix.v2.bean.RoomEnableInfo;
import com.dorrorix.v2.bean.StatusInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * High-level API for map rendering and interaction.
 * <p>
 * Manages the {@link GlobalView} OpenGL view and processes map-related
 * messages from the robot.
 * Provides clean-plan parsing, room management, and text rendering helpers.
 * </p>
 */
public class RobotMapApi {
    /**
     * When true, parsed wall lists are discarded, and the flag is passed to the view with every
     * clean-plan update.
     */
    public boolean wallEditMode = false;

	private MapEventListener updateTask;

	private CleanPlanListener planListener;

	GlobalView mapView;

	/**
	 * Set from the map header, then overwritten by the clean plan's own id when both arrive in one
	 * message; stays -1 until either arrives.
	 */
	private int mapHeadId = -1;

	private StatusInfo statusInfo;
	private MapHeadInfo mapHeadInfo;
	private HistoryHeadInfo historyHeadInfo;
	private RobotChargeInfo chargeInfo;

	private AreaListInfo wallListInfo;
	private AreaListInfo areaListInfo;

	private PositionInfo spotInfo;
	private RobotPoseInfo poseInfo;
	private CleanPlanInfo cleanPlanInfo;
	private RoomEnableInfo roomEnableInfo;

	/** roomId -> linkedRoomIdList */
	private Map<Byte, List<Byte>> roomLinkMap;

	/**
	 * Holds the still-compressed global-info payload, kept only for messages whose mask has both
	 * the map header and the clean plan bits.
	 */
	private byte[] globalInfoBytes;
	private int historyCount;

	/**
	 * Set by suppressGlobalInfo and cleared by message 4015; while set, 4017 pose messages are
	 * ignored.
	 */
	private boolean globalInfoSuppressed;
	/**
	 * MD5 of the last accepted compressed global-info payload, so a byte-identical repeat is
	 * skipped before inflating.
	 */
	private String lastGlobalInfoHash;
	/** -1 = not set */
	private int controlVersion = -1;

	public void clearMd5() {
		RobotLog.info("RobotMapApi", "clearMd5");
		if (mapView != null) mapView.clearMd5();
	}

	public void setAreaEdit(boolean isEdit) {
		if (mapView != null) mapView.setAreaEdit(isEdit);
	}

	/**
	 * Like most pass-through getters here, this dereferences mapView directly, so attachToLayout
	 * must have run first.
	 */
	public List<AreaByteInfo> getAreaByteInfo() {
		return mapView.getAreaByteInfo();
	}

	public Vector<float[]> getAreaData() {
		return mapView.getAreaData();
	}

	public byte[] getGlobalInfoBytes() {
		return globalInfoBytes;
	}

	public int getCleanMode() {
		return mapView.getCleanMode();
	}

	public CleanPlanInfo getCleanPlanInfo() {
		return cleanPlanInfo;
	}

	public int getEventMode() {
		return mapView.getEventMode();
	}

	public GlobalView getMapView() {
		return mapView;
	}

	public boolean isEdit() {
		return mapView.getIsEdit();
	}

	public int getMapHeadId() {
		return mapHeadId;
	}

	public MapHeadInfo getMapHeadInfo() {
		return mapHeadInfo;
	}

	public Map getRoomLinkMap() {
		return roomLinkMap;
	}

	public boolean isMapViewReady() {
		// Returns false instead of failing when no view exists yet; otherwise reports whether the
		// view has areas shown.
		return this.mapView != null ? this.mapView.isAreaShown() : false;
	}

	/**
	 * Errors from destroyView are logged and not rethrown, so teardown callers never see them.
	 */
	public void onDestroy() {
		try {
			if (mapView != null) {
				mapView.destroyView();
			}
		} catch (Exception e) {
			RobotLog.error("RobotMapApi", "onDestroy  " + e);
		}
	}

	public void suppressGlobalInfo() {
		globalInfoSuppressed = true;
		GlobalView mapView = this.mapView;
	}

	public void release() {
		GlobalView mapView = this.mapView;
	}

	public void refresh() {
		mapView.reLocation();
	}

	public void stop() {
		if (mapView != null) mapView.clearAreas();
	}

	public void resetMap() {
		RobotLog.info("RobotMapApi", "resetMap");
		if (mapView != null) mapView.resetMap();
	}

	public void resumeMap() {
		if (mapView != null) mapView.finishEditing();
	}

	/**
	 * Receives clean-plan results from parseCleanPlan and memory-map batches from
	 * parseAllGlobalInfo, on whichever thread runs the parse.
	 */
	public interface CleanPlanListener {
		void onRoomsReady();

		void onMapInfoList(List<CleanPlanInfo.MapInfo> mapList);

		void onRoomCleanPlan(int currentCleanPlanId,
							 List<CleanPlanInfo.RoomCleanPlan> roomCleanPlanList);

		void onMemoryMapsParsed(ArrayList<MemoryMap> mMemoryMapList);
	}

	public interface MapEventListener {
	}

	public float[] getSettingNavigationPose() {
		return mapView.getSettingNavigationPose();
	}

	public void applyCleanPlan() {
		// Re-sends the cached clean plan together with the current wall edit flag.
		if (mapView != null)
			mapView.updateCleanPlan(cleanPlanInfo, wallEditMode);
	}

	/**
	 * Each parseX method reads its section only when its mask bit is set, so a skipped section
	 * consumes no bytes and the next one starts where the last stopped; bit 0x08 selects the
	 * charge section.
	 */
	private void parseChargeInfo(int mask, ByteBuffer buffer) {
		if ((mask & 0x08) > 0) {
			chargeInfo = new RobotChargeInfo(buffer);
			RobotLog.info("RobotMapApi", "RobotChargeInfo -> " + chargeInfo);
		}
	}

	private void parsePoseInfo(int mask, ByteBuffer buffer) {
		// The pose goes to the view right away here, and again in dispatchParsedInfo.
		if ((mask & 0x0080) > 0) {
			poseInfo = new RobotPoseInfo(buffer);
			RobotLog.info("RobotMapApi", "RobotPoseInfo -> " + poseInfo);
			if (mapView != null) {
				mapView.updateRobotPosition(poseInfo);
			}
		}
	}

	private void parseRoomEnable(int mask, ByteBuffer buffer) {
		// Bit 0x2000. A failed parse is logged and leaves roomEnableInfo as it was; if that is
		// null, the method ends.
		if ((mask & 0x2000) > 0) {
			// 房间使能信息
			try {
				roomEnableInfo = new RoomEnableInfo(buffer);
			} catch (Exception e) {
				RobotLog.logErrorWithException("RobotMapApi", "parseRoomEnable Exception : ", e);
			}
			RobotLog.info("RobotMapApi", "RoomEnableInfo -> " + roomEnableInfo);
			if (roomEnableInfo == null) {
				return;
			}
			// Each room of the cached clean plan becomes enabled exactly when its id is in the
			// set. With no cached plan, the info is only stored.
			HashSet<Byte> enableSet = roomEnableInfo.getEnabledRoomIds();
			if (enableSet != null) {
				if (cleanPlanInfo != null) {  // 更新可用的房间信息
					List<CleanPlanInfo.CleanRoom> cleanRoomList = cleanPlanInfo.getCleanRoomList();
					if (cleanRoomList != null && !cleanRoomList.isEmpty()) {
						for (CleanPlanInfo.CleanRoom cleanRoom : cleanRoomList) {
							cleanRoom.setEnable(enableSet.contains(cleanRoom.getRoomId()));
						}
					}
				}
			}
		}
	}

	private void parseRoomLink(int mask, ByteBuffer buffer) {
		// Bit 0x1000 carries an N-by-N matrix of one-byte flags, where N is the cached plan's room
		// count and row i marks the rooms that room i links to. For 3 rooms, 9 bytes are needed;
		// row 0 flags 0,1,1 link room 0 to rooms 1 and 2.
		if ((mask & 0x1000) > 0) {
			List<CleanPlanInfo.CleanRoom> cleanRoomList = cleanPlanInfo != null ? cleanPlanInfo.getCleanRoomList() : null;
			if (cleanRoomList != null && !cleanRoomList.isEmpty()) {
				int roomListSize = cleanRoomList.size();
				int length = buffer.remaining();
				// Too few bytes aborts before anything is cleared, so the previous links survive.
				if (length < roomListSize * roomListSize) {
					RobotLog.error("RobotMapApi", "parseRoomLink error -> size : " + roomListSize + ", length : " + length);
					return;
				}
				if (roomLinkMap == null) {
					roomLinkMap = new HashMap<Byte, List<Byte>>();
				}
				// The map is rebuilt from scratch. Each value is the room's own link list object,
				// so the map and the rooms share the same lists.
				roomLinkMap.clear();
				for (int i = 0; i < roomListSize; i++) {
					CleanPlanInfo.CleanRoom cleanRoom = cleanRoomList.get(i);
					List<Byte> linkRoomList = cleanRoom.getLinkRoomList();
					// Cleared and refilled in place rather than replaced, so references held
					// elsewhere see the new links.
					linkRoomList.clear();
					for (int j = 0; j < roomListSize; j++) {
						byte linkFlag = buffer.get();
						RobotLog.info("RobotMapApi", "parseRoomLink roomId : " + cleanRoom.getRoomId() + " -> flag " + linkFlag);
						if (linkFlag != 0) { // 表示 与i和j房间 连接
							Byte linkId = cleanRoomList.get(j).getRoomId();
							linkRoomList.add(linkId);
						}
					}
					roomLinkMap.put(cleanRoom.getRoomId(), linkRoomList);
					RobotLog.info("RobotMapApi", "parseRoomLink roomId : " + cleanRoom.getRoomId() + " -> " + linkRoomList.toString());
				}
			} else {
				RobotLog.info("RobotMapApi", "parseRoomLink roomList : null");
			}
		}
	}

	private void parseSpotInfo(int mask, ByteBuffer buffer) {
		if ((mask & 0x0040) > 0) {
			spotInfo = new PositionInfo(buffer);
			RobotLog.info("RobotMapApi", "SpotInfo -> " + spotInfo);
		}
	}

	private void parseStatusInfo(int mask, ByteBuffer buffer) {
		if ((mask & 0x01) > 0) {
			statusInfo = new StatusInfo(buffer);
			RobotLog.info("RobotMapApi", "StatusInfo -> " + statusInfo);
		}
	}

	private void parseWallList(int mask, ByteBuffer buffer) {
		// The wall section is parsed even in edit mode so the buffer moves past it; only the
		// result is dropped, and no wall list then reaches the view in dispatchParsedInfo.
		if ((mask & 0x0010) > 0) {
			wallListInfo = new AreaListInfo(buffer);
			if (wallEditMode) {
				wallListInfo = null;
			}
			RobotLog.info("RobotMapApi", "WallListInfo -> " + wallListInfo);
		}
	}

	public void setMapEventListener(MapEventListener t) {
		updateTask = t;
	}

	public void setRoomEnableEdit(boolean isEdit) {
		if (mapView != null)
			mapView.setRoomEnableEdit(isEdit);
	}

	public void setPlanListener(CleanPlanListener t) {
		planListener = t;
	}

	public void updateTask() {
		if (mapView != null)
			mapView.refreshMap();
	}

	private void parseMapHeadInfo(int mask, ByteBuffer buffer) {
		// Reading the header also sets mapHeadId, which parseCleanPlan may overwrite later in the
		// same message.
		if ((mask & 0x02) > 0) {
			mapHeadInfo = new MapHeadInfo(buffer);
			RobotLog.info("RobotMapApi", "MapHeadInfo -> " + mapHeadInfo);
			mapHeadId = mapHeadInfo.getMapHeadId();
		}
	}

	public void setRobotPoseDetectListener(RobotPoseDetectListener listener) {
		if (mapView != null) {
			mapView.setRobotPoseDetectListener(listener);
		}
	}

	public int queryAreaState(boolean checkAreaCount) {
		if (mapView != null) {
			return mapView.queryAreaState(checkAreaCount);
		}
		return 0;
	}

	private void parseHistoryHeadInfo(int mask, ByteBuffer buffer) {
		if ((mask & 0x04) > 0) {
			historyHeadInfo = new HistoryHeadInfo(buffer);
			RobotLog.info("RobotMapApi", "HistoryHeadInfo -> " + historyHeadInfo);
		}
	}

	public void setSpotDetectListener(SpotDetectListener listener) {
		if (mapView != null) {
			mapView.setSpotDetectListener(listener);
		}
	}

	public void updateAreaEdit(boolean checkAreaCount, int areaMode) {
		if (mapView != null) {
			mapView.setAreaEditState(checkAreaCount, areaMode);
		}
	}

	/**
	 * Works from the cached fields, so a clean plan skipped for an empty buffer resends the
	 * previous one. The map is loaded before the clean plan is applied. mapView must be non-null.
	 */
	public void dispatchParsedInfo(int mask) {
		// Map
		if ((mask & 0x02) > 0 && mapHeadInfo != null) {
			mapView.loadMap(mapHeadInfo);
		}
		if ((mask & 0x0800) > 0 && cleanPlanInfo != null) {
			mapView.updateCleanPlan(cleanPlanInfo, wallEditMode);
		}
		// HistoryHeadInfo
		if ((mask & 0x04) > 0 && historyHeadInfo != null) {
			List<HistoryItemInfo> items = historyHeadInfo.getHistoryItems();
			mapView.setVirtualWalls(items);
			historyCount = historyHeadInfo.getCount();
		}
		// ChargeInfo
		if ((mask & 0x08) > 0 && chargeInfo != null) {
			mapView.updateChargePosition(chargeInfo);
		}
		// Wall list
		if ((mask & 0x0010) > 0 && wallListInfo != null) {
			// The boolean tells the view which list it receives: true for walls here, false for
			// areas below.
			mapView.updateAreaList(true, wallListInfo);
		}
		// Area/exclusion list
		if ((mask & 0x0020) > 0 && areaListInfo != null) {
			mapView.updateAreaList(false, areaListInfo);
		}
		// Spot
		if ((mask & 0x0040) > 0 && spotInfo != null) {
			mapView.updateStartPose(spotInfo);
		}
		// Pose
		if ((mask & 0x0080) > 0 && poseInfo != null) {
			mapView.updateRobotPosition(poseInfo);
		}
	}

	public void setChargeBaseDetectListener(ChargeBaseDetectListener listener) {
		if (mapView != null) {
			mapView.setChargeBaseDetectListener(listener);
		}
	}

	public void setCurrentCleanPlanId(int currentCleanPlanId) {
		if (mapView != null) {
			mapView.setCurrentCleanPlanId(currentCleanPlanId);
		}
	}

	public void setDeleteVWallRectListener(DeleteVWallRectListener listener) {
		if (mapView != null) {
			mapView.setDeleteVWallRectListener(listener);
		}
	}

	public void parseGlobalInfo(byte[] bytes) {
		// Deduplication uses the compressed bytes, so an identical payload returns before any
		// parsing or rendering.
		String md5 = Md5Utils.md5(bytes);
		if (!TextUtils.isEmpty(lastGlobalInfoHash) && TextUtils.equals(lastGlobalInfoHash, md5)) {
			return;
		}
		// The hash is stored before inflating, so a payload that fails to inflate is also skipped
		// if it is sent again.
		lastGlobalInfoHash = md5;
		byte[] inflated;
		try {
			inflated = ZlibUtils.inflate(bytes);
		} catch (Exception e) {
			RobotLog.logErrorWithException("RobotMapApi", "parseGlobalInfo uncompress Exception-->>", e);
			return;
		}
		if (inflated == null) {
			return;
		}
		RobotLog.info("RobotMapApi", "parseGlobalInfo bytes.length = " + inflated.length);
		// A direct buffer in native byte order; every multi-byte field read by the section parsers
		// follows that order.
		ByteBuffer buffer = ByteBuffer.allocateDirect(inflated.length).order(ByteOrder.nativeOrder());
		buffer.put(inflated).position(0);
		try {
			RobotLog.info("RobotMapApi", "parseGlobalInfo mCtrlVersionCompare : " + controlVersion);
			// With a control version set, the mask is a 32-bit int; otherwise it is a 16-bit short
			// sign-extended to int. For example, mask 0x0803 selects status, map header and clean
			// plan.
			int mask = controlVersion >= 0 ? buffer.getInt() : buffer.getShort();
			if ((mask & 0x02) > 0 && (mask & 0x0800) > 0) {
				// keeps the compressed payload
				globalInfoBytes = bytes;
			}
			// The parsers below must keep this order, because it matches the payload layout. Room
			// link and enable also act on the clean plan parsed just before them.
			RobotLog.warn("RobotMapApi", "parseGlobalInfo mask : " + mask + " -> " + Integer.toBinaryString(mask));
			// 1.Status
			parseStatusInfo(mask, buffer);
			// 2.MapHead
			parseMapHeadInfo(mask, buffer);
			// 3.HistoryHead
			parseHistoryHeadInfo(mask, buffer);
			// 4.ChargeInfo
			parseChargeInfo(mask, buffer);
			// 5.Wall
			parseWallList(mask, buffer);
			// 6.Area
			parseAreaList(mask, buffer);
			// 7.Spot
			parseSpotInfo(mask, buffer);
			// 8.Pose
			parsePoseInfo(mask, buffer);
			// 9.CleanPlan
			parseCleanPlan(mask, buffer);
			// 10.RoomLink
			parseRoomLink(mask, buffer);
			// 11.RoomEnable
			parseRoomEnable(mask, buffer);

			// Views are updated only after every section is parsed, so an exception midway skips
			// all dispatch.
			if (mapView != null) {
				dispatchParsedInfo(mask);
			}
		} catch (Exception e) {
			RobotLog.logErrorWithException("RobotMapApi", "parseGlobalInfo Exception", e);
		} catch (OutOfMemoryError e) {
			RobotLog.logErrorWithThrowable("RobotMapApi", "parseGlobalInfo --->OutOfMemoryError", e);
		}
		// A render is requested even when parsing failed or no section changed.
		if (mapView != null) mapView.requestRender();
	}

	public void setMapDataParseListener(MapDataParseListener listener) {
		if (mapView != null) {
			mapView.setMapDataParseListener(listener);
		}
	}

	public void setRoomListener(RoomListener listener) {
		if (mapView != null) {
			mapView.setRoomListener(listener);
		}
	}

	public void attachToLayout(Context context, FrameLayout layout) {
		if (mapView == null) {
			// The view is created once and reused across attachments; the layout is emptied first
			// so it holds only the map view.
			mapView = new GlobalView(context);
		}
		if (layout.getChildCount() != 0) {
			layout.removeAllViews();
		}
		layout.addView(mapView);
	}

	public void queueMapData(int messageType, byte[] bytes) {
		if (mapView != null) {
			// Parsing then runs on the view's event queue through DispatchTask; with no view, the
			// message is dropped.
			mapView.queueEvent(new DispatchTask(this, messageType, bytes));
		}
	}

	public void queueAreaUpdate(List areaList, int roomIndex) {
		// Requires mapView; the room list is applied and a render requested on the view's queue.
		mapView.queueEvent(new AreaUpdateTask(this, areaList, roomIndex));
	}

	public void setBackground(Drawable drawable) {
		if (mapView != null) {
			mapView.setBackground(drawable);
		}
	}

	public void updateState(int cleanMode, boolean isEdit) {
		if (mapView != null) {
			mapView.setCleanModeAndEdit(cleanMode, isEdit);
		}
	}

	public void updateMap() {
		if (mapView != null) {
			mapView.clearAll();
		}
	}

	public void updatePlan(boolean isAreaData, int areaLayer, Vector<Integer> vector, Vector<Integer> otherVector, Vector<float[]> pointList) {
		if (mapView != null) {
			mapView.setAreaData(isAreaData, areaLayer, vector, otherVector, pointList);
		}
	}

	public int checkAreaCount(boolean isSuccess) {
		if (mapView == null) {
			return 0;
		}
		int result = mapView.queryAreaState(isSuccess);
		// A state below 10 switches the view into area editing with layer 1;
		// checkAreaCountWithMode does the same with a caller-chosen layer.
		if (result < 10) {
			updateAreaEdit(isSuccess, 1);
			setAreaEdit(true);
		}
		return result;
	}

	public int checkAreaCountWithMode(boolean isSuccess, int areaLayer) {
		if (mapView == null) {
			return 0;
		}
		int result = mapView.queryAreaState(isSuccess);
		if (result < 10) {
			updateAreaEdit(isSuccess, areaLayer);
			setAreaEdit(true);
		}
		return result;
	}

	private void parseCleanPlan(int mask, ByteBuffer buffer) {
		if ((mask & 0x0800) > 0) {
			// An empty remainder means no plan data, and the previous cleanPlanInfo stays cached.
			int bufferSize = buffer.remaining();
			if (bufferSize == 0) {
				RobotLog.info("RobotMapApi", "parseCleanPlan -> null");
				return;
			}
			cleanPlanInfo = new CleanPlanInfo(buffer);
			RobotLog.info("RobotMapApi", "CleanPlanInfo -> " + cleanPlanInfo);
			if (cleanPlanInfo == null) {
				return;
			}
			// Overrides any id taken from the map header earlier in this message.
			mapHeadId = cleanPlanInfo.getMapHeadId();
			if (planListener == null) {
				return;
			}
			// onRoomsReady fires only for a non-empty room list, while the map list and room plans
			// are reported whenever a listener is set.
			if (cleanPlanInfo.getCleanRoomList() != null && cleanPlanInfo.getCleanRoomList().size() > 0) {
				planListener.onRoomsReady();
			}
			planListener.onMapInfoList(cleanPlanInfo.getMapList());
			int currentCleanPlanId = cleanPlanInfo.getCurrentCleanPlanId();
			planListener.onRoomCleanPlan(currentCleanPlanId, cleanPlanInfo.getRoomCleanPlanList());
		}
	}

	public void setRoomText(String semicolonSeparated) {
		mapView.setRoomText(semicolonSeparated);
	}

	public void dispatchMessage(int messageType, byte[] bytes, GlobalView view) {
		switch (messageType) {
			// 4015 clears suppression, then falls through to the same parse as 4016.
			case 4015:
				globalInfoSuppressed = false;
				// falls through
			case 4016:
				try {
					parseGlobalInfo(bytes);
				} catch (OutOfMemoryError e) {
					RobotLog.error("RobotMapApi", "parseGlobalInfo : " + e);
				}
				break;
			case 4017:
				// Pose messages are used uncompressed and apply only while the view shows areas
				// and global info is not suppressed.
				if (view != null && view.isAreaShown() && !globalInfoSuppressed) {
					ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
					buffer.put(bytes).position(0);
					view.updateRobotPose(new RobotPoseInfo(buffer));
				}
				break;
			case 4019:
				if (view != null && view.isAreaShown()) {
					view.updateChargeBaseFromBytes(bytes);
				}
				break;
			// 4022 carries every stored map; any other message type is ignored.
			case 4022:
				parseAllGlobalInfo(bytes);
				break;
		}
	}

	public float[] convertPointToMap(float worldX, float worldZ) {
		return mapView != null ? mapView.toMapCoords(worldX, worldZ) : null;
	}

	private void parseAreaList(int mask, ByteBuffer buffer) {
		if ((mask & 0x20) > 0) {
			areaListInfo = new AreaListInfo(buffer);
			RobotLog.info("RobotMapApi", "AreaListInfo -> " + areaListInfo);
		}
	}

	public void parseAllGlobalInfo(byte[] bytes) {
		try {
			// Unlike parseGlobalInfo, there is no MD5 check, so every 4022 payload is parsed.
			bytes = ZlibUtils.inflate(bytes);
		} catch (Exception e) {
			RobotLog.logErrorWithException("RobotMapApi", "parseGlobalInfo uncompress Exception-->>", e);
			return;
		}
		if (bytes == null) {
			return;
		}
		try {
			ArrayList<MemoryMap> mMemoryMapList = new ArrayList<>();
			int mMapCount;
			int[] mMapMasks;
			int[] mMapLength;
			ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
			buffer.put(bytes).position(0);
			// Layout: an int count, then count pairs of int mask and int length, then each map's
			// bytes in the same order.
			mMapCount = buffer.getInt();
			// Each pair takes 8 bytes, so the count must fit the bytes left; for example, count 2
			// needs at least 16 remaining after it.
			if (mMapCount < 0 || mMapCount > buffer.remaining() / 8) {
				RobotLog.error("RobotMapApi", "parseAllGlobalInfo error -> mapCount : " + mMapCount + ", remaining : " + buffer.remaining());
				return;
			}
			mMapMasks = new int[mMapCount];
			mMapLength = new int[mMapCount];
			for (int i = 0; i < mMapCount; i++) {
				mMapMasks[i] = buffer.getInt();
				mMapLength[i] = buffer.getInt();
				mMemoryMapList.add(new MemoryMap(mMapMasks[i], mMapLength[i]));
			}
			for (int i = 0; i < mMemoryMapList.size(); i++) {
				MemoryMap memoryMap = mMemoryMapList.get(i);
				int mapLength = memoryMap.getmMapLength();
				// Each map's slice is checked against the remaining bytes; a bad length abandons
				// the whole batch without notifying the listener.
				if (mapLength < 0 || mapLength > buffer.remaining()) {
					RobotLog.error("RobotMapApi", "parseAllGlobalInfo error -> mapLength : " + mapLength + ", remaining : " + buffer.remaining());
					return;
				}
				byte[] mapByte = new byte[mapLength];
				buffer.get(mapByte, 0, mapLength);
				ByteBuffer bufferMap = ByteBuffer.allocateDirect(mapLength).order(ByteOrder.nativeOrder());
				bufferMap.put(mapByte).position(0);
				// Each slice starts with its own mask; only the map header and clean plan sections
				// are read from it.
				int mask = bufferMap.getInt();
				if ((mask & 0x02) > 0) {
					MapHeadInfo mapHeadInfo = new MapHeadInfo(bufferMap);
					memoryMap.setMapHeadInfo(mapHeadInfo);
				}
				if ((mask & 0x0800) > 0) {
					int length = bufferMap.remaining();
					// An empty clean-plan section abandons the remaining maps and skips the
					// listener.
					if (length == 0) {
						RobotLog.info("RobotMapApi", "CleanPlanInfo -> null");
						return;
					}
					memoryMap.setCleanPlanInfo(new CleanPlanInfo(bufferMap));
				}
			}
			Log.i("RobotMapApi", "parseAllGlobaInfo: mapCount" + mMapCount + " , " + Arrays.toString(mMapMasks) + " , " + Arrays.toString(mMapLength));
			// The listener gets the list only after every map has been parsed.
			if (planListener != null) {
				planListener.onMemoryMapsParsed(mMemoryMapList);
			}
		} catch (Exception e) {
			Log.e("RobotMapApi", "parseAllGlobaInfo:  Exception: " + e);
		}
	}

	public float[] convertPointToWorld(float mapX, float mapZ) {
		return this.mapView != null ? this.mapView.toScreenCoords(mapX, mapZ) : null;
	}

	public void setControlVersion(int version) {
		// Must be set before parseGlobalInfo for a 32-bit mask to be read; -1 keeps the 16-bit
		// mask.
		this.controlVersion = version;
	}

}
