/*
 * Holds one editable map area, either a rectangle (8 floats, corners top-left, bottom-left,
 * bottom-right, top-right, with pose[1] the larger y) or a line segment (4 floats), and keeps its
 * sprites in step with it. initLocal or initFromServer sets the pose, scale and unit. After that,
 * moveBy, resizeBy and the drag*Edge snaps change that same pose array in place and push it to the
 * sprites through applyPose or updateLinePose. A hit test records editCornerId, which resizeBy
 * then reads. A delete-handle hit clears active and sets dragState to -1.
 */
package com.dorrorix.render;

import android.content.Context;

import com.dorrorix.animation.GlobalView;
import com.dorrorix.util.RandomIds;
import com.dorrorix.util.RobotLog;

import java.util.Arrays;

public class AreaMap {

    /**
     * Copy of the pose as first loaded by initFromServer; setInitialPose replaces the reference.
     */
    private float[] initialPose;
    /**
     * Current geometry in scaled units (map values times screenResolution / scale). getPose
     * returns this same array, so the move, resize and snap methods edit it in place.
     */
    private float[] pose;
    private BottomRightLayer wallCorner2;
    private BottomLeftLayer wallCorner1;
    private TopLeftLayer wallCorner0;
    private TopRightLayer wallCorner3;
    private BottomRightHandle lineCorner2;
    private BottomLeftHandle lineCorner1;
    private TopLeftLayer lineCorner0;
    private TopRightLayer lineCorner3;
    /**
     * Delete handle. applyPose places it 8 screenResolution above the midpoint of the top edge,
     * and findCornerAt hit-tests that same spot.
     */
    private DeleteSprite centerHandle;
    private SizeTexture label;
    private WallTexture wallLine;
    private AreaSprite lineSegment;
    private PlainAreaSprite outline;
    private LineTexture areaFill;
    private Context context;
    /**
     * -1 means no id yet; initLocal draws a random id only while it is still -1 and the area is
     * not initialized.
     */
    private int areaId = -1;
    /**
     * Reference points [x, y] that wall rectangles snap to. initRectPose reads all three;
     * dragVerticalEdge overwrites refLeft and dragHorizontalEdge overwrites refRight.
     */
    private float[] refRight;
    private float[] refLeft;
    private float[] refBottom;
    private int cleanType;
    private int state;
    /**
     * Starts false, so hitTestCorner returns -1 until setActive(true) is called; a delete-handle
     * hit clears it again.
     */
    private boolean active;
    private float scale;
    /**
     * Smallest side or length that clampCorner and adjustCorner allow: 0.2 unit for walls, 1 unit
     * otherwise.
     */
    private float minLength;
    /**
     * 1 is a rectangle with an 8-float pose, 2 is a line with a 4-float pose.
     */
    private int shapeType;
    private boolean wall;
    private boolean initialized;
    private boolean locked;
    /**
     * Set to 0 by every initialisation and to -1 by a delete-handle hit; other values arrive only
     * through setDragState.
     */
    private int dragState = -1;
    /**
     * Vertex grabbed by the last hit test (0-3 for rectangles, 0-1 for lines); resizeBy moves this
     * vertex.
     */
    private int editCornerId = -1;
    /**
     * Perpendicular vector of length screenResolution, computed by updateLinePose and reused by
     * findLineCornerAt to locate the line's delete handle.
     */
    private float offsetX;
    private float offsetY;
    /**
     * screenResolution / scale; default shape sizes and minLength are multiples of it.
     */
    private float unit;

    public AreaMap(Context ctx) {
        this.context = ctx;
        wallCorner2 = new BottomRightLayer(context);
        wallCorner1 = new BottomLeftLayer(context);
        wallCorner0 = new TopLeftLayer(context);
        wallCorner3 = new TopRightLayer(context);
        lineCorner2 = new BottomRightHandle(context);
        lineCorner1 = new BottomLeftHandle(context);
        lineCorner0 = new TopLeftLayer(context);
        lineCorner3 = new TopRightLayer(context);
        centerHandle = new DeleteSprite(context);
        wallLine = new WallTexture(context);
        lineSegment = new AreaSprite(context);
        outline = new PlainAreaSprite(context);
        areaFill = new LineTexture(context);
        label = new SizeTexture(context);
    }

