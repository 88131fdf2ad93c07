/*
 * Holds one recorded action: its start and end times, order number, kind and optional element, and
 * turns them into a JSON object.
 */
package com.fensatro.hdclass.common.whiteboard.c;

import com.fensatro.hdclass.common.whiteboard.drawing.ElementDrawer;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawOperation {

    public enum OperationType {

        DRAW, UNDO, REDO, CLEAR,
        EDIT
    }

    private long beginTime;
    private long endTime;
    private long sequenceNum;
    private OperationType eventType;
    private ElementDrawer drawData;

    /**
     * Leaves both times and the sequence at 0 and the type null.
     */
    public DrawOperation() {

    }

    public DrawOperation(long time, long sequence, OperationType type) {
        beginTime = time;
        sequenceNum = sequence;
        eventType = type;
    }

    /**
     * Every key but draw_data is always written; a JSONException stops filling and returns what
     * was put so far rather than failing.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("begin_time", beginTime);
            json.put("end_time", endTime);
            json.put("sequence_num", sequenceNum);
            json.put("event_type", eventType);

            if(drawData != null) {
                JSONObject drawDataJson = drawData.toJson();
                json.put("draw_data", drawDataJson);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Until this is called, end_time serializes as 0.
     */
    public void setEndTime(long time) {
        endTime = time;
    }

    public void setDrawData(ElementDrawer data){
        drawData = data;
    }

    public OperationType getEventType(){
        return eventType;
    }
}
