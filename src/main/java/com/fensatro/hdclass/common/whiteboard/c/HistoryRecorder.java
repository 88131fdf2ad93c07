/*
 * Keeps an in-memory log of finished operations and serializes it, with the view's current width
 * and height, to a JSON string. Callers open an operation with beginOperation and close it with
 * endOperation of the same type. Only one operation is pending at a time, and a new begin replaces
 * any unfinished one.
 */
package com.fensatro.hdclass.common.whiteboard.c;

import com.fensatro.hdclass.common.whiteboard.drawing.ElementDrawer;
import com.fensatro.hdclass.common.whiteboard.views.DrawView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecorder {

    private ArrayList<DrawOperation> operations = new ArrayList<>();
    private DrawView drawView;
    private long sequence;
    private DrawOperation pendingOperation;

    public HistoryRecorder(DrawView drawView) {
        this.drawView = drawView;
        sequence = 0;
    }

    /**
     * Returns null for a null or empty list, so callers get null instead of an empty drawboard;
     * otherwise the result is drawboard holding width, height and a draws array.
     */
    private String toJsonString(ArrayList<DrawOperation> ops) {
        if (ops == null || ops.size() == 0)
            return null;

        JSONObject json = new JSONObject();
        try {
            JSONObject drawboard = new JSONObject();
            drawboard.put("width", drawView.getWidth());
            drawboard.put("height", drawView.getHeight());
            JSONArray draws = new JSONArray();
            for (int i = 0; i < ops.size(); ++i) {
                JSONObject operation = ops.get(i).toJson();
                draws.put(operation);
            }
            drawboard.put("draws", draws);
            json.put("drawboard", drawboard);
        } catch (JSONException e) {

        }
        return json.toString();
    }

    public String toJson() {
        return toJsonString(operations);
    }

    public String getData() {
        return toJson();
    }

    public void beginOperation(DrawOperation.OperationType type) {
        long time = System.currentTimeMillis();
        // Takes the current sequence, which only grows once an operation is stored, so a dropped
        // one frees its number.
        pendingOperation = new DrawOperation(time, sequence, type);
    }

    public void endOperation(DrawOperation.OperationType type, ElementDrawer data) {
        if (pendingOperation == null) {
            return;
        }

        // A type that differs from the pending one throws the pending operation away.
        if (type != pendingOperation.getEventType()) {
            pendingOperation = null;
            return;
        }
        // DRAW or EDIT without an element returns but keeps the operation pending, so a later call
        // with data can still finish it.
        if ((type == DrawOperation.OperationType.DRAW || type == DrawOperation.OperationType.EDIT)
                && data == null) {
            return;
        }

        long time = System.currentTimeMillis();
        pendingOperation.setEndTime(time);
        if (data != null) {
            pendingOperation.setDrawData(data);
        }

        operations.add(pendingOperation);
        ++sequence;
        pendingOperation = null;
    }

    /**
     * With no operations the list stays empty and the result is null.
     */
    public String getLastOperationJson(){
        ArrayList<DrawOperation> list = new ArrayList<>(1);
        if(operations != null && operations.size() > 0){
            list.add(operations.get(operations.size() - 1));
        }
        return toJsonString(list);
    }

}