    /**
     * Builds corners (x,y), (x,height), (width,height), (width,y), so the last two arguments are
     * the opposite corner. For walls it then shifts the box, size kept, to sit 0.2 unit inside
     * each reference point near it. The three snaps run in order on the updated pose, so the
     * refRight snap can override the x set by refLeft. All three reference arrays must be non-null
     * in wall mode.
     */
    private void initRectPose(float x, float y, float width, float height) {
        float[] pose = new float[]{x, y, x, height, width, height, width, y};
        RobotLog.info("AreaMap", "initPose: " + Arrays.toString(pose));
        if (wall) {
            float offset = GlobalView.screenResolution * 0.2f / scale;
            float deltaX = Math.abs(pose[4] - pose[0]);
            float deltaY = Math.abs(pose[1] - pose[5]);
            // Example with unit 1: refLeft x is 5 and the box spans x 4.5..6.5. The point lies
            // inside the box grown by 0.2 and is nearest a left corner (flag 1 or 2), so the box
            // moves to x 5.2..7.2.
            int flag = findNearestCorner(pose, refLeft);
            // 需要靠左对齐初始化为垂直墙面
            if (flag == 1 || flag == 2) {
                float newX = refLeft[0] + offset;
                pose[0] = newX;
                pose[2] = newX;
                pose[4] = newX + deltaX;
                pose[6] = newX + deltaX;
                // 需要靠右对齐初始化为垂直墙面
            } else if (flag == 3 || flag == 4) {
                float newX = refLeft[0] - offset;
                pose[0] = newX - deltaX;
                pose[2] = newX - deltaX;
                pose[4] = newX;
                pose[6] = newX;
            }
            flag = findNearestCorner(pose, refRight);
            // 需要靠左对齐初始化为垂直墙面
            if (flag == 1 || flag == 2) {
                float newX = refRight[0] + offset;
                pose[0] = newX;
                pose[2] = newX;
                pose[4] = newX + deltaX;
                pose[6] = newX + deltaX;
                // 需要靠右对齐初始化为垂直墙面
            } else if (flag == 3 || flag == 4) {
                float newX = refRight[0] - offset;
                pose[0] = newX - deltaX;
                pose[2] = newX - deltaX;
                pose[4] = newX;
                pose[6] = newX;
            }

            // Flag 1 or 4 means a top corner is nearest, so the top edge goes 0.2 unit below
            // refBottom's y. Flag 2 or 3 puts the bottom edge 0.2 unit above it. Flag 0 leaves y
            // unchanged.
            flag = findNearestCorner(pose, refBottom);
            // 需要靠顶对齐初始化为水平墙面
            if (flag == 1 || flag == 4) {
                float newY = refBottom[1] - offset;
                pose[1] = newY;
                pose[7] = newY;
                pose[3] = newY - deltaY;
                pose[5] = newY - deltaY;
                // 需要靠底对齐初始化为水平墙面
            } else if (flag == 2 || flag == 3) {
                float newY = refBottom[1] + offset;
                pose[1] = newY + deltaY;
                pose[7] = newY + deltaY;
                pose[3] = newY;
                pose[5] = newY;
            }
        }
        this.pose = pose;
        applyPose(pose);
        dragState = 0;
    }

    /**
     * Passes the map scale to the corner sprites, the delete handle and the label; the fill,
     * outline and line textures are not given it.
     */
    private void updateSpriteScale(float scale) {
        wallCorner2.setResolution(scale);
        wallCorner1.setResolution(scale);
        wallCorner0.setResolution(scale);
        wallCorner3.setResolution(scale);
        lineCorner2.setResolution(scale);
        lineCorner1.setResolution(scale);
        lineCorner0.setResolution(scale);
        lineCorner3.setResolution(scale);
        centerHandle.setResolution(scale);
        label.setResolution(scale);
    }

    /**
     * 更新墙四个点的位置
     */
    private void updateLinePose(float[] pose) {
        // scale / screenResolution undoes the scaling applied in initFromServer, so the delete
        // handle is positioned in map units.
        float projectDist = scale / GlobalView.screenResolution;
        // atan keeps the angle within -π/2..π/2. A vertical segment gives an infinite ratio and so
        // ±π/2. The offsets then form a perpendicular of length screenResolution; a horizontal
        // line gives (0, res).
        float angle = (float) Math.atan((pose[1] - pose[3]) / (pose[0] - pose[2]));
        offsetX = (GlobalView.screenResolution) * (float) Math.sin(angle);
        offsetY = (GlobalView.screenResolution) * (float) Math.cos(angle);
        // The delete handle sits 8 perpendicular lengths from the midpoint, the same formula
        // findLineCornerAt tests against.
        float deleteX = (pose[0] + pose[2]) / 2 - offsetX * 8;
        float deleteY = (pose[1] + pose[3]) / 2 + offsetY * 8;
        float[] rectPose = new float[8];
        float factor = 1;
        // Quad widened by one perpendicular on each side, A-side pair then B-side pair. Example:
        // A(0,0), B(4,0) and res 1 give (0,1), (0,-1), (4,-1), (4,1).
        rectPose[0] = pose[0] - factor * offsetX;
        rectPose[1] = pose[1] + factor * offsetY;
        rectPose[2] = pose[0] + factor * offsetX;
        rectPose[3] = pose[1] - factor * offsetY;
        rectPose[4] = pose[2] + factor * offsetX;
        rectPose[5] = pose[3] - factor * offsetY;
        rectPose[6] = pose[2] - offsetX * factor;
        rectPose[7] = pose[3] + factor * offsetY;
        areaFill.setVertices(rectPose);
        wallLine.setVertices(rectPose);
        centerHandle.updatePose(new float[]{deleteX * projectDist, deleteY * projectDist, 0});
    }

