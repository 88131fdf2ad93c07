package com.fensatro.hdclass.common.ui.model;

/**
 * The name the homework screen uses for HomeworkMessage: (name, role, time, msg, count).
 */
public class HomeworkMessageArgs extends HomeworkMessage {

    public HomeworkMessageArgs(String name, String role, String time, String msg, String count) {
        super(name, role, time, msg, count);
    }
}
