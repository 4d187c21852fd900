/*
 * Gson-mapped response listing attendance tasks. Each Task carries its id, its executor, a
 * location given as longitude and latitude with a range, and a time range string.
 */
package com.quaviro.sled.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 注释：请求考勤任务
 */
public class AtteandanceTaskBean {

    @SerializedName("tasks")
    private List<Task> tasks;

    /**
     * Returns null, not an empty list, when the response has no tasks key.
     */
    public List<Task> getTask(){
        return tasks;
    }

    public class Task{

        @SerializedName("task_id")
        private String taskId;  //任务id
        @SerializedName("task_executor")
        private String taskExecutor;    //任务执行者
        @SerializedName("position_coordinate_longitude")
        private double positionCoordinateLongitude;     //经度
        @SerializedName("position_coordinate_latitude")
        private double positionCoordinateLatitude;  //纬度
        @SerializedName("position_range")
        private int positionRange;  //范围
        @SerializedName("task_time")
        private String taskTime;    //时间范围

        public String getTaskId() {
            return taskId;
        }

        public String getTaskExecutor() {
            return taskExecutor;
        }

        /**
         * Boxes the primitive field, so the result is never null; a missing key leaves 0.0.
         */
        public Double getPositionCoordinateLongitude() {
            return positionCoordinateLongitude;
        }

        public Double getPositionCoordinateLatitude() {
            return positionCoordinateLatitude;
        }

        /**
         * Also 0 when the key is absent from the JSON.
         */
        public int getPositionRange() {
            return positionRange;
        }

        public String getTaskTime() {
            return taskTime;
        }
    }
}