    public void initLocal(boolean wall, int shapeType, float scale, float[] dragPoint, float[] refLeft, float[] refBottom, float[] refRight) {
        // Keeps an existing id on re-initialisation, so only the first call for a fresh area
        // assigns one.
        if (!initialized && areaId == -1) {
            areaId = RandomIds.nextRandomId();
            initialized = false;
        }
        this.dragState = 0;
        this.wall = wall;
        this.shapeType = shapeType;
        this.cleanType = 0;
        this.scale = scale;
        this.refLeft = refLeft;
        this.refRight = refRight;
        this.refBottom = refBottom;

        unit = GlobalView.screenResolution / scale;
        label.applyColor(wall);
        updateSpriteScale(scale);

        // shape type 2 is a line, otherwise a rectangle
        if (this.shapeType == 2) {
            // Line from (x, y + 1.5 unit) to (x − 1.25 unit, y). Example: unit 2 and drag point
            // (10,10) give (10,13)-(7.5,10).
            setRectPose(dragPoint[0], dragPoint[1] + unit * 1.5f, dragPoint[0] - unit * 1.25f, dragPoint[1]);
        } else {
            // A 2-unit square with the drag point as its top-left corner, extending right and
            // down.
            initRectPose(dragPoint[0], dragPoint[1], dragPoint[0] + unit * 2f, dragPoint[1] - unit * 2f);
        }
        // minLength is set only after the shape is placed, so the initial geometry is never
        // clamped against it.
        if (this.wall) {
            minLength = unit * 0.2f;
        } else {
            minLength = unit * 1f;
        }
        RobotLog.warn("AreaMap", "init mId : " + areaId);
    }

    /**
     * While dragging, walls redraw through wallLine's edit style and other areas through
     * lineSegment's.
     */
    public void onTouchMove(int screenWidth, int screenHeight) {
        if (wall) {
            wallLine.drawEdit(screenWidth, screenHeight);
        } else {
            lineSegment.drawEdit(screenWidth, screenHeight);
        }
    }

    public void setLabelOffset(int x, int y) {
        label.draw(x, y);
    }

    /**
     * Snaps the top or bottom edge to targetLine's y with a 0.2-unit gap, keeping the height.
     * Returns false and changes nothing when targetLine lies outside the box grown by that gap.
     */
    public boolean dragLine(float[] targetLine) {
        float[] pose = getPose();
        float length = Math.abs(pose[1] - pose[5]);
        float offset = GlobalView.screenResolution * 0.2f / scale;
        int flag = findNearestCorner(pose, targetLine);
        // Example with unit 1, height 2 and target y 10: a top-corner flag puts the top at 9.8 and
        // the bottom at 7.8. A bottom-corner flag puts the bottom at 10.2 and the top at 12.2.
        if (flag == 1 || flag == 4) {
            pose[1] = targetLine[1] - offset;
            pose[7] = targetLine[1] - offset;
            pose[3] = targetLine[1] - offset - length;
            pose[5] = targetLine[1] - offset - length;
            setPose(pose);
            applyPose(pose);
            return true;
        } else if (flag == 2 || flag == 3) {
            pose[1] = targetLine[1] + offset + length;
            pose[7] = targetLine[1] + offset + length;
            pose[3] = targetLine[1] + offset;
            pose[5] = targetLine[1] + offset;
            setPose(pose);
            applyPose(pose);
            return true;
        }
        return false;
    }

