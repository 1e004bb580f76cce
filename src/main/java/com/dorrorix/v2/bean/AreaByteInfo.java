/*
 * Mutable holder for an area record: an id, a type, a count and a float array that starts as 20
 * zeros.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.util.Arrays;

public class AreaByteInfo implements Serializable {

    int id;
    int type;
    int count;
    float[] point = new float[20];

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public float[] getPoint() {
        return point;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the caller's array itself, so later changes on either side are shared. getPoint
     * likewise hands out the live array.
     */
    public void setPoint(float[] point) {
        this.point = point;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AreaByteInfo{" +
                "id=" + id +
                ", type=" + type +
                ", count=" + count +
                ", point=" + Arrays.toString(point) +
                '}';
    }
}