    public int getShapeType() {
        return this.shapeType;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Releases the textures of the corner, handle, line, outline and fill sprites; showSprites
     * loads the same set.
     */
    public void hideSprites() {
        wallCorner2.releaseTextures();
        wallCorner1.releaseTextures();
        wallCorner0.releaseTextures();
        wallCorner3.releaseTextures();
        lineCorner2.releaseTextures();
        lineCorner1.releaseTextures();
        lineCorner0.releaseTextures();
        lineCorner3.releaseTextures();
        centerHandle.releaseTextures();
        wallLine.releaseTextures();
        lineSegment.releaseTextures();
        outline.releaseTextures();
        areaFill.releaseTextures();
    }

    /**
     * Picks the single closest of the four corners and the delete handle, then accepts a corner
     * within 0.08 or the handle within 0.04. Only the closest candidate is tested, so a handle
     * 0.05 away hides a corner 0.06 away and the result is -1. A handle hit deactivates the area,
     * sets dragState to -1 and returns 4.
     */
    private int findCornerAt(float x, float y) {
        int cornerId = -1;
        double minDistance = Double.MAX_VALUE;
        // indices 0-3 are the corners, 4 is the delete handle above the rectangle
        for (int i = 0; i < 5; i++) {
            float pointX;
            float pointY;
            if (i == 4) {
                pointX = (pose[4] + pose[0]) / 2;
                // Same handle position that applyPose gives centerHandle, before its projectDist
                // scaling.
                pointY = pose[1] + 8 * GlobalView.screenResolution;
            } else {
                pointX = pose[i * 2];
                pointY = pose[i * 2 + 1];
            }
            double distance = Math.sqrt(Math.pow(pointX - x, 2) + Math.pow(pointY - y, 2));
            if (minDistance > distance) {
                minDistance = distance;
                cornerId = i;
            }
        }
        if (minDistance < 0.08f) {
            if (cornerId != 4) {
                editCornerId = cornerId;
                RobotLog.info("AreaMap", "isInRectCircle mEditCornerId : " + editCornerId);
                return editCornerId;
            } else if (minDistance < 0.04f) {
                active = false;
                dragState = -1;
                RobotLog.warn("AreaMap", "isInRectCircle delete : " + areaId);
                return 4;
            }
        }
        return -1;
    }

    /**
     * Unlike findCornerAt, this returns the first candidate within 0.08 in the order end A, end B,
     * handle, not the nearest one. A handle hit returns 4, like the rectangle case, not its loop
     * index 2.
     */
    private int findLineCornerAt(float x, float y) {
        // indices 0-1 are the line ends, 2 is the delete handle
        for (int i = 0; i < 3; i++) {
            float pointX;
            float pointY;
            if (i == 2) {
                pointX = (pose[0] + pose[2]) / 2 - offsetX * 8;
                pointY = (pose[1] + pose[3]) / 2 + offsetY * 8;
                if (Math.sqrt(Math.pow(pointX - x, 2) + Math.pow(pointY - y, 2)) < 0.08f) {
                    active = false;
                    dragState = -1;
                    RobotLog.info("AreaMap", "isInLineCircle delete");
                    return 4;
                }
            } else {
                pointX = pose[i * 2];
                pointY = pose[i * 2 + 1];
                if (Math.sqrt(Math.pow(pointX - x, 2) + Math.pow(pointY - y, 2)) < 0.08f) {
                    editCornerId = i;
                    RobotLog.info("AreaMap", "isInLineCircle mEditLineCornerId : " + editCornerId);
                    return editCornerId;
                }
            }
        }
        return -1;
    }

    /**
     * Returns 0 when the point lies outside the rectangle grown by 0.2 unit on every side.
     * Otherwise it returns 1-4 for the nearest of corners 0-3 by squared distance, with ties going
     * to the lower number. Callers read 1/2 as the left side, 3/4 as the right, 1/4 as the top and
     * 2/3 as the bottom.
     */
    private int findNearestCorner(float[] pose, float[] refLeft) {
        int flag = 0;
        float offset = GlobalView.screenResolution * 0.2f / scale;
        // 先筛选出在区域内的线
        if (refLeft[0] < pose[0] - offset || refLeft[1] > pose[1] + offset || refLeft[0] > pose[4] + offset || refLeft[1] < pose[5] - offset) {
        } else {
            // 再筛选出最靠近的角
            double distance1 = Math.pow(refLeft[0] - pose[0], 2) + Math.pow(pose[1] - refLeft[1], 2);
            double distance2 = Math.pow(refLeft[0] - pose[2], 2) + Math.pow(refLeft[1] - pose[3], 2);
            double distance3 = Math.pow(pose[4] - refLeft[0], 2) + Math.pow(refLeft[1] - pose[5], 2);
            double distance4 = Math.pow(pose[6] - refLeft[0], 2) + Math.pow(pose[7] - refLeft[1], 2);
            double distance = Math.min(distance1, distance2);
            distance = Math.min(distance, distance3);
            distance = Math.min(distance, distance4);
            if (distance == distance1) {
                flag = 1;
            } else if (distance == distance2) {
                flag = 2;
            } else if (distance == distance3) {
                flag = 3;
            } else if (distance == distance4) {
                flag = 4;
            }
        }
        return flag;
    }

    /**
     * Snaps the left or right edge to targetLine's x with a 0.2-unit gap, keeping the width. It
     * records targetLine as refLeft even when it returns false.
     */
    public boolean dragVerticalEdge(float[] targetLine) {
        float[] pose = getPose();
        float length = Math.abs(pose[4] - pose[0]);
        refLeft = targetLine;
        float offset = GlobalView.screenResolution * 0.2f / scale;
        // 从左筛选出最靠近的边
        int flag = findNearestCorner(pose, targetLine);
        // Example with unit 1, width 2 and target x 5: a left-corner flag gives x 5.2..7.2, and a
        // right-corner flag gives 2.8..4.8.
        if (flag == 1 || flag == 2) {
            // 已经是左墙面
            pose[0] = targetLine[0] + offset;
            pose[2] = targetLine[0] + offset;
            pose[4] = targetLine[0] + offset + length;
            pose[6] = targetLine[0] + offset + length;
            setPose(pose);
            applyPose(pose);
            return true;
        } else if (flag == 3 || flag == 4) {
            // 已经是右墙面
            pose[0] = targetLine[0] - offset - length;
            pose[2] = targetLine[0] - offset - length;
            pose[4] = targetLine[0] - offset;
            pose[6] = targetLine[0] - offset;
            setPose(pose);
            applyPose(pose);
            return true;
        }
        return false;
    }

    /**
     * Same snap as dragLine, but it records targetLine as refRight and uses a gap 0.05 larger.
     */
    public boolean dragHorizontalEdge(float[] targetLine) {
        float[] pose = getPose();
        float length = Math.abs(pose[1] - pose[5]);
        refRight = targetLine;
        // With unit 1 the gap is 0.25, while findNearestCorner still uses 0.2 for its range test.
        float offset = GlobalView.screenResolution * 0.2f / scale + 0.05f;
        // 从右筛选出最靠近的边
        int flag = findNearestCorner(pose, targetLine);
        if (flag == 1 || flag == 4) {
            // 已经是顶墙面
            pose[1] = targetLine[1] - offset;
            pose[7] = targetLine[1] - offset;
            pose[3] = targetLine[1] - offset - length;
            pose[5] = targetLine[1] - offset - length;
            setPose(pose);
            applyPose(pose);
            return true;
        } else if (flag == 2 || flag == 3) {
            // 已经是底墙面
            pose[1] = targetLine[1] + offset + length;
            pose[7] = targetLine[1] + offset + length;
            pose[3] = targetLine[1] + offset;
            pose[5] = targetLine[1] + offset;
            setPose(pose);
            applyPose(pose);
            return true;
        }
        return false;
    }

    public int getState() {
        return state;
    }

    public float[] getPose() {
        return this.pose;
    }

    public void onTouchDown(int screenWidth, int screenHeight) {
        if (shapeType == 1) {
            if (wall) {
                wallCorner0.draw(screenWidth, screenHeight);
                wallCorner1.draw(screenWidth, screenHeight);
                wallCorner2.draw(screenWidth, screenHeight);
                wallCorner3.draw(screenWidth, screenHeight);
            } else {
                lineCorner0.draw(screenWidth, screenHeight);
                lineCorner1.draw(screenWidth, screenHeight);
                lineCorner2.draw(screenWidth, screenHeight);
                lineCorner3.draw(screenWidth, screenHeight);

            }
        }
    }

    public void setRotation(int filterWidth, int filterHeight, int viewportWidth, float viewportHeight) {
        if (wall) {
            areaFill.drawLight(filterWidth, filterHeight, viewportWidth, viewportHeight);
        } else {
            areaFill.drawLight(filterWidth, filterHeight, viewportWidth, viewportHeight);
        }
    }

    public void setCenter(int screenWidth, int screenHeight) {
        centerHandle.draw(screenWidth, screenHeight);
    }

    public void setLabelScale(float scale) {
        label.setScale(scale);
    }

    /**
     * First tests that the distance to the infinite line, |ax+by+c| / √(a²+b²), is under 0.05. It
     * then requires the summed distances to both ends to stay below √(L²+0.05²)+0.05, which
     * rejects points past the ends.
     */
    private boolean isPointOnSegment(float x, float y) {
        double numerator = Math.abs((pose[3] - pose[1]) * x + (pose[0] - pose[2]) * y + (pose[2] * pose[1] - pose[0] * pose[3]));
        double denominator = Math.sqrt((pose[3] - pose[1]) * (pose[3] - pose[1]) + (pose[0] - pose[2]) * (pose[0] - pose[2]));
        if (numerator / denominator < 0.05f) {
            // is on the straight, then is it on the segment?
            float length = (float) Math.sqrt(Math.pow(pose[2] - pose[0], 2) + Math.pow(pose[3] - pose[1], 2));
            return (float) Math.sqrt(Math.pow(x - pose[0], 2) + Math.pow(y - pose[1], 2)) + (float) Math.sqrt(Math.pow(x - pose[2], 2) + Math.pow(y - pose[3], 2)) < Math.sqrt(length * length + 0.05f * 0.05f) + 0.05f;

        }

        return false;
    }

    public void initFromServer(boolean wall, int areaId, int cleanType, float[] pose, float scale, float[] referenceLine1, float[] referenceLine2) {
        this.areaId = areaId;
        this.wall = wall;
        this.scale = scale;
        this.dragState = 0;
        this.cleanType = cleanType;
        this.initialized = true;
        this.locked = false;
        this.refLeft = referenceLine1;
        this.refRight = referenceLine2;

        // Fresh arrays, so later in-place edits never write into the caller's array.
        this.pose = new float[pose.length];
        this.initialPose = new float[pose.length];
        unit = GlobalView.screenResolution / this.scale;
        label.applyColor(wall);
        updateSpriteScale(scale);

        for (int i = 0; i < pose.length; i++) {
            // Divides by scale and multiplies by screenResolution. Example: a value of 3 with
            // scale 0.5 and resolution 0.05 becomes 0.3.
            this.pose[i] = pose[i] / scale * GlobalView.screenResolution;
            this.initialPose[i] = this.pose[i];
        }

        // The array length decides the shape. Any other length leaves shapeType as it was and
        // pushes nothing to the sprites.
        if (this.pose.length == 8) {
            this.shapeType = 1;
            applyPose(this.pose);
        } else if (this.pose.length == 4) {
            this.shapeType = 2;
            updateLinePose(this.pose);
        }
        if (this.wall) {
            minLength = unit * 0.2f;
        } else {
            minLength = unit * 1f;
        }
        RobotLog.info("AreaMap", "initFromServer - > mId : " + this.areaId + ", mIsWall : " + this.wall + ", mCleanType : " + this.cleanType + ", mPose : " + Arrays.toString(this.pose));
    }

    /**
     * Inactive areas never report a hit; otherwise this dispatches by shape, and the chosen test
     * may set editCornerId or deactivate the area.
     */
    public int hitTestCorner(float x, float y) {
        if (!active) {
            return -1;
        } else if (shapeType == 2) {
            return findLineCornerAt(x, y);
        } else {
            return findCornerAt(x, y);
        }
    }

    public int getAreaId() {
        return areaId;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Moves the editCornerId vertex by endPos − startPos. Any other editCornerId (-1, 4) leaves
     * the pose unchanged but still re-applies it.
     */
    public void resizeBy(float[] startPos, float[] endPos) {
        float[] pose = getPose();
        if (shapeType == 2) {
            adjustCorner(pose, startPos, endPos);
            updateLinePose(pose);
        } else {
            clampCorner(pose, startPos, endPos);
            applyPose(pose);
        }

    }

    public int getDragState() {
        return dragState;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getEditCornerId() {
        return editCornerId;
    }

    /**
     * Moves the edited corner by the drag delta and keeps it more than minLength from the opposite
     * corner on each axis. It then copies the new x and y into the two neighbours that share them,
     * so the box stays axis-aligned. Example for corner 0 with pose[4] = 3 and minLength 1: a
     * dragged x of 2.5 gives 0.5, not above 1, so x becomes 2.
     */
    private void clampCorner(float[] pose, float[] startPos, float[] endPos) {
        if (editCornerId == 0) {
            pose[0] += endPos[0] - startPos[0];
            pose[0] = pose[4] - pose[0] > minLength ? pose[0] : pose[4] - minLength;
            pose[1] += endPos[1] - startPos[1];
            pose[1] = pose[1] - pose[5] > minLength ? pose[1] : pose[5] + minLength;
            pose[2] = pose[0];
            pose[7] = pose[1];

        } else if (editCornerId == 1) {
            pose[2] += endPos[0] - startPos[0];
            pose[2] = pose[6] - pose[2] > minLength ? pose[2] : pose[6] - minLength;
            pose[3] += endPos[1] - startPos[1];
            pose[3] = pose[7] - pose[3] > minLength ? pose[3] : pose[7] - minLength;
            pose[0] = pose[2];
            pose[5] = pose[3];
        } else if (editCornerId == 2) {
            pose[4] += endPos[0] - startPos[0];
            pose[4] = pose[4] - pose[0] > minLength ? pose[4] : pose[0] + minLength;
            pose[5] += endPos[1] - startPos[1];
            pose[5] = pose[1] - pose[5] > minLength ? pose[5] : pose[1] - minLength;
            pose[3] = pose[5];
            pose[6] = pose[4];
        } else if (editCornerId == 3) {
            pose[6] += endPos[0] - startPos[0];
            pose[6] = pose[6] - pose[2] > minLength ? pose[6] : pose[2] + minLength;
            pose[7] += endPos[1] - startPos[1];
            pose[7] = pose[7] - pose[3] > minLength ? pose[7] : pose[3] + minLength;
            pose[4] = pose[6];
            pose[1] = pose[7];
        }
    }

    public void setDragState(int dragState) {
        this.dragState = dragState;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setInitialPose(float[] initialPose) {
        this.initialPose = initialPose;
    }

    /**
     * Loads the same thirteen sprite textures that hideSprites releases.
     */
    public void showSprites() {
        wallLine.loadTexture();
        lineSegment.loadTexture();
        outline.loadTexture();
        areaFill.loadTexture();
        centerHandle.loadTexture();

        wallCorner2.loadTexture();
        wallCorner1.loadTexture();
        wallCorner0.loadTexture();
        wallCorner3.loadTexture();
        lineCorner2.loadTexture();
        lineCorner1.loadTexture();
        lineCorner0.loadTexture();
        lineCorner3.loadTexture();

    }

    public int getCleanType() {
        return this.cleanType;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPose(float[] pose) {
        this.pose = pose;
    }

    /**
     * Stores a two-point line pose, then rebuilds its quad and delete handle.
     */
    private void setRectPose(float x1, float y1, float x2, float y2) {
        float[] pose = new float[]{x1, y1, x2, y2};
        this.pose = pose;
        updateLinePose(this.pose);
        dragState = 0;
    }

    /**
     * Needs an 8-float rectangle pose. The vertex textures take scaled coordinates, while the
     * handle and corner sprites take map units via projectDist.
     */
    public void applyPose(float[] pose) {
        float projectDist = scale / GlobalView.screenResolution;
        wallLine.setVertices(pose);
        lineSegment.updateQuad(pose);
        outline.updateQuad(pose);
        areaFill.setVertices(pose);
        float[] center = new float[]{(pose[0] + pose[4]) / 2 * projectDist,
                (pose[1] + 8 * GlobalView.screenResolution) * projectDist, 0};
        centerHandle.updatePose(center);

        // Each corner sprite gets [x, y, π/2] in map units. lineCorner1 and lineCorner2 go through
        // applyOffset, which in those classes rebuilds vertices with a fixed 0.2 argument.
        if (wall) {
            wallCorner0.setPosition(new float[]{pose[0] * projectDist, pose[1] * projectDist, (float) (Math.PI / 2f)});
            wallCorner1.setPosition(new float[]{pose[2] * projectDist, pose[3] * projectDist, (float) (Math.PI / 2f)});
            wallCorner2.setPosition(new float[]{pose[4] * projectDist, pose[5] * projectDist, (float) (Math.PI / 2f)});
            wallCorner3.setPosition(new float[]{pose[6] * projectDist, pose[7] * projectDist, (float) (Math.PI / 2f)});
        } else {
            lineCorner0.setPosition(new float[]{pose[0] * projectDist, pose[1] * projectDist, (float) (Math.PI / 2f)});
            lineCorner1.applyOffset(new float[]{pose[2] * projectDist, pose[3] * projectDist, (float) (Math.PI / 2f)});
            lineCorner2.applyOffset(new float[]{pose[4] * projectDist, pose[5] * projectDist, (float) (Math.PI / 2f)});
            lineCorner3.setPosition(new float[]{pose[6] * projectDist, pose[7] * projectDist, (float) (Math.PI / 2f)});
        }
        label.setPose(pose);
    }

    /**
     * Translates the shape by endPos − startPos in place.
     */
    public void moveBy(float[] startPos, float[] endPos) {
        float[] pose = getPose();
        if (shapeType == 2) {
            pose[0] += endPos[0] - startPos[0];
            pose[1] += endPos[1] - startPos[1];
            pose[2] += endPos[0] - startPos[0];
            pose[3] += endPos[1] - startPos[1];
            updateLinePose(pose);
        } else {
            // Only corners 0 and 2 are translated, and all eight values are rebuilt from them, so
            // the result is always axis-aligned.
            float tempX0 = pose[0] + (endPos[0] - startPos[0]);
            float tempY0 = pose[1] + (endPos[1] - startPos[1]);
            float tempX2 = pose[4] + (endPos[0] - startPos[0]);
            float tempY2 = pose[5] + (endPos[1] - startPos[1]);
            pose[0] = tempX0;
            pose[1] = tempY0;
            pose[2] = tempX0;
            pose[3] = tempY2;
            pose[4] = tempX2;
            pose[5] = tempY2;
            pose[6] = tempX2;
            pose[7] = tempY0;
            applyPose(pose);
        }
    }

    /**
     * Moves the edited line end. If the line is then shorter than minLength, the end is pushed out
     * to exactly minLength along the line's direction. Because atan gives cos ≥ 0, the side is
     * chosen by comparing x. Example: B at (0,0), A dragged to (0.3,0.4), length 0.5, minLength 1:
     * A's x is larger, so A becomes (0.6,0.8).
     */
    private void adjustCorner(float[] pose, float[] startPos, float[] endPos) {
        if (this.editCornerId == 0) {
            pose[0] += endPos[0] - startPos[0];
            pose[1] += endPos[1] - startPos[1];
            if (Math.sqrt(Math.pow(pose[2] - pose[0], 2) + Math.pow(pose[3] - pose[1], 2)) < minLength) {
                float angle = (float) Math.atan((pose[1] - pose[3]) / (pose[0] - pose[2]));
                if (pose[0] > pose[2]) {
                    pose[0] = pose[2] + minLength * (float) Math.cos(angle);
                    pose[1] = pose[3] + minLength * (float) Math.sin(angle);
                } else {
                    pose[0] = pose[2] - minLength * (float) Math.cos(angle);
                    pose[1] = pose[3] - minLength * (float) Math.sin(angle);
                }
            }
        } else if (this.editCornerId == 1) {
            pose[2] += endPos[0] - startPos[0];
            pose[3] += endPos[1] - startPos[1];
            if (Math.sqrt(Math.pow(pose[2] - pose[0], 2) + Math.pow(pose[3] - pose[1], 2)) < minLength) {
                float angle = (float) Math.atan((pose[1] - pose[3]) / (pose[0] - pose[2]));
                if (pose[2] > pose[0]) {
                    pose[2] = pose[0] + minLength * (float) Math.cos(angle);
                    pose[3] = pose[1] + minLength * (float) Math.sin(angle);
                } else {
                    pose[2] = pose[0] - minLength * (float) Math.cos(angle);
                    pose[3] = pose[1] - minLength * (float) Math.sin(angle);
                }
            }
        }
    }

    /**
     * Restores normal-style drawing after a drag, using the same wall/non-wall split as
     * onTouchMove.
     */
    public void onTouchUp(int screenWidth, int screenHeight) {
        if (wall) {
            wallLine.drawNormal(screenWidth, screenHeight);
        } else {
            lineSegment.drawNormal(screenWidth, screenHeight);
        }
    }

    public void rotateBy(int filterWidth, int filterHeight, int viewportWidth, float viewportHeight) {
        if (wall) {
            areaFill.drawDark(filterWidth, filterHeight, viewportWidth, viewportHeight);
        } else {
            areaFill.drawDark(filterWidth, filterHeight, viewportWidth, viewportHeight);
        }
    }

    public boolean containsPoint(float pointX, float pointY) {
        boolean isInside = false;
        if (shapeType == 2) {
            isInside = isPointOnSegment(pointX, pointY);
        } else {
            // The 0.0001 tolerance lets points exactly on an edge count despite float rounding.
            isInside = pointX >= pose[0] - 0.0001f && pointY <= pose[1] + 0.0001f && pointX <= pose[4] + 0.0001f && pointY >= pose[5] - 0.0001f;
        }

        return isInside;
    }

    public void setEditCornerId(int editCornerId) {
        this.editCornerId = editCornerId;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Only stores scale; unit, minLength and the sprite scales keep their values from the last
     * initialisation.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }
}
